package app.melsavik.com.zaik_ar;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import net.gotev.uploadservice.UploadService;

import app.melsavik.com.zaik_ar.utils.Constants;

public class DUMRMaster extends Application {

    private static final String TAG = "DUMRMaster";
    public static Context applicationContext;
    private static DUMRMaster instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        applicationContext = getApplicationContext();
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

    public void trackScreenView(String screenName) {
        Log.d(TAG, "screen " + screenName);
    }

    public void trackException(Exception e) {
        Log.e(TAG, "exception", e);
    }
}
