/*
 * Starts network file downloads through one shared instance, handing the URL, file name and MIME
 * type to RxDownloader with the app context and a "ZAIK AR" subdirectory. Progress reaches the
 * user only through toasts: one when the download starts, one for each file path emitted, one on
 * error, and one plus the default notification sound on completion.
 */
package app.melsavik.com.zaik_ar.service;

import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;

import app.melsavik.com.zaik_ar.DUMRMaster;
import app.melsavik.com.zaik_ar.helper.Toaster;
import app.melsavik.com.zaik_ar.utils.Constants;

import com.esafirm.rxdownloader.RxDownloader;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.io.File;

public class DownloadService implements Constants {


    private static volatile DownloadService Instance = null;

    /**
     * Double-checked locking: the volatile field lets the unlocked first read see a fully built
     * instance, and the second read inside the lock stops two threads that both saw null from each
     * creating one.
     */
    public static DownloadService getInstance() {
        DownloadService localInstance = Instance;
        if (localInstance == null) {
            synchronized (DownloadService.class) {
                localInstance = Instance;
                if (localInstance == null) {
                    Instance = localInstance = new DownloadService();
                }
            }
        }
        return localInstance;
    }


    /**
     *  Download files from network
     */
    public void startDownload(String url, String filename, String mimetype) {

       Toaster.LongToast("Check notification for download status!");
        RxDownloader rxDownloader = new RxDownloader(DUMRMaster.applicationContext);

        rxDownloader.download(url, filename, "ZAIK AR" + File.separator, mimetype, true)
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(String filePath) {
                        Toaster.LongToast("File downloaded at " + filePath);
                    }

                    @Override
                    public void onError(Throwable e) {
                        Toaster.LongToast("Error!");
                    }

                    @Override
                    public void onComplete() {
                        Toaster.LongToast("Download completed!");
                        // The sound lookup and playback sit in a try block, so any exception they
                        // throw is printed rather than ending the completion callback.
                        try {
                            Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                            Ringtone r = RingtoneManager.getRingtone(DUMRMaster.applicationContext, notification);
                            r.play();
                        } catch (Exception e) {e.printStackTrace();}
                    }
                });
    }

}
