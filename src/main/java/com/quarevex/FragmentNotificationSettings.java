/*
 * Loads the user's alert settings from the server and shows them as switches, status labels and a
 * two-way SMS/push toggle. The user edits them in memory and saves them back to the server. Login
 * data stored as JSON in the default shared preferences is parsed into mLoginModel and sent with
 * each request. Replies come back through onReciveApiResult, which fills notificationSettings and
 * redraws the view. Until the first reply arrives, notificationSettings is null and the toggle,
 * switch and save handlers do nothing. A reply saying the session has ended starts a logout, and
 * the logout reply clears the stored login and moves to another activity.
 */
package com.quarevex;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SwitchCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.requestqueue.GetApiResult;
import com.constants.Constants;
import com.google.gson.Gson;
import com.model.LoginModel;
import com.model.NotificationSettings;
import com.parser.Parser;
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
 * The fragment is its own click, switch and API-result listener, so each callback picks its action
 * by view id or API name.
 */
public class FragmentNotificationSettings extends Fragment implements View.OnClickListener,CompoundButton.OnCheckedChangeListener,GetApiResult {

    View mView;
    private TextView tv_sms;
    private TextView tv_pushNotification,tv_rules;
    private TextView tv_battery_status;
    private TextView tv_sos_status;
    private TextView tv_transmission_status;
    private Button btn_save;
    private LoginModel mLoginModel;
    private ApiCalling apiCalling;
    private SwitchCompat switch_overSpeed,switch_ignition_on,switch_ignition_off,switch_fence_in,switch_fence_out,switch_vehicle_maintence;
    /**
     * Server copy of the settings, null until the first fetch reply is parsed; the handlers change
     * it in place and sendStatus posts it as it stands.
     */
    private NotificationSettings notificationSettings;
    private LinearLayout ll_pushNotification;
    private static final String TAG = FragmentNotificationSettings.class.getSimpleName();
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_notification_setting, null);
        initView();
        return mView;
    }

    private void initView() {
        // login_data holds LoginModel as JSON; when it is absent the empty default is parsed, and
        // Gson returns null for empty input, so mLoginModel is then null.
        SharedPreferences sharedPreferences= PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
        String login_str = sharedPreferences.getString("login_data", "");
        Gson gson = new Gson();
        mLoginModel = gson.fromJson(login_str, LoginModel.class);
        // This fragment is passed as the result listener, so both the fetch reply and the update
        // reply come back to onReciveApiResult.
        apiCalling=new ApiCalling(getActivity(),this);
        tv_sms = (TextView) mView.findViewById(R.id.tv_sms);
        tv_sms.setOnClickListener(this);
        tv_pushNotification = (TextView) mView.findViewById(R.id.tv_pushNotification);
        tv_pushNotification.setOnClickListener(this);
        tv_battery_status= (TextView) mView.findViewById(R.id.tv_battery_status);
        tv_sos_status= (TextView) mView.findViewById(R.id.tv_sos_status);
        tv_transmission_status= (TextView) mView.findViewById(R.id.tv_transmission_status);
        switch_overSpeed= (SwitchCompat) mView.findViewById(R.id.switch_overSpeed);
        switch_overSpeed.setOnCheckedChangeListener(this);
        switch_ignition_on= (SwitchCompat) mView.findViewById(R.id.switch_ignition_on);
        switch_ignition_on.setOnCheckedChangeListener(this);
        switch_ignition_off= (SwitchCompat) mView.findViewById(R.id.switch_ignition_off);
        switch_ignition_off.setOnCheckedChangeListener(this);
        switch_fence_in= (SwitchCompat) mView.findViewById(R.id.switch_fence_in);
        switch_fence_in.setOnCheckedChangeListener(this);
        switch_fence_out= (SwitchCompat) mView.findViewById(R.id.switch_fence_out);
        switch_fence_out.setOnCheckedChangeListener(this);
        switch_vehicle_maintence= (SwitchCompat) mView.findViewById(R.id.switch_vehicle_maintence);
        switch_vehicle_maintence.setOnCheckedChangeListener(this);
        ll_pushNotification= (LinearLayout) mView.findViewById(R.id.ll_pushNotification);
        btn_save= (Button) mView.findViewById(R.id.btn_save);
        btn_save.setOnClickListener(this);
        // The first 18 characters of the rules string become a link that opens
        // FragmentNotificationRules in frame_app; the string must be at least that long or setSpan
        // throws.
        SpannableString ss = new SpannableString(getString(R.string.notification_rules));
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Utils.ShowFragment(new FragmentNotificationRules(), R.id.frame_app, null, getActivity(), "fragmentNotificationRules");
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // Setting the colour after the superclass call keeps the default link styling but
                // paints the text c_blue.
                ds.setColor(getResources().getColor(R.color.c_blue));
            }
        };
        ss.setSpan(clickableSpan, 0, 18, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv_rules= (TextView) mView.findViewById(R.id.tv_rules);
        tv_rules.setText(ss);
        // Without LinkMovementMethod the span is drawn, but taps on it never reach its onClick.
        tv_rules.setMovementMethod(LinkMovementMethod.getInstance());
        // The fetch starts only after every view and listener above is bound, so the reply can
        // safely redraw them in updateView.
        callNotificationSettingsApi();

    }

    /**
     * Shows a progress dialog and sets the running flag before the fetch; onReciveApiResult hides
     * the dialog. With no connection only an alert appears and the settings stay null.
     */
    void callNotificationSettingsApi(){
        if(new CheckInternet().hasConnection(getActivity())){
            IsApiRunning.setIsApiRunning(true);
            CustomProgress.showProgressDialog(getActivity(), "");
            apiCalling.getNotificationSettings(mLoginModel);
        }else {
            Myalert.alert(getActivity(),getString(R.string.internet_error));
        }

    }

    @Override
    public void onClick(View v) {
        // The two text views work as a segmented control: choosing one sets pushNotification to 0
        // for tv_sms or 1 for tv_pushNotification, fills that side, outlines the other, and shows
        // ll_pushNotification only for 1.
        switch (v.getId()) {
            case R.id.tv_sms:
                if (notificationSettings == null) {
                    break;
                }
                notificationSettings.setPushNotification(0);
                tv_sms.setBackgroundResource(R.drawable.rounded_left_fill);
                tv_sms.setTextColor(Color.WHITE);
                tv_pushNotification.setTextColor(ColorStateList.valueOf(getResources().getColor(R.color.textcolor)));
                tv_pushNotification.setBackgroundResource(R.drawable.rounded_right_holo);
                ll_pushNotification.setVisibility(View.GONE);
                break;
            case R.id.tv_pushNotification:
                if (notificationSettings == null) {
                    break;
                }
                notificationSettings.setPushNotification(1);
                tv_sms.setBackgroundResource(R.drawable.rounded_left_holo);
                tv_pushNotification.setBackgroundResource(R.drawable.rounded_right_fill);
                tv_pushNotification.setTextColor(Color.WHITE);
                tv_sms.setTextColor(ColorStateList.valueOf(getResources().getColor(R.color.textcolor)));
                ll_pushNotification.setVisibility(View.VISIBLE);
                break;
            // Edits made with the toggle or switches are sent to the server only from here.
            case R.id.btn_save:
                sendStatus();
        }

    }

    private void sendStatus() {
        if (new CheckInternet().hasConnection(getActivity())) {
            // Before the settings have loaded there is nothing to save, so no dialog is shown
            // that no API reply would come to hide.
            if(notificationSettings!=null){
                IsApiRunning.setIsApiRunning(true);
                CustomProgress.showProgressDialog(getActivity(), "");
                apiCalling.updateNotificationSettings(mLoginModel,notificationSettings);
            }

        } else {
            Myalert.alert(getActivity(), getString(R.string.internet_error));
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // settings not loaded yet, nothing to update
        if (notificationSettings == null) {
            return;
        }
        switch (buttonView.getId()){
            case R.id.switch_overSpeed:
                Log.d(TAG,"over spped called"+isChecked);
                notificationSettings.setOverSpeed(isChecked?0:1);
                break;
            case R.id.switch_ignition_on:
                Log.d(TAG,"over spped called"+isChecked);
                notificationSettings.setIgnitionOn(isChecked?0:1);
                break;
            case R.id.switch_ignition_off:
                notificationSettings.setIgnitionOff(isChecked?0:1);
                break;
            case R.id.switch_fence_in:
                notificationSettings.setFenceIn(isChecked?0:1);
                break;
            case R.id.switch_fence_out:
                notificationSettings.setFenceOut(isChecked?0:1);
                break;
            case R.id.switch_vehicle_maintence:
                notificationSettings.setVehicleMaintence(isChecked?0:1);
                break;

        }

    }

    @Override
    public void onReciveApiResult(String apiName, String data) {
        // The dialog is hidden first, so it closes for every reply, including session-expired and
        // logout replies.
        CustomProgress.hideProgressDialog(getActivity());
        Log.d(TAG,"api res"+data);
        if(data!=null){
            try {
                // Each reply is first read as a JSON array whose first object has is_login. A
                // reply in any other form throws here; the exception is only printed, and
                // processing goes on to the parser.
                if(!data.isEmpty()) {
                    JSONObject obj = new JSONArray(data).getJSONObject(0);
                    // An is_login of 0 means the session has ended. An alert is shown, and on OK a
                    // logout is sent with this fragment as listener, so its reply returns here
                    // under the logout API name.
                    if(obj!=null&& obj.getInt("is_login")==0) {
                        Myalert.alert(getContext(), getContext().getString(R.string.session_expired), new Myalert.OkListener() {
                            @Override
                            public void onOkClicked() {
                                CustomProgress.showProgressDialog(getActivity(), getString(R.string.logging_out));
                                CustomProgress.showProgressDialog(getActivity(), getString(R.string.logging_out));
                                new ApiCalling(getActivity(), FragmentNotificationSettings.this).appLogout();
                            }
                        });
                        return;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            Parser parser=new Parser(getActivity(),data,null);
            // API names are matched to string resources ignoring case; a reply for any other name
            // is parsed and then ignored.
            if(apiName.equalsIgnoreCase(getString(R.string.api_notificaion_settings))) {
                notificationSettings = parser.parseNotificationSettings();
                // If parsing yields null, updateView leaves the screen unchanged.
                updateView();
            }
            else if(apiName.equalsIgnoreCase(getResources().getString(R.string.api_logout))) {
                int logout = parser.parseLogout();
                if(logout == 1) {
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
                    // UpdateApp is read before the editor resets it to false, because the saved
                    // value decides which activity opens next.
                    boolean isFromUpdateApp = prefs.getBoolean(Constants.UpdateApp,false);
                    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
                    editor.putBoolean(getResources().getString(R.string.is_logged_in), false);
                    editor.putString("login_data", "");
                    editor.putBoolean(Constants.UpdateApp,false);
                    editor.apply();
                    // The host must be HomeActivity, because it is cast to finish it after the
                    // next activity is started.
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

    /**
     * Status labels follow the same inverted code as the switches: 0 shows ON or checked, and any
     * other value shows OFF or unchecked. A setChecked that changes state fires onCheckedChanged,
     * which writes the same value back because notificationSettings is already set.
     */
    private void updateView(){
       if(notificationSettings!=null){
           String status=notificationSettings.getBatteryStatus()==0?"ON":"OFF";
           tv_battery_status.setText(status);
            status=notificationSettings.getSosStatus()==0?"ON":"OFF";
           tv_sos_status.setText(status);
           status=notificationSettings.getTransmissionStatus()==0?"ON":"OFF";
           tv_transmission_status.setText(status);
           boolean overspeed=notificationSettings.isOverSpeed()==0?true:false;
           switch_overSpeed.setChecked(overspeed);
           boolean ignitionOff=notificationSettings.isIgnitionOff()==0?true:false;
           switch_ignition_off.setChecked(ignitionOff);
           boolean ignitionOn=notificationSettings.isIgnitionOn()==0?true:false;
           switch_ignition_on.setChecked(ignitionOn);
           boolean fenceIn=notificationSettings.isFenceIn()==0?true:false;
           switch_fence_in.setChecked(fenceIn);
           boolean fenceOut=notificationSettings.isFenceOut()==0?true:false;
           switch_fence_out.setChecked(fenceOut);
           boolean vehicleMaintenace=notificationSettings.isVehicleMaintence()==0?true:false;
           switch_vehicle_maintence.setChecked(vehicleMaintenace);
           // Only a value of exactly 1 selects the push side; any other value gets the SMS styling
           // with the push options hidden.
           if(notificationSettings.isPushNotification()==1){
               tv_sms.setBackgroundResource(R.drawable.rounded_left_holo);
               tv_pushNotification.setBackgroundResource(R.drawable.rounded_right_fill);
               tv_pushNotification.setTextColor(Color.WHITE);
               tv_sms.setTextColor(ColorStateList.valueOf(getResources().getColor(R.color.textcolor)));
               ll_pushNotification.setVisibility(View.VISIBLE);
           }else {
               tv_sms.setBackgroundResource(R.drawable.rounded_left_fill);
               tv_pushNotification.setBackgroundResource(R.drawable.rounded_right_holo);
               tv_sms.setTextColor(Color.WHITE);
               tv_pushNotification.setTextColor(ColorStateList.valueOf(getResources().getColor(R.color.textcolor)));
               ll_pushNotification.setVisibility(View.GONE);
           }

       }
    }
    /**
     * Results that carry an extra argument, and both error callbacks, take no action on this
     * screen.
     */
    @Override
    public void onReciveApiResult(String apiName, String data, String extra) {

    }

    @Override
    public void onErorr(String apiName, String error) {

    }

    @Override
    public void onErorr(String apiName, String error, String extra) {

    }
}
