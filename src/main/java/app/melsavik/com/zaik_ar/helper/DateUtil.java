/*
 * Turns a "yyyy-MM-dd HH:mm:ss" string into a readable relative time with PrettyTime, either as a
 * rounded phrase or as an unrounded duration; both static methods share the same parse steps, and
 * on any failure they log and return an empty string.
 */
package app.melsavik.com.zaik_ar.helper;

import android.text.format.DateFormat;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.ocpsoft.prettytime.PrettyTime;

public class DateUtil {

    private static volatile DateUtil Instance = null;

    public static DateUtil getInstance() {
        DateUtil localInstance = Instance;
        if (localInstance == null) {
            synchronized (DateUtil.class) {
                localInstance = Instance;
                if (localInstance == null) {
                    Instance = localInstance = new DateUtil();
                }
            }
        }
        return localInstance;
    }

    public static String convertTimeStampintoAgo(String time){
        String result = "";
        try {

            // The input carries no zone, so a fixed +05:30 offset is appended and read back
            // through the z pattern letter.
            String recieved_time = time + " GMT+05:30";
            SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss z");

            Date mDate = sdf2.parse(recieved_time);
            long timeInMilliseconds = mDate.getTime();

            Calendar cal = Calendar.getInstance(Locale.getDefault());
            cal.setTimeInMillis(timeInMilliseconds);

            // The instant is written as wall-clock text in the device's default zone and parsed
            // again in that same zone, so dateObj normally holds the instant parsed above.
            String date = DateFormat.format("yyyy-MM-dd HH:mm:ss", cal).toString();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            Date dateObj = sdf.parse(date);
            PrettyTime p = new PrettyTime();
            result = p.format(dateObj);
        } catch (Exception e){
            Log.d("TAG_DATE_DIFFERENCE","" + e.toString());

            e.printStackTrace();
        }
        return result;
    }

    public static String timeDiff(String time){
        String diff = "";
        try {

            String recieved_time = time + " GMT+05:30";
            SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss z");

            Date mDate = sdf2.parse(recieved_time);
            long timeInMilliseconds = mDate.getTime();

            Calendar cal = Calendar.getInstance(Locale.getDefault());
            cal.setTimeInMillis(timeInMilliseconds);

            String date = DateFormat.format("yyyy-MM-dd HH:mm:ss", cal).toString();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            Date dateObj = sdf.parse(date);
            PrettyTime p = new PrettyTime();
            // Unlike format, this gives the duration without rounding to the nearest unit.
            diff = p.formatDurationUnrounded(dateObj);
        } catch (Exception e){
            Log.d("TAG_DATE_DIFFERENCE","" + e.toString());

            e.printStackTrace();
        }
        // Stays empty when parsing fails, for example when time does not match the expected
        // pattern.
        return diff;
    }
}
