/*
 * Fetches a vehicle's notifications by posting session fields from Statics.model, plus the
 * vehicle's devid, to the notification endpoint, blocking until the reply is read. The reply is
 * parsed twice. The first pass checks whether the server reports is_login 0; if so, it posts a
 * session-expired alert to the UI thread, whose OK button starts a logout through ApiCalling. The
 * second pass reads the array as notification entries and keeps those flagged is_noti "1". A
 * successful logout clears the stored login preferences and swaps HomeActivity for
 * UpdateAppActivity or MainActivity.
 */
package com.evbevex;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.android.volley.requestqueue.GetApiResult;
import com.constants.Constants;
import com.model.NotificationModel;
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

public class Get_notification {

	/**
	 * Results are appended to this field, so calling decodejson again on the same instance returns
	 * the earlier entries plus the new ones.
	 */
	ArrayList<NotificationModel> noti_model = new ArrayList<NotificationModel>();

	public ArrayList<NotificationModel> decodejson(final Activity context,
			VehicleListModel model_vehicle) {

		try {

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);

			// Statics.model must already hold the logged-in session before this is called, since
			// cid, database, server and auth token all come from it.
			nameValuePairs.add(new BasicNameValuePair("cid", Statics.model
					.getCid()));
			nameValuePairs.add(new BasicNameValuePair("database_name",
					Statics.model.getDatabase_name()));
			nameValuePairs.add(new BasicNameValuePair("server_ip",
					Statics.model.getServer_ip()));

			nameValuePairs.add(new BasicNameValuePair("devid", model_vehicle
					.getDevid()));
			nameValuePairs.add(new BasicNameValuePair("auth_token",
					Statics.model.getAuth_token()));
			String url = context.getResources().getString(R.string.mainurl)
					+ context.getResources().getString(R.string.noti_url);
			AppAplication.LogU("Get_notification = " + url);
			AppAplication.LogU("Get_notification = " + nameValuePairs.toString());
			// http post
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(url);
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			InputStream is = httpclient.execute(httppost).getEntity()
					.getContent();

			// convert response to string
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					is, "UTF-8"));
			StringBuilder sb = new StringBuilder();
			String line = null;

			// Stops at the first empty line and joins lines without separators, so only the text
			// before a blank line is parsed.
			while ((line = reader.readLine()) != null) {
				if (line.length() == 0)
					break;
				sb.append(line);

			}

			reader.close();
			is.close();
			// This inner try keeps the session check apart from the list parsing. A reply without
			// is_login, or one that is not an array, only prints the exception here and does not
			// stop the code below.
			try {
				JSONArray jArray = new JSONArray(sb.toString());
				JSONObject jsonObject = jArray.getJSONObject(0);

				if (jsonObject != null) {
					// Here the method does not return after scheduling the alert. It goes on to
					// parse the same reply, so a list may still be returned while the logout
					// prompt is pending.
					if (jsonObject.getInt("is_login") == 0) {
						// decodejson runs off the UI thread, so the alert has to be posted to it.
						context.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								Myalert.alert(context,
										context.getString(R.string.session_expired),
										new Myalert.OkListener() {

											@Override
											public void onOkClicked() {
												// The progress dialog opened here is closed only
												// when the logout request delivers a result.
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

																// The parser is built for every result before the
																// api name is checked; only the logout reply is
																// acted on.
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
																	// Only a parsed logout status of 1 clears the
																	// session; any other status leaves the preferences
																	// and the screen as they are.
																	if (status == 1) {

																		// UpdateApp is read before the editor resets it, so
																		// the choice of the next screen uses the value from
																		// before logout.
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
																		editor.putString(
																				"login_data",
																				"");
																		editor.putBoolean(
																				Constants.UpdateApp,
																				false);
																		editor.apply();
																		if (isUpdateApp) {
																			// The context must be a HomeActivity for this cast
																			// to succeed; it is finished right after the new
																			// screen starts.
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
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			AppAplication.LogUR("Get_notification = " + sb.toString());
			// The whole reply is parsed again, this time as the notification list.
			JSONArray jsonArray = new JSONArray(sb.toString());

			for (int i = 0; i < jsonArray.length(); i++) {

				NotificationModel model = new NotificationModel();
				JSONObject json_data = jsonArray.getJSONObject(i);

				// Every entry needs an is_noti key; if one lacks it, getString throws and the
				// method returns null. Entries whose flag is not "1" are skipped.
				if ((json_data.getString("is_noti"))
						.equalsIgnoreCase("1")) {
					model.setMsgtype(json_data.getString("MessageType"));
					model.setTrackertime(json_data.getString("Trakertime"));
					model.setLocation(json_data.getString("location"));
					model.setSpeed(json_data.getString("Speed"));
					noti_model.add(model);
				}
			}

		} catch (Exception e) {
			// On any failure the caller gets null, not a partial list.
			noti_model = null;
			e.printStackTrace();
		}

		return noti_model;
	}
}
