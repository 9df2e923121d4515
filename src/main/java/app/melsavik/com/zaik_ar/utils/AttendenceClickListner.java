/*
 * Attendance row callbacks: a row click, or a switch change with its attendance value.
 */
package app.melsavik.com.zaik_ar.utils;

public interface AttendenceClickListner {
    void onRowClicked(int position);
    void onSwitchClicked(int position, String attendence);
}
