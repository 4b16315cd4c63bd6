/*
 * Lets the user pick a vehicle and a date-time range, then opens a replay page for that vehicle
 * and range in another fragment. On first view creation it does one of three things: logs out when
 * there is no auth token, reuses the vehicle list cached in HomeActivity.list_main_model, or
 * fetches the list through ApiCalling, whose responses come back to onReciveApiResult. The
 * selected vehicle is tracked by selectedPosition, mirrored in each model's check flag, and shown
 * in the header text views. Date and time pickers rewrite fromDateTime and toDateTime in the
 * yyyy-MM-dd hh:mm:ss a pattern, which the Go handler parses to check the range before building
 * the request URL. A successful logout clears the stored login data and sends the user to the
 * login screen or the update screen.
 */
package com.quarevex;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.adapter.ReplayTrackingListAdapter;
import com.android.volley.requestqueue.GetApiResult;
import com.constants.Constants;
import com.model.LoginModel;
import com.model.VehicleListModel;
import com.parser.Parser;
import com.services.GetAddress;
import com.stats.Statics;
import com.alvalio.kstechnosoft.HomeActivity;
import com.alvalio.kstechnosoft.MainActivity;
import com.alvalio.kstechnosoft.R;
import com.alvalio.kstechnosoft.UpdateAppActivity;
import com.utils.ApiCalling;
import com.utils.CustomProgress;
import com.utils.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import mylib.CheckInternet;
import mylib.IsApiRunning;
import mylib.Myalert;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Serves as the API callback for its own ApiCalling, as the Parser's update hook, and as the click
 * listener for the date fields, the panel toggle, the vehicle label and Go.
 */
public class FragmentReplayTracking extends Fragment implements GetApiResult, Parser.UpdateApp, View.OnClickListener {
    private static final String TAG = FragmentReplayTracking.class.getSimpleName();
    public static boolean isUpdateAppDialogShown = false;
    /**
     * Backing list for the adapter, filled from HomeActivity.list_main_model. addAll copies
     * references, so these are the same model objects, and setChecked changes their flags in the
     * shared cache too.
     */
    ArrayList<VehicleListModel> mVehicleArrayList;
    View mView;
    ReplayTrackingListAdapter vehicleListAdapter;
    RecyclerView rv_vehicle;
    ImageView iv_upDown;
    LoginModel loginModel;

    TextView no_Result_text;
    TextView tvVehicleNo, tvVehicleNoBig, tvDate;

    private Animation downAnimation;
    private Animation upAnimation;
    LinearLayout ll_top, ll_bottem;
    private ApiCalling mApiCalling;
    private String str_fromDate, str_toDate;
    TextView tvFromDate, tvToDate;
    TextView tv_go;
    private DatePickerDialog dpDialogFromDate;
    private DatePickerDialog dpDialogToDate;
    private TimePickerDialog dpDialogFromTime;
    private TimePickerDialog dpDialogToTime;

