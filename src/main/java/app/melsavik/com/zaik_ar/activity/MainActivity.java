package app.melsavik.com.zaik_ar.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.melsavik.com.zaik_ar.DUMRMaster;
import app.melsavik.com.zaik_ar.R;
import app.melsavik.com.zaik_ar.database.DBHandler;
import app.melsavik.com.zaik_ar.firebase.FirebaseLogin;
import app.melsavik.com.zaik_ar.fragment.AboutInstitute;
import app.melsavik.com.zaik_ar.fragment.AssignedTask;
import app.melsavik.com.zaik_ar.fragment.Attendance;
import app.melsavik.com.zaik_ar.fragment.BatchesList;
import app.melsavik.com.zaik_ar.fragment.Chat;
import app.melsavik.com.zaik_ar.fragment.Discussion;
import app.melsavik.com.zaik_ar.fragment.EventFragment;
import app.melsavik.com.zaik_ar.fragment.FeeDetails;
import app.melsavik.com.zaik_ar.fragment.MyDiscussion;
import app.melsavik.com.zaik_ar.fragment.NotificationFragment;
import app.melsavik.com.zaik_ar.fragment.Post;
import app.melsavik.com.zaik_ar.fragment.Profile;
import app.melsavik.com.zaik_ar.fragment.Referals;
import app.melsavik.com.zaik_ar.fragment.ReportToDeveloper;
import app.melsavik.com.zaik_ar.fragment.ResourcePoint;
import app.melsavik.com.zaik_ar.fragment.SyllabusStudent;
import app.melsavik.com.zaik_ar.fragment.Tests;
import app.melsavik.com.zaik_ar.helper.DUMRPreferences;
import app.melsavik.com.zaik_ar.helper.FileOperations;
import app.melsavik.com.zaik_ar.helper.FileUtils;
import app.melsavik.com.zaik_ar.helper.RemoteOperations;
import app.melsavik.com.zaik_ar.helper.Toaster;
import app.melsavik.com.zaik_ar.model.ChatMessage;
import app.melsavik.com.zaik_ar.model.EventResult;
import app.melsavik.com.zaik_ar.utils.Constants;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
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

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MainActivity extends AppCompatActivity
        implements
        NavigationView.OnNavigationItemSelectedListener, Constants {


    private Toolbar toolbar;
    private UploadStatusDelegate uploadDelegate;
    private DrawerLayout drawer;
    private NavigationView navigationView;
    private TextView textView;
    private ImageView profile;
    private FirebaseLogin firebaseLogin;
    private static final int PICK_IMAGE = 344, PICK_COMMENT_PHOTO = 111, PICK_POST_IMAGE = 9869, PICK_POST_VIDEO = 3465, PICK_MSSG_VIDEO = 3498, PICK_PROFILE_PHOTO = 6748;
    private ArrayList<String> docPaths = new ArrayList<>();
    private ArrayList<String> photoPaths = new ArrayList<>();
    private int MAX_ATTACHMENT_COUNT = 10;
    private String mFileName = new File(APP_DIRECTORY + File.separator).getAbsolutePath(), mAppleName = new File(APPLE_DIRECTORY + File.separator).getAbsolutePath();
    private UploadNotificationConfig config = new UploadNotificationConfig();
    private DatabaseReference root;
    private AlertDialog dialog_view;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
        this.firebaseLogin = new FirebaseLogin(this);
        this.toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        this.drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        this.config
                .setTitleForAllStatuses("Uploading selected file")
                .setIconForAllStatuses(R.mipmap.ic_launcher)
                .setRingToneEnabled(true)
                .setClearOnActionForAllStatuses(true);


        this.navigationView = (NavigationView) findViewById(R.id.nav_view);
        this.navigationView.invalidate();
        this.navigationView.inflateMenu(R.menu.activity_main_drawer);
        this.navigationView.setNavigationItemSelectedListener(this);
        this.navigationView.getMenu().getItem(0).setChecked(true);
        this.navigationView.setCheckedItem(0);
        View header = this.navigationView.getHeaderView(0);
        this.profile = (ImageView) header.findViewById(R.id.imageView);
        this.textView = (TextView) header.findViewById(R.id.name);
        this.textView.setText(DUMRPreferences.getUserName());
        Glide.with(this).load("http://app-host.example/android/uploads/" + DUMRPreferences.getUserImage()).
                apply(new RequestOptions().placeholder(R.drawable.progress_animation)
                        .error(R.drawable.ic_exclamation)
                        .centerCrop()
                        .dontAnimate()
                        .dontTransform()
                ).into(profile);


        File dir = new File(Environment.getExternalStorageDirectory() + File.separator + ".EDUAPLHA_TEMP");
        main(dir.toString());

        RemoteOperations.getInstance().getUserData();
        RemoteOperations.getInstance().getContactDetails();
        RemoteOperations.getInstance().updateFCMToken();
        this.firebaseLogin.login();
        this.setNavItemCount();

        if (DUMRPreferences.getTargetFragment().equals("notification") && !DUMRPreferences.getTargetFragment().equals("")) {
            DUMRPreferences.saveTargetFragment("");
            this.navigationView.getMenu().getItem(12).setChecked(true);
            this.navigationView.setCheckedItem(R.id.nav_notification);
            this.transctFragment(new NotificationFragment(), "NOTIFICATION");
        } else if (DUMRPreferences.getTargetFragment().equals("chat") && !DUMRPreferences.getTargetFragment().equals("")) {
            DUMRPreferences.saveTargetFragment("");
            this.navigationView.getMenu().getItem(3).setChecked(true);
            this.transctFragment(new Chat(), "CHAT");
        } else {
            this.transctFragment(new Post(), "POST");
        }
        this.getFeeStatus();
    }


    private void getFeeStatus() {
        if (DUMRPreferences.getFeeStatus()) {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(MainActivity.this);
            LayoutInflater inflater = getLayoutInflater();
            final View dialogView = inflater.inflate(R.layout.dialog_fee, null);
            dialogBuilder.setView(dialogView);
            dialogBuilder.setCancelable(false);

            dialogBuilder.setView(dialogView);
            dialogBuilder.setCancelable(false);

            Button close = (Button) dialogView.findViewById(R.id.close);
            TextView content = (TextView) dialogView.findViewById(R.id.content);
            content.setText("Your due date for next payment is " + DUMRPreferences.getFeeNextDate());


            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog_view.cancel();
                }
            });


            dialog_view = dialogBuilder.create();
            dialog_view.show();


        }
    }

    public void setName(String name) {
        this.textView.setText(name);
    }

    private void setNavItemCount() {
        TextView post = (TextView) MenuItemCompat.getActionView(navigationView.getMenu().
                findItem(R.id.nav_post));
        TextView chat = (TextView) MenuItemCompat.getActionView(navigationView.getMenu().
                findItem(R.id.nav_chat));
        TextView discu = (TextView) MenuItemCompat.getActionView(navigationView.getMenu().
                findItem(R.id.nav_discussion));
        TextView assign = (TextView) MenuItemCompat.getActionView(navigationView.getMenu().
                findItem(R.id.nav_ass_task));

        post.setGravity(Gravity.CENTER_VERTICAL);
        post.setTypeface(null, Typeface.BOLD);
        post.setTextColor(getResources().getColor(R.color.colorPrimaryDark));

        chat.setGravity(Gravity.CENTER_VERTICAL);
        chat.setTypeface(null, Typeface.BOLD);
        chat.setTextColor(getResources().getColor(R.color.colorPrimaryDark));

        assign.setGravity(Gravity.CENTER_VERTICAL);
        assign.setTypeface(null, Typeface.BOLD);
        assign.setTextColor(getResources().getColor(R.color.colorPrimaryDark));

        int post_diff = DUMRPreferences.getServerPostCount() - DUMRPreferences.getPostCount();
        int chat_diff = DUMRPreferences.getServerMessageCount() - DBHandler.getInstance().getAllMessages(DUMRMaster.applicationContext).getCount();
        int diss_diff = DUMRPreferences.getServerDiscussionCount() - DUMRPreferences.getDiscussionCount();
        int ass_diff = DUMRPreferences.getServerAssignmentCount() - DUMRPreferences.getAssignmentCount();
        Log.d("TOTAL_DIFF", chat_diff + "   " + diss_diff);

        if (post_diff > 0)
            post.setText(post_diff + "");
        else
            post.setText("");


        if (chat_diff > 0) {
            chat.setText(chat_diff + "");
            Log.d("CHAT_DIFF", DBHandler.getInstance().getAllMessages(DUMRMaster.applicationContext).getCount() + "   " + DUMRPreferences.getServerMessageCount());

        } else
            chat.setText("");


        if (diss_diff > 0)
            discu.setText(diss_diff + "");
        else
            discu.setText("");


        if (ass_diff > 0)
            assign.setText(ass_diff + "");
        else
            assign.setText("");


        DUMRPreferences.savePostCount(DUMRPreferences.getServerPostCount());

    }


    private static void main(String folder) {
        MainActivity.recursiveDelete(new File(folder));
    }


    private static void recursiveDelete(File file) {
        if (!file.exists())
            return;

        if (file.isDirectory()) {
            for (File f : file.listFiles()) {
                MainActivity.recursiveDelete(f);
            }
        }
        file.delete();

    }

    public void openDrawer() {
        this.drawer.openDrawer(Gravity.START);
    }

    public void setImage() {
        Glide.with(DUMRMaster.applicationContext).load("http://app-host.example/android/uploads/" + DUMRPreferences.getUserImage()).
                apply(new RequestOptions().placeholder(R.drawable.progress_animation)
                        .error(R.drawable.ic_default)
                        .centerCrop()
                        .dontAnimate()
                        .dontTransform()
                ).into(this.profile);

    }

    public void onPickDoc() {
        docPaths.clear();
        int remaining = MAX_ATTACHMENT_COUNT - docPaths.size();
        if (docPaths.size() == MAX_ATTACHMENT_COUNT)
            Toaster.LongToast("Cannot select more than " + MAX_ATTACHMENT_COUNT + " items");
        else {

            FilePickerBuilder.getInstance()
                    .setMaxCount(1)
                    .setSelectedFiles(docPaths)
                    .enableDocSupport(true)
                    .sortDocumentsBy(SortingTypes.name)
                    .withOrientation(Orientation.PORTRAIT_ONLY)
                    .pickFile(this);
        }
    }

    public void onPickPhoto() {
        photoPaths.clear();
        int remaining = MAX_ATTACHMENT_COUNT - photoPaths.size();
        if (photoPaths.size() == MAX_ATTACHMENT_COUNT)
            Toaster.LongToast("Cannot select more than " + MAX_ATTACHMENT_COUNT + " items");
        else {

            FilePickerBuilder.getInstance()
                    .setMaxCount(1)
                    .enableImagePicker(true)
                    .setCameraPlaceholder(R.drawable.ic_camera)
                    .withOrientation(Orientation.PORTRAIT_ONLY)
                    .pickPhoto(this);
        }
    }

    public void pickPostPhoto() {
        DUMRPreferences.setPickerCode(PICK_POST_IMAGE + "".trim());
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), PICK_POST_IMAGE);
    }

    public void pickPostVideo() {
        DUMRPreferences.setPickerCode(PICK_POST_VIDEO + "".trim());
        Intent intent = new Intent();
        intent.setType("video/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Select Video"), PICK_POST_VIDEO);
    }

    public void pickMessageVideo() {
        DUMRPreferences.setPickerCode(PICK_MSSG_VIDEO + "".trim());
        Intent intent = new Intent();
        intent.setType("video/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Select Video"), PICK_MSSG_VIDEO);
    }


    public void pickProfilePhoto() {
        DUMRPreferences.setPickerCode(PICK_PROFILE_PHOTO + "".trim());
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Select Profile Photo"), PICK_PROFILE_PHOTO);
    }

    public void pickCommentPhoto() {
        DUMRPreferences.setPickerCode(PICK_COMMENT_PHOTO + "".trim());
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Select Photo"), PICK_COMMENT_PHOTO);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case PICK_IMAGE:
                if (resultCode == RESULT_OK && data != null && data.getData() != null) {
                    String path = FileUtils.getPath(DUMRMaster.applicationContext, data.getData());
                    EventResult event = new EventResult();
                    event.setPickerCode(PICK_IMAGE + "".trim());
                    event.setResult(path);
                    EventBus.getDefault().post(event);
                }
                break;

            case PICK_POST_IMAGE:
                if (resultCode == RESULT_OK && data != null && data.getData() != null) {
                    String pathP = FileUtils.getPath(DUMRMaster.applicationContext, data.getData());
                    EventResult event = new EventResult();
                    event.setPickerCode(PICK_POST_IMAGE + "".trim());
                    event.setResult(pathP);
                    EventBus.getDefault().post(event);
                }
                break;

            case PICK_POST_VIDEO:
                if (resultCode == RESULT_OK && data != null && data.getData() != null) {
                    String pathP = FileUtils.getPath(DUMRMaster.applicationContext, data.getData());
                    EventResult event = new EventResult();
                    event.setPickerCode(PICK_POST_VIDEO + "".trim());
                    event.setResult(pathP);
                    EventBus.getDefault().post(event);
                }
                break;

            case PICK_MSSG_VIDEO:
                if (resultCode == RESULT_OK && data != null && data.getData() != null) {
                    String pathV = FileUtils.getPath(DUMRMaster.applicationContext, data.getData());
                    FileOperations.copyFileOrDirectory(pathV, this.mAppleName);
                    FileOperations.copyFileOrDirectory(this.mAppleName + File.separator + new File(pathV).getName(), this.mFileName);
                    this.uploadMessageFile(new File(pathV), "video");
                }
                break;

            case PICK_PROFILE_PHOTO:
                if (resultCode == RESULT_OK && data != null && data.getData() != null) {
                    String path = FileUtils.getPath(DUMRMaster.applicationContext, data.getData());
                    EventResult event = new EventResult();
                    event.setPickerCode(PICK_PROFILE_PHOTO + "".trim());
                    event.setResult(path);
                    EventBus.getDefault().post(event);
                }
                break;

            case PICK_COMMENT_PHOTO:
                if (resultCode == RESULT_OK && data != null && data.getData() != null) {
                    String path = FileUtils.getPath(DUMRMaster.applicationContext, data.getData());
                    EventResult event = new EventResult();
                    event.setPickerCode(PICK_COMMENT_PHOTO + "".trim());
                    event.setResult(path);
                    EventBus.getDefault().post(event);
                }
                break;


            // photos chosen through the file picker library
            case 233:
                if (resultCode == RESULT_OK && data != null) {
                    photoPaths.clear();
                    photoPaths.addAll(data.getStringArrayListExtra("SELECTED_PHOTOS"));
                    for (int j = 0; j < photoPaths.size(); j++) {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                        Bitmap bitmap = BitmapFactory.decodeFile(photoPaths.get(j), options);
                        try {
                            this.uploadMessageFile(new File(FileOperations.getInstance().storeImage(bitmap)), "image");
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                    }

                }
                break;

            // documents chosen through the file picker library
            case 234:
                if (resultCode == RESULT_OK && data != null) {
                    docPaths.clear();
                    docPaths.addAll(data.getStringArrayListExtra("SELECTED_DOCS"));
                    for (int i = 0; i < this.docPaths.size(); i++) {
                        File f = new File(this.docPaths.get(i));
                        String path = f.getPath();
                        File dir = new File(mFileName);
                        dir.mkdirs();
                        String msg;
                        FileOperations.copyFileOrDirectory(path, this.mAppleName);
                        FileOperations.copyFileOrDirectory(this.mAppleName + File.separator + new File(this.docPaths.get(i)).getName(), this.mFileName);
                        msg = FileOperations.renamFile(String.valueOf(new Date().getTime()), dir, new File(path).getName());
                        this.uploadMessageFile(new File(msg), "file");
                    }
                }
                break;

        }
    }

    public void sendMessage(String msg, String type, String roomname) {
        this.root = FirebaseDatabase.getInstance().getReference().child("coaching");
        long dt = new Date().getTime();
        String key = this.root.child(roomname).push().getKey();
        if (type.equals("file"))
            this.root.child(roomname).child(key).setValue(new ChatMessage(FirebaseAuth.getInstance().getCurrentUser().getUid(), DUMRPreferences.getUserName(), DUMRPreferences.getEmail(), msg, String.valueOf(dt), type));
        else
            this.root.child(roomname).child(key).setValue(new ChatMessage(FirebaseAuth.getInstance().getCurrentUser().getUid(), DUMRPreferences.getUserName(), DUMRPreferences.getEmail(), msg, String.valueOf(dt), type));

    }


    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(Gravity.START)) {
            drawer.closeDrawer(Gravity.START);
        } else {
            try {
                Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.container);
                if (currentFragment.getTag().equals("DISCUSSION")) {
                    toolbar.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                finishAffinity();
                e.printStackTrace();
            }
            super.onBackPressed();
        }
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {


        int id = item.getItemId();

        if (id == R.id.nav_post) {
            this.transctFragment(new Post(), "POST");
        } else if (id == R.id.nav_proflie) {
            if (DUMRPreferences.getUserStatus())
                this.transctFragment(new Profile(), "PROFILE");
            else
                Toaster.LongToast("Invalid User!");

        } else if (id == R.id.nav_batches) {
            if (DUMRPreferences.getUserStatus())
                this.transctFragment(new BatchesList(), "BATCHES");
            else
                Toaster.LongToast("Invalid User!");

        } else if (id == R.id.nav_attendence) {
            if (DUMRPreferences.getUserStatus())
                this.transctFragment(new Attendance(), "ATTENDENCE");
            else
                Toaster.LongToast("Invalid User!");

        } else if (id == R.id.nav_chat) {
            Toaster.LongToast("You are not allowed to access!");

        } else if (id == R.id.nav_discussion) {
            if (DUMRPreferences.getUserStatus())
                this.transctFragment(new Discussion(), "DISCUSSION");
            else
                Toaster.LongToast("Invalid User!");

        } else if (id == R.id.nav_my_discussion) {
            if (DUMRPreferences.getUserStatus())
                this.transctFragment(new MyDiscussion(), "MY_DISCUSSION");
            else
                Toaster.LongToast("Invalid User!");

        } else if (id == R.id.nav_ass_task) {
            if (DUMRPreferences.getUserStatus())
                this.transctFragment(new AssignedTask(), "ASSIGNED_TASK");
            else
                Toaster.LongToast("Invalid User!");

        } else if (id == R.id.nav_fees) {
            if (DUMRPreferences.getUserStatus())
                this.transctFragment(new FeeDetails(), "FEE_DETAILS");
            else
                Toaster.LongToast("Invalid User!");

        } else if (id == R.id.nav_events) {
            if (DUMRPreferences.getUserStatus())
                this.transctFragment(new EventFragment(), "EVENT");
            else
                Toaster.LongToast("Invalid User!");

        } else if (id == R.id.nav_syllabus) {
            if (DUMRPreferences.getUserStatus())
                this.transctFragment(new SyllabusStudent(), "SYLLABUS");
            else
                Toaster.LongToast("Invalid User!");

        } else if (id == R.id.nav_resource) {
            if (DUMRPreferences.getUserStatus())
                this.transctFragment(new ResourcePoint(), "RESOURCE_POINT");
            else
                Toaster.LongToast("Invalid User!");

        } else if (id == R.id.nav_about_intitute) {
            this.transctFragment(new AboutInstitute(), "ABOUT_INSTITUTE");
        } else if (id == R.id.nav_test) {
            if (DUMRPreferences.getUserStatus())
                this.transctFragment(new Tests(), "TEST");
            else
                Toaster.LongToast("Invalid User!");

        } else if (id == R.id.nav_notification) {
            if (DUMRPreferences.getUserStatus())
                this.transctFragment(new NotificationFragment(), "NOTIFICATION");
            else
                Toaster.LongToast("Invalid User!");

        } else if (id == R.id.nav_referals) {
            if (DUMRPreferences.getUserStatus())
                this.transctFragment(new Referals(), "REFERALS");
            else
                Toaster.LongToast("Invalid User!");

        } else if (id == R.id.nav_logout) {
            if (DUMRPreferences.logout()) {
                startActivity(new Intent(this, Login.class));
                finish();
            }
        } else if (id == R.id.nav_query) {
            this.transctFragment(new ReportToDeveloper(), "REPORT_TO_DEVELOPER");
        }

        this.drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        this.drawer.closeDrawer(Gravity.START);
        return true;
    }

    public void transctFragment(Fragment fragment, String tag) {
        this.setNavItemCount();
        DUMRPreferences.saveCurrentFragment(tag);
        if (tag.equals("DISCUSSION")) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.container, fragment, tag);
            fragmentTransaction.addToBackStack(tag);
            fragmentTransaction.commit();
        } else if (tag.equals("TAG_FRAGMENT")) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.container, fragment, tag);
            fragmentTransaction.addToBackStack(tag);
            fragmentTransaction.commit();
        } else {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.container, fragment, tag);
            fragmentTransaction.addToBackStack(tag);
            fragmentTransaction.commit();
        }
    }

    public void toggleToolbar(int hideToolbar, int pos) {
        this.navigationView.getMenu().getItem(pos).setChecked(true);
        this.navigationView.setCheckedItem(pos);
        if (hideToolbar == 1)
            toolbar.setVisibility(View.GONE);
        else
            toolbar.setVisibility(View.VISIBLE);
    }

    public synchronized void uploadMessageFile(final File file, final String TYPE) {
        if (DUMRPreferences.getCurrentFragment().equals("CHAT_ROOM")) {
            Toaster.LongToast("Check notificaton for upload status!");
            String uploadId = UUID.randomUUID().toString();
            try {
                //Creating a multi part request
                new MultipartUploadRequest(DUMRMaster.applicationContext, uploadId, "http://app-host.example/android/uploadMessageFiles.php")
                        .addFileToUpload(this.mFileName + File.separator + file.getName(), "image") //Adding file
                        .addParameter("random_name", file.getName()) //Adding text parameter to the request
                        .setNotificationConfig(this.config)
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
                                if (serverResponse.getBodyAsString().contains("0")) {
                                    sendMessage(file.getName(), TYPE, DUMRPreferences.getLastChat());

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

    @Subscribe
    public void onEvent(EventResult event) {
        if (event.getResult().equals("done")) {
            Log.d("TAG_LOGIN_STATUS", "DONE");

        } else if (event.getResult().equals("failed")) {
            Toaster.LongToast("Please login again to continue!");

        } else if (DUMRPreferences.getPickerCode().equals("show_image"))
            this.setImage();


    }
}
