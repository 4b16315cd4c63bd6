/*
 * Shows a NumberPicker of the vehicle numbers from HomeActivity.list_main_model and two buttons
 * that send an engine command for the picked vehicle. A button first checks the typed password
 * against the signed-in account's vehicle-control password. callVehicleControlApi then stores the
 * vehicle and button in fields and calls ApiCalling. onReciveApiResult handles an expired session,
 * the command reply with a retry dialog on failure, and a logout reply; the other callbacks only
 * close the progress dialog.
 */
package com.quarevex;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.NumberPicker;

import com.android.volley.requestqueue.GetApiResult;
import com.constants.Constants;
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

import mylib.CheckInternet;
import mylib.IsApiRunning;
import mylib.Myalert;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Switches the engine of the vehicle picked from HomeActivity.list_main_model off or on through
 * ApiCalling.vehicleControl, btn_pressed "1" for engine off and "0" for engine on. The reply
 * [{"vehicle_control": ...}] is "1" when the command was carried out.
 */
@SuppressLint("NewApi")
public class FragmentVehicleControl extends Fragment implements NumberPicker.OnValueChangeListener, GetApiResult {
	View mView;
	Button btn_engine_off, btn_engine_on;
	EditText vc_pswrd;
	/**
	 * The trimmed password last typed; it is sent with the command and again on a retry.
	 */
	String pswrd;
	// the btn_pressed value of the request on its way
	String btnPressed = "";

	/**
	 * The vehicle of the last command, named in the reply alerts; it starts empty and is replaced
	 * on each send.
	 */
	VehicleListModel model = new VehicleListModel();
	String[] arr_VehicleNo;
	/**
	 * Index into list_main_model of the picked vehicle. It is 0 until the picker moves, so the
	 * first vehicle is used when the user never scrolls.
	 */
	int position = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		mView = inflater.inflate(R.layout.fragment_vehicle_control, null);
		vc_pswrd = (EditText) mView.findViewById(R.id.edt_vc_control_password);
		AppAplication.callTrackerToSendInfo(getActivity(), "", "vehicle control");
		btn_engine_off = (Button) mView.findViewById(R.id.btn_engine_off);
		btn_engine_on = (Button) mView.findViewById(R.id.btn_engine_on);

