/*
 * A fragment that lets the user stop or restart tracking for one vehicle picked from a
 * NumberPicker. Each vehicle's flag comes from getStopTracking() on HomeActivity.list_main_model:
 * "0" enables only the stop button and "1" enables only the start button. The shared field
 * position ties together the picker selection, the button states, the request and the handling of
 * the result. Both buttons check the typed password and connectivity before calling
 * callStopTrackingApi, which sends the opposite flag. onReciveApiResult flips the stored flag and
 * the buttons when the response matches and offers a retry when it does not. It also logs out when
 * the server reports an expired session.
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

@SuppressLint("NewApi")
public class FragmentStoptracking extends Fragment  implements NumberPicker.OnValueChangeListener, GetApiResult {
	View mView;
	Button stoptracking,starttracking;
	EditText vc_pswrd;
	String pswrd;

	/**
	 * Overwritten by callStopTrackingApi with the selected vehicle, so result messages name the
	 * vehicle that was actually sent.
	 */
	VehicleListModel model = new VehicleListModel();
	String[] arr_VehicleNo;
	/**
	 * Index into HomeActivity.list_main_model of the selected vehicle; it starts at 0 to match the
	 * picker's minimum value.
	 */
	int position =0;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		mView = inflater.inflate(R.layout.fragment_stoptracking, null);
		vc_pswrd = (EditText) mView.findViewById(R.id.edt_vc_passward);
		AppAplication.callTrackerToSendInfo(getActivity(), "", "stop tracking");
		stoptracking = (Button) mView.findViewById(R.id.btn_stoptracking);
		starttracking=(Button)mView.findViewById(R.id.btn_starttracking);

		try
		{
			// Sets the buttons for the vehicle at position. Any flag other than "0" or "1" leaves
			// the layout's default button state. Exceptions such as an empty list or a null flag
			// are only printed.
			if(HomeActivity.list_main_model.get(position).getStopTracking().equalsIgnoreCase("0"))
			{
				starttracking.setEnabled(false);
				starttracking.setBackgroundColor(getResources().getColor(R.color.colorUnHighlighted));

				stoptracking.setEnabled(true);
				stoptracking.setBackgroundColor(getResources().getColor(R.color.colorSubmitBtn));

			}else if(HomeActivity.list_main_model.get(position).getStopTracking().equalsIgnoreCase("1"))
			{
				starttracking.setEnabled(true);
				starttracking.setBackgroundColor(getResources().getColor(R.color.colorSubmitBtn));

				stoptracking.setEnabled(false);
				stoptracking.setBackgroundColor(getResources().getColor(R.color.colorUnHighlighted));

			}
		}catch (Exception e)
		{
			e.printStackTrace();
		}

		stoptracking.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v)
			{
				try
				{
					// The click acts only while the selected vehicle's flag is "0", so nothing
					// happens for a "1" vehicle even if the button is somehow enabled.
					if(HomeActivity.list_main_model.get(position).getStopTracking().equalsIgnoreCase("0"))
					{

						pswrd = vc_pswrd.getText().toString().trim();
						// An exact, case-sensitive match against the stored vehicle control
						// password is required. A wrong non-empty entry clears the field, while an
						// empty entry shows a separate alert.
						if (pswrd.trim().equals(Statics.model.getVc_password()))
						{
							if (!new CheckInternet().hasConnection(getActivity())) {
								Myalert.alert(getActivity(), getString(R.string.internet_error));
							} else {

								callStopTrackingApi();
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
					}
				}catch (Exception e)
				{
					e.printStackTrace();
				}
			}

		});

		starttracking.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v)
			{
				try
				{
					// Mirrors the stop listener but requires flag "1"; both listeners call the
					// same method, which chooses the direction from the flag.
					if(HomeActivity.list_main_model.get(position).getStopTracking().equalsIgnoreCase("1"))
					{

						pswrd = vc_pswrd.getText().toString().trim();
						if (pswrd.trim().equals(Statics.model.getVc_password()))
						{
							if (!new CheckInternet().hasConnection(getActivity())) {
								Myalert.alert(getActivity(), getString(R.string.internet_error));
							} else {

								callStopTrackingApi();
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
					}
				}catch (Exception e)
				{
					e.printStackTrace();
				}
			}

		});

		try {
			// Picker values 0 to count-1 map directly to list indices, and the displayed array has
			// exactly count entries so each value has a label.
			int count = HomeActivity.list_main_model.size();
			arr_VehicleNo = new String[count];
			for (int i= 0; i< count; i++)
			{
				arr_VehicleNo[i] = HomeActivity.list_main_model.get(i).getVehicleno();
			}


			NumberPicker np_vehicle_list = (NumberPicker) mView.findViewById(R.id.np_stoppicker);

			np_vehicle_list.setMaxValue(count - 1);
			np_vehicle_list.setMinValue(0);
			np_vehicle_list.setDisplayedValues(arr_VehicleNo);
			np_vehicle_list.setWrapSelectorWheel(false);
			np_vehicle_list.setOnValueChangedListener(this);

			// Blocks the editable text inside the picker, so a vehicle can only be chosen by
			// scrolling.
			np_vehicle_list.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return mView;
	}

	@Override
	public void onValueChange(NumberPicker numberPicker, int i, int position)
	{
		try
		{
			// The third argument is the newly selected value. Storing it makes later clicks, the
			// request and the result handling all use this vehicle.
			this.position=position;

			if(HomeActivity.list_main_model.get(this.position).getStopTracking().equalsIgnoreCase("0"))
			{
				starttracking.setEnabled(false);
				starttracking.setBackgroundColor(getResources().getColor(R.color.colorUnHighlighted));

				stoptracking.setEnabled(true);
				stoptracking.setBackgroundColor(getResources().getColor(R.color.colorSubmitBtn));

			}else if(HomeActivity.list_main_model.get(this.position).getStopTracking().equalsIgnoreCase("1"))
			{
				starttracking.setEnabled(true);
				starttracking.setBackgroundColor(getResources().getColor(R.color.colorSubmitBtn));

				stoptracking.setEnabled(false);
				stoptracking.setBackgroundColor(getResources().getColor(R.color.colorUnHighlighted));

			}

		}catch (Exception e)
		{
			e.printStackTrace();
		}
	}



	void callStopTrackingApi()
	{
		// The progress dialog and the IsApiRunning flag are set before the request; every callback
		// below clears both.
		CustomProgress.showProgressDialog(getActivity(), getString(R.string.just_a_moment));
		IsApiRunning.setIsApiRunning(true);
		ApiCalling calling = new ApiCalling(getActivity(), FragmentStoptracking.this);
		model = HomeActivity.list_main_model.get(position);

		// The request carries the flag being asked for. For example, a vehicle with flag "0" sends
		// "1" when stop is clicked, and a vehicle with "1" sends "0".
		if(HomeActivity.list_main_model.get(position).getStopTracking().equalsIgnoreCase("0"))
		{
			calling.stopTracking(model, pswrd, "1");
		}else if(HomeActivity.list_main_model.get(position).getStopTracking().equalsIgnoreCase("1"))
		{
			calling.stopTracking(model, pswrd, "0");
		}

	}


	@Override
	public void onReciveApiResult(String apiName, String result)
	{
		// Dismisses the dialog and clears the running flag first, so they are reset on every path,
		// including the early return for an expired session.
		CustomProgress.hideProgressDialog(getActivity());
		IsApiRunning.setIsApiRunning(false);
		if (result != null)
		{
			JSONObject jsonObject = null;
			try
			{
				if (!result.isEmpty()) {
					// The response is read as a JSON array whose first object holds is_login. A
					// value of 0 shows the session-expired alert and logs out on OK, then skips
					// the rest. Parse failures are printed and fall through to normal handling.
					jsonObject = new JSONArray(result).getJSONObject(0);
					if (jsonObject != null && jsonObject.getInt("is_login") == 0) {
						Myalert.alert(getContext(), getContext().getString(R.string.session_expired), new Myalert.OkListener() {
							@Override
							public void onOkClicked() {
								CustomProgress.showProgressDialog(getActivity(), getString(R.string.logging_out));
								new ApiCalling(getActivity(), FragmentStoptracking.this).appLogout();
							}
						});
						return;
					}
				}
			}catch (Exception e){
				e.printStackTrace();
			}

			Parser parser = new Parser(getActivity(), result, null);
			if (apiName.equalsIgnoreCase(getString(R.string.stop_track)))
			{
				try
				{
					String str_sstoptrck=parser.parseStopTracking();

					// The local flag has not changed yet, so it still tells which request was
					// sent. A stop counts as successful when the parsed value is "0", and a start
					// when it is "1".
					if(HomeActivity.list_main_model.get(position).getStopTracking().equalsIgnoreCase("0"))
					{
						if (str_sstoptrck.trim().equalsIgnoreCase("0"))
						{
							vc_pswrd.setText("");
							Myalert.alert(getActivity(), model.getVehicleno() + " " + getString(R.string.stopped_successfully));
							starttracking.setEnabled(true);
							starttracking.setBackgroundColor(getResources().getColor(R.color.colorSubmitBtn));
							stoptracking.setEnabled(false);
							stoptracking.setBackgroundColor(getResources().getColor(R.color.colorUnHighlighted));

							// Updates the shared list so that picker changes and a recreated view
							// show the new state.
							HomeActivity.list_main_model.get(position).setStopTracking("1");
						}else
						{
							AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

							builder.setMessage(getString(R.string.unable_to_stop_tracking)+ " "+ model.getVehicleno());
							// Retry resends with the same position and password; the flag is
							// unchanged after a failure, so the same direction is requested again.
							builder.setPositiveButton(getString(R.string.retry), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0, int arg1)
								{
									if (!new CheckInternet().hasConnection(getActivity()))
									{
										Myalert.alert(getActivity(), getString(R.string.internet_error));
									} else {

										callStopTrackingApi();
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
					}else if(HomeActivity.list_main_model.get(position).getStopTracking().equalsIgnoreCase("1")){

						if (str_sstoptrck.trim().equalsIgnoreCase("1"))
						{
							vc_pswrd.setText("");
							Myalert.alert(getActivity(), model.getVehicleno() + " started successfully");
							// Unlike the stop branch, the flag is set before the buttons are
							// toggled, but the end state is the same, with only stop enabled.
							HomeActivity.list_main_model.get(position).setStopTracking("0");
							starttracking.setEnabled(false);
							starttracking.setBackgroundColor(getResources().getColor(R.color.colorUnHighlighted));
							stoptracking.setEnabled(true);
							stoptracking.setBackgroundColor(getResources().getColor(R.color.colorSubmitBtn));

						}else
						{
							AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

							builder.setMessage(getString(R.string.unable_to_start_tracking)+ " "+ model.getVehicleno());
							builder.setPositiveButton(getString(R.string.retry), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0, int arg1)
								{
									if (!new CheckInternet().hasConnection(getActivity()))
									{
										Myalert.alert(getActivity(), getString(R.string.internet_error));
									} else {

										callStopTrackingApi();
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
					}
				}catch (Exception e)
				{
					e.printStackTrace();
				}

			}else if(apiName.equalsIgnoreCase(getResources().getString(R.string.api_logout))) {
				if (parser.parseLogout() == 1) {
					// The update flag is read before the editor clears it, because it decides
					// which activity to open next.
					boolean isFromForcefullyUpdate = PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean(Constants.UpdateApp, false);
					SharedPreferences.Editor LoginPrefsEditor = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
					// Clears the login state and stored login data so the next launch starts
					// signed out.
					LoginPrefsEditor.putBoolean(getResources().getString(R.string.is_logged_in), false);
					LoginPrefsEditor.putString("login_data", "");
					LoginPrefsEditor.putBoolean(Constants.UpdateApp, false);
					LoginPrefsEditor.apply();

					if(isFromForcefullyUpdate){
						// Opens the next screen and then finishes the host; the cast requires the
						// host activity to be HomeActivity.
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

	@Override
	public void onReciveApiResult(String apiName, String result, String extra) {
		// This callback and both onErorr versions only dismiss the progress dialog and clear the
		// running flag. The user sees no message, and the buttons keep their current state.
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
