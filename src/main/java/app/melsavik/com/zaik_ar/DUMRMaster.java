/*
 * Runs once per process before any screen. It publishes itself and its application context in
 * static fields, sets the upload library's namespace and, on Android 8.0 and later, creates the
 * notification channel. It also owns one Volley queue, built on first use and shared by every
 * request, and two tracking methods that only write to the log.
 */
package app.melsavik.com.zaik_ar;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import net.gotev.uploadservice.UploadService;

import app.melsavik.com.zaik_ar.utils.Constants;

public class DUMRMaster extends Application {

    private static final String TAG = "DUMRMaster";
    public static Context applicationContext;
    private static DUMRMaster instance;
    private RequestQueue requestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        applicationContext = getApplicationContext();
        // The upload library reads this namespace, so it is set here, before any upload can start.
        UploadService.NAMESPACE = getPackageName();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(Constants.NOTIFICATION_CHANNEL_ID,
                    getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
    }

    public static DUMRMaster getInstance() {
        return instance;
    }

    /** The app's one request queue: its dispatcher threads start once, not on every request. */
    public static synchronized RequestQueue requestQueue() {
        // Relies on onCreate having set instance; synchronized so two threads cannot each build a
        // queue.
        if (instance.requestQueue == null) instance.requestQueue = Volley.newRequestQueue(instance);
        return instance.requestQueue;
    }

    public void trackScreenView(String screenName) {
        Log.d(TAG, "screen " + screenName);
    }

    public void trackException(Exception e) {
        Log.e(TAG, "exception", e);
    }
}
