/*
 * Tells the user an update is needed. Its one button opens the store page for this app's own
 * package through a market: URI.
 */
package com.alvalio.kstechnosoft;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * Shown after the logout that follows the server's request for an update (Constants.UpdateApp):
 * says so and opens the app's store page.
 */
public class UpdateAppActivity extends Activity implements View.OnClickListener {

	TextView tv_update_message;
	Button btn_update_app;

	@SuppressLint("InlinedApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB_MR2) {
			// The theme is set before setContentView and only from HONEYCOMB_MR2 up.
			setTheme(R.style.LoginAppTheme);
		}
		setContentView(R.layout.activity_update_app);
		AppAplication.callTrackerToSendInfo(this, "", "Update app");

		tv_update_message = (TextView) findViewById(R.id.tv_update_message);
		tv_update_message.setText(getString(R.string.update_app_message));
		btn_update_app = (Button) findViewById(R.id.btn_update_app);
		btn_update_app.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only btn_update_app has this listener, so other ids fall to default.
		switch (v.getId()) {
		case R.id.btn_update_app:
			try {
				// With no app to handle market: links, startActivity throws; the catch logs it and
				// the tap does nothing.
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;

		default:
			break;
		}
	}
}
