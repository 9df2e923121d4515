/*
 * Sends chat messages and attachments for a room kept in the Firebase Realtime Database under
 * coaching/<room>. The pick methods start a picker from the host screen, and the host passes its
 * onActivityResult here. Video and document results are copied into the app directory; every
 * result is then uploaded with a multipart request. When the upload's response body contains "0",
 * sendMessage writes a message naming the file to the room stored as the last chat. The picker
 * lists and the upload delegate are static, so all callers share them.
 */
package app.melsavik.com.zaik_ar.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import app.melsavik.com.zaik_ar.DUMRMaster;
import app.melsavik.com.zaik_ar.R;
import app.melsavik.com.zaik_ar.model.ChatMessage;
import app.melsavik.com.zaik_ar.utils.Constants;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import droidninja.filepicker.FilePickerBuilder;
import droidninja.filepicker.models.sort.SortingTypes;
import droidninja.filepicker.utils.Orientation;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;

import net.gotev.uploadservice.MultipartUploadRequest;
import net.gotev.uploadservice.ServerResponse;
import net.gotev.uploadservice.UploadInfo;
import net.gotev.uploadservice.UploadNotificationConfig;
import net.gotev.uploadservice.UploadStatusDelegate;

/**
 * A chat room's messages and attachments, for whichever main screen holds the room (the student's or the
 * teacher's): the pickers start from that screen, and it hands their results back here.
 */
public class ChatOperations implements Constants {

    /**
     * Request code of the video chooser, matched in onActivityResult and also saved as the picker
     * code in preferences before the chooser opens.
     */
    private static final int PICK_MSSG_VIDEO = 3498;
    /**
     * Shared across calls: each pick clears its list, and onActivityResult refills it from the
     * result.
     */
    private static final ArrayList<String> docPaths = new ArrayList<>();
    private static final ArrayList<String> photoPaths = new ArrayList<>();
    private static final int MAX_ATTACHMENT_COUNT = 10;
    /**
     * Absolute paths of APP_DIRECTORY and APPLE_DIRECTORY. Uploads read files from mFileName by
     * name, so each attachment must be placed there first.
     */
    private static final String mFileName = new File(APP_DIRECTORY + File.separator).getAbsolutePath(), mAppleName = new File(APPLE_DIRECTORY + File.separator).getAbsolutePath();
    /**
     * Holds the delegate of the latest upload; each new upload replaces it.
     */
    private static UploadStatusDelegate uploadDelegate;

    public static void onPickDoc(Activity screen) {
        docPaths.clear();
        if (docPaths.size() == MAX_ATTACHMENT_COUNT)
            Toaster.LongToast("Cannot select more than " + MAX_ATTACHMENT_COUNT + " items");
        else {

            // Picks one document at a time; the result comes back through the screen's
            // onActivityResult, which must pass it on here.
            FilePickerBuilder.getInstance()
                    .setMaxCount(1)
                    .setSelectedFiles(docPaths)
                    .enableDocSupport(true)
                    .sortDocumentsBy(SortingTypes.name)
                    .withOrientation(Orientation.PORTRAIT_ONLY)
                    .pickFile(screen);
        }
    }

    public static void onPickPhoto(Activity screen) {
        photoPaths.clear();
        if (photoPaths.size() == MAX_ATTACHMENT_COUNT)
            Toaster.LongToast("Cannot select more than " + MAX_ATTACHMENT_COUNT + " items");
        else {

            // Picks one photo at a time, with a camera tile; the result returns through the
            // screen, as with documents.
            FilePickerBuilder.getInstance()
                    .setMaxCount(1)
                    .enableImagePicker(true)
                    .setCameraPlaceholder(R.drawable.ic_camera)
                    .withOrientation(Orientation.PORTRAIT_ONLY)
                    .pickPhoto(screen);
        }
    }

