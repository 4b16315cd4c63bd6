/*
 * Shows one vehicle on a Google map with a details panel, and lets the user refresh it by hand or
 * every 20 seconds, open related screens, copy or forward details, and share a time-limited
 * location link. onCreateView reads the vehicle model from the arguments and wires the views;
 * onActivityCreated adds a map fragment, and onMapReady either runs one reload or starts the
 * auto-refresh timer, depending on the static onRefresh flag. A reload is a chain: MyAsync fetches
 * a fresh vehicle record, MyAddrss looks up its address, and getKMList finds the nearest saved
 * place. All three share the fields model, mView and addr, and each sets and clears the global
 * IsApiRunning flag. Sharing runs from dialogSharePopUp through the date and time pickers to
 * callLinkGenerateApi, and then onReciveApiResult opens the share sheet with the returned link.
 */
package com.quarevex;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.android.volley.requestqueue.GetApiResult;
import com.constants.Constants;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.interfaces.OnReciveServerResponse;
import com.model.DistanceModel;
import com.model.LoginModel;
import com.model.VehicleListModel;
import com.stats.Statics;
import com.alvalio.kstechnosoft.AppAplication;
import com.alvalio.kstechnosoft.HomeActivity;
import com.alvalio.kstechnosoft.R;
import com.utils.ApiCalling;
import com.utils.CustomProgress;
import com.utils.Utils;
import com.evbevex.GetAllList;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import mylib.CheckInternet;
import mylib.IsApiRunning;
import mylib.Myalert;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the listener for four things: the ApiCalling results (GetApiResult), the map being
 * ready, clicks on its own views, and address results (OnReciveServerResponse).
 */
public class FragmentDetailMap extends Fragment implements GetApiResult, OnMapReadyCallback, View.OnClickListener, OnReciveServerResponse {
    private static final String TAG = FragmentDetailMap.class.getSimpleName();
    private TextView tv_myLocation;
    private ApiCalling mApiCalling;
    private TextView tvPlace;
    /**
     * Static, so the auto-refresh choice is shared by every instance and outlives this fragment.
     * When it is true, onMapReady and onResume start the timer instead of loading once, and
     * setdetails keeps the refresh button disabled.
     */
    public static boolean onRefresh = false;
    /**
     * Marker icon of the last drawn marker. It starts as the yellow drawable and is only replaced
     * when the vehicle colour code is 1 to 4.
     */
    int id = R.drawable.yellow;
    /**
     * Zoom used when the camera is moved to the vehicle. callRefreshApi overwrites it with the
     * current camera zoom before each reload, so a refresh keeps the user's zoom instead of
     * jumping back to 15.
     */
    private float zoomLevel = 15;
    ImageView refresh_but, iv_mapDetail, iv_satelliteDetail;
    private GoogleMap map;
    TextView txt_live, addr;
    private PopupWindow mPopupWindow;
    /**
     * Holds the last marker bitmap built by imageOnDrawable.
     */
    Bitmap bitmap = null;
    private LoginModel loginModel;
    VehicleListModel model;
    private Timer timer;
    private MyTimerTask myTimerTask;
    /**
     * One second in milliseconds; startTimer multiplies it by 20 for the refresh period.
     */
    private long secondsInMilli = 1000;
    /**
     * Date shown in the share dialog, in yyyy-MM-dd form. dialogSharePopUp resets it to today each
     * time the dialog opens, and the date picker replaces it.
     */
    private String DateOnly = "";
    /**
     * Time shown in the share dialog. It is the end of the day until the time picker sets a value,
     * and that value stays for later openings of the dialog because nothing resets it.
     */
    private String TimeOnly = "23:59:59";
    private String DateTime = "";
    private String Sharing_URL;
    /**
     * True once the place row has been tapped, which opens the share dialog; the refresh button
     * sets it back to false. While it is true, MyAddrss does not go on to the distance lookup, so
     * timer refreshes also skip getKMList.
     */
    private boolean isWentDistanceScreen;
    private String hh_mm_ss_a = "hh:mm:ss a";
    private String dd_MMM_yyyy = "dd MMM yyyy";
    private String yy = "yy";
    /**
     * Pattern for the share dialog's date field, passed to getCurrentDate.
     */
    private String yyyy_MM_dd = "yyyy-MM-dd";
    private String HH_mm = "HH:mm";
    /**
     * The share dialog currently open. onReciveApiResult dismisses it once a link arrives.
     */
    private AlertDialog dialog_Link;
    View mView;

    int day;
    int month;
    int year;
    int myHour, myMinute, myday, myMonth, myYear;
    EditText TimeEditText, dateEditText;
    private DatePickerDialog dpDialogDate;
    private TimePickerDialog dpDialogTime;
    int hour;
    int minute;
    /**
     * Points at this fragment; it is set in onCreateView.
     */
    private OnReciveServerResponse onReciveServerResponse;
    /**
     * Row showing the nearest saved place. It stays hidden until setPlace finds a selected entry.
     */
    private RelativeLayout rlPlace;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is kept in mView because the reload tasks later pass it to setdetails to refill
        // the panel.
        mView = inflater.inflate(R.layout.detail_map, null);
        // Casts the host to HomeActivity, so this screen can only run inside it. Its login model
        // supplies the cid and auth token that MyAddrss and getKMList post.
        loginModel = ((HomeActivity) getActivity()).model;
        AppAplication.callTrackerToSendInfo(getActivity(), "", "detail map");
        refresh_but = (ImageView) mView.findViewById(R.id.iv_refresh);
        refresh_but.setOnClickListener(this);
        // The API helper is given this fragment as its listener, so its results come back to the
        // callback methods below.
        mApiCalling = new ApiCalling(getActivity(), this);
        rlPlace = (RelativeLayout) mView.findViewById(R.id.rl_place);
        rlPlace.setVisibility(View.GONE);
        rlPlace.setOnClickListener(this);
        tvPlace = (TextView) mView.findViewById(R.id.tv_place);
        txt_live = (TextView) mView.findViewById(R.id.txt_live);
        txt_live.setOnClickListener(this);

