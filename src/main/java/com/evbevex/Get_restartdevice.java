/*
 * Posts the session fields from Statics.model and a vehicle's devid to the endpoint named by the
 * restart_url resource. It then returns the sms_sent string from the first reply element. The call
 * blocks the calling thread. If the reply reports is_login 0, it returns "" at once and schedules
 * the session-expired alert on the UI thread. That alert's OK button logs out through ApiCalling
 * and clears the stored login before leaving HomeActivity.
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

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class Get_restartdevice {
	/**
	 * Holds the result across calls. It stays "" on a fresh instance when parsing fails, and keeps
	 * the previous call's value on a reused one.
	 */
	String sms_code = "";

	public String decodejson(final Activity context, VehicleListModel model_vehicle) {

		InputStream is = null;
		try {

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);

			nameValuePairs.add(new BasicNameValuePair("cid", Statics.model
					.getCid()));
			nameValuePairs.add(new BasicNameValuePair("database_name",
					Statics.model.getDatabase_name()));
			nameValuePairs.add(new BasicNameValuePair("server_ip",
					Statics.model.getServer_ip()));
			nameValuePairs.add(new BasicNameValuePair("devid", model_vehicle
					.getDevid()));
			nameValuePairs.add(new BasicNameValuePair("auth_token", Statics.model.getAuth_token()));
			String url = context.getResources().getString(R.string.mainurl)
					+ context.getResources().getString(R.string.restart_url);
			AppAplication.LogU("Get_restartdevice = " + url);
			AppAplication.LogU("Get_restartdevice = " + nameValuePairs.toString());
			// http post
			HttpClient httpclient = new DefaultHttpClient();
			// The URL is built again from the same two resources, so it matches the logged url.
			HttpPost httppost = new HttpPost(context.getResources().getString(
					R.string.mainurl)
					+ context.getResources().getString(R.string.restart_url));
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			is = httpclient.execute(httppost).getEntity().getContent();

			// convert response to string

			BufferedReader reader = new BufferedReader(new InputStreamReader(
					is, "UTF-8"));
			StringBuilder sb = new StringBuilder();
			String line = null;

			// Reading stops at end of stream or at the first empty line; lines are joined with
			// nothing between them.
			while ((line = reader.readLine()) != null) {
				if (line.length() == 0)
					break;
				sb.append(line);

			}

			reader.close();
			is.close();
			// The client is used for this one request only, so its connection manager is shut down
			// once the body is read.
			httpclient.getConnectionManager().shutdown();

			// The session check has its own try, so a reply without is_login still reaches the
			// sms_sent parsing below.
			try {
				JSONArray jArray = new JSONArray(sb.toString());
				JSONObject jsonObject = jArray.getJSONObject(0);

				if (jsonObject != null) {
					// An ended session returns "" below before sms_sent is read. The alert and
					// logout happen later on the UI thread.
					if (jsonObject.getInt("is_login") == 0) {
						context.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								Myalert.alert(context,
										context.getString(R.string.session_expired),
										new Myalert.OkListener() {

											@Override
											public void onOkClicked() {
												// The logging-out dialog is hidden when the logout
												// result arrives.
												CustomProgress
														.showProgressDialog(
																context,
																context.getString(R.string.logging_out));
												ApiCalling apicalling = new ApiCalling(
														context,
														new GetApiResult() {

															@Override
															public void onReciveApiResult(
																	String apiname,
																	String jsondata,
																	String ms)

															{

															}

															@Override
															public void onReciveApiResult(
																	String apiname,
																	String jsondata) {

																Parser parser = new Parser(
																		context,
																		jsondata,
																		null);
																CustomProgress
																		.hideProgressDialog(context);
																if (apiname
																		.equalsIgnoreCase(context
																				.getResources()
																				.getString(
																						R.string.api_logout))) {
																	int status = parser
																			.parseLogout();
																	if (status == 1) {

																		// UpdateApp is captured before being reset, so it
																		// decides between UpdateAppActivity and
																		// MainActivity.
																		boolean isUpdateApp = PreferenceManager
																				.getDefaultSharedPreferences(
																						context)
																				.getBoolean(
																						Constants.UpdateApp,
																						false);
																		SharedPreferences.Editor editor = PreferenceManager
																				.getDefaultSharedPreferences(
																						context)
																				.edit();
																		editor.putBoolean(
																				context.getResources()
																						.getString(
																								R.string.is_logged_in),
																				false);
																		// Clearing login_data and is_logged_in together
																		// marks the device as signed out.
																		editor.putString(
																				"login_data",
																				"");
																		editor.putBoolean(
																				Constants.UpdateApp,
																				false);
																		editor.apply();
																		if (isUpdateApp) {
																			context.startActivity(new Intent(
																					context,
																					UpdateAppActivity.class));
																			((HomeActivity) context)
																					.finish();

																		} else {
																			// Both branches cast the context to HomeActivity, so
																			// this method must be called from that activity for
																			// the finish to work.
																			context.startActivity(new Intent(
																					context,
																					MainActivity.class));
																			((HomeActivity) context)
																					.finish();
																		}
																	}
																}
															}

															@Override
															public void onErorr(
																	String apioname,
																	String errormsg) {

															}

															@Override
															public void onErorr(
																	String apioname,
																	String errormsg,
																	String originalmsg) {

															}
														});
												apicalling.appLogout();
											}
										});
							}
						});
						// The caller gets the same "" that a failed call on a fresh instance
						// gives.
						return "";
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			AppAplication.LogUR("Get_restartdevice = " + sb.toString());
			JSONArray jsonArray = new JSONArray(sb.toString());

			// Only the first element is read, and it must carry sms_sent, or the catch leaves
			// sms_code unchanged.
			JSONObject json_data = jsonArray.getJSONObject(0);
			sms_code = json_data.getString("sms_sent");

		} catch (Exception e) {

			// Failures are only printed; the method never returns null.
			e.printStackTrace();
		}

		return sms_code;

	}

}
