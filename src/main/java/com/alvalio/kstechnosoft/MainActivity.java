/*
 * Runs the sign-in screen, which offers username/password, Facebook and Google sign-in and sends
 * each attempt to the server through ApiCalling. Every server reply comes back through
 * onReciveApiResult and is routed by its API name. A social reply with is_login "0" switches the
 * screen into an associate mode: the social row is hidden, the back icon and associate text are
 * shown, and the fields are cleared. The next credential submit then carries the pending social id
 * and its source code. updateView parses a login reply, saves the outcome to default preferences,
 * and opens the terms screen or the home screen. The fields login_from, mAccessToken, check,
 * u_name and p_word are shared by the click, result and back-press paths.
 */
package com.alvalio.kstechnosoft;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.requestqueue.GetApiResult;
import com.constants.App_SharedPreferences;
import com.constants.Constants;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.gson.Gson;
import com.model.LoginModel;
import com.model.UserModel;
import com.parser.Parser;
import com.stats.Statics;
import com.utils.ApiCalling;
import com.utils.CustomProgress;
import com.utils.Utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import mylib.CheckInternet;
import mylib.IsApiRunning;
import mylib.Myalert;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity implements View.OnClickListener,
		GetApiResult {

	private static final String TAG = "MainActivity";
	EditText et_username, et_password;
	CheckBox checkremember;
	TextView tv_associate, forgotPassword;
	/**
	 * These hold the values from the last submit, so that updateView can store them after the
	 * reply arrives.
	 */
	private String u_name = "", p_word = "";
	/**
	 * Remember-me state captured at submit time. updateView reads it later to decide whether the
	 * password is kept.
	 */
	private boolean check = false;
	// facebook
	public static String[] permissions = { "email", "user_birthday",
			"public_profile" };
	/**
	 * Created in onCreate before init. onActivityResult forwards Facebook results to it, so it
	 * must exist before facebookCalling runs.
	 */
	public static CallbackManager callbackManager;
	/**
	 * onCreate sets both mainActivity and fmMain to the current instance. updateView finishes
	 * through mainActivity.
	 */
	public static MainActivity mainActivity;
	public static MainActivity fmMain;

	/**
	 * Social id from Facebook or Google, "0" for a plain credential login, and "" after leaving
	 * associate mode.
	 */
	String mAccessToken = "";
	LinearLayout ll_social;

	// 1-facebook, 2-google plus, 3-username/password, -1-not set
	int login_from = -1;
	ImageView iv_back;

	private ApiCalling mApiCalling;
	private GetApiResult mGetApiResult;
	Button btn_signup;

	App_SharedPreferences appSharedPreferences;

	/**
	 * Progress Dialog
	 */
	private ProgressDialog mProgressDialog;

	// whether the password is currently shown
	private boolean showPassword = false;

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		Log.d(TAG, "onattach to window  called");
	}

	@Override
	protected void onStart() {
		super.onStart();
		Log.d(TAG, "onstart called");
	}

	@SuppressLint("InlinedApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The theme is applied before setContentView so that the inflated layout uses it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2)
			setTheme(R.style.AppTheme);
		setFmMain(this);
		setContentView(R.layout.activity_main);
		AppAplication.callTrackerToSendInfo(this, "", "Sign up");
		mGetApiResult = this;
		mApiCalling = new ApiCalling(this, mGetApiResult);
		appSharedPreferences = new App_SharedPreferences(this, null);
		mainActivity = MainActivity.this;
		callbackManager = CallbackManager.Factory.create();
		init();

		// generating key hash code------------------------
		try {
			// Computes a SHA digest of each signing certificate and logs it Base64-encoded. Lookup
			// or algorithm failures are ignored.
			PackageInfo info = getPackageManager().getPackageInfo(
					"com.alvalio.kstechnosoft",
					PackageManager.GET_SIGNATURES);
			for (Signature signature : info.signatures) {
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				Log.d(TAG, Base64.encodeToString(md.digest(), Base64.DEFAULT));
			}
		} catch (PackageManager.NameNotFoundException e) {

		} catch (NoSuchAlgorithmException e) {

		}
		// Shows a progress dialog and asks the server whether social login is enabled. The reply
		// arrives under is_fb_login and toggles the social row.
		callSocialStatus();
	}

	public void init() {
		((LinearLayout) findViewById(R.id.ll_signInWithFacebook))
				.setOnClickListener(this);
		((RelativeLayout) findViewById(R.id.ll_signInWithGoogle))
				.setOnClickListener(this);
		et_username = (EditText) findViewById(R.id.et_username);
		et_password = (EditText) findViewById(R.id.et_password);
		// *************** sign upbutton**********************
		btn_signup = (Button) findViewById(R.id.btn_signup);
		btn_signup.setOnClickListener(this);

		tv_associate = (TextView) findViewById(R.id.tv_associate);
		checkremember = (CheckBox) findViewById(R.id.cb_rememberme);
		ll_social = (LinearLayout) findViewById(R.id.ll_social);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		forgotPassword = (TextView) findViewById(R.id.forgot_password);
		iv_back.setColorFilter(Color.parseColor("#80000000"));
		iv_back.setOnClickListener(this);
		forgotPassword.setOnClickListener(this);
		findViewById(R.id.signup_lin).setOnClickListener(this);
		@SuppressWarnings("deprecation")
		SharedPreferences settings1 = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		// The default is "", so the null check below never fails. Saved credentials are restored
		// only when the flag equals "true".
		String Checkpas = settings1.getString(
				getResources().getString(R.string.ischeck), "");
		if (Checkpas != null) {
			if (Checkpas.equalsIgnoreCase("true")) {
				et_username.setText(settings1.getString(
						getResources().getString(R.string.username), ""));
				et_password.setText(settings1.getString(
						getResources().getString(R.string.pswrd), ""));
				checkremember.setChecked(true);
			}
		}

		final ImageView imgShowPassword = (ImageView) findViewById(R.id.img_showPassword);
		imgShowPassword.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping the eye icon does nothing while the trimmed password is empty.
				if (et_password.getText().toString().trim().length() > 0) {
					if (!showPassword) {
						imgShowPassword
								.setImageResource(R.drawable.ic_visibility_off);
						et_password
								.setTransformationMethod(HideReturnsTransformationMethod
										.getInstance());
						showPassword = true;
						// Changing the transformation method moves the cursor, so it is put back
						// at the end of the text.
						et_password.setSelection(et_password.getText()
								.length());
					} else {
						imgShowPassword
								.setImageResource(R.drawable.ic_visibility);
						et_password
								.setTransformationMethod(PasswordTransformationMethod
										.getInstance());
						showPassword = false;
						et_password.setSelection(et_password.getText()
								.length());
					}
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		Intent i;
		switch (v.getId()) {
		case R.id.iv_back:
			onBackPressed();
			break;
		case R.id.forgot_password:
			i = new Intent(this, ForgotPasswordActivity.class);
			startActivity(i);
			break;
		case R.id.signup_lin:
			i = new Intent(this, Signup.class);
			// "3" matches the username/password code used for login_from.
			i.putExtra(getResources().getString(R.string.access_tocken), "0");
			i.putExtra(getResources().getString(R.string.loginfrom), "3");
			startActivity(i);

			break;

		case R.id.btn_signup:
			Utils.HideKeyboardMain(this, btn_signup);
			checkSignInValidation();
			break;

		case R.id.ll_signInWithFacebook:
			Utils.HideKeyboardMain(this, btn_signup);
			facebookCalling();
			break;

		case R.id.ll_signInWithGoogle:
			Utils.HideKeyboardMain(this, btn_signup);
			// Request code 100 is what onActivityResult checks to read the Google id.
			startActivityForResult(new Intent(this, LoginGooglePlusActivity.class), 100);
			break;
		}
	}

	/**
	 * Checks run in order: connectivity, then username, then password. The first failure shows an
	 * alert, and no request is sent. Any exception is only printed.
	 */
	private void checkSignInValidation() {
		try {
			if (checkremember.isChecked()) {
				check = true;
			} else {
				check = false;
			}
			u_name = et_username.getText().toString();
			p_word = et_password.getText().toString();
			CheckInternet chk = new CheckInternet();
			if (!chk.hasConnection(this)) {
				Myalert.alert(this, getString(R.string.internet_error));
			} else {
				if (u_name.trim().equalsIgnoreCase("")) {
					Myalert.alert(MainActivity.this, getResources().getString(
							R.string.nofill_uname));
				} else if (p_word.trim().equalsIgnoreCase("")) {
					Myalert.alert(MainActivity.this, getResources().getString(
							R.string.nofill_pswrd));
				} else {
					CustomProgress.showProgressDialog(this,
							getString(R.string.signing_in));
					// The plain-login defaults apply only when no social login is pending. In
					// associate mode, login_from stays 1 or 2 and mAccessToken holds the social
					// id, so the credentials are sent with it. For example, after a Google reply
					// with is_login "0", login_from 2 and the Google id go to callLoginApi.
					if (login_from == -1) {
						login_from = 3;
						mAccessToken = "0";
					}
					mApiCalling.callLoginApi(u_name, p_word, mAccessToken,
							login_from);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void facebookCalling() {
		// Without a connection this does nothing and shows no alert.
		if (Utils.isInternetAvailable(this)) {
			FacebookSdk.sdkInitialize(this);
			// Clears any current Facebook session before starting a new login.
			LoginManager.getInstance().logOut();
			// A LoginButton is built in code and clicked programmatically at the end to start the
			// login flow. Its result returns through onActivityResult into callbackManager.
			LoginButton loginButton = new LoginButton(this);
			loginButton.setReadPermissions(permissions);
			loginButton.registerCallback(callbackManager,
					new FacebookCallback<LoginResult>() {
						@Override
						public void onSuccess(final LoginResult loginResult) {

							GraphRequest request = GraphRequest.newMeRequest(
									loginResult.getAccessToken(),
									new GraphRequest.GraphJSONObjectCallback() {
										@Override
										public void onCompleted(
												JSONObject object,
												GraphResponse response) {
											String fb_response = response
													.getJSONObject().toString();
											// If parsing fails, userModel is null and no server
											// call is made, but the Facebook logout below still
											// runs.
											UserModel userModel = parseFacebookResponse(
													MainActivity.this,
													response.getJSONObject()
															.toString());
											if (userModel != null) {
												mAccessToken = userModel
														.getFacebook_id();
												login_from = 1;
												CustomProgress
														.showProgressDialog(
																MainActivity.this,
																getString(R.string.signing_in));
												mApiCalling
														.socialLogin(
																userModel
																		.getFacebook_id(),
																Constants.Key_Server_FACEBOOK_ACCESS_TOKEN);
											}
											LoginManager.getInstance()
													.logOut();
										}
									});
							Bundle parameters = new Bundle();
							// Requests the profile fields that parseFacebookResponse reads.
							parameters.putString("fields",
									"id,name,gender,age_range,picture.type(large),email,birthday");
							request.setParameters(parameters);
							request.executeAsync();
						}

						@Override
						public void onCancel() {
							Log.d(TAG, "on cancel facebook");
						}

						@Override
						public void onError(FacebookException e) {
							Log.d(TAG, "on cancel facebook" + e.getMessage());
						}

					});
			loginButton.invalidate();
			loginButton.performClick();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.d(TAG, "request code " + requestCode + " , result code "
				+ resultCode + "data " + data);
		// Only RESULT_OK results are handled. Any other result, for either request code, is
		// dropped here.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == 100) {
				// On success, data and its extras are assumed to be present.
				Bundle bundle = data.getExtras();
				Log.d(TAG, "g plus bundle" + bundle.toString());
				if (bundle.containsKey("gPlusId")) {
					Log.d(TAG, "g plus id" + bundle.getString("gPlusId"));
					mAccessToken = bundle.getString("gPlusId");
					login_from = 2;
					CustomProgress.showProgressDialog(this,
							getString(R.string.signing_in));
					mApiCalling.socialLogin(mAccessToken,
							Constants.Key_Server_GOOGLE_ACCESS_TOKEN);
				}
			} else {
				callbackManager.onActivityResult(requestCode, resultCode, data);
			}
		}
	}

	@Override
	public void onReciveApiResult(String apiName, String apiResponse) {
		Log.d(TAG, "api name" + apiName);
		// The dialog is hidden and the running flag is reset before the null check, so a null
		// response still clears them.
		CustomProgress.hideProgressDialog(this);
		IsApiRunning.setIsApiRunning(false);
		if (apiResponse != null) {
			if (apiName.equalsIgnoreCase(getString(R.string.api_social_login))) {
				try {
					JSONArray jsArr = new JSONArray(apiResponse);
					// Only the first element of the returned array is read.
					JSONObject jObj = jsArr.getJSONObject(0);
					// A value of "0" means the social id is not yet linked to an account, so the
					// screen switches to associate mode.
					if (jObj.getString("is_login").equalsIgnoreCase("0")) {
						ll_social.setVisibility(View.GONE);
						tv_associate.setVisibility(View.VISIBLE);
						iv_back.setVisibility(View.VISIBLE);
						et_password.setText("");
						et_username.setText("");
					} else {
						Toast.makeText(this, "social login called",
								Toast.LENGTH_SHORT).show();
						updateView(apiResponse);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (apiName.equalsIgnoreCase(getString(R.string.signinurl))) {
				updateView(apiResponse);
			} else if (apiName.equalsIgnoreCase(getString(R.string.is_fb_login))) {
				enableSocial(apiResponse);
			}
		}
	}

	private void enableSocial(String apiResponse) {
		// The social row is shown only when the response is exactly "1", compared
		// case-insensitively. Anything else, including empty, hides it.
		if (!TextUtils.isEmpty(apiResponse)
				&& apiResponse.equalsIgnoreCase("1")) {
			findViewById(R.id.ll_social).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.ll_social).setVisibility(View.GONE);
		}
	}

	/**
	 * There are three outcomes: an unparseable reply (bad credentials alert and cleared prefs), a
	 * model without is_login (server error alert), or success, which stores the model and
	 * navigates.
	 */
	private void updateView(String apiResponse) {
		Parser p = new Parser(this, apiResponse, null);
		LoginModel model = p.parseLogin();
		if (model == null) {
			AppAplication.callTrackerToSendInfo(this, u_name, "Login page", "",
					"LoggingIn", getString(R.string.sign_in_alert));
			Myalert.alert(MainActivity.this,
					getResources().getString(R.string.incurectdtls));
			et_username.setText("");
			et_password.setText("");
			checkremember.setChecked(false);
			// With a null model, is_logged_in is stored as false, and login_data becomes Gson's
			// "null" string.
			setValues("false", u_name, p_word, model);
		} else if (model.getIs_login() == null) {
			AppAplication.callTrackerToSendInfo(this, u_name, "Login page", "",
					"LoggingIn", "Server not responding.");
			Myalert.alert(this, getString(R.string.server_error));
		} else {
			AppAplication.callTrackerToSendInfo(this, u_name, "Login page", "",
					"LoggingIn", "Successfully LoggedIn.");
			if (check) {
				setValues("true", u_name, p_word, model);
			} else {
				setValues("false", u_name, p_word, model);
			}
			// Publishes the logged-in model through Statics for other screens.
			Statics.model = model;
			// A TnC flag of "0" opens the terms screen and leaves this activity open. Otherwise
			// home is opened and this screen is finished.
			if (model.getIs_TnC().equals("0")) {
				Intent i = new Intent(MainActivity.this, TermsAndCondition.class);
				i.putExtra("model", model);
				startActivity(i);
			} else {
				Intent i = new Intent(this, HomeActivity.class);
				i.putExtra("model", model);
				startActivity(i);
				// mainActivity is the static instance set in onCreate, so it may be this same
				// activity.
				mainActivity.finish();
				finish();
			}
		}

	}

	/**
	 * Builds a UserModel from the Graph "me" JSON, setting only the keys that are present. Returns
	 * null on any exception.
	 */
	public UserModel parseFacebookResponse(Context mContext, String response) {
		try {
			JSONObject obj = new JSONObject(response);
			UserModel userModel = new UserModel();
			if (obj.has("id")) {
				userModel.setFacebook_id(obj.getString("id"));
			}

			if (obj.has("email")) {
				userModel.setEmail(obj.getString("email"));
			}
			if (obj.has("name")) {
				// The full "name" value goes into the first name.
				userModel.setFirst_name(obj.getString("name"));
			}
			if (obj.has("last_name")) {
				userModel.setLast_name(obj.getString("last_name"));
			}

			/*
			 * 1 - male, 2-female, 0 - unknown
			 */
			if (obj.has("gender")) {
				String gender = obj.getString("gender");
				// The comparison is case-insensitive, and any value other than male or female maps
				// to "0".
				if (gender.equalsIgnoreCase("female"))
					userModel.setGender("2");
				else if (gender.equalsIgnoreCase("male"))
					userModel.setGender("1");
				else
					userModel.setGender("0");
			}

			if (obj.optJSONObject("picture") != null
					&& obj.getJSONObject("picture").optJSONObject("data") != null) {
				JSONObject subpicture = obj.getJSONObject("picture").getJSONObject(
						"data");
				// The image URL is kept only when is_silhouette is present and false.
				if (subpicture.has("is_silhouette")
						&& !subpicture.getBoolean("is_silhouette")) {
					if (subpicture.has("url")) {
						userModel.setProfile_image(subpicture.getString("url"));
					}
				}
			}

			return userModel;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}

	@Override
	public void onBackPressed() {
		// A visible back icon marks associate mode. Leaving it resets login_from to -1 and the
		// token to "", so the next submit is a plain login, and remembered credentials are
		// restored.
		if (iv_back.getVisibility() == View.VISIBLE) {
			mAccessToken = "";
			login_from = -1;
			ll_social.setVisibility(View.VISIBLE);
			iv_back.setVisibility(View.GONE);
			tv_associate.setVisibility(View.GONE);
			SharedPreferences settings = PreferenceManager
					.getDefaultSharedPreferences(getApplicationContext());
			String Checkpas = settings.getString(
					getResources().getString(R.string.ischeck), "");
			if (Checkpas != null) {
				if (Checkpas.equalsIgnoreCase("true")) {
					et_username.setText(settings.getString(
							getResources().getString(R.string.username), ""));
					et_password.setText(settings.getString(
							getResources().getString(R.string.pswrd), ""));
					checkremember.setChecked(true);
				}
			}
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * The password is written only when check is "true"; otherwise any saved password is removed.
	 * is_logged_in is true exactly when a model was parsed. commit writes synchronously.
	 */
	public void setValues(String check, String uname_str, String pwrd_str,
			LoginModel model) {
		@SuppressWarnings("deprecation")
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		SharedPreferences.Editor edit = settings.edit();
		edit.putString(getResources().getString(R.string.ischeck), check);
		edit.putString(getResources().getString(R.string.username), uname_str);
		if ("true".equalsIgnoreCase(check)) {
			edit.putString(getResources().getString(R.string.pswrd), pwrd_str);
		} else {
			edit.remove(getResources().getString(R.string.pswrd));
		}
		edit.putBoolean(getResources().getString(R.string.is_logged_in), model != null);
		Gson gson = new Gson();
		String json = gson.toJson(model);
		Log.d(TAG, "model stored for " + uname_str);
		edit.putString("login_data", json);
		edit.commit();
	}

	public static MainActivity getFmMain() {
		return fmMain;
	}

	public void setFmMain(MainActivity fmMain) {
		MainActivity.fmMain = fmMain;
	}

	/**
	 * The progress dialog shown here is hidden in onReciveApiResult. Exceptions from starting the
	 * call are swallowed.
	 */
	public void callSocialStatus() {
		try {
			CustomProgress.showProgressDialog(this, "");
			mApiCalling.checkSocialStatus();
		} catch (Exception ex) {

		}
	}

	/**
	 * The error callbacks and the three-argument result callback are empty on this screen.
	 */
	@Override
	public void onErorr(String apiName, String error, String extra) {

	}

	@Override
	public void onErorr(String apiName, String error) {

	}

	@Override
	public void onReciveApiResult(String apiName, String result, String extra) {

	}

}
