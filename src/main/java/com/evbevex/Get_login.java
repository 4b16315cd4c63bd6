/*
 * Sends a login to the sign-in endpoint and turns the reply into a LoginModel. The two blocking
 * decode_login overloads each build a form POST and read the reply as text. Each parses the first
 * element of a JSON array into the one model field they share, so both block the calling thread
 * until the reply is read. Volley_postRequest instead queues an asynchronous POST and hands the
 * raw body, or the error body, to a GetApiResult callback tagged with api_name.
 */
package com.evbevex;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.requestqueue.GetApiResult;
import com.android.volley.requestqueue.Managing_Api_Queue;
import com.android.volley.toolbox.StringRequest;
import com.common.Preference;
import com.model.LoginModel;
import com.alvalio.kstechnosoft.AppAplication;
import com.alvalio.kstechnosoft.R;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class Get_login {

	/**
	 * Reused across calls on the same instance. The key/token overload sets only thirteen fields,
	 * so admin_user, changePassFlag and saveDataDays keep whatever an earlier full login on this
	 * instance stored.
	 */
	LoginModel model = new LoginModel();

	public LoginModel decode_login(Context context, String username,
			String password, String accesstoken, String login_from) {

		try {

			// The capacity of 2 is only a starting size; the list grows to six pairs.
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
			nameValuePairs.add(new BasicNameValuePair("user_name", username));
			nameValuePairs.add(new BasicNameValuePair("password", password));
			nameValuePairs
					.add(new BasicNameValuePair("access_token", accesstoken));
			nameValuePairs
					.add(new BasicNameValuePair("login_from", login_from));
			// The device token is read from the "push_token" preference, and device_type is always
			// sent as "2".
			nameValuePairs.add(new BasicNameValuePair("device_token", Preference
					.getInstance(context).getString("push_token")));
			nameValuePairs.add(new BasicNameValuePair("device_type", "2"));
			// The two string resources are joined with nothing between them, so the separator must
			// already be part of one of them.
			String url = context.getResources().getString(R.string.mainurl)
					+ context.getResources().getString(R.string.signinurl);
			AppAplication.LogU("Get_login url = " + url);
			// Only user name and login_from are logged, which keeps the password and access token
			// out of the log.
			AppAplication.LogU("Get_login post = user_name=" + username
					+ ", login_from=" + login_from);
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

			// Reading stops at end of stream or at the first empty line. Lines are joined with no
			// newline, so a reply split over lines is rejoined, but anything after a blank line is
			// dropped before parsing.
			while ((line = reader.readLine()) != null) {
				if (line.length() == 0)
					break;
				sb.append(line);

			}

			reader.close();
			is.close();
			AppAplication.LogUR("Get_login response = " + sb.length() + " chars");
			JSONArray jsonArray = new JSONArray(sb.toString());

			// Only the first array element is used. An empty array makes getJSONObject throw,
			// which lands in the catch and yields null.
			JSONObject json_data = jsonArray.getJSONObject(0);

			// An is_login of "0" means the server refused the login; null is returned without
			// touching the model.
			if ((json_data.getString("is_login")).equalsIgnoreCase("0")) {
				return null;
			} else {
				// Each getString or getInt throws if its key is absent. One missing field sends
				// the whole call to the catch, even though the setters before it have already
				// written to the model.
				model.setCid(json_data.getString("cid"));
				model.setCusername(json_data.getString("cusername"));
				model.setCname(json_data.getString("cname"));
				model.setCemail(json_data.getString("cemail"));
				model.setCmobno(json_data.getString("cmobno"));
				model.setDatabase_name(json_data.getString("database_name"));
				model.setServer_ip(json_data.getString("server_ip"));
				model.setVc_password(json_data.getString("vc_password"));
				model.setGmt_time(json_data.getString("gmt_time"));
				model.setIs_login(json_data.getString("is_login"));
				model.setIs_TnC(json_data.getString("is_TnC"));
				model.setToken(json_data.getString("token"));
				model.setAuth_token(json_data.getString("auth_token"));
				model.setAdmin_user(json_data.getString("admin_user"));
				// getInt accepts either a JSON number or a numeric string for these two fields.
				model.setChangePassFlag(json_data.getInt("changePassFlag"));
				model.setSaveDataDays(json_data.getInt("saveDataDays"));
			}

		} catch (Exception e) {
			// Network errors, a non-JSON body and missing keys all end here. The return value is
			// null, the same as a refused login, so callers cannot tell the two apart by it.
			model.setIs_login(null);
			e.printStackTrace();
			return null;
		}

		return model;

	}

	/**
	 * Posts a single form pair whose field name is key and whose value is token, to the same
	 * sign-in URL. The reply is handled like the full login, minus the last three fields.
	 */
	public LoginModel decode_login(Context context, String key, String token) {
		try {

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
			nameValuePairs.add(new BasicNameValuePair(key, token));
			String url = context.getResources().getString(R.string.mainurl)
					+ context.getResources().getString(R.string.signinurl);
			AppAplication.LogU("Get_login url = " + url);
			AppAplication.LogU("Get_login post = " + key);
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

			while ((line = reader.readLine()) != null) {
				if (line.length() == 0)
					break;
				sb.append(line);

			}

			reader.close();
			is.close();
			AppAplication.LogUR("Get_login response = " + sb.length() + " chars");
			JSONArray jsonArray = new JSONArray(sb.toString());

			JSONObject json_data = jsonArray.getJSONObject(0);

			// Same refusal rule as the full login: "0" returns null and leaves the model as it
			// was.
			if ((json_data.getString("is_login")).equalsIgnoreCase("0")) {
				return null;
			} else {
				model.setCid(json_data.getString("cid"));
				model.setCusername(json_data.getString("cusername"));
				model.setCname(json_data.getString("cname"));
				model.setCemail(json_data.getString("cemail"));
				model.setCmobno(json_data.getString("cmobno"));
				model.setDatabase_name(json_data.getString("database_name"));
				model.setServer_ip(json_data.getString("server_ip"));
				model.setVc_password(json_data.getString("vc_password"));
				model.setGmt_time(json_data.getString("gmt_time"));
				model.setIs_login(json_data.getString("is_login"));
				model.setIs_TnC(json_data.getString("is_TnC"));
				model.setToken(json_data.getString("token"));
				model.setAuth_token(json_data.getString("auth_token"));
			}

		} catch (Exception e) {
			model.setIs_login(null);
			e.printStackTrace();
			return null;
		}

		return model;

	}

	/**
	 * Unlike the overloads above, this returns at once. Volley delivers either listener later, and
	 * both report through onReciveApiResult(api_name, body).
	 */
	public void Volley_postRequest(Context c, final GetApiResult getApiResult,
			String Url, final String api_name,
			final List<NameValuePair> Parameter_List) {

		StringRequest postRequest = new StringRequest(Request.Method.POST, Url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// response
						Log.d("Volley", "response" + response.toString());
						String response_string = response.toString();
						getApiResult.onReciveApiResult(api_name,
								response_string);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// error
						Log.d("Volley", "error response" + error.toString());

						// The error path also calls the success-style callback. It passes the
						// server's error body when one exists, else an empty string, so a caller
						// can tell a failure only from the content. new String(byte[]) decodes
						// with the platform default charset.
						String response_string = "";

						if (error.networkResponse != null) {
							if (error.networkResponse.data != null) {
								response_string = new String(
										error.networkResponse.data);

							}

						}
						getApiResult.onReciveApiResult(api_name,
								response_string);
					}
				}) {
			@Override
			protected Map<String, String> getParams() {

				Map<String, String> params = new HashMap<String, String>();
				Log.d("Volley", "Parameter_List.size() "
						+ Parameter_List.size());
				for (int i = 0; i < Parameter_List.size(); i++) {
					params.put(Parameter_List.get(i).getName(), Parameter_List
							.get(i).getValue());
					Log.d("Volley", "params  "
							+ Parameter_List.get(i).getName() + " "
							+ Parameter_List.get(i).getValue());
				}
				return params;
			}

		};
		// The request is tagged with api_name in the shared queue.
		Managing_Api_Queue.getInstance(c).addToRequestQueue(postRequest,
				api_name);

	}

}
