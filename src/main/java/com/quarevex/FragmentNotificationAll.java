/*
 * Shows the signed-in user's notifications from the server in two lists, new and previous,
 * optionally limited to one device. onCreateView reads the optional arguments, tells HomeActivity
 * whether to show its notification icon, then builds both RecyclerViews over field lists and sends
 * the request through ApiCalling with this fragment as the callback. Responses arrive in
 * onReciveApiResult, which first checks for an expired session. It then refills both lists and
 * toggles their headers or, for a logout reply, clears the stored login and opens another
 * activity. updateView lets the host rerun the same flow with new arguments.
 */
package com.quarevex;

import android.app.AlertDialog;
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
import android.widget.TextView;

import com.adapter.NotificationAdapter;
import com.android.volley.requestqueue.GetApiResult;
import com.constants.Constants;
import com.google.gson.Gson;
import com.model.LoginModel;
import com.model.MainNotificationModel;
import com.model.Notification;
import com.parser.Parser;
import com.alvalio.kstechnosoft.AppAplication;
import com.alvalio.kstechnosoft.HomeActivity;
import com.alvalio.kstechnosoft.MainActivity;
import com.alvalio.kstechnosoft.R;
import com.alvalio.kstechnosoft.UpdateAppActivity;
import com.utils.ApiCalling;
import com.utils.CustomProgress;
import com.view.DividerItemDecoration;

import java.util.ArrayList;

