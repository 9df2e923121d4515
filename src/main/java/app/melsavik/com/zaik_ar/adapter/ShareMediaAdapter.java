/*
 * Lists share options, one row per ModelShareMedia with a title and an image, and routes a tap to
 * one of four ShareMediaListner callbacks chosen by row index. The mapping is positional, so the
 * list must be ordered image, video, document, audio for each row to reach the right handler.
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
import app.melsavik.com.zaik_ar.model.ModelShareMedia;
import app.melsavik.com.zaik_ar.utils.Constants;
import app.melsavik.com.zaik_ar.utils.ShareMediaListner;

import java.util.ArrayList;

public class ShareMediaAdapter extends RecyclerView.Adapter<ShareMediaAdapter.ShareMediaViewHolder> implements Constants {
    private ArrayList<ModelShareMedia> modelShareMedia;
    private Context context;
    private ShareMediaListner shareMediaListner;

    public ShareMediaAdapter(Context context, ArrayList<ModelShareMedia> modelShareMedia, ShareMediaListner shareMediaListner) {
        this.context = context;
        this.modelShareMedia = modelShareMedia;
        this.shareMediaListner = shareMediaListner;
    }

    @Override
    public ShareMediaViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_share_media, parent, false);

        return new ShareMediaViewHolder(itemView);

    }

    @Override
    public void onBindViewHolder(ShareMediaViewHolder holder, final int position) {

        holder.title.setText(modelShareMedia.get(position).getValue());
        // getImage must return a drawable resource id, since setImageResource takes one.
        holder.image.setImageResource(modelShareMedia.get(position).getImage());
        holder.parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dispatch uses only the index, not the item's content: row 2 calls
                // onShareDocClicked whatever its title says, and rows from 4 onward trigger
                // nothing.
                if (position == 0) {
                    shareMediaListner.onShareImageClicked(position);
                } else if (position == 1) {
                    shareMediaListner.onShareVideoClicked(position);
                } else if (position == 2) {
                    shareMediaListner.onShareDocClicked(position);
                } else if (position == 3) {
                    shareMediaListner.onShareAudioClicked(position);
                }
            }
        });
    }


    @Override
    public int getItemCount() {
        return modelShareMedia.size();
    }

    public class ShareMediaViewHolder extends RecyclerView.ViewHolder {

        public TextView title;
        public ImageView image;
        public RelativeLayout parent;

        public ShareMediaViewHolder(View view) {
            super(view);

            parent = view.findViewById(R.id.parent);
            title = view.findViewById(R.id.title);
            image = view.findViewById(R.id.image);


        }
    }
}
