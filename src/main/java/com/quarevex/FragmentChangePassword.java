/*
 * Collects the old password and the new one twice, checks them on the device, then sends old and
 * new through ApiCalling.changePassword. A progress dialog and the shared IsApiRunning flag mark
 * the request until a callback arrives. Each reply comes back to onReciveApiResult, which first
 * looks for an expired session, then either reads the change-password object or finishes a logout.
 * A success clears the fields, records in the stored login and in Statics.model that the password
 * was changed, and hands control to HomeActivity.showVehicles.
 */
package com.quarevex;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.requestqueue.GetApiResult;
import com.constants.Constants;
import com.google.gson.Gson;
import com.model.ChangePass;
import com.model.LoginModel;
import com.parser.Parser;
import com.stats.Statics;
import com.alvalio.kstechnosoft.AppAplication;
import com.alvalio.kstechnosoft.HomeActivity;
import com.alvalio.kstechnosoft.MainActivity;
import com.alvalio.kstechnosoft.R;
import com.alvalio.kstechnosoft.UpdateAppActivity;
import com.utils.ApiCalling;
import com.utils.CustomProgress;
import com.utils.Utils;

import mylib.CheckInternet;
import mylib.IsApiRunning;
import mylib.Myalert;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Changes the password: old, new and confirm -> ApiCalling.changePassword, whose reply
 * {"error", "msg"} ("error" "0" on success) fills a ChangePass. HomeActivity forces this screen
 * while the stored login has changePassFlag 0; a success sets the flag to 1 in login_data and
 * Statics.model and opens the vehicles.
 */
