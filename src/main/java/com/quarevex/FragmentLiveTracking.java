/*
 * Polls a vehicle tracking endpoint every 10 seconds and animates a single flat marker along the
 * returned fixes on a Google Map, with a speedometer needle and a time subheading that follow the
 * fix being driven toward. Each reply is parsed into three parallel lists of positions, speeds and
 * device times, oldest first, and updateUI either places the first marker or restarts the
 * animation chain. drawAnimation and animateMarker then call each other one segment at a time,
 * advancing the shared index len, until len reaches the end of the lists and isCarStopped is set.
 * The needle runs on its own thread that posts angles to a main-thread Handler, and an expired
 * session shuts down polling and goes through a logout whose reply chooses the next screen.
 */
package com.quarevex;

import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.requestqueue.GetApiResult;
import com.android.volley.toolbox.StringRequest;
import com.common.LatLngInterpolator;
import com.common.MyVolleyHelper;
import com.common.Preference;
import com.constants.Constants;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.parser.Parser;
import com.stats.Statics;
import com.alvalio.kstechnosoft.HomeActivity;
import com.alvalio.kstechnosoft.MainActivity;
import com.alvalio.kstechnosoft.R;
import com.alvalio.kstechnosoft.UpdateAppActivity;
import com.utils.ApiCalling;
import com.utils.CustomProgress;
import com.view.SpeedometerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import mylib.Myalert;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * GetApiResult receives the logout reply from the ApiCalling created with this fragment, and
 * Parser.UpdateApp lets the logout parser trigger the update path through updateListener.
 */
public class FragmentLiveTracking extends Fragment implements OnMapReadyCallback, GoogleMap.OnMarkerClickListener, GetApiResult,Parser.UpdateApp {
    private TextView tv_map, tv_satellite, tv_subheading;
    private GoogleMap mMap;
    private Marker myLocMarker = null;
    /**
     * These three lists are parallel: index i in each describes the same fix, so every add, remove
     * and clear is applied to all three together.
     */
    private List<LatLng> lstLatLang = new ArrayList<>();
    private List<String> lstSpeed = new ArrayList<>();
    private List<String> lstDateTime = new ArrayList<>();
    /**
     * Index of the fix the marker is moving toward; entries below it have been reached, and len
     * equal to the list size means the marker has arrived at the last known fix.
     */
    private int len = 0;
    /**
     * Fallback duration in ms that calculateAnimationTime returns when a device time cannot be
     * parsed.
     */
    private int animationTime = 30000;
    private int dataSize = 4;
    /**
     * isMapLoaded turns true once the first marker is drawn and stays true; isCarStopped is true
     * whenever no move chain is running, which is what lets updateUI start a new one;
     * isCarStoppedFirstTime limits the stopped-vehicle toast to one showing.
     */
    private boolean isMapLoaded = false, isCarStopped = true, isCarStoppedFirstTime = false;
    /**
     * strSpeed and strDeviceTime hold the values currently on screen; moveNeedle, updateSubHeading
     * and the info window read them, so callers set them before calling those methods.
     */
    private String strToken = "", strKey = "", strVehicleNumber = "", strSpeed = "0", strDeviceTime = "";
    private static final String TAG = FragmentLiveTracking.class.getSimpleName();
    /**
     * Both handlers are built in onActivityCreated, so their frame runnables run on the main
     * thread, where the map objects are touched.
     */
    private Handler handlerMove, handlerRotate;
    View progress;
    /**
     * One worker thread, so polls run one after another and never overlap on this executor.
     */
    ScheduledExecutorService scheduleTaskExecutor;
    private LatLng startLoc, destination;
    private RelativeLayout ll_map;
    private FrameLayout map_back;
    private ApiCalling mApiCalling;

