/*
 * Shows thumbnails for server-hosted media and sorts each item into a view type by the MIME type
 * guessed from the extension of its link. Every type inflates the same layout, so the type changes
 * only which RecyclerView pool a row is recycled from. Each thumbnail loads through Glide from the
 * uploads location, and tapping it passes the position and the ImageView to the listener.
 * getArrayList exposes the adapter's own list.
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

import app.melsavik.com.zaik_ar.R;
import app.melsavik.com.zaik_ar.model.ModelMedia;
import app.melsavik.com.zaik_ar.utils.Constants;
import app.melsavik.com.zaik_ar.utils.FoldingAdapterListner;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;

public class MediaAdapter extends RecyclerView.Adapter<MediaAdapter.MediaViewHolder> implements Constants {

  /**
   * View-type codes returned by getItemViewType; IMAGE is also the fallback.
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

  public MediaAdapter(Context mContext, ArrayList<ModelMedia> modelMedia, FoldingAdapterListner adapterListner) {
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

    // The checks are ordered substring tests: "image/png" gives IMAGE, "video/mp4" gives VIDEO,
    // "audio/mpeg" gives VOICE, "application/pdf" gives FILE, and "text/plain" matches none and
    // stays IMAGE.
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
  public MediaViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View itemView = LayoutInflater.from(parent.getContext())
        .inflate(R.layout.item_media_list, parent, false);
    return new MediaViewHolder(itemView);
  }

  @Override
  public void onBindViewHolder(final MediaViewHolder holder, final int position) {

    // Glide.with(View) ties the load to the lifecycle of the screen hosting that view. The
    // placeholder shows while loading and the error drawable shows on failure.
    Glide.with(holder.preview)
            .load("https://app.example/android/uploads/" + modelMedia.get(position).getLink())
            .apply(new RequestOptions().placeholder(R.drawable.progress_animation)
                    .error(R.drawable.ic_exclamation)
                    .centerCrop()
                    .dontAnimate()
                    .dontTransform())
            .into(holder.preview);


    // The position comes from bind time, and the ImageView goes along so the listener gets the
    // view that was tapped.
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
   * Returns the adapter's own list object, so changes made through it change the rows the adapter
   * shows.
   */
  public ArrayList<ModelMedia> getArrayList() {
    return modelMedia;
  }

  /**
   * Takes the extension from the last path segment of the link and maps it through the platform's
   * MIME table; for example "pics/a.jpg" gives "jpg", then "image/jpeg". An unknown extension
   * gives null.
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
