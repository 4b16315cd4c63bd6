/*
 * Binds vehicle status records to RecyclerView rows built from the listitem layout. Each bind
 * reads the record at its position and sets every varying view in both branches of each choice,
 * because holders are recycled. The views it sets are the address or gray filler, the number
 * colour from a numeric colour code, the date and speed text, the battery icon, the star, the
 * ignition text and the checkbox. Clicks go to the row layout through the one listener given at
 * construction, with the row index in its tag. Ignition, battery, charge and star fields are
 * compared with equalsIgnoreCase, so they must be non-null.
 */
package com.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.model.VehicleListModel;
import com.alvalio.kstechnosoft.R;

import java.util.ArrayList;

public class VehicleListAdapter extends RecyclerView.Adapter<VehicleHolder> {
    Context mContext;
    ArrayList<VehicleListModel> mVehicleArrayList;
    View.OnClickListener mClickListener;
    private static  final String TAG = VehicleListAdapter.class.getSimpleName();

    public VehicleListAdapter(Context mContext,ArrayList<VehicleListModel> mVehicleArrayList,View.OnClickListener mClickListener){
        Log.d(TAG,"list adapter called");
        this.mContext = mContext;
        this.mVehicleArrayList = mVehicleArrayList;
        this.mClickListener = mClickListener;
    }

    @Override
    public VehicleHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.listitem,null);
        return new VehicleHolder(view);
    }

    @Override
    public void onBindViewHolder(VehicleHolder holder, int position) {
        holder.itemView.setTag(position);
        // The listener sits on listItems rather than the item view, so the view handed to it is
        // listItems, whose tag holds the row index.
        holder.listItems.setOnClickListener(mClickListener);
        holder.listItems.setTag(position);

        /* show address if not empty else hide it. */
        if(!TextUtils.isEmpty(mVehicleArrayList.get(position).getAddress())) {
            // TextUtils.isEmpty treats null and "" alike, so either one shows the gray filler; in
            // that case the hidden address keeps its old text but is not visible.
            holder.viewGray.setVisibility(View.GONE);
            holder.tv_address.setVisibility(View.VISIBLE);
            holder.tv_address.setText(mVehicleArrayList.get(position).getAddress());
        }
        else {
            holder.viewGray.setVisibility(View.VISIBLE);
            holder.tv_address.setVisibility(View.GONE);
        }


        //*** different different color in sub title according to color ***//
        if(Integer.parseInt(mVehicleArrayList.get(position).getVeh_color()) == 1){
            // Code 1 gives green; the chain below gives dark red for 2, dark gray for 3 and orange
            // for any other number, such as 7. The code is parsed again at each test, and a
            // non-numeric or null code makes Integer.parseInt throw NumberFormatException, so the
            // bind fails.
            holder.tv_vehicleNo.setTextColor(mContext.getResources().getColor(R.color.green));
        }else if(Integer.parseInt(mVehicleArrayList.get(position).getVeh_color()) == 2){
            holder.tv_vehicleNo.setTextColor(mContext.getResources().getColor(R.color.dark_red));
        }else if(Integer.parseInt(mVehicleArrayList.get(position).getVeh_color()) == 3){
            holder.tv_vehicleNo.setTextColor(mContext.getResources().getColor(R.color.dark_gray));
        }
        else {
            holder.tv_vehicleNo.setTextColor(mContext.getResources().getColor(R.color.orange));
        }

        holder.tv_vehicleNo.setText(mVehicleArrayList.get(position).getVehicleno());
        holder.tv_date.setText(mVehicleArrayList.get(position).getLocal_datetime());
        // For example, speed "45" shows as "45 km/h"; string concatenation turns a null speed into
        // "null km/h".
        holder.tv_speed.setText(mVehicleArrayList.get(position).getSpeed()+" km/h");


        /* show battery if value 1 else set gone. */
        if(mVehicleArrayList.get(position).getIs_battery().equalsIgnoreCase("1")){
            holder.iv_battry.setVisibility(View.VISIBLE);
            // The filter is cleared first because only the "60" branch below applies one; without
            // this, a recycled holder could tint a red or plain icon green.
            holder.iv_battry.clearColorFilter();

            /* charge status 60 or empty shows green, anything else red. */
            if(mVehicleArrayList.get(position).getCharge_status().equalsIgnoreCase("60")){
                holder.iv_battry.setImageDrawable(null);
                holder.iv_battry.setColorFilter(mContext.getResources().getColor(R.color.green));
                holder.iv_battry.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_battery_green));
            }
            else if(mVehicleArrayList.get(position).getCharge_status().equalsIgnoreCase("")){
                holder.iv_battry.setImageDrawable(null);
                holder.iv_battry.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_battery_green));
            }
            else {
                holder.iv_battry.setImageDrawable(null);
                holder.iv_battry.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_battery_red));
            }
        }
        else {
            // While hidden, the icon keeps its old image and filter; the next visible bind resets
            // both.
            holder.iv_battry.setVisibility(View.GONE);
        }

        /* show star if value 1 else set gone. */
        if(mVehicleArrayList.get(position).getIs_star().equalsIgnoreCase("1")){
            // The red filter is applied again on every bind that shows the star, so a recycled
            // holder always shows it red.
            holder.iv_star.setColorFilter(mContext.getResources().getColor(R.color.red));
            holder.iv_star.setVisibility(View.VISIBLE);
        }
        else {
            holder.iv_star.setVisibility(View.GONE);
        }

        /* show on/off text value if not 1 & 0,then set empty text.
        * if value 1 then show on with green color or if value 0 then show off in red color
        * if else then show empty text with black color.
          */

        if(mVehicleArrayList.get(position).getIs_ignition().equalsIgnoreCase("1")){
            holder.tv_onOffSaperator.setText("|");
            holder.tv_on_off.setText(mContext.getString(R.string.on));

            // The on colour is a literal RGB green (60, 161, 59), not the green colour resource
            // used for the vehicle number.
            holder.tv_on_off.setTextColor(Color.rgb(60, 161, 59));

        }
        else if(mVehicleArrayList.get(position).getIs_ignition().equalsIgnoreCase("0")){
            holder.tv_onOffSaperator.setText("|");
            holder.tv_on_off.setText(mContext.getString(R.string.off));
            holder.tv_on_off.setTextColor(mContext.getResources().getColor(R.color.red));

        }else {
            // Clearing both texts hides the separator too, so an unknown value such as "2" or ""
            // leaves no stray "|" beside the speed.
            holder.tv_onOffSaperator.setText("");
            holder.tv_on_off.setText("");
            holder.tv_on_off.setTextColor(mContext.getResources().getColor(R.color.black));

        }

        // The checkbox gets no listener here and only mirrors isIscheck; both states are set so
        // recycled rows do not keep a stale check mark.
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
}