		btn_engine_off.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v)
			{
				checkPasswordAndSend("1");
			}

		});

		btn_engine_on.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v)
			{
				checkPasswordAndSend("0");
			}

		});

		try {
			// The picker maps value i to the vehicle number at i, so its range is 0 to count-1 and
			// the picked value indexes list_main_model directly.
			int count = HomeActivity.list_main_model.size();
			arr_VehicleNo = new String[count];
			for (int i= 0; i< count; i++)
			{
				arr_VehicleNo[i] = HomeActivity.list_main_model.get(i).getVehicleno();
			}


			NumberPicker np_vehicle_list = (NumberPicker) mView.findViewById(R.id.np_vehicle_control);

			// With an empty list the max value is -1, which the picker rejects; the catch leaves
			// the picker unset and the view is still returned.
			np_vehicle_list.setMaxValue(count - 1);
			np_vehicle_list.setMinValue(0);
			np_vehicle_list.setDisplayedValues(arr_VehicleNo);
			np_vehicle_list.setWrapSelectorWheel(false);
			np_vehicle_list.setOnValueChangedListener(this);

			// Blocking descendant focus keeps the picker's text field from taking focus and
			// opening the keyboard.
			np_vehicle_list.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return mView;
	}

	/**
	 * The entered password must equal the login's vehicle-control password before anything is
	 * sent; a wrong one is cleared, an empty one gets its own message.
	 */
	void checkPasswordAndSend(String btn)
	{
		try
		{
			// The input is trimmed before the exact, case-sensitive comparison with the stored
			// password.
			pswrd = vc_pswrd.getText().toString().trim();
			if (pswrd.trim().equals(Statics.model.getVc_password()))
			{
				if (!new CheckInternet().hasConnection(getActivity())) {
					Myalert.alert(getActivity(), getString(R.string.internet_error));
				} else {

					callVehicleControlApi(btn);
				}

			}else
			{
				if(!pswrd.trim().equalsIgnoreCase(""))
				{
					Myalert.alert(getActivity(), getString(R.string.vehicle_control_password_alert));
					vc_pswrd.setText("");

				}else
				{
					Myalert.alert(getActivity(),getString(R.string.vehicle_control_password_empty));

				}
			}
		}catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void onValueChange(NumberPicker numberPicker, int i, int position)
	{
		// The third argument is the new value, which is also the vehicle's index because the range
		// starts at 0.
		this.position=position;
	}


	void callVehicleControlApi(String btn)
	{
		// The vehicle and the button are kept so the reply and a retry name and repeat this request.
		model = HomeActivity.list_main_model.get(position);
		btnPressed = btn;
		CustomProgress.showProgressDialog(getActivity(), getString(R.string.just_a_moment));
		IsApiRunning.setIsApiRunning(true);
		ApiCalling calling = new ApiCalling(getActivity(), FragmentVehicleControl.this);
		calling.vehicleControl(model, pswrd, btnPressed);
	}


	@Override
	public void onReciveApiResult(String apiName, String result)
	{
		CustomProgress.hideProgressDialog(getActivity());
		IsApiRunning.setIsApiRunning(false);
		if (result != null)
		{
			JSONObject jsonObject = null;
			try
			{
				if (!result.isEmpty()) {
					// A command reply [{"vehicle_control": ...}] has no is_login, so getInt throws
					// and the catch lets it through to the branches below; only an element with
					// is_login 0 stops here.
					jsonObject = new JSONArray(result).getJSONObject(0);
					if (jsonObject != null && jsonObject.getInt("is_login") == 0) {
						Myalert.alert(getContext(), getContext().getString(R.string.session_expired), new Myalert.OkListener() {
							@Override
							public void onOkClicked() {
								CustomProgress.showProgressDialog(getActivity(), getString(R.string.logging_out));
								new ApiCalling(getActivity(), FragmentVehicleControl.this).appLogout();
							}
						});
						return;
					}
				}
			}catch (Exception e){
				e.printStackTrace();
			}

			Parser parser = new Parser(getActivity(), result, null);
			if (apiName.equalsIgnoreCase(getString(R.string.vc_url)))
			{
				String vehicle_control = "";
				try
				{
					// If the reply cannot be read, the value stays "", which takes the failure
					// branch and offers a retry.
					vehicle_control = new JSONArray(result).getJSONObject(0).getString("vehicle_control");
				}catch (Exception e)
				{
					e.printStackTrace();
				}

				// Only "1", trimmed and in any case, counts as done. The password field is then
				// cleared, and the alert names the vehicle and, going by btnPressed, whether the
				// engine went off or on.
				if (vehicle_control.trim().equalsIgnoreCase("1"))
				{
					vc_pswrd.setText("");
					if (btnPressed.equalsIgnoreCase("1"))
						Myalert.alert(getActivity(), model.getVehicleno() + " " + getString(R.string.vc_engine_off_successfully));
					else
						Myalert.alert(getActivity(), model.getVehicleno() + " " + getString(R.string.vc_engine_on_successfully));
				}else
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

					builder.setMessage(getString(R.string.unable_to_control_vehicle)+ " "+ model.getVehicleno());
					// Retry repeats the stored vehicle, password and button, even if the picker
					// has moved since.
					builder.setPositiveButton(getString(R.string.retry), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1)
						{
							if (!new CheckInternet().hasConnection(getActivity()))
							{
								Myalert.alert(getActivity(), getString(R.string.internet_error));
							} else {

								// the same vehicle and button again
								CustomProgress.showProgressDialog(getActivity(), getString(R.string.just_a_moment));
								IsApiRunning.setIsApiRunning(true);
								new ApiCalling(getActivity(), FragmentVehicleControl.this).vehicleControl(model, pswrd, btnPressed);
							}
						}
					});
					builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int arg1) {
							dialog.dismiss();
						}
					});
					AlertDialog alert = builder.create();
					alert.show();
				}

			}else if(apiName.equalsIgnoreCase(getResources().getString(R.string.api_logout))) {
				if (parser.parseLogout() == 1) {
					// The forced-update flag is read before it is reset, so the next screen
					// follows its value from before logout: the update screen if it was set,
					// otherwise sign-in, with HomeActivity finished either way.
					boolean isFromForcefullyUpdate = PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean(Constants.UpdateApp, false);
					SharedPreferences.Editor LoginPrefsEditor = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
					LoginPrefsEditor.putBoolean(getResources().getString(R.string.is_logged_in), false);
					LoginPrefsEditor.putString("login_data", "");
					LoginPrefsEditor.putBoolean(Constants.UpdateApp, false);
					LoginPrefsEditor.apply();

					if(isFromForcefullyUpdate){
						startActivity(new Intent(getActivity(), UpdateAppActivity.class));
						((HomeActivity)getActivity()).finish();
					}else{
						startActivity(new Intent(getActivity(), MainActivity.class));
						((HomeActivity)getActivity()).finish();
					}
				}
			}
		}
	}

	/**
	 * These callbacks only end the request, closing the dialog and clearing IsApiRunning; no alert
	 * is shown and the password stays typed.
	 */
	@Override
	public void onReciveApiResult(String apiName, String result, String extra) {
		CustomProgress.hideProgressDialog(getActivity());
		IsApiRunning.setIsApiRunning(false);
	}


	@Override
	public void onErorr(String apiName, String result) {
		CustomProgress.hideProgressDialog(getActivity());
		IsApiRunning.setIsApiRunning(false);
	}

	@Override
	public void onErorr(String apiName, String result, String extra) {
		CustomProgress.hideProgressDialog(getActivity());
		IsApiRunning.setIsApiRunning(false);
	}
}
