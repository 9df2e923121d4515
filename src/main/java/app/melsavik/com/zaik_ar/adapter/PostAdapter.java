/*
 * Shows posts in a RecyclerView with a trailing load-more footer and handles likes over the
 * network. A footer is a ModelPost whose file and time both equal "footer". Bound items get the
 * author, description, relative time, avatar, optional image or video preview, like and comment
 * counts, and an overflow menu that appears only for posts whose email matches the stored user
 * email. Tapping like first notifies the PostListner and flips the icon, then setLike or
 * deletelike sends a Volley POST. The server reply either confirms the change and adjusts the
 * counter or restores the icon. Edit, delete, comment, video and paging actions go to the
 * PostListner by position.
 */
package app.melsavik.com.zaik_ar.adapter;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.melsavik.com.zaik_ar.DUMRMaster;
import app.melsavik.com.zaik_ar.R;
import app.melsavik.com.zaik_ar.helper.DUMRPreferences;
import app.melsavik.com.zaik_ar.helper.DateUtil;
import app.melsavik.com.zaik_ar.helper.Toaster;
import app.melsavik.com.zaik_ar.model.ModelPost;
import app.melsavik.com.zaik_ar.utils.Constants;
import app.melsavik.com.zaik_ar.utils.PostListner;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PostAdapter extends RecyclerView.Adapter<PostAdapter.PostViewHolder> implements Constants {
    private static final int TYPE_FOOTER = 1;
    private static final int TYPE_ITEM = 2;
    private Context context;
    /**
     * Built from the adapter's context in the constructor. It inflates the full-image dialog
     * layout, which needs a context that can host a Dialog.
     */
    private LayoutInflater inflater;
    private ArrayList<ModelPost> modelPostItems = new ArrayList<>();
    private PostListner adapterListner;

    public PostAdapter(Context context, ArrayList<ModelPost> modelPostItems, PostListner adapterListner) {
        this.context = context;
        this.modelPostItems = modelPostItems;
        this.adapterListner = adapterListner;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemViewType(int position) {

        // Footer test: both file and time must be "footer". A null file or time throws here.
        return (modelPostItems.get(position).getFile().equals("footer") && modelPostItems.get(position).getTime().equals("footer")) ? TYPE_FOOTER : TYPE_ITEM;
    }

    @Override
    public PostViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView;
        if (viewType == TYPE_FOOTER) {
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_post_footer, parent, false);
        } else {
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_post, parent, false);
        }
        return new PostViewHolder(itemView);

    }

    @Override
    public void onBindViewHolder(final PostViewHolder holder, final int position) {

        if (getItemViewType(position) == TYPE_ITEM) {

            final ModelPost modelPost = modelPostItems.get(position);

            holder.name.setText(modelPost.getPost_user_name());
            holder.text_content.setText(modelPost.getPost_discription());
            holder.text_date.setText(DateUtil.convertTimeStampintoAgo(modelPost.getTime()));
            // The menu is shown only for the user's own posts. INVISIBLE rather than GONE keeps
            // the row layout the same for everyone.
            if (DUMRPreferences.getEmail().equals(modelPost.getPost_email()))
                holder.more.setVisibility(View.VISIBLE);
            else
                holder.more.setVisibility(View.INVISIBLE);
            // File type "0" hides all media. "1" loads an image into the preview. "2" shows a
            // black preview with a video marker. Any other value makes the preview visible but
            // leaves the video marker as the recycled view had it.
            if (modelPost.getFile_type().equals("0")) {
                holder.preview.setVisibility(View.GONE);
                holder.video.setVisibility(View.GONE);
            } else {
                holder.preview.setVisibility(View.VISIBLE);

                try {
                    if (modelPost.getFile_type().equals("1")) {
                        holder.video.setVisibility(View.GONE);
                        // Loading with the application context ties the request to the application
                        // rather than to a screen.
                        Glide.with(DUMRMaster.applicationContext)
                                .load("https://posts-host.example/android/uploads//" + modelPost.getFile())
                                .apply(new RequestOptions().placeholder(R.drawable.progress_animation).error(R.color.black).centerCrop().dontAnimate().dontTransform())
                                .into(holder.preview);
                    } else if (modelPost.getFile_type().equals("2")) {
                        holder.video.setVisibility(View.VISIBLE);
                        holder.preview.setBackgroundColor(Color.BLACK);
                    }

                } catch (Exception e) {
                    // Any exception from the media setup is only logged, so the row still binds.
                    Log.d("MEME_TYPE", e.toString());
                }
            }


            // Glide.with(View) ties the avatar load to that view, so it stops when the view is
            // detached.
            Glide.with(holder.profile)
                    .load("https://posts-host.example/android/uploads/" + modelPost.getPost_user_img())
                    .apply(new RequestOptions().placeholder(R.drawable.progress_animation).error(R.drawable.ic_exclamation).centerCrop().dontAnimate().dontTransform())
                    .into(holder.profile);

            // Video posts are handed to the listener. Any other post opens a cancelable dialog
            // pinned to the bottom of the screen, full width and content height, showing the
            // image. A preview hidden by type "0" cannot be tapped.
            holder.preview.setOnClickListener(v -> {

                if (modelPost.getFile_type().equals("2")) {
                    adapterListner.onVideoClicked(position);
                } else {
                    final View sheetView = inflater.inflate(R.layout.bottom_image_view, null);
                    final ImageView toshow = (ImageView) sheetView.findViewById(R.id.toShow);
                    Dialog mBottomSheetDialog = new Dialog(context,
                            R.style.MaterialDialogSheet);
                    mBottomSheetDialog.setContentView(sheetView);
                    mBottomSheetDialog.setCancelable(true);
                    mBottomSheetDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                        mBottomSheetDialog.getWindow().setGravity(Gravity.BOTTOM);
                        mBottomSheetDialog.show();
                        // Reads the file from the list at click time, not from the modelPost
                        // captured at bind time.
                        Glide.with(DUMRMaster.applicationContext)
                                .load("https://posts-host.example/android/uploads/" + modelPostItems.get(position).getFile())
                                .apply(new RequestOptions().placeholder(R.drawable.progress_animation).error(R.drawable.ic_exclamation).centerCrop().dontAnimate().dontTransform())
                                .into(toshow);
                    }
                });

                // The listener hears about the tap first. The tag records the current state and is
                // set right away, so a second tap before the reply reverses the first.
                holder.like.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        adapterListner.onLikeClicked(position);
                        if (holder.like.getTag() == "outline") {
                            // The request is asynchronous, so the icon and tag below are set
                            // before the server answers. The reply then confirms or reverses them.
                            setLike(holder.like, holder.text_like_counter, position);
                            holder.like.setImageResource(R.drawable.ic_like);
                            holder.like.setTag("full");
                        } else {
                            deletelike(holder.like, holder.text_like_counter, position);
                            holder.like.setImageResource(R.drawable.ic_like_outline);
                            holder.like.setTag("outline");
                        }
                    }
                });
                // Concatenating with "" makes a String. TextView.setText(int) would instead treat
                // the count as a resource id.
                holder.text_like_counter.setText("" + modelPost.getTotal_likes());
                holder.text_comment_counter.setText("" + modelPost.getTotal_comments());

                // A like status of "0" means not liked; any other value shows the filled icon. The
                // tag is reset on each bind, so recycled views do not keep another post's state.
                if (modelPost.getLike_status().equals("0")) {
                    holder.like.setImageResource(R.drawable.ic_like_outline);
                    holder.like.setTag("outline");
                } else {
                    holder.like.setImageResource(R.drawable.ic_like);
                    holder.like.setTag("full");
                }
                // The comment count and the whole comment area lead to the same callback.
                holder.text_comment_counter.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        adapterListner.onCommentClicked(position);
                    }
                });
                holder.comment_parent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        adapterListner.onCommentClicked(position);
                    }
                });
                // A fresh PopupMenu is built on every tap from the post_action menu. The handler
                // returns true for any item, marking the click as consumed.
                holder.more.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        PopupMenu popup = new PopupMenu(context, holder.more);
                        MenuInflater inflater = popup.getMenuInflater();
                        inflater.inflate(R.menu.post_action, popup.getMenu());
                        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem mi) {
                                if (mi.getItemId() == R.id.edit) {
                                    adapterListner.onEditClicked(position);
                                } else if (mi.getItemId() == R.id.delete) {
                                    adapterListner.onDeleteClicked(position);
                                }
                                return true;
                            }
                        });

                        popup.show();
                    }
                });


            } else {
                // Footer rows only wire the load-more button. The listener gets the footer
                // container and button so it can change them while loading.
                holder.loadMore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        adapterListner.onLoadMore(position, holder.widget, holder.loadMore);
                    }
                });


            }

        }


    /**
     * Posts post_id and email to the set-like endpoint. A reply of exactly "0" counts as success:
     * the filled icon is set and the counter text is parsed and raised by one, e.g. "4" becomes
     * "5". Any other reply restores the outline icon. A network error only shows a toast and
     * leaves the icon as the tap set it. The counter text must parse as an integer or parseInt
     * throws.
     */
    private void setLike(final ImageView like, final TextView likecounter, final int position) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://posts-host.example/android/setLikeStatus.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (response.equals("0")) {

                    like.setImageResource(R.drawable.ic_like);
                    like.setTag("full");
                    likecounter.setText("" + (Integer.parseInt(likecounter.getText().toString()) + 1));
                } else {

                    like.setImageResource(R.drawable.ic_like_outline);
                    like.setTag("outline");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toaster.LongToast(DUMRMaster.applicationContext.getString(R.string.check_internet));
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                map.put("post_id", modelPostItems.get(position).getPost_id());
                map.put("email", DUMRPreferences.getEmail());
                return map;
            }
        };
        // Turns off Volley's response cache for this request, so every tap reaches the server.
        stringRequest.setShouldCache(false);
        // All requests share the application-wide queue from DUMRMaster.
        RequestQueue requestQueue = DUMRMaster.requestQueue();
        requestQueue.add(stringRequest);
    }

    /**
     * Mirror of setLike against the delete endpoint. A reply of "0" sets the outline icon and
     * lowers the counter by one, e.g. "5" becomes "4". Any other reply restores the filled icon. A
     * network error only shows a toast.
     */
    private void deletelike(final ImageView like, final TextView likecounter, final int position) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://posts-host.example/android/deleteLikeStatus.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (response.equals("0")) {

                    like.setImageResource(R.drawable.ic_like_outline);
                    like.setTag("outline");
                    likecounter.setText("" + (Integer.parseInt(likecounter.getText().toString()) - 1));
                } else {

                    like.setImageResource(R.drawable.ic_like);
                    like.setTag("full");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toaster.LongToast(DUMRMaster.applicationContext.getString(R.string.check_internet));
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                map.put("post_id", modelPostItems.get(position).getPost_id());
                map.put("email", DUMRPreferences.getEmail());
                return map;
            }
        };
        stringRequest.setShouldCache(false);
        RequestQueue requestQueue = DUMRMaster.requestQueue();
        requestQueue.add(stringRequest);
    }

    @Override
    public int getItemCount() {
        return modelPostItems.size();
    }

    /**
     * Footer holders get null for every item-only view, and item holders get null for loadMore and
     * widget, assuming their layouts lack those ids.
     */
    public class PostViewHolder extends RecyclerView.ViewHolder {

        public ImageView profile;
        public ImageView preview;
        public TextView name;
        public TextView text_date;
        public TextView text_content;
        public TextView text_like_counter;
        public TextView text_comment_counter;
        public ImageView like;
        public LinearLayout comment_parent;
        public ImageView more;
        public RelativeLayout widget;
        public Button loadMore;
        public ImageView video;

        public PostViewHolder(View itemView) {
            super(itemView);
            more = (ImageView) itemView.findViewById(R.id.more);
            comment_parent = (LinearLayout) itemView.findViewById(R.id.comment_parent);
            name = (TextView) itemView.findViewById(R.id.text_name);
            text_date = (TextView) itemView.findViewById(R.id.text_date);
            text_content = (TextView) itemView.findViewById(R.id.text_content);
            text_like_counter = (TextView) itemView.findViewById(R.id.text_like_counter);
            text_comment_counter = (TextView) itemView.findViewById(R.id.text_comment_counter);
            profile = (ImageView) itemView.findViewById(R.id.avatar);
            like = (ImageView) itemView.findViewById(R.id.view_like);
            preview = (ImageView) itemView.findViewById(R.id.preview);
            loadMore = (Button) itemView.findViewById(R.id.load_more);
            widget = (RelativeLayout) itemView.findViewById(R.id.widget);
            video = (ImageView) itemView.findViewById(R.id.video);
        }
    }
}
