/*
 * Lists vehicles in a RecyclerView as rows of a checkbox and a vehicle number. The click listener
 * goes on the whole row once, when the row is created. Each bind refreshes the row's tag with its
 * current index, so the listener can tell which row was tapped even after recycling. The checkbox
 * only mirrors the record's isIscheck flag.
 */
package com.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.model.VehicleListModel;
import com.alvalio.kstechnosoft.R;

import java.util.ArrayList;

public class TaxiAadpter extends RecyclerView.Adapter<TaxiHolder> {
    Context mContext;
    ArrayList<VehicleListModel> mVehicleArrayList;
    View.OnClickListener onClickListener;
    public TaxiAadpter(Context mContext,ArrayList<VehicleListModel> mVehicleArrayList,View.OnClickListener onClickListener){
        this.mContext = mContext;
        this.mVehicleArrayList = mVehicleArrayList;
        this.onClickListener = onClickListener;
    }
    @Override
    public TaxiHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.maplistitem, null);
        view.setOnClickListener(onClickListener);
        return new TaxiHolder(view);
    }

    @Override
    public void onBindViewHolder(TaxiHolder holder, int position) {

        holder.itemView.setTag(position);

        // Set in both branches so a recycled row never keeps a previous vehicle's check state.
        if(mVehicleArrayList.get(position).isIscheck()){
            holder.cb_taxi.setChecked(true);
        }else {
            holder.cb_taxi.setChecked(false);
        }

        holder.tv_taxiNo.setText(mVehicleArrayList.get(position).getVehicleno());
    }

    @Override
    public int getItemCount() {
        return mVehicleArrayList.size();
    }

}
