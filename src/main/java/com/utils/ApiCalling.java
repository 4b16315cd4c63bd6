/*
 * Builds and sends the app's server requests for login, vehicle lists, notifications, device
 * control, password and logout. The constructor loads the saved login snapshot once, from the
 * "login_data" preference. Each method then fills a list of key/value form fields and joins the
 * mainurl resource with an endpoint path (getUrlApi uses its own setting). It posts the fields
 * through Volley_request.Volley_postRequest, passing the same GetApiResult callback for every
 * call. Any exception inside a method is caught and only printed, so a failed build sends nothing
 * and reports nothing to the callback.
 */
package com.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.android.volley.requestqueue.GetApiResult;
import com.android.volley.requestqueue.KeyValuePair;
import com.android.volley.requestqueue.Volley_request;
import com.common.Preference;
import com.constants.App_SharedPreferences;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;
import com.model.LoginModel;
import com.model.NotificationSettings;
import com.model.VehicleListModel;
import com.stats.Statics;
import com.alvalio.kstechnosoft.R;

import java.util.ArrayList;

public class ApiCalling {

    /**
     * Used for every resource lookup and for preference access.
     */
    Context mContext;
    /**
     * Handed unchanged to every post, so one callback receives the responses of all calls made
     * through this instance.
     */
    GetApiResult mGetApiResult;
    /**
     * Deserialized once in the constructor and never reloaded, so a login saved after construction
     * is not seen until a new ApiCalling is built.
     */
    LoginModel mLoginModel;

    /**
     * Callers that need cid, database_name or auth_token from mLoginModel must construct this
     * after the login JSON has been stored.
     */
    public ApiCalling(Context context, GetApiResult apiResult) {
        this.mContext = context;
        this.mGetApiResult = apiResult;
        String json = "";
        // The application context is used so the default preference file is the same whichever
        // Activity or Service passed its context in.
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(mContext.getApplicationContext());
        json = sharedPref.getString("login_data", "");
        Gson gson = new Gson();
        mLoginModel = gson.fromJson(json, LoginModel.class);
    }

