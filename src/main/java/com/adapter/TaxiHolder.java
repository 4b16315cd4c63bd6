/*
 * Row holder for the taxi list that finds its checkbox and vehicle-number text once and makes the
 * checkbox non-clickable and non-focusable.
 */
package com.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.alvalio.kstechnosoft.R;

public class TaxiHolder extends RecyclerView.ViewHolder {
    CheckBox cb_taxi;
    TextView tv_taxiNo;
    public TaxiHolder(View itemView) {
        super(itemView);
        cb_taxi = (CheckBox) itemView.findViewById(R.id.cb_map);
        // This leaves the checkbox display-only, so taps reach the row view that carries the
        // listener.
        cb_taxi.setClickable(false);
        cb_taxi.setFocusableInTouchMode(false);
        cb_taxi.setFocusable(false);
        tv_taxiNo = (TextView) itemView.findViewById(R.id.map_taxi_no);
    }
}
