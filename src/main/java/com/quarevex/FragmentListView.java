/*
 * Shows the signed-in user's vehicles in a pull-to-refresh list and lets the user tick rows. The
 * host activity's shared static list is the source: on creation it is copied into the local
 * adapter list, or, when that shared list is empty, a fetch runs once the device is found online.
 * Each network reply comes back through onReciveApiResult, which first clears the refresh spinner,
 * progress dialog and running flag, then either parses the list into both lists or handles
 * session, error and logout replies. Logout ends by clearing stored login data and opening either
 * the login screen or the app-update screen.
 */
package com.quarevex;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.adapter.VehicleListAdapter;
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

import java.util.ArrayList;
import java.util.List;

import mylib.CheckInternet;
import mylib.IsApiRunning;
import mylib.Myalert;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Receives vehicle-list and logout replies from ApiCalling as its GetApiResult listener, and
 * update-required notices from Parser as its UpdateApp listener.
 */
public class FragmentListView extends Fragment implements GetApiResult, Parser.UpdateApp {


    RecyclerView rv_vehicle;
    /**
     * Backing list owned by the adapter, always filled by copying HomeActivity.list_main_model in
     * the same order, so a row position indexes the same vehicle in both lists.
     */
    ArrayList<VehicleListModel> mVehicleArrayList;
    VehicleListAdapter vehicleListAdapter;
    View mView;
    private static final String TAG = "FragmentListView";
    TextView no_Result_text;

    /**
     * Taken from the host activity; a null model makes setUpView do nothing, so no list is shown
     * or fetched.
     */
    LoginModel loginModel;
    /**
     * Bound to this fragment, so every request it sends reports back to the onReciveApiResult or
     * onErorr methods below.
     */
    private ApiCalling mApiCalling;
    private SwipeRefreshLayout swipeRefreshLayout;
    public static boolean isUpdateAppDialogShown = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Any exception in the setup below is only printed, so a blank inflated view is still
        // returned rather than the fragment failing.
        mView = inflater.inflate(R.layout.fragment_list_view, null);

        try {
            // The cast assumes the host is HomeActivity; any other host throws here and skips both
            // setup steps.
            loginModel = ((HomeActivity) getActivity()).model;
            mApiCalling = new ApiCalling(getActivity(), this);
            // Must run before setUpView, which fills mVehicleArrayList and notifies
            // vehicleListAdapter, both created in intiView.
            intiView();
            setUpView();
        } catch (Exception e) {
            e.printStackTrace();
        }


