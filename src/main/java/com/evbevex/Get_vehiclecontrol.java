/*
 * Sends a vehicle-control command, made up of the pressed button and a control password, for one
 * device, and returns the vehicle_control string from the first object of the reply. Sending,
 * reading and the session check follow the same pattern as the other request helpers. When
 * is_login is 0, the session-expired alert and logout flow are queued, but the method does not
 * return early and still reads vehicle_control from the same reply. Failures are passed to
 * AppAplication.LogE, and the field's current value is returned instead of null.
 */
package com.evbevex;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.android.volley.requestqueue.GetApiResult;
import com.constants.Constants;
import com.model.VehicleListModel;
import com.parser.Parser;
import com.stats.Statics;
import com.alvalio.kstechnosoft.AppAplication;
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

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class Get_vehiclecontrol {

	/**
	 * Starts as "", so a failure on a new instance returns an empty string. A later failure
	 * returns whatever an earlier call stored.
	 */
	String vehicle_control = "";

	public String decodejson(final Activity context, VehicleListModel vlist, String pass, String btn) {
		try {
			// The order matters for logging: subList(0, 4) covers cid, database_name, server_ip
			// and devid, leaving out vc_password at index 4 and auth_token at index 6.
			List<NameValuePair> nameValuePairs = new ArrayList<>(2);
			nameValuePairs.add(new BasicNameValuePair("cid", Statics.model.getCid()));
			nameValuePairs.add(new BasicNameValuePair("database_name", Statics.model.getDatabase_name()));
			nameValuePairs.add(new BasicNameValuePair("server_ip", Statics.model.getServer_ip()));
			nameValuePairs.add(new BasicNameValuePair("devid", vlist.getDevid()));
			nameValuePairs.add(new BasicNameValuePair("vc_password", pass));
			nameValuePairs.add(new BasicNameValuePair("btn_pressed", btn));
			nameValuePairs.add(new BasicNameValuePair("auth_token", Statics.model.getAuth_token()));
			String url = context.getResources().getString(R.string.mainurl) + context.getResources().getString(R.string.vc_url);

			AppAplication.LogU("Get_vehiclecontrol = " + url);
			// the password and auth token are kept out of the logs
			AppAplication.LogUP("Get_vehiclecontrol = " + nameValuePairs.subList(0, 4).toString() + " btn_pressed=" + btn);
			HttpClient client = new DefaultHttpClient();
			HttpPost post = new HttpPost(url);
			post.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			HttpResponse response = client.execute(post);
			HttpEntity entity_local = response.getEntity();
			InputStream in = entity_local.getContent();
			BufferedReader reader_loacal = new BufferedReader(new InputStreamReader(in, "UTF-8"));
			StringBuilder sb_local = new StringBuilder();
			String line_local;
			// The read stops at the first empty line or at end of stream.
			while ((line_local = reader_loacal.readLine()) != null) {
				if (line_local.length() == 0) {
					break;
				}
				sb_local.append(line_local);
			}
			reader_loacal.close();
			in.close();
			client.getConnectionManager().shutdown();

			AppAplication.LogUR("Get_vehiclecontrol = " + sb_local.toString());
			try {
				JSONObject jsono_object = new JSONArray(sb_local.toString()).getJSONObject(0);
				// The null test and the is_login test share one condition. A reply with no
				// is_login key throws here, and that exception is only printed.
				if (jsono_object != null && jsono_object.getInt("is_login") == 0) {
					context.runOnUiThread(new Runnable() {
						@Override
						public void run() {

							// Posted to the UI thread because this method blocks the thread that
							// calls it.
							Myalert.alert(context, context.getString(R.string.session_expired), new Myalert.OkListener() {
								@Override
								public void onOkClicked() {
									CustomProgress.showProgressDialog(context, context.getString(R.string.logging_out));
									new ApiCalling(context, new GetApiResult() {
										@Override
										public void onReciveApiResult(String methodName, String jsonObject) {
											Parser parser = new Parser(context, jsonObject, null);
											CustomProgress.hideProgressDialog(context);
											if (methodName.equalsIgnoreCase(context.getResources().getString(R.string.api_logout))) {
												if (parser.parseLogout() == 1) {
													boolean isUpdateApp = PreferenceManager.getDefaultSharedPreferences(context).getBoolean(Constants.UpdateApp, false);
													SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
													SharedPreferences.Editor editor = prefs.edit();
													editor.putBoolean(context.getResources().getString(R.string.is_logged_in), false);
													editor.putString("login_data", "");
													editor.putBoolean(Constants.UpdateApp, false);
													editor.apply();
													if (isUpdateApp) {
														// The context is cast to HomeActivity, so this
														// screen switch only works when the command was sent
														// from a HomeActivity.
														context.startActivity(new Intent(context, UpdateAppActivity.class));
														((HomeActivity) context).finish();
													} else {
														context.startActivity(new Intent(context, MainActivity.class));
														((HomeActivity) context).finish();
													}
												}
											}
										}

										@Override
										public void onErorr(String methodName, String errorMessage) {

										}

										@Override
										public void onErorr(String methodName, String errorMessage, String status) {

										}

										@Override
										public void onReciveApiResult(String methodName, String jsonObject, String jsonArray) {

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
			// The whole body is parsed again. A missing vehicle_control key, or a reply that is
			// not an array, jumps to the catch below, leaving vehicle_control unchanged.
			JSONArray jsonArray = new JSONArray(sb_local.toString());
			JSONObject jsonObject = jsonArray.getJSONObject(0);
			vehicle_control = jsonObject.getString("vehicle_control");
		} catch (Exception e) {
			// Errors go through the app's own LogE helper, not printStackTrace as in the outer
			// catches of the other request helpers.
			AppAplication.LogE(e);
		}
		return vehicle_control;
	}
}
