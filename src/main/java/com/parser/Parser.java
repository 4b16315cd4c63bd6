package com.parser;

import android.content.Context;

import com.model.LoginModel;
import com.model.MainNotificationModel;
import com.model.Notification;
import com.model.NotificationSettings;
import com.model.VehicleListModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Reads one server reply into the app's models. Each parse method reads the reply given at
 * construction; none of them throws.
 */
public class Parser {

    /**
     * Told when a reply asks for the app to be updated.
     */
    public interface UpdateApp {
        /**
         * Called at most once per parseAllTaxiList, and before the vehicles are read.
         */
        public void updateListener();
    }

    Context mContext;
    String mResponse;
    UpdateApp mUpdateApp;

    /**
     * updateApp may be null when the caller does not act on update requests.
     */
    public Parser(Context context, String response, UpdateApp updateApp) {
        // The reply is not parsed here. Each parse method reads the whole string again.
        this.mContext = context;
        this.mResponse = response;
        this.mUpdateApp = updateApp;
    }

    /**
     * The reply's first object: element 0 of an array, or the object itself.
     */
    private JSONObject firstObject() throws JSONException {
        // JSONTokener accepts either an array or an object. An empty reply throws.
        Object json = new JSONTokener(mResponse).nextValue();
        if (json instanceof JSONArray) {
            // An empty array, or a first element that is not an object, throws here. Callers then
            // fall back as for a reply that is not JSON.
            return ((JSONArray) json).getJSONObject(0);
        } else if (json instanceof JSONObject) {
            return (JSONObject) json;
        }
        // A bare string, number, boolean or null reply also ends here.
        throw new JSONException("reply is neither an array nor an object");
    }

    /**
     * Sign-in reply, an array whose first element holds the account. Returns null when is_login
     * is "0" (wrong credentials, or a social account not linked yet). Any other reply that lacks
     * one of the fields, is empty or is not such an array gives a model whose is_login is null.
     */
    public LoginModel parseLogin() {
        LoginModel model = new LoginModel();
        try {
            // Unlike firstObject, only an array is accepted; an object reply goes to the catch.
            JSONObject json_data = new JSONArray(mResponse).getJSONObject(0);
            // is_login is checked before any other key, so a "0" reply needs no other field.
            if (json_data.getString("is_login").equalsIgnoreCase("0")) {
                return null;
            }
            model.setCid(json_data.getString("cid"));
            model.setCusername(json_data.getString("cusername"));
            model.setCname(json_data.getString("cname"));
            model.setCemail(json_data.getString("cemail"));
            model.setCmobno(json_data.getString("cmobno"));
            model.setDatabase_name(json_data.getString("database_name"));
            model.setServer_ip(json_data.getString("server_ip"));
            model.setVc_password(json_data.getString("vc_password"));
            model.setGmt_time(json_data.getString("gmt_time"));
            model.setIs_TnC(json_data.getString("is_TnC"));
            model.setToken(json_data.getString("token"));
            model.setAuth_token(json_data.getString("auth_token"));
            model.setAdmin_user(json_data.getString("admin_user"));
            // getInt also takes a numeric string such as "3". A non-numeric value throws.
            model.setChangePassFlag(json_data.getInt("changePassFlag"));
            model.setSaveDataDays(json_data.getInt("saveDataDays"));
            // is_login is set last, so a model with a non-null is_login has every field filled.
            model.setIs_login(json_data.getString("is_login"));
        } catch (Exception e) {
            e.printStackTrace();
            // A fresh model drops the fields read before the failure. Callers detect this case by
            // is_login being null.
            model = new LoginModel();
            model.setIs_login(null);
        }
        return model;
    }

