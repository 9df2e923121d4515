/*
 * Post row callbacks keyed by list position. Only load-more also receives the row's RelativeLayout
 * and Button, so the handler gets those views directly.
 */
package app.melsavik.com.zaik_ar.utils;

import android.widget.Button;
import android.widget.RelativeLayout;

public interface PostListner {
    void onCommentClicked(int position);
    void onLikeClicked(int position);
    void onEditClicked(int position);
    void onDeleteClicked(int position);
    void onRowClicked(int position);
    void onLoadMore(int position, RelativeLayout action3Rl, Button loadMoreTv);
    void onVideoClicked(int position);
}
