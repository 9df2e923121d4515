/*
 * Runs the teacher's main screen: a navigation drawer whose items swap fragments into one
 * container, and a drawer header that shows the user's name and photo. Fragments call back into
 * the public methods here to open the drawer, show or hide the toolbar, send chat messages or
 * launch system pickers. Each picker saves its request code in preferences and starts a chooser.
 * onActivityResult turns the returned content URI into a file path and posts it on EventBus as an
 * EventResult tagged with that code. The EventBus registration made in onCreate and dropped in
 * onDestroy also delivers EventResult posts back to this activity's own subscriber.
 */
package app.melsavik.com.zaik_ar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.melsavik.com.zaik_ar.DUMRMaster;
import app.melsavik.com.zaik_ar.R;
import app.melsavik.com.zaik_ar.firebase.FirebaseLogin;
import app.melsavik.com.zaik_ar.fragment.AboutInstitute;
import app.melsavik.com.zaik_ar.fragment.AssignedTask;
import app.melsavik.com.zaik_ar.fragment.BatchesList;
import app.melsavik.com.zaik_ar.fragment.Chat;
import app.melsavik.com.zaik_ar.fragment.Discussion;
import app.melsavik.com.zaik_ar.fragment.EventFragment;
import app.melsavik.com.zaik_ar.fragment.MyDiscussion;
import app.melsavik.com.zaik_ar.fragment.NotificationFragment;
import app.melsavik.com.zaik_ar.fragment.Post;
import app.melsavik.com.zaik_ar.fragment.ReportToDeveloper;
import app.melsavik.com.zaik_ar.fragment.ResourcePoint;
import app.melsavik.com.zaik_ar.fragment.Syllabus;
import app.melsavik.com.zaik_ar.fragment.TeacherAttandance;
import app.melsavik.com.zaik_ar.fragment.TeacherProfile;
import app.melsavik.com.zaik_ar.fragment.TeacherTask;
import app.melsavik.com.zaik_ar.helper.ChatOperations;
import app.melsavik.com.zaik_ar.helper.DUMRPreferences;
import app.melsavik.com.zaik_ar.helper.FileUtils;
import app.melsavik.com.zaik_ar.helper.RemoteOperations;
import app.melsavik.com.zaik_ar.helper.Toaster;
import app.melsavik.com.zaik_ar.model.EventResult;
import app.melsavik.com.zaik_ar.utils.Constants;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.firebase.database.DatabaseReference;

import java.io.File;
import java.util.ArrayList;

