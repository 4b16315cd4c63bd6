/*
 * Lets the user pick a vehicle from the shared HomeActivity.list_main_model and asks the server to
 * restart that vehicle's device. The picker shows vehicle numbers and records the chosen index in
 * position. The restart button checks connectivity, then sends that entry's device id with this
 * fragment as result listener. The reply either confirms by vehicle number or opens a dialog that
 * can send the same request again. A reply with is_login of 0 starts a logout, and the logout
 * reply clears the stored login.
 */
package com.quarevex;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.NumberPicker;

import com.android.volley.requestqueue.GetApiResult;
import com.android.volley.requestqueue.Show_Log;
import com.constants.Constants;
import com.model.VehicleListModel;
import com.parser.Parser;
import com.alvalio.kstechnosoft.AppAplication;
import com.alvalio.kstechnosoft.HomeActivity;
import com.alvalio.kstechnosoft.MainActivity;
import com.alvalio.kstechnosoft.R;
import com.alvalio.kstechnosoft.UpdateAppActivity;
import com.utils.ApiCalling;
import com.utils.CustomProgress;

import mylib.CheckInternet;
import mylib.IsApiRunning;
import mylib.Myalert;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Restarts the device of the vehicle selected in the picker.
 */
@SuppressLint("NewApi")
public class FragmentRestart extends Fragment implements NumberPicker.OnValueChangeListener, GetApiResult {
    private static final String TAG = FragmentRestart.class.getSimpleName();
    View mView;
    /**
     * Vehicle numbers in list order, so a picker index maps straight to the same entry of
     * list_main_model.
     */
    String[] arr_vehicleName;
    /**
     * Entry last sent for restart; its vehicle number appears in the failure dialog.
     */
    VehicleListModel model = new VehicleListModel();
    /**
     * Picker index of the chosen vehicle. It starts at 0, the picker's minimum, so the first
     * vehicle is used if the wheel is never moved.
     */
    int position = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        mView = inflater.inflate(R.layout.fragment_restart, null);
        AppAplication.callTrackerToSendInfo(getActivity(), "", "Restart");
        Button btn_restart = (Button) mView.findViewById(R.id.btn_restart);
        btn_restart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!new CheckInternet().hasConnection(getActivity())){
                    Myalert.alert(getActivity(),getString(R.string.internet_error));
                }else {
                    callRestartDeviceApi();
                }

            }
        });
        try {
            // With three vehicles the array holds three numbers and the picker range becomes 0 to
            // 2, one index per name.
            arr_vehicleName = new String[HomeActivity.list_main_model.size()];
            for (int i = 0; i < HomeActivity.list_main_model.size(); i++) {
                arr_vehicleName[i] = HomeActivity.list_main_model.get(i).getVehicleno();
            }
            NumberPicker picker = (NumberPicker) mView.findViewById(R.id.np_restart);
            try {
                // An empty list gives a maximum of -1, which NumberPicker rejects; that is logged
                // here. The later setDisplayedValues call then fails on the empty array and is
                // caught by the outer handler.
                picker.setMaxValue(HomeActivity.list_main_model.size() - 1);
            } catch (Exception e) {
                AppAplication.LogE(e);
            }
            picker.setMinValue(0);

            picker.setDisplayedValues(arr_vehicleName);
            // Wrapping is turned off, so the wheel stops at the first and last vehicle.
            picker.setWrapSelectorWheel(false);
            picker.setOnValueChangedListener(this);
            // Blocking descendant focus keeps the picker's inner text field from taking focus and
            // opening the keyboard.
            picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        } catch (Exception e) {
            AppAplication.LogE(e);
        }
        return mView;
    }

    private void callRestartDeviceApi(){
        Show_Log.Logcat(TAG,"call restart device"+position,1);
        // The bounds check covers a list that has shrunk since the picker was built; if it fails,
        // nothing is sent and no dialog appears.
        if (position>=0&&position<HomeActivity.list_main_model.size()&&HomeActivity.list_main_model.get(position) != null) {
            Show_Log.Logcat(TAG,"call restart device if",1);
            model = HomeActivity.list_main_model.get(position);
            String devid = HomeActivity.list_main_model.get(position).getDevid();
            Show_Log.Logcat(TAG,"dev id"+devid,1);
            // The dialog and running flag are cleared in onReciveApiResult when the restart or
            // logout reply arrives.
            CustomProgress.showProgressDialog(getActivity(), getString(R.string.fetching_data));
            ApiCalling apiCalling = new ApiCalling(getActivity(), this);
            IsApiRunning.setIsApiRunning(true);
            apiCalling.restartDevice(devid);

        }
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        // newVal is an index into arr_vehicleName, not the text shown on the wheel.
        position = newVal;
        Log.d("value", "position:::" + position);
    }

    @Override
    public void onReciveApiResult(String apiName, String response) {
        if(response!=null){
            try {
                if(!response.isEmpty()) {
                    JSONObject obj = new JSONArray(response).getJSONObject(0);
                    // An is_login of 0 means the session has ended; on OK a logout is sent whose
                    // reply returns here under the logout API name.
                    if(obj!=null&& obj.getInt("is_login")==0) {
                        Myalert.alert(getContext(), getContext().getString(R.string.session_expired), new Myalert.OkListener() {
                            @Override
                            public void onOkClicked() {
                                CustomProgress.showProgressDialog(getActivity(), getString(R.string.logging_out));
                                new ApiCalling(getActivity(), FragmentRestart.this).appLogout();
                            }
                        });
                        return;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            Parser parser=new Parser(getActivity(),response,null);
            String res = null;
            if(apiName.equalsIgnoreCase(getString(R.string.restart_url))){
                res = parser.parseRestartDevice();
                try {
                    CustomProgress.hideProgressDialog(getActivity());
                    IsApiRunning.setIsApiRunning(false);
                    // Only a result of 1, after trimming, counts as success. Any other result
                    // opens a dialog offering to retry or cancel.
                    if (res.trim().equalsIgnoreCase("1")) {
                        Myalert.alert(getActivity(), HomeActivity.list_main_model.get(position).getVehicleno() + " " + getString(R.string.restart_successfully));
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setMessage(getString(R.string.restart_alert) + model.getVehicleno());
                        builder.setPositiveButton(getString(R.string.retry), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                if (!new CheckInternet().hasConnection(getActivity())){
                                    Myalert.alert(getActivity(),getString(R.string.internet_error));
                                }else {
                                    // Retry reads the current position, so moving the picker
                                    // before retrying restarts a different vehicle.
                                    callRestartDeviceApi();
                                }

                            }
                        });
                        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        AlertDialog alert = builder.create();
                        alert.show();
                    }
                } catch (Exception e) {
                    // Any exception while showing the result is logged, and no message appears.
                    AppAplication.LogE(e);
                }

            }else if(apiName.equalsIgnoreCase(getResources().getString(R.string.api_logout))) {
                CustomProgress.hideProgressDialog(getActivity());
                IsApiRunning.setIsApiRunning(false);
                int logout = parser.parseLogout();
                if(logout == 1) {
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
                    // UpdateApp is read before being reset, because it decides whether
                    // UpdateAppActivity or MainActivity opens next; either way the host must be
                    // HomeActivity for the cast.
                    boolean isFromUpdateApp = prefs.getBoolean(Constants.UpdateApp,false);
                    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
                    editor.putBoolean(getResources().getString(R.string.is_logged_in), false);
                    editor.putString("login_data", "");
                    editor.putBoolean(Constants.UpdateApp,false);
                    editor.apply();
                    if(isFromUpdateApp) {
                        startActivity(new Intent(getActivity(),UpdateAppActivity.class));
                        ((HomeActivity)getActivity()).finish();
                    }else {
                        startActivity(new Intent(getActivity(),MainActivity.class));
                        ((HomeActivity)getActivity()).finish();
                    }
                }

            }

        }

    }

    @Override
    public void onReciveApiResult(String apiName, String response, String extra) {
        // These callbacks only hide the progress dialog.
        CustomProgress.hideProgressDialog(getActivity());


    }

    @Override
    public void onErorr(String apiName, String error) {
        CustomProgress.hideProgressDialog(getActivity());

    }

    @Override
    public void onErorr(String apiName, String error, String extra) {
        CustomProgress.hideProgressDialog(getActivity());

    }

}
