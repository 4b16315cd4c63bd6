/*
 * Sends a password change request as a URL-encoded form POST, carrying the user id, the current
 * and new password and the auth token from Statics.model, and blocks until the reply is read, so
 * it must run off the main thread. The reply is first tested as a JSON array for an expired
 * session, which posts the same alert and logout flow as the vehicle list request. It is then
 * parsed as a JSON object whose error and msg strings fill the returned ChangePass. Any failure
 * along the way is printed and yields null.
 */
package com.evbevex;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.android.volley.requestqueue.GetApiResult;
import com.constants.Constants;
import com.model.ChangePass;
import com.parser.Parser;
import com.stats.Statics;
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

public class Get_ChangePassword {

    /**
     * One ChangePass instance is kept per object and overwritten on each call, so a result
     * returned earlier changes when the method is called again on the same instance.
     */
    ChangePass model = new ChangePass();

    public ChangePass ChangePasswordRes(final Activity context, String user_id, String existing_password, String new_password) {

        try {

            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
            nameValuePairs.add(new BasicNameValuePair("user_id", user_id));
            nameValuePairs.add(new BasicNameValuePair("existing_password", existing_password));
            nameValuePairs.add(new BasicNameValuePair("new_password", new_password));
            // The token comes from the shared static Statics.model, so a login must have filled it
            // first; if that model is null the call throws, is caught below, and the method
            // returns null.
            nameValuePairs.add(new BasicNameValuePair("auth_token", Statics.model.getAuth_token()));

            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(context.getResources().getString(R.string.mainurl) + context.getResources().getString(R.string.api_changepass));
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            HttpResponse response = httpclient.execute(httppost);
            InputStream inputStream = response.getEntity().getContent();
            BufferedReader in = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
            StringBuilder sb = new StringBuilder();
            String line = null;
            // reading stops at the first empty line
            while ((line = in.readLine()) != null) {
                // Line breaks are dropped while appending, so the reply is rebuilt as one line
                // before parsing.
                sb.append(line);
                if (line.length() == 0) {
                    break;
                }
            }
            in.close();
            inputStream.close();
            Log.d("DevTag", sb.toString());

            Log.d("response==", sb.toString());
            // A normal reply is a JSON object, so new JSONArray throws here, the exception is
            // printed, and parsing continues at the object step; only an array reply reaches the
            // is_login test.
            try {
                JSONArray jsonArray = new JSONArray(sb.toString());
                JSONObject object = jsonArray.getJSONObject(0);
                if (object != null && object.getInt("is_login") == 0) {
                    // The alert is posted to the UI thread and the method carries on without
                    // waiting, so the logout dialog appears independently of what this call
                    // returns.
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Myalert.alert(context, context.getString(R.string.session_expired), new Myalert.OkListener() {
                                @Override
                                public void onOkClicked() {
                                    CustomProgress.showProgressDialog(context, context.getString(R.string.logging_out));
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
                                                    // updateApp was captured before the editor reset the
                                                    // flag, so the value stored before logout picks
                                                    // UpdateAppActivity or MainActivity. The casts
                                                    // require the Activity passed in to be a
                                                    // HomeActivity.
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

                                        // Logout errors are ignored, and the progress dialog is
                                        // hidden only by the result callback above.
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
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // An expired-session reply is an array, so this throws and the method returns null
            // while the alert is showing; callers therefore get null both for failures and for an
            // expired session. A normal reply must hold both error and msg, otherwise null is
            // returned as well.
            JSONObject jObject = new JSONObject(sb.toString());
            model.setError(jObject.getString("error"));
            model.setMsg(jObject.getString("msg"));
            return model;
        } catch (Exception e) {
            // Network errors, a reply that is not JSON and missing keys all end here and return
            // null.
            e.printStackTrace();
            return null;
        }
    }


}
