/*
 * Shows vehicles as labelled pins on a Google map inside a fragment hosted by HomeActivity, with a
 * side list for choosing which vehicles appear. The vehicle list is the static
 * HomeActivity.list_main_model, which the list adapter also holds. mCheckedArrayList holds the
 * vehicles currently drawn, and markerMap ties each map marker back to its vehicle. Once the map
 * is ready and isMapVisible is set, setUpView draws the known vehicles and asks ApiCalling for
 * fresh data. Results come back through onReciveApiResult, which redraws pins with domarker,
 * merges refreshed vehicles into the shared list, or completes a logout. Each pin image comes from
 * imageOnDrawable, which decodes a coloured drawable and writes the vehicle number on it.
 */
package com.quarevex;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.adapter.TaxiAadpter;
import com.android.volley.requestqueue.GetApiResult;
import com.android.volley.requestqueue.Show_Log;
import com.constants.Constants;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.model.LoginModel;
import com.model.VehicleListModel;
import com.parser.Parser;
import com.stats.Statics;
import com.alvalio.kstechnosoft.AppAplication;
import com.alvalio.kstechnosoft.HomeActivity;
import com.alvalio.kstechnosoft.MainActivity;
import com.alvalio.kstechnosoft.R;
import com.alvalio.kstechnosoft.UpdateAppActivity;
import com.utils.ApiCalling;
import com.utils.CustomProgress;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import mylib.CheckInternet;
import mylib.IsApiRunning;
import mylib.Myalert;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Acts as its own click listener for the toolbar views, map-ready callback, receiver of ApiCalling
 * results and errors, and the Parser.UpdateApp listener that starts the update-then-logout path.
 */
public class FragmentMapView extends Fragment implements View.OnClickListener, OnMapReadyCallback, GetApiResult, Parser.UpdateApp {

