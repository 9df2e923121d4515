/*
 * Shows recent chat conversations in a RecyclerView, one row per ModelRecentChat with sender name,
 * last message, a relative time and the sender's picture. The caller owns the list passed to the
 * constructor; the adapter reads it by position and never changes it. Row taps go to the
 * AdapterListner with the row index, and the caller resolves the chat from its own list.
 */
package app.melsavik.com.zaik_ar.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.melsavik.com.zaik_ar.DUMRMaster;
import app.melsavik.com.zaik_ar.R;
import app.melsavik.com.zaik_ar.helper.DateUtil;
import app.melsavik.com.zaik_ar.model.ModelRecentChat;
import app.melsavik.com.zaik_ar.utils.AdapterListner;
import app.melsavik.com.zaik_ar.utils.Constants;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;

public class RecentChatAdapter extends RecyclerView.Adapter<RecentChatAdapter.RecentViewHolder> implements Constants {
    /**
     * The constructor replaces this empty list with the caller's reference, so passing null there
     * makes getItemCount throw.
     */
    private ArrayList<ModelRecentChat> modelRecentChats = new ArrayList<>();
    private Context context;
    AdapterListner adapterListner;

    public RecentChatAdapter(Context context, ArrayList<ModelRecentChat> modelRecentChats,AdapterListner adapterListner) {
        this.context = context;
        this.modelRecentChats = modelRecentChats;
        this.adapterListner=adapterListner;
    }

    @Override
    public RecentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {


        // Inflating with attachToRoot false lets the RecyclerView add the row itself, while the
        // parent still supplies layout parameters.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_message_list, parent, false);

        return new RecentViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final RecentViewHolder holder, final int position) {

       holder.name.setText(modelRecentChats.get(position).getSender_name());
       holder.msg.setText(modelRecentChats.get(position).getMessage());
       holder.date.setText(DateUtil.convertTimeStampintoAgo(modelRecentChats.get(position).getMessageTime()));
        // Loading through the application context ties the request to the app's lifetime rather
        // than the screen's. The progress drawable shows while loading and the exclamation icon if
        // the fetch fails.
        Glide.with(DUMRMaster.applicationContext).
                load("https://files.example/android/uploads/" + modelRecentChats.get(position).getSender_img_url()).
                apply(new RequestOptions().placeholder(R.drawable.progress_animation).error(R.drawable.ic_exclamation).centerCrop().dontAnimate().dontTransform())
                .into(holder.user_img);

        // The click reports the position captured at bind time, which is the index the row had
        // when it was last bound.
        holder.parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adapterListner.onRowClicked(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return modelRecentChats.size();
    }


    public class RecentViewHolder extends RecyclerView.ViewHolder {
        public TextView name, msg, date;
        public RelativeLayout parent;
        public ImageView user_img;

        public RecentViewHolder(View view) {
            super(view);
            parent = view.findViewById(R.id.parent);
            name = view.findViewById(R.id.name);
           user_img = view.findViewById(R.id.user_img);
            msg = view.findViewById(R.id.msg);
            date = view.findViewById(R.id.date);
        }
    }


}