    private String fromDateOnly = "", toDateOnly = "";
    /**
     * With these defaults a fresh range covers the current day from midnight to one minute before
     * the next midnight. Each later date pick keeps the time last chosen for that end.
     */
    private String fromTimeOnly = "12:00:00 AM", toTimeOnly = "11:59:00 PM";
    private String fromDateTime = "", toDateTime;
    /**
     * In these patterns hh with a gives a 12-hour clock with an AM/PM marker, and HH gives a
     * 24-hour clock. The stored range strings use yyyy_MM_dd_hh_mm_ss_a so the Go handler can
     * parse them back.
     */
    private String yyyy_MM_dd = "yyyy-MM-dd";
    private String hh_mm_ss_a = "hh:mm:ss a";
    private String dd_MMM_yyyy_hh_mm_a = "dd MMM yyyy hh:mm a";
    private String yyyy_MM_dd_hh_mm_ss_a = "yyyy-MM-dd hh:mm:ss a";
    private String HH_mm = "HH:mm";
    /**
     * This is -1 until a vehicle list has loaded; Go then shows that no vehicle was found. Other
     * code that indexes mVehicleArrayList with it assumes a list was loaded first.
     */
    private int selectedPosition = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated and set up only once per fragment instance. Later calls return the
        // cached view, so setUpView does not run again when the view is requested again.
        if (mView == null) {

            mView = inflater.inflate(R.layout.fragment_replay_tracking, null);
            try {
                // The cast ties this fragment to HomeActivity as its host. A failure here or
                // during setup is caught and logged, and the inflated view is still returned.
                loginModel = ((HomeActivity) getActivity()).model;
                mApiCalling = new ApiCalling(getActivity(), this);
                // intiView must run first, because setUpView fills mVehicleArrayList and the
                // adapter that intiView creates.
                intiView();
                setUpView();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return mView;
    }

    private void setUpView() {
        try {
            if (loginModel != null) {
                // A missing or empty token means there is no usable session, so the fragment logs
                // out instead of loading vehicles. The logout response is handled in
                // onReciveApiResult.
                if (loginModel.getAuth_token() == null || loginModel.getAuth_token().equalsIgnoreCase("")) {
                    CustomProgress.showProgressDialog(getActivity(), getString(R.string.logging_out));
                    mApiCalling.appLogout();
                } else {
                    // Reuses the list another screen already loaded and selects the first vehicle,
                    // which skips the network call.
                    if (HomeActivity.list_main_model != null && HomeActivity.list_main_model.size() > 0) {
                        mVehicleArrayList.clear();
                        mVehicleArrayList.addAll(HomeActivity.list_main_model);
                        selectedPosition = 0;
                        setChecked(selectedPosition);
                        vehicleListAdapter.notifyDataSetChanged();
                        rv_vehicle.invalidate();
                        setVehicleNo();
                        try {
                            // Starts the GetAddress service only on this cached-list path; the
                            // fresh fetch below does not start it.
                            getActivity().startService(new Intent(getActivity(), GetAddress.class));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // When offline, shows the retry dialog; when online, fetches the vehicle
                        // list.
                        if (!new CheckInternet().hasConnection(getActivity())) {
                            retry();
                        } else {
                            getAllList();
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void intiView() {
        rv_vehicle = (RecyclerView) mView.findViewById(R.id.rv_vehicle);
        rv_vehicle.setLayoutManager(new LinearLayoutManager(getActivity()));
        no_Result_text = (TextView) mView.findViewById(R.id.no_Result_text);
        tvVehicleNo = (TextView) mView.findViewById(R.id.tv_vehicleNumber);
        tvVehicleNo.setOnClickListener(this);
        tvVehicleNoBig = (TextView) mView.findViewById(R.id.tv_vehicle);
        tvDate = (TextView) mView.findViewById(R.id.tv_date);
        ll_bottem = (LinearLayout) mView.findViewById(R.id.ll_bottem);
        ll_top = (LinearLayout) mView.findViewById(R.id.ll_top);
        mVehicleArrayList = new ArrayList<>();
        vehicleListAdapter = new ReplayTrackingListAdapter(getActivity(),
                mVehicleArrayList, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "on click called");
                // Reads the clicked row's index from the view's tag.
                int position = (Integer) view.getTag();
                Log.d(TAG, "position" + position);
                selectedPosition = position;
                setChecked(selectedPosition);
                if (position < mVehicleArrayList.size()) {

                    vehicleListAdapter.notifyDataSetChanged();
                    rv_vehicle.invalidate();
                }
                setVehicleNo();
                // Toggles the list, so picking a vehicle from the open list hides it again.
                rvVisibleInvisible();
            }
        });
        rv_vehicle.setAdapter(vehicleListAdapter);
        iv_upDown = (ImageView) mView.findViewById(R.id.iv_upDown);
        iv_upDown.setOnClickListener(this);

        downAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.down);
        downAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        upAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.up);
        upAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            // When the upward animation ends, the bottom panel is hidden and the top panel fades
            // back in over 1000 ms. The down animation needs no end action, because onClick
            // switches the panels before starting it.
            @Override
            public void onAnimationEnd(Animation animation) {
                ll_bottem.setVisibility(View.GONE);
                ll_top.setVisibility(View.VISIBLE);
                ll_top.animate().alpha(1f).setDuration(1000).start();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        tv_go = (TextView) mView.findViewById(R.id.tv_go);
        tv_go.setOnClickListener(this);
        tvFromDate = (TextView) mView.findViewById(R.id.from_date);
        tvFromDate.setOnClickListener(this);
        tvToDate = (TextView) mView.findViewById(R.id.to_date);
        tvToDate.setOnClickListener(this);
        // The pickers must exist before any click reaches onClick. The lines below then set both
        // ends to today's date with the default times and show them.
        setStartAndEndDate();
        fromDateOnly = getCurrentDate(yyyy_MM_dd);
        toDateOnly = fromDateOnly;
        fromDateTime = fromDateOnly + " " + fromTimeOnly;
        toDateTime = toDateOnly + " " + toTimeOnly;
        setFromDateTime();
        setToDateTime();
    }

    private void setChecked(int position) {
        // Clears every check flag before setting the one at position, so at most one vehicle is
        // marked. position must be a valid index into the list.
        for (int i = 0; i < mVehicleArrayList.size(); i++) {
            mVehicleArrayList.get(i).setIscheck(false);
        }
        mVehicleArrayList.get(position).setIscheck(true);
    }

    private void setFromDateTime() {
        // Shows the stored value reformatted, with the day and short month name first and no
        // seconds; for example, a stored time of 02:05:00 PM appears as 02:05 PM.
        tvFromDate.setText(convertDateAccordingToFormat(requireContext(), yyyy_MM_dd_hh_mm_ss_a, dd_MMM_yyyy_hh_mm_a, fromDateTime));
    }

    private void setToDateTime() {
        tvToDate.setText(convertDateAccordingToFormat(requireContext(), yyyy_MM_dd_hh_mm_ss_a, dd_MMM_yyyy_hh_mm_a, toDateTime));
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    void retry() {
        // Shows a connection error dialog. Retry checks the connection again and either reopens
        // this same dialog or fetches the list, so the dialog repeats until a connection exists.
        // Cancel finishes the host activity.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(getString(R.string.internet_error));
        builder.setPositiveButton(getString(R.string.retry), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if (!new CheckInternet().hasConnection(getActivity())) {
                    retry();
                } else {
                    getAllList();
                }
            }
        }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                ((HomeActivity) getActivity()).finish();
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    private void getAllList() {
        // Marks an API call as running and shows progress before the request. Every result and
        // error callback below clears both.
        IsApiRunning.setIsApiRunning(true);
        CustomProgress.showProgressDialog(getActivity(), getString(R.string.fetching_vehicles));
        mApiCalling.getVehicleList(Statics.model, "0");
    }

    @Override
    public void onReciveApiResult(String mUrl, String mResult) {
        CustomProgress.hideProgressDialog(getActivity());
        IsApiRunning.setIsApiRunning(false);
        // A null result skips all handling; the progress dialog and running flag have already been
        // cleared above.
        if (mResult != null) {
            if (!mResult.isEmpty()) {
                try {
                    // First checks whether the result is an array whose first item is an object
                    // carrying is_login. If so, the method returns here whatever the value, and it
                    // shows the session-expired alert only for 0. If the parse fails or is_login
                    // is missing, the exception is caught and handling continues by URL below.
                    JSONArray jsonArray = new JSONArray(mResult);
                    JSONObject jsonObject = jsonArray.getJSONObject(0);
                    if (jsonObject != null) {
                        int isLogin = jsonObject.getInt("is_login");
                        if (isLogin == 0) {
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
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The Parser is built for every URL but used only by the list and logout branches.
            Parser mParser = new Parser(getActivity(), mResult, this);
            // Routes responses by comparing the request URL with string resources, ignoring case.
            if (mUrl.equalsIgnoreCase(getString(R.string.listurl))) {
                try {
                    // nextValue reads only the top-level token, so an object (an error reply) can
                    // be told apart from the list reply.
                    Object json = new JSONTokener(mResult).nextValue();
                    if (json instanceof JSONObject) {
                        try {
                            JSONObject jsonObject = new JSONObject(mResult);
                            // An object with error_msg shows that message. Retry refetches or
                            // shows the offline dialog, and Cancel logs out. An object without
                            // error_msg produces no dialog.
                            if (jsonObject.has("error_msg")) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                builder.setMessage(jsonObject.getString("error_msg"));
                                // Because the dialog is not cancelable, it can be closed only
                                // through one of its two buttons.
                                builder.setCancelable(false);
                                builder.setPositiveButton(getString(R.string.retry), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        if (!new CheckInternet().hasConnection(getActivity())) {
                                            retry();
                                        } else {
                                            getAllList();
                                        }
                                    }
                                }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        CustomProgress.showProgressDialog(getActivity(), getString(R.string.logging_out));
                                        mApiCalling.appLogout();
                                        dialog.dismiss();
                                    }
                                });
                                builder.create().show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Replaces the shared cache with the parsed vehicles so that later visits
                        // reuse it. It then fills the adapter's list from the cache and passes the
                        // cache to HomeActivity.setshow.
                        HomeActivity.list_main_model.clear();
                        HomeActivity.list_main_model.addAll(mParser.parseAllTaxiList());
                        mVehicleArrayList.addAll(HomeActivity.list_main_model);
                        vehicleListAdapter.notifyDataSetChanged();
                        rv_vehicle.invalidate();
                        CustomProgress.hideProgressDialog(getActivity());
                        ((HomeActivity) getActivity()).setshow(HomeActivity.list_main_model);

                        try {

                            if (mVehicleArrayList != null) {
                                // A non-empty list selects the first vehicle, as on the cached
                                // path. An empty list offers retry or logout.
                                if (mVehicleArrayList.size() != 0) {
                                    selectedPosition = 0;
                                    setChecked(selectedPosition);
                                    vehicleListAdapter.notifyDataSetChanged();
                                    rv_vehicle.invalidate();
                                    setVehicleNo();
                                } else {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                    builder.setMessage(getString(R.string.no_vehicle_found));
                                    builder.setCancelable(false);
                                    builder.setPositiveButton(getString(R.string.retry), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            if (!new CheckInternet().hasConnection(getActivity())) {
                                                retry();
                                            } else {
                                                getAllList();
                                            }
                                        }
                                    }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            CustomProgress.showProgressDialog(getActivity(), getString(R.string.logging_out));
                                            mApiCalling.appLogout();
                                            dialog.dismiss();
                                        }
                                    });
                                    builder.create().show();
                                }
                            } else {
                                // This branch shows a server error. Its Cancel button finishes the
                                // host activity rather than logging out.
                                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                builder.setMessage(getString(R.string.server_error));
                                builder.setCancelable(false);
                                builder.setPositiveButton(getString(R.string.retry), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        if (!new CheckInternet().hasConnection(getActivity())) {
                                            retry();
                                        } else {
                                            getAllList();
                                        }
                                    }
                                }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        ((HomeActivity) getActivity()).finish();
                                        dialog.dismiss();
                                    }
                                });
                                builder.create().show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (mUrl.equalsIgnoreCase(getResources().getString(R.string.api_logout))) {
                // Only a parser result of 1 acts; any other value leaves the user on this screen.
                int ret_val = mParser.parseLogout();
                if (ret_val == 1) {
                    // The update flag is read before the editor below resets it. This lets the
                    // choice between the update screen and the login screen still see the value
                    // set by updateListener.
                    boolean isUpdateApp = PreferenceManager.getDefaultSharedPreferences(getActivity())
                            .getBoolean(Constants.UpdateApp, false);
                    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
                    // Clears the logged-in flag and the stored login data, and resets the update
                    // flag, in one apply.
                    editor.putBoolean(getResources().getString(R.string.is_logged_in), false);
                    editor.putString("login_data", "");
                    editor.putBoolean(Constants.UpdateApp, false);
                    editor.apply();
                    if (isUpdateApp) {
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

    private void setVehicleNo() {
        // Reads the vehicle at selectedPosition, so it is called only after a list has been copied
        // in. A null vehicle number leaves all three header views unchanged.
        if (mVehicleArrayList.get(selectedPosition).getVehicleno() != null) {
            String vehicleNo = mVehicleArrayList.get(selectedPosition).getVehicleno();
            tvVehicleNo.setText(vehicleNo);
            tvVehicleNoBig.setText(vehicleNo);

            String fromDate = convertDateAccordingToFormat(requireContext(), yyyy_MM_dd_hh_mm_ss_a, dd_MMM_yyyy_hh_mm_a, fromDateTime);
            String toDate = convertDateAccordingToFormat(requireContext(), yyyy_MM_dd_hh_mm_ss_a, dd_MMM_yyyy_hh_mm_a, toDateTime);
            // The header date text joins both ends with the R.string.to resource between them.
            String date = fromDate + getResources().getString(R.string.to) + toDate;
            tvDate.setText(date);
        }
    }

    @Override
    public void onReciveApiResult(String mUrl, String mResult, String tag) {
        // This tagged result and both error callbacks only clear the running flag and the progress
        // dialog; they offer no dialog or retry.
        IsApiRunning.setIsApiRunning(false);
        CustomProgress.hideProgressDialog(getActivity());
    }

    @Override
    public void onErorr(String mUrl, String mResult) {
        IsApiRunning.setIsApiRunning(false);
        CustomProgress.hideProgressDialog(getActivity());
    }

    @Override
    public void onErorr(String mUrl, String mResult, String tag) {
        IsApiRunning.setIsApiRunning(false);
        CustomProgress.hideProgressDialog(getActivity());
    }

    @Override
    public void updateListener() {
        // Sets the update flag before logging out, so the logout response sends the user to
        // UpdateAppActivity instead of MainActivity.
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
        editor.putBoolean(Constants.UpdateApp, true);
        editor.apply();
        mApiCalling.appLogout();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.from_date:
                // Tapping a date field opens its date picker; choosing a date then opens the
                // matching time picker.
                dpDialogFromDate.show();
                break;
            case R.id.iv_upDown:
                Log.d(TAG, "down key called");
                // If the bottom panel is hidden, the top panel is hidden at once and the bottom
                // panel slides in. Otherwise the up animation runs, and its end listener swaps the
                // panels back.
                if (ll_bottem.getVisibility() != View.VISIBLE) {
                    ll_top.setVisibility(View.GONE);
                    ll_top.animate().alpha(0f).setDuration(1000).start();
                    ll_bottem.setVisibility(View.VISIBLE);
                    ll_bottem.startAnimation(downAnimation);
                } else {
                    ll_bottem.startAnimation(upAnimation);
                }
                break;
            case R.id.to_date:
                dpDialogToDate.show();
                break;
            case R.id.tv_go:
                // No vehicle is selected while the list has not loaded.
                if (selectedPosition < 0) {
                    Myalert.alert(requireContext(), getString(R.string.no_vehicle_found));
                    break;
                }
                // Both ends are parsed with the same pattern they are stored in. Equal times are
                // refused, a from time before the to time goes on to the length check, and
                // anything else is refused as reversed.
                Date compareFromDate = getStringToDate(fromDateTime, yyyy_MM_dd_hh_mm_ss_a);
                Date compareToDate = getStringToDate(toDateTime, yyyy_MM_dd_hh_mm_ss_a);
                if (compareFromDate.compareTo(compareToDate) == 0) {
                    Myalert.alert(requireContext(), getResources().getString(R.string.from_time_must_be_greater_than_to_time));
                } else if (compareFromDate.compareTo(compareToDate) < 0) {
                    // For example, from 10:00:00 AM to 02:30:00 PM on the same day gives 16200000
                    // ms, which is 16200 s and within the limit. A range one second longer than
                    // five days is refused.
                    long diff = compareToDate.getTime() - compareFromDate.getTime();
                    long timeInSec = diff / 1000;
                    // at most 5 days (432000 seconds) between from and to
                    if (timeInSec <= 432000) {
                        // The request carries Statics.model.getCid(), the selected vehicle's
                        // device id, both range strings as stored, and the auth token. The URL
                        // then goes in a bundle under Constants.URL, and
                        // FragmentTrackingReplyWebView opens in R.id.frame_app.
                        String urlToGet = getString(R.string.mainurl) + "mob_replaytracking.php?cid="
                                + Statics.model.getCid()
                                + "&devid=" + mVehicleArrayList.get(selectedPosition).getDevid()
                                + "&fromdate=" + fromDateTime
                                + "&todate=" + toDateTime
                                + "&auth_token=" + Statics.model.getAuth_token();


                        Bundle b = new Bundle();
                        b.putString(Constants.URL, urlToGet);
                        Log.d(TAG, "from " + str_fromDate + "to " + str_toDate + "");
                        Utils.ShowFragment(new FragmentTrackingReplyWebView(), R.id.frame_app, b
                                , getActivity(), FragmentTrackingReplyWebView.class.getSimpleName());
                    } else {
                        Myalert.alert(requireContext(), getResources().getString(R.string.you_can_select_maximum_5_days_in_range));
                    }
                } else {
                    Myalert.alert(requireContext(), getResources().getString(R.string.to_date_cant_be_less_than_to_from_date));
                }
                break;
            case R.id.tv_vehicleNumber:
                // Tapping the vehicle number shows or hides the vehicle list.
                rvVisibleInvisible();
                break;
        }
    }

    /**
     * Switches the list between VISIBLE and GONE. INVISIBLE also counts as not visible, so it
     * becomes VISIBLE.
     */
    private void rvVisibleInvisible() {
        if (rv_vehicle.getVisibility() == View.VISIBLE) {
            rv_vehicle.setVisibility(View.GONE);
        } else {
            rv_vehicle.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns null when the string does not match the pattern. It uses the default time zone, as
     * the formatting helpers do.
     */
    public static Date getStringToDate(String givenDateString, String myFormat) {
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat);
        sdf.setTimeZone(TimeZone.getDefault());
        Date date = null;
        try {
            date = sdf.parse(givenDateString);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    public void setStartAndEndDate() {
        // calender class's instance and get current date , month and year from calender
        final Calendar c = Calendar.getInstance();
        int mYear = c.get(Calendar.YEAR); // current year
        int mMonth = c.get(Calendar.MONTH); // current month
        int mDay = c.get(Calendar.DAY_OF_MONTH); // current day
        int mHour = c.get(Calendar.HOUR_OF_DAY); // current hour
        int mMinute = c.get(Calendar.MINUTE); // current minute
        // date picker dialog
        dpDialogFromDate = new DatePickerDialog(requireContext(),
                fromDateListener,
                mYear, mMonth, mDay);
        // Both date pickers stop at the current day, so no future date can be chosen. The range
        // itself is checked only when Go is tapped.
        dpDialogFromDate.getDatePicker().setMaxDate(c.getTimeInMillis());

        dpDialogToDate = new DatePickerDialog(requireContext(),
                toDateListener,
                mYear, mMonth, mDay);
        dpDialogToDate.getDatePicker().setMaxDate(c.getTimeInMillis());

        // The time pickers start at the current time and use the 12-hour view, set by the false
        // argument.
        dpDialogFromTime = new TimePickerDialog(requireContext(), fromTimeListener, mHour, mMinute, false);

        dpDialogToTime = new TimePickerDialog(requireContext(), toTimeListener, mHour, mMinute, false);
    }

    private DatePickerDialog.OnDateSetListener fromDateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // Combines the chosen date with the time last picked for this end, shows the result,
            // and opens the time picker so the user can change that time.
            fromDateOnly = getCorrectDateFormatFromDatePicker(year, monthOfYear, dayOfMonth, 1);
            fromDateTime = fromDateOnly + " " + fromTimeOnly;
            setFromDateTime();
            dpDialogFromTime.show();
        }
    };

    private DatePickerDialog.OnDateSetListener toDateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            toDateOnly = getCorrectDateFormatFromDatePicker(year, monthOfYear, dayOfMonth, 1);
            toDateTime = toDateOnly + " " + toTimeOnly;
            setToDateTime();
            dpDialogToTime.show();
        }
    };

    private TimePickerDialog.OnTimeSetListener fromTimeListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            // Builds a zero-padded 24-hour string and converts it to the stored 12-hour form. For
            // example, hour 14 and minute 5 give "14:05", which is stored as "02:05:00 PM".
            // fromDateTime is then rebuilt with the date last picked.
            String time = String.format("%02d", hourOfDay) + ":" + String.format("%02d", minute);
            fromTimeOnly = convertDateAccordingToFormat(requireContext(), HH_mm, hh_mm_ss_a, time);
            fromDateTime = fromDateOnly + " " + fromTimeOnly;
            setFromDateTime();
        }
    };

    private TimePickerDialog.OnTimeSetListener toTimeListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

            // Applies the same conversion to the end of the range. For example, hour 0 and minute
            // 30 give "00:30", which is stored as "12:30:00 AM".
            String time = String.format("%02d", hourOfDay) + ":" + String.format("%02d", minute);
            toTimeOnly = convertDateAccordingToFormat(requireContext(), HH_mm, hh_mm_ss_a, time);
            toDateTime = toDateOnly + " " + toTimeOnly;
            setToDateTime();
        }
    };

    /**
     * Formats a picker date with one of five patterns chosen by formatCase. This class always
     * passes 1, which gives the yyyy-MM-dd form that fromDateOnly and toDateOnly need.
     */
    public static String getCorrectDateFormatFromDatePicker(int year, int monthOfYear, int dayOfMonth, int formatCase) {
        SimpleDateFormat simpleDateFormat = null;
        final Calendar calendar = Calendar.getInstance();
        int mMonth = monthOfYear;
        int mYear = year;
        int mDay = dayOfMonth;
        // DatePicker months and Calendar months both start at 0, so the month passes through
        // unchanged, and the MM pattern prints month 0 as 01. The time of day comes from the
        // current instant, but no pattern prints it.
        calendar.set(mYear, mMonth, mDay);
        if (formatCase == 1) {
            simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        } else if (formatCase == 2) {
            simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy");
        } else if (formatCase == 3) {
            simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd");
        } else if (formatCase == 4) {
            simpleDateFormat = new SimpleDateFormat("MMMM dd, yyyy");
        } else if (formatCase == 5) {
            simpleDateFormat = new SimpleDateFormat("MM/dd/yyyy");
        }

        return simpleDateFormat.format(calendar.getTime());

    }

    /**
     * Formats the current instant in the default time zone. intiView uses it with yyyy_MM_dd to
     * get today's date.
     */
    public static String getCurrentDate(String pattern) {
        final Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(TimeZone.getDefault());
        Date dateObj = calendar.getTime();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);
        return simpleDateFormat.format(dateObj);
    }

    /**
     * Parses date with inputFormat and reformats it with outPutFormat. A parse failure is logged
     * and returns an empty string, so a bad stored value shows as blank text instead of throwing.
     */
    public static String convertDateAccordingToFormat(Context context, String inputFormat, String outPutFormat, String date) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(inputFormat);
        simpleDateFormat.setTimeZone(TimeZone.getDefault());
        SimpleDateFormat sdf = new SimpleDateFormat(outPutFormat);
        String finalDateStr = "";
        try {
            Date d = simpleDateFormat.parse(date);
            finalDateStr = sdf.format(d);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return finalDateStr;
    }
}
