/*
 * Reports a clicked item as an index plus an int subject value.
 */
package app.melsavik.com.zaik_ar.utils;

public interface OnRecyclerViewItemClickListener {
    void onRecyclerViewItemClicked(int mIndex, int subject);
}
