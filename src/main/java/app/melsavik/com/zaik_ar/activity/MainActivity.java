package app.melsavik.com.zaik_ar.activity;

import android.content.Intent;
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
import app.melsavik.com.zaik_ar.helper.ChatOperations;
import app.melsavik.com.zaik_ar.helper.DUMRPreferences;
import app.melsavik.com.zaik_ar.helper.FileUtils;
import app.melsavik.com.zaik_ar.helper.RemoteOperations;
import app.melsavik.com.zaik_ar.helper.Toaster;
import app.melsavik.com.zaik_ar.model.EventResult;
import app.melsavik.com.zaik_ar.utils.Constants;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;

import net.gotev.uploadservice.UploadNotificationConfig;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MainActivity extends AppCompatActivity
        implements
        NavigationView.OnNavigationItemSelectedListener, Constants {


    private Toolbar toolbar;
    private DrawerLayout drawer;
    private NavigationView navigationView;
    private TextView textView;
    private ImageView profile;
    private FirebaseLogin firebaseLogin;
    private static final int PICK_IMAGE = 344, PICK_COMMENT_PHOTO = 111, PICK_POST_IMAGE = 9869, PICK_POST_VIDEO = 3465, PICK_PROFILE_PHOTO = 6748;
    private UploadNotificationConfig config = new UploadNotificationConfig();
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
        Glide.with(this).load("https://app-host.example/android/uploads/" + DUMRPreferences.getUserImage()).
                apply(new RequestOptions().placeholder(R.drawable.progress_animation)
                        .error(R.drawable.ic_exclamation)
                        .centerCrop()
                        .dontAnimate()
                        .dontTransform()
                ).into(profile);


        File dir = new File(Environment.getExternalStorageDirectory() + File.separator + ".EDUAPLHA_TEMP");
        deleteFolder(dir.toString());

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


    private static void deleteFolder(String folder) {
        recursiveDelete(new File(folder));
    }


    private static void recursiveDelete(File file) {
        if (!file.exists())
            return;

        if (file.isDirectory()) {
            for (File f : file.listFiles()) {
                recursiveDelete(f);
            }
        }
        file.delete();

    }

    public void openDrawer() {
        this.drawer.openDrawer(Gravity.START);
    }

    public void setImage() {
        Glide.with(DUMRMaster.applicationContext).load("https://app-host.example/android/uploads/" + DUMRPreferences.getUserImage()).
                apply(new RequestOptions().placeholder(R.drawable.progress_animation)
                        .error(R.drawable.ic_default)
                        .centerCrop()
                        .dontAnimate()
                        .dontTransform()
                ).into(this.profile);

    }

    public void onPickDoc() {
        ChatOperations.onPickDoc(this);
    }

    public void onPickPhoto() {
        ChatOperations.onPickPhoto(this);
    }

    public void pickPostPhoto() {
        DUMRPreferences.setPickerCode(PICK_POST_IMAGE + "");
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), PICK_POST_IMAGE);
    }

    public void pickPostVideo() {
        DUMRPreferences.setPickerCode(PICK_POST_VIDEO + "");
        Intent intent = new Intent();
        intent.setType("video/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Select Video"), PICK_POST_VIDEO);
    }

    public void pickMessageVideo() {
        ChatOperations.pickMessageVideo(this);
    }

    public void pickProfilePhoto() {
        DUMRPreferences.setPickerCode(PICK_PROFILE_PHOTO + "");
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Select Profile Photo"), PICK_PROFILE_PHOTO);
    }

    public void pickCommentPhoto() {
        DUMRPreferences.setPickerCode(PICK_COMMENT_PHOTO + "");
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Select Photo"), PICK_COMMENT_PHOTO);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (ChatOperations.onActivityResult(requestCode, resultCode, data, this.config))
            return;
        switch (requestCode) {
            case PICK_IMAGE:
                if (resultCode == RESULT_OK && data != null && data.getData() != null) {
                    String path = FileUtils.getPath(DUMRMaster.applicationContext, data.getData());
                    EventResult event = new EventResult();
                    event.setPickerCode(PICK_IMAGE + "");
                    event.setResult(path);
                    EventBus.getDefault().post(event);
                }
                break;

            case PICK_POST_IMAGE:
                if (resultCode == RESULT_OK && data != null && data.getData() != null) {
                    String pathP = FileUtils.getPath(DUMRMaster.applicationContext, data.getData());
                    EventResult event = new EventResult();
                    event.setPickerCode(PICK_POST_IMAGE + "");
                    event.setResult(pathP);
                    EventBus.getDefault().post(event);
                }
                break;

            case PICK_POST_VIDEO:
                if (resultCode == RESULT_OK && data != null && data.getData() != null) {
                    String pathP = FileUtils.getPath(DUMRMaster.applicationContext, data.getData());
                    EventResult event = new EventResult();
                    event.setPickerCode(PICK_POST_VIDEO + "");
                    event.setResult(pathP);
                    EventBus.getDefault().post(event);
                }
                break;

            case PICK_PROFILE_PHOTO:
                if (resultCode == RESULT_OK && data != null && data.getData() != null) {
                    String path = FileUtils.getPath(DUMRMaster.applicationContext, data.getData());
                    EventResult event = new EventResult();
                    event.setPickerCode(PICK_PROFILE_PHOTO + "");
                    event.setResult(path);
                    EventBus.getDefault().post(event);
                }
                break;

            case PICK_COMMENT_PHOTO:
                if (resultCode == RESULT_OK && data != null && data.getData() != null) {
                    String path = FileUtils.getPath(DUMRMaster.applicationContext, data.getData());
                    EventResult event = new EventResult();
                    event.setPickerCode(PICK_COMMENT_PHOTO + "");
                    event.setResult(path);
                    EventBus.getDefault().post(event);
                }
                break;

        }
    }

    public void sendMessage(String msg, String type, String roomname) {
        ChatOperations.sendMessage(msg, type, roomname);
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
            // the first screen is on the back stack too: Back on it leaves, not an empty container
            if (getSupportFragmentManager().getBackStackEntryCount() > 1)
                super.onBackPressed();
            else
                finish();
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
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

    public void uploadMessageFile(File file, String type) {
        ChatOperations.uploadMessageFile(file, type, this.config);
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