    private SpeedometerView view_speedometer;
    private String speedValueStr;
    private int startAngle;
    private Thread threadMainMeter;
    /**
     * Replaced on every moveNeedle call; only the newest sweep's handler receives angle messages.
     */
    private static Handler handler;
    private long delay = 10000;
    /**
     * Sent with each request: 2 until the first reply is fully processed, then 1 for every later
     * poll.
     */
    private int flag = 2;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The ApiCalling created here is what later sends the logout, and its result comes back to
        // onReciveApiResult.
        View rootView = inflater.inflate(R.layout.fragment_tracking, null);
        mApiCalling = new ApiCalling(getActivity(), this);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((HomeActivity) getActivity()).rl_live_tracking.setVisibility(View.VISIBLE);
        handlerMove = new Handler();
        handlerRotate = new Handler();
        // Created again on each onActivityCreated and shut down in onDestroy or when the session
        // expires.
        scheduleTaskExecutor = Executors.newScheduledThreadPool(1);
        progress = getView().findViewById(R.id.progress);
        ll_map = (RelativeLayout) getView().findViewById(R.id.ll_map);
        map_back = (FrameLayout) getView().findViewById(R.id.map_back);
        view_speedometer = (SpeedometerView) getView().findViewById(R.id.view_speedometer);
        tv_map = (TextView) getView().findViewById(R.id.tv_map);
        tv_satellite = (TextView) getView().findViewById(R.id.tv_satellite);
        tv_subheading = (TextView) getActivity().findViewById(R.id.tv_subheading);
        // Map setup is asynchronous; mMap stays null until onMapReady runs, and replies that come
        // before that are left unparsed.
        getMapFragment().getMapAsync(this);

        // Resets the stored needle position so the first sweep starts from 0.
        Preference.getInstance(getActivity()).put("speedValue", "0");

        Bundle b = getArguments();
        if (b != null) {
            strToken = b.getString("token");
            strKey = b.getString("key");
            strVehicleNumber = b.getString("vehicle_no");
            ((HomeActivity) getActivity()).tv_heading.setText(strVehicleNumber);
        }

        Log.d(TAG, "v no" + strVehicleNumber);
        if (!isMapLoaded) {
            progress.setVisibility(View.VISIBLE);
        }

        // Without both key and token no polling is scheduled, and the progress view shown above
        // stays visible.
        if (!TextUtils.isEmpty(strKey) && !TextUtils.isEmpty(strToken)) {
            // First poll runs at once, then every 10 s; getLocation only queues a request, so a
            // slow reply does not hold up the schedule.
            scheduleTaskExecutor.scheduleAtFixedRate(new Runnable() {
                public void run() {
                    getLocation();
                }
            }, 0, 10, TimeUnit.SECONDS);
        }

