/*
 * Shows one vehicle's live position on a Google map by polling a tracking endpoint every 10
 * seconds and animating a marker along the reported fixes. getLocation parses each reply into
 * three parallel lists of position, speed and device time, and updateUI uses them to place the
 * marker once and to start or resume the animation chain. drawAnimation and animateMarker call
 * each other to rotate and glide the marker to the fix at index len, advancing len on each
 * arrival. After each arrival a background thread sweeps the speed needle through a handler, and
 * the heading shows that fix's time. The flags isMapLoaded and isCarStopped, together with len,
 * decide whether a reply places the marker, restarts the chain or only extends the lists; the map
 * must be ready and the marker placed before drawAnimation runs, since it reads the marker's
 * position.
 */
package com.quarevex;

import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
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
import com.android.volley.toolbox.StringRequest;
import com.common.LatLngInterpolator;
import com.common.MyVolleyHelper;
import com.common.Preference;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.alvalio.kstechnosoft.HomeActivity;
import com.alvalio.kstechnosoft.R;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentLiveTracking_Old extends Fragment implements OnMapReadyCallback, GoogleMap.OnMarkerClickListener {
    private static final String TAG = FragmentLiveTracking_Old.class.getSimpleName();
    private RelativeLayout ll_map;
    View progress;
    private String strToken = "", strKey = "";
    private GoogleMap mMap;
    private FrameLayout map_back;
    private Marker myLocMarker = null;
    private TextView tv_satellite, tv_map;
    /**
     * Positions, speeds and device times of the queued fixes, kept index-aligned: entry i of each
     * list belongs to the same fix. They are appended together in getLocation and trimmed together
     * in drawAnimation.
     */
    private List<LatLng> lstLatLang = new ArrayList<>();
    private List<String> lstSpeed = new ArrayList<>();
    private List<String> lstDateTime = new ArrayList<>();
    /**
     * Index of the fix the marker is heading to; len - 1 is the fix it last reached. It stays 0
     * until the first marker is placed and is reset to 1 whenever the lists are trimmed.
     */
    private int len = 0;
    private int animationTime = 30000;
    private int dataSize = 4;
    /**
     * Set only by drawMarkerOnMapClick. Once true, updateUI no longer places a fresh marker, and
     * the map and satellite buttons start to respond.
     */
    private boolean isMapLoaded = false;
    /**
     * True while no animation chain is running, either at start or after the marker reached the
     * last queued fix. updateUI restarts drawAnimation only while this is true, so a new reply
     * does not start a second chain beside a running one.
     */
    private boolean isCarStopped = true;
    /**
     * Makes the stopped-vehicle toast and the first marker for a stopped vehicle happen at most
     * once for this fragment.
     */
    private boolean isCarStoppedFirstTime = false;
    /**
     * Speed and device time of the fix the marker shows; read by the needle thread, the subheading
     * and the info window contents.
     */
    private String strSpeed = "", strDeviceTime = "";


    // Referance for main speedometer widget Thread  and Handler classes
    private Thread threadMainMeter;
    /**
     * Receives needle angles from the meter thread; moveNeedle replaces it on each call and
     * onDestroy clears its queue.
     */
    private static Handler handler;
    // Speedometer default angle
    private int startAngle;
    private String speedValueStr;

    private LatLng startLoc, destination;
    private String strVehicleNumber = "";
    ScheduledExecutorService scheduleTaskExecutor;
    private long delay = 10 * 1000;
    /**
     * Both are created in onActivityCreated, on the main thread, so every marker frame they post
     * runs there. Keeping moves and rotations on separate handlers lets onDestroy drop the pending
     * frames of each.
     */
    private Handler handlerMove, handlerRotate;
    private SpeedometerView view_speedometer;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tracking, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((HomeActivity) getActivity()).rl_live_tracking.setVisibility(View.VISIBLE);
        handlerMove = new Handler();
        handlerRotate = new Handler();
        // getLocation only builds and queues a Volley request on this single thread; the replies
        // are handled in the request's listeners.
        scheduleTaskExecutor = Executors.newScheduledThreadPool(1);

        progress = getView().findViewById(R.id.progress);
        ll_map = (RelativeLayout) getView().findViewById(R.id.ll_map);
        map_back = (FrameLayout) getView().findViewById(R.id.map_back);
        view_speedometer = (SpeedometerView) getView().findViewById(R.id.view_speedometer);
        tv_map = (TextView) getView().findViewById(R.id.tv_map);
        tv_satellite = (TextView) getView().findViewById(R.id.tv_satellite);
        // The map arrives later through onMapReady; until then mMap is null and getLocation's
        // listener drops every reply.
        getMapFragment().getMapAsync(this);
        // The saved needle position is reset, so the first sweep starts from 0.
        Preference.getInstance(getActivity()).put("speedValue", "0");
        Bundle bundle = getArguments();
        if (bundle != null) {
            strToken = bundle.getString("token");
            strKey = bundle.getString("key");
            strVehicleNumber = bundle.getString("vehicle_no");
            ((HomeActivity) getActivity()).tv_heading.setText(strVehicleNumber);

        }
        Log.d(TAG, "v no" + strVehicleNumber);
        // On a fresh fragment no marker exists yet, so the spinner covers the map until a fix, a
        // zero-latitude entry or a network error hides it.
        if (!isMapLoaded) {
            progress.setVisibility(View.VISIBLE);
        }

        // Polling starts only when both token and key came in the arguments, with the first poll
        // at once and then one every 10 seconds; without them the spinner stays up.
        if (!TextUtils.isEmpty(strKey) && !TextUtils.isEmpty(strToken)) {
            scheduleTaskExecutor.scheduleAtFixedRate(new Runnable() {
                public void run() {
                    getLocation();
                }
            }, 0, 10, TimeUnit.SECONDS);
        }
        tv_map.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored until the first marker is drawn, which also guarantees mMap is
                // set.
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
     * Returns the gap in milliseconds between two device times written as "dd/MM/yyyy hh:mm:ss a".
     * For example, 10:00:05 AM to 10:00:20 AM on the same day gives 15000, while 10:00:00 AM to
     * 10:01:00 AM gives 60000, which the cap turns into 30000.
     */
    private long calculateAnimationTime(String initialDateTime, String finalDateTime) {
        try {
            SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss a", Locale.ENGLISH);
            Date initialDate = format.parse(initialDateTime);
            Date finalDate = format.parse(finalDateTime);
            long diffTime = finalDate.getTime() - initialDate.getTime();
            // The cap keeps a long gap between two fixes from producing a marker glide longer than
            // 30 seconds. A negative gap is not capped and is returned as is; animateMarker then
            // moves the marker in one step.
            if (diffTime >= 30000) {
                return 30000;
            } else
                return diffTime;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only when either time fails to parse; the glide then takes the full 30 seconds.
        return 30000;
    }

    /**
     * Creates a fresh SupportMapFragment and puts it into the map_back container with a replace
     * transaction, so each call swaps out any map already there.
     */
    private SupportMapFragment getMapFragment() {
        FragmentManager fm = null;
        SupportMapFragment mapFragment = null;
        // From API 17 on the map is nested through this fragment's child fragment manager; below
        // that it is placed through getFragmentManager into the same container.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            fm = getChildFragmentManager();
            mapFragment = SupportMapFragment.newInstance();
            fm.beginTransaction().replace(R.id.map_back, mapFragment).commit();
            if (mapFragment == null) {
                fm = getFragmentManager();
                mapFragment = SupportMapFragment.newInstance();
                fm.beginTransaction().replace(R.id.map_back, mapFragment).commit();
            }
        } else {
            fm = getFragmentManager();
            mapFragment = SupportMapFragment.newInstance();
            fm.beginTransaction().replace(R.id.map_back, mapFragment).commit();
        }
        return mapFragment;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ((HomeActivity) getActivity()).rl_live_tracking.setVisibility(View.GONE);
        // Pending marker moves and rotations are cleared, along with the polling executor. A poll
        // still in flight returns at once in its listeners, as the activity is gone then.
        handlerMove.removeCallbacksAndMessages(null);
        handlerRotate.removeCallbacksAndMessages(null);
        // No further polls are started; a getLocation call that is already running still
        // completes.
        scheduleTaskExecutor.shutdown();
        lstLatLang.clear();
        lstDateTime.clear();
        lstSpeed.clear();
        // The meter thread is interrupted only while a sweep is still running; a finished thread
        // needs no stop.
        if (threadMainMeter != null && threadMainMeter.isAlive()) {
            // Kill immediately the main meter background thread
            threadMainMeter.interrupt();
            threadMainMeter = null;
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Builds a GET URL carrying token and key as query parameters and queues a StringRequest on
     * the shared Volley queue. The reply is expected to be a JSON array of fix objects.
     */
    private void getLocation() {
        String url = getResources().getString(R.string.tracking_url) + "API_Get_vehicle_status.php?token=" + strToken + "&key=" + strKey;
        // Only the base path is logged, so the token and key stay out of the log.
        Log.d(TAG, "url>>" + getResources().getString(R.string.tracking_url) + "API_Get_vehicle_status.php");
        StringRequest sr = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // A reply after the screen is gone, or before the map is ready to draw the marker,
                // is dropped; the next poll brings the fixes again.
                if (getActivity() == null || mMap == null) {
                    return;
                }
                try {
                    JSONArray jsonArray = new JSONArray(response);
                    List<LatLng> tempLatLngList = new ArrayList<>();
                    List<String> tempLstSpeed = new ArrayList<>();
                    List<String> tempLstDeviceTime = new ArrayList<>();
                    int count = 0;
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        // The latitude is read from "NLangitude" and the longitude from
                        // "ELangitude", each given as a string and parsed to double.
                        double lat = Double.parseDouble(jsonObject.getString("NLangitude"));
                        double lng = Double.parseDouble(jsonObject.getString("ELangitude"));
                        double speed = Double.parseDouble(jsonObject.getString("Speed"));
                        String deviceTime = jsonObject.getString("Devicetime");
                        // A fix with a zero latitude is not queued: it just reveals the map.
                        if (lat == 0.000000) {
                            count++;
                            progress.setVisibility(View.GONE);
                            ll_map.setVisibility(View.VISIBLE);
                        } else {
                            // The reply's first entry, arriving while nothing is queued yet,
                            // decides whether the vehicle counts as stopped.
                            if (i == 0 && lstLatLang.size() == 0) {
                                // At zero speed the reply is cut short by the break below. Only on
                                // the first such reply, and only while no marker exists, is the
                                // marker placed here with its fix queued as the single entry.
                                if (speed == 0) {
                                    if (!isCarStoppedFirstTime) {
                                        isCarStoppedFirstTime = true;
                                        Toast.makeText(getActivity(), "Vehicle has stopped, Please click Reload and Try again", Toast.LENGTH_SHORT).show();
                                        if (!isMapLoaded) {
                                            strSpeed = "" + (int) speed;
                                            strDeviceTime = deviceTime;
                                            LatLng finalLoc = new LatLng(lat, lng);
                                            drawMarkerOnMapClick(finalLoc, 0);
                                            // The marker's fix starts the path, so later fixes
                                            // are animated on from it once they come.
                                            tempLatLngList.add(finalLoc);
                                            tempLstSpeed.add(strSpeed);
                                            tempLstDeviceTime.add(deviceTime);
                                            len = 1;
                                            isCarStopped = true;
                                        }
                                    }
                                    progress.setVisibility(View.GONE);
                                    ll_map.setVisibility(View.VISIBLE);
                                    // The remaining entries of this reply are not queued at all.
                                    break;
                                } else {
                                    LatLng finalLoc = new LatLng(lat, lng);
                                    tempLatLngList.add(finalLoc);
                                    tempLstSpeed.add("" + (int) speed);
                                    tempLstDeviceTime.add(deviceTime);
                                }
                            } else {
                                // A fix is queued only when its exact coordinates are not already
                                // stored. For example, with A stored, a reply of A, B and C queues
                                // only B and C. Fixes already trimmed away by drawAnimation are
                                // not in the list and count as new again.
                                if (!lstLatLang.contains(new LatLng(lat, lng))) {
                                    LatLng finalLoc = new LatLng(lat, lng);
                                    tempLatLngList.add(finalLoc);
                                    tempLstSpeed.add("" + (int) speed);
                                    tempLstDeviceTime.add(deviceTime);
                                }
                            }
                        }
                    }
                    // The three lists are reversed together, so the reply's last entry is queued
                    // first and indices stay aligned. For example, a reply of C, B, A with none
                    // stored is appended as A, B, C.
                    Collections.reverse(tempLatLngList);
                    Collections.reverse(tempLstSpeed);
                    Collections.reverse(tempLstDeviceTime);
                    lstLatLang.addAll(tempLatLngList);
                    lstSpeed.addAll(tempLstSpeed);
                    lstDateTime.addAll(tempLstDeviceTime);
                    // updateUI places the first marker, or restarts an idle chain when the reply
                    // added fixes beyond the one reached.
                    updateUI();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() == null) {
                    return;
                }
                // The spinner is hidden so a failed poll does not leave the screen blank; polling
                // carries on at the next tick.
                progress.setVisibility(View.GONE);
                ll_map.setVisibility(View.VISIBLE);
                Toast.makeText(getActivity(), "Network Error", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Each request is sent with a JSON Content-Type header.
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };
        MyVolleyHelper.getIntance(getActivity()).addRequestToQueue(sr);
    }

    @Override
    public void onMapReady(final GoogleMap googleMap) {
        // Once mMap is set, replies are processed and markers can be drawn; until then getLocation
        // drops them.
        mMap = googleMap;
        mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        mMap.setTrafficEnabled(false);
        mMap.setIndoorEnabled(false);
        mMap.setBuildingsEnabled(true);
        mMap.getUiSettings().setZoomControlsEnabled(false);
        mMap.getUiSettings().setCompassEnabled(false);
        // Padding of 200 px on the left, top and right and 10 px at the bottom is applied to the
        // map's camera and controls.
        mMap.setPadding(200, 200, 200, 10);
        mMap.setMaxZoomPreference(19);
    }

    /**
     * Replaces any existing marker with a flat marker centred on the point and rotated by bearing,
     * then moves the camera there. It reads strSpeed and strDeviceTime for the needle and
     * subheading, so callers set both before calling it. It also sets isCarStopped to false, so
     * callers that want an idle chain set it back to true afterwards.
     */
    private void drawMarkerOnMapClick(LatLng latlng, float bearing) {
        if (myLocMarker != null)
            myLocMarker.remove();
        myLocMarker = mMap.addMarker(new MarkerOptions()
                        .position(latlng)
                        .rotation(bearing)
                        .anchor(0.5f, 0.5f)
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.marker))
                        .flat(true)
        );

        mMap.moveCamera(CameraUpdateFactory.newLatLng(latlng));
        // The second move keeps the point centred from the first move while it applies zoom 16 and
        // a map bearing of 30 degrees.
        final CameraPosition cp = new CameraPosition.Builder()
                .target(mMap.getCameraPosition().target)
                .zoom(16)
                .bearing(30)
                .build();
        mMap.moveCamera(CameraUpdateFactory.newCameraPosition(cp));

        isMapLoaded = true;
        isCarStopped = false;

        mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {
                marker.hideInfoWindow();

            }
        });
        // The needle sweeps from its saved position to strSpeed for this fix.
        moveNeedle();
        updateSubHeading();
    }

    /**
     * With two or more points and no marker yet, the marker is placed at the first point, facing
     * the second, and the animation starts. With exactly one point, only the marker is placed and
     * the point counts as reached. len becomes 1 in both cases.
     */
    private void updateUI() {
        if (lstLatLang.size() > 1) {
            if (!isMapLoaded) {
                LatLng startLoc = new LatLng(lstLatLang.get(0).latitude, lstLatLang.get(0).longitude);
                LatLng nextLoc = new LatLng(lstLatLang.get(1).latitude, lstLatLang.get(1).longitude);
                double bearing = bearingBetweenLocations(startLoc, nextLoc);
                this.strSpeed = "" + lstSpeed.get(0);
                this.strDeviceTime = lstDateTime.get(0);
                drawMarkerOnMapClick(startLoc, (float) bearing);
                len++;
                progress.setVisibility(View.GONE);
                ll_map.setVisibility(View.VISIBLE);
                drawAnimation();
            } else {
                // With the marker already drawn, only an idle chain is restarted here; a running
                // chain reads the list size again on each step, so it picks up the new fixes by
                // itself.
                if (isCarStopped) {
                    isCarStopped = false;
                    drawAnimation();
                    progress.setVisibility(View.GONE);
                    ll_map.setVisibility(View.VISIBLE);
                }
            }
        } else if (lstLatLang.size() == 1) {
            if (!isMapLoaded) {
                LatLng finalLoc = new LatLng(lstLatLang.get(0).latitude, lstLatLang.get(0).longitude);
                this.strSpeed = "" + lstSpeed.get(0);
                this.strDeviceTime = lstDateTime.get(0);
                drawMarkerOnMapClick(finalLoc, 0);
                len++;
                isCarStopped = true;
                progress.setVisibility(View.GONE);
                ll_map.setVisibility(View.VISIBLE);
            }
        }
    }

    private void drawAnimation() {
        // Every 8 steps, and only if at least 8 points are still ahead, the entries before the
        // reached one (index len - 1) are dropped from all three lists and len restarts at 1. This
        // keeps the lists from growing without bound while polling goes on. For example, len 8
        // with size 20 leaves 13 entries and len 1. The three lists must be trimmed together so
        // their indices stay aligned.
        if (len % 8 == 0 && (lstLatLang.size() - len) >= 8) {
            for (int i = 0; i < len - 1; i++) {
                lstLatLang.remove(0);
                lstSpeed.remove(0);
                lstDateTime.remove(0);
            }
            len = 1;
        }
        // A target is needed beyond the reached fix, and the chain must not be marked idle.
        if (lstLatLang.size() > 0 && len < lstLatLang.size() && !isCarStopped) {
            LatLng pos = lstLatLang.get(len);
            // Straight-line distance in metres, computed by Location.distanceBetween.
            double distance = distance(myLocMarker.getPosition().latitude, myLocMarker.getPosition().longitude, pos.latitude, pos.longitude);
            // A fix within 2 metres of the marker counts as reached without any movement: len
            // advances and the next fix is checked at once, so a run of such fixes is passed over
            // in one call. For example, a fix 1.5 m away is skipped.
            if (distance > 2) {
                double bearing = bearingBetweenLocations(myLocMarker.getPosition(), pos);
                // The marker is only rotated when the bearing differs from its heading by more
                // than 0.03 degrees, so a change that is practically zero does not start a rotation.
                if (Math.abs(bearing - myLocMarker.getRotation()) > 0.03) {
                    rotateMarker((float) bearing);
                }
                // animateMarker calls drawAnimation again when the glide ends, which keeps the
                // chain going.
                animateMarker(pos);
            } else {
                len++;
                drawAnimation();
            }
        }
        // When len equals the size, every queued fix has been reached, and marking the chain idle
        // lets the next reply restart it.
        if (lstLatLang.size() == len) {
            isCarStopped = true;
        }
    }

    /**
     * Applies the same trimming rule as drawAnimation, without moving the marker, and logs any
     * exception.
     */
    private void travelPath() {
        try {
            if (len % 8 == 0 && (lstLatLang.size() - len) >= 8) {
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
     * Returns the initial great-circle bearing from the first point to the second, in degrees
     * clockwise from north, with PI taken as 3.14159. For example, a second point due north on the
     * same longitude gives dLon 0, y 0 and x above 0, so 0 degrees; a point due east along the
     * equator gives x 0 and y above 0, so 90 degrees.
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
        double bearing = Math.toDegrees(brng);
        // Now we can normalize it to 0 - 360
        bearing = (bearing + 360) % 360;
        return bearing;
    }

    /**
     * Parses a JSON object off the UI thread and then walks its "routes", each route's "legs" and
     * each leg's "steps" arrays on the UI thread.
     */
    private class ParserTask extends AsyncTask<String, Integer, JSONObject> {

        // Parsing the data in non-ui thread
        @Override
        protected JSONObject doInBackground(String... jsonData) {

            JSONObject jObject;

            try {
                jObject = new JSONObject(jsonData[0]);

            } catch (Exception e) {
                e.printStackTrace();
                // With a null result onPostExecute fails on its first call, and its catch logs
                // that.
                jObject = null;
            }
            return jObject;
        }

        @Override
        protected void onPostExecute(JSONObject jObject) {
            try {
                JSONArray jsonRoutes = jObject.getJSONArray("routes");
                for (int i = 0; i < jsonRoutes.length(); i++) {
                    JSONArray jsonLegs = jsonRoutes.getJSONObject(i).getJSONArray("legs");

                    /** Traversing all legs */
                    for (int j = 0; j < jsonLegs.length(); j++) {
                        JSONArray jsonSteps = jsonLegs.getJSONObject(j).getJSONArray("steps");

                        /** Traversing all steps */
                        for (int k = 0; k < jsonSteps.length(); k++) {

                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Returning false keeps the map's default marker-click behaviour.
        return false;
    }

    /**
     * Turns the marker linearly from its current rotation to toRotation over 450 ms, posting one
     * frame about every 16 ms on handlerRotate.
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
                float t = interpolator.getInterpolation((float) elapsed / duration);
                float rot = t * toRotation + (1 - t) * startRotation;
                // A rotation below -180 is applied at half its value, so -200 becomes -100; any
                // other value is applied as it is.
                myLocMarker.setRotation(-rot > 180 ? rot / 2 : rot);
                if (t < 1.0) {
                    // Post again 16ms later.
                    handlerRotate.postDelayed(this, 16);
                }
            }
        });
    }

    /**
     * Glides the marker from its current position to toPosition over the device-time gap between
     * fixes len - 1 and len, then starts the next step of the chain. For example, with times
     * 10:00:05 AM and 10:00:20 AM the duration is 15000 ms, so at 7500 ms t is 0.5 and the marker
     * is halfway.
     */
    public void animateMarker(final LatLng toPosition) {
        final LatLng startPosition = myLocMarker.getPosition();
        final long start = SystemClock.uptimeMillis();
        final Interpolator interpolator = new LinearInterpolator();
        // Needs len to be at least 1, which holds once the first marker is placed.
        final float durationInMs = calculateAnimationTime(lstDateTime.get(len - 1), lstDateTime.get(len));
        final LatLngInterpolator latLngInterpolator = new LatLngInterpolator.Linear();

        handlerMove.post(new Runnable() {
            long elapsed;
            float t;
            float v;

            @Override
            public void run() {
                elapsed = SystemClock.uptimeMillis() - start;
                // A zero or negative gap moves the marker straight to the destination.
                t = durationInMs > 0 ? elapsed / durationInMs : 1;
                v = interpolator.getInterpolation(t);
                myLocMarker.setPosition(latLngInterpolator.interpolate(v, startPosition, toPosition));
                // The camera follows only when the marker has left the visible area, moving in a
                // 16 ms camera animation.
                if (!mMap.getProjection().getVisibleRegion().latLngBounds.contains(myLocMarker.getPosition())) {
                    //to move camera with updated location
                    mMap.animateCamera(CameraUpdateFactory.newLatLng(myLocMarker.getPosition()), 16, null);
                }
                if (t < 1.0f) {
                    // Post again 16ms later.
                    handlerMove.postDelayed(this, 16);
                } else {
                    if (myLocMarker != null) {
                        // These are the speed and time of the fix just reached; they are read
                        // before len advances.
                        strSpeed = lstSpeed.get(len);
                        strDeviceTime = lstDateTime.get(len);

                        moveNeedle();
                        updateSubHeading();
                    }
                    mMap.animateCamera(CameraUpdateFactory.newLatLng(myLocMarker.getPosition()), 16, null);
                    // len has to advance before drawAnimation runs again, or the same fix would be
                    // the target once more.
                    len++;
                    drawAnimation();
                }
            }
        });
    }

    /**
     * Shows only the clock part of strDeviceTime in the activity's subheading, for example
     * "10:00:20 AM" out of a full device time. If parsing fails, the subheading keeps its previous
     * text.
     */
    private void updateSubHeading() {
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss a", Locale.ENGLISH);
            Date date = simpleDateFormat.parse(strDeviceTime);
            simpleDateFormat = new SimpleDateFormat("hh:mm:ss a");
            String time = simpleDateFormat.format(date);
            ((HomeActivity) getActivity()).tv_subheading.setText(time);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns the distance in metres that Location.distanceBetween writes into the first slot of
     * results.
     */
    private double distance(double lat1,
                            double lon1,
                            double lat2,
                            double lon2) {
        float[] results = new float[1];
        Location.distanceBetween(lat1, lon1, lat2, lon2, results);
        return results[0];
    }

    /**
     * Stops any running sweep and starts a new one from the saved needle position to strSpeed. It
     * runs on the main thread, so the new handler's messages are handled there, where the
     * speedometer view can be touched.
     */
    private void moveNeedle() {
        if (threadMainMeter != null && threadMainMeter.isAlive()) {
            // The handler receives the needle angles from the background thread;
            // drop its pending work before stopping the thread.
            handler.removeCallbacksAndMessages(null);
            // Kill immediately the main meter background thread
            threadMainMeter.interrupt();
            threadMainMeter = null;
        }
        // A new handler is made for each sweep, and the meter thread reads this field when it
        // sends each angle.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Handle the value sent from background thread for current speedometer degrees
                int angle_in_degrees = msg.getData().getInt("angle_in_degrees", 0);
                // Trigger calculateAngleOfDeviation() method in Ui thread.
                view_speedometer.calculateAngleOfDeviation(angle_in_degrees);
            }
        };
        threadMainMeter = new Thread(new Runnable() {
            @Override
            public void run() {
                // The sweep runs from the last finished sweep's end value. An interrupted sweep
                // never saves its value, so the next one starts from the value before it.
                startAngle = Integer.parseInt(Preference.getInstance(getActivity()).getString("speedValue"));
                speedValueStr = strSpeed;
                // Speeds above 140 move the needle only to 140; strSpeed itself keeps the full
                // value for the info window.
                if (Integer.parseInt(speedValueStr) > 140) {
                    speedValueStr = "140";
                }
                int endAngle = Integer.parseInt(speedValueStr);
                // One message per unit goes out every 30 ms. For example, 40 to 55 sends the 16
                // values 40 to 55 over about 480 ms, and 55 to 40 counts down the same way.
                if (startAngle > endAngle) {
                    for (int i = startAngle; i >= endAngle; i--) {
                        try {
                            Thread.sleep(30);
                            Message message = new Message();
                            Bundle bundle = new Bundle();
                            bundle.putInt("angle_in_degrees", i);
                            message.setData(bundle);
                            handler.sendMessage(message);
                        } catch (InterruptedException e) {
                            // A newer sweep has taken over, or the screen is gone.
                            e.printStackTrace();
                            return;
                        }
                    }
                } else {
                    for (int i = startAngle; i <= endAngle; i++) {
                        try {
                            Thread.sleep(30);
                            Message message = new Message();
                            Bundle bundle = new Bundle();
                            bundle.putInt("angle_in_degrees", i);
                            message.setData(bundle);
                            handler.sendMessage(message);
                        } catch (InterruptedException e) {
                            // A newer sweep has taken over, or the screen is gone.
                            e.printStackTrace();
                            return;
                        }
                    }
                }
                // Saving the end value lets the next sweep start where the needle now rests.
                Preference.getInstance(getActivity()).put("speedValue", speedValueStr);
            }
        });
        threadMainMeter.start();
    }

    /**
     * Fills a map info window with the vehicle number, speed, position and device time of the
     * shown fix.
     */
    class MyInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

        private final View myContentsView;

        MyInfoWindowAdapter() {
            // The content view is inflated once, in the constructor, and refilled on each
            // getInfoContents call.
            myContentsView = getActivity().getLayoutInflater().inflate(R.layout.map_info_window, null);
        }

        @Override
        public View getInfoContents(Marker marker) {
            TextView txt_vehicleName = ((TextView) myContentsView.findViewById(R.id.txt_vehicleName));
            txt_vehicleName.setText(strVehicleNumber);
            TextView txt_speed = ((TextView) myContentsView.findViewById(R.id.txt_speed));
            txt_speed.setText(getString(R.string.speed) + strSpeed + getString(R.string.speed_unit));
            TextView txt_LatLng = ((TextView) myContentsView.findViewById(R.id.txtLatLng));
            // Latitude and longitude are shown to 4 decimals in the default locale, so 12.345678
            // becomes "12.3457", and the decimal separator follows that locale.
            txt_LatLng.setText(String.format("%.4f", marker.getPosition().latitude) + "," + String.format("%.4f", marker.getPosition().longitude));
            TextView txt_deviceTime = ((TextView) myContentsView.findViewById(R.id.txtDeviceTime));
            txt_deviceTime.setText(getString(R.string.date_time) + strDeviceTime);
            return myContentsView;
        }

        @Override
        public View getInfoWindow(Marker marker) {
            // Returning null keeps the map's default window frame around the contents from
            // getInfoContents.
            return null;
        }

    }
}
