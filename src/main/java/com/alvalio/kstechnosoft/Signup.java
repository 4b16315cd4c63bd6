/*
 * Signs a user in: onClick captures the entered username, password and remember-me choice into
 * fields, checks connectivity and that neither field is blank, then starts MyAsync, whose
 * background step calls Get_login.decode_login with the access token and login source from the
 * launching intent. MyAsync.onPostExecute and the callback onReciveApiResult, which builds the
 * model from a JSON array itself, both handle three outcomes: connection error, rejected
 * credentials or success. Success stores the remember-me choice through setValues, puts the model
 * in Statics.model and as Gson JSON under "login_data", then opens TermsAndCondition when is_TnC
 * is "0" or HomeActivity otherwise.
 */
package com.alvalio.kstechnosoft;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.requestqueue.GetApiResult;
import com.google.gson.Gson;
import com.model.LoginModel;
import com.stats.Statics;
import com.evbevex.Get_login;

import mylib.CheckInternet;
import mylib.IsApiRunning;
import mylib.Myalert;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Signup extends Activity implements View.OnClickListener, GetApiResult {
	
	CheckBox checkremember;
	EditText username, password;
	Button signup;
	TextView txtRememberMe;
	private ProgressDialog mProgressDialog;
	/**
	 * Captured in onClick and read both by the background login and by setValues afterwards, so
	 * they must be set before MyAsync starts.
	 */
	private String u_name = "", p_word = "";
	private static final String TAG = Signup.class.getSimpleName();
	/**
	 * Remember-me state taken at the moment of the click, not read from the checkbox when the
	 * result arrives.
	 */
	private boolean check = false;
	/**
	 * Filled from intent extras in onCreate and passed unchanged to decode_login; a missing extra
	 * replaces the "" default with null.
	 */
	String access_tocken = "", login_from = "";
	/**
	 * Static reference to the running instance, assigned in onCreate.
	 */
	public static Signup signUp;
	ImageView backbuttonSignIn;
	TextView logintextwala;

	@SuppressWarnings("deprecation")
	@SuppressLint("InlinedApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		// The theme is set before setContentView so the inflated layout uses it.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB_MR2) {
			setTheme(R.style.MyTheme);
			}
		setContentView(R.layout.signup);
		AppAplication.callTrackerToSendInfo(Signup.this, "", "Login page");
		signUp = this;
		// init must run before the extras are read because it looks up the heading view updated
		// below.
		init();
		try {
			access_tocken = getIntent().getStringExtra(
					Signup.this.getResources().getString(R.string.access_tocken));
			
			login_from = getIntent().getStringExtra(
					Signup.this.getResources().getString(R.string.loginfrom));
			
			// Login sources "1" and "2" both switch the heading to the associate text, and any
			// other value keeps the layout's text. If the extra is missing, login_from is null,
			// equalsIgnoreCase throws, and the catch leaves the heading unchanged.
			if (login_from.equalsIgnoreCase(1+""))
			{
				logintextwala.setText(getResources().getString(R.string.associate));
			}
			
			else if (login_from.equalsIgnoreCase(2+""))
			{
				logintextwala.setText(getResources().getString(R.string.associate));
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void init() {
		
		username = (EditText) findViewById(R.id.username);
		
		password = (EditText) findViewById(R.id.password);
		
		txtRememberMe = (TextView) findViewById(R.id.txtRememberMe);
		
		txtRememberMe.setOnClickListener(this);
		
		signup = (Button) findViewById(R.id.signup);
		
		signup.setOnClickListener(this);
		
		backbuttonSignIn = (ImageView)findViewById(R.id.backbuttonSignIn);
		
		backbuttonSignIn.setOnClickListener(this);
		
		checkremember = (CheckBox) findViewById(R.id.checkremember);

		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		
		// A stored "true" restores the saved username and password and ticks the checkbox;
		// anything else, including the "" default, leaves the form empty.
		String is_check = preferences.getString(getResources().getString(R.string.ischeck),	"");
		
		Log.d(TAG, "is check" + is_check);
		if (is_check != null && is_check.equalsIgnoreCase("true")) {
			username.setText(preferences.getString(getResources().getString(R.string.username), ""));
			password.setText(preferences.getString(getResources().getString(R.string.pswrd), ""));
			checkremember.setChecked(true);
		}
		logintextwala = (TextView)findViewById(R.id.logintextwala);
	}

	/**
	 * Stores the remember-me flag and the username, and keeps the password only when value is
	 * "true" (case-insensitive), removing it otherwise. It always sets is_logged_in to true, so a
	 * caller recording a failed login has to overwrite that flag afterwards. commit writes the
	 * changes before returning.
	 */
	public void setValues(String value, String u_name, String p_word) {

		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		SharedPreferences.Editor edit = preferences.edit();
		edit.putString(getResources().getString(R.string.ischeck), value);
		edit.putString(getResources().getString(R.string.username), u_name);
		if ("true".equalsIgnoreCase(value)) {
			edit.putString(getResources().getString(R.string.pswrd), p_word);
		} else {
			edit.remove(getResources().getString(R.string.pswrd));
		}
		edit.putBoolean(getResources().getString(R.string.is_logged_in), true);
		edit.commit();
	}

	@Override
	public void onReciveApiResult(String apiName, String result) {

		// Callback path for the request-queue API; it repeats the outcome handling of
		// MyAsync.onPostExecute but parses the raw response itself.
		mProgressDialog.dismiss();
		IsApiRunning.setIsApiRunning(false);
		if (result == "error") {
			Myalert.alert(this, "Unable to connect server.");
			AppAplication.callTrackerToSendInfo(Signup.this, u_name, "Login page",
					"", "LoggingIn", "error occur");
		} else {
			
			LoginModel model = new LoginModel();
			try {
				// Only the first object of the array is read. An is_login of "0" means the server
				// rejected the credentials, and a missing key or malformed JSON throws
				// JSONException, which is treated the same way.
				JSONArray array = new JSONArray(result);
				JSONObject obj = array.getJSONObject(0);
				if (!obj.getString("is_login").equalsIgnoreCase(0 + "")) {
					model.setCid(obj.getString("cid"));
					model.setCusername(obj.getString("cusername"));
					model.setCname(obj.getString("cname"));
					model.setCemail(obj.getString("cemail"));
					model.setCmobno(obj.getString("cmobno"));
					model.setDatabase_name(obj.getString("database_name"));
					model.setServer_ip(obj.getString("server_ip"));
					model.setVc_password(obj.getString("vc_password"));
					model.setGmt_time(obj.getString("gmt_time"));
					model.setIs_login(obj.getString("is_login"));
					model.setIs_TnC(obj.getString("is_TnC"));
					model.setToken(obj.getString("token"));
				} else {
					model = null;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				model = null;
			}
			
			// A null model here means rejected credentials: the form and checkbox are cleared and
			// setValues("false", ...) drops the saved password.
			if (model == null) {
				AppAplication.callTrackerToSendInfo(Signup.this, u_name, "Login page",
						"", "LoggingIn", "Username and password incorrect");
				Myalert.alert(this, getResources().getString(R.string.incurectdtls));
				username.setText("");
				password.setText("");
				checkremember.setChecked(false);
				setValues("false", u_name, p_word);
				// setValues has just set is_logged_in to true, so this later write is what leaves
				// the user logged out; reversing the two lines would make SplashActivity treat the
				// user as signed in.
				PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putBoolean(getResources().getString(R.string.is_logged_in), false).commit();
			} else if(model.getIs_login()==null) {
				AppAplication.callTrackerToSendInfo(Signup.this, u_name, "Login page",
						"", "LoggingIn", "Server not responding.");
				Myalert.alert(this, "Unable to connect server.");
			}
			else {
				
				AppAplication.callTrackerToSendInfo(Signup.this, u_name, "Login page",
						"", "LoggingIn", "Successfully LoggedIn.");
				// The choice captured at click time decides whether the password is kept for the
				// next visit.
				if (check) {
					setValues("true", u_name, p_word);
				} else {
					setValues("false", u_name, p_word);
				}
				Statics.model = model;
				// SplashActivity reads this JSON back on the next launch to skip the sign-in.
				PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString("login_data", new Gson().toJson(model)).commit();
				// is_TnC "0" means the terms are not yet accepted; this screen and MainActivity
				// then stay open, and TermsAndCondition finishes MainActivity after acceptance.
				// Otherwise both are finished here so neither is returned to from home.
				if (model.getIs_TnC().equals("0") == true) {

					Intent intent = new Intent(this, TermsAndCondition.class);
					intent.putExtra("model", model);
					startActivity(intent);

				} else {
					Intent intent = new Intent(this, HomeActivity.class);
					intent.putExtra("model", model);
					startActivity(intent);
					MainActivity.mainActivity.finish();
					finish();
				}
			}

		}
	}

	@Override
	public void onReciveApiResult(String apiName, String result, String extra) {

	}

	@Override
	public void onErorr(String apiName, String error) {

	}

	@Override
	public void onErorr(String apiName, String error, String extra) {

	}

	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.backbuttonSignIn:
			finish();	
			break;
			
		case R.id.signup:
			
			// All three values are read on the UI thread here because doInBackground uses the
			// fields directly.
			check = checkremember.isChecked();

			u_name = username.getText().toString();
			p_word = password.getText().toString();

			CheckInternet internet = new CheckInternet();
 
			// Checks run in order: connectivity, then username, then password. trim makes
			// whitespace-only input count as blank, but the untrimmed values are what get sent.
			if (internet.hasConnection(this) == false) {
				Myalert.alert(this, "Unable to connect server. Please check your network settings");
				return;
			}
			else if (u_name.trim().equalsIgnoreCase(""))
			{
				Myalert.alert(Signup.this, getResources().getString(R.string.nofill_uname));     
				return;
			}
			else if (p_word.trim().equalsIgnoreCase(""))
			{
				Myalert.alert(Signup.this, getResources().getString(R.string.nofill_pswrd));     
				return;
			}
			
			else{

			new MyAsync().execute();

		    }
			break;

		// Tapping the label toggles the checkbox, the same as tapping the box itself.
		case R.id.txtRememberMe:
			if(checkremember.isChecked()) {
				checkremember.setChecked(false);
			} else if (!checkremember.isChecked()) {
				checkremember.setChecked(true);
			}
			break;
		
		default:
			break;
		}
	
	}
	
	
	/**
	 * Runs the blocking login call off the UI thread and applies the result on it; a thrown
	 * exception sets response to "error", while a null model from decode_login is taken as
	 * rejected credentials.
	 */
	public class MyAsync extends AsyncTask<Void, Void, Void>{

		LoginModel model;
		String response = "", getvalue="";
		ProgressDialog pd;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			pd = ProgressDialog.show(Signup.this,"Loading...", "Please wait...");
		}
		@Override
		protected Void doInBackground(Void... params) {
			try {
			// Any exception leaves model null and response "error"; the error branch is tested
			// first, so a failure is not reported as wrong credentials.
			model = new Get_login().decode_login(Signup.this, u_name, p_word, access_tocken,login_from);
			} catch (Exception e) {
				AppAplication.LogE(e);
				response = "error";
			}
			return null;
		}
		
		 @Override
         protected void onPostExecute(Void result) {
             super.onPostExecute(result);
             pd.dismiss();
             pd.dismiss();
     		// Reset on every outcome, before the result is examined.
     		IsApiRunning.setIsApiRunning(false);
     		if (response == "error") {
     			Myalert.alert(Signup.this, "Unable to connect server.");
     			AppAplication.callTrackerToSendInfo(Signup.this, u_name, "Login page",
     					"", "LoggingIn", "error occur");
     		} else if (model == null)
     		{
     			AppAplication.callTrackerToSendInfo(Signup.this, u_name, "Login page",
     					"", "LoggingIn", "Username and password incorrect");
     			Myalert.alert(Signup.this, getResources().getString(R.string.incurectdtls));
     			username.setText("");
     			password.setText("");
     			checkremember.setChecked(false);
     			setValues("false", u_name, p_word);
     			// Same ordering as in onReciveApiResult: this overwrites the true that setValues
     			// wrote just above.
     			PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putBoolean(getResources().getString(R.string.is_logged_in), false).commit();
     		} else if(model.getIs_login()==null)
     		{
     			
     			// Reached when decode_login returns a model without an is_login value; it is
     			// reported as a connection problem and the stored credentials are left as they
     			// were.
     			AppAplication.callTrackerToSendInfo(Signup.this, u_name, "Login page",
     					"", "LoggingIn", "Server not responding.");
     			Myalert.alert(Signup.this, "Unable to connect server.");
     		}
     		else {
     			
     			AppAplication.callTrackerToSendInfo(Signup.this, u_name, "Login page",
     					"", "LoggingIn", "Successfully LoggedIn.");
     			if (check) {
     				setValues("true", u_name, p_word);
     			} else {
     				setValues("false", u_name, p_word);
     			}
     			// TermsAndCondition builds its accept request from Statics.model, so it has to be
     			// set before that screen starts.
     			Statics.model = model;
     			PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString("login_data", new Gson().toJson(model)).commit();
     			if (model.getIs_TnC().equals("0") == true) {

     				Intent intent = new Intent(Signup.this, TermsAndCondition.class);
     				intent.putExtra("model", model);
     				startActivity(intent);

     			} else {
     				Intent intent = new Intent(Signup.this, HomeActivity.class);
     				intent.putExtra("model", model);
     				startActivity(intent);
     				MainActivity.mainActivity.finish();
     				finish();
     			}
     		}

         }

		
		
	}
}
