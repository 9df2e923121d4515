/*
 * Reports a selection with an int size rather than a row position.
 */
package app.melsavik.com.zaik_ar.utils;

public interface MultiAdapterListner {
    void onRowSelected(int size);
}
