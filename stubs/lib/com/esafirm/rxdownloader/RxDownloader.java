// Stand-in for com.esafirm.rxdownloader.RxDownloader: fetches a URL over HttpURLConnection into a folder under Downloads, with a completion notification.
package com.esafirm.rxdownloader;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.os.Environment;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

public class RxDownloader {

    private final Context context;

    public RxDownloader(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Saves the URL's body as destinationPath/filename under the public Downloads folder and emits the saved
     * path on the main thread. The fetch itself runs on an io thread. When asked, a notification tells the download
     * is complete, as the system's download notification does.
     */
    public Observable<String> download(final String url, final String filename, final String destinationPath,
                                       String mimeType, boolean showCompletedNotification) {
        // The body is fetched here over HttpURLConnection, and mimeType is never read in this
        // stub, unlike the library, which queues the request with the system DownloadManager and
        // passes it the MIME type.
        return Observable.fromCallable(new Callable<String>() {
            @Override
            public String call() throws Exception {
                File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), destinationPath);
                if (!dir.isDirectory() && !dir.mkdirs()) throw new IOException("cannot make " + dir);
                File file = new File(dir, filename);
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                try {
                    int code = connection.getResponseCode();
                    if (code / 100 != 2) throw new IOException("HTTP " + code + " for " + url);
                    try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                        byte[] buffer = new byte[8192];
                        for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
                    } catch (IOException e) {
                        file.delete();
                        throw e;
                    }
                } finally {
                    connection.disconnect();
                }
                if (showCompletedNotification) notifyCompleted(file);
                return file.getAbsolutePath();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    private void notifyCompleted(File file) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel("downloads", "Downloads", NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(context, "downloads");
        } else {
            builder = new Notification.Builder(context);
        }
        builder.setSmallIcon(android.R.drawable.stat_sys_download_done).setContentTitle(file.getName()).setContentText("Download complete");
        manager.notify(file.getAbsolutePath().hashCode(), builder.build());
    }
}