    public static void pickMessageVideo(Activity screen) {
        DUMRPreferences.setPickerCode(String.valueOf(PICK_MSSG_VIDEO));
        Intent intent = new Intent();
        intent.setType("video/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        screen.startActivityForResult(Intent.createChooser(intent, "Select Video"), PICK_MSSG_VIDEO);
    }

    /** Uploads what a chat picker returned to the room; false when the result is not a chat picker's. */
    public static boolean onActivityResult(int requestCode, int resultCode, Intent data, UploadNotificationConfig config) {
        // Returns true for each of the three chat request codes whether or not the pick succeeded,
        // so the caller knows the result was handled here even when it was cancelled.
        switch (requestCode) {
            case PICK_MSSG_VIDEO:
                if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
                    // Resolves the content Uri to a file path, copies the file through mAppleName
                    // into mFileName and uploads it under its original name.
                    String videoPath = FileUtils.getPath(DUMRMaster.applicationContext, data.getData());
                    FileOperations.copyFileOrDirectory(videoPath, mAppleName);
                    FileOperations.copyFileOrDirectory(mAppleName + File.separator + new File(videoPath).getName(), mFileName);
                    uploadMessageFile(new File(videoPath), "video", config);
                }
                return true;

            // photos chosen through the file picker library
            case 233:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    photoPaths.clear();
                    // Replaces the list with the chosen paths. Each photo is decoded at full size
                    // as ARGB_8888 and stored again, and the path of the stored file is what gets
                    // uploaded.
                    photoPaths.addAll(data.getStringArrayListExtra("SELECTED_PHOTOS"));
                    for (int j = 0; j < photoPaths.size(); j++) {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                        Bitmap bitmap = BitmapFactory.decodeFile(photoPaths.get(j), options);
                        try {
                            uploadMessageFile(new File(FileOperations.getInstance().storeImage(bitmap)), "image", config);
                        } catch (FileNotFoundException e) {
                            // A photo that cannot be stored is skipped after its stack trace is
                            // printed; the others still upload.
                            e.printStackTrace();
                        }
                    }

                }
                return true;

            // documents chosen through the file picker library
            case 234:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    docPaths.clear();
                    docPaths.addAll(data.getStringArrayListExtra("SELECTED_DOCS"));
                    for (int i = 0; i < docPaths.size(); i++) {
                        File f = new File(docPaths.get(i));
                        String path = f.getPath();
                        File dir = new File(mFileName);
                        // Makes sure the upload directory exists before anything is copied or
                        // renamed into it.
                        dir.mkdirs();
                        String renamedPath;
                        FileOperations.copyFileOrDirectory(path, mAppleName);
                        FileOperations.copyFileOrDirectory(mAppleName + File.separator + new File(docPaths.get(i)).getName(), mFileName);
                        // renamFile gets the current time in milliseconds as text, the directory
                        // and the file's name. The path it returns is the one uploaded, so both
                        // the upload and the message carry the renamed name.
                        renamedPath = FileOperations.renamFile(String.valueOf(new Date().getTime()), dir, new File(path).getName());
                        uploadMessageFile(new File(renamedPath), "file", config);
                    }
                }
                return true;
        }
        return false;
    }

    public static void sendMessage(String msg, String type, String roomname) {
        // Each message becomes a new child of coaching/<room> under a push key, and Firebase
        // orders push keys by creation time.
        DatabaseReference root = FirebaseDatabase.getInstance().getReference().child("coaching");
        long dt = new Date().getTime();
        String key = root.child(roomname).push().getKey();
        // Needs a signed-in Firebase user, since getCurrentUser returns null otherwise; the send
        // time is stored as millisecond text.
        root.child(roomname).child(key).setValue(new ChatMessage(FirebaseAuth.getInstance().getCurrentUser().getUid(), DUMRPreferences.getUserName(), DUMRPreferences.getEmail(), msg, String.valueOf(dt), type));

    }

    public static synchronized void uploadMessageFile(final File file, final String type, UploadNotificationConfig config) {
        // Uploads only while the stored current fragment is CHAT_ROOM; from any other screen the
        // call does nothing.
        if (DUMRPreferences.getCurrentFragment().equals("CHAT_ROOM")) {
            Toaster.LongToast("Check notificaton for upload status!");
            String uploadId = UUID.randomUUID().toString();
            try {
                //Creating a multi part request
                new MultipartUploadRequest(DUMRMaster.applicationContext, uploadId, "https://app-host.example/android/uploadMessageFiles.php")
                        .addFileToUpload(mFileName + File.separator + file.getName(), "image") //Adding file
                        .addParameter("random_name", file.getName()) //Adding text parameter to the request
                        .setNotificationConfig(config)
                        .setMaxRetries(2)
                        .setDelegate(uploadDelegate = new UploadStatusDelegate() {
                            @Override
                            public void onProgress(Context context, UploadInfo uploadInfo) {

                            }

                            @Override
                            public void onError(Context context, UploadInfo uploadInfo, ServerResponse serverResponse, Exception exception) {

                            }

                            @Override
                            public void onCompleted(Context context, UploadInfo uploadInfo, ServerResponse serverResponse) {
                                Log.d("SERVER_RESPONSE", serverResponse.getBodyAsString());
                                // A body containing "0" anywhere counts as success and posts the
                                // file name, with its type, to the last chat room; any other body
                                // shows a try-again toast.
                                if (serverResponse.getBodyAsString().contains("0")) {
                                    sendMessage(file.getName(), type, DUMRPreferences.getLastChat());

                                } else
                                    Toaster.LongToast("Please try again later!");
                            }

                            @Override
                            public void onCancelled(Context context, UploadInfo uploadInfo) {

                            }
                        })
                        .startUpload(); //Starting the upload
            } catch (FileNotFoundException exc) {
                exc.printStackTrace();
            } catch (MalformedURLException exc) {
                exc.printStackTrace();
            }
        }
    }
}
