/*
 * Shows discussion posts plus a footer row with a Load more button, picking the footer or post
 * layout per item through getItemViewType. An item counts as the footer when both its email and
 * its time equal the string "footer". Taps on a post, its edit and delete menu entries, and the
 * footer button are all forwarded by position to a DiscussionListner, and the menu is shown only
 * on posts whose email matches the one in DUMRPreferences. filterList and filterTags both replace
 * the shown list by reference and redraw everything.
 */
package app.melsavik.com.zaik_ar.adapter;

import android.content.Context;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.melsavik.com.zaik_ar.R;
import app.melsavik.com.zaik_ar.helper.DUMRPreferences;
import app.melsavik.com.zaik_ar.helper.DateUtil;
import app.melsavik.com.zaik_ar.model.ModelDiscussion;
import app.melsavik.com.zaik_ar.utils.Constants;
import app.melsavik.com.zaik_ar.utils.DiscussionListner;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;

public class DiscussionAdapter extends RecyclerView.Adapter<DiscussionAdapter.DiscussionViewHolder> implements Constants {
    private Context mContext;
    private ArrayList<ModelDiscussion> modelDiscussions = new ArrayList<>();
    /**
     * View type ids returned by getItemViewType and checked in onCreateViewHolder and
     * onBindViewHolder.
     */
    private static final int TYPE_ITEM = 2;
    private static final int TYPE_FOOTER = 1;

    /**
     * One holder serves both layouts; views missing from the inflated layout come back null from
     * findViewById, which is why bind touches post views only for TYPE_ITEM and loadMore and
     * widget only for the footer.
     */
    public class DiscussionViewHolder extends RecyclerView.ViewHolder {
        public TextView topic, content, time, comnt_count, name, view_count;
        public ImageView profile, menu;
        public RelativeLayout parent;
        private Button loadMore;
        public RelativeLayout widget;

        public DiscussionViewHolder(View view) {
            super(view);
            parent = (RelativeLayout) view.findViewById(R.id.parent);
            topic = (TextView) view.findViewById(R.id.topic);
            content = (TextView) view.findViewById(R.id.text_content);
            time = (TextView) view.findViewById(R.id.time);
            name = (TextView) view.findViewById(R.id.user_name);
            profile = (ImageView) view.findViewById(R.id.user_img);
            comnt_count = (TextView) view.findViewById(R.id.commnt_count);
            view_count = (TextView) view.findViewById(R.id.view_count);
            menu = (ImageView) view.findViewById(R.id.more);
            loadMore = (Button) view.findViewById(R.id.load_more);
            widget = (RelativeLayout) view.findViewById(R.id.widget);
        }
    }

    private DiscussionListner adapterListner;

    public DiscussionAdapter(Context mContext, ArrayList<ModelDiscussion> modelDiscussions, DiscussionListner adapterListner) {
        this.mContext = mContext;
        this.modelDiscussions = modelDiscussions;
        this.adapterListner = adapterListner;
    }


    @Override
    public int getItemViewType(int position) {
        // Both email and time must be set; a post whose email and time were each literally
        // "footer" would be drawn as the footer.
        boolean isFooter = modelDiscussions.get(position).getEmail().equals("footer") && modelDiscussions.get(position).getTime().equals("footer");
        return isFooter ? TYPE_FOOTER : TYPE_ITEM;
    }


    @Override
    public DiscussionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView;
        if (viewType == TYPE_FOOTER) {
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_post_footer, parent, false);
        } else {
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_discussion_list, parent, false);
        }

        return new DiscussionViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final DiscussionViewHolder holder, final int position) {
        if (getItemViewType(position) == TYPE_ITEM) {
            final ModelDiscussion discussion = modelDiscussions.get(position);
            holder.time.setText(DateUtil.convertTimeStampintoAgo(modelDiscussions.get(position).getTime()));
            holder.view_count.setText(discussion.getTotalViews());
            holder.content.setText(discussion.getContent());
            // Empty comment or view counts show "0" rather than a blank field.
            if (discussion.getTotalCommnt().length() <= 0) {
                holder.comnt_count.setText("0");
            } else {
                holder.comnt_count.setText(discussion.getTotalCommnt());
            }
            if (discussion.getTotalViews().length() <= 0) {
                holder.view_count.setText("0");
            } else {
                holder.view_count.setText(discussion.getTotalViews());
            }
            holder.topic.setText(discussion.getTitle());
            // The anonymous flag is compared as the string "true"; such posts get a fixed label
            // and the default icon instead of the author's name and photo.
            if (discussion.getAnoynamus().equals("true")) {
                holder.name.setText("Anoynamus");
                Glide.with(holder.profile).load(R.drawable.ic_default).into(holder.profile);
            } else {
                holder.name.setText("Posted by " + discussion.getName());

                // Loads the author's image from the upload path joined with getProfile_img,
                // showing a progress drawable while loading and an exclamation icon if loading
                // fails.
                Glide.with(holder.profile).load("https://media.example/android/uploads/" + discussion.getProfile_img())
                        .apply(new RequestOptions()
                                .placeholder(R.drawable.progress_animation)
                                .error(R.drawable.ic_exclamation)
                                .centerCrop()
                                .dontAnimate()
                                .dontTransform())
                        .into(holder.profile);
            }

            // Row taps pass only the bound position, so the index matches getDiscussionsList as of
            // the last bind.
            holder.parent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    adapterListner.onRowClicked(position);

                }
            });

            holder.menu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PopupMenu popup = new PopupMenu(mContext, view);
                    //inflating menu from xml resource
                    popup.getMenuInflater().inflate(R.menu.post_action, popup.getMenu());
                    //adding click listener
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            // Edit and delete are told apart by menu item id and forwarded with
                            // the row position; the click is always reported as handled.
                            if (item.getItemId() == R.id.edit) {
                                adapterListner.onEditClicked(position);
                            } else if (item.getItemId() == R.id.delete) {
                                adapterListner.onDeleteClicked(position);
                            }
                            return true;
                        }
                    });
                    //displaying the popup
                    popup.show();
                }
            });
            // Both branches set visibility, so a recycled row never keeps the menu of another
            // author's post; INVISIBLE keeps the icon's space in the layout.
            if (discussion.getEmail().equals(DUMRPreferences.getEmail())) {
                holder.menu.setVisibility(View.VISIBLE);
            } else {
                holder.menu.setVisibility(View.INVISIBLE);
            }

        } else {
            holder.loadMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The footer passes its widget and button along with the position, letting the
                    // listener change those views directly.
                    adapterListner.onLoadMore(position, holder.widget, holder.loadMore);


                }
            });
        }
    }


    /**
     * Returns the same list being shown, not a copy; filteredList returns it too.
     */
    public ArrayList<ModelDiscussion> getDiscussionsList() {
        return modelDiscussions;
    }

    @Override
    public int getItemCount() {
        return modelDiscussions.size();
    }


    /**
     * Replaces the shown list with the one given, held by reference, and redraws all rows;
     * filterTags does exactly the same.
     */
    public void filterList(ArrayList<ModelDiscussion> filterdNames) {
        this.modelDiscussions = filterdNames;
        notifyDataSetChanged();
    }


    /**
     * Same list as getDiscussionsList; after filterList or filterTags it is the filtered one.
     */
    public ArrayList<ModelDiscussion> filteredList() {
        return modelDiscussions;
    }

    public void filterTags(ArrayList<ModelDiscussion> filterdNames) {
        this.modelDiscussions = filterdNames;
        notifyDataSetChanged();
    }
}