    private static final String TAG = FragmentMapView.class.getSimpleName();
    View mView;
    private FloatingActionButton fab_refresh;
    ImageView iv_list;
    private RecyclerView rv_taxi;
    private RelativeLayout rl_taxi_list;
    private GoogleMap mGoogleMap;
    private LoginModel loginModel;
    private ImageView iv_map, iv_satellite;
    private TaxiAadpter mTaxiAadpter;
    /**
     * Vehicles currently drawn on the map. A full-list request sends their ids, and its size
     * decides between zooming on one pin and fitting all pins.
     */
    private ArrayList<VehicleListModel> mCheckedArrayList;
    /**
     * Holds the last pin image returned by imageOnDrawable. The next call to imageOnDrawable
     * recycles it, and so do addMarker and domarker once each icon has been made.
     */
    Bitmap bitmap = null;
    Bitmap workingBitmap = null;
    private Paint paint;
    private Canvas canvas;
    private Rect bounds;
    /**
     * Zoom used when exactly one vehicle is shown; domarker sets it back to 15 after each
     * fit-to-bounds.
     */
    float zoomLevel = 15.0f;
    private ApiCalling apiCalling;
    /**
     * Maps each drawn marker to its vehicle, so a tapped marker can open its details and an
     * unchecked vehicle can find its own marker. domarker clears and refills it; addMarker only
     * adds to it.
     */
    private Map<Marker, VehicleListModel> markerMap = new HashMap<>();
    /**
     * Static, so it is shared by every instance. onMapReady draws markers only while it is true,
     * onCreateView sets it true, and mapVisible lets other code change it.
     */
    static Boolean isMapVisible = true;
    /**
     * Static flag set when a marker opens the detail screen, so the next setUpView refreshes the
     * checked vehicles instead of loading the whole list; setUpView clears it again.
     */
    static Boolean refresh = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Takes the login model from the host, which must be a HomeActivity for the cast to
        // succeed. The map itself is attached later, in onActivityCreated.
        mView = inflater.inflate(R.layout.fragment_mapview, null);
        loginModel = ((HomeActivity) getActivity()).model;
        apiCalling = new ApiCalling(getActivity(), this);
        AppAplication.callTrackerToSendInfo(getActivity(), "", "mGoogleMap show");
        // Reset on every view creation, so a new view draws markers once its map is ready.
        isMapVisible = true;
        initView();
        return mView;
    }

    private void initView() {
        iv_list = (ImageView) mView.findViewById(R.id.iv_list);
        iv_list.setOnClickListener(this);
        fab_refresh = (FloatingActionButton) mView.findViewById(R.id.fab_refresh);
        fab_refresh.setOnClickListener(this);
        fab_refresh.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.white)));
        iv_map = (ImageView) mView.findViewById(R.id.iv_map);
        iv_map.setOnClickListener(this);
        iv_satellite = (ImageView) mView.findViewById(R.id.iv_satellite);
        iv_satellite.setOnClickListener(this);
        // The satellite icon starts highlighted and the map icon dimmed; onClick swaps these two
        // colours whenever the map type changes.
        iv_satellite.setColorFilter(getResources().getColor(R.color.colorHighlighted));
        iv_map.setColorFilter(getResources().getColor(R.color.colorUnHighlighted));

        rl_taxi_list = (RelativeLayout) mView.findViewById(R.id.rl_taxi_list);
        rv_taxi = (RecyclerView) mView.findViewById(R.id.rv_taxi);
        LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(getActivity());
        rv_taxi.setLayoutManager(mLinearLayoutManager);
        //call to adapter to show view
        if (HomeActivity.list_main_model == null) {
            HomeActivity.list_main_model = new ArrayList<>();
            Log.d(TAG, "HomeActivity.list_main_model list size" + HomeActivity.list_main_model.size());
        }
        mTaxiAadpter = new TaxiAadpter(getActivity(), HomeActivity.list_main_model, onClickListener);
        rv_taxi.setAdapter(mTaxiAadpter);
        // Starts empty; setUpView fills it once the map is ready.
        mCheckedArrayList = new ArrayList<>();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getArguments() != null && getArguments().containsKey("isShow")) {

        }
        // The map arrives asynchronously, so mGoogleMap stays null until onMapReady runs, and that
        // is where markers are first drawn.
        getMapFragment().getMapAsync(this);
    }

    /**
     * Puts a new SupportMapFragment into frame_map and returns it so the caller can request the
     * map. From API 17 it goes through the child fragment manager, and before that through the
     * fragment manager.
     */
    private SupportMapFragment getMapFragment() {
        SupportMapFragment f = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            f = SupportMapFragment.newInstance();
            getChildFragmentManager().beginTransaction().replace(R.id.frame_map, f).commit();
            if (f == null) {
                f = SupportMapFragment.newInstance();
                getFragmentManager().beginTransaction().replace(R.id.frame_map, f).commit();
            }
        } else {
            f = SupportMapFragment.newInstance();
            getFragmentManager().beginTransaction().replace(R.id.frame_map, f).commit();
        }
        return f;
    }

    /**
     * Handles taps on list rows. The tapped view's tag is read as the row position in the shared
     * list, and toggling that row's checked flag adds or removes the vehicle's pin.
     */
    RecyclerView.OnClickListener onClickListener = new RecyclerView.OnClickListener() {
        @Override
        public void onClick(View v) {
            final int position = (int) v.getTag();
            try {
                if (!HomeActivity.list_main_model.get(position).isIscheck()) {
                    HomeActivity.list_main_model.get(position).setIscheck(true);
                    // While every vehicle is drawn, which is the case after setUpView falls back
                    // to the whole list when none is checked, the first check starts a new
                    // selection. The map, markerMap and checked list are cleared, so only the
                    // tapped vehicle remains.
                    if (mCheckedArrayList.size() == HomeActivity.list_main_model.size()) {
                        mCheckedArrayList.clear();
                        markerMap.clear();
                        mGoogleMap.clear();

                    }
                    mCheckedArrayList.add(HomeActivity.list_main_model.get(position));

                    // The pin is added 100 ms later on the main thread, and only if some vehicle
                    // is still checked by then.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (mCheckedArrayList != null && mCheckedArrayList.size() > 0) {
                                addMarker(HomeActivity.list_main_model.get(position));
                            }
                        }
                    }, 100);
                } else {
                    // The only checked vehicle can't be unchecked, so this handler never brings
                    // the checked list down to zero.
                    if (mCheckedArrayList.size() == 1) {
                        Myalert.alert(getActivity(), "Please Select atleast one vehicle");
                    } else {
                        HomeActivity.list_main_model.get(position).setIscheck(false);
                        mCheckedArrayList.remove(HomeActivity.list_main_model.get(position));
                        // The marker is found through the lookup map and removed from the map
                        // view and from markerMap.
                        Marker key = getKey(markerMap, HomeActivity.list_main_model.get(position));
                        if (key != null) {
                            Log.d(TAG, "marker key is not null");
                            key.remove();
                            markerMap.remove(key);

                        } else {
                            Log.d(TAG, "marker key is  null");
                        }

                    }
                }
                // Redraws just the tapped row so its checked state shows.
                if (position < HomeActivity.list_main_model.size()) {
                    mTaxiAadpter.notifyItemChanged(position);
                    rv_taxi.invalidate();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Draws what is already known, then asks for new data. With a non-empty shared list it draws
     * the checked vehicles, or all of them when none is checked. It then refreshes them after the
     * detail screen, or otherwise requests the full list. With an empty list it requests the list,
     * or shows the retry dialog when there is no connection. Nothing happens when loginModel is
     * null.
     */
    private void setUpView() {
        if (HomeActivity.list_main_model != null && HomeActivity.list_main_model.size() != 0) {
            mCheckedArrayList.clear();
            mCheckedArrayList.addAll(getCheckedList());
            if (mCheckedArrayList != null && mCheckedArrayList.size() > 0) {
                domarker(mCheckedArrayList);
            }
            // The flag is cleared before the click, so a later setUpView loads the list again. The
            // click goes through the same connection and selection checks as the refresh button.
            if (refresh) {
                refresh = false;
                fab_refresh.performClick();
            } else {
                getAllList(1);
            }

        } else {
            if (loginModel != null) {
                if (!new CheckInternet().hasConnection(getActivity())) {
                    retry();
                } else {
                    getAllList(2);
                }
            }
        }
    }

    /**
     * Scans every entry and returns the marker of the last one whose vehicle equals value, using
     * the vehicle's equals. Returns null when the map is empty or nothing matches.
     */
    public static Marker getKey(Map<Marker, VehicleListModel> map, VehicleListModel value) {
        Marker key = null;
        for (Map.Entry<Marker, VehicleListModel> entry : map.entrySet()) {
            if (entry.getValue().equals(value)) {
                key = entry.getKey();
            }
        }
        return key;
    }

    /**
     * <p>
     * set alert for no internet
     * </p>
     */
    void retry() {
        // Retry checks connectivity again, shows this same dialog again while there is none, and
        // otherwise requests the list. Cancel finishes the host activity.
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        alert.setMessage(getString(R.string.internet_error));
        alert.setPositiveButton(getString(R.string.retry),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (!new CheckInternet().hasConnection(getActivity())) {
                            retry();
                        } else {
                            getAllList(4);

                        }
                    }
                });
        alert.setNegativeButton(getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        ((HomeActivity) getActivity()).finish();
                        dialog.dismiss();
                    }
                });
        alert.create().show();
    }

    /**
     * Shows the progress dialog and asks for the vehicle list. When every vehicle is checked, ids
     * stays "0". Otherwise each id but the last is put in front with a comma, and the last is
     * appended directly. For checked ids 5 then 7 this gives "5," and then "5,7".
     */
    private void getAllList(int apicall) {
        // apicall only tags this log line with which caller asked.
        Log.d(TAG, " get all list=" + apicall);
        // Marks an API call as running and shows progress; the result and error callbacks clear
        // both.
        IsApiRunning.setIsApiRunning(true);
        CustomProgress.showProgressDialog(getActivity(), getString(R.string.just_a_moment));
        String ids = "0";
        // Three checked ids 5, 7 and 9 build "5,", then "7,5,", then "7,5,9". If nothing is
        // checked while the list has vehicles, the loop doesn't run and ids stays empty.
        if (mCheckedArrayList.size() != HomeActivity.list_main_model.size()) {
            ids = "";
            for (int i = 0; i < mCheckedArrayList.size(); i++) {
                if (i == mCheckedArrayList.size() - 1) {
                    ids = ids + mCheckedArrayList.get(i).getVehicleid();
                } else {
                    ids = mCheckedArrayList.get(i).getVehicleid() + "," + ids;
                }
            }
        }

        apiCalling.getVehicleList(Statics.model, ids);

    }

    /**
     * Handles the list toggle, the refresh button and the two map-type buttons.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_list:
                if (rl_taxi_list.getVisibility() == View.VISIBLE) {
                    rl_taxi_list.setVisibility(View.GONE);
                } else {
                    rl_taxi_list.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.fab_refresh:
                // The list panel is hidden before refreshing. The refresh needs a connection and
                // at least one checked vehicle, and otherwise only shows an alert.
                rl_taxi_list.setVisibility(View.GONE);
                if (!new CheckInternet().hasConnection(getActivity())) {
                    Myalert.alert(getActivity(), getString(R.string.internet_error));
                } else if (mCheckedArrayList.size() == 0) {
                    Myalert.alert(getActivity(), "Please Select atleast one vehicle");
                } else
                    getAllList(6);
                break;
            case R.id.iv_satellite:
                // The satellite choice highlights the map icon and dims the satellite icon; the
                // map branch below does the reverse.
                iv_map.setColorFilter(getResources().getColor(R.color.colorHighlighted));
                iv_satellite.setColorFilter(getResources().getColor(R.color.colorUnHighlighted));
                // Hybrid shows satellite imagery with roads and labels drawn over it.
                mGoogleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                break;
            case R.id.iv_map:
                iv_satellite.setColorFilter(getResources().getColor(R.color.colorHighlighted));
                iv_map.setColorFilter(getResources().getColor(R.color.colorUnHighlighted));
                mGoogleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                break;
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        Log.d(TAG, " on map ready called");

        // Kept for all later map work; marker drawing and map-type switching both use this field.
        mGoogleMap = googleMap;
        mGoogleMap.getUiSettings().setZoomControlsEnabled(false);
        mGoogleMap.getUiSettings().setCompassEnabled(true);
        mGoogleMap.getUiSettings().setMyLocationButtonEnabled(false);
        mGoogleMap.getUiSettings().setRotateGesturesEnabled(true);
        mGoogleMap.getUiSettings().setScrollGesturesEnabled(true);
        mGoogleMap.getUiSettings().setTiltGesturesEnabled(true);
        // Markers and the info-window handler are set up only while the map is marked visible.
        if (isMapVisible) {
            //call to send the latlng to the map to show
            setUpView();
            googleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
                @Override
                public View getInfoWindow(Marker marker) {
                    if (!new CheckInternet().hasConnection(getActivity())) {
                        Myalert.alert(getActivity(), getString(R.string.internet_error));
                    } else {
                        VehicleListModel model = new VehicleListModel();
                        model = markerMap.get(marker);
                        // Set before leaving, so the next setUpView refreshes the checked vehicles
                        // instead of loading everything.
                        refresh = true;
                        FragmentDetailMap fragmentDetailMap = new FragmentDetailMap();
                        Bundle b = new Bundle();
                        b.putParcelable("model", model);
                        fragmentDetailMap.setArguments(b);
                        FragmentManager fragmentManager = getFragmentManager();
                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                        // Added to the back stack, so Back returns to the map screen.
                        fragmentTransaction.addToBackStack(null);
                        fragmentTransaction.replace(R.id.frame_app, fragmentDetailMap).commit();
                    }
                    return null;
                }

                @Override
                public View getInfoContents(Marker marker) {
                    return null;
                }
            });
        }

    }

    /**
     * Returns the checked vehicles in list order. When none is checked it returns the shared list
     * itself rather than a copy, so a caller that changed the result would change
     * HomeActivity.list_main_model; setUpView copies it with addAll.
     */
    public ArrayList<VehicleListModel> getCheckedList() {
        ArrayList<VehicleListModel> mCheckedList = new ArrayList<>();
        for (int i = 0; i < HomeActivity.list_main_model.size(); i++) {
            if (HomeActivity.list_main_model.get(i).isIscheck()) {
                mCheckedList.add(HomeActivity.list_main_model.get(i));
            }
        }
        if (mCheckedList.size() > 0) {
            return mCheckedList;
        } else
            return HomeActivity.list_main_model;
    }

    /**
     * Adds one pin for a newly checked vehicle without clearing the others, records it in
     * markerMap and moves the camera. A single checked vehicle is centred at zoomLevel over 1000
     * ms; with several, the view fits every marker in markerMap with 120 px padding.
     */
    public void addMarker(VehicleListModel model) {
        Log.d(TAG, "add marker called");
        Double latitudes = 0.0;
        Double longitudes = 0.0;
        // Missing or unparseable coordinates fall back to 0,0, so the vehicle still gets a pin.
        try {
            latitudes = Double.parseDouble(model.getLat());
            longitudes = Double.parseDouble(model.getLng());
        } catch (Exception e) {
            e.printStackTrace();
            latitudes = 0.0;
            longitudes = 0.0;
        }
        LatLng currentLatLng = new LatLng(latitudes, longitudes);
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(currentLatLng);

        // Colour codes "1" to "4" combined with a star flag of "1" or "0" choose the pin. Any
        // other pair gets the yellow pin, as the list shows other codes in orange.
        int drawable = 0;
        String colour = model.getVeh_color();
        String vehicle_no = "";
        // Concatenating onto an empty string turns a null vehicle number into the text "null"
        // instead of throwing.
        vehicle_no = vehicle_no + model.getVehicleno();

        // For example, colour "2" with star "0" gives pin_red, and colour "4" with star "0"
        // reaches the last branch and gets pin_yello.
        drawable = colour.equalsIgnoreCase("1") && model.getIs_star().equalsIgnoreCase("1") ? R.drawable.green_star
                : (colour.equalsIgnoreCase("1") && model.getIs_star().equalsIgnoreCase("0") ? R.drawable.pin_green : (colour.equalsIgnoreCase("2") && model.getIs_star().equalsIgnoreCase("1") ? R.drawable.red_star
                : (colour.equalsIgnoreCase("2") && model.getIs_star().equalsIgnoreCase("0") ? R.drawable.pin_red : (colour.equalsIgnoreCase("3") && model.getIs_star().equalsIgnoreCase("1") ? R.drawable.grey_star
                : (colour.equalsIgnoreCase("3") && model.getIs_star().equalsIgnoreCase("0") ? R.drawable.pin_grey : (colour.equalsIgnoreCase("4") && model.getIs_star().equalsIgnoreCase("1") ? R.drawable.yellow_star
                : R.drawable.pin_yello))))));

        final Bitmap mBitmap = imageOnDrawable(vehicle_no + "", drawable);
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(mBitmap));
        // imageOnDrawable returns this very field, so mBitmap and bitmap are the same object, and
        // this recycles it after the descriptor has been made from it.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
            bitmap = null;
        }
        Marker marker = mGoogleMap.addMarker(markerOptions);
        markerMap.put(marker, model);

        if (mCheckedArrayList.size() == 1) {
            mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(currentLatLng, zoomLevel), 1000, null);
            Log.d(TAG, "Zoom level 2-> " + zoomLevel);
        } else {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            for (Marker marker2 : markerMap.keySet()) {
                builder.include(marker2.getPosition());
            }
            LatLngBounds bounds = builder.build();
            int padding = 120; // offset from edges of the map in pixels
            CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, padding);
            mGoogleMap.animateCamera(cu);
        }
        // Also hides the progress dialog that getAllList showed; any failure is only logged.
        try {
            CustomProgress.hideProgressDialog(getActivity());
        } catch (Exception e) {
            e.printStackTrace();
        }


    }


    /**
     * Redraws the map from scratch with one pin per vehicle in the list, rebuilding markerMap. It
     * then centres on a single pin at zoomLevel, or fits all pins with 120 px padding. setUpView
     * and the refresh result check that the list is non-empty before calling.
     */
    public void domarker(ArrayList<VehicleListModel> vehicleList) {
        Log.d(TAG, "do marker called");

        markerMap.clear();
        mGoogleMap.clear();
        LatLng currentLatLng = null;
        Marker[] markers = new Marker[vehicleList.size()];
        // an unmatched colour keeps the previous marker's drawable, the yellow pin for the first
        int drawable = R.drawable.pin_yello;

        for (int i = 0; i < vehicleList.size(); i++) {
            Double latitudes = 0.0;
            Double longitudes = 0.0;
            try {
                latitudes = Double.parseDouble(vehicleList.get(i).getLat());
                longitudes = Double.parseDouble(vehicleList.get(i).getLng());
            } catch (Exception e) {
                e.printStackTrace();
                latitudes = 0.0;
                longitudes = 0.0;
            }
            // After the loop, currentLatLng holds the last vehicle's position, which the
            // single-marker zoom uses.
            currentLatLng = new LatLng(latitudes, longitudes);
            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.position(currentLatLng);

            String colour = vehicleList.get(i).getVeh_color();
            String vehicle_no = "";
            vehicle_no = vehicle_no + vehicleList.get(i).getVehicleno();

            // Unlike addMarker, this matches colour "4" with star "0" explicitly. Colours "1" then
            // "9" with stars "0" then "1" give pin_green to both vehicles, because "9" matches no
            // branch.
            drawable = colour.equalsIgnoreCase("1") && (vehicleList.get(i).getIs_star()).equalsIgnoreCase("1") ? R.drawable.green_star
                    : colour.equalsIgnoreCase("1") && (vehicleList.get(i).getIs_star()).equalsIgnoreCase("0") ? R.drawable.pin_green : ((colour.equalsIgnoreCase("2") && (vehicleList.get(i).getIs_star()).equalsIgnoreCase("1"))) ? R.drawable.red_star
                    : ((colour.equalsIgnoreCase("2") && (vehicleList.get(i).getIs_star()).equalsIgnoreCase("0"))) ? R.drawable.pin_red : (colour.equalsIgnoreCase("3") && (vehicleList.get(i).getIs_star()).equalsIgnoreCase("1")) ? R.drawable.grey_star
                    : (colour.equalsIgnoreCase("3") && (vehicleList.get(i).getIs_star()).equalsIgnoreCase("0")) ? R.drawable.pin_grey : (colour.equalsIgnoreCase("4") && (vehicleList.get(i).getIs_star()).equalsIgnoreCase("1")) ? R.drawable.yellow_star
                    : (colour.equalsIgnoreCase("4") && (vehicleList.get(i).getIs_star()).equalsIgnoreCase("0")) ? R.drawable.pin_yello : drawable;


            final Bitmap mBitmap = imageOnDrawable(vehicle_no + "", drawable);
            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(mBitmap));
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
                bitmap = null;
            }
            Marker marker = mGoogleMap.addMarker(markerOptions);
            markerMap.put(marker, vehicleList.get(i));
            markers[i] = marker;
            // Hidden inside the loop, so the progress dialog closes as soon as the first pin is
            // added.
            try {
                CustomProgress.hideProgressDialog(getActivity());
            } catch (Exception e) {
                e.printStackTrace();
            }

        }


        if (markers.length == 1) {
            Log.d(TAG, "Zoom level" + zoomLevel);
            mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(currentLatLng, zoomLevel), 1000, null);
            Log.d(TAG, "Zoom level 4 ->" + zoomLevel);
        } else {
            Log.d(TAG, "Zoom level" + zoomLevel);
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            for (Marker marker : markers) {
                builder.include(marker.getPosition());
            }
            LatLngBounds bounds = builder.build();
            int padding = 120; // offset from edges of the map in pixels
            CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, padding);
            mGoogleMap.animateCamera(cu);
            // Sets zoomLevel back to 15 for the next single-vehicle zoom.
            zoomLevel = 15.0f;
        }


    }





    /**
     * Builds a pin image. It decodes the drawable at about 70 by 50 pixels, copies it to a mutable
     * ARGB_8888 bitmap so a Canvas can draw on it, and writes the text in white at size 34. The
     * result is kept in the bitmap field and recycled by the next call, so each returned image is
     * only usable until then.
     */
    public Bitmap imageOnDrawable(String text, int drawableid) {
        // long vehicle numbers are cut to their last four characters
        if (text.length() > 5) {
            // For "KA01AB1234" the text becomes "1234"; a five-character number such as "AB123" is
            // kept whole.
            text = text.substring((text.length()) - 4, text.length());
        }

        if (workingBitmap != null && !workingBitmap.isRecycled()) {
            workingBitmap.recycle();
            workingBitmap = null;
        }
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
            bitmap = null;
        }

        workingBitmap = decodeSampledBitmapFromResource(getResources(), drawableid, 70, 50);

        // Bitmaps decoded from resources are immutable, so drawing needs this mutable copy; the
        // decoded source is recycled straight after.
        bitmap = workingBitmap.copy(Bitmap.Config.ARGB_8888, true);

        if (workingBitmap != null && !workingBitmap.isRecycled()) {
            workingBitmap.recycle();
            workingBitmap = null;
        }

        if (canvas != null) {
            canvas = null;
        }
        canvas = new Canvas(bitmap);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        paint.setColor(Color.WHITE); // Text Color
        paint.setTextSize(34); // Text Size

        bounds = new Rect();

        paint.getTextBounds(text, 0, text.length(), bounds);
        // Centres the text horizontally and puts its baseline a twelfth of the way down plus the
        // text height. A 96 by 120 bitmap with text 60 wide and 24 high gives x = 18 and y = 10 +
        // 24 = 34.
        int x = (bitmap.getWidth() - bounds.width()) / 2;
        int y = (bitmap.getHeight() / 12) + bounds.height();
        canvas.drawText(text, x, y, paint);

        // Canvas, paint and bounds are dropped after drawing, so only the bitmap field still
        // refers to the image.
        if (canvas != null) {
            canvas = null;
        }
        if (paint != null)
            paint = null;
        if (bounds != null)
            bounds = null;
        return bitmap;
    }

    /**
     * Decodes in two passes. The first, with inJustDecodeBounds, only fills outWidth and outHeight
     * without allocating pixels. The second decodes with the sample size worked out from them.
     */
    public static Bitmap decodeSampledBitmapFromResource(Resources res, int resId,
                                                         int reqWidth, int reqHeight) {

        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;


        return BitmapFactory.decodeResource(res, resId, options);
    }

    /**
     * Takes the smaller of the rounded height and width ratios, so neither side is shrunk more
     * than its own ratio allows; images already within the request get 1. A 300-wide, 100-high
     * image against 70 by 50 gives a width ratio of round(4.29) = 4 and a height ratio of 2, so
     * the result is 2.
     */
    public static int calculateInSampleSize(
            BitmapFactory.Options options, int reqWidth, int reqHeight) {
// Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            final int heightRatio = Math.round((float) height / reqHeight);
            final int widthRatio = Math.round((float) width / reqWidth);
            inSampleSize = Math.min(heightRatio, widthRatio);


        }

        return inSampleSize;
    }

    /**
     * Routes every successful API response. It first looks for is_login 0 in the first element of
     * a JSON array; if found, it shows only a session-expired alert whose OK logs out. Otherwise
     * it handles the response by api name: the full list, the refresh of checked vehicles, or
     * logout.
     */
    @Override
    public void onReciveApiResult(String api, String result) {

        IsApiRunning.setIsApiRunning(false);
        CustomProgress.hideProgressDialog(getActivity());

        if (result != null) {
            // An empty result skips this check. A JSON object makes the JSONArray constructor
            // throw, and the catch lets it go on to the dispatch by api name.
            try {
                if (!result.isEmpty()) {
                    JSONArray mJsonArray = new JSONArray(result);
                    JSONObject jsonObject = mJsonArray.getJSONObject(0);
                    // Without an is_login key, isLogIn stays -1 and the session check passes.
                    int isLogIn = -1;
                    if (jsonObject != null && jsonObject.has("is_login")) {
                        isLogIn = jsonObject.optInt("is_login");
                    }
                    if (isLogIn == 0) {
                        Myalert.alert(getContext(), getContext().getString(R.string.session_expired), new Myalert.OkListener() {
                            @Override
                            public void onOkClicked() {
                                CustomProgress.showProgressDialog(getActivity(), getString(R.string.logging_out));
                                apiCalling.appLogout();
                            }
                        });

                        return;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


            Parser mParser = new Parser(getActivity(), result, this);

            if (api.equalsIgnoreCase(getString(R.string.listurl))) {

                Show_Log.Logcat(TAG, "bef list main size" + HomeActivity.list_main_model, 1);
                try {

                    // A JSON object from the list call carries an error. Retry checks the
                    // connection and asks again, and Cancel logs out. An object without error_msg
                    // changes nothing.
                    if (new JSONTokener(result).nextValue() instanceof JSONObject) {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            if (jsonObject.has("error_msg")) {
                                final AlertDialog.Builder mAlertDialog = new AlertDialog.Builder(getActivity());

                                mAlertDialog.setMessage(jsonObject.getString("error_msg"));
                                mAlertDialog.setCancelable(false);
                                mAlertDialog.setPositiveButton(getString(R.string.retry),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                if (!new CheckInternet().hasConnection(getActivity())) {
                                                    retry();
                                                } else {
                                                    getAllList(3);

                                                }
                                            }
                                        });
                                mAlertDialog.setNegativeButton(getString(R.string.cancel),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int whichButton) {
                                                CustomProgress.showProgressDialog(getActivity(), getString(R.string.logging_out));
                                                apiCalling.appLogout();
                                                dialog.dismiss();
                                            }
                                        });
                                mAlertDialog.create().show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Refills the shared list in place, keeping the instance the adapter
                        // holds, and draws every vehicle; mCheckedArrayList is left unchanged
                        // here.
                        HomeActivity.list_main_model.clear();
                        HomeActivity.list_main_model.addAll(mParser.parseAllTaxiList());
                        if (HomeActivity.list_main_model != null) {
                            Show_Log.Logcat(TAG, " after list main size" + HomeActivity.list_main_model.size(), 1);
                            domarker(HomeActivity.list_main_model);
                        }
                        CustomProgress.hideProgressDialog(getActivity());

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (api.equalsIgnoreCase(getString(R.string.api_refresh))) {

                // The response replaces the checked list. Each shared-list vehicle whose id
                // matches, ignoring case, is swapped at the same index for the fresh object, now
                // marked checked, so order and positions stay the same. With a shared list A, B, C
                // and a response holding a fresh B, index 1 then holds the fresh, checked B.
                mCheckedArrayList.clear();
                mCheckedArrayList.addAll(mParser.parseAllTaxiList());
                Log.d(TAG, "checked vehicle list size" + mCheckedArrayList.size());
                for (int i = 0; i < HomeActivity.list_main_model.size(); i++) {
                    for (int j = 0; j < mCheckedArrayList.size(); j++) {
                        if (HomeActivity.list_main_model.get(i).getVehicleid().equalsIgnoreCase(mCheckedArrayList.get(j).getVehicleid())) {
                            Log.d(TAG, "vehicle id matched" + mCheckedArrayList.get(j).getVehicleid() + "=" + HomeActivity.list_main_model.get(i).getVehicleid());
                            HomeActivity.list_main_model.remove(i);
                            mCheckedArrayList.get(j).setIscheck(true);
                            HomeActivity.list_main_model.add(i, mCheckedArrayList.get(j));
                            Log.d(TAG, "HomeActivity.list_main_model list size" + HomeActivity.list_main_model.size());
                            break;
                        }
                    }


                }


                CustomProgress.hideProgressDialog(getActivity());
                if (mCheckedArrayList != null && mCheckedArrayList.size() > 0) {
                    domarker(mCheckedArrayList);
                }

            } else if (api.equalsIgnoreCase(getResources().getString(R.string.api_logout))) {

                // On a successful logout, the update flag is read before the editor resets it.
                // That stored value picks UpdateAppActivity or MainActivity, and it is the value
                // updateListener sets.
                if (mParser.parseLogout() == 1) {

                    boolean isNewUpdate = PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean(Constants.UpdateApp, false);

                    SharedPreferences.Editor mEditor = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
                    mEditor.putBoolean(getResources().getString(R.string.is_logged_in), false);
                    mEditor.putString("login_data", "");
                    //reset new update prefs
                    mEditor.putBoolean(Constants.UpdateApp, false);
                    mEditor.apply();
                    if (isNewUpdate) {
                        startActivity(new Intent(getActivity(), UpdateAppActivity.class));
                        ((HomeActivity) getActivity()).finish();
                    } else {
                        startActivity(new Intent(getActivity(), MainActivity.class));
                        ((HomeActivity) getActivity()).finish();
                    }



                }

            }
        }
    }

    /**
     * The remaining callbacks only end the running state and hide progress, leaving the map as it
     * is.
     */
    @Override
    public void onReciveApiResult(String api, String result, String url) {

        IsApiRunning.setIsApiRunning(false);
        CustomProgress.hideProgressDialog(getActivity());

    }

    @Override
    public void onErorr(String api, String result) {

        IsApiRunning.setIsApiRunning(false);
        CustomProgress.hideProgressDialog(getActivity());

    }

    @Override
    public void onErorr(String api, String result, String url) {

        IsApiRunning.setIsApiRunning(false);
        CustomProgress.hideProgressDialog(getActivity());
    }

    @Override
    public void onDestroy() {

        // Broadcasts the shared list, with its checked flags, locally under the action "refresh"
        // with the extra "check", for any receiver registered for it.
        Intent intent = new Intent("refresh");
        // You can also include some extra data.
        intent.putParcelableArrayListExtra("check", HomeActivity.list_main_model);
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
        super.onDestroy();
    }

    /**
     * Lets other code stop onMapReady from drawing; onCreateView sets the flag back to true.
     */
    public static void mapVisible(boolean isVisible) {
        isMapVisible = isVisible;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Called by Parser when an update is needed. It stores UpdateApp as true and logs out, and the
     * logout result then opens UpdateAppActivity.
     */
    @Override
    public void updateListener() {
        SharedPreferences.Editor mEditor = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
        mEditor.putBoolean(Constants.UpdateApp, true);
        mEditor.apply();
        apiCalling.appLogout();
    }
}
