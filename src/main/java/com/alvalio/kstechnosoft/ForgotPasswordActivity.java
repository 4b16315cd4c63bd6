/*
 * Runs a password reset over three screens. onClick checks the connection and the visible step's
 * fields, then shows a progress dialog, sets the running-API flag and posts that step.
 * onReciveApiResult clears both, reads error and msg, and moves to the next screen only after a
 * reply with error "0". The step field joins the two: showStep sets it, and it decides how a reply
 * is read. u_name from step 1 and cid from step 2 are sent again with the later requests.
 */
package com.alvalio.kstechnosoft;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.requestqueue.GetApiResult;
import com.utils.ApiCalling;
import com.utils.CustomProgress;
import com.utils.Utils;

import mylib.CheckInternet;
import mylib.IsApiRunning;
import mylib.Myalert;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Resets a forgotten password in the three steps of ApiCalling.forgotPasswordApi: 1 username with
 * email or mobile (the server sends an OTP), 2 the OTP (the server answers with the cid), 3 the
 * new password. Each reply is {"error", "msg"} ("error" "0" when the step succeeded), step 2 adds
 * "cid"; the msg of every reply is shown.
 */
public class ForgotPasswordActivity extends Activity implements View.OnClickListener,
		GetApiResult {

	private static final String TAG = "ForgotPasswordActivity";
	EditText et_username, et_email, et_mobile, et_otp, et_new_password;
	Button btn_send_otp, btn_verify_otp, btn_set_password;
	LinearLayout ll_step1, ll_step2, ll_step3;
	TextView tv_message;

	private ApiCalling mApiCalling;
	// the step whose request is on its way or whose fields are shown
	private int step = 1;
	/**
	 * Both stay "" until set. u_name is taken when step 1 is sent; cid comes from the step 2 reply
	 * and is sent only with step 3.
	 */
	private String u_name = "", cid = "";

	@SuppressLint("InlinedApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// setTheme comes before setContentView so the layout is inflated with AppTheme; it applies
		// only from HONEYCOMB_MR2 up.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2)
			setTheme(R.style.AppTheme);
		setContentView(R.layout.activity_forgot_password);
		AppAplication.callTrackerToSendInfo(this, "", "Forgot password");
		mApiCalling = new ApiCalling(this, this);
		// init must follow setContentView, because findViewById needs the inflated layout.
		init();
	}

	public void init() {
		ll_step1 = (LinearLayout) findViewById(R.id.ll_step1);
		ll_step2 = (LinearLayout) findViewById(R.id.ll_step2);
		ll_step3 = (LinearLayout) findViewById(R.id.ll_step3);
		et_username = (EditText) findViewById(R.id.et_fp_username);
		et_email = (EditText) findViewById(R.id.et_fp_email);
		et_mobile = (EditText) findViewById(R.id.et_fp_mobile);
		et_otp = (EditText) findViewById(R.id.et_fp_otp);
		et_new_password = (EditText) findViewById(R.id.et_fp_new_password);
		tv_message = (TextView) findViewById(R.id.tv_fp_message);
		btn_send_otp = (Button) findViewById(R.id.btn_fp_send_otp);
		btn_send_otp.setOnClickListener(this);
		btn_verify_otp = (Button) findViewById(R.id.btn_fp_verify_otp);
		btn_verify_otp.setOnClickListener(this);
		btn_set_password = (Button) findViewById(R.id.btn_fp_set_password);
		btn_set_password.setOnClickListener(this);
		// Starts on step 1 and hides the other two panels, whatever the layout declares.
		showStep(1);
	}

	/**
	 * Exactly one panel is visible after each call; for example, showStep(2) shows ll_step2 and
	 * hides ll_step1 and ll_step3.
	 */
	private void showStep(int step) {
		this.step = step;
		ll_step1.setVisibility(step == 1 ? View.VISIBLE : View.GONE);
		ll_step2.setVisibility(step == 2 ? View.VISIBLE : View.GONE);
		ll_step3.setVisibility(step == 3 ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onClick(View v) {
		Utils.HideKeyboardMain(this, v);
		// The connection is checked before any button is handled, so with no connection nothing is
		// validated or sent.
		if (!new CheckInternet().hasConnection(this)) {
			Myalert.alert(this, getString(R.string.internet_error));
			return;
		}
		switch (v.getId()) {
		case R.id.btn_fp_send_otp:
			String username = et_username.getText().toString().trim();
			String email = et_email.getText().toString().trim();
			String mobile = et_mobile.getText().toString().trim();
			if (username.equalsIgnoreCase("")) {
				Myalert.alert(ForgotPasswordActivity.this, getResources().getString(
						R.string.nofill_uname));
			} else if (email.equalsIgnoreCase("") && mobile.equalsIgnoreCase("")) {
				Myalert.alert(ForgotPasswordActivity.this, getResources().getString(
						R.string.fp_email_or_mobile_empty));
			} else {
				// u_name is saved when the request is sent, not when it succeeds, so steps 2 and 3
				// use the last username submitted.
				u_name = username;
				CustomProgress.showProgressDialog(this, getString(R.string.just_a_moment));
				IsApiRunning.setIsApiRunning(true);
				// Step 1 fills only username, email and mobile; cid, otp and password go as "".
				mApiCalling.forgotPasswordApi(1, "", u_name, email, mobile, "", "");
			}
			break;
		case R.id.btn_fp_verify_otp:
			String otp = et_otp.getText().toString().trim();
			if (otp.equalsIgnoreCase("")) {
				Myalert.alert(ForgotPasswordActivity.this, getResources().getString(
						R.string.fp_otp_empty));
			} else {
				CustomProgress.showProgressDialog(this, getString(R.string.just_a_moment));
				IsApiRunning.setIsApiRunning(true);
				// The OTP is checked against the username saved at step 1.
				mApiCalling.forgotPasswordApi(2, "", u_name, "", "", otp, "");
			}
			break;
		case R.id.btn_fp_set_password:
			// Only the blank check trims; the password is sent with any surrounding spaces kept.
			String password = et_new_password.getText().toString();
			if (password.trim().equalsIgnoreCase("")) {
				Myalert.alert(ForgotPasswordActivity.this, getResources().getString(
						R.string.nofill_pswrd));
			} else {
				CustomProgress.showProgressDialog(this, getString(R.string.just_a_moment));
				IsApiRunning.setIsApiRunning(true);
				// cid is the value the step 2 reply returned.
				mApiCalling.forgotPasswordApi(3, cid, u_name, "", "", "", password);
			}
			break;
		}
	}

	@Override
	public void onReciveApiResult(String apiName, String apiResponse) {
		Log.d(TAG, "api name" + apiName + " api res" + apiResponse);
		CustomProgress.hideProgressDialog(this);
		// The dialog and flag are cleared first, so they clear even for a null reply or another
		// API's reply.
		IsApiRunning.setIsApiRunning(false);
		if (apiResponse != null && apiName.equalsIgnoreCase(getString(R.string.forgotPassword))) {
			String error = "", msg = "";
			try {
				// the answer is read from an object, or from the first object of an array
				Object value = new JSONTokener(apiResponse).nextValue();
				// A reply that is neither an object nor an array, or an empty array, throws here.
				// The catch leaves msg "", which then shows server_error.
				JSONObject jObj = value instanceof JSONArray ? ((JSONArray) value).getJSONObject(0) : (JSONObject) value;
				error = jObj.optString("error");
				msg = jObj.optString("msg");
				// optString gives "" for a missing key, so a step 2 reply without cid resets cid
				// to "".
				if (step == 2)
					cid = jObj.optString("cid");
			} catch (Exception e) {
				e.printStackTrace();
			}
			// An empty msg means an unreadable reply: the step stays as it is and tv_message keeps
			// its old text.
			if (msg.equalsIgnoreCase("")) {
				Myalert.alert(this, getString(R.string.server_error));
				return;
			}
			tv_message.setText(msg);
			// Any error other than "0" shows the message and keeps the same step, so the user can
			// try again.
			if (!error.equalsIgnoreCase("0")) {
				Myalert.alert(this, msg);
			} else if (step == 1) {
				et_otp.setText("");
				showStep(2);
			} else if (step == 2 && !cid.equalsIgnoreCase("")) {
				et_new_password.setText("");
				showStep(3);
			} else if (step == 3) {
				// the new password is set: back to the sign-in screen
				Myalert.alert(this, msg, new Myalert.OkListener() {
					@Override
					public void onOkClicked() {
						finish();
					}
				});
			}
		}
	}

	@Override
	public void onReciveApiResult(String apiName, String result, String extra) {
		// This callback and both onErorr forms only clear the dialog and flag; no message is
		// shown.
		CustomProgress.hideProgressDialog(this);
		IsApiRunning.setIsApiRunning(false);
	}

	@Override
	public void onErorr(String apiName, String error) {
		CustomProgress.hideProgressDialog(this);
		IsApiRunning.setIsApiRunning(false);
	}

	@Override
	public void onErorr(String apiName, String error, String extra) {
		CustomProgress.hideProgressDialog(this);
		IsApiRunning.setIsApiRunning(false);
	}
}
