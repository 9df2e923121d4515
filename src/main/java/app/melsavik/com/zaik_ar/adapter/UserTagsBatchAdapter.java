/*
 * Shows each batch name as a tag and, when a tag's text is tapped, passes its position to the
 * click listener as both arguments.
 */
package app.melsavik.com.zaik_ar.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.melsavik.com.zaik_ar.R;
import app.melsavik.com.zaik_ar.model.ModelBatches;
import app.melsavik.com.zaik_ar.utils.Constants;
import app.melsavik.com.zaik_ar.utils.OnRecyclerViewItemClickListener;

import java.util.ArrayList;

public class UserTagsBatchAdapter extends RecyclerView.Adapter<UserTagsBatchAdapter.UserTagsBatchViewHolder> implements Constants {

    private Context mContext;
    /**
     * Caller's list, held by reference and read on every bind and count.
     */
    private ArrayList<ModelBatches> batches = new ArrayList<>();
    private OnRecyclerViewItemClickListener listner;

    public UserTagsBatchAdapter(Context mContext, ArrayList<ModelBatches> batches, OnRecyclerViewItemClickListener listner) {

        this.mContext = mContext;
        this.batches = batches;
        this.listner = listner;
    }

    public class UserTagsBatchViewHolder extends RecyclerView.ViewHolder {

        public TextView subject_name;

        public UserTagsBatchViewHolder(View view) {

            super(view);

            subject_name = view.findViewById(R.id.tags);
        }
    }

    @Override
    public UserTagsBatchViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_tags, parent, false);

        return new UserTagsBatchViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final UserTagsBatchViewHolder holder, final int position) {

        holder.subject_name.setText(batches.get(position).getBatch_name());
        // Set on the text view and replaced on each bind, so the captured position is the one from
        // the latest bind.
        holder.subject_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                listner.onRecyclerViewItemClicked(position,position);
            }
        });
    }

    @Override
    public int getItemCount() {

        return batches.size();
    }
}
