/*
 * Supplies rows for a ListView of notification records. It inflates a row only when no recycled
 * view is given, and caches the row's five text views in a private holder stored as the row's tag.
 * Each call then fills the row in one of two forms chosen by message type: overspeed rows show
 * time, speed and a separator, and all others show time and location. The list is kept by
 * reference, so getCount follows its current size.
 */
package com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.model.NotificationModel;
import com.alvalio.kstechnosoft.R;

import java.util.List;

///////---  Notification List Adapter ---///////////////////
public class NotiListAdapter extends BaseAdapter {

    Context context;
    List<NotificationModel> items;
    LayoutInflater inflater;

    public NotiListAdapter(Context pContext, int resourceId,
                           List<NotificationModel> objects) {
        context = pContext;
        items = objects;
        inflater = LayoutInflater.from(pContext);
    }

    /* private view holder class */
    private class ViewHolder {
        TextView msgtype;
        TextView tracktime;
        TextView location;
        TextView speed;
        TextView seperator;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        // A null convertView means there is no recycled row, so the views are looked up once here
        // and kept in the tag; later calls for a reused row skip findViewById.
        if (convertView == null) {

            convertView = inflater.inflate(R.layout.notlistitem, null);
            holder = new ViewHolder();

            holder.msgtype = (TextView) convertView.findViewById(R.id.messagetype);
            holder.tracktime = (TextView) convertView.findViewById(R.id.trackertime);
            holder.location = (TextView) convertView.findViewById(R.id.location);
            holder.speed = (TextView) convertView.findViewById(R.id.speed);
            holder.seperator = (TextView)convertView.findViewById(R.id.sepNotify);
            convertView.setTag(holder);
        } else {

            holder = (ViewHolder) convertView.getTag();
        }

        /* for current notification in this position set values */
        holder.msgtype.setText(items.get(position).getMsgtype());

        // The type match ignores case, so "OVERSPEED" also takes this branch; getMsgtype() must
        // not be null here.
        if(items.get(position).getMsgtype().equalsIgnoreCase("Overspeed")) {
            holder.tracktime.setText((items.get(position).getTrackertime()));
            // Views that this form does not show are still cleared and hidden, because a recycled
            // row may carry text and visibility from a row of the other form.
            holder.location.setText("");
            holder.speed.setText((items.get(position).getSpeed()) + " km/hr");
            holder.seperator.setText("|");

            /* Overspeed records show track time, speed and separator. */
            holder.tracktime.setVisibility(View.VISIBLE);
            holder.location.setVisibility(View.GONE);
            holder.speed.setVisibility(View.VISIBLE);
            holder.seperator.setVisibility(View.VISIBLE);
        }
        else {
            holder.tracktime.setText((items.get(position).getTrackertime()));
            holder.location.setText((items.get(position).getLocation()));
            // Speed and separator are blanked and hidden so a recycled overspeed row does not leak
            // its values into this one.
            holder.speed.setText("");
            holder.seperator.setText("");

            /* all other records show track time and location. */
            holder.tracktime.setVisibility(View.VISIBLE);
            holder.location.setVisibility(View.VISIBLE);
            holder.speed.setVisibility(View.GONE);
            holder.seperator.setVisibility(View.GONE);
        }


        return convertView;
    }

    @Override
    public int getCount() {
        return items.size();
    }


    @Override
    public Object getItem(int position) {
        // Returns the position itself as a boxed Integer, not the notification record.
        return position;
    }


    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so the same record gets a different id if rows before it are
        // added or removed.
        return position;
    }
}
