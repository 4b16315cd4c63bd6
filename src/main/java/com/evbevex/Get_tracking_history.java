/*
 * Fetches the track-history file paths for one device and date range and returns them as a single
 * comma-separated string. The request, the blocking read and the session check follow the same
 * pattern as the summary request. It returns "" when the session has expired and null when the
 * network call or the parse fails.
 */
package com.evbevex;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.android.volley.requestqueue.GetApiResult;
import com.constants.Constants;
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

public class Get_tracking_history {

	/**
	 * Collects the joined paths across the loop and starts as an empty string on a new instance.
	 * It is set to null on any failure.
	 */
	String kaml_list = new String();

	/**
	 * from_date and to_date are sent as they are under the fromdate and todate keys, along with
	 * the session values held in Statics.model.
	 */
	public String decodejson(final Activity context, String device_id, String from_date, String to_date) {
		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
			nameValuePairs.add(new BasicNameValuePair("cid", Statics.model.getCid()));
			nameValuePairs.add(new BasicNameValuePair("database_name", Statics.model.getDatabase_name()));
			nameValuePairs.add(new BasicNameValuePair("server_ip", Statics.model.getServer_ip()));
			nameValuePairs.add(new BasicNameValuePair("devid", device_id));
			nameValuePairs.add(new BasicNameValuePair("todate", to_date));
			nameValuePairs.add(new BasicNameValuePair("fromdate", from_date));
			// auth_token is the seventh pair, which is why the log call below prints only
			// subList(0, 6).
			nameValuePairs.add(new BasicNameValuePair("auth_token", Statics.model.getAuth_token()));

			HttpClient client = new DefaultHttpClient();
			HttpPost post = new HttpPost(context.getResources().getString(R.string.mainurl) + context.getResources().getString(R.string.tracking_history_url));
			post.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			HttpResponse response = client.execute(post);
			HttpEntity entity_local = response.getEntity();
			InputStream in = entity_local.getContent();
			BufferedReader reader_loacal = new BufferedReader(new InputStreamReader(in, "UTF-8"));
			StringBuilder sb_local = new StringBuilder();
			String line_local = null;
			// The body is read up to the first empty line, and its lines are joined without
			// separators.
			while ((line_local = reader_loacal.readLine()) != null) {
				if (line_local.length() == 0) {
					break;
				}
				sb_local.append(line_local);
			}
			reader_loacal.close();
			in.close();
			client.getConnectionManager().shutdown();
			Log.d("response", "URL => " + context.getResources().getString(R.string.tracking_history_url));
			// the auth token (last entry) is kept out of the logs
			Log.d("response", "post => " + nameValuePairs.subList(0, 6).toString());
			Log.d("response==", "response => " + sb_local.toString());
			// There is no emptiness test here. An empty body makes JSONArray throw, the error is
			// caught, and the same parse below throws again, so the method returns null.
			try {
				JSONObject jsono_object = new JSONArray(sb_local.toString()).getJSONObject(0);
				if (jsono_object != null) {
					if (jsono_object.getInt("is_login") == 0) {
						context.runOnUiThread(new Runnable() {
							@Override
							public void run() {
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
						// The empty string marks a session expiry. On a new instance, a reply
						// holding an empty array also yields "", so this value alone cannot tell
						// the two cases apart.
						return "";
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			JSONArray jsona_s_local = new JSONArray(sb_local.toString());

			// A comma is added after every path except the last. For example, paths a, b and c
			// give "a,b,c", and a single path gives "a" with no comma.
			for (int i = 0; i < jsona_s_local.length(); i++) {
				JSONObject jsono_s_local = jsona_s_local.getJSONObject(i);

				if (i == (jsona_s_local.length() - 1)) {
					// Every element must have a kmlpath key. If one is missing, the exception
					// discards the whole result as null, including paths already appended.
					kaml_list = kaml_list + jsono_s_local.getString("kmlpath");
				} else {
					kaml_list = kaml_list + jsono_s_local.getString("kmlpath") + ",";
				}
			}

		} catch (Exception e) {
			kaml_list = null;
			e.printStackTrace();
		}
		return kaml_list;
	}
}
