/*
 * Lists file names as single text rows, each with a clear icon and a click handler. One flag
 * chosen at construction sets the clear icon's visibility for every row. A row tap reports its
 * position to the listener.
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
import app.melsavik.com.zaik_ar.utils.Constants;
import app.melsavik.com.zaik_ar.utils.OnRecyclerViewItemClickListener;

import java.util.ArrayList;

public class FileListAdapter extends RecyclerView.Adapter<FileListAdapter.FileViewHolder> implements Constants {

    private ArrayList<String> modelMedia = new ArrayList<String>();
    private Context context;
    private OnRecyclerViewItemClickListener adapterListner;

    /**
     * Whether rows show the clear icon: 0 shows it, any other value hides it.
     */
    private int visibility;

    public class FileViewHolder extends RecyclerView.ViewHolder {
        public ImageView close;
        public TextView preview;
        public RelativeLayout parent;

        public FileViewHolder(View view) {
            super(view);
            // itemView is the same view handed to super, so these lookups search the inflated row.
            preview = (TextView) itemView.findViewById(R.id.subject_name);
            parent = itemView.findViewById(R.id.parent);
            close = (ImageView) itemView.findViewById(R.id.clear);
        }
    }

    public FileListAdapter(Context mContext, ArrayList<String> modelMedia, OnRecyclerViewItemClickListener adapterListner, int visibility) {
        this.context = mContext;
        this.modelMedia = modelMedia;
        this.adapterListner = adapterListner;
        this.visibility = visibility;
    }

    @Override
    public FileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_row_removable, parent, false);
        return new FileViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(FileViewHolder holder, final int position) {

        holder.preview.setText(modelMedia.get(position));
        // Visibility is set on each bind, so recycled rows always match the flag; for example 0
        // gives VISIBLE and 1 gives GONE.
        if (visibility == 0)
            holder.close.setVisibility(View.VISIBLE);
        else
            holder.close.setVisibility(View.GONE);
        holder.parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bound position is passed as both arguments of onRecyclerViewItemClicked.
                adapterListner.onRecyclerViewItemClicked(position, position);
            }
        });

    }

    @Override
    public int getItemCount() {
        // Row count is the live size of the caller's list.
        return modelMedia.size();
    }
}
