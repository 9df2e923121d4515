package app.melsavik.com.zaik_ar.main;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.view.MenuItemCompat;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;


import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import app.melsavik.com.zaik_ar.AppTest;
import app.melsavik.com.zaik_ar.R;
import app.melsavik.com.zaik_ar.activity.Login;
import app.melsavik.com.zaik_ar.activity.SplashActivity;
import server.Backend;

/** Helpers of the main-screen tests: reopening the app, dialogs, picked files, uploads, shown photos. */
abstract class MainScreens extends AppTest {

    /** The solid colours of the stand-in's stored photos. */
    static final int ASHA_PNG = 0xFF1565C0, VIKRAM_PNG = 0xFF2E7D32, KIRAN_PNG = 0xFFF9A825, RAVI_PNG = 0xFFC62828;

    /** Reopens the app from its launcher and builds the main screen Login sends a signed-in user on to. */
    static <T extends Activity> T relaunch(Class<T> main) {
        Robolectric.buildActivity(SplashActivity.class).setup();
        waitFor(() -> {
            frames();
            return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
        });
        assertNotNull(startNext(Login.class));
        return startNext(main);
    }

    /** Lets a few frames pass, so that views are laid out. */
    static void frames() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    /** True when the stand-in holds a row of the table that matches (asked by an update that changes nothing). */
    static boolean has(String table, String where, Object... args) {
        String column = where.split(" ")[0];
        try {
            return Backend.exec("update " + table + " set " + column + " = " + column + " where " + where, args) > 0;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    static void typeInDialog(int field, String value, int button) {
        ((EditText) dialog().findViewById(field)).setText(value);
        dialog().findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void pickInDialog(String row) {
        ListView list = dialog().findViewById(R.id.list);
        for (int i = 0; i < list.getCount(); i++)
            if (list.getItemAtPosition(i).equals(row)) list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Answers the picker the activity opened with a copy of one of the stand-in's stored images. */
    static void pick(Activity activity, String image) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), System.nanoTime() + image);
        Files.copy(Paths.get(System.getProperty("stub.files", "target/stub-files"), "uploads", image), file.toPath());
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull("no picker opened", asked);
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The colour an image view shows at its top left once a photo is in it (0 before). */
    static int colour(ImageView view) {
        return view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(0, 0) : 0;
    }

    static String badge(Activity main, int item) {
        NavigationView nav = main.findViewById(R.id.nav_view);
        return ((TextView) MenuItemCompat.getActionView(nav.getMenu().findItem(item))).getText().toString();
    }

    static View header(Activity main) {
        return ((NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0);
    }
}
