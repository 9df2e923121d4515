/*
 * Shows large previews of server-hosted media, sorting each item into a view type by the MIME type
 * guessed from its link's extension. It works like the smaller media adapter, but inflates a
 * larger row layout, loads from a different folder under the uploads location and uses the
 * application context for Glide. Tapping a preview passes the position and ImageView to the
 * listener, and getArrayList exposes the adapter's own list.
 */
package app.melsavik.com.zaik_ar.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;

import app.melsavik.com.zaik_ar.DUMRMaster;
import app.melsavik.com.zaik_ar.R;
import app.melsavik.com.zaik_ar.model.ModelMedia;
import app.melsavik.com.zaik_ar.utils.Constants;
import app.melsavik.com.zaik_ar.utils.FoldingAdapterListner;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;

public class MediaLargeAdapter extends RecyclerView.Adapter<MediaLargeAdapter.MediaViewHolder> implements Constants {

  /**
   * View-type codes returned by getItemViewType; IMAGE is the fallback.
   */
  private final int IMAGE = 1;
  private final int VIDEO = 2;
  private final int VOICE = 3;
  private final int FILE = 4;


  private ArrayList<ModelMedia> modelMedia = new ArrayList<>();
  private Context context;
  private FoldingAdapterListner adapterListner;

  public class MediaViewHolder extends RecyclerView.ViewHolder {
    public ImageView preview;

    public MediaViewHolder(View view) {
      super(view);

      preview = (ImageView) itemView.findViewById(R.id.img);
    }
  }

  public MediaLargeAdapter(Context mContext, ArrayList<ModelMedia> modelMedia, FoldingAdapterListner adapterListner) {
    this.context = mContext;
    this.modelMedia = modelMedia;
    this.adapterListner = adapterListner;
  }

  @Override
  public int getItemViewType(int position) {
    int itemType = IMAGE; // Default View
    ModelMedia media = modelMedia.get(position);

    // Unknown extension: keep the default view
    if (getMimeType(media.getLink()) == null) {
      return itemType;
    }

    // Ordered substring tests: "image/gif" gives IMAGE, "video/3gpp" gives VIDEO, "audio/ogg"
    // gives VOICE, "application/zip" gives FILE, and anything else stays IMAGE.
    if (getMimeType(media.getLink()).contains("image")) {
      itemType = IMAGE;
      Log.d("MEME_TYPE", "image");
    } else if (getMimeType(media.getLink()).contains("video")) {
      itemType = VIDEO;
      Log.d("MEME_TYPE", "video");
    } else if (getMimeType(media.getLink()).contains("audio")) {
      itemType = VOICE;
      Log.d("MEME_TYPE", "voice");
    } else if (getMimeType(media.getLink()).contains("application")) {
      itemType = FILE;
      Log.d("MEME_TYPE", "document");
    }
    return itemType;
  }

  @Override
  public MediaViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
    // Every view type inflates this one layout, so the type only separates recycling pools.
    View itemView = LayoutInflater.from(viewGroup.getContext())
        .inflate(R.layout.item_media_large, viewGroup, false);
    return new MediaViewHolder(itemView);
  }

  @Override
  public void onBindViewHolder(final MediaViewHolder holder, final int position) {

    // The link is appended raw to a base location that holds an extra folder segment, unlike the
    // smaller media adapter. Glide with the application context ties the load to the app's
    // lifetime, not the screen's.
    Glide.with(DUMRMaster.applicationContext)
            .load("https://app.example/android//uploads/ZAIK AR/" + modelMedia.get(position).getLink())
            .apply(new RequestOptions().placeholder(R.drawable.progress_animation)
                    .error(R.drawable.ic_exclamation)
                    .centerCrop()
                    .dontAnimate()
                    .dontTransform())
            .into(holder.preview);


    // Reports the bound position with the tapped ImageView.
    holder.preview.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {

        adapterListner.onRowImageClicked(position, holder.preview);
      }
    });

  }

  @Override
  public int getItemCount() {
    return modelMedia.size();
  }


  /**
   * Returns the adapter's own list object, so edits through it change the rows shown.
   */
  public ArrayList<ModelMedia> getArrayList() {
    return modelMedia;
  }

  /**
   * Pulls the extension from the link's last path segment and looks it up in the platform MIME
   * table; for example "docs/r.pdf" gives "application/pdf". An unknown extension gives null.
   */
  public static String getMimeType(String filePath) {

    String type = null;
    String extension = MimeTypeMap.getFileExtensionFromUrl(filePath);
    if (extension != null) {
      type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
    }
    return type;
  }

}
