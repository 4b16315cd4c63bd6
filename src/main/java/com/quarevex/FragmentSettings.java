/*
 * Offers two rows for choosing whether vehicles are shown in a list or on a map. The current
 * choice is marked by a visible, checked box, and the choice is saved in the host activity's
 * private preferences under the mode key. At start the saved mode decides which box to show. A
 * third button asks HomeActivity to show the vehicles.
 */
package com.quarevex;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatCheckBox;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.alvalio.kstechnosoft.AppAplication;
import com.alvalio.kstechnosoft.HomeActivity;
import com.alvalio.kstechnosoft.R;

public class FragmentSettings extends Fragment implements View.OnClickListener {
	View mView;
	RelativeLayout list_lal, map_lal;
	AppCompatCheckBox cb_listView, cb_mapView;
	private Button btnShowVehicles;
	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.settings, null);
		cb_mapView = (AppCompatCheckBox) mView.findViewById(R.id.cb_mapView);
		AppAplication.callTrackerToSendInfo(getActivity(), "", "Setting");

		list_lal = (RelativeLayout) mView.findViewById(R.id.list_lal);
		list_lal.setOnClickListener(this);

		cb_listView = (AppCompatCheckBox) mView.findViewById(R.id.cb_listView);

		map_lal = (RelativeLayout) mView.findViewById(R.id.map_lal);
		map_lal.setOnClickListener(this);
		btnShowVehicles = (Button) mView.findViewById(R.id.btnShowVehicles);
		btnShowVehicles.setOnClickListener(this);

		try {
			String selected_mode = getActivity().getPreferences(Context.MODE_PRIVATE).getString(
					getResources().getString(R.string.mode), "");
			// If the saved mode matches neither string, including the empty default, neither box
			// is flipped and both keep their layout state.
			if (selected_mode.equalsIgnoreCase(getResources().getString(R.string.inmap))) {
				flip(cb_mapView);
			} else if (selected_mode.equalsIgnoreCase(getResources().getString(R.string.inlist))) {
				new FragmentListView();

				flip(cb_listView);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return mView;
	}

	/**
	 * Acts only when the box is hidden: it hides both boxes, then shows and checks this one, so
	 * tapping the row already selected leaves the boxes unchanged.
	 */
	public void flip(AppCompatCheckBox view) {
		if (view.getVisibility() == View.GONE) {
			off_view();
			view.setVisibility(View.VISIBLE);
			view.setChecked(true);
		}
	}

	public void off_view() {
		cb_listView.setVisibility(View.GONE);
		cb_mapView.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
			case R.id.list_lal:
				flip(cb_listView);
				// The mode is saved on every tap, even when that row was already selected.
				setValues(getResources().getString(R.string.inlist));
				break;

			case R.id.map_lal:
				flip(cb_mapView);
				setValues(getResources().getString(R.string.inmap));
				break;

			// The host must be HomeActivity for this cast to succeed.
			case R.id.btnShowVehicles:
				((HomeActivity) getActivity()).showVehicles();
				break;
			default:
				break;
		}
	}

	public void setValues(String mode) {
		SharedPreferences prefs = getActivity().getPreferences(Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(getResources().getString(R.string.mode), mode);
		// commit writes synchronously, so the new mode is stored before the click handler returns.
		editor.commit();
	}
}
