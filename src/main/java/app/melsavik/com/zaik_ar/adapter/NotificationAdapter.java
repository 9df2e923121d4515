/*
 * Feeds a RecyclerView with notification rows plus one kind of "load more" footer row. The footer
 * is an ordinary ModelNotification whose batch id and time are both the literal "footer".
 * getItemViewType makes that check, onCreateViewHolder inflates the matching layout, and
 * onBindViewHolder either fills in text and relative time or wires the load-more button. Row
 * clicks and load-more clicks go to the NotificationListner with the bound position. The adapter
 * keeps the caller's list itself, so the caller adds or removes entries and then notifies the
 * adapter.
 */
package app.melsavik.com.zaik_ar.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.melsavik.com.zaik_ar.R;
import app.melsavik.com.zaik_ar.helper.DateUtil;
import app.melsavik.com.zaik_ar.model.ModelNotification;
import app.melsavik.com.zaik_ar.utils.Constants;
import app.melsavik.com.zaik_ar.utils.NotificationListner;

import java.util.ArrayList;

public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.NotificationViewHolder> implements Constants {
    private static final int TYPE_FOOTER = 1;
    private static final int TYPE_ITEM = 2;
    private Context mContext;
    /**
     * Replaced in the constructor by the caller's list, so later changes the caller makes to that
     * list show up here once the adapter is notified.
     */
    private ArrayList<ModelNotification> modelNotifications = new ArrayList<>();
    private NotificationListner adapterListner;

    public NotificationAdapter(Context mContext, ArrayList<ModelNotification> modelNotifications, NotificationListner adapterListner) {
        this.mContext = mContext;
        this.modelNotifications = modelNotifications;
        this.adapterListner = adapterListner;
    }

    @Override
    public int getItemViewType(int position) {

        // A row is the footer only when both batch id and time equal "footer"; a row with just one
        // of them set that way still binds as a notification. A null batch id or time throws here,
        // because equals is called on it.
        return (modelNotifications.get(position).getBatch_id().equals("footer") && modelNotifications.get(position).getTime().equals("footer")) ? TYPE_FOOTER : TYPE_ITEM;
    }

    @Override
    public NotificationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView;
        if (viewType == TYPE_FOOTER) {
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_post_footer, parent, false);
        } else {
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_notification, parent, false);
        }
        return new NotificationViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final NotificationViewHolder holder, final int position) {

        // Recomputes the type from the data with the same test used for inflation, so the holder's
        // views match the branch taken.
        if (getItemViewType(position) == TYPE_ITEM) {

            final ModelNotification modelNotification = modelNotifications.get(position);
            holder.content.setText(modelNotification.getContent());
            holder.time.setText(DateUtil.convertTimeStampintoAgo(modelNotification.getTime()));
            holder.parent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reports the position captured when this row was bound, not the holder's
                    // current adapter position.
                    adapterListner.onRowClick(position);
                }
            });
        } else {
            holder.loadMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Hands the listener the footer's container and button along with the
                    // position, so it can change those views while more items load.
                    adapterListner.onLoadMore(position, holder.widget, holder.loadMore);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return modelNotifications.size();
    }

    /**
     * One holder class serves both layouts. Any field whose view is not in the inflated layout
     * stays null, because findViewById returns null when nothing matches.
     */
    public class NotificationViewHolder extends RecyclerView.ViewHolder {

        public TextView content;
        public TextView title;
        public TextView time;
        public RelativeLayout parent;
        public ImageView profile;
        public ImageView menu;
        public RelativeLayout widget;
        private Button loadMore;

        public NotificationViewHolder(View itemView) {
            super(itemView);
            parent = (RelativeLayout) itemView.findViewById(R.id.parent);
            content = (TextView) itemView.findViewById(R.id.content);
            title = (TextView) itemView.findViewById(R.id.title);
            time = (TextView) itemView.findViewById(R.id.time);
            loadMore = (Button) itemView.findViewById(R.id.load_more);
            widget = (RelativeLayout) itemView.findViewById(R.id.widget);
        }
    }
}