        iv_mapDetail = (ImageView) mView.findViewById(R.id.iv_mapDetail);
        iv_mapDetail.setOnClickListener(this);

        iv_satelliteDetail = (ImageView) mView.findViewById(R.id.iv_satelliteDetail);
        iv_satelliteDetail.setOnClickListener(this);

        // The colorUnHighlighted filter marks the map type now shown and colorHighlighted marks
        // the other one. Here the normal map starts as the active one, matching the map's default
        // type; onClick swaps the two filters.
        iv_mapDetail.setColorFilter(getResources().getColor(R.color.colorUnHighlighted));
        iv_satelliteDetail.setColorFilter(getResources().getColor(R.color.colorHighlighted));

        // listener is set
        onReciveServerResponse = this;
        // model is read from the arguments
        try {
            // If the arguments are missing, the exception is caught and model stays null.
            model = getArguments().getParcelable("model");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Clears the shared busy flag so that onMapReady's guard lets the first reload through.
        IsApiRunning.setIsApiRunning(false);
        // getMapFragment attaches a fresh SupportMapFragment; onMapReady below is called back once
        // its map can be used.
        getMapFragment().getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        map.getUiSettings().setZoomControlsEnabled(false);
        map.getUiSettings().setCompassEnabled(true);
        map.getUiSettings().setMyLocationButtonEnabled(false);
        map.getUiSettings().setRotateGesturesEnabled(true);
        map.getUiSettings().setScrollGesturesEnabled(true);
        map.getUiSettings().setTiltGesturesEnabled(true);
        try {
            // Passes false to FragmentMapView.mapVisible; onDestroy passes true again when this
            // screen goes away.
            FragmentMapView.mapVisible(false);
            // With auto refresh off, one reload runs now (if online and no other call is marked
            // running). With it on, the timer takes over and its first tick, 100 ms later, does
            // the load.
            if (!onRefresh) {
                refresh_but.setEnabled(true);
                refresh_but.setAlpha(1.0f);
                if (!new CheckInternet().hasConnection(getActivity())) {
                    Myalert.alert(getActivity(), getString(R.string.internet_error));
                } else {
                    if (!IsApiRunning.getIsApiRunning()) {
                        // The zoom is only read from the camera when it has already moved off the
                        // default 15. On a first load the marker is shown at zoom 15.
                        if (zoomLevel != 15.0f) {
                            zoomLevel = map.getCameraPosition().zoom;
                        }
                        // Starts the reload chain MyAsync, then MyAddrss, then getKMList.
                        new MyAsync().execute();
                    }
                }
            } else {
                refresh_but.setEnabled(true);
                refresh_but.setAlpha(1.0f);
                startTimer();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On API 17 and later the map goes into the child fragment manager, so it lives inside this
     * fragment's view at R.id.map_back. Older versions use the enclosing fragment manager instead.
     */
    private SupportMapFragment getMapFragment() {
        SupportMapFragment fragment = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            fragment = SupportMapFragment.newInstance();
            getChildFragmentManager().beginTransaction().replace(R.id.map_back, fragment).commit();
            if (fragment == null) {
                fragment = SupportMapFragment.newInstance();
                getFragmentManager().beginTransaction().replace(R.id.map_back, fragment).commit();
            }
        } else {
            fragment = SupportMapFragment.newInstance();
            getFragmentManager().beginTransaction().replace(R.id.map_back, fragment).commit();
        }
        return fragment;
    }

    /**
     * Redraws the single vehicle marker. The map is cleared first, so earlier markers never pile
     * up across refreshes.
     */
    public void domarker(VehicleListModel model) {
        map.clear();
        Double lat = 0.0, lng = 0.0;
        try {
            // Coordinates arrive as strings. Null or unparsable values drop into the catch and
            // place the marker at 0,0; for example, a latitude of "abc" puts it on the equator at
            // the prime meridian.
            lat = Double.parseDouble(model.getLat());
            lng = Double.parseDouble(model.getLng());
        } catch (Exception e) {
            e.printStackTrace();
            lat = 0.0;
            lng = 0.0;
        }
        LatLng val = new LatLng(lat, lng);
        MarkerOptions markerOpt = new MarkerOptions();
        markerOpt.position(val);
        String colour = model.getVeh_color();
        // Vehicle color codes 1 to 4 pick the marker icon; any other code keeps the icon chosen
        // for the previous marker, or the yellow one (the list's colour for other codes) for the
        // first.
        if (colour.equalsIgnoreCase("1")) {
            id = R.drawable.green;
        } else if (colour.equalsIgnoreCase("2")) {
            id = R.drawable.red;
        } else if (colour.equalsIgnoreCase("3")) {
            id = R.drawable.grey;
        } else if (colour.equalsIgnoreCase("4")) {
            id = R.drawable.yellow;
        }
        // The chosen drawable is decoded into a mutable ARGB_8888 copy, which becomes the marker
        // icon.
        markerOpt.icon(BitmapDescriptorFactory.fromBitmap(imageOnDrawable(id)));
        map.addMarker(markerOpt);
        // Moves the camera to the vehicle over 1000 ms at zoomLevel. That is 15 on a first load
        // and the user's last zoom after a refresh.
        map.animateCamera(CameraUpdateFactory.newLatLngZoom(val, zoomLevel), 1000, null);
    }

    /**
     * Decodes the drawable resource and returns a mutable ARGB_8888 copy, also keeping it in the
     * bitmap field.
     */
    public Bitmap imageOnDrawable(int drawableId) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap = null;
        }
        Bitmap bm = BitmapFactory.decodeResource(getResources(), drawableId);
        bitmap = bm.copy(Bitmap.Config.ARGB_8888, true);
        if (bm != null) {
            bm.isRecycled();
        }
        return bitmap;
    }