    /**
     * Logout reply: the logout value of its first object, 1 when the server signed the device
     * out; 0 for a reply without it.
     */
    public int parseLogout() {
        try {
            // getInt also takes "1" sent as a string.
            return firstObject().getInt("logout");
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Vehicle list reply, an array of vehicles with the keys GetAllList reads. When its first
     * object has update_app "1" the server asks for an app update, and the UpdateApp listener is
     * told before the vehicles are read. A reply that is an object (an error_msg reply) or not
     * JSON gives an empty list. Every key is required; a vehicle lacking one ends the list there.
     * Never null.
     */
    public ArrayList<VehicleListModel> parseAllTaxiList() {
        ArrayList<VehicleListModel> main_model = new ArrayList<VehicleListModel>();
        try {
            Object json = new JSONTokener(mResponse).nextValue();
            JSONObject first = null;
            if (json instanceof JSONArray) {
                // optJSONObject gives null for an empty array or a non-object first element; then
                // no update check is done.
                first = ((JSONArray) json).optJSONObject(0);
            } else if (json instanceof JSONObject) {
                first = (JSONObject) json;
            }
            // The update check runs before the list is read, and also for an object reply.
            if (first != null && first.optString("update_app").equals("1") && mUpdateApp != null) {
                mUpdateApp.updateListener();
            }
            // An object reply ends here with an empty list, after the update check.
            if (!(json instanceof JSONArray)) {
                return main_model;
            }
            JSONArray jsonarray = (JSONArray) json;
            for (int i = 0; i < jsonarray.length(); i++) {
                VehicleListModel model1 = new VehicleListModel();
                JSONObject object = jsonarray.getJSONObject(i);
                model1.setVehicleid(object.getString("vehicleid"));
                model1.setCharge_status(object.getString("charge_status"));
                model1.setDevid(object.getString("devid"));
                model1.setDigital_input1_name(object.getString("digital_input1_name"));
                model1.setDigital_input1_value(object.getString("digital_input1_value"));
                model1.setDigital_input2_name(object.getString("digital_input2_name"));
                model1.setDigital_input2_value(object.getString("digital_input2_value"));
                model1.setDirection(object.getString("direction"));
                model1.setExpiry_date(object.getString("expiry_date"));
                model1.setGMTTime(object.getString("GMTTime"));
                model1.setIs_ignition(object.getString("is_ignition"));
                model1.setIs_star(object.getString("is_star"));
                model1.setLat(object.getString("lat"));
                model1.setLng(object.getString("lng"));
                model1.setLocal_datetime(object.getString("local_datetime"));
                model1.setNearest_vehicle(object.getString("nearest_vehicle"));
                model1.setSpeed(object.getString("Speed"));
                model1.setVehicleno(object.getString("vehicleno"));
                model1.setVeh_color(object.getString("veh_color"));
                model1.setIs_ac(object.getString("is_ac"));
                model1.setStopTracking(object.getString("is_stop_tracking"));
                model1.setIs_battery(object.getString("is_battery"));
                model1.setKey(object.getString("key"));
                // badge must be an int or numeric string. Otherwise the list ends before this
                // vehicle.
                model1.setNotificationBadge(object.getInt("badge"));
                // A vehicle is added only after all its keys are read, so the list never holds a
                // half-filled one.
                main_model.add(model1);
            }
        } catch (Exception e) {
            // Vehicles read before the failure stay in the returned list.
            e.printStackTrace();
        }
        return main_model;
    }

    /**
     * Notification list reply, an object (or an array holding it first) with the arrays new and
     * old, each element having title, message and trakertime.
     * A missing array, or any other reply (an error_msg object, ""), leaves that list empty; an
     * element lacking a key ends its list there. The model and both lists are never null.
     */
    public MainNotificationModel parseNotificationList() {
        MainNotificationModel mainNotificationModel = new MainNotificationModel();
        ArrayList<Notification> newList = new ArrayList<Notification>();
        ArrayList<Notification> oldList = new ArrayList<Notification>();
        // Both lists are attached up front, so every return path hands back non-null lists.
        mainNotificationModel.setNewNotificationArrayList(newList);
        mainNotificationModel.setOldNotificationArrayList(oldList);
        JSONObject object;
        try {
            object = firstObject();
        } catch (Exception e) {
            e.printStackTrace();
            return mainNotificationModel;
        }
        // optJSONArray gives null for a missing key or one that is not an array; readNotifications
        // then skips it.
        readNotifications(object.optJSONArray("new"), newList);
        // old is read even when the new list stopped part way, since readNotifications catches its
        // own failures.
        readNotifications(object.optJSONArray("old"), oldList);
        return mainNotificationModel;
    }

    private void readNotifications(JSONArray jsonArray, ArrayList<Notification> list) {
        if (jsonArray == null) {
            return;
        }
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject item = jsonArray.getJSONObject(i);
                Notification notification = new Notification();
                notification.setTitle(item.getString("title"));
                notification.setMessage(item.getString("message"));
                notification.setTrakertime(item.getString("trakertime"));
                // An item is added only when all three keys are read. Items before a failure stay.
                list.add(notification);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Notification settings reply: its first object with the int fields the update request sends
     * (battery, sos, nodata, geo_in, geo_out, ign_off, ign_on, overspeed, veh_maintenance,
     * sms_noty). Null when one is missing or the reply is not JSON.
     */
    public NotificationSettings parseNotificationSettings() {
        try {
            JSONObject object = firstObject();
            // All ten fields are read before returning, so a partly read object never comes back.
            NotificationSettings notificationSettings = new NotificationSettings();
            notificationSettings.setBatteryStatus(object.getInt("battery"));
            notificationSettings.setSosStatus(object.getInt("sos"));
            notificationSettings.setTransmissionStatus(object.getInt("nodata"));
            notificationSettings.setFenceIn(object.getInt("geo_in"));
            notificationSettings.setFenceOut(object.getInt("geo_out"));
            notificationSettings.setIgnitionOff(object.getInt("ign_off"));
            notificationSettings.setIgnitionOn(object.getInt("ign_on"));
            notificationSettings.setOverSpeed(object.getInt("overspeed"));
            notificationSettings.setVehicleMaintence(object.getInt("veh_maintenance"));
            notificationSettings.setPushNotification(object.getInt("sms_noty"));
            return notificationSettings;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Restart reply: sms_sent of its first object ("1" when the restart command was sent), or ""
     * when it has none.
     */
    public String parseRestartDevice() {
        try {
            // getString also turns a number 1 into "1".
            return firstObject().getString("sms_sent");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Stop tracking reply: the stop value of its first object, or "" when it has none.
     */
    public String parseStopTracking() {
        try {
            // getString also turns a number into its text, so 1 and "1" read the same.
            return firstObject().getString("stop");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
