/*
 * Share callbacks by row position, one for each media kind.
 */
package app.melsavik.com.zaik_ar.utils;

public interface ShareMediaListner {
    void onShareVideoClicked(int position);
    void onShareDocClicked(int position);
    void onShareAudioClicked(int position);
    void onShareImageClicked(int position);
}
