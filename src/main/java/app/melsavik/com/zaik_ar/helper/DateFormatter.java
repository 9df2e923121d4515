/*
 * Splits an epoch-millisecond timestamp into numeric calendar fields, each read in the device's
 * default time zone and locale; callers share one lazily created instance, and every getter builds
 * its own formatter on each call.
 */
package app.melsavik.com.zaik_ar.helper;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateFormatter {

    private static volatile DateFormatter Instance =null;

    public static DateFormatter getInstance(){
        // The volatile field is read into a local once, so the fast path avoids a second volatile
        // read; the class lock is taken only while no instance exists yet.
        DateFormatter localInstance = Instance;
        if (localInstance == null){
            synchronized (DateFormatter.class){
                localInstance = Instance;
                if (localInstance == null){
                    Instance = localInstance = new DateFormatter();
                }
            }
        }
        return localInstance;
    }

    public int getDate(long dt){
        SimpleDateFormat dateFormatter = new SimpleDateFormat("dd");
        String date = dateFormatter.format(new Date(dt));
        // Two-digit fields parse as plain ints, so "07" becomes 7.
        return Integer.parseInt(date);
    }

    public int getMonth(long dt){
        SimpleDateFormat dateFormatter = new SimpleDateFormat("MM");
        String month = dateFormatter.format(new Date(dt));
        return Integer.parseInt(month);
    }

    public int getYear(long dt){
        SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy");
        String year = dateFormatter.format(new Date(dt));
        return Integer.parseInt(year);
    }

    public int getHour(long dt){
        // HH is the 0–23 clock, so 3 pm yields 15.
        SimpleDateFormat dateFormatter = new SimpleDateFormat("HH");
        String hour = dateFormatter.format(new Date(dt));
        return Integer.parseInt(hour);
    }

    public int getMin(long dt){
        SimpleDateFormat dateFormatter = new SimpleDateFormat("mm");
        String minu = dateFormatter.format(new Date(dt));
        return Integer.parseInt(minu);
    }

    public int getSec(long dt){
        SimpleDateFormat dateFormatter = new SimpleDateFormat("ss");
        String sec = dateFormatter.format(new Date(dt));
        return Integer.parseInt(sec);
    }
}
