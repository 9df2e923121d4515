/*
 * Shows thumbnails for media strings that Glide loads exactly as given, with no server prefix.
 * Each row has a close icon. Tapping the close icon, not the image, reports the position and
 * preview view to the listener.
 */
package app.melsavik.com.zaik_ar.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.melsavik.com.zaik_ar.DUMRMaster;
import app.melsavik.com.zaik_ar.R;
import app.melsavik.com.zaik_ar.utils.Constants;
import app.melsavik.com.zaik_ar.utils.FoldingAdapterListner;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;

public class MediaDiskAdapter extends RecyclerView.Adapter<MediaDiskAdapter.MediaDiskViewHolder> implements Constants {

    /**
     * The constructor replaces this with the caller's list, so rows follow that list.
     */
    private ArrayList<String> modelMedia = new ArrayList<>();
    private Context context;
    private FoldingAdapterListner adapterListner;

    public class MediaDiskViewHolder extends RecyclerView.ViewHolder {
        public ImageView preview, close;

        public MediaDiskViewHolder(View view) {
            super(view);

            preview = (ImageView) itemView.findViewById(R.id.img);
            close = (ImageView) itemView.findViewById(R.id.close);
        }
    }

    public MediaDiskAdapter(Context mContext, ArrayList<String> modelMedia, FoldingAdapterListner adapterListner) {
        this.context = mContext;
        this.modelMedia = modelMedia;
        this.adapterListner = adapterListner;
    }

    @Override
    public MediaDiskViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View itemView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_removable_media_list, viewGroup, false);
        return new MediaDiskViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MediaDiskViewHolder holder, final int position) {
        // The string goes to Glide unchanged, so it must already be a form Glide can load. The
        // placeholder shows while loading and the error drawable shows on failure.
        Glide.with(DUMRMaster.applicationContext).load(modelMedia.get(position))
                .apply(new RequestOptions().placeholder(R.drawable.progress_animation)
                    .error(R.drawable.ic_exclamation)
                    .centerCrop()
                    .dontAnimate()
                    .dontTransform())
                .into(holder.preview);


        // Only the close icon gets a listener; the position is the one captured when the row was
        // bound.
        holder.close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                adapterListner.onRowImageClicked(position, holder.preview);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Row count is the live size of the caller's list.
        return modelMedia.size();
    }
}
