/*
 * Shows fee payment records as text-only rows, one per ModelFee in the caller's list. Each row
 * shows the receipt number, the date, the amount and the payment mode. The list and a click
 * listener are stored at construction; binding only sets text.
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
import app.melsavik.com.zaik_ar.model.ModelFee;
import app.melsavik.com.zaik_ar.utils.Constants;
import app.melsavik.com.zaik_ar.utils.OnRecyclerViewItemClickListener;

import java.util.ArrayList;

public class FeeAdapter extends RecyclerView.Adapter<FeeAdapter.FeeViewHolder> implements Constants {

    private Context context;
    private String percent;
    private OnRecyclerViewItemClickListener onRecyclerViewItemClickListener;
    /**
     * Replaced in the constructor by the caller's list, which getItemCount and onBindViewHolder
     * both read.
     */
    private ArrayList<ModelFee> modelFees = new ArrayList<>();

    public class FeeViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;
        public TextView reciept, date, amount, mode;
        public RelativeLayout parent;

        public FeeViewHolder(View view) {
            super(view);

            parent = view.findViewById(R.id.parent);
            reciept = view.findViewById(R.id.reciept);
            date = view.findViewById(R.id.date);
            amount = view.findViewById(R.id.amount);
            mode = view.findViewById(R.id.mode);
        }
    }

    public FeeAdapter(Context context, ArrayList<ModelFee> modelFees, OnRecyclerViewItemClickListener listner) {
        this.context = context;
        this.modelFees = modelFees;
        this.onRecyclerViewItemClickListener = listner;
    }

    @Override
    public FeeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_fee_list, parent, false);
        return new FeeViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final FeeViewHolder holder, final int position) {
        // The receipt gets a "#" prefix, so receipt 1042 is shown as "#1042".
        holder.reciept.setText("#" + modelFees.get(position).getReceipt());
        holder.date.setText(modelFees.get(position).getDate());
        // The amount follows the text of the R.string.rupee resource and is joined by string
        // concatenation, so a numeric amount is shown as plain digits after that prefix.
        holder.amount.setText(context.getString(R.string.rupee) + modelFees.get(position).getAmount());
        holder.mode.setText(modelFees.get(position).getMode());


    }

    @Override
    public int getItemCount() {
        // Row count is the live size of the caller's list.
        return modelFees.size();
    }

}