        return mView;
    }

    private void setUpView() {
        try {
            if (loginModel != null) {
                // A null or empty token means no usable session, so the user is logged out before
                // any list is loaded.
                if (loginModel.getAuth_token() == null || loginModel.getAuth_token().equalsIgnoreCase("")) {
                    CustomProgress.showProgressDialog(getActivity(), getString(R.string.logging_out));
                    mApiCalling.appLogout();
                    return;
                }

                //listdata from outside
                if(HomeActivity.list_main_model != null && HomeActivity.list_main_model.size() > 0) {

                    // Reuses data already held by the host instead of calling the network;
                    // clear-then-addAll keeps the adapter's list instance while replacing its
                    // contents.
                    mVehicleArrayList.clear();
                    mVehicleArrayList.addAll(HomeActivity.list_main_model);
                    vehicleListAdapter.notifyDataSetChanged();
                    rv_vehicle.invalidate();

                    try {
                        // Started only on this cached path; a failure to start is printed and the
                        // list stays shown.
                        getActivity().startService(new Intent(getActivity(), GetAddress.class));

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                 else {  //listdata from outside End

                    // Offline shows the retry dialog instead of firing a request that cannot
                    // succeed.
                    if (!new CheckInternet().hasConnection(getActivity())) {
                        retry();
                    } else {
                        getAllList();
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

        swipeRefreshLayout = (SwipeRefreshLayout) mView.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary);

        // Created before the adapter and handed to it, so later changes to this list only reach
        // the screen after a notify call.
        mVehicleArrayList = new ArrayList<VehicleListModel>();
        vehicleListAdapter = new VehicleListAdapter(getActivity(), mVehicleArrayList, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "on click called");
                // The row view's tag carries its adapter position as an Integer.
                int position = (Integer) view.getTag();
                Log.d(TAG, "position" + position);
                // Toggles the tick on the local and shared list at the same index, which stays
                // correct only while both lists hold the same order; for example, position 2
                // unticked becomes ticked in both.
                if (!mVehicleArrayList.get(position).isIscheck()) {
                    mVehicleArrayList.get(position).setIscheck(true);
                    HomeActivity.list_main_model.get(position).setIscheck(true);
                } else {
                    mVehicleArrayList.get(position).setIscheck(false);
                    HomeActivity.list_main_model.get(position).setIscheck(false);
                }

                ((HomeActivity) getActivity()).setshow(HomeActivity.list_main_model);
                // Redraws just the toggled row rather than rebinding the whole list.
                if (position < mVehicleArrayList.size()) {
                    vehicleListAdapter.notifyItemChanged(position);
                    rv_vehicle.invalidate();
                }
            }
        });
        rv_vehicle.setAdapter(vehicleListAdapter);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The rows shown stay until the reply, whose list branch replaces them and tells
                // the adapter.
                getAllList();
            }
        });

    }

    /**
     * Switches the host between its two toolbar states when the fragment back stack holds at most
     * one entry; for example, with three vehicles and only the second ticked, the loop stops at i
     * = 1 with j = 1 and show_view runs, while none ticked leaves j at 0 and calls menu_view.
     */
    void setshow(List<VehicleListModel> list_main_model) {
        try {
            if((getActivity().getFragmentManager().getBackStackEntryCount()<=1)) {
                int j = 0;
                for (int i = 0; i < list_main_model.size(); i++) {
                    if (list_main_model.get(i).isIscheck()) {
                        j = 1;
                        break;
                    }
                }

                if (j == 1) {
                    ((HomeActivity) getActivity()).show_view();
                } else if (j == 0) {
                    ((HomeActivity) getActivity()).menu_view();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onResume() {
        super.onResume();

    }  @Override
    public void onPause() {
        super.onPause();

    }

    /**
     * Offers retry or cancel on a lost connection; retry re-checks and, if still offline, shows
     * another copy of this dialog, while cancel finishes the host activity.
     */
    void retry() {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(getString(R.string.internet_error));
        builder.setPositiveButton(
                getString(R.string.retry),
                new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if (!new CheckInternet().hasConnection(getActivity())) {
                    retry();
                } else {
                    getAllList();
                }
            }
        });


        builder.setNegativeButton(
                getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        ((HomeActivity) getActivity()).finish();
                        dialog.dismiss();
                    }
                });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Sets the running flag and shows progress; each reply and error callback below clears both
     * again.
     */
    private void getAllList() {
        IsApiRunning.setIsApiRunning(true);
        CustomProgress.showProgressDialog(getActivity(), getString(R.string.fetching_vehicles));
        // Asks for the list for the stored model with "0" as the second argument; the reply
        // arrives at onReciveApiResult with the list URL.
        mApiCalling.getVehicleList(Statics.model, "0");
    }

    @Override
    public void onReciveApiResult(String url, String result) {
        // Runs first on every reply, so the pull-to-refresh spinner stops whatever the reply
        // holds, including a null result.
        swipeRefreshLayout.setRefreshing(false);
        CustomProgress.hideProgressDialog(getActivity());
        IsApiRunning.setIsApiRunning(false);

        if (result != null) {
            try {
                if (!result.isEmpty()) {
                    // A reply that is not a JSON array, such as an error object, throws here and
                    // is caught, falling through to the URL branches below.
                    JSONArray jsonArray = new JSONArray(result);
                    JSONObject jsonObject = jsonArray.getJSONObject(0);
                    // A JSON array carrying "is_login" is a session status reply, not the vehicle list
                    if (jsonObject != null) {
                        // When the first element has no "is_login" key getInt throws, the catch
                        // below swallows it, and the array goes on to be parsed as the vehicle
                        // list; a value other than 0 just returns.
                        if ((jsonObject.getInt("is_login") == 0)) {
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

                // The parser also gets this fragment as its update listener, so parsing can
                // trigger updateListener.
                final Parser parser = new Parser(getActivity(), result, this);
                if (url.equalsIgnoreCase(getString(R.string.listurl))) {
                    try {
                        // Peeking the first JSON value decides the branch: an object is an error
                        // reply and an array is the vehicle list.
                        final JSONTokener jsonTokener = new JSONTokener(result);
                        if ((jsonTokener.nextValue() instanceof JSONObject)) {

                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                // An object without "error_msg" is ignored, leaving the current
                                // rows and no dialog.
                                if (jsonObject.has("error_msg")) {
                                    final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                    builder.setMessage(jsonObject.getString("error_msg"));
                                    // Not cancelable, so the user must choose retry or logout.
                                    builder.setCancelable(false);
                                    builder.setPositiveButton(
                                            getString(R.string.retry), new DialogInterface.OnClickListener() {
                                        public void onClick(final DialogInterface dialog, final int id) {
                                            if (!new CheckInternet().hasConnection(getActivity())) {
                                                retry();
                                            } else {
                                                getAllList();
                                            }

                                        }
                                    });
                                    builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                        public void onClick(final DialogInterface dialog, final int id) {
                                            CustomProgress.showProgressDialog(getActivity(), getString(R.string.logging_out));
                                            mApiCalling.appLogout();
                                            dialog.dismiss();
                                        }
                                    });

                                    final AlertDialog alertDialog = builder.create();
                                    alertDialog.show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }


                        } else {
                            // The shared list is refilled first because the local copy and the
                            // host's setshow call both read from it.
                            HomeActivity.list_main_model.clear();
                            HomeActivity.list_main_model.addAll(parser.parseAllTaxiList());
                            // The local list is replaced here, right before the adapter is told.
                            mVehicleArrayList.clear();
                            mVehicleArrayList.addAll(HomeActivity.list_main_model);
                            Log.d(TAG, "HomeActivity.list_main_model list size" + HomeActivity.list_main_model.size());

                            vehicleListAdapter.notifyDataSetChanged();
                            rv_vehicle.invalidate();
                            CustomProgress.hideProgressDialog(getActivity());

                            ((HomeActivity) getActivity()).setshow(HomeActivity.list_main_model);

                            try {
                                if (mVehicleArrayList != null) {
                                    // An empty parsed list keeps the cleared adapter and asks the
                                    // user to retry or log out.
                                    if (mVehicleArrayList.size() != 0) {

                                        vehicleListAdapter.notifyDataSetChanged();
                                        rv_vehicle.invalidate();
                                    } else {
                                        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                        builder.setMessage(getString(R.string.no_vehicle_found));
                                        builder.setCancelable(false);
                                        builder.setPositiveButton(
                                                getString(R.string.retry), new DialogInterface.OnClickListener() {
                                            public void onClick(final DialogInterface dialog, final int id) {

                                                if (!new CheckInternet().hasConnection(getActivity())) {
                                                    retry();
                                                } else {
                                                    getAllList();
                                                }

                                            }
                                        });


                                        builder.setNegativeButton(
                                                getString(R.string.cancel),
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int id) {
                                                        CustomProgress.showProgressDialog(getActivity(), getString(R.string.logging_out));
                                                        mApiCalling.appLogout();
                                                        dialog.dismiss();
                                                    }
                                                });

                                        final AlertDialog alertDialog = builder.create();
                                        alertDialog.show();
                                    }

                                } else {

                                    // Cancel here finishes the host activity instead of logging
                                    // out.
                                    final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                    builder.setMessage(getString(R.string.server_error));
                                    builder.setCancelable(false);
                                    builder.setPositiveButton(
                                            getString(R.string.retry), new DialogInterface.OnClickListener() {
                                        public void onClick(final DialogInterface dialog, final int id) {
                                            if (!new CheckInternet().hasConnection(getActivity())) {
                                                retry();
                                            } else {
                                                getAllList();
                                            }
                                        }
                                    });

                                    builder.setNegativeButton(
                                            getString(R.string.cancel),
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                   ((HomeActivity)getActivity()).finish();
                                                    dialog.dismiss();
                                                }
                                            });

                                    final AlertDialog alertDialog = builder.create();
                                    alertDialog.show();

                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (url.equalsIgnoreCase(getResources().getString(R.string.api_logout))) {
                    int response = parser.parseLogout();
                    // Anything other than 1 leaves the user signed in with no message.
                    if (response == 1) {
                        // Read before the editor resets the flag to false, because this value
                        // picks which screen opens next.
                        final boolean is_update_app = PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean(Constants.UpdateApp, false);
                        final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
                        editor.putBoolean(getResources().getString(R.string.is_logged_in), false);
                        editor.putString("login_data", "");
                        editor.putBoolean(Constants.UpdateApp, false);
                        // apply writes in the background, and the activity switch below goes ahead
                        // without waiting for it.
                        editor.apply();

                        // After a normal logout the login screen opens; after updateListener set
                        // the flag the update screen opens instead, and the host is finished
                        // either way.
                        if (!is_update_app) {
                            startActivity(new Intent(getActivity(), MainActivity.class));
                            ((HomeActivity) getActivity()).finish();
                        } else {
                            startActivity(new Intent(getActivity(), UpdateAppActivity.class));
                            ((HomeActivity) getActivity()).finish();
                        }
                    }
                }
        }
    }

    @Override
    public void onReciveApiResult(String tag, final String result, final String dataJson) {
        // Data-carrying replies are not handled here beyond clearing the flag and the progress
        // dialog.
        IsApiRunning.setIsApiRunning(false);
        CustomProgress.hideProgressDialog(getActivity());
    }

    @Override
    public void onErorr(String url, String error) {
        // Errors only clear the running flag and the progress dialog; no message is shown and the
        // current rows stay.
        IsApiRunning.setIsApiRunning(false);
        CustomProgress.hideProgressDialog(getActivity());
    }

    @Override
    public void onErorr(String url, String error, String extray) {
        IsApiRunning.setIsApiRunning(false);
        CustomProgress.hideProgressDialog(getActivity());
    }

    @Override
    public void updateListener() {
        // Sets the update flag before logging out so the logout reply above routes to
        // UpdateAppActivity; since apply only schedules the write, the reply handler reads the
        // flag from the in-memory preferences.
        final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
        editor.putBoolean(Constants.UpdateApp, true);
        editor.apply();
        mApiCalling.appLogout();
    }
}
