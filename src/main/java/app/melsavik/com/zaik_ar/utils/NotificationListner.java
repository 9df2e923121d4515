/*
 * Notification row callbacks: a row tap, or load-more with that row's layout and button.
 */
package app.melsavik.com.zaik_ar.utils;

import android.widget.Button;
import android.widget.RelativeLayout;

public interface NotificationListner {
    void onRowClick(int position);
    void onLoadMore(int position, RelativeLayout action3Rl, Button loadMoreTv);
}