        tv_map.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isMapLoaded is set only after a marker has been drawn on mMap, so mMap is
                // non-null whenever these buttons act.
                if (isMapLoaded) {
                    mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                    tv_map.setBackgroundResource(R.drawable.rounded_map_cell_selected);
                    tv_map.setTextColor(getResources().getColor(R.color.white));
                    tv_satellite.setBackgroundResource(R.drawable.rounded_satellite_cell_red);
                    tv_satellite.setTextColor(getResources().getColor(R.color.c_red));
                }
            }
        });
        tv_satellite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isMapLoaded) {
                    mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                    tv_map.setBackgroundResource(R.drawable.rounded_map_cell_red);
                    tv_map.setTextColor(getResources().getColor(R.color.c_red));
                    tv_satellite.setBackgroundResource(R.drawable.rounded_satellite_cell_selected);
                    tv_satellite.setTextColor(getResources().getColor(R.color.white));
                }
            }
        });
    }

    /**
     * Returns the gap from time1 to time2 in ms, capped at 30000 and not clamped below: a 12 s gap
     * gives 12000, a 45 s gap gives 30000, and time2 five seconds before time1 gives -5000.
     */
    private long calculateAnimationTime(String time1, String time2) {
        Date date1, date2;
        // Kept at 30000 if either parse throws, so an unreadable time counts as a full 30 s gap.
        long diff = animationTime;

        try {
            SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss a", Locale.ENGLISH);
            date1 = format.parse(time1);
            date2 = format.parse(time2);
            diff = date2.getTime() - date1.getTime();
            if (diff < 30000) {
                return diff;
            } else {
                return 30000;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return diff;
    }

    /**
     * Creates a new SupportMapFragment in map_back on every call, using the child fragment manager
     * from API 17 up and the outer fragment manager below it, and returns it so getMapAsync can be
     * called.
     */
    private SupportMapFragment getMapFragment() {
        SupportMapFragment fm = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            fm = SupportMapFragment.newInstance();
            getChildFragmentManager().beginTransaction().replace(R.id.map_back, fm).commit();

            if (fm == null) {
                fm = SupportMapFragment.newInstance();
                getFragmentManager().beginTransaction().replace(R.id.map_back, fm).commit();
            }

        } else {
            fm = SupportMapFragment.newInstance();
            getFragmentManager().beginTransaction().replace(R.id.map_back, fm).commit();
        }
        return fm;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ((HomeActivity) getActivity()).rl_live_tracking.setVisibility(View.GONE);
        ((HomeActivity) getActivity()).tv_heading.setText("");
        // Drops pending move and rotate frames so none runs against the marker or map after the
        // fragment is destroyed.
        handlerMove.removeCallbacksAndMessages(null);
        handlerRotate.removeCallbacksAndMessages(null);
        // Shutting down stops further polls. A request already queued can still deliver after
        // the fragment is destroyed; its listeners then return at once.
        scheduleTaskExecutor.shutdown();
        lstLatLang.clear();
        lstDateTime.clear();
        lstSpeed.clear();

        // The handler's queue is cleared only while a sweep thread is alive; a finished sweep has
        // nothing left queued.
        if (threadMainMeter != null && threadMainMeter.isAlive()) {
            threadMainMeter.interrupt();
            threadMainMeter = null;
            handler.removeCallbacksAndMessages(null);
        }
    }


    private void getLocation() {
        // The request carries token, key and the current flag as query parameters, plus the auth
        // token held in Statics.model.
        String url = getResources().getString(R.string.tracking_url)+"API_Get_vehicle_status_tracking.php?token=" + strToken + "&key=" + strKey + "&flag="+flag+"&auth_token="+Statics.model.getAuth_token();
        StringRequest request = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // A reply that comes after the screen is gone is dropped.
                if (getActivity() == null) {
                    return;
                }
                Log.d("Response : ", "Vehicle status Result" + response);
                try {
                    try {
                        // Any reply whose first element has a numeric is_login ends handling at
                        // the return below, whatever its value; only when getInt throws, and the
                        // inner catch swallows it, does handling fall through to the fix parsing.
                        // An empty reply skips this block and then fails in the JSONArray below,
                        // which the outer catch absorbs.
                        if(!response.isEmpty()){
                            JSONArray jArr = new JSONArray(response);
                            JSONObject object = jArr.getJSONObject(0);
                            if(object !=null) {
                                int isLogin = object.getInt("is_login");
                                if (isLogin == 0) {
                                    // No more polls, so the alert is shown once.
                                    scheduleTaskExecutor.shutdown();
                                    // The OK button shows a progress dialog and sends the logout;
                                    // onReciveApiResult hides the dialog when the reply comes.
                                    Myalert.alert(getContext(), getContext().getString(R.string.session_expired), new Myalert.OkListener() {
                                        @Override
                                        public void onOkClicked() {
                                            CustomProgress.showProgressDialog(getActivity(), getString(R.string.logging_out));
                                            mApiCalling.appLogout();
                                        }
                                    });
                                }
                                return;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Before the map is ready no marker can be drawn. The flag is still 2 then, so
                    // the next poll brings the same fixes again.
                    if (mMap == null) {
                        return;
                    }
                    // The whole array is parsed again here as fix rows, each carrying NLangitude,
                    // ELangitude, Speed and Devicetime.
                    JSONArray array = new JSONArray(response);
                    List<LatLng> tempLstLatlang = new ArrayList<>();
                    List<String> tempLstSpeed = new ArrayList<>();
                    List<String> tempLstDateTime = new ArrayList<>();
                    double lat, lng, speed;
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object1 = array.getJSONObject(i);
                        lat = Double.parseDouble(object1.getString("NLangitude"));
                        lng = Double.parseDouble(object1.getString("ELangitude"));
                        speed = Double.parseDouble(object1.getString("Speed"));
                        String dateTime = object1.getString("Devicetime");

                        // Set for every row, including rows skipped below, so after the loop these
                        // hold the values of the last row read.
                        strSpeed = "" + (int) speed;
                        strDeviceTime = "" + dateTime;

                        // Zero-latitude fixes are skipped. They still hide the progress view, so
                        // the screen shows the map even if no usable point comes.
                        if (lat == 0) {
                            progress.setVisibility(View.GONE);
                            ll_map.setVisibility(View.VISIBLE);
                            continue;
                        }
                        // Only the first row of a reply that comes while no fix is stored takes
                        // this path; every other row goes through the duplicate and time checks
                        // further down.
                        if (i == 0 && lstLatLang.size() == 0) {
                            // A zero speed on that first row is taken as a stopped vehicle: the
                            // break ignores the rest of the reply, and at most that one fix is
                            // stored.
                            if (speed == 0) {

                                if (!isCarStoppedFirstTime) {
                                    isCarStoppedFirstTime = true;
                                    if (isVisible()) {
                                        Toast.makeText(getActivity(), "Vehicle has stopped, Please click Reload and Try again", Toast.LENGTH_SHORT).show();
                                    }
                                    if (!isMapLoaded) {
                                        strSpeed = "" + (int) speed;
                                        strDeviceTime = dateTime;
                                        LatLng latLng = new LatLng(lat, lng);
                                        drawMarkerOnMapClick(latLng, 0.0f);
                                        // The marker's fix starts the path, so later fixes are
                                        // animated on from it once they come.
                                        tempLstLatlang.add(latLng);
                                        tempLstSpeed.add(strSpeed);
                                        tempLstDateTime.add(dateTime);
                                        // Marks the marker as already at this fix, the only entry,
                                        // so drawAnimation later starts from index 1 when more
                                        // fixes arrive.
                                        len = 1;
                                        isCarStopped = true;
                                    }
                                }
                                progress.setVisibility(View.GONE);
                                ll_map.setVisibility(View.VISIBLE);
                                break;
                            } else {
                                tempLstLatlang.add(new LatLng(lat, lng));
                                tempLstSpeed.add("" + (int) speed);
                                tempLstDateTime.add(dateTime);
                            }
                        } else {
                            // LatLng equality compares the coordinates, so a position already in
                            // the path, at any index, is never added twice.
                            if (!lstLatLang.contains(new LatLng(lat, lng))) {
                                if (lstDateTime.size() > 0) {
                                    // Measured against the newest stored time; a row is kept only
                                    // if it is later than that fix. A row whose time cannot be
                                    // parsed gets 30000 and is kept.
                                    float duration = calculateAnimationTime(lstDateTime.get(lstDateTime.size() - 1), dateTime);
                                    Log.d("Response : Duration : ", "" + duration);
                                    if (duration > 0) {
                                        tempLstLatlang.add(new LatLng(lat, lng));
                                        tempLstSpeed.add("" + (int) speed);
                                        tempLstDateTime.add(dateTime);
                                    }
                                } else {
                                    // First reply with moving data: no stored times yet, so every
                                    // row after the first is accepted.
                                    tempLstLatlang.add(new LatLng(lat, lng));
                                    tempLstSpeed.add("" + (int) speed);
                                    tempLstDateTime.add(dateTime);
                                }
                            }
                        }


                    }
                    flag=1;
                    // Reverses each batch as a whole, so the reply's last row becomes the batch's
                    // first, and appends it after the existing fixes; the lists then read in the
                    // order the marker travels them.
                    Collections.reverse(tempLstLatlang);
                    Collections.reverse(tempLstSpeed);
                    Collections.reverse(tempLstDateTime);
                    lstLatLang.addAll(tempLstLatlang);
                    lstSpeed.addAll(tempLstSpeed);
                    lstDateTime.addAll(tempLstDateTime);
                    updateUI();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network errors are shown only while the fragment is visible; otherwise they pass
                // silently and the next poll tries again.
                if (isVisible()) {
                    if (!isVisible()) {
                        return;
                    }
                    progress.setVisibility(View.GONE);
                    ll_map.setVisibility(View.VISIBLE);
                    Toast.makeText(getActivity(), "Network Error", Toast.LENGTH_SHORT).show();
                }
            }
        }) {
            // Adds a JSON Content-Type header to this GET; no body is sent.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/json; charset=utf-8");
                return params;
            }
        };
        MyVolleyHelper.getIntance(getActivity()).addRequestToQueue(request);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        mMap.setTrafficEnabled(false);
        mMap.setIndoorEnabled(false);
        mMap.setBuildingsEnabled(true);
        mMap.getUiSettings().setZoomControlsEnabled(false);
        mMap.getUiSettings().setCompassEnabled(false);
        // Padding of 200 px on the left, top and right and 10 px at the bottom shifts the camera's
        // centre and shrinks the visible region that animateMarker checks.
        mMap.setPadding(200, 200, 200, 10);
        mMap.setMaxZoomPreference(19.0f);
    }

    /**
     * Removes any existing marker first, so at most one vehicle marker is on the map at a time.
     */
    private void drawMarkerOnMapClick(LatLng position, float angle) {
        if (myLocMarker != null) {
            myLocMarker.remove();
        }
        // Flat with a centre anchor, so the rotation turns the icon on the map surface about its
        // middle and the icon can show the heading.
        myLocMarker = mMap.addMarker(new MarkerOptions()
                .position(position)
                .rotation(angle)
                .anchor(0.5f, 0.5f)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.marker))
                .flat(true));
        mMap.moveCamera(CameraUpdateFactory.newLatLng(position));

        // Keeps the target just centred and sets zoom 16 with bearing 30 in one step.
        mMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder()
                .target(mMap.getCameraPosition().target)
                .zoom(16)
                .bearing(30)
                .build()));

        // Resets isCarStopped to false, so callers that want a stopped state set it back after
        // this call, as updateUI and getLocation do.
        isMapLoaded = true;
        isCarStopped = false;
        mMap.setOnInfoWindowClickListener(
                new GoogleMap.OnInfoWindowClickListener() {
                    @Override
                    public void onInfoWindowClick(Marker marker) {
                        marker.hideInfoWindow();
                    }
                });
        moveNeedle();
        updateSubHeading();
    }

    /**
     * The first batch of two or more points places the marker at the oldest point, facing the
     * second, and starts animating from index 1. A single point only places the marker and counts
     * as reached. A stopped car restarts animation when more than one point is queued.
     */
    private void updateUI() {
        if (lstLatLang.size() > 1) {
            if (!isMapLoaded) {
                LatLng tempStartPoint = new LatLng(lstLatLang.get(0).latitude, lstLatLang.get(0).longitude);
                double angle = bearingBetweenLocations(tempStartPoint, new LatLng(lstLatLang.get(1).latitude, lstLatLang.get(1).longitude));
                strSpeed = "" + lstSpeed.get(0);
                strDeviceTime = lstDateTime.get(0);
                drawMarkerOnMapClick(tempStartPoint, (float) angle);
                // len goes from 0 to 1, so the marker's next target is index 1.
                len++;
                progress.setVisibility(View.GONE);
                ll_map.setVisibility(View.VISIBLE);
                drawAnimation();
            } else if (isCarStopped) {
                isCarStopped = false;
                drawAnimation();
                progress.setVisibility(View.GONE);
                ll_map.setVisibility(View.VISIBLE);
            }
        } else if (lstLatLang.size() == 1 && !isMapLoaded) {
            LatLng temp = new LatLng(lstLatLang.get(0).latitude, lstLatLang.get(0).longitude);
            strSpeed = "" + lstSpeed.get(0);
            strDeviceTime = lstDateTime.get(0);
            drawMarkerOnMapClick(temp, 0.0f);
            // len becomes 1, equal to the list size, meaning the only fix has been reached.
            len++;
            isCarStopped = true;
            progress.setVisibility(View.GONE);
            ll_map.setVisibility(View.VISIBLE);
        }
        // Refreshes the needle and time on every reply, even when the marker does not move.
        moveNeedle();
        updateSubHeading();
    }

    private void drawAnimation() {

        // Drop already travelled points once enough new ones are queued
        if (len % 8 == 0 && lstLatLang.size() - len >= 8) {
            // Keeps the entry at len - 1, the fix just reached, because animateMarker reads its
            // time as the segment's start. Example: len 8 and 17 entries remove 7, leaving 10
            // entries, with len 1 pointing at what was index 8.
            for (int i = 0; i < len - 1; i++) {
                lstLatLang.remove(0);
                lstSpeed.remove(0);
                lstDateTime.remove(0);
            }
            len = 1;
        }

        // A stopped chain never moves the marker here; only updateUI clears isCarStopped to start
        // a new one.
        if (lstLatLang.size() > 0 && len < lstLatLang.size() && !isCarStopped) {
            final LatLng destination = lstLatLang.get(len);
            double distanceInnMeter = distance(myLocMarker.getPosition().latitude, myLocMarker.getPosition().longitude, destination.latitude, destination.longitude);
            // Targets more than 2 m away are animated; nearer ones count as reached at once, and
            // the method moves on to the next fix within the same call.
            if (distanceInnMeter > 2) {
                double angle = bearingBetweenLocations(myLocMarker.getPosition(), destination);
                // Rotation is animated only when the new bearing differs from the current one by
                // more than 0.03 degrees.
                if (Math.abs(angle - myLocMarker.getRotation()) > 0.03) {
                    rotateMarker((float) angle);
                }

                if (myLocMarker != null) {
                    // The needle and subheading show the target fix's values while the marker
                    // drives toward it.
                    strSpeed = lstSpeed.get(len);
                    strDeviceTime = lstDateTime.get(len);
                    moveNeedle();
                    updateSubHeading();
                }
                animateMarker(destination);
            } else {
                len++;
                drawAnimation();
            }
        }

        // Once every fix is reached the chain ends here, and the next reply with new fixes
        // restarts it through updateUI.
        if (lstLatLang.size() == len) {
            isCarStopped = true;
        }
    }

    /**
     * Remove already travelled path co-ordinates.
     */
    private void travelPath() {
        try {
            // Same pruning as at the start of drawAnimation, here wrapped so any failure is only
            // logged.
            if (len % 8 == 0 && lstLatLang.size() - len >= 8) {
                for (int i = 0; i < len - 1; i++) {
                    lstLatLang.remove(0);
                    lstSpeed.remove(0);
                    lstDateTime.remove(0);
                }
                len = 1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Initial great-circle bearing from the first point to the second, in degrees clockwise from
     * north.
     */
    private double bearingBetweenLocations(LatLng latLng1, LatLng latLng2) {

        double PI = 3.14159;
        double lat1 = latLng1.latitude * PI / 180;
        double long1 = latLng1.longitude * PI / 180;
        double lat2 = latLng2.latitude * PI / 180;
        double long2 = latLng2.longitude * PI / 180;

        double dLon = (long2 - long1);

        double y = Math.sin(dLon) * Math.cos(lat2);
        double x = Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1)
                * Math.cos(lat2) * Math.cos(dLon);

        double brng = Math.atan2(y, x);

        brng = Math.toDegrees(brng);
        // atan2 gives -180 to 180; adding 360 and taking the remainder maps it to 0 to 360.
        // Example: due west along the equator gives -90 and becomes 270, due east gives 90, due
        // north gives 0.
        brng = (brng + 360) % 360;

        return brng;
    }

    /**
     * Turns the marker from its current rotation to toRotation over 450 ms, one frame every 16 ms
     * on handlerRotate.
     */
    public void rotateMarker(final float toRotation) {

        final long start = SystemClock.uptimeMillis();
        final float startRotation = myLocMarker.getRotation();
        final long duration = 450;

        final Interpolator interpolator = new LinearInterpolator();

        handlerRotate.post(new Runnable() {
            @Override
            public void run() {
                long elapsed = SystemClock.uptimeMillis() - start;
                float t = interpolator.getInterpolation((float) elapsed
                        / duration);

                // Linear blend of the start and target angles: halfway through, at 225 ms, a turn
                // from 90 to 180 gives 135.
                float rot = t * toRotation + (1 - t) * startRotation;

                myLocMarker.setRotation(-rot > 180 ? rot / 2 : rot);
                if (t < 1.0) {
                    // Post again 16ms later.
                    handlerRotate.postDelayed(this, 16);
                }
            }
        });
    }


    public void animateMarker(final LatLng toPosition) {
        // The start point is captured once, so each frame blends between the same two ends
        // whatever other code does to the marker meanwhile.
        final LatLng startPosition = myLocMarker.getPosition();
        final long start = SystemClock.uptimeMillis();
        final Interpolator interpolator = new LinearInterpolator();

        // Duration is the gap between the previous and the current fix's device times, capped at
        // 30000 ms, so a marker never takes longer than 30 s per segment. A zero or negative gap
        // sets t to 1 on the first frame, and the marker jumps straight to the destination.
        final float durationInMs = calculateAnimationTime(lstDateTime.get(len - 1), lstDateTime.get(len));
        final LatLngInterpolator latLngInterpolator = new LatLngInterpolator.Linear();
        Log.d("Time : Duration : ", lstLatLang.size() + ", " + lstDateTime.get(len - 1) + ", " + lstDateTime.get(len));
        Log.d("Time : Duration : ", "" + durationInMs);
        handlerMove.post(new Runnable() {
            long elapsed;
            float t;
            float v;

            @Override
            public void run() {
                elapsed = SystemClock.uptimeMillis() - start;
                // With a 12000 ms segment, a frame 6000 ms in gives t = 0.5, which puts the marker
                // halfway along the segment.
                t = durationInMs > 0 ? elapsed / durationInMs : 1;
                v = interpolator.getInterpolation(t);
                Log.d("Time Elapsed : ", t + ", Elapsed : " + elapsed);
                myLocMarker.setPosition(latLngInterpolator.interpolate(v, startPosition, toPosition));
                // During the move the camera follows only when the marker leaves the visible
                // region.
                if (!mMap.getProjection().getVisibleRegion().latLngBounds.contains(myLocMarker.getPosition())) {
                    // In this animateCamera call, 16 is the camera animation's duration in ms, not
                    // a zoom level.
                    mMap.animateCamera(CameraUpdateFactory
                            .newLatLng(myLocMarker.getPosition()), 16, null);
                }
                // Repeat till progress is complete.
                if (t < 1) {
                    // Post again 16ms later.
                    handlerMove.postDelayed(this, 16);
                } else {
                    mMap.animateCamera(CameraUpdateFactory
                            .newLatLng(myLocMarker.getPosition()), 16, null);
                    // Finishing a segment advances len and calls drawAnimation, which starts the
                    // next segment; this pair of calls is what chains the whole path.
                    len++;
                    drawAnimation();
                }
            }
        });
    }

    /**
     * Returning false lets the map carry out its default handling of the click.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        return false;
    }


    /**
     * Shows only the time-of-day part of strDeviceTime, so 03:15:42 PM on any day is shown as
     * 03:15:42 PM. If strDeviceTime is empty or in another format, the parse throws, the exception
     * is caught, and the subheading keeps its previous text.
     */
    private void updateSubHeading() {
        try {
            Date date;
            SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss a", Locale.ENGLISH);
            date = format.parse(strDeviceTime);
            SimpleDateFormat newFormat = new SimpleDateFormat("hh:mm:ss a");
            String stopDateTime = newFormat.format(date);
            tv_subheading.setText(stopDateTime);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Distance in metres between the two points, taken from the first element of the result array
     * that Location.distanceBetween fills.
     */
    private double distance(double lat1, double lng1, double lat2, double lng2) {
        float[] distance = new float[1];
        Location.distanceBetween(lat1, lng1, lat2, lng2, distance);
        return distance[0];
    }


    /**
     * Fills one inflated view on each request with the vehicle number, the current speed and
     * device time fields, and the marker's position to four decimals.
     */
    class MyInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

        /**
         * Inflated once in the constructor and refilled on each call, so every info window shares
         * this single view.
         */
        private final View myContentsView;

        MyInfoWindowAdapter() {
            myContentsView = getActivity().getLayoutInflater().inflate(R.layout.map_info_window, null);
        }

        @Override
        public View getInfoContents(Marker marker) {

            TextView txtVehicle = ((TextView) myContentsView.findViewById(R.id.txt_vehicleName));
            txtVehicle.setText(strVehicleNumber);

            TextView txtSpeed = ((TextView) myContentsView.findViewById(R.id.txt_speed));
            txtSpeed.setText(getString(R.string.speed) + strSpeed + getString(R.string.speed_unit));

            TextView txtLatLng = ((TextView) myContentsView.findViewById(R.id.txtLatLng));
            txtLatLng.setText(String.format("%.4f", marker.getPosition().latitude) + "," + String.format("%.4f", marker.getPosition().longitude));

            TextView txtDateTime = ((TextView) myContentsView.findViewById(R.id.txtDeviceTime));
            txtDateTime.setText(getString(R.string.date_time) + strDeviceTime);

            return myContentsView;
        }


        @Override
        public View getInfoWindow(Marker marker) {
            // Returning null keeps the map's default window frame, with getInfoContents supplying
            // what goes inside it.
            return null;
        }

    }


    /**
     * Parses a JSON string on a background thread, then walks its routes, legs and steps arrays on
     * the main thread.
     */
    private class ParserTask extends AsyncTask<String, Integer, JSONObject> {

        @Override
        protected JSONObject doInBackground(
                String... jsonData) {

            JSONObject jObject = null;
            try {
                // A parse failure leaves jObject null; onPostExecute then throws inside its try,
                // and its catch only logs the error.
                jObject = new JSONObject(jsonData[0]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return jObject;
        }

        @Override
        protected void onPostExecute(JSONObject jObject) {


            JSONArray jRoutes;
            try {
                jRoutes = jObject.getJSONArray("routes");
                for (int i = 0; i < jRoutes.length(); i++) {

                    JSONArray jLegs = ((JSONObject) jRoutes.get(i)).getJSONArray("legs");

                    for (int j = 0; j < jLegs.length(); j++) {

                        JSONArray jSteps = ((JSONObject) jLegs.get(j)).getJSONArray("steps");

                        for (int k = 0; k < jSteps.length(); k++) {

                        }

                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }


    @Override
    public void onReciveApiResult(String apiName, String result) {
        // The progress dialog is hidden for any logout reply; the stored data is cleared and the
        // screen changes only when parseLogout returns 1.
        if (apiName.equalsIgnoreCase(getResources().getString(R.string.api_logout))) {
            CustomProgress.hideProgressDialog(getActivity());

            Parser mParser = new Parser(getActivity(), result, this);
            int res = mParser.parseLogout();
            if (res == 1) {
                // Read before the editor clears it, so the choice of the next screen still sees
                // the flag that updateListener may have set.
                boolean isAppUpdate = PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean(Constants.UpdateApp, false);
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
                editor.putBoolean(getResources().getString(R.string.is_logged_in), false);
                editor.putString("login_data", "");
                editor.putBoolean(Constants.UpdateApp, false);
                editor.apply();
                if (isAppUpdate) {
                    startActivity(new Intent(getActivity(), UpdateAppActivity.class));
                    ((HomeActivity) getActivity()).finish();
                } else {
                    startActivity(new Intent(getActivity(), MainActivity.class));
                    ((HomeActivity) getActivity()).finish();
                }
            }
        }
    }

    @Override
    public void onErorr(String apiName, String error) {

    }

    @Override
    public void onReciveApiResult(String apiName, String result, String extra) {

    }

    @Override
    public void onErorr(String apiName, String error, String extra) {

    }

    /**
     * Stores the update flag before starting logout, so the logout reply sends the user to
     * UpdateAppActivity rather than MainActivity.
     */
    @Override
    public void updateListener() {

        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
        editor.putBoolean(Constants.UpdateApp, true);
        editor.apply();

        mApiCalling.appLogout();
    }


    /**
     * Sweeps the speedometer from the last stored needle value to the current strSpeed, one unit
     * every 30 ms, on a new background thread.
     */
    private void moveNeedle() {

        if (threadMainMeter != null && threadMainMeter.isAlive()) {
            // Drops the angles the old sweep has already queued.
            handler.removeCallbacksAndMessages(null);
            threadMainMeter.interrupt();
            threadMainMeter = null;
        }
        // Built on the calling thread, so handleMessage runs there and updates the speedometer
        // view from that thread rather than from the sweep thread.
        handler = new Handler() {
            public void handleMessage(Message msg) {
                Bundle bundle = msg.getData();
                int angle = bundle.getInt("angle_in_degrees", 0);
                view_speedometer.calculateAngleOfDeviation(angle);
            }
        };
        threadMainMeter = new Thread(new Runnable() {


            @Override
            public void run() {
                // Starts from the value the last completed sweep stored; sweeps that were
                // interrupted leave that value unchanged.
                startAngle = Integer.parseInt(Preference.getInstance(getActivity()).getString("speedValue"));

                speedValueStr = strSpeed;
                // Speeds above 140 are capped at 140: a reading of 180 sweeps only to 140 and
                // stores 140.
                if (Integer.parseInt(speedValueStr) > 140) {
                    speedValueStr = "140";
                }

                int endAngle = Integer.parseInt(speedValueStr);

                // Both loops include their end values: a sweep from 20 to 60 sends 41 angles, one
                // every 30 ms, about 1.23 s in all.
                if (startAngle > endAngle) {
                    for (int i = startAngle; i >= endAngle; i--) {
                        // An interrupt ends the sweep: a newer one has taken over, or the screen
                        // is gone. The end value is then not stored.
                        try {
                            Thread.sleep(30);
                            Message msg = new Message();
                            Bundle bundle = new Bundle();
                            bundle.putInt("angle_in_degrees", i);
                            msg.setData(bundle);
                            handler.sendMessage(msg);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            return;
                        }
                    }
                } else {
                    for (int i = startAngle; i <= endAngle; i++) {
                        try {
                            Thread.sleep(30);
                            Message msg = new Message();
                            Bundle bundle = new Bundle();
                            bundle.putInt("angle_in_degrees", i);
                            msg.setData(bundle);
                            handler.sendMessage(msg);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            return;
                        }
                    }
                }
                // Storing the end value lets the next sweep start where this one stopped.
                Preference.getInstance(getActivity()).put("speedValue", speedValueStr);
            }
        });
        threadMainMeter.start();
    }

}
