/*
 * Shows a RecyclerView of batches, one row per ModelBatches entry, and lets the user pick a batch
 * they have not joined yet. Each row shows a badge with the first letter of the batch name, the
 * batch id and the full name. A status of "0" means not joined; any other value makes the row's
 * status icon visible. Tapping a "0" row passes its position to the listener, while tapping any
 * other row only shows a toast.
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

import app.melsavik.com.zaik_ar.R;
import app.melsavik.com.zaik_ar.helper.Toaster;
import app.melsavik.com.zaik_ar.model.ModelBatches;
import app.melsavik.com.zaik_ar.utils.Constants;
import app.melsavik.com.zaik_ar.utils.OnRecyclerViewItemClickListener;

import java.util.ArrayList;

/**
 * @package app.melsavik.com.zaik_ar.adapter
 * @subpackage This is an adapter for creating list of all the batches
 */

public class AllBatchAdapter extends RecyclerView.Adapter<AllBatchAdapter.AllBatchViewHolder> implements Constants {
    /**
     * Holds the list passed to the constructor by reference, so the caller's later changes to it
     * show once the adapter is notified.
     */
    private ArrayList<ModelBatches> batches = new ArrayList<>();
    private Context mContext;
    private OnRecyclerViewItemClickListener listner;

    public class AllBatchViewHolder extends RecyclerView.ViewHolder {
        public TextView first_text, batch_id, batch_name;
        private RelativeLayout parent;
        private ImageView status;


        public AllBatchViewHolder(View view) {
            super(view);
            first_text = (TextView) view.findViewById(R.id.first_text);
            batch_id = (TextView) view.findViewById(R.id.batch_id);
            batch_name = (TextView) view.findViewById(R.id.batch_name);
            parent = (RelativeLayout) view.findViewById(R.id.parent);
            status = (ImageView) view.findViewById(R.id.status);

        }

    }

    public AllBatchAdapter(Context mContext, ArrayList<ModelBatches> batches, OnRecyclerViewItemClickListener listner) {
        this.mContext = mContext;
        this.batches = batches;
        this.listner = listner;
    }

    @Override
    public AllBatchViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_all_batches, parent, false);

        return new AllBatchViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(AllBatchViewHolder holder, final int position) {
        // Every "#" is removed before the first character is taken, so "#maths" gives "m", shown
        // as "M"; an empty name or one made only of "#" makes substring throw.
        final String first_letter = batches.get(position).getBatch_name().replace("#", "").substring(0, 1);
        holder.first_text.setText(first_letter.toUpperCase());
        holder.batch_id.setText(batches.get(position).getBatch_id());
        holder.batch_name.setText(batches.get(position).getBatch_name());

        holder.parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (batches.get(position).getStatus().equals("0")) {
                    // The position is passed as both arguments, so the listener has to look the
                    // batch up from that index itself.
                    listner.onRecyclerViewItemClicked(position, position);
                } else {
                    Toaster.LongToast("You are already in this batch!");
                }
            }
        });
        // Visibility is set on every bind, in both directions, because a recycled holder keeps
        // whatever its previous row left.
        if (batches.get(position).getStatus().equals("0")) {
            holder.status.setVisibility(View.GONE);
        } else {
            holder.status.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return batches.size();
    }
}
