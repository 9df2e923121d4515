/*
 * Reports a tapped tag by its list position.
 */
package app.melsavik.com.zaik_ar.utils;

public interface TagsAdapterListner {
    void onTagClicked(int position);
}
