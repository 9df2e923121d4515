/*
 * Uploads a user's chosen profile photo. A background task copies the picked file into a "ZAIK AR"
 * folder on external storage under a random six-character name, scales it to 300 pixels wide and
 * rewrites it as PNG; the main thread then posts it as a multipart request with the stored email
 * and a second random name. The singleton keeps one notification config that each task
 * reconfigures first. On an HTTP 200 reply the new image name is saved, user data is fetched
 * again, and a "show_image" EventResult is posted on the EventBus.
 */
package app.melsavik.com.zaik_ar.service;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import app.melsavik.com.zaik_ar.DUMRMaster;
import app.melsavik.com.zaik_ar.R;
import app.melsavik.com.zaik_ar.helper.DUMRPreferences;
import app.melsavik.com.zaik_ar.helper.RandomUtil;
import app.melsavik.com.zaik_ar.helper.RemoteOperations;
import app.melsavik.com.zaik_ar.helper.Toaster;
import app.melsavik.com.zaik_ar.model.EventResult;
import app.melsavik.com.zaik_ar.utils.Constants;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.util.UUID;

import net.gotev.uploadservice.MultipartUploadRequest;
import net.gotev.uploadservice.ServerResponse;
import net.gotev.uploadservice.UploadInfo;
import net.gotev.uploadservice.UploadNotificationConfig;
import net.gotev.uploadservice.UploadStatusDelegate;

import org.apache.commons.io.FileUtils;
import org.greenrobot.eventbus.EventBus;

public class ProfileUpload implements Constants {

    private static volatile ProfileUpload Instance = null;
    private Activity mActivity;
    private UploadNotificationConfig config = new UploadNotificationConfig();
    private UploadStatusDelegate uploadDelegate;

    public static ProfileUpload getInstance() {
        ProfileUpload localInstance = Instance;
        if (localInstance == null) {
            synchronized (ProfileUpload.class) {
                localInstance = Instance;
                if (localInstance == null) {
                    Instance = localInstance = new ProfileUpload();
                }
            }
        }
        return localInstance;
    }

    /**
     * Upload user profile photos to server
     */


    public void uploadImages(Activity activity, String path, String URL) {
        // The activity is stored on the shared instance, so each call replaces the previous one
        // before its task starts.
        mActivity = activity;
        new ProfileImageTask(path, URL).execute();
    }


    private class ProfileImageTask extends AsyncTask<String, Integer, Integer> {

        private String path;
        private byte[] bytes;
        private String URL;
        private String name;

        private ProfileImageTask(String path, String url) {
            this.path = path;
            URL = url;
            // The name is fixed for the task's lifetime, because the copy, the scaling and the
            // upload all rebuild the same "ZAIK AR/<name>.png" path from it.
            name = RandomUtil.getInstance().randomString(6);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            Toaster.LongToast("Check notification for upload status!");

            config.setTitleForAllStatuses("Uploading profile photo")
                    .setIconForAllStatuses(R.mipmap.ic_launcher)
                    .setRingToneEnabled(true)
                    .setClearOnActionForAllStatuses(true);

        }

        /**
         * Result code returned by doInBackground: 0 means the scaled PNG is ready, 1 means
         * reading, copying or decoding failed.
         */
        Integer value = 0;

