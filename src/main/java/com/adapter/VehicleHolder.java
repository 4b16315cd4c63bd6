/*
 * Row holder for the vehicle list that looks up every view the vehicle adapter binds. These are
 * the checkbox, the clickable row layout, texts for number, date, speed, ignition and address, the
 * battery and star icons, and a gray filler view. Each lookup happens once per holder, so binding
 * only sets values.
 */
package com.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvalio.kstechnosoft.R;

public class VehicleHolder extends RecyclerView.ViewHolder {

    RelativeLayout listItems;
    TextView tv_vehicleNo, tv_date, tv_speed, tv_on_off,tv_onOffSaperator;
    ImageView iv_battry, iv_star;
    CheckBox cb_vehicle;
    View viewGray;
    TextView tv_address;

    public VehicleHolder(View itemView) {
        super(itemView);

        cb_vehicle = (CheckBox) itemView.findViewById(R.id.checklist);
        listItems = (RelativeLayout) itemView.findViewById(R.id.rel);
        tv_vehicleNo = (TextView) itemView.findViewById(R.id.taxi_no);
        tv_date = (TextView) itemView.findViewById(R.id.date);
        tv_speed = (TextView) itemView.findViewById(R.id.speed);
        tv_on_off = (TextView) itemView.findViewById(R.id.on_off);
        iv_battry = (ImageView) itemView.findViewById(R.id.battry);
        iv_star = (ImageView) itemView.findViewById(R.id.star);
        tv_onOffSaperator = (TextView) itemView.findViewById(R.id.onOffSaperator);
        // Kept as a plain View because only its visibility changes, swapped against the address
        // text.
        viewGray = itemView.findViewById(R.id.viewGray);
        tv_address = (TextView) itemView.findViewById(R.id.address);
    }
}
