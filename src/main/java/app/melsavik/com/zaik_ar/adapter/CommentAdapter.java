/*
 * Shows comments in a RecyclerView, one row per ModelComment. Each row shows the author name, a
 * relative time, the comment text and the author's profile image. The list passed to the
 * constructor is held by reference, and rows get no click handling from this adapter.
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
import app.melsavik.com.zaik_ar.model.ModelComment;
import app.melsavik.com.zaik_ar.utils.AdapterListner;
import app.melsavik.com.zaik_ar.utils.Constants;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;

/**
 * @package app.melsavik.com.zaik_ar.adapter
 * @subpackage This class is used as comment adapter
 */

public class CommentAdapter extends RecyclerView.Adapter<CommentAdapter.CommentViewHolder> implements Constants {
    public class CommentViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout parent;
        public TextView topic, time, name;
        public ImageView profile;

        public CommentViewHolder(View view) {
            super(view);
            parent = (RelativeLayout) view.findViewById(R.id.parent);
            topic = (TextView) view.findViewById(R.id.topic);
            time = (TextView) view.findViewById(R.id.time);
            name = (TextView) view.findViewById(R.id.user_name);
            profile = (ImageView) view.findViewById(R.id.user_img);
        }

    }

    /**
     * Because this is the caller's own list, the caller must notify the adapter after changing it.
     */
    private ArrayList<ModelComment> modelComment = new ArrayList<>();
    private Context context;
    private AdapterListner adapterListner;


    public CommentAdapter(Context mContext, ArrayList<ModelComment> modelComments, AdapterListner adapterListner) {
        this.context = mContext;
        this.modelComment = modelComments;
        this.adapterListner = adapterListner;
    }

    @Override
    public CommentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.comment_list_item, parent, false);

        return new CommentViewHolder(itemView);
    }

    /**
     * Glide is given the application context, so the image request follows the application's
     * lifecycle rather than the screen's. The placeholder shows while loading, and the error
     * drawable covers a missing or failing image.
     */
    @Override
    public void onBindViewHolder(final CommentViewHolder holder, final int position) {
        // The entry is fetched once and reused for every field and the image request.
        ModelComment comment = modelComment.get(position);

        holder.name.setText(comment.getName());
        // The raw time string goes through DateUtil.convertTimeStampintoAgo to give a relative
        // label, the same conversion the assigned task rows use.
        holder.time.setText(DateUtil.convertTimeStampintoAgo(comment.getTime()));
        holder.topic.setText(comment.getComnt());

        // load profile picture
        Glide.with(DUMRMaster.applicationContext)
                .load("https://uploads.example/android/uploads/" + comment.getImg())
                .apply(new RequestOptions().placeholder(R.drawable.progress_animation)
                        .error(R.drawable.ic_exclamation).centerCrop().dontAnimate().dontTransform())
                .into(holder.profile);
    }


    @Override
    public int getItemCount() {
        return modelComment.size();
    }
}
