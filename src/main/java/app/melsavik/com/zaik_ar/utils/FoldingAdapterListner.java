/*
 * Reports a tapped row image with its ImageView and position.
 */
package app.melsavik.com.zaik_ar.utils;

import android.widget.ImageView;

public interface FoldingAdapterListner {
    void onRowImageClicked(int position, ImageView iv_folding_image);
}
