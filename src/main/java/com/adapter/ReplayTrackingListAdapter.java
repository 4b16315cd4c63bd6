/*
 * Shows vehicles as checkbox rows in a RecyclerView, each labelled with its vehicle number and
 * checked from the record's isIscheck flag. Every row shares the one click listener given at
 * construction, and the row index kept in view tags identifies which row was clicked.
 */
package com.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.model.VehicleListModel;
import com.alvalio.kstechnosoft.R;

import java.util.ArrayList;

public class ReplayTrackingListAdapter extends RecyclerView.Adapter<ReplayTrackingHolder> {
    Context mContext;
    ArrayList<VehicleListModel> mVehicleArrayList;
    View.OnClickListener mClickListener;
    private static  final String TAG = ReplayTrackingListAdapter.class.getSimpleName();

    public ReplayTrackingListAdapter(Context mContext,ArrayList<VehicleListModel> mVehicleArrayList,View.OnClickListener mClickListener){
        Log.d(TAG,"list adapter called");
        this.mContext = mContext;
        this.mVehicleArrayList = mVehicleArrayList;
        this.mClickListener = mClickListener;
    }

    @Override
    public ReplayTrackingHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.row_replay_tracking,null);
        return new ReplayTrackingHolder(view);
    }

    @Override
    public void onBindViewHolder(ReplayTrackingHolder holder, int position) {
        holder.itemView.setTag(position);
        // The listener is on the checkbox, so the view passed to it is this checkbox and its tag
        // holds the row index.
        holder.cb_vehicle.setTag(position);
        holder.cb_vehicle.setOnClickListener(mClickListener);
        holder.cb_vehicle.setText(mVehicleArrayList.get(position).getVehicleno());
        // Both states are set because recycled holders would otherwise keep an earlier row's check
        // mark.
        if(mVehicleArrayList.get(position).isIscheck()){
            holder.cb_vehicle.setChecked(true);
        }else {
            holder.cb_vehicle.setChecked(false);
        }
    }

    @Override
    public int getItemCount() {
        return mVehicleArrayList.size();
    }

    /**
     * Package-private callback declaring one no-argument method, onVehicleChanged.
     */
    interface ReplyTrackingInterface{
        public void onVehicleChanged();
    }
}
