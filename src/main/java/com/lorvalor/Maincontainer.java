/*
 * Hosts the main screen: a header with logo, back button and title, a slide-down menu inflated
 * into menu_frame, and a fragment container. onCreate must run init before addframe, because
 * addframe reads Statics.model, which init sets. Each menu row calls set_view to refresh the
 * switch label and toggle the menu, then pushes a titled fragment and records its title in
 * txtHeader; onBackPressed pops titles in step with fragments. The isShow flag and the switch
 * label decide how many back-stack entries switch_view and showVehicles pop. setshow picks the
 * show button or the menu icon from the shared static vehicle list.
 */
package com.lorvalor;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarevex.FragmentNotificationAll;
import com.quarevex.FragmentRestart;
import com.quarevex.FragmentSettings;
import com.quarevex.FragmentStoptracking;
import com.quarevex.FragmentVehicleControl;
import com.model.LoginModel;
import com.model.VehicleListModel;
import com.stats.Statics;
import com.alvalio.kstechnosoft.AppAplication;
import com.alvalio.kstechnosoft.MainActivity;
import com.alvalio.kstechnosoft.R;
import com.alvalio.kstechnosoft.Signup;

import java.util.ArrayList;
import java.util.List;

import mylib.IsApiRunning;

public class Maincontainer extends FragmentActivity implements OnClickListener {
	TextView user_name, switch_text, show;
	public ImageView menu_settings, backbutton,imgMainLogo;
	ImageView fillpage;
	LinearLayout menu_frame, _settings, _switch_view, stptrcking_lin, vc_lin,
			restart_lay, logout;
	public LoginModel model;
	/**
	 * Static, so fragments can fill it and setshow can read it; init replaces it with an empty
	 * list each time the activity is created.
	 */
	public static List<VehicleListModel> list_main_model;
	/**
	 * Set only by tapping the show button, and cleared by back navigation or a List View switch;
	 * while true, a List View switch keeps the bottom back-stack entry.
	 */
	private boolean isShow = false;
	TextView textHeadingContainer;
	/**
	 * Stack of header titles, one pushed per menu fragment launched, so back navigation can
	 * restore the previous title.
	 */
	ArrayList<String> txtHeader=new ArrayList<String>();

	@SuppressLint("InlinedApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Applied before setContentView so the inflated layout picks up the theme.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			setTheme(R.style.MyTheme);
		}
		setContentView(R.layout.conatiner);
		AppAplication.callTrackerToSendInfo(Maincontainer.this, "",
				"Main container");

		init();
		addframe();

