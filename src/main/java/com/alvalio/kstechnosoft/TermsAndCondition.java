/*
 * Shows the bundled terms page and records the user's answer. Agree runs MyAsync, which posts cid,
 * username and auth_token from Statics.model to the terms endpoint and reads is_tnc from the first
 * object of the returned JSON array. A "1" marks the intent's model as accepted, rewrites
 * "login_data", opens HomeActivity and finishes this screen and MainActivity when present. Decline
 * clears the stored login so SplashActivity sends the next launch to MainActivity, then opens
 * MainActivity.
 */
package com.alvalio.kstechnosoft;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.google.gson.Gson;
import com.model.LoginModel;
import com.stats.Statics;
import com.utils.CustomProgress;

import java.util.ArrayList;
import java.util.List;

import mylib.CheckInternet;
import mylib.Myalert;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class TermsAndCondition extends Activity implements View.OnClickListener {
	
	WebView mainframe;
	Button btnAgree, btnDecline;
	/**
	 * Taken from the "model" extra that Signup and SplashActivity attach; this object, not
	 * Statics.model, is updated and saved after acceptance.
	 */
	public LoginModel model;
    private static final String TAG = TermsAndCondition.class.getSimpleName();

	@SuppressWarnings("deprecation")
	@SuppressLint({ "SetJavaScriptEnabled", "InlinedApi" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB_MR2) {
			setTheme(R.style.LoginAppTheme);
			}
		setContentView(R.layout.termsandcondition);
		AppAplication.callTrackerToSendInfo(this, "", "Term and condition");
		
		// getExtras() is used directly, so this screen must be started with the "model" extra.
		model = (LoginModel)getIntent().getExtras().get("model");
		mainframe = (WebView)findViewById(R.id.tncview);
		btnAgree = (Button)findViewById(R.id.btnAgree);
		btnAgree.setOnClickListener(this);
		btnDecline = (Button)findViewById(R.id.btnDecline);
		btnDecline.setOnClickListener(this);
		mainframe.getSettings().setJavaScriptEnabled(true);
	    // The page is loaded from the app's assets folder, with JavaScript enabled just above.
	    mainframe.loadUrl("file:///android_asset/t&c.html");
		mainframe.setWebChromeClient(new WebChromeClient());
		mainframe.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url){
			}
		});
	  }

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		
		case R.id.btnAgree:
			//calling tnc to server api
			
			new MyAsync().execute();
			
			
			break;
			
		case R.id.btnDecline:
			//delete shared preferences data
			//go back to the main screen
			
	        SharedPreferences preferences = PreferenceManager
					.getDefaultSharedPreferences(getApplicationContext());
			SharedPreferences.Editor edit = preferences.edit();
			// Clearing both keys makes SplashActivity route to MainActivity next time, because it
			// needs the flag and a parsable model.
			edit.putBoolean(getResources().getString(R.string.is_logged_in), false);
			edit.putString("login_data",  "");
			edit.commit();
			Intent intent = new Intent(TermsAndCondition.this, MainActivity.class);
			startActivity(intent);              
			finish();  
			
			break;

		default:
			break;
		}
		
	}
	
	public class  MyAsync extends AsyncTask<Void, Void, Void>{
		
		/**
		 * Stays null unless the request and parsing finish without an exception, and null leads to
		 * the server error alert.
		 */
		String response1;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			CustomProgress.showProgressDialog(TermsAndCondition.this, TermsAndCondition.this.getString(R.string.just_a_moment));
		}

		@Override
		protected Void doInBackground(Void... params) {
			
			try {
				
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
				nameValuePairs.add(new BasicNameValuePair("cid",Statics.model.getCid()));
				nameValuePairs.add(new BasicNameValuePair("username",Statics.model.getCusername()));
				nameValuePairs.add(new BasicNameValuePair("auth_token",Statics.model.getAuth_token()));
		        HttpClient httpclient = new DefaultHttpClient();
		        // The endpoint is the mainurl string followed by tnc_url, both from resources.
		        HttpPost httppost = new HttpPost(getResources().getString(R.string.mainurl) + getResources().getString(R.string.tnc_url));
		        httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		        HttpResponse result = httpclient.execute(httppost);
		        String response = EntityUtils.toString(result.getEntity());

			
				// Only the first array element is read; a missing is_tnc key throws and is
				// swallowed by the catch below.
				JSONArray ar = new JSONArray(response);
				JSONObject obj = ar.getJSONObject(0);
				
				response1 = obj.getString("is_tnc");
				
			} catch (Exception e) {
                e.printStackTrace();
           
			}
			return null;
		}
	
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			CustomProgress.hideProgressDialog(TermsAndCondition.this);
			Log.d(TAG, "response"+response1);
			
			CheckInternet internet = new CheckInternet();
			
			// Connectivity is checked only after the request has finished, so when offline the
			// internet error is shown instead of the server error.
			if (internet.hasConnection(TermsAndCondition.this) == false) {
				Myalert.alert(TermsAndCondition.this, getString(R.string.internet_error));
				return;
			}
			
			// Only "1", after trimming, counts as acceptance; any other value or a null response
			// shows the server error and keeps this screen open.
			if (response1 != null && response1.trim().equalsIgnoreCase("1")) {
				try {
					Intent intent = new Intent(TermsAndCondition.this, HomeActivity.class);
					// Saving is_TnC as "1" makes SplashActivity open HomeActivity directly on the
					// next launch.
					model.setIs_TnC("1");
					SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
					SharedPreferences.Editor edit = preferences.edit();
					Gson gson = new Gson();
					String tojson = gson.toJson(model);
					edit.putString("login_data", tojson);
					edit.commit();
					intent.putExtra("model", model);
					startActivity(intent);
					// after a start with a stored login no sign-in screen was opened
					if (MainActivity.mainActivity != null)
						MainActivity.mainActivity.finish();
					finish();
				} catch (Exception e) {
				e.printStackTrace();
				}
				
			} else {
				try {
					Myalert.alert(TermsAndCondition.this, getString(R.string.server_error));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
		
			
		}
	}

}
