/*
 * Shows distance records as checkbox rows in a RecyclerView, reusing the replay-tracking row
 * layout and holder. Each bound row gets a label built from place name and distance, a check state
 * copied from the record, and the one click listener given at construction. The list is kept by
 * reference, so its current size sets the row count.
 */
package com.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.model.DistanceModel;
import com.alvalio.kstechnosoft.R;

import java.util.ArrayList;

public class DistanceListAdapter extends RecyclerView.Adapter<ReplayTrackingHolder> {
    Context mContext;
    ArrayList<DistanceModel> mDistanceArrayList;
    View.OnClickListener mClickListener;
    private static  final String TAG = DistanceListAdapter.class.getSimpleName();

    public DistanceListAdapter(Context mContext,ArrayList<DistanceModel> mDistanceArrayList,View.OnClickListener mClickListener){
        Log.d(TAG,"list adapter called");
        this.mContext = mContext;
        this.mDistanceArrayList = mDistanceArrayList;
        this.mClickListener = mClickListener;
    }

    @Override
    public ReplayTrackingHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.row_replay_tracking,null);
        return new ReplayTrackingHolder(view);
    }

    @Override
    public void onBindViewHolder(ReplayTrackingHolder holder, int position) {
        // The row index goes into both tags because the single shared listener only receives the
        // clicked view. Since the listener is on the checkbox, the checkbox tag is the one passed
        // along.
        holder.itemView.setTag(position);
        holder.cb_vehicle.setTag(position);
        holder.cb_vehicle.setOnClickListener(mClickListener);

        // For example, place "Depot" with distance 12.5 gives the label "Depot - 12.5 KM".
        String label = mDistanceArrayList.get(position).getPlaceName() + " - " + mDistanceArrayList.get(position).getDist() +" KM";
        holder.cb_vehicle.setText(label);
        // Both states are set because holders are recycled and would otherwise keep an earlier
        // row's check mark.
        if(mDistanceArrayList.get(position).getSelected()){
            holder.cb_vehicle.setChecked(true);
        }else {
            holder.cb_vehicle.setChecked(false);
        }
    }

    @Override
    public int getItemCount() {
        return mDistanceArrayList.size();
    }
}
