/*
 * Lists assigned tasks in a RecyclerView and can end the list with a load-more footer row. A
 * footer is an ordinary ModelTasks entry whose assignment id and time are both "footer".
 * getItemViewType detects it, onCreateViewHolder inflates the footer layout for it, and
 * onBindViewHolder wires its button to the PostListner's onLoadMore instead of filling in task
 * fields. Task rows show a title, a shortened body, a relative time and a file icon, and report
 * taps through onRowClicked. filterTags swaps in a new list and redraws every row.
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
import app.melsavik.com.zaik_ar.helper.JSONPraser;
import app.melsavik.com.zaik_ar.model.ModelTasks;
import app.melsavik.com.zaik_ar.utils.Constants;
import app.melsavik.com.zaik_ar.utils.PostListner;

import java.util.ArrayList;

/**
 * @package app.melsavik.com.zaik_ar.adapter
 * @subpackage This is a custom adapter for assigned task list
 */

public class AssignedTaskAdapter extends RecyclerView.Adapter<AssignedTaskAdapter.AssignedViewHolder> implements Constants {
    /**
     * One holder class serves both layouts; findViewById returns null for an id missing from the
     * inflated layout, so bind code must touch only the fields its row type uses.
     */
    public class AssignedViewHolder extends RecyclerView.ViewHolder {
        public TextView txt_subject, txt_date, txt_body;
        public RelativeLayout widget;
        private Button loadMore;
        private ImageView file;


        public AssignedViewHolder(View view) {
            super(view);
            widget = (RelativeLayout) view.findViewById(R.id.widget);
            txt_subject = (TextView) view.findViewById(R.id.txt_title);
            txt_date = (TextView) view.findViewById(R.id.txt_time);
            txt_body = (TextView) view.findViewById(R.id.txt_body);
            loadMore = (Button) view.findViewById(R.id.load_more);
            file = (ImageView) view.findViewById(R.id.file);
        }

    }

    private ArrayList<ModelTasks> modelTasks = new ArrayList<>();
    private Context context;
    private LayoutInflater inflater;
    private PostListner adapterListner;
    /**
     * The two values only need to differ from each other; they are compared to choose a layout and
     * never used as indexes.
     */
    private static final int TYPE_ITEM = 2;
    private static final int TYPE_FOOTER = 1;


    public AssignedTaskAdapter(Context context, ArrayList<ModelTasks> modelTasks, PostListner adapterListner) {
        this.context = context;
        this.modelTasks = modelTasks;
        this.adapterListner = adapterListner;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemViewType(int position) {
        // A row is the footer only when both assignment id and time equal "footer".
        boolean isFooter = modelTasks.get(position).getAssignment_id().equals("footer")
                && modelTasks.get(position).getTime().equals("footer");
        return isFooter ? TYPE_FOOTER : TYPE_ITEM;
    }

    @Override
    public AssignedViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = null;
        if (viewType == TYPE_FOOTER) {
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_post_footer, parent, false);
        } else {
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_assignment, parent, false);
        }
        return new AssignedViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final AssignedViewHolder holder, final int position) {
        // The type is recomputed for the position, so this branch matches the layout
        // onCreateViewHolder chose for the same entry.
        if (getItemViewType(position) == TYPE_ITEM) {
            ModelTasks tasks = modelTasks.get(position);
            holder.txt_subject.setText(tasks.getTitle());
            holder.txt_body.setText(JSONPraser.getInstance().getWellFormedName(tasks.getContent(), 16, 14));
            holder.txt_date.setText(DateUtil.convertTimeStampintoAgo(tasks.getTime()));
            holder.widget.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    adapterListner.onRowClicked(position);
                }
            });
            // A media value of "0" hides the file icon with INVISIBLE, which keeps its space so
            // the row does not shift; any other value shows it.
            if (tasks.getMedia().equals("0")) {
                holder.file.setVisibility(View.INVISIBLE);
            } else {
                holder.file.setVisibility(View.VISIBLE);
            }
        } else {
            holder.loadMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The footer's widget and button are handed to the listener so it can act on
                    // those views directly.
                    adapterListner.onLoadMore(position, holder.widget, holder.loadMore);
                }
            });
        }
    }

    /**
     * @param filterdTasks New model object with filtered items
     * @return void filterTags replaces the current list with the filtered items
     */
    public void filterTags(ArrayList<ModelTasks> filterdTasks) {
        // Stores the given list by reference rather than copying it; notifyDataSetChanged rebinds
        // every row because no finer change is reported.
        this.modelTasks = filterdTasks;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return modelTasks.size();
    }
}
