/*
 * Row holder that looks up a linear layout with id rel and a checkbox with id checklist once, so
 * binding code can reuse them without further lookups.
 */
package com.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.alvalio.kstechnosoft.R;

public class DistanceHolder extends RecyclerView.ViewHolder {

    LinearLayout listItems;
    CheckBox cb_vehicle;

    public DistanceHolder(View itemView) {
        super(itemView);
        listItems = (LinearLayout) itemView.findViewById(R.id.rel);
        cb_vehicle = (CheckBox) itemView.findViewById(R.id.checklist);

    }
}