import net.gotev.uploadservice.UploadNotificationConfig;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class TeacherMainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, Constants {
    /**
     * Request codes for the chooser intents. The values are distinct so that onActivityResult can
     * route each result by its code. The same number, turned into a string, is stored as the
     * picker code in preferences and in each posted EventResult.
     */
    private static final int PICK_IMAGE = 344;
    private static final int PICK_POST_IMAGE = 9869;
    private static final int PICK_POST_VIDEO = 3465;
    private static final int PICK_PROFILE_PHOTO = 6748;
    private static final int PICK_TEACHER_PROFILE_PHOTO = 9888;
    private static final int PICK_COMMENT_PHOTO = 111;
    private static final int PICK_ASSIGNMENT_FILE = 1898;
    private static final int PICK_ASSIGNMENT_PHOTO = 1998;
    private static final int PICK_ID_IMAGE = 1987;
    private static final int PICK_QUALIFICATION_IMAGE = 1947;

    private DrawerLayout drawer;
    private NavigationView navigationView;
    private ArrayList<String> docPaths = new ArrayList<>();
    private ArrayList<String> photoPaths = new ArrayList<>();
    private int MAX_ATTACHMENT_COUNT = 10;
    /**
     * Built from Constants.APP_DIRECTORY. java.io.File normalizes the path, so the trailing
     * separator added here does not survive in the stored absolute path.
     */
    private String mFileName = new File(APP_DIRECTORY + File.separator).getAbsolutePath();
    private String mAppleName = new File(APPLE_DIRECTORY + File.separator).getAbsolutePath();
    private Toolbar toolbar;
    private ImageView profile;
    private DatabaseReference root;
    private TextView textView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The guard is needed because EventBus throws if the same subscriber is registered twice.
        // onDestroy unregisters it.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        drawer = findViewById(R.id.drawer_layout);
        // The toggle is built after setSupportActionBar so that it is tied to this toolbar.
        // Registering it as a drawer listener and calling syncState keeps the toolbar icon matched
        // to the drawer's open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        navigationView = findViewById(R.id.nav_view);
        navigationView.invalidate();
        // The teacher menu is inflated here in code rather than fixed in the layout. This lets the
        // shared activity_main layout carry this drawer's items.
        navigationView.inflateMenu(R.menu.activity_main_teacher_drawer);
        navigationView.setNavigationItemSelectedListener(this);
        navigationView.setCheckedItem(0);

        // Header view 0 is the drawer header. Its ImageView and TextView are kept in fields so
        // that setImage and setName can update them later.
        View header = navigationView.getHeaderView(0);
        profile = header.findViewById(R.id.imageView);
        textView = header.findViewById(R.id.name);
        textView.setText(DUMRPreferences.getUserName());
        // The stored image name is appended to the upload path. Glide shows the progress
        // placeholder while loading and falls back to ic_default if the load fails, for example
        // when no image name has been saved.
        Glide
                .with(this)
                .load("https://media.example/android/uploads/" + DUMRPreferences.getUserImage())
                .apply(new RequestOptions()
                        .placeholder(R.drawable.progress_animation)
                        .error(R.drawable.ic_default)
                        .centerCrop()
                        .dontAnimate()
                        .dontTransform())
                .into(profile);

        //DELETE THE CACHE FROM LOCAL STORAGE
        File dir = new File(Environment.getExternalStorageDirectory() + File.separator + ".EDUAPLHA_TEMP");
        // deleteFolder returns quietly when the directory does not exist, so a first launch with
        // no temp folder is not an error.
        deleteFolder(dir.toString());

        // These start the background fetches of user data and contact details, the FCM token
        // update and the Firebase sign-in as the activity is created. Their results arrive
        // elsewhere; this method does not wait for them.
        RemoteOperations.getInstance().getUserData();
        RemoteOperations.getInstance().getContactDetails();
        RemoteOperations.getInstance().updateFCMToken();
        new FirebaseLogin(this).login();

        // The target fragment is cleared before the switch, so only this one launch opens
        // Notifications. For example, with the preference set to "notification", Notifications
        // opens now and the next launch opens Post. Any other value opens Post.
        if (DUMRPreferences.getTargetFragment().equals("notification") && !DUMRPreferences.getTargetFragment().equals("")) {
            DUMRPreferences.saveTargetFragment("");
            navigationView.getMenu().getItem(12).setChecked(true);
            navigationView.setCheckedItem(R.id.nav_notification);
            transctFragment(new NotificationFragment(), "NOTIFICATION");
        } else {
            transctFragment(new Post(), "POST");
        }
    }

    private static void deleteFolder(String folder) {
        // Works from a path string: the File is rebuilt here and removed depth-first by
        // recursiveDelete.
        recursiveDelete(new File(folder));
    }

    private static void recursiveDelete(File file) {
        if (!file.exists()) {
            return;
        }

        // Children are deleted before their parent because File.delete does not remove a non-empty
        // directory. The boolean results of delete are ignored, so a file that cannot be removed
        // is skipped without notice.
        if (file.isDirectory()) {
            for (File f : file.listFiles()) {
                recursiveDelete(f);
            }
        }
        file.delete();
    }

    public void openDrawer() {
        // Opens the drawer from the start edge, the same side that onBackPressed checks and that
        // the toggle controls.
        drawer.openDrawer(Gravity.START);
    }

    public void setImage() {
        // Same request as in onCreate, but bound to the application context. The load is therefore
        // tied to the application's lifecycle, not this activity's. It is called from onEvent to
        // refresh the header photo after the stored image name changes.
        Glide
                .with(DUMRMaster.applicationContext)
                .load("https://media.example/android/uploads/" + DUMRPreferences.getUserImage())
                .apply(new RequestOptions()
                        .placeholder(R.drawable.progress_animation)
                        .error(R.drawable.ic_default)
                        .centerCrop()
                        .dontAnimate()
                        .dontTransform())
                .into(profile);
    }

    public void setName(String name) {
        // Changes only the header text. The name saved in preferences is left as it is, so
        // onCreate shows the stored name again on the next launch.
        textView.setText(name);
    }

    public void pickTeacherProfilePhoto() {
        // The picker code is saved to preferences as well as passed as the request code, so
        // subscribers can tell which picker produced the result.
        DUMRPreferences.setPickerCode(PICK_TEACHER_PROFILE_PHOTO + "");
        // ACTION_GET_CONTENT limited to images, wrapped in a chooser. The result comes back to
        // onActivityResult under PICK_TEACHER_PROFILE_PHOTO.
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Select Profile Photo"), PICK_TEACHER_PROFILE_PHOTO);
    }

    public void onPickDoc() {
        // Chat pickers are started and their results handled by ChatOperations. Its
        // onActivityResult is asked first, before the local switch runs.
        ChatOperations.onPickDoc(this);
    }

    public void onPickPhoto() {
        ChatOperations.onPickPhoto(this);
    }

    public void pickMessageVideo() {
        ChatOperations.pickMessageVideo(this);
    }

    public void pickPostPhoto() {
        // Each picker below follows the same order: store the code, build a GET_CONTENT intent
        // with a MIME filter, then start a chooser with the same code. The code is saved first so
        // that it is in preferences by the time the result arrives.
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

    public void pickCommentPhoto() {
        DUMRPreferences.setPickerCode(PICK_COMMENT_PHOTO + "");
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Select Photo"), PICK_COMMENT_PHOTO);
    }

    public void pickAssignmentFile() {
        DUMRPreferences.setPickerCode(PICK_ASSIGNMENT_FILE + "");
        Intent intent = new Intent();
        intent.setType("*/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Select File"), PICK_ASSIGNMENT_FILE);
    }

    public void pickIdImage() {
        DUMRPreferences.setPickerCode(PICK_ID_IMAGE + "");
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Select Photo"), PICK_ID_IMAGE);
    }

    public void pickQualificationImage() {
        DUMRPreferences.setPickerCode(PICK_QUALIFICATION_IMAGE + "");
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Select Photo"), PICK_QUALIFICATION_IMAGE);
    }

    public void transctFragment(Fragment fragment, String tag) {
        // The tag is saved as the current fragment before the transaction runs.
        DUMRPreferences.saveCurrentFragment(tag);
        FragmentManager fragmentManager;
        FragmentTransaction fragmentTransaction;

        // All three branches run the same transaction. The tag is used both as the fragment's tag
        // and as its back-stack name, so onBackPressed can later find a DISCUSSION fragment by
        // getTag. Every call pushes one back-stack entry. commit is asynchronous and throws
        // IllegalStateException if called after the activity's state has been saved.
        if (tag.equals("DISCUSSION")) {
            fragmentManager = getSupportFragmentManager();
            fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.container, fragment, tag);
            fragmentTransaction.addToBackStack(tag);
            fragmentTransaction.commit();
        } else if (tag.equals("TAG_FRAGMENT")) {
            fragmentManager = getSupportFragmentManager();
            fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.container, fragment, tag);
            fragmentTransaction.addToBackStack(tag);
            fragmentTransaction.commit();
        } else {
            fragmentManager = getSupportFragmentManager();
            fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.container, fragment, tag);
            fragmentTransaction.addToBackStack(tag);
            fragmentTransaction.commit();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // ChatOperations gets the first chance at every result. When it returns true, the result
        // was handled there and the switch is skipped.
        if (ChatOperations.onActivityResult(requestCode, resultCode, data, new UploadNotificationConfig())) {
            return;
        }
        switch (requestCode) {
            // Each case posts only when the picker returned RESULT_OK with a URI. A cancelled pick
            // posts nothing, so subscribers that wait on that code get no event. For example,
            // pickPostVideo uses request 3465, which lands in PICK_POST_VIDEO and posts an
            // EventResult with picker code "3465" and the file path.
            case PICK_IMAGE: {
                if (resultCode == RESULT_OK && null != data && data.getData() != null) {
                    // FileUtils.getPath turns the content URI into a file system path using the
                    // application context. Subscribers receive that path string, not the URI.
                    String imagePath = FileUtils.getPath(DUMRMaster.applicationContext, data.getData());
                    EventResult event = new EventResult();
                    event.setPickerCode(PICK_IMAGE + "");
                    event.setResult(imagePath);
                    EventBus.getDefault().post(event);
                }
                break;
            }

            case PICK_POST_IMAGE: {
                if (resultCode == RESULT_OK && null != data && data.getData() != null) {
                    String imagePath = FileUtils.getPath(DUMRMaster.applicationContext, data.getData());
                    EventResult event = new EventResult();
                    event.setPickerCode(PICK_POST_IMAGE + "");
                    event.setResult(imagePath);
                    EventBus.getDefault().post(event);
                }
                break;
            }

            case PICK_POST_VIDEO: {
                if (resultCode == RESULT_OK && null != data && data.getData() != null) {
                    String imagePath = FileUtils.getPath(DUMRMaster.applicationContext, data.getData());
                    EventResult event = new EventResult();
                    event.setPickerCode(PICK_POST_VIDEO + "");
                    event.setResult(imagePath);
                    EventBus.getDefault().post(event);
                }
                break;
            }

            case PICK_PROFILE_PHOTO: {
                if (resultCode == RESULT_OK && null != data && data.getData() != null) {
                    String imagePath = FileUtils.getPath(DUMRMaster.applicationContext, data.getData());
                    EventResult event = new EventResult();
                    event.setPickerCode(PICK_PROFILE_PHOTO + "");
                    event.setResult(imagePath);
                    EventBus.getDefault().post(event);
                }
                break;
            }

            case PICK_TEACHER_PROFILE_PHOTO: {
                if (resultCode == RESULT_OK && null != data && data.getData() != null) {
                    String imagePath = FileUtils.getPath(DUMRMaster.applicationContext, data.getData());
                    EventResult event = new EventResult();
                    event.setPickerCode(PICK_TEACHER_PROFILE_PHOTO + "");
                    event.setResult(imagePath);
                    EventBus.getDefault().post(event);
                }
                break;
            }

            case PICK_COMMENT_PHOTO: {
                if (resultCode == RESULT_OK && null != data && data.getData() != null) {
                    String imagePath = FileUtils.getPath(DUMRMaster.applicationContext, data.getData());
                    EventResult event = new EventResult();
                    event.setPickerCode(PICK_COMMENT_PHOTO + "");
                    event.setResult(imagePath);
                    EventBus.getDefault().post(event);
                }
                break;
            }

            case PICK_ASSIGNMENT_FILE: {
                if (resultCode == RESULT_OK && null != data && data.getData() != null) {
                    String imagePath = FileUtils.getPath(DUMRMaster.applicationContext, data.getData());
                    EventResult event = new EventResult();
                    event.setPickerCode(PICK_ASSIGNMENT_FILE + "");
                    event.setResult(imagePath);
                    EventBus.getDefault().post(event);
                }
                break;
            }

            case PICK_ID_IMAGE: {
                if (resultCode == RESULT_OK && null != data && data.getData() != null) {
                    String imagePath = FileUtils.getPath(DUMRMaster.applicationContext, data.getData());
                    EventResult event = new EventResult();
                    event.setPickerCode(PICK_ID_IMAGE + "");
                    event.setResult(imagePath);
                    EventBus.getDefault().post(event);
                }
                break;
            }

            case PICK_QUALIFICATION_IMAGE: {
                if (resultCode == RESULT_OK && null != data && data.getData() != null) {
                    String imagePath = FileUtils.getPath(DUMRMaster.applicationContext, data.getData());
                    EventResult event = new EventResult();
                    event.setPickerCode(PICK_QUALIFICATION_IMAGE + "");
                    event.setResult(imagePath);
                    EventBus.getDefault().post(event);
                }
                break;
            }
        }
    }

    public void sendMessage(String msg, String type, String roomname) {
        // Sending is left entirely to ChatOperations; roomname picks the conversation and type is
        // passed through unchanged.
        ChatOperations.sendMessage(msg, type, roomname);
    }

    public void uploadMessageFile(File file, String type) {
        // A new UploadNotificationConfig is made on each call, so every upload gets its own
        // notification settings.
        ChatOperations.uploadMessageFile(file, type, new UploadNotificationConfig());
    }

    @Override
    public void onBackPressed() {
        // The drawer is looked up again here rather than relying on the field set in onCreate.
        drawer = findViewById(R.id.drawer_layout);
        // An open drawer takes Back first: the press only closes it and leaves the fragments as
        // they are.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            try {
                // If the container is empty or the fragment has no tag, this line throws. The
                // catch then closes the whole task with finishAffinity, and the back handling
                // below still runs afterwards.
                Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.container);
                // A Discussion fragment can hide the toolbar through toggleToolbar, so leaving it
                // makes the toolbar visible again.
                if (currentFragment.getTag().equals("DISCUSSION")) {
                    toolbar.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                finishAffinity();
            }
            // the first screen is on the back stack too: Back on it leaves, not an empty container
            if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
                super.onBackPressed();
            } else {
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering stops EventBus from delivering events to a destroyed activity and pairs
        // with the guarded register call in onCreate.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Each menu id creates a new fragment and passes it with a fixed tag. Because
        // transctFragment always adds to the back stack, picking the current item again still
        // pushes another entry.
        if (id == R.id.nav_post) {
            transctFragment(new Post(), "POST");
        } else if (id == R.id.nav_proflie) {
            transctFragment(new TeacherProfile(), "PROFILE");
        } else if (id == R.id.nav_batches) {
            transctFragment(new BatchesList(), "BATCHES");
        } else if (id == R.id.nav_attendence) {
            transctFragment(new TeacherAttandance(), "ATTENDENCE");
        } else if (id == R.id.nav_chat) {
            transctFragment(new Chat(), "CHAT");
        } else if (id == R.id.nav_discussion) {
            transctFragment(new Discussion(), "DISCUSSION");
        } else if (id == R.id.nav_my_discussion) {
            transctFragment(new MyDiscussion(), "MY_DISCUSSION");
        } else if (id == R.id.nav_events) {
            transctFragment(new EventFragment(), "EVENT");
        } else if (id == R.id.nav_syllabus) {
            transctFragment(new Syllabus(), "SYLLABUS");
        } else if (id == R.id.nav_resource) {
            transctFragment(new ResourcePoint(), "RESOURCE_POINT");
        } else if (id == R.id.nav_about_intitute) {
            transctFragment(new AboutInstitute(), "ABOUT_INSTITUTE");
        } else if (id == R.id.nav_task) {
            transctFragment(new TeacherTask(), "TEACHER_TASK");
        } else if (id == R.id.nav_ass_task) {
            transctFragment(new AssignedTask(), "ASSIGNED_TASK");
        } else if (id == R.id.nav_notification) {
            transctFragment(new NotificationFragment(), "NOTIFICATION");
        } else if (id == R.id.nav_logout) {
            // The Login screen is started, and this activity finished, only when
            // DUMRPreferences.logout reports success. Otherwise the teacher stays here and only
            // the drawer closes.
            if (DUMRPreferences.logout()) {
                startActivity(new Intent(this, Login.class));
                finish();
            }
        } else if (id == R.id.nav_query) {
            transctFragment(new ReportToDeveloper(), "REPORT_TO_DEVELOPER");
        }
        drawer = findViewById(R.id.drawer_layout);
        // The drawer closes for every item, including ids that match no branch.
        drawer.closeDrawer(GravityCompat.START);
        // Returning true marks the item as selected, so NavigationView shows it as checked.
        return true;
    }

    public void toggleToolbar(int state, int pos) {
        // pos is used both as a menu position for getItem and as an item id for setCheckedItem.
        navigationView.getMenu().getItem(pos).setChecked(true);
        navigationView.setCheckedItem(pos);
        // Only state 1 hides the toolbar; any other value shows it. For example, toggleToolbar(1,
        // 5) checks the item at position 5 and hides the toolbar.
        if (state == 1) {
            toolbar.setVisibility(View.GONE);
        } else {
            toolbar.setVisibility(View.VISIBLE);
        }
    }

    @Subscribe
    public void onEvent(EventResult event) {
        // This subscriber also receives the EventResult events that onActivityResult posts,
        // because they share one type. A result that is neither "done" nor "failed", such as a
        // file path, reaches the last branch. That branch reloads the header photo only when the
        // saved picker code is "show_image".
        if (event.getResult().equals("done")) {
            Toaster.LongToast("Login successful!");
        } else if (event.getResult().equals("failed")) {
            Toaster.LongToast("Login failed!");
        } else if (DUMRPreferences.getPickerCode().equals("show_image")) {
            setImage();
        }
    }
}