        @Override
        protected Integer doInBackground(String... strings) {

            try {
                InputStream is = new FileInputStream(new File(path));
                long length = new File(path).length();
                // A byte array is indexed by int, so a file longer than Integer.MAX_VALUE bytes is
                // rejected with 1 before allocating.
                if (length > Integer.MAX_VALUE) {
                    return 1;
                }

                bytes = new byte[(int) length];

                int offset = 0;
                int numRead;

                // read may return fewer bytes than asked, so the loop continues from the new
                // offset until the array is full or the stream reports end with -1; ending early
                // leaves offset short and raises the IOException below.
                while (offset < bytes.length
                        && (numRead = is.read(bytes, offset, bytes.length - offset)) >= 0) {
                    offset += numRead;
                }
                if (offset < bytes.length) {
                    throw new IOException("Could not completely read file "
                            + new File(path).getName());
                }
                is.close();
            } catch (IOException e) {
                return 1;
            }

            try {
                // The raw bytes are written first so BitmapFactory can decode the copy from disk;
                // a file that is not an image decodes to null and is handled as an IOException.
                FileUtils.writeByteArrayToFile(new File(Environment.getExternalStorageDirectory(), "ZAIK AR/" + name + ".png"), bytes);

                //Compressed
                Bitmap imBit = BitmapFactory.decodeFile(new File(Environment.getExternalStorageDirectory(), "ZAIK AR/" + name + ".png").toString());
                if (imBit == null) throw new IOException("Not an image: " + path);

                // Height keeps the aspect ratio at a fixed width of 300: a 1200 by 900 image gives
                // 900 * (300.0 / 1200) = 225, so it becomes 300 by 225.
                int nh = (int) (imBit.getHeight() * (300.0 / imBit.getWidth()));
                Bitmap scaled = Bitmap.createScaledBitmap(imBit, 300, nh, true);

                // The scaled bitmap overwrites the same file, so what gets uploaded is the resized
                // PNG rather than the raw copy.
                FileOutputStream out = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), "ZAIK AR/" + name + ".png"));
                scaled.compress(Bitmap.CompressFormat.PNG, 90, out);
                out.close();

            } catch (IOException ie) {
                ie.printStackTrace();
                value = 1;
            }

            return value;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            Log.d("TAG_PROGRESS_UPDATE", values[0] + "  ");
        }

        @Override
        protected void onPostExecute(Integer integer) {
            Log.d("TAG_RETURN_VALUE", integer + "  ");
            // rand is a separate eight-character name sent as random_name, and it is this name,
            // not the local file name, that is saved as the user image after success.
            final String rand = RandomUtil.getInstance().randomString(8);
            // Only a 0 result leads to an upload; any other value just asks the user to pick
            // another file.
            if (integer == 0) {
                String uploadId = UUID.randomUUID().toString();
                try {
                    // The request sends the local PNG under the "image" field with the stored
                    // email, the shared notification config and two retries; if the constructor
                    // throws, the exception is only printed and startUpload is never reached.
                    new MultipartUploadRequest(DUMRMaster.applicationContext, uploadId, "https://app.example/android/" + URL)
                            .addFileToUpload(new File(Environment.getExternalStorageDirectory(), "ZAIK AR/" + name + ".png").toString(), "image")
                            .addParameter("email", DUMRPreferences.getEmail())
                            .addParameter("random_name", rand)
                            .setNotificationConfig(config)
                            .setMaxRetries(2)
                            .setDelegate(uploadDelegate = new UploadStatusDelegate() {
                                @Override
                                public void onProgress(Context context, UploadInfo uploadInfo) {
                                }

                                @Override
                                public void onError(Context context, UploadInfo uploadInfo, ServerResponse serverResponse, Exception exception) {
                                    Toaster.LongToast("Something went wrong!");
                                }

                                @Override
                                public void onCompleted(Context context, UploadInfo uploadInfo, ServerResponse serverResponse) {
                                    if (serverResponse.getHttpCode() == 200) {

                                        Toaster.LongToast("Profile uploaded");

                                        /**
                                         * Fetch latest data from server
                                         */
                                        RemoteOperations.getInstance().getUserData();
                                        // The picker code and the posted event both carry
                                        // "show_image", so EventResult subscribers can switch to
                                        // showing the newly saved image.
                                        DUMRPreferences.saveUserImage(rand + ".png");
                                        DUMRPreferences.setPickerCode("show_image");

                                        EventResult event = new EventResult();
                                        event.setResult("show_image");
                                        EventBus.getDefault().post(event);

                                    }  else {
                                        Toaster.LongToast("Error while uploading profile photo!");
                                    }
                                }

                                @Override
                                public void onCancelled(Context context, UploadInfo uploadInfo) {
                                }
                            }).startUpload();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
            } else {
                Toaster.LongToast("Try to select another file");
            }
        }
    }

}
