/*
 * Binds a list of discussion comments into rows showing the author's name, a relative time, the
 * comment text, an optional media preview and the author's profile picture. The caller's list and
 * listener are stored as given, so the adapter shows whatever that list holds the next time it is
 * notified. Tapping the preview reports the row position through the listener. Both images are
 * fetched with Glide by appending the stored file name to the server's uploads location.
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
import app.melsavik.com.zaik_ar.model.ModelDiscussionComment;
import app.melsavik.com.zaik_ar.utils.AdapterListner;
import app.melsavik.com.zaik_ar.utils.Constants;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;

public class DiscussionCommentAdapter extends RecyclerView.Adapter<DiscussionCommentAdapter.CommentViewHolder> implements Constants {

    /**
     * The constructor replaces this empty list with the caller's list, so row count and content
     * follow that list.
     */
    private ArrayList<ModelDiscussionComment> modelComment = new ArrayList<>();

    private Context context;
    private AdapterListner adapterListner;

    /**
     * Finds each child view once when the row is created, so binding only sets values on the
     * cached references.
     */
    public class CommentViewHolder extends RecyclerView.ViewHolder {
        public ImageView profile, preview;
        public RelativeLayout parent;
        public TextView name, topic, time;

        public CommentViewHolder(View view) {
            super(view);
            parent = view.findViewById(R.id.parent);
            topic = view.findViewById(R.id.topic);
            time = view.findViewById(R.id.time);
            name = view.findViewById(R.id.user_name);
            profile = view.findViewById(R.id.user_img);
            preview = view.findViewById(R.id.comment_preview);
        }
    }

    public DiscussionCommentAdapter(Context mContext, ArrayList<ModelDiscussionComment> modelComments, AdapterListner adapterListner) {
        this.context = mContext;
        this.modelComment = modelComments;
        this.adapterListner = adapterListner;
    }

    @Override
    public CommentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_discussion_comment, parent, false);
        return new CommentViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(CommentViewHolder holder, final int position) {
        ModelDiscussionComment comment = modelComment.get(position);
        holder.name.setText(comment.getName());
        // The stored timestamp is turned into an "ago" style string by DateUtil, not shown as a
        // raw date.
        holder.time.setText(DateUtil.convertTimeStampintoAgo(comment.getTime()));
        holder.topic.setText(comment.getComnt());

        // The position is captured when the row is bound and passed to onRowClicked, so the caller
        // must read its own list at that index.
        holder.preview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adapterListner.onRowClicked(position);
            }
        });

        // An empty media name means the comment has no attachment, so the preview is removed from
        // the layout; a null media name would throw here.
        if (comment.getMedia().equals("")) {
            holder.preview.setVisibility(View.GONE);

        } else {
            // A recycled holder may still have the preview hidden
            holder.preview.setVisibility(View.VISIBLE);
            // Glide with the application context ties the request to the app's lifetime. The
            // placeholder shows while loading and the error drawable shows if the load fails.
            Glide.with(DUMRMaster.applicationContext)
                    .load("https://app.example/android/uploads/" + comment.getMedia())
                    .apply(new RequestOptions().placeholder(R.drawable.progress_animation)
                            .error(R.drawable.ic_exclamation)
                            .centerCrop()
                            .dontAnimate()
                            .dontTransform())
                    .into(holder.preview);
        }

        // The profile picture is loaded on every bind, whether or not the comment has media.
        Glide.with(DUMRMaster.applicationContext)
                .load("https://app.example/android/uploads/" + comment.getImg())
                .apply(new RequestOptions().placeholder(R.drawable.progress_animation)
                        .error(R.drawable.ic_exclamation)
                        .centerCrop()
                        .dontAnimate()
                        .dontTransform())
                .into(holder.profile);


    }

    @Override
    public int getItemCount() {

        return modelComment.size();
    }

}