public class FragmentChangePassword extends Fragment implements GetApiResult {
    View mView;
    EditText et_old_password, et_new_password, et_confirm_password;
    Button btn_change_password;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_change_password, null);
        AppAplication.callTrackerToSendInfo(getActivity(), "", "Change password");
        et_old_password = (EditText) mView.findViewById(R.id.et_old_password);
        et_new_password = (EditText) mView.findViewById(R.id.et_new_password);
        et_confirm_password = (EditText) mView.findViewById(R.id.et_confirm_password);
        btn_change_password = (Button) mView.findViewById(R.id.btn_change_password);
        btn_change_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.HideKeyboardMain(getActivity(), btn_change_password);
                String oldPassword = et_old_password.getText().toString();
                String newPassword = et_new_password.getText().toString();
                String confirmPassword = et_confirm_password.getText().toString();
                // The checks run in this order and stop at the first failure. trim is used only to
                // treat blank input as empty, so a password of spaces counts as empty, while the
                // values sent keep any spaces.
                if (oldPassword.trim().equalsIgnoreCase("")) {
                    Myalert.alert(getActivity(), getString(R.string.cp_old_password_empty));
                } else if (newPassword.trim().equalsIgnoreCase("")) {
                    Myalert.alert(getActivity(), getString(R.string.cp_new_password_empty));
                } else if (confirmPassword.trim().equalsIgnoreCase("")) {
                    Myalert.alert(getActivity(), getString(R.string.cp_confirm_password_empty));
                } else if (!newPassword.equals(confirmPassword)) {
                    // The mismatch check compares the untrimmed text, so "abc " and "abc" differ,
                    // and only the confirm field is cleared for retyping.
                    Myalert.alert(getActivity(), getString(R.string.cp_password_mismatch));
                    et_confirm_password.setText("");
                } else if (!new CheckInternet().hasConnection(getActivity())) {
                    Myalert.alert(getActivity(), getString(R.string.internet_error));
                } else {
                    CustomProgress.showProgressDialog(getActivity(), getString(R.string.just_a_moment));
                    // IsApiRunning stays true until one of the four callbacks below resets it;
                    // ApiCalling reports back to this fragment as its GetApiResult.
                    IsApiRunning.setIsApiRunning(true);
                    new ApiCalling(getActivity(), FragmentChangePassword.this).changePassword(oldPassword, newPassword);
                }
            }
        });
        return mView;
    }

    /**
     * Marks the stored login (login_data and Statics.model) as having changed its password, so
     * HomeActivity no longer forces this screen.
     */
    private void saveChangePassFlag() {
        // Reads the login JSON from the default preferences; when nothing is stored, Gson gives
        // null and login_data is left untouched.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        LoginModel loginModel = new Gson().fromJson(prefs.getString("login_data", ""), LoginModel.class);
        if (loginModel != null) {
            loginModel.setChangePassFlag(1);
            SharedPreferences.Editor editor = prefs.edit();
            // The whole model is written back with the new flag, and commit finishes the write
            // before returning, so the stored login already carries flag 1 when the next screen
            // opens.
            editor.putString("login_data", new Gson().toJson(loginModel));
            editor.commit();
        }
        // Statics.model is the model HomeActivity restored from login_data
        if (Statics.model != null) {
            Statics.model.setChangePassFlag(1);
        }
    }

    /**
     * Opens the start view as HomeActivity does when no password change is due: the saved mode,
     * or the list, stored as the default mode, when none is saved yet.
     */
    private void showVehicles() {
        // These are the activity's own preferences from Activity.getPreferences, not the default
        // file that holds login_data.
        SharedPreferences modePrefs = getActivity().getPreferences(Context.MODE_PRIVATE);
        // An empty stored mode means none was ever chosen, so the list mode string is saved as the
        // default before HomeActivity opens the vehicles.
        if (modePrefs.getString(getResources().getString(R.string.mode), "").equalsIgnoreCase("")) {
            SharedPreferences.Editor editor = modePrefs.edit();
            editor.putString(getResources().getString(R.string.mode), getResources().getString(R.string.inlist));
            editor.commit();
        }
        ((HomeActivity) getActivity()).showVehicles();
    }

    @Override
    public void onReciveApiResult(String apiName, String result) {
        // Every reply ends the request first, whatever its content, so the dialog and the flag are
        // cleared even when parsing below fails.
        CustomProgress.hideProgressDialog(getActivity());
        IsApiRunning.setIsApiRunning(false);
        if (result != null) {
            try {
                // An expired session (first array element with is_login 0) ends here with a logout
                // prompt; the change-password reply is an object and passes on.
                if (!result.isEmpty()) {
                    // A first element without is_login also throws here, and the catch lets that
                    // reply through to the branches below.
                    JSONObject jsonObject = new JSONArray(result).getJSONObject(0);
                    if (jsonObject != null && jsonObject.getInt("is_login") == 0) {
                        Myalert.alert(getContext(), getContext().getString(R.string.session_expired), new Myalert.OkListener() {
                            @Override
                            public void onOkClicked() {
                                CustomProgress.showProgressDialog(getActivity(), getString(R.string.logging_out));
                                new ApiCalling(getActivity(), FragmentChangePassword.this).appLogout();
                            }
                        });
                        return;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The parser is built for every reply but only used in the logout branch.
            Parser parser = new Parser(getActivity(), result, null);
            if (apiName.equalsIgnoreCase(getString(R.string.api_changepass))) {
                ChangePass changePass = new ChangePass();
                try {
                    // A reply that is not an object, or lacks "error" or "msg", ends with the
                    // server-error alert and changes nothing.
                    JSONObject jObject = new JSONObject(result);
                    changePass.setError(jObject.getString("error"));
                    changePass.setMsg(jObject.getString("msg"));
                } catch (Exception e) {
                    e.printStackTrace();
                    Myalert.alert(getActivity(), getString(R.string.server_error));
                    return;
                }
                // The server's message is shown on success and failure alike. Only error "0" after
                // trim counts as success, so " 0" passes, while "1" or any other value leaves the
                // fields and the stored flag as they were.
                Myalert.alert(getActivity(), changePass.getMsg());
                if (changePass.getError().trim().equalsIgnoreCase("0")) {
                    et_old_password.setText("");
                    et_new_password.setText("");
                    et_confirm_password.setText("");
                    // saveChangePassFlag runs before showVehicles, so the flag is already 1 when
                    // HomeActivity opens the start view.
                    saveChangePassFlag();
                    showVehicles();
                }
            } else if (apiName.equalsIgnoreCase(getResources().getString(R.string.api_logout))) {
                if (parser.parseLogout() == 1) {
                    // The forced-update flag is read before the editor below resets it, so the
                    // choice of next screen uses its value from before logout.
                    boolean isFromForcefullyUpdate = PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean(Constants.UpdateApp, false);
                    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
                    editor.putBoolean(getResources().getString(R.string.is_logged_in), false);
                    editor.putString("login_data", "");
                    editor.putBoolean(Constants.UpdateApp, false);
                    editor.apply();

                    // After a forced update the update screen opens, otherwise the sign-in screen;
                    // either way HomeActivity is finished so back cannot return to it.
                    if (isFromForcefullyUpdate) {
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
     * The three-argument reply and both error callbacks only end the request. They close the
     * dialog and reset IsApiRunning, show nothing, and leave the fields filled, so the user can
     * press the button again.
     */
    @Override
    public void onReciveApiResult(String apiName, String result, String extra) {
        CustomProgress.hideProgressDialog(getActivity());
        IsApiRunning.setIsApiRunning(false);
    }

    @Override
    public void onErorr(String apiName, String error) {
        CustomProgress.hideProgressDialog(getActivity());
        IsApiRunning.setIsApiRunning(false);
    }

    @Override
    public void onErorr(String apiName, String error, String extra) {
        CustomProgress.hideProgressDialog(getActivity());
        IsApiRunning.setIsApiRunning(false);
    }
}