    /**
     * The login_from value is sent as its decimal text, for example 3 becomes "3".
     */
    public void callLoginApi(String username, String password, String accvess_token, int login_from) {
        try {
            App_SharedPreferences appSharedPreferences = new App_SharedPreferences(mContext, null);
            String gcmId = appSharedPreferences.getStringValue("gcmKey", "");
            // A missing or empty cached "gcmKey" triggers a fresh Firebase token fetch, which is
            // then cached for later logins.
            if (gcmId == null || gcmId.equalsIgnoreCase("")) {
                gcmId = FirebaseInstanceId.getInstance().getToken();
                appSharedPreferences.putStringValue("gcmKey", gcmId);
                // The "set_token" flag is raised only when the fetched token is non-empty; a null
                // token is still written to "gcmKey", so the next login fetches again.
                if (gcmId != null && !gcmId.equalsIgnoreCase(""))
                    appSharedPreferences.putBooleanValue("set_token", true);
            }
            ArrayList<KeyValuePair> list = new ArrayList<>();
            list.add(new KeyValuePair("user_name", username));
            list.add(new KeyValuePair("password", password));
            list.add(new KeyValuePair("access_token", accvess_token));
            list.add(new KeyValuePair("login_from", String.valueOf(login_from)));
            // This token comes from the separate Preference store under "push_token", not from the
            // gcmKey value sent as android_id below.
            list.add(new KeyValuePair("device_token", Preference.getInstance(mContext).getString("push_token")));
            list.add(new KeyValuePair("device_type", "2"));
            list.add(new KeyValuePair("nflag", "2"));

            // The android_id field carries the Firebase token resolved above, which may be null if
            // Firebase had none.
            list.add(new KeyValuePair("android_id", gcmId));

            String mUrl = mContext.getString(R.string.mainurl) + mContext.getString(R.string.signinurl);
            Volley_request.Volley_postRequest(mContext, mUrl, mContext.getString(R.string.signinurl), this.mGetApiResult, list, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The caller's loginFrom string becomes the field name, so the body is a single field such as
     * loginFrom=accessToken.
     */
    public void socialLogin(String accessToken, String loginFrom) {
        try {
            ArrayList<KeyValuePair> list = new ArrayList<>();
            list.add(new KeyValuePair(loginFrom, accessToken));
            String mUrl = mContext.getString(R.string.mainurl) + mContext.getString(R.string.signinurl);
            // The request goes to the sign-in URL but is tagged with api_social_login, so the
            // response is labelled differently from callLoginApi.
            Volley_request.Volley_postRequest(mContext, mUrl, mContext.getString(R.string.api_social_login), this.mGetApiResult, list, null);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Account fields come from the loginModel argument, while auth_token always comes from the
     * stored mLoginModel.
     */
    public void getVehicleList(LoginModel loginModel, String vehId) {
        try {
            ArrayList<KeyValuePair> list = new ArrayList<>();
            list.add(new KeyValuePair("cid", loginModel.getCid()));
            list.add(new KeyValuePair("database_name", loginModel.getDatabase_name()));
            list.add(new KeyValuePair("server_ip", loginModel.getServer_ip()));
            list.add(new KeyValuePair("is_login", loginModel.getIs_login()));
            list.add(new KeyValuePair("veh_id", vehId));
            list.add(new KeyValuePair("auth_token", mLoginModel.getAuth_token()));

            Log.e("Cid", "Cid" + loginModel.getCid());
            Log.e("database_name", "database_name" + loginModel.getDatabase_name());
            Log.e("server_ip", "server_ip" + loginModel.getServer_ip());
            Log.e("is_login", "is_login" + loginModel.getIs_login());
            Log.e("veh_id", "veh_id" + vehId);

            String mUrl = mContext.getString(R.string.mainurl) + mContext.getString(R.string.listurl);
            // A vehId of "0" is tagged as a full list request; any other id hits the same URL but
            // is tagged api_refresh. A null vehId throws here and no request is sent.
            if (vehId.equalsIgnoreCase("0"))
                Volley_request.Volley_postRequest(mContext, mUrl, mContext.getString(R.string.listurl), this.mGetApiResult, list, null);
            else
                Volley_request.Volley_postRequest(mContext, mUrl, mContext.getString(R.string.api_refresh), this.mGetApiResult, list, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dates and times are forwarded as the caller formatted them; nothing here parses or checks
     * them.
     */
    public void getUrlApi(LoginModel loginModel, String deviceId, String endDate, String endTime) {
        try {
            ArrayList<KeyValuePair> list = new ArrayList<>();
            list.add(new KeyValuePair("cid", loginModel.getCid()));
            list.add(new KeyValuePair("devid", deviceId));
            list.add(new KeyValuePair("enddate", endDate));
            list.add(new KeyValuePair("endtime", endTime));
            list.add(new KeyValuePair("auth_token", mLoginModel.getAuth_token()));

            // This endpoint is its own setting, location_share_url, rather than mainurl plus a
            // resource path, yet the request is still tagged with the listurl name.
            String mUrl = mContext.getString(R.string.location_share_url);
            Volley_request.Volley_postRequest(mContext, mUrl, mContext.getString(R.string.listurl), this.mGetApiResult, list, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void getNotificationList(LoginModel loginModel, String deviceId, int isPush) {
        try {
            ArrayList<KeyValuePair> list = new ArrayList<>();
            list.add(new KeyValuePair("cid", loginModel.getCid()));
            list.add(new KeyValuePair("database_name", loginModel.getDatabase_name()));
            // The devid field is omitted entirely when the id is null or empty, rather than sent
            // blank.
            if (deviceId != null && !deviceId.equalsIgnoreCase("")) {
                list.add(new KeyValuePair("devid", deviceId));
            }
            list.add(new KeyValuePair("auth_token", mLoginModel.getAuth_token()));
            String mUrl;
            // Only isPush equal to 1 selects api_notificaion; every other value, including 0 or
            // negatives, selects api_push_notification.
            if (isPush == 1) {
                mUrl = mContext.getString(R.string.mainurl) + mContext.getString(R.string.api_notificaion);
                Volley_request.Volley_postRequest(mContext, mUrl, mContext.getString(R.string.api_notificaion), this.mGetApiResult, list, null);
            } else {
                mUrl = mContext.getString(R.string.mainurl) + mContext.getString(R.string.api_push_notification);
                Volley_request.Volley_postRequest(mContext, mUrl, mContext.getString(R.string.api_push_notification), this.mGetApiResult, list, null);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends only cid and auth_token, with no device or database field.
     */
    public void getNotificationSettings(LoginModel loginModel) {
        try {
            ArrayList<KeyValuePair> list = new ArrayList<>();
            list.add(new KeyValuePair("cid", loginModel.getCid()));
            list.add(new KeyValuePair("auth_token", mLoginModel.getAuth_token()));
            String mUrl = mContext.getString(R.string.mainurl) + mContext.getString(R.string.api_notificaion_settings);
            Volley_request.Volley_postRequest(mContext, mUrl, mContext.getString(R.string.api_notificaion_settings), this.mGetApiResult, list, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each setting is written with String.valueOf, so the server receives the getters' text forms
     * rather than typed values.
     */
    public void updateNotificationSettings(LoginModel loginModel, NotificationSettings notificationSettings) {
        try {
            ArrayList<KeyValuePair> list = new ArrayList<>();
            list.add(new KeyValuePair("cid", loginModel.getCid()));
            list.add(new KeyValuePair("battery", String.valueOf(notificationSettings.getBatteryStatus())));
            list.add(new KeyValuePair("sos", String.valueOf(notificationSettings.getSosStatus())));
            list.add(new KeyValuePair("nodata", String.valueOf(notificationSettings.getTransmissionStatus())));
            list.add(new KeyValuePair("geo_in", String.valueOf(notificationSettings.isFenceIn())));
            list.add(new KeyValuePair("geo_out", String.valueOf(notificationSettings.isFenceOut())));
            list.add(new KeyValuePair("ign_off", String.valueOf(notificationSettings.isIgnitionOff())));
            list.add(new KeyValuePair("ign_on", String.valueOf(notificationSettings.isIgnitionOn())));
            list.add(new KeyValuePair("overspeed", String.valueOf(notificationSettings.isOverSpeed())));
            list.add(new KeyValuePair("veh_maintenance", String.valueOf(notificationSettings.isVehicleMaintence())));
            // The sms_noty field is filled from isPushNotification.
            list.add(new KeyValuePair("sms_noty", String.valueOf(notificationSettings.isPushNotification())));
            list.add(new KeyValuePair("auth_token", mLoginModel.getAuth_token()));
            String mUrl = mContext.getString(R.string.mainurl) + mContext.getString(R.string.api_update_notification_settings);
            Volley_request.Volley_postRequest(mContext, mUrl, mContext.getString(R.string.api_update_notification_settings), this.mGetApiResult, list, null);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Every account field is read from the stored mLoginModel; only the device id comes from the
     * caller.
     */
    public void restartDevice(String devid) {
        try {
            // The constructor argument is only an initial capacity; the list grows to hold all
            // five fields.
            ArrayList<KeyValuePair> list = new ArrayList<>(2);
            list.add(new KeyValuePair("cid", mLoginModel.getCid()));
            list.add(new KeyValuePair("database_name", mLoginModel.getDatabase_name()));
            list.add(new KeyValuePair("server_ip", mLoginModel.getServer_ip()));
            list.add(new KeyValuePair("devid", devid));
            list.add(new KeyValuePair("auth_token", mLoginModel.getAuth_token()));
            String mUrl = mContext.getResources().getString(R.string.mainurl) + mContext.getString(R.string.restart_url);
            Volley_request.Volley_postRequest(mContext, mUrl, mContext.getString(R.string.restart_url), this.mGetApiResult, list, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The btnPressed text is passed through unchanged as btn_pressed, so the caller decides which
     * control command is meant.
     */
    public void vehicleControl(VehicleListModel vehicleListModel, String vcPassword, String btnPressed) {
        try {
            ArrayList<KeyValuePair> list = new ArrayList<>(2);
            list.add(new KeyValuePair("cid", mLoginModel.getCid()));
            list.add(new KeyValuePair("database_name", mLoginModel.getDatabase_name()));
            // server_ip here is read from the shared Statics.model rather than mLoginModel, so
            // that static must already be set or the call throws before posting.
            list.add(new KeyValuePair("server_ip", Statics.model.getServer_ip()));
            list.add(new KeyValuePair("devid", vehicleListModel.getDevid()));
            list.add(new KeyValuePair("vc_password", vcPassword));
            list.add(new KeyValuePair("btn_pressed", btnPressed));
            list.add(new KeyValuePair("auth_token", mLoginModel.getAuth_token()));
            String mUrl = mContext.getResources().getString(R.string.mainurl) + mContext.getResources().getString(R.string.vc_url);
            Volley_request.Volley_postRequest(mContext, mUrl, mContext.getResources().getString(R.string.vc_url), this.mGetApiResult, list, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The value argument is sent as the "stop" field along with the vehicle control password.
     */
    public void stopTracking(VehicleListModel vehicleListModel, String vcPassword, String value) {
        try {
            ArrayList<KeyValuePair> list = new ArrayList<>(2);
            list.add(new KeyValuePair("cid", mLoginModel.getCid()));
            list.add(new KeyValuePair("database_name", mLoginModel.getDatabase_name()));
            list.add(new KeyValuePair("server_ip", mLoginModel.getServer_ip()));
            list.add(new KeyValuePair("devid", vehicleListModel.getDevid()));
            list.add(new KeyValuePair("vc_password", vcPassword));
            list.add(new KeyValuePair("stop", value));
            list.add(new KeyValuePair("auth_token", mLoginModel.getAuth_token()));
            String mUrl = mContext.getResources().getString(R.string.mainurl) + mContext.getResources().getString(R.string.stop_track);
            Volley_request.Volley_postRequest(mContext, mUrl, mContext.getResources().getString(R.string.stop_track), this.mGetApiResult, list, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void changePassword(String oldPassword, String newPassword) {
        try {
            ArrayList<KeyValuePair> list = new ArrayList<>(3);
            // The user_id field is filled with the customer id from the stored login.
            list.add(new KeyValuePair("user_id", mLoginModel.getCid()));
            list.add(new KeyValuePair("existing_password", oldPassword));
            list.add(new KeyValuePair("new_password", newPassword));
            list.add(new KeyValuePair("auth_token", mLoginModel.getAuth_token()));
            String mUrl = mContext.getResources().getString(R.string.mainurl) + mContext.getResources().getString(R.string.api_changepass);
            Volley_request.Volley_postRequest(mContext, mUrl, mContext.getResources().getString(R.string.api_changepass), this.mGetApiResult, list, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void appLogout() {
        try {
            ArrayList<KeyValuePair> list = new ArrayList<>(3);
            list.add(new KeyValuePair("cid", mLoginModel.getCid()));
            list.add(new KeyValuePair("admin_user", mLoginModel.getAdmin_user()));
            list.add(new KeyValuePair("nflag", "2"));
            // A null token is replaced with an empty string on the in-memory model only, so the
            // field is never sent as null; the saved preference JSON is not changed.
            if (mLoginModel.getAuth_token() == null || mLoginModel.getAuth_token().equalsIgnoreCase("")) {
                mLoginModel.setAuth_token("");
            }
            list.add(new KeyValuePair("auth_token", mLoginModel.getAuth_token()));
            String mUrl = mContext.getResources().getString(R.string.mainurl) + mContext.getResources().getString(R.string.api_logout);
            Volley_request.Volley_postRequest(mContext, mUrl, mContext.getResources().getString(R.string.api_logout), this.mGetApiResult, list, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Registers the given id as android_id for notifications, using the same cid, admin_user and
     * nflag fields as logout.
     */
    public void setDeviceId(String deviceID) {
        try {
            ArrayList<KeyValuePair> list = new ArrayList<>();
            list.add(new KeyValuePair("cid", mLoginModel.getCid()));
            list.add(new KeyValuePair("admin_user", mLoginModel.getAdmin_user()));
            list.add(new KeyValuePair("nflag", "2"));
            list.add(new KeyValuePair("android_id", deviceID));
            list.add(new KeyValuePair("auth_token", mLoginModel.getAuth_token()));
            String mUrl = mContext.getResources().getString(R.string.mainurl) + mContext.getResources().getString(R.string.api_notification_dev_id);
            Volley_request.Volley_postRequest(mContext, mUrl, mContext.getResources().getString(R.string.api_notification_dev_id), this.mGetApiResult, list, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The step number chooses which fields go in the body and is also sent as "flag".
     */
    public void forgotPasswordApi(int step, String cid, String username, String email,
                                  String mobile, String otp, String password) {
        ArrayList<KeyValuePair> list;
        try {
            list = new ArrayList<>();
            // Step 1 asks for a reset. With username "bob", email "" and mobile "555", only
            // username, mobile and flag=1 are sent. A null email or mobile throws here instead,
            // and nothing is posted.
            if (step == 1) {
                list.add(new KeyValuePair("username", username));
                if (!email.isEmpty())
                    list.add(new KeyValuePair("email", email));
                if (!mobile.isEmpty())
                    list.add(new KeyValuePair("mobile", mobile));
                list.add(new KeyValuePair("flag", step + ""));
            } else if (step == 2) {
                list.add(new KeyValuePair("username", username));
                list.add(new KeyValuePair("otp", otp));
                list.add(new KeyValuePair("flag", step + ""));
            } else if (step == 3) {
                list.add(new KeyValuePair("cid", cid));
                list.add(new KeyValuePair("new_password", password));
                list.add(new KeyValuePair("flag", step + ""));
            }
            // A step other than 1, 2 or 3 still reaches this post, with an empty field list.
            String strUrl = mContext.getResources().getString(R.string.mainurl) + mContext.getResources().getString(R.string.forgotPassword);
            Volley_request.Volley_postRequest(mContext, strUrl, mContext.getResources().getString(R.string.forgotPassword), mGetApiResult, list, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The endpoint path read here is used both to build the URL and as the request tag.
     */
    public void checkSocialStatus() {
        try {
            String url = mContext.getResources().getString(R.string.is_fb_login);
            String strUrl = mContext.getResources().getString(R.string.mainurl) + url;
            DebugLog.d("Api url " + strUrl);
            // A null field list is passed, so the request carries no form fields.
            Volley_request.Volley_postRequest(mContext, strUrl, url, this.mGetApiResult, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