import mylib.CheckInternet;
import mylib.IsApiRunning;
import mylib.Myalert;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentNotificationAll extends Fragment implements GetApiResult {
    private static final String TAG = FragmentNotificationAll.class.getSimpleName();
    View mView;
    /**
     * Stays null until arguments carry "devID" and is sent as is to getNotificationList, so a
     * plain opening sends null while updateView(null) sends "".
     */
    private String strDevId = null;
    /**
     * True when no device is selected; handed to HomeActivity.onUpdateNotifiationIcon each time
     * arguments are read.
     */
    private boolean isShow = true;
    /**
     * Stored with a leading space, e.g. "AB12" becomes " AB12", so it can be appended straight
     * onto the no-notification alert text.
     */
    private String vehicleNumber = "";
    private LoginModel mLoginModel;
    RecyclerView rv_notificationList, rv_newNotificationList;
    ApiCalling apiCalling;
    private GetApiResult getApiResult;
    private NotificationAdapter mAdapter, mNewAdapter;
    /**
     * Each adapter holds one of these list objects, so results are cleared and refilled in place;
     * assigning new lists would leave the adapters showing the old data.
     */
    private ArrayList<Notification> mNotificationArrayList, mNewNotificationArrayList;
    /**
     * Sent as the third argument of getNotificationList; 1 unless the arguments carry
     * "fromNotification".
     */
    private int from = 1;
    private TextView tv_previousNotification, tv_newNotification;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_notification, null);
        AppAplication.callTrackerToSendInfo(getActivity(), "", "Notification");
        // Arguments must be read before initView, because initView sends the request that uses
        // strDevId and from.
        getBundleData();
        initView();
        return mView;
    }

    /**
     * Reads "vehicle_no" and "fromNotification" only when "devID" is present, so a bundle holding
     * just "vehicle_no" keeps the defaults. The cast that follows requires the host activity to be
     * a HomeActivity.
     */
    private void getBundleData() {
        if (getArguments() != null) {
            Log.d(TAG, "bundle is not null");
            Bundle bundle = getArguments();
            if (bundle.containsKey("devID")) {
                strDevId = bundle.containsKey("devID") ? bundle.getString("devID") : "";
                vehicleNumber = bundle.containsKey("vehicle_no") ? " " + bundle.getString("vehicle_no") : "";
                from = bundle.containsKey("fromNotification") ? bundle.getInt("fromNotification") : 1;
                isShow = false;
            }
        }

        ((HomeActivity) getActivity()).onUpdateNotifiationIcon(isShow);
    }

    private void initView() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
        String value = sharedPreferences.getString("login_data", "");
        Gson gson = new Gson();
        // The login model is parsed from the JSON stored under "login_data" and passed with every
        // list request.
        mLoginModel = gson.fromJson(value, LoginModel.class);
        rv_notificationList = (RecyclerView) mView.findViewById(R.id.rv_notificationList);
        // Registering this fragment as the GetApiResult makes ApiCalling deliver responses to
        // onReciveApiResult below.
        getApiResult = this;
        apiCalling = new ApiCalling(getActivity(), getApiResult);
        rv_notificationList.setLayoutManager(new LinearLayoutManager(getActivity()));
        mNotificationArrayList = new ArrayList<>();
        mNewNotificationArrayList = new ArrayList<>();
        mAdapter = new NotificationAdapter(getActivity(), mNotificationArrayList);
        rv_notificationList.addItemDecoration(new DividerItemDecoration(getActivity(), null));
        rv_notificationList.setAdapter(mAdapter);

        tv_previousNotification = (TextView) mView.findViewById(R.id.tv_previousNotification);
        tv_previousNotification.setText(getString(R.string.previous_notification) + " ");
        tv_newNotification = (TextView) mView.findViewById(R.id.tv_newNotification);
        tv_newNotification.setText(getString(R.string.new_notification) + " ");
        rv_newNotificationList = (RecyclerView) mView.findViewById(R.id.rv_newNotificationList);
        rv_newNotificationList.setLayoutManager(new LinearLayoutManager(getActivity()));

        mNewAdapter = new NotificationAdapter(getActivity(), mNewNotificationArrayList);
        rv_newNotificationList.setAdapter(mNewAdapter);
        // Turning nested scrolling off on both lists lets the enclosing layout scroll them
        // together rather than each list scrolling on its own.
        rv_newNotificationList.setNestedScrollingEnabled(false);
        rv_notificationList.setNestedScrollingEnabled(false);
        // The request goes out last, after both adapters exist, because the response handler
        // notifies them.
        callNotificationListApi();
    }

    /**
     * When offline it only shows an alert and sends nothing, so the lists keep their current
     * content. When online it sets the IsApiRunning flag and shows a progress dialog;
     * onReciveApiResult clears both.
     */
    void callNotificationListApi() {
        boolean isInternetAvailable = new CheckInternet().hasConnection(getActivity());
        if (!isInternetAvailable) {
            Myalert.alert(getActivity(), getString(R.string.internet_error));
        } else {
            IsApiRunning.setIsApiRunning(true);
            CustomProgress.showProgressDialog(getActivity(), getString(R.string.just_a_moment));
            apiCalling.getNotificationList(mLoginModel, strDevId, from);
        }
    }

    @Override
    public void onErorr(String apiName, String error) {

    }

    @Override
    public void onReciveApiResult(String apiName, String resultStr) {
        // Both are cleared before any parsing, so even a response that later fails to parse leaves
        // no dialog on screen.
        IsApiRunning.setIsApiRunning(false);
        CustomProgress.hideProgressDialog(getActivity());
        Log.d(TAG, "api name " + apiName + "api res" + resultStr);
        if (resultStr != null) {
            try {
                if (!resultStr.isEmpty()) {
                    // Session expired on the server: ask the user to log out
                    JSONArray jsonArray = new JSONArray(resultStr);
                    // Reads the first element of a top-level array. A response that is an object
                    // or an empty array throws here; the exception is caught below and handling
                    // goes on to the parser, so such replies still reach the branches that follow.
                    JSONObject itemObject = jsonArray.getJSONObject(0);
                    if (itemObject != null) {
                        // A missing "is_login" key also throws and falls through to normal
                        // parsing; only an explicit 0 stops here.
                        if (itemObject.getInt("is_login") == 0) {
                            Myalert.alert(getContext(), getContext().getString(R.string.session_expired), new Myalert.OkListener() {
                                @Override
                                public void onOkClicked() {
                                    CustomProgress.showProgressDialog(getActivity(), getString(R.string.logging_out));
                                    // The logout response comes back into this same method under
                                    // the api_logout name.
                                    apiCalling.appLogout();
                                }
                            });
                            // Returning skips parsing, so the lists keep whatever they showed
                            // before.
                            return;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // One parser over the raw response serves whichever branch matches apiName, compared
            // case-insensitively with string resources.
            Parser mParser = new Parser(getActivity(), resultStr, null);
            try {
                if (apiName.equalsIgnoreCase(getString(R.string.api_notificaion))) {
                    // Both lists are emptied first; if parsing returns null they stay empty and
                    // the sections below are hidden.
                    mNotificationArrayList.clear();
                    mNewNotificationArrayList.clear();
                    MainNotificationModel mainNotificationModel = mParser.parseNotificationList();
                    if (mainNotificationModel != null) {
                        mNotificationArrayList.addAll(mainNotificationModel.getOldNotificationArrayList());
                        mNewNotificationArrayList.addAll(mainNotificationModel.getNewNotificationArrayList());
                    }
                    // The previous section and its header are shown only when it has items;
                    // notifyDataSetChanged is required because the list changed in place.
                    if (mNotificationArrayList != null && mNotificationArrayList.size() > 0) {
                        Log.d(TAG, "notidication list size" + mNotificationArrayList.size());
                        rv_notificationList.setVisibility(View.VISIBLE);
                        tv_previousNotification.setVisibility(View.VISIBLE);
                        mAdapter.notifyDataSetChanged();
                        rv_notificationList.invalidate();
                    } else {
                        rv_notificationList.setVisibility(View.GONE);
                        tv_previousNotification.setVisibility(View.GONE);
                    }

                    if (mNewNotificationArrayList != null && mNewNotificationArrayList.size() > 0) {
                        Log.d(TAG, "new notidication list size" + mNewNotificationArrayList.size());
                        try {
                            rv_newNotificationList.setVisibility(View.VISIBLE);
                            tv_newNotification.setVisibility(View.VISIBLE);
                            mNewAdapter.notifyDataSetChanged();
                            rv_newNotificationList.invalidate();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else {
                        rv_newNotificationList.setVisibility(View.GONE);
                        tv_newNotification.setVisibility(View.GONE);
                        // With nothing in either list, the previous header is reused as the
                        // message: 0 old and 0 new gives both lists hidden and that header visible
                        // with the no_notification text.
                        if (mNotificationArrayList == null || mNotificationArrayList.size() <= 0) {
                            tv_previousNotification.setVisibility(View.VISIBLE);
                            tv_previousNotification.setText(getString(R.string.no_notification));
                        }
                    }

                } else if (apiName.equalsIgnoreCase(getString(R.string.api_push_notification))) {
                    mNotificationArrayList.clear();
                    mNewNotificationArrayList.clear();
                    MainNotificationModel mainNotificationModel = mParser.parseNotificationList();
                    if (mainNotificationModel != null) {
                        mNotificationArrayList.addAll(mainNotificationModel.getOldNotificationArrayList());
                        mNewNotificationArrayList.addAll(mainNotificationModel.getNewNotificationArrayList());
                    }
                    if (mNotificationArrayList != null && mNotificationArrayList.size() > 0) {
                        Log.d(TAG, "notidication list size" + mNotificationArrayList.size());
                        rv_notificationList.setVisibility(View.VISIBLE);
                        tv_previousNotification.setVisibility(View.VISIBLE);
                        mAdapter.notifyDataSetChanged();
                        rv_notificationList.invalidate();
                    } else {
                        rv_notificationList.setVisibility(View.GONE);
                        tv_previousNotification.setVisibility(View.GONE);
                    }

                    if (mNewNotificationArrayList != null && mNewNotificationArrayList.size() > 0) {
                        Log.d(TAG, "new notidication list size" + mNewNotificationArrayList.size());
                        try {
                            rv_newNotificationList.setVisibility(View.VISIBLE);
                            tv_newNotification.setVisibility(View.VISIBLE);
                            mNewAdapter.notifyDataSetChanged();
                            rv_newNotificationList.invalidate();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else {
                        rv_newNotificationList.setVisibility(View.GONE);
                        tv_newNotification.setVisibility(View.GONE);
                        // Here an empty result raises a dialog instead of the inline message, and
                        // the previous header stays hidden.
                        if (mNotificationArrayList == null || mNotificationArrayList.size() <= 0) {
                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
                            // With vehicleNumber " AB12", the message ends in " AB12"; with no
                            // vehicle it is the plain text.
                            alertDialog.setMessage(getString(R.string.no_notification_alert) + vehicleNumber);
                            // The OK button does nothing beyond the dialog's own dismissal.
                            alertDialog.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
                            alertDialog.create().show();
                        }
                    }
                } else if (apiName.equalsIgnoreCase(getResources().getString(R.string.api_logout))) {
                    int isLogout = mParser.parseLogout();
                    // Only a parsed value of 1 logs out; any other value leaves the user on this
                    // screen.
                    if (isLogout == 1) {
                        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
                        // The update flag is read before the editor resets it to false, so the
                        // choice of next screen still sees its old value.
                        boolean isUpdate = sharedPreferences.getBoolean(Constants.UpdateApp, false);
                        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();

                        editor.putBoolean(getResources().getString(R.string.is_logged_in), false);
                        editor.putString("login_data", "");
                        editor.putBoolean(Constants.UpdateApp, false);
                        editor.apply();
                        // A set update flag leads to UpdateAppActivity, otherwise to MainActivity;
                        // either way HomeActivity is finished.
                        if (isUpdate) {
                            Intent intent = new Intent(getActivity(), UpdateAppActivity.class);
                            startActivity(intent);
                            ((HomeActivity) getActivity()).finish();
                        } else {
                            Intent intent = new Intent(getActivity(), MainActivity.class);
                            startActivity(intent);
                            ((HomeActivity) getActivity()).finish();
                        }
                    }
                }
            } catch (Exception e) {
                // Any exception from the branches, such as a resource lookup on a detached
                // fragment, is printed and the response is dropped.
                e.printStackTrace();
            }

        }
    }

    /**
     * Host entry point to reload. A null bundle resets to the all-device defaults, while a bundle
     * without "devID" keeps the previous values. Then the icon is updated and the list is fetched
     * again.
     */
    public void updateView(Bundle bundle) {
        Log.d(TAG, "bundle is " + bundle);
        if (bundle != null) {

            if (bundle.containsKey("devID")) {
                strDevId = bundle.containsKey("devID") ? bundle.getString("devID") : "";
                vehicleNumber = bundle.containsKey("vehicle_no") ? " " + bundle.getString("vehicle_no") : "";
                from = bundle.containsKey("fromNotification") ? bundle.getInt("fromNotification") : 1;
                isShow = false;
            }
        } else {
            from = 1;
            strDevId = "";
            vehicleNumber = "";
            isShow = true;
        }

        ((HomeActivity) getActivity()).onUpdateNotifiationIcon(isShow);
        callNotificationListApi();
    }

    /**
     * The three-argument callbacks have empty bodies; results for this fragment are handled only
     * through the two-argument forms above.
     */
    @Override
    public void onErorr(String apiName, String error, String extra) {

    }

    @Override
    public void onReciveApiResult(String apiName, String resultStr, String extra) {

    }
}
