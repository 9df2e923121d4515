/*
 * Row callbacks by position; action clicks also pass that row's RecyclerView holder.
 */
package app.melsavik.com.zaik_ar.utils;

import android.support.v7.widget.RecyclerView;

public interface AdapterListner {
    void onRowClicked(int position);
    void onRowLongClicked(int position);
    void onActionRowClicked(int position, RecyclerView.ViewHolder viewHolder);
}