    /**
     * Fills the details panel from the model and redraws the marker through domarker. It is called
     * after each stage of the reload chain, so the panel shows partial data first and then the
     * address.
     */
    public void setdetails(View rootview, VehicleListModel model) {
        TextView vehicleName = (TextView) rootview.findViewById(R.id.tv_taxi_name);
        // Concatenating with "" turns a null vehicle number into the text "null" rather than
        // throwing.
        vehicleName.setText("" + model.getVehicleno());
        addr = (TextView) rootview.findViewById(R.id.tv_taxiAddress);
        addr.setVisibility(View.VISIBLE);
        addr.setText("" + model.getAddress());

        TextView dateTime = (TextView) rootview.findViewById(R.id.tv_dateTime);
        dateTime.setText("" + model.getLocal_datetime());

        TextView speed = (TextView) rootview.findViewById(R.id.tv_speed);
        speed.setText(model.getSpeed() + " km/h");
        final TextView n_veh = (TextView) rootview.findViewById(R.id.tv_taxiInfo);
        n_veh.setText("" + model.getNearest_vehicle());
        final TextView badgeTextView = (TextView) rootview.findViewById(R.id.tv_badge);
        // A long press on the nearest-vehicle text opens the popup with only the copy action
        // (false hides forward).
        n_veh.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showpopwindows(getActivity(), n_veh, n_veh.getText().toString(), false);
                return false;
            }
        });

        tv_myLocation = (TextView) rootview.findViewById(R.id.tv_myLocation);
        try {
            String lat = model.getLat();
            String lng = model.getLng();
            // Cuts each coordinate to four decimals. "28.6139391" has its dot at index 2, so
            // substring(0, 7) gives "28.6139". A value with fewer decimals, such as "28.61", makes
            // the end index pass the length, and the catch shows the untrimmed pair.
            lat = lat.substring(0, lat.indexOf(".") + 5);

            lng = lng.substring(0, lng.indexOf(".") + 5);
            tv_myLocation.setText(lat + "," + lng);
        } catch (Exception e) {
            tv_myLocation.setText(model.getLat() + "," + model.getLng());
            e.printStackTrace();
        }
        // A long press on the coordinates opens the popup with both copy and forward. Forward
        // opens the maps app on the vehicle's address.
        tv_myLocation.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showpopwindows(getActivity(), tv_myLocation, tv_myLocation.getText().toString(), true);
                return false;
            }
        });
        TextView btry = (TextView) rootview.findViewById(R.id.tv_battery);
        // Charge status codes 60 and 61 map to charged and discharged; any other code shows N/A.
        if (model.getCharge_status().equalsIgnoreCase("60")) {
            btry.setText("Battery Charged");
        } else if (model.getCharge_status().equalsIgnoreCase("61")) {
            btry.setText("Battery Discharged");
        } else {
            btry.setText("N/A");
        }
        TextView tvIgnition = (TextView) rootview.findViewById(R.id.tv_ignition);
        // Ignition and AC use "1" for on and "0" for off; anything else shows N/A.
        if (model.getIs_ignition().equalsIgnoreCase("1")) {
            tvIgnition.setText("Ignition ON");
        } else if (model.getIs_ignition().equalsIgnoreCase("0")) {
            tvIgnition.setText("Ignition OFF");
        } else {
            tvIgnition.setText("N/A");
        }
        TextView tvAc = (TextView) rootview.findViewById(R.id.tv_ac);
        if (model.getIs_ac().equalsIgnoreCase("1")) {
            tvAc.setText("AC ON");
        } else if (model.getIs_ac().equalsIgnoreCase("0")) {
            tvAc.setText("AC OFF");
        } else {
            tvAc.setText("N/A");
        }

        TextView tvSummary = rootview.findViewById(R.id.tv_summary);
        tvSummary.setOnClickListener(this);
        TextView tvNotification = rootview.findViewById(R.id.tv_notification);
        tvNotification.setOnClickListener(this);
        TextView tvTrackingHistory = rootview.findViewById(R.id.tv_trackinHistory);
        tvTrackingHistory.setOnClickListener(this);
        // The speed string is kept as the live button's tag, so onClick can tell a stopped vehicle
        // without the model.
        txt_live.setTag(model.getSpeed());
        domarker(model);
        // The manual refresh button is usable only while auto refresh is off.
        if (!onRefresh) {
            refresh_but.setEnabled(true);
            refresh_but.setAlpha(1.0f);
        } else {
            refresh_but.setEnabled(false);
            refresh_but.setAlpha(0.5f);
        }

        // The badge shows the notification count and hides at zero or below.
        if (model.getNotificationBadge() > 0) {
            badgeTextView.setVisibility(View.VISIBLE);
            badgeTextView.setText(String.valueOf(model.getNotificationBadge()));
        } else {
            badgeTextView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_mapDetail:
                iv_satelliteDetail.setColorFilter(getResources().getColor(R.color.colorHighlighted));
                iv_mapDetail.setColorFilter(getResources().getColor(R.color.colorUnHighlighted));
                // Normal and hybrid map types switch together with the highlight filters on the
                // two buttons.
                map.setMapType(GoogleMap.MAP_TYPE_NORMAL);

                break;
            case R.id.iv_refresh:
                // A manual refresh clears the share-screen flag, so this reload goes on to the
                // nearest-place lookup as well.
                isWentDistanceScreen = false;
                callRefreshApi();
                break;
            case R.id.iv_satelliteDetail:
                iv_mapDetail.setColorFilter(getResources().getColor(R.color.colorHighlighted));
                iv_satelliteDetail.setColorFilter(getResources().getColor(R.color.colorUnHighlighted));
                //call this method to show the satellite view
                map.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                break;
            case R.id.txt_live:
                // A vehicle counts as stopped only when its speed text is exactly "0.00", "0.0" or
                // "0". Then a toast is shown instead of live tracking. Any other text, "12.5" or
                // even "0.000", opens FragmentLiveTracking.
                if (txt_live.getTag().toString().equals("0.00") || txt_live.getTag().toString().equals("0.0") || txt_live.getTag().toString().equals("0")) {
                    Toast.makeText(getActivity(), getString(R.string.vehicle_stop_message), Toast.LENGTH_SHORT).show();
                } else {
                    FragmentLiveTracking fragmentLiveTracking = new FragmentLiveTracking();
                    Bundle bundle = new Bundle();
                    // Live tracking gets the session token from Statics.model, and the key and
                    // vehicle number from this vehicle.
                    bundle.putString("token", Statics.model.getToken());
                    bundle.putString("key", model.getKey());
                    bundle.putString("vehicle_no", model.getVehicleno());
                    Utils.ShowFragment(fragmentLiveTracking, R.id.frame_app, bundle, getActivity(), "fragmentLiveTracking");
                }

                break;


            case R.id.rl_place:
                // Opening the share dialog from the place row also sets the flag that stops later
                // address reloads from re-running the distance lookup.
                isWentDistanceScreen = true;
                dialogSharePopUp();
                break;
            case R.id.tv_summary:
                // Each of the three navigation entries checks the connection first and shows an
                // alert instead of leaving when offline.
                if (!new CheckInternet().hasConnection(getActivity())) {
                    Myalert.alert(getActivity(), getString(R.string.internet_error));
                    return;
                }
                // Summary and tracking history open the same summary fragment; the "from" value
                // tells it which one to show.
                nextfrag("summary", model);
                break;
            case R.id.tv_notification:
                if (!new CheckInternet().hasConnection(getActivity())) {
                    Myalert.alert(getActivity(), getString(R.string.internet_error));
                    return;
                }
                FragmentNotificationAll fragmentNotificationAll = new FragmentNotificationAll();
                Bundle bundle = new Bundle();
                bundle.putString("devID", model.getDevid());
                bundle.putString("vehicle_no", model.getVehicleno());
                bundle.putInt("fromNotification", 2);
                fragmentNotificationAll.setArguments(bundle);
                // Opened through launch_fragment, so back returns to this screen.
                launch_fragment(fragmentNotificationAll, "fragmentNotification");
                break;
            case R.id.tv_trackinHistory:
                if (!new CheckInternet().hasConnection(getActivity())) {
                    Myalert.alert(getActivity(), getString(R.string.internet_error));
                    return;
                }
                nextfrag("trackin_history", model);
                break;
            default:
                break;
        }
    }

    /**
     * Shared by the refresh button and the timer. Offline it only alerts; online it saves the
     * current zoom so the redrawn marker keeps it, then starts MyAsync.
     */
    private void callRefreshApi() {
        if (!new CheckInternet().hasConnection(getActivity())) {
            Myalert.alert(getActivity(), getString(R.string.internet_error));
        } else {
            zoomLevel = map.getCameraPosition().zoom;
            new MyAsync().execute();
        }
    }


    /*opens the vehicle summary screen*/
    public void nextfrag(String from, VehicleListModel vehModel) {
        // Opens the vehicle summary fragment in frame_app, passing the mode string and the vehicle
        // model.
        FragmentVehichleSummary fragment = new FragmentVehichleSummary();
        Bundle bundle = new Bundle();
        bundle.putString("from", from);
        bundle.putParcelable("model", vehModel);
        Utils.ShowFragment(fragment, R.id.frame_app, bundle, getActivity(), Constants.FragmentVehichleSummary);
    }

    /**
     * Replaces the content of frame_app with the given fragment under the given tag. It adds the
     * step to the back stack so the back key comes back here.
     */
    public void launch_fragment(Fragment fr, String data) {
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft1 = fm.beginTransaction();
        ft1.addToBackStack(null);
        ft1.replace(R.id.frame_app, fr, data).commit();
    }

    /*reloads the vehicle details*/
    public class MyAsync extends AsyncTask<Void, Void, Void> {
        /**
         * Stays empty on success and becomes "error" when the fetch fails; onPostExecute branches
         * on it.
         */
        String response = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The progress dialog opened here stays up through MyAddrss. It is hidden by the later
            // stages or by this task's error branch, so one spinner covers the whole chain.
            CustomProgress.showProgressDialog(getActivity(), getString(R.string.just_a_moment));
            IsApiRunning.setIsApiRunning(true);
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            try {
                // Fetches the vehicle list for this vehicle id and replaces model with its first
                // entry. Any exception, including an empty list failing on get(0), leaves the old
                // model and marks the result as an error.
                ArrayList<VehicleListModel> reloadlist = new GetAllList().decodejson(getActivity(), Statics.model, model.getVehicleid());
                model = reloadlist.get(0);
            } catch (Exception e) {
                e.printStackTrace();
                response = "error";
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            try {
                IsApiRunning.setIsApiRunning(false);
                if (!model.isSessionExpired()) { //Checking for session
                    if (response.equalsIgnoreCase("")) {
                        Log.d(TAG, "response" + response);
                        // Shows the fresh record at once, then MyAddrss fills in the address.
                        setdetails(mView, model);
                        new MyAddrss().execute();
                    } else {
                        CustomProgress.hideProgressDialog(getActivity());
                        // On failure a dialog offers Retry, which re-runs MyAsync only when a
                        // connection is present, or Cancel.
                        AlertDialog.Builder builder1 = new AlertDialog.Builder(getActivity());
                        builder1.setMessage("Unable to connect server");
                        builder1.setPositiveButton("Retry",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        if (!new CheckInternet().hasConnection(getActivity())) {
                                            Myalert.alert(getActivity(), "Unable to connect server. Please check your network settings");
                                        } else {
                                            new MyAsync().execute();
                                            return;
                                        }
                                    }
                                }
                        );
                        builder1.setNegativeButton("Cancel",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                    }
                                }
                        );
                        AlertDialog alert11 = builder1.create();
                        alert11.show();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /*gets the address of the vehicle*/
    public class MyAddrss extends AsyncTask<Void, Void, Void> {
        String response = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Blanks the address text while the lookup runs; setdetails writes it back afterwards.
            addr.setText("");
            IsApiRunning.setIsApiRunning(true);
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            try {
                // Posts the company id, vehicle id, coordinates, server address and auth token as
                // a form. The endpoint is built from two string resources.
                List<NameValuePair> params = new ArrayList<NameValuePair>(2);
                params.add(new BasicNameValuePair("cid", loginModel.getCid()));
                params.add(new BasicNameValuePair("vehicle_id", model.getVehicleid()));
                params.add(new BasicNameValuePair("lat", model.getLat()));
                params.add(new BasicNameValuePair("long", model.getLng()));
                params.add(new BasicNameValuePair("server_ip", Statics.model.getServer_ip()));
                params.add(new BasicNameValuePair("is_valid", "1"));
                params.add(new BasicNameValuePair("auth_token", loginModel.getAuth_token()));
                HttpClient httpclient = new DefaultHttpClient();
                HttpPost httppost = new HttpPost(getResources().getString(R.string.mainurl) + getResources().getString(R.string.addressnewurl));
                httppost.setEntity(new UrlEncodedFormEntity(params));
                HttpResponse resp = httpclient.execute(httppost);
                HttpEntity entity = resp.getEntity();
                response = EntityUtils.toString(entity);
                httpclient.getConnectionManager().shutdown();
                // Parsing runs on the background thread and only writes the address into the
                // shared model; the views are updated in onPostExecute.
                decode(response);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            try {
                CustomProgress.hideProgressDialog(getActivity());
                IsApiRunning.setIsApiRunning(false);
                // Any non-empty reply redraws the panel. If decode could not read an address from
                // it, the model's previous address is shown.
                if (!response.equalsIgnoreCase("")) {
                    domarker(model);
                    setdetails(mView, model);
                    // The nearest-place lookup runs only when the share dialog has not been opened
                    // since the last manual refresh.
                    if (!isWentDistanceScreen) {
                        new getKMList().execute();
                    }
                } else {
                    AlertDialog.Builder builder1 = new AlertDialog.Builder(getActivity());
                    builder1.setMessage("Unable to connect server");
                    builder1.setPositiveButton("Retry",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    if (!new CheckInternet().hasConnection(getActivity())) {
                                        Myalert.alert(getActivity(), "Unable to connect server. Please check your network settings");

                                    } else {
                                        new MyAddrss().execute();
                                        return;
                                    }
                                }
                            }
                    );
                    builder1.setNegativeButton("Cancel",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            }
                    );
                    AlertDialog alert11 = builder1.create();
                    alert11.show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        /**
         * Expects a JSON array whose first object has an "address" field. On any parse error the
         * model keeps its old address.
         */
        public void decode(String response) {
            try {
                JSONArray jArray = new JSONArray(response);
                JSONObject object = jArray.getJSONObject(0);
                model.setAddress(object.getString("address"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /*gets the distances to the saved places*/
    public class getKMList extends AsyncTask<Void, Void, Void> {
        String response = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // getKMList has no progress dialog of its own; its onPostExecute hides the one MyAsync
            // opened.
            IsApiRunning.setIsApiRunning(true);
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            try {
                // Posts the company id, device id, coordinates and auth token to the saved-places
                // endpoint.
                List<NameValuePair> params = new ArrayList<NameValuePair>(2);
                params.add(new BasicNameValuePair("cid", loginModel.getCid()));
                params.add(new BasicNameValuePair("devid", model.getDevid()));
                params.add(new BasicNameValuePair("lat", model.getLat()));
                params.add(new BasicNameValuePair("lng", model.getLng()));
                params.add(new BasicNameValuePair("auth_token", loginModel.getAuth_token()));
                HttpClient httpclient = new DefaultHttpClient();
                HttpPost httppost = new HttpPost(getResources().getString(R.string.mainurl) + getResources().getString(R.string.get_location));
                httppost.setEntity(new UrlEncodedFormEntity(params));
                HttpResponse resp = httpclient.execute(httppost);
                HttpEntity entity = resp.getEntity();
                response = EntityUtils.toString(entity);
                httpclient.getConnectionManager().shutdown();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            try {
                CustomProgress.hideProgressDialog(getActivity());
                IsApiRunning.setIsApiRunning(false);
                if (!response.equalsIgnoreCase("")) {
                    decode(response);
                } else {
                    AlertDialog.Builder builder1 = new AlertDialog.Builder(getActivity());
                    builder1.setMessage("Unable to connect server");
                    builder1.setPositiveButton("Retry",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    if (!new CheckInternet().hasConnection(getActivity())) {
                                        Myalert.alert(getActivity(), "Unable to connect server. Please check your network settings");
                                    } else {
                                        // Retry from this dialog re-runs MyAddrss. While the share
                                        // flag is false, that chain ends by calling getKMList
                                        // again.
                                        new MyAddrss().execute();
                                        return;
                                    }
                                }
                            }
                    );
                    builder1.setNegativeButton("Cancel",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            }
                    );
                    AlertDialog alert11 = builder1.create();
                    alert11.show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        /**
         * Expects an array whose first object holds a "data" array of places. The shared
         * HomeActivity list is replaced with fresh entries, so at most one is marked selected: the
         * nearest. For distances "3.2", "1.5" and "7", index 1 is selected. Ties pick the first
         * match.
         */
        public void decode(String response) {
            try {
                JSONArray jArray = new JSONArray(response);
                JSONObject jsonObject = jArray.getJSONObject(0);
                if (jsonObject.has("data")) {
                    String data = jsonObject.getJSONArray("data").toString();
                    HomeActivity.distanceModelArrayList.clear();
                    HomeActivity.distanceModelArrayList.addAll(getDistanceList(data));


                    //getting the minimun distance
                    ArrayList<Double> distanceArrayList = new ArrayList<>();
                    for (int i = 0; i < HomeActivity.distanceModelArrayList.size(); i++) {
                        // An empty "data" array makes Collections.min throw, and an unparsable
                        // distance throws here. Either is caught after the shared list was already
                        // refilled, so no place is marked and the row is not updated.
                        distanceArrayList.add(Double.valueOf(HomeActivity.distanceModelArrayList.get(i).getDist()));
                    }
                    double minDistance = Collections.min(distanceArrayList);
                    int moinDistanceIndex = distanceArrayList.indexOf(minDistance);
                    HomeActivity.distanceModelArrayList.get(moinDistanceIndex).setSelected(true);
                    setPlace();

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Gson maps the "data" JSON text onto a list of DistanceModel.
         */
        public ArrayList<DistanceModel> getDistanceList(String data) {
            Gson gson = new Gson();
            return gson.fromJson(data, new TypeToken<ArrayList<DistanceModel>>() {
            }.getType());
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "on pause called");
        // The timer is stopped whenever the screen leaves the foreground. Both onPause and onStop
        // call this; stopTimer tolerates a timer that is already null.
        stopTimer();
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d(TAG, "on stop called");
        stopTimer();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Shows the nearest place from the shared list, which may have been filled earlier while
        // this screen was away.
        setPlace();
        // Auto refresh stopped by onPause goes on again; on the first start onMapReady starts it.
        if (onRefresh && map != null) {
            startTimer();
        }
    }


    @Override
    public void onReciveApiResult(String apiName, String response, String error) {
        // Only clears the busy flag and the progress dialog.
        IsApiRunning.setIsApiRunning(false);
        CustomProgress.hideProgressDialog(getActivity());
    }


    /**
     * Address results from OnReciveServerResponse. A result named as the address API replaces the
     * model's address; any non-empty result then redraws the marker and panel, and an empty one
     * offers a Retry that runs MyAddrss.
     */
    @Override
    public void setOnReciveResult(String ApiName, String result) {
        if (result != null) {
            if (ApiName.equalsIgnoreCase(getString(R.string.api_address))) {
                model.setAddress(result);
            }
            try {
                CustomProgress.hideProgressDialog(getActivity());
                IsApiRunning.setIsApiRunning(false);
                if (!result.equalsIgnoreCase("")) {
                    domarker(model);
                    setdetails(mView, model);
                } else {
                    AlertDialog.Builder builder1 = new AlertDialog.Builder(getActivity());
                    builder1.setMessage("Unable to connect server");
                    builder1.setPositiveButton("Retry",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    if (!new CheckInternet().hasConnection(getActivity())) {
                                        Myalert.alert(getActivity(), "Unable to connect server. Please check your network settings");
                                    } else {
                                        new MyAddrss().execute();
                                        return;
                                    }
                                }
                            }
                    );
                    builder1.setNegativeButton("Cancel",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            }
                    );
                    AlertDialog alert11 = builder1.create();
                    alert11.show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Toggles auto refresh. Turning it on disables the manual button and starts the timer; turning
     * it off restores the button and stops the timer. A custom toast reports the new state either
     * way.
     */
    @SuppressLint("ResourceType")
    public void callReload() {
        String toastText;
        if (!onRefresh) {
            onRefresh = true;
            toastText = getString(R.string.auto_refresh_on);
            refresh_but.setEnabled(false);
            refresh_but.setAlpha(0.5f);
            startTimer();

        } else {
            toastText = getString(R.string.auto_refresh_off);
            onRefresh = false;
            refresh_but.setEnabled(true);
            refresh_but.setAlpha(1.0f);
            stopTimer();
        }
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View layout = inflater.inflate(R.layout.custom_toast, null);

        // set a message
        TextView text = (TextView) layout.findViewById(R.id.text);
        text.setText(toastText);
        text.setPadding(30, 0, 30, 0);
        text.setTextSize(18);
        text.setTextColor(Color.WHITE);

        // Toast...
        Toast toast = new Toast(getActivity());
        // The toast sits at the top centre, 95 px down from the edge.
        toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0,95);
        toast.setDuration(Toast.LENGTH_SHORT);
        layout.setBackgroundResource(R.drawable.rectangle_red);
        toast.setView(layout);
        toast.show();
    }

    /*auto refresh timer task*/
    class MyTimerTask extends TimerTask {
        /**
         * Runs on the Timer's own thread and posts the refresh to the UI thread, because
         * callRefreshApi touches views and the map. Once the fragment is detached, getActivity
         * returns null and the resulting exception is caught.
         */
        public void run() {
            try {
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        Log.d("timer", "called");
                        callRefreshApi();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onErorr(String apiName, String error) {
        // Both error callbacks only clear the busy flag and the progress dialog; no message is
        // shown.
        IsApiRunning.setIsApiRunning(false);
        CustomProgress.hideProgressDialog(getActivity());
    }

    /**
     * Handles the share-link reply, a JSON array whose first object has a "url" field. The share
     * dialog is closed, the link is kept in Sharing_URL and the share chooser opens. An empty or
     * unparsable reply does nothing beyond hiding the progress dialog.
     */
    @Override
    public void onReciveApiResult(String apiName, String response) {
        CustomProgress.hideProgressDialog(getActivity());
        IsApiRunning.setIsApiRunning(false);

        if (response != null) {
            try {
                if (!response.isEmpty()) {
                    JSONArray jArray = new JSONArray(response);
                    JSONObject jsonObject = jArray.getJSONObject(0);
                    if (jsonObject != null) {
                        dialog_Link.dismiss();
                        Sharing_URL = jsonObject.getString("url");
                        shareURL();

                        Log.e("ApiURL", "URL" + Sharing_URL);

                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onErorr(String apiName, String error, String result) {
        IsApiRunning.setIsApiRunning(false);
        CustomProgress.hideProgressDialog(getActivity());
    }

    /**
     * Hides the place row, then finds the selected entry in the shared list; if several are
     * marked, the last one wins. It shows the entry as the name, a dash and the distance with the
     * km string, for example "Depot - 1.5" followed by that string. With no selected entry the row
     * stays hidden.
     */
    private void setPlace() {
        rlPlace.setVisibility(View.GONE);
        int moinDistanceIndex = -1;
        for (int j = 0; j < HomeActivity.distanceModelArrayList.size(); j++) {
            if (HomeActivity.distanceModelArrayList.get(j).getSelected()) {
                moinDistanceIndex = j;
            }
        }
        if (moinDistanceIndex >= 0 && HomeActivity.distanceModelArrayList.size() > 0) {
            String placeDistance = HomeActivity.distanceModelArrayList.get(moinDistanceIndex).getDist() + getResources().getString(R.string.km);
            final String place = HomeActivity.distanceModelArrayList.get(moinDistanceIndex).getPlaceName() + " - " + placeDistance;
            rlPlace.setVisibility(View.VISIBLE);
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    tvPlace.setText(place);
                }
            });

        }
    }


    @Override
    public void onDestroy() {
        // Gives FragmentMapView.mapVisible true again, the opposite of the false passed in
        // onMapReady.
        FragmentMapView.mapVisible(true);
        super.onDestroy();
    }

    /*stop timer*/
    private void stopTimer() {
        // Cancels both the timer and its task and nulls the timer. A second call only logs.
        if (timer != null) {
            Log.d("timer", "stop called");
            //we should stop running automatic task
            timer.cancel();
            timer = null;
            myTimerTask.cancel();
        } else {
            Log.d("timer", "is null called");
        }
    }

    /*start timer*/
    private void startTimer() {
        // Any running timer is cancelled first, so only one refresh timer ever exists.
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        myTimerTask = new MyTimerTask();
        // First tick after 100 ms, then every 20 × 1000 = 20000 ms.
        timer.schedule(myTimerTask, 100, 20 * secondsInMilli);
    }

    /**
     * Shows a small copy or forward popup under the long-pressed view. Any popup already showing
     * is dismissed first, so only one is open at a time.
     */
    public void showpopwindows(final Context context, final View v, final String copyMessage, final boolean isMyLocation) {

        Log.d("location", "x" + v.getX() + " y" + v.getY());
        LayoutInflater mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (mPopupWindow != null) {
            if (mPopupWindow.isShowing()) {
                mPopupWindow.dismiss();
            }
        }
        View popupView = mInflater.inflate(R.layout.popupwindow, null);
        // The popup height comes from the popupwindow_height dimension, and it drops below the
        // anchor by popup_y.
        mPopupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, (int) getActivity().getResources().getDimension(R.dimen.popupwindow_height));
        mPopupWindow.showAsDropDown(v, 0, (int) getResources().getDimension(R.dimen.popup_y));
        TextView copyTxt = (TextView) popupView.findViewById(R.id.tvCopy);
        copyTxt.setTextColor(Color.WHITE);
        View viewSaprator = popupView.findViewById(R.id.view_saprator);
        TextView forwardTxt = (TextView) popupView.findViewById(R.id.tvforward);
        forwardTxt.setTextColor(Color.WHITE);
        ImageView iamgeTriangle = (ImageView) popupView.findViewById(R.id.imagetriangle);
        // The forward action and its separator appear only for the coordinates popup.
        if (isMyLocation) {
            forwardTxt.setVisibility(View.VISIBLE);
            viewSaprator.setVisibility(View.VISIBLE);
        } else {
            forwardTxt.setVisibility(View.GONE);
            viewSaprator.setVisibility(View.GONE);
        }

        forwardTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
                if (isMyLocation) {
                    // Both coordinates must be non-null to go on, but the geo query itself is
                    // built from the address.
                    if (model.getLat() != null && model.getLng() != null) {
                        Log.d(TAG, "lat " + model.getLat() + " lng" + model.getLng());
                        try {
                            // The address is put into the geo query encoded, and only the maps app
                            // is asked to open it; without that app the start fails and is caught.
                            String location = String.format(Locale.ENGLISH, "geo:0,0?q=%s", Uri.encode(model.getAddress()));
                            Intent mapIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(location));
                            mapIntent.setPackage("com.google.android.apps.maps");
                            getActivity().startActivity(mapIntent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }

            }
        });
        copyTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies the text that was shown when the popup opened to the clipboard, then
                // closes the popup.
                ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setText(copyMessage);
                mPopupWindow.dismiss();
            }
        });
    }

    /**
     * Builds the share-location dialog. Tapping the date or time field, or its surrounding row,
     * opens the matching picker. OK sends the two field texts as the link's end date and time.
     */
    private void dialogSharePopUp() {
        View mView1 = LayoutInflater.from(getActivity()).inflate(R.layout.share_popup, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(mView1);
        Button btn_Cancel_dialog = (Button) mView1.findViewById(R.id.cancelBtn);
        Button btn_Ok_dialog = (Button) mView1.findViewById(R.id.shareBtn);
        dateEditText = (EditText) mView1.findViewById(R.id.fromTxtDate);
        TimeEditText = (EditText) mView1.findViewById(R.id.timeEditText);
        LinearLayout linearDatePicker = (LinearLayout) mView1.findViewById(R.id.datePicker);
        LinearLayout linearTimePicker = (LinearLayout) mView1.findViewById(R.id.timepicker);
        dateEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dpDialogDate.show();
            }
        });
        TimeEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dpDialogTime.show();
            }
        });
        linearDatePicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dpDialogDate.show();
            }
        });

        linearTimePicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dpDialogTime.show();
            }
        });

        dialog_Link = builder.create();
        dialog_Link.getWindow().setWindowAnimations(R.style.ActivityAnim);
        dialog_Link.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The pickers must exist before any tap can show them, so they are created here, before
        // the dialog is shown, starting at the current date and time.
        setStartAndEndDate();
        // The date field always starts at today. The time field shows TimeOnly: the end of the
        // day, or the last time picked.
        DateOnly = getCurrentDate(yyyy_MM_dd);
        setFromDateTime(dateEditText);
        setToDateTime(TimeEditText);
        dialog_Link.show();
        btn_Cancel_dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog_Link.dismiss();

            }
        });
        btn_Ok_dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Field texts are sent as they are: the date as yyyy-MM-dd and the time as
                // HH:mm:ss.
                callLinkGenerateApi(dateEditText.getText().toString(), TimeEditText.getText().toString());
            }
        });
    }

    /**
     * Offers the stored link as plain text through the system share chooser.
     */
    private void shareURL() {
        Intent share = new Intent();
        share.setAction(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_TEXT, "Get Current Location Link : -" + Sharing_URL);

        getActivity().startActivity(Intent.createChooser(share, "Share via"));
    }

    /**
     * Recreates both pickers at the current date and time; the time picker uses the 24-hour style.
     */
    public void setStartAndEndDate() {
        // Current Date
        final Calendar c = Calendar.getInstance();
        int mYearFrom = c.get(Calendar.YEAR);
        int mMonthFrom = c.get(Calendar.MONTH);
        int mDayFrom = c.get(Calendar.DAY_OF_MONTH);
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);


        dpDialogDate = new DatePickerDialog(requireContext(), fromDateListener, mYearFrom, mMonthFrom, mDayFrom);
        dpDialogTime = new TimePickerDialog(requireContext(), fromTimeListener, hour, minute, true);
    }

    /**
     * Formats a picker date in one of five layouts chosen by dateFormatType 1 to 5; the month is
     * zero-based, as DatePicker gives it. Any other type leaves dateFormat null and the format
     * call throws a NullPointerException.
     */
    public static String getCorrectDateFormatFromDatePicker(int year, int month, int day, int dateFormatType) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month, day);
        SimpleDateFormat dateFormat = null;
        switch (dateFormatType) {
            case 1:
                dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                break;
            case 2:
                dateFormat = new SimpleDateFormat("dd/MM/yyyy");
                break;
            case 3:
                dateFormat = new SimpleDateFormat("yyyy/MM/dd");
                break;
            case 4:
                dateFormat = new SimpleDateFormat("MMMM dd, yyyy");
                break;
            case 5:
                dateFormat = new SimpleDateFormat("MM/dd/yyyy");
                break;
        }
        return dateFormat.format(calendar.getTime());
    }

    private void setFromDateTime(EditText date) {
        date.setText(DateOnly);
    }

    private void setToDateTime(EditText stringTime) {
        stringTime.setText(TimeOnly);
    }

    /**
     * Formats the current moment in the device's default time zone with the given pattern.
     */
    public static String getCurrentDate(String pattern) {
        Calendar calender = Calendar.getInstance();
        calender.setTimeZone(TimeZone.getDefault());
        Date currentDate = calender.getTime();
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        return sdf.format(currentDate);
    }

    /**
     * Re-formats a date string from one pattern to another. Text that does not match the input
     * pattern gives an empty string.
     */
    public static String convertDateAccordingToFormat(Context context, String inputTime, String outputTime, String date) {
        SimpleDateFormat sdf = new SimpleDateFormat(inputTime);
        sdf.setTimeZone(TimeZone.getDefault());
        SimpleDateFormat outputFormat = new SimpleDateFormat(outputTime);
        String output = "";
        try {
            Date newTime = sdf.parse(date);
            output = outputFormat.format(newTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return output;
    }

    private DatePickerDialog.OnDateSetListener fromDateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // The date picked goes into the date field in yyyy-MM-dd form, and the time picker
            // opens next.
            DateOnly = getCorrectDateFormatFromDatePicker(year, monthOfYear, dayOfMonth, 1);
            setFromDateTime(dateEditText);
            dpDialogTime.show();
        }
    };

    private TimePickerDialog.OnTimeSetListener fromTimeListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            // Hours and minutes are zero-padded and the seconds fixed at 00, so 9 and 5 become
            // "09:05:00".
            String hours = String.format("%02d", hourOfDay);
            String minutes = String.format("%02d", minute);
            String timeSet = hours + ":" + minutes;
            timeSet = timeSet + ":00";
            TimeOnly = timeSet;
            setToDateTime(TimeEditText);
        }
    };

    private void callLinkGenerateApi(String enddate, String endtime) {
        String cid = Statics.model.getCid();
        String devid = model.getDevid();

        String LINK_URL = "https://locate.fleet-app.example/mobile_api/v2/location_share.php?" +
                "cid=" + cid + "&devid=" + devid +
                "&enddate=" + enddate + "&endtime=" + endtime + "&auth_token=" + Statics.model.getAuth_token();
        Bundle bundle = new Bundle();
        bundle.putString(Constants.URL, LINK_URL);
        // Marks a call as running and shows the progress dialog; onReciveApiResult or onErorr
        // clears both.
        IsApiRunning.setIsApiRunning(true);
        CustomProgress.showProgressDialog(getActivity(), getString(R.string.getting_url));
        // The helper was built with this fragment as its listener; it is given the login model,
        // device id and chosen end date and time.
        mApiCalling.getUrlApi(Statics.model, devid, enddate, endtime);
    }
}