		// through_push_notification
		try {
			// Prefixing "" turns a missing extra into the text "null", so equalsIgnoreCase below
			// never runs on a null reference.
			String value = "" + getIntent().getStringExtra("pushnotification");
			if (value.equalsIgnoreCase("yes")) {

				// Statics.model was just set by init from the intent; without it the notification
				// screen is skipped and the user is sent to Signup.
				if (Statics.model != null) {
					launch_fragment(new FragmentNotificationAll(),
							"Frag_notification");
				} else {

					startActivity(new Intent(Maincontainer.this, Signup.class));
					finish();
				}

			} else {
				// Reads this activity's private preferences; on first launch the mode is "", so
				// the else branch saves inlist as the default and later fallbacks have a known
				// mode.
				String mode = getPreferences(MODE_PRIVATE).getString(
						getResources().getString(R.string.mode), "");
				if (mode.equalsIgnoreCase(getResources().getString(
						R.string.inmap))
						|| mode.equalsIgnoreCase(getResources().getString(
								R.string.inlist))) {

				} else {
					Editor edt = getPreferences(MODE_PRIVATE).edit();
					edt.putString(getResources().getString(R.string.mode),
							getResources().getString(R.string.inlist));
					edt.commit();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// initlizing all compnets
	public void init() {

		// Requires the launching intent to carry a LoginModel under "model"; it is also published
		// through Statics for other screens.
		model = (LoginModel) getIntent().getExtras().get("model");

		Statics.model = model;
		menu_frame = (LinearLayout) findViewById(R.id.menu_frame);
		fillpage = (ImageView) findViewById(R.id.fillpage);
		menu_settings = (ImageView) findViewById(R.id.menu_settings);
		menu_settings.setOnClickListener(this);
		show = (TextView) findViewById(R.id.show);
		show.setOnClickListener(this);
		list_main_model = new ArrayList<VehicleListModel>();
		backbutton = (ImageView) findViewById(R.id.backbutton);
		backbutton.setOnClickListener(this);
		imgMainLogo=(ImageView) findViewById(R.id.imgMainLogo);
		textHeadingContainer=(TextView) findViewById(R.id.textHeadingContainer);

	}

	public void addframe() {
		LayoutInflater layoutInflater = (LayoutInflater) getApplicationContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without attaching and then added by hand; the findViewById calls that follow
		// only find the menu rows once addView has put them in the activity's view tree.
		View popupView = layoutInflater.inflate(R.layout.dialog_menu,
				menu_frame, false);
		menu_frame.addView(popupView);
		_settings = (LinearLayout) findViewById(R.id.setting_lin);
		_settings.setOnClickListener(this);
		_switch_view = (LinearLayout) findViewById(R.id.switch_view);
		_switch_view.setOnClickListener(this);
		user_name = (TextView) findViewById(R.id.user_name);

		// This depends on init() having run first; Statics.model is null when the intent carries no
		// model, and onCreate then sends the user to Signup.
		if (Statics.model != null)
			user_name.setText(Statics.model.getCname());
		switch_text = (TextView) findViewById(R.id.switch_text);
		restart_lay = (LinearLayout) findViewById(R.id.restart_lay);
		restart_lay.setOnClickListener(this);
		vc_lin = (LinearLayout) findViewById(R.id.vc_lin);
		vc_lin.setOnClickListener(this);
		stptrcking_lin = (LinearLayout) findViewById(R.id.stptrcking_lin);
		stptrcking_lin.setOnClickListener(this);
		logout = (LinearLayout) findViewById(R.id.logout);
		logout.setOnClickListener(this);
	}

	/**
	 * menu_view and show_view are mutually exclusive: exactly one of the show button and the menu
	 * icon is visible afterwards.
	 */
	public void menu_view() {
		show.setVisibility(View.GONE);
		menu_settings.setVisibility(View.VISIBLE);
	}

	public void show_view() {
		show.setVisibility(View.VISIBLE);
		menu_settings.setVisibility(View.GONE);
	}

	/**
	 * Uses add, not replace, so earlier fragments stay underneath; each call adds one back-stack
	 * entry, which onBackPressed counts to decide what to do.
	 */
	public void launch_fragment(Fragment fragment, String name) {
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.addToBackStack(null);
		transaction.add(R.id.container, fragment, name).commit();
	}

	// update the switch label from the current view and toggle the menu
	public void set_view() {
		FragmentManager fragmentManager = getSupportFragmentManager();
		Fragment mapshow = fragmentManager
				.findFragmentByTag("Frag_mapshow");
		Fragment list = fragmentManager.findFragmentByTag("Frag_list");

		// While isShow is true, only a present map fragment changes the label; otherwise the label
		// keeps its previous text.
		if (isShow == true) {
			if (mapshow != null) {
				switch_text.setText("List View");

			} 

		} else if (isShow == false) {

			// The map tag is checked first, so if both fragments exist the label becomes "List
			// View".
			if (mapshow != null) {

				switch_text.setText("List View");

			} else if (list != null) {
				switch_text.setText("Map View");
			} else {
				// With neither fragment present, the label follows the saved mode; any other saved
				// value leaves it unchanged.
				String mode = getPreferences(MODE_PRIVATE).getString(
						getResources().getString(R.string.mode), "");
				if (mode.equalsIgnoreCase(getResources().getString(
						R.string.inmap))) {
					switch_text.setText("Map View");

				} else if (mode.equalsIgnoreCase(getResources().getString(
						R.string.inlist))) {
					switch_text.setText("List View");

				}
			}
		}

		// isShown also checks ancestor visibility; this toggles the menu and the fillpage overlay
		// together, so opening and closing share one path.
		if (menu_frame.isShown() == false) {

			menu_frame.setVisibility(View.VISIBLE);
			fillpage.setVisibility(View.VISIBLE);

		} else if (menu_frame.isShown() == true) {

			menu_frame.setVisibility(View.GONE);

			fillpage.setVisibility(View.GONE);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.logout:
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
			alertDialog.setMessage("Are you sure want to Logout?");
			alertDialog.setPositiveButton("Logout",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Called first to toggle the menu and its overlay before leaving the
							// screen.
							set_view();
							// Writes to the default shared preferences, a different file from the
							// activity-private one holding the view mode, so the saved mode
							// survives logout.
							SharedPreferences pref = PreferenceManager
									.getDefaultSharedPreferences(getApplicationContext());
							Editor editor = pref.edit();
							editor.putBoolean(
									getResources().getString(
											R.string.is_logged_in), false);
							editor.putString("login_data", "");
							// commit writes synchronously, so the cleared login state is on disk
							// before MainActivity starts.
							editor.commit();
							startActivity(new Intent(Maincontainer.this,
									MainActivity.class));
							finish();
						}
					});

			alertDialog.setNegativeButton("Cancel",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			alertDialog.create().show();
			break;

		case R.id.setting_lin:

			set_view();
			backbutton.setVisibility(View.VISIBLE);
			// The title is pushed before the fragment is added, keeping txtHeader and the back
			// stack the same depth.
			txtHeader.add("Settings");
			textHeadingContainer.setText("Settings");
			textHeadingContainer.setVisibility(View.VISIBLE);
			imgMainLogo.setVisibility(View.INVISIBLE);
			launch_fragment(new FragmentSettings(), "FragmentSettings");

			break;

		case R.id.menu_settings:
			set_view();

			break;

		case R.id.stptrcking_lin:
			set_view();
			backbutton.setVisibility(View.VISIBLE);
			txtHeader.add("Stop Tracking");
			textHeadingContainer.setText("Stop Tracking");
			textHeadingContainer.setVisibility(View.VISIBLE);
			imgMainLogo.setVisibility(View.INVISIBLE);
			launch_fragment(new FragmentStoptracking(), "FragmentStoptracking");
			break;

		case R.id.switch_view:
			set_view();
			
			try {
				
				txtHeader.clear();

			} catch (Exception e) {
				e.printStackTrace();
			}
			backbutton.setVisibility(View.GONE);
			imgMainLogo.setVisibility(View.VISIBLE);
			textHeadingContainer.setVisibility(View.INVISIBLE);

			// Read after set_view has refreshed the label, so the branch follows the currently
			// shown fragment or the saved mode.
			String switch_mode = switch_text.getText().toString();
			if (switch_mode.equalsIgnoreCase("Map View")) {

				FragmentManager fragmentManager = getSupportFragmentManager();

				// popBackStack is asynchronous, so the entry count stays the same during the loop
				// and one pop is queued per entry; with 3 entries, 3 pops clear the stack.
				for (int i = 0; i < fragmentManager
						.getBackStackEntryCount(); i++) {
					fragmentManager.popBackStack();
				}

			} else if (switch_mode.equalsIgnoreCase("List View")) {

				FragmentManager fragmentManager = getSupportFragmentManager();
				if (isShow == false) {

					for (int i = 0; i < fragmentManager
							.getBackStackEntryCount(); i++) {
						fragmentManager.popBackStack();
					}

				} else {

					// Stops one short, keeping the bottom entry: with 3 entries, 2 pops are
					// queued. setshow then restores the show button or menu icon for that screen.
					for (int i = 0; i < fragmentManager
							.getBackStackEntryCount() - 1; i++) {
						fragmentManager.popBackStack();
					}
					isShow = false;
					setshow(list_main_model);

				}

			}
			break;

		case R.id.show:

			// Only sets the flag and adjusts the header; no fragment is launched here.
			isShow = true;
			
			try {
				txtHeader.clear();

			} catch (Exception e) {
				e.printStackTrace();
			}
			backbutton.setVisibility(View.VISIBLE);
			imgMainLogo.setVisibility(View.VISIBLE);
			textHeadingContainer.setVisibility(View.INVISIBLE);
			
			break;

		case R.id.backbutton:
			onBackPressed();
			break;

		case R.id.vc_lin:
			set_view();
			backbutton.setVisibility(View.VISIBLE);
			txtHeader.add("Vehicle Control");
			textHeadingContainer.setText("Vehicle Control");
			textHeadingContainer.setVisibility(View.VISIBLE);
			imgMainLogo.setVisibility(View.INVISIBLE);
			launch_fragment(new FragmentVehicleControl(),
					"FragmentVehicleControl");
			break;

		case R.id.restart_lay:

			set_view();
			backbutton.setVisibility(View.VISIBLE);
			txtHeader.add("Restart Device");
			textHeadingContainer.setText("Restart Device");
			textHeadingContainer.setVisibility(View.VISIBLE);
			imgMainLogo.setVisibility(View.INVISIBLE);
			launch_fragment(new FragmentRestart(), "FragmentRestart");
			break;

		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {

		menu_frame.setVisibility(View.GONE);
		fillpage.setVisibility(View.GONE);

		// With more than two entries, the top title is dropped and the new top shown; e.g. titles
		// [Settings, Stop Tracking] leave "Settings".
		if (getSupportFragmentManager().getBackStackEntryCount() > 2) {
			
			try {
				
				// If this empties txtHeader, get(-1) throws and the catch falls back to showing
				// the logo instead of a title.
				txtHeader.remove(txtHeader.size()-1);
				textHeadingContainer.setText(txtHeader.get(txtHeader.size()-1));
			} catch (Exception e) {
				imgMainLogo.setVisibility(View.VISIBLE);
				textHeadingContainer.setVisibility(View.INVISIBLE);
				e.printStackTrace();
			}

			
			super.onBackPressed();

		} else {
			// With exactly two entries, the show button or menu icon is restored from the vehicle
			// list when the list fragment exists, then one entry is popped.
			if (getSupportFragmentManager().getBackStackEntryCount() == 2) {

				FragmentManager fragmentManager = getSupportFragmentManager();

				Fragment list = fragmentManager
						.findFragmentByTag("Frag_list");
				if (list != null) {
					setshow(Maincontainer.list_main_model);
				}
				// With one or zero entries, super.onBackPressed is not called, so back only resets
				// the header and the activity stays open.
				super.onBackPressed();
			}
			backbutton.setVisibility(View.GONE);
			imgMainLogo.setVisibility(View.VISIBLE);
			textHeadingContainer.setVisibility(View.INVISIBLE);

			if (isShow == true) {
				isShow = false;

			}
		}
		// Runs on every back press, whichever branch was taken above.
		IsApiRunning.setIsApiRunning(false);

	}

	public void setshow(List<VehicleListModel> list) {
		boolean isshow = false;
		// Stops at the first checked vehicle; an empty list leaves isshow false, so the menu icon
		// is shown.
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).isIscheck() == true) {
				isshow = true;
				break;

			}
		}
		if (isshow == true) {
			show_view();
		} else if (isshow == false) {
			menu_view();
		}

	}

	public void showVehicles() {
		// Same popping logic as the switch_view click, but the label comes from the saved mode
		// instead of set_view, and the menu is not toggled.
		String mode = getPreferences(MODE_PRIVATE).getString(
				getResources().getString(R.string.mode), "");
		if (mode.equalsIgnoreCase(getResources().getString(R.string.inmap))) {
			switch_text.setText("Map View");

		} else if (mode.equalsIgnoreCase(getResources()
				.getString(R.string.inlist))) {
			switch_text.setText("List View");

		}
		try {
			
			txtHeader.clear();

		} catch (Exception e) {
			e.printStackTrace();
		}
		backbutton.setVisibility(View.GONE);
		imgMainLogo.setVisibility(View.VISIBLE);
		textHeadingContainer.setVisibility(View.INVISIBLE);

		String switch_mode = switch_text.getText().toString();
		if (switch_mode.equalsIgnoreCase("Map View")) {

			FragmentManager fragmentManager = getSupportFragmentManager();

			for (int i = 0; i < fragmentManager
					.getBackStackEntryCount(); i++) {
				fragmentManager.popBackStack();
			}

		} else if (switch_mode.equalsIgnoreCase("List View")) {

			FragmentManager fragmentManager = getSupportFragmentManager();
			if (isShow == false) {

				for (int i = 0; i < fragmentManager
						.getBackStackEntryCount(); i++) {
					fragmentManager.popBackStack();
				}

			} else {

				for (int i = 0; i < fragmentManager
						.getBackStackEntryCount() - 1; i++) {
					fragmentManager.popBackStack();
				}
				isShow = false;
				setshow(list_main_model);

			}

		}

	}


	/**
	 * Removes f in its own transaction and then also queues one back-stack pop, so the entry count
	 * drops by one, as it does for back navigation.
	 */
	public void removeFragment(Fragment f){

		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.remove(f);
		transaction.commit();
		fragmentManager.popBackStack();
	
	}

	
}
