/*
 * Posts the session fields from a LoginModel plus a vehicle id as a URL-encoded form to the
 * configured list endpoint and blocks until the reply is read, so decodejson has to run off the
 * main thread, where Android refuses network calls. The reply is first checked for an expired
 * session. In that case an alert is posted to the UI thread, its OK button runs the logout API and
 * then opens the update or main screen, and the method returns at once with a single marker entry.
 * Otherwise each element of the JSON array becomes one VehicleListModel.
 */
package com.evbevex;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.android.volley.requestqueue.GetApiResult;
import com.constants.Constants;
import com.model.LoginModel;
import com.model.VehicleListModel;
import com.parser.Parser;
import com.alvalio.kstechnosoft.HomeActivity;
import com.alvalio.kstechnosoft.MainActivity;
import com.alvalio.kstechnosoft.R;
import com.alvalio.kstechnosoft.UpdateAppActivity;
import com.utils.ApiCalling;
import com.utils.CustomProgress;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import mylib.Myalert;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class GetAllList {
    /**
     * Results are appended here and the list is never cleared, so calling decodejson twice on one
     * instance returns the earlier entries followed by the new ones; the returned reference is
     * this field itself.
     */
    ArrayList<VehicleListModel> main_model = new ArrayList<VehicleListModel>();

    public ArrayList<VehicleListModel> decodejson(final Activity context, LoginModel model, String vehicle_id) {

        try {

            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
            nameValuePairs.add(new BasicNameValuePair("cid", model.getCid()));
            nameValuePairs.add(new BasicNameValuePair("database_name", model.getDatabase_name()));
            nameValuePairs.add(new BasicNameValuePair("server_ip", model.getServer_ip()));
            nameValuePairs.add(new BasicNameValuePair("is_login", model.getIs_login()));
            nameValuePairs.add(new BasicNameValuePair("veh_id", vehicle_id));
            nameValuePairs.add(new BasicNameValuePair("auth_token", model.getAuth_token()));

            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(context.getResources().getString(R.string.mainurl) + context.getResources().getString(R.string.listurl));
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            HttpResponse response = httpclient.execute(httppost);
            InputStream inputStream = response.getEntity().getContent();
            // Lines are appended without their line breaks, so a reply split over several lines is
            // joined into one string before JSON parsing.
            BufferedReader in = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
            StringBuilder sb = new StringBuilder();
            String line = null;
            // reading stops at the first empty line
            while ((line = in.readLine()) != null) {
                sb.append(line);
                if (line.length() == 0) {
                    break;
                }
            }
            in.close();
            inputStream.close();
            // Shutting down the connection manager frees this client's connections once the body
            // has been read; the client is not used again.
            httpclient.getConnectionManager().shutdown();
            Log.d("response==", "response => " + sb.toString());
            // A reply that is not an array, is empty, or has no is_login key in its first element
            // makes this block throw; the exception is printed and parsing falls through to the
            // vehicle loop below. Example: [{"is_login":0}] takes the expired path, while
            // [{"vehicleid":"7",...}] without is_login throws here and is then parsed normally.
            try {
                JSONArray jsonArray = new JSONArray(sb.toString());
                JSONObject object = jsonArray.getJSONObject(0);
                if (object != null && object.getInt("is_login") == 0) {
                    // The dialog has to be shown on the UI thread, so it is posted and this method
                    // does not wait for the user; the marker entry below is returned right away.
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Myalert.alert(context, context.getString(R.string.session_expired), new Myalert.OkListener() {
                                @Override
                                public void onOkClicked() {
                                    CustomProgress.showProgressDialog(context, context.getString(R.string.logging_out));
                                    // The logout result arrives through this listener. Only a
                                    // reply for the api_logout method whose parsed status is 1
                                    // clears the stored login and leaves the screen; any other
                                    // status keeps the user where they are.
                                    new ApiCalling(context, new GetApiResult() {
                                        @Override
                                        public void onReciveApiResult(String methdname, String result) {
                                            Parser parser = new Parser(context, result, null);
                                            CustomProgress.hideProgressDialog(context);
                                            if (methdname.equalsIgnoreCase(context.getResources().getString(R.string.api_logout))) {
                                                int status = parser.parseLogout();
                                                if (status == 1) {
                                                    // check before log out
                                                    boolean updateApp = PreferenceManager.getDefaultSharedPreferences(context).getBoolean(Constants.UpdateApp,false);
                                                    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
                                                    editor.putBoolean(context.getResources().getString(R.string.is_logged_in), false);
                                                    editor.putString("login_data","");
                                                    editor.putBoolean(Constants.UpdateApp, false);
                                                    editor.apply();
                                                    // updateApp holds the value read before the editor
                                                    // reset the flag to false, so the value stored
                                                    // before logout chooses UpdateAppActivity or
                                                    // MainActivity. The casts to HomeActivity require
                                                    // that the Activity given to decodejson is a
                                                    // HomeActivity; any other Activity throws a
                                                    // ClassCastException in this callback after the new
                                                    // screen has been started.
                                                    if (updateApp){
                                                        context.startActivity(new Intent(context, UpdateAppActivity.class));
                                                        ((HomeActivity)context).finish();
                                                    }
                                                    else {
                                                        context.startActivity(new Intent(context, MainActivity.class));
                                                        ((HomeActivity)context).finish();
                                                    }
                                                }
                                            }
                                        }

                                        // Failures of the logout call are ignored here; the
                                        // progress dialog shown before the call is hidden only in
                                        // the result callback above.
                                        @Override
                                        public void onErorr(String ErrorCode, String error) {

                                        }

                                        @Override
                                        public void onErorr(String ErrorCode, String error, String api_name) {

                                        }

                                        @Override
                                        public void onReciveApiResult(String methdname, String result, String mapID) {

                                        }
                                    }).appLogout();
                                }
                            });
                        }
                    });
                    // Callers detect an expired session by this single entry with
                    // setSessionExpired(true); it carries no vehicle fields.
                    VehicleListModel model1 = new VehicleListModel();
                    model1.setSessionExpired(true);
                    main_model.add(model1);
                    return main_model;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The same text is parsed again. Each listed key must be present: getString or getInt
            // throws on a missing key, the outer catch ends the loop, and the list keeps only the
            // entries added before the failing element. Example: if the third object lacks
            // "badge", the first two vehicles are returned.
            JSONArray jsonarray = new JSONArray(sb.toString());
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
                model1.setNotificationBadge(object.getInt("badge"));
                main_model.add(model1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        // After a network or parse failure this still returns the field, which is empty on a first
        // call.
        return main_model;
    }

}
