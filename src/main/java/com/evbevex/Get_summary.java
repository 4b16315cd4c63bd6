/*
 * Posts a summary request for one device and date range, reads the reply as text, and copies the
 * first object of its JSON array into a Summarymodel. The HTTP call blocks, so any UI work is
 * posted back with runOnUiThread. If that first object has is_login equal to 0, a session-expired
 * alert is queued and a separate model flagged as session-expired is returned at once. The alert's
 * OK button runs the logout API. A confirmed logout clears the stored login state and opens either
 * the update screen or the login screen.
 */
package com.evbevex;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.requestqueue.GetApiResult;
import com.constants.Constants;
import com.model.Summarymodel;
import com.model.VehicleListModel;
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

public class Get_summary {

	/**
	 * Serves as the result of decodejson. It is set to null when an exception escapes the outer
	 * try, so callers get null on network or parse failure.
	 */
	Summarymodel this_model = new Summarymodel();

	/**
	 * There are three outcomes: this_model filled from the reply, a fresh model marked
	 * session-expired, or null on failure. If the reply is empty, this_model is returned without
	 * this call setting any of its fields.
	 */
	public Summarymodel decodejson(final Activity context, VehicleListModel vlist, String fromdate, String todate) {

		try {
			// The capacity of 2 is only a starting size, and the list grows to seven pairs. Order
			// matters because the log calls print subList(0, 6), which leaves out only the entry
			// at index 6.
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
			nameValuePairs.add(new BasicNameValuePair("cid", Statics.model.getCid()));
			nameValuePairs.add(new BasicNameValuePair("database_name", Statics.model.getDatabase_name()));
			nameValuePairs.add(new BasicNameValuePair("server_ip", Statics.model.getServer_ip()));
			nameValuePairs.add(new BasicNameValuePair("devid", vlist.getDevid()));
			nameValuePairs.add(new BasicNameValuePair("todate", todate));
			nameValuePairs.add(new BasicNameValuePair("fromdate", fromdate));
			// auth_token must stay the seventh entry for the subList(0, 6) logging to exclude it.
			nameValuePairs.add(new BasicNameValuePair("auth_token", Statics.model.getAuth_token()));

			// the auth token (last entry) is kept out of the logs
			Log.d("test", "vehiclesummary_url=> nameValuePairs = " + nameValuePairs.subList(0, 6).toString());
			HttpClient client = new DefaultHttpClient();
			// The endpoint is the mainurl string resource followed by the vehiclesummary_url
			// resource.
			HttpPost post = new HttpPost(context.getResources().getString(R.string.mainurl) + context.getResources().getString(R.string.vehiclesummary_url));
			post.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			HttpResponse response = client.execute(post);
			HttpEntity entity_local = response.getEntity();
			InputStream in = entity_local.getContent();
			BufferedReader reader_loacal = new BufferedReader(new InputStreamReader(in, "UTF-8"));
			StringBuilder sb_local = new StringBuilder();
			String line_local;
			// Reading stops at end of stream or at the first empty line, so anything after a blank
			// line is dropped. Lines are joined with no separator.
			while ((line_local = reader_loacal.readLine()) != null) {
				if (line_local.length() == 0) {
					break;
				}
				sb_local.append(line_local);
			}
			reader_loacal.close();
			in.close();
			// The client is used for this one request only, and its connection manager is shut
			// down once the body has been read.
			client.getConnectionManager().shutdown();
			Log.d("response", "URL => " + context.getResources().getString(R.string.vehiclesummary_url));
			Log.d("response", "post => " + nameValuePairs.subList(0, 6).toString());
			Log.d("response==", "response => " + sb_local.toString());
			// Any failure in this check is swallowed, such as a reply that is not an array, an
			// empty array, or a missing is_login key. Control then falls through to the normal
			// parse, so a reply without is_login is treated as a live session.
			try {
				if (!TextUtils.isEmpty(sb_local)) {
					JSONObject jsono_object = new JSONArray(sb_local.toString()).getJSONObject(0);
					if (jsono_object != null) {
						if (jsono_object.getInt("is_login") == 0) {
							// decodejson runs off the UI thread, so the alert is posted there. The
							// method returns without waiting for the user to respond.
							context.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Myalert.alert(context, context.getString(R.string.session_expired), new Myalert.OkListener() {
										@Override
										public void onOkClicked() {
											CustomProgress.showProgressDialog(context, context.getString(R.string.logging_out));
											// The logout reply is handled in the two-argument
											// onReciveApiResult below, and only when the method
											// name matches the api_logout resource.
											new ApiCalling(context, new GetApiResult() {
												@Override
												public void onReciveApiResult(String methodName, String jsonObject) {
													Parser parser = new Parser(context, jsonObject, null);
													CustomProgress.hideProgressDialog(context);
													if (methodName.equalsIgnoreCase(context.getResources().getString(R.string.api_logout))) {
														if (parser.parseLogout() == 1) {
															// UpdateApp is read before it is reset to false
															// below, so the next screen is chosen from the value
															// stored before logout.
															boolean isUpdateApp = PreferenceManager.getDefaultSharedPreferences(context).getBoolean(Constants.UpdateApp, false);
															SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
															SharedPreferences.Editor editor = prefs.edit();
															editor.putBoolean(context.getResources().getString(R.string.is_logged_in), false);
															editor.putString("login_data", "");
															editor.putBoolean(Constants.UpdateApp, false);
															editor.apply();
															if (isUpdateApp) {
																// The context is cast to HomeActivity to finish it,
																// so this path needs the caller to be a
																// HomeActivity.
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
							// A new model is returned instead of this_model, with only the
							// session-expired flag set. Callers should check that flag before
							// reading other fields.
							Summarymodel summarymodel = new Summarymodel();
							summarymodel.setSessionExpired(true);
							return summarymodel;
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The text is parsed again and the same first element is read. getString throws if any
			// of the nine keys is missing. The outer catch then returns null, even though fields
			// set before the missing key remain on this_model.
			if (!TextUtils.isEmpty(sb_local.toString())) {
				JSONArray jsona_s_local = new JSONArray(sb_local.toString());
				JSONObject jsono_s_local = jsona_s_local.getJSONObject(0);
				this_model.setVehicleno(jsono_s_local.getString("vehicleno"));
				this_model.setDistance(jsono_s_local.getString("distance"));
				this_model.setIdletime(jsono_s_local.getString("idletime"));
				// The key ignitionon goes to setIgnition, while isignition goes to setIsIgnition
				// further down.
				this_model.setIgnition(jsono_s_local.getString("ignitionon"));
				this_model.setVehicleid(jsono_s_local.getString("vehicleid"));
				this_model.setAveragespeed(jsono_s_local.getString("averagespeed"));
				this_model.setOverspeed(jsono_s_local.getString("overspeed"));
				this_model.setOverspeedLimit(jsono_s_local.getString("overspeed_limit"));
				this_model.setIsIgnition(jsono_s_local.getString("isignition"));
			}
		} catch (Exception e) {
			this_model = null;
			e.printStackTrace();
		}
		return this_model;
	}
}
