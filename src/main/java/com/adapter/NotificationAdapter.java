/*
 * Binds notification records to RecyclerView rows of title, message and tracker time. A row view
 * is inflated against its parent without being attached and is wrapped in a nested holder that
 * finds its three text views once. Each bind copies the record's fields into those views, putting
 * an empty string in place of any null. The list is kept by reference, so the item count follows
 * its current size.
 */
package com.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.model.Notification;
import com.alvalio.kstechnosoft.R;

import java.util.ArrayList;

//------- Notification Adapter ---------//////
public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.ItemViewHolder>{

    private static  final String TAG = NotificationAdapter.class.getSimpleName();

    private ArrayList<Notification> mNotificationArrayList;
    private Context context;

    public NotificationAdapter(Context context,ArrayList<Notification> mNotificationArrayList){
        // The list must be non-null, since its size is read in this log call before anything is
        // stored.
        Log.d(TAG, "RecyclerHeaderItemAdapter called" + mNotificationArrayList.size());
        this.mNotificationArrayList = mNotificationArrayList;
        this.context = context;
    }

    @Override
    public NotificationAdapter.ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.notification_item, parent, false);
        return new NotificationAdapter.ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(NotificationAdapter.ItemViewHolder holder, int position) {
        // Null fields are set to an empty string rather than skipped, so a recycled holder never
        // keeps text from an earlier notification.
        Notification notification = mNotificationArrayList.get(position);

        /* text message to set text if not null else then blank to show. */
        if(notification.getMessage() != null) {
            holder.tv_message.setText(notification.getMessage());
        }else {
            holder.tv_message.setText("");
        }

        /* set text title if null then blank to show. */
        if(notification.getTitle() != null) {
            holder.tv_title.setText(notification.getTitle());
        }else {
            holder.tv_title.setText("");
        }


        /* text tracker date time to set text if not null else then blank to show. */
        if(notification.getTrakertime() != null) {
            holder.tv_dateTime.setText(notification.getTrakertime());
        }else {
            holder.tv_dateTime.setText("");
        }
    }

    @Override
    public int getItemCount() {
        return mNotificationArrayList.size();
    }

    /**
     * Static nested holder with no link to the adapter; tv_title reads the view with id
     * tv_NotificationType.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder {

        TextView tv_title,tv_message,tv_dateTime;

        public ItemViewHolder(View itemView) {
            super(itemView);
            tv_title = (TextView) itemView.findViewById(R.id.tv_NotificationType);
            tv_message = (TextView) itemView.findViewById(R.id.tv_message);
            tv_dateTime = (TextView) itemView.findViewById(R.id.tv_dateTime);
        }

    }
}
