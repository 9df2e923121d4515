/*
 * Lists batches as rows with an initial, the batch id and the batch name. A tapped row's position
 * is passed to the click listener as both of its arguments, and nothing in the adapter changes the
 * list it was given.
 */
package app.melsavik.com.zaik_ar.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.melsavik.com.zaik_ar.R;
import app.melsavik.com.zaik_ar.model.ModelBatches;
import app.melsavik.com.zaik_ar.utils.Constants;
import app.melsavik.com.zaik_ar.utils.OnRecyclerViewItemClickListener;

import java.util.ArrayList;

public class UserBatchAdapter extends RecyclerView.Adapter<UserBatchAdapter.BatchViewHolder> implements Constants {

    private Context mContext;
    /**
     * Caller's list, kept by reference; getItemCount and every bind read it directly.
     */
    private ArrayList<ModelBatches> batches = new ArrayList<>();
    private OnRecyclerViewItemClickListener listner;

    public UserBatchAdapter(Context mContext, ArrayList<ModelBatches> batches, OnRecyclerViewItemClickListener listner) {

        this.mContext = mContext;
        this.batches = batches;
        this.listner = listner;
    }

    public class BatchViewHolder extends RecyclerView.ViewHolder {

        public TextView first_text, batch_id, batch_name;
        private RelativeLayout parent;

        public BatchViewHolder(View view) {

            super(view);

            first_text = view.findViewById(R.id.first_text);
            batch_id = view.findViewById(R.id.batch_id);
            batch_name = view.findViewById(R.id.batch_name);
            parent = view.findViewById(R.id.parent);

        }
    }

    @Override
    public BatchViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_batches, parent, false);

        return new BatchViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final BatchViewHolder holder, final int position) {

        // All '#' characters are stripped before taking the first character, so "#alpha" shows
        // "A". A name that is empty or made only of '#' makes substring throw.
        String first_letter = batches.get(position).getBatch_name().replace("#","").substring(0, 1);
        holder.first_text.setText(first_letter.toUpperCase());
        holder.batch_id.setText(batches.get(position).getBatch_id());
        holder.batch_name.setText(batches.get(position).getBatch_name());

        holder.parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The same position goes in both arguments, giving the listener the index into the
                // list it passed to the constructor.
                listner.onRecyclerViewItemClicked(position,position);
            }
        });

    }

    @Override
    public int getItemCount() {

        return batches.size();
    }
}
