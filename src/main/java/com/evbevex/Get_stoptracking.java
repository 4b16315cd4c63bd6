/*
 * Posts the session fields from Statics.model, the vehicle's devid, a vc_password and a stop value
 * to the endpoint named by the stop_track resource. It then returns the stop string from the first
 * reply element. The call blocks until the reply is read. An is_login of 0 makes it return "" and
 * post a session-expired alert to the UI thread. Confirming that alert logs out through
 * ApiCalling, clears the login preferences and leaves HomeActivity. All other failures are printed
 * and return the current field value.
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

public class Get_stoptracking {

	/**
	 * Result field, reused across calls on one instance. A failed parse returns whatever it last
	 * held, which is "" on a fresh instance.
	 */
	String stop_tracking = "";

	public String decodejson(final Activity context,
			VehicleListModel model_vehicle, String vc_pass, String stoptime) {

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
			// vc_pass and stoptime are sent exactly as the caller passes them.
			nameValuePairs.add(new BasicNameValuePair("vc_password", vc_pass));
			nameValuePairs.add(new BasicNameValuePair("stop", stoptime));
			nameValuePairs.add(new BasicNameValuePair("auth_token", Statics.model.getAuth_token()));

			// http post
			HttpClient httpclient = new DefaultHttpClient();

			String url = context.getResources().getString(R.string.mainurl)
					+ context.getResources().getString(R.string.stop_track);
			AppAplication.LogU("Get_stoptracking = " + url);
			AppAplication.LogU("Get_stoptracking = " + nameValuePairs.toString());
			HttpPost httppost = new HttpPost(url);
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			is = httpclient.execute(httppost).getEntity().getContent();
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					is, "UTF-8"));
			StringBuilder sb = new StringBuilder();
			String line = null;

			// Text after the first empty line is dropped; the remaining lines are joined with no
			// newline.
			while ((line = reader.readLine()) != null) {
				if (line.length() == 0)
					break;
				sb.append(line);

			}

			reader.close();
			is.close();
			// The client serves this single request, so its connections are released here.
			httpclient.getConnectionManager().shutdown();
			// The raw reply is logged before either parse, so it appears even when the session has
			// ended.
			AppAplication.LogUR("Get_stoptracking = " + sb.toString());
			// A separate try, so an unexpected reply shape here does not block reading the stop
			// value below.
			try {
				JSONArray jArray = new JSONArray(sb.toString());
				JSONObject jsonObject = jArray.getJSONObject(0);

				if (jsonObject != null) {
					// When the server reports the session ended, the method returns "" below
					// without reading stop.
					if (jsonObject.getInt("is_login") == 0) {
						context.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								Myalert.alert(context,
										context.getString(R.string.session_expired),
										new Myalert.OkListener() {

											@Override
											public void onOkClicked() {
												// The dialog shown here is dismissed in the result
												// callback, before the api name is checked.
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

																		// The UpdateApp flag is read before the editor
																		// clears it, and that saved value picks the next
																		// screen.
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
																		// Emptying login_data along with is_logged_in leaves
																		// no saved session for the next start.
																		editor.putString(
																				"login_data",
																				"");
																		editor.putBoolean(
																				Constants.UpdateApp,
																				false);
																		editor.apply();
																		if (isUpdateApp) {
																			// The context is cast to HomeActivity in both
																			// branches, so this flow assumes it was started from
																			// that activity.
																			context.startActivity(new Intent(
																					context,
																					UpdateAppActivity.class));
																			((HomeActivity) context)
																					.finish();

																		} else {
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
						// Returns right away; the alert and the logout it triggers run later on
						// the UI thread.
						return "";
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Parsed again from the same text, reading only the first element.
			JSONArray jsonArray = new JSONArray(sb.toString());

			JSONObject json_data = jsonArray.getJSONObject(0);
			// A missing stop key throws, and the field keeps its previous value.
			stop_tracking = json_data.getString("stop");

		} catch (Exception e) {

			// Exceptions are only printed, so the caller always gets a string back, never null.
			e.printStackTrace();
		}

		return stop_tracking;

	}

}
