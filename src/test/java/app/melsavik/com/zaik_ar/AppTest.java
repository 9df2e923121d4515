package app.melsavik.com.zaik_ar;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.bumptech.glide.Glide;

import net.gotev.uploadservice.UploadService;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

import app.melsavik.com.zaik_ar.activity.Login;
import app.melsavik.com.zaik_ar.helper.DUMRPreferences;
import app.melsavik.com.zaik_ar.service.FirebaseService;
import server.Backend;

/** Base of the job tests: the backend stand-in, and Android's part in starting what the app starts. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @Before
    public void startBackend() throws Exception {
        Backend.start();
        Backend.reset();
        // Glide outlives a test: a load whose reply an earlier test's end dropped would hold up the same load here
        Glide.tearDown();
    }

    /** Idles the main looper until the condition holds (Volley replies arrive on it), failing after 15 s. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits as waitFor does, letting the main looper's clock run on so that screens lay out. */
    public static void await(BooleanSupplier condition) {
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return condition.getAsBoolean();
        });
    }

    /** Idles the main looper for a second of real time, so that the replies to requests already sent have come in. */
    public static void settle() {
        long end = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    /** Builds the next activity the app started, as Android would, or null when none was started. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T startNext(Class<T> expected) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null) return null;
        assertTrue("started " + intent.getComponent(), intent.getComponent().getClassName().equals(expected.getName()));
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    public static final String STUDENT = "asha.rao@gmail.com", STUDENT_PASSWORD = "student1";
    public static final String TEACHER = "ravi.kumar@gmail.com", TEACHER_PASSWORD = "teacher1";

    /** Signs in on the login screen, as a user who has seen the intro would, and builds the main screen it opens. */
    public static <T extends Activity> T signIn(String email, String password, boolean teacher, Class<T> main) {
        DUMRPreferences.saveIntroSession("true");
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        ((EditText) login.findViewById(R.id.emailLogin)).setText(email);
        ((EditText) login.findViewById(R.id.passwordLogin)).setText(password);
        ((Spinner) login.findViewById(R.id.dropdown)).setSelection(teacher ? 1 : 0);
        login.findViewById(R.id.btnLogin).performClick();
        waitFor(() -> {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
            return next != null && next.getComponent().getClassName().equals(main.getName());
        });
        return startNext(main);
    }

    /**
     * Android's part for services: builds each service the app started and runs it; returns how many were uploads.
     * A garbage collection follows, as one may come at any time on a device: what the app holds only weakly is gone.
     */
    public static int runServices() {
        int uploads = 0;
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            String name = i.getComponent().getClassName();
            if (name.equals(UploadService.class.getName())) {
                uploads++;
                Robolectric.buildService(UploadService.class, i).create().startCommand(0, 1);
            } else if (name.equals(FirebaseService.class.getName())) {
                Robolectric.buildService(FirebaseService.class, i).create().startCommand(0, 1);
            }
        }
        System.gc();
        return uploads;
    }

    /** Taps a drawer item of the main screen. */
    public static void openDrawerItem(Activity main, int itemId) {
        NavigationView nav = main.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(itemId, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Takes the steps while the stand-in holds its answers back, then waits until each request of the app has its reply. */
    public static void beforeReplies(Runnable steps) {
        Set<Object> open = ConcurrentHashMap.newKeySet(); // only requests queued here: one sent before may finish meanwhile
        RequestQueue.RequestEventListener count = (request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) open.add(request);
            if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) open.remove(request);
        };
        DUMRMaster.requestQueue().addRequestEventListener(count);
        synchronized (Backend.class) { // the stand-in answers no request while this is held
            steps.run();
        }
        waitFor(open::isEmpty);
        DUMRMaster.requestQueue().removeRequestEventListener(count);
    }

    /** Opens a drawer item and goes back before the server answers. */
    public static void openAndGoBack(Activity main, int itemId) {
        beforeReplies(() -> {
            openDrawerItem(main, itemId);
            main.onBackPressed();
        });
    }

    /** Pulls the list down to refresh it. */
    public static void pull(View swipe) {
        try {
            Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
            f.setAccessible(true);
            ((SwipeRefreshLayout.OnRefreshListener) f.get(swipe)).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Lays a view out on a screen of fixed size, tall enough for every row of a list. */
    public static void lay(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 20000);
    }

    /** The row at a position of a list, laid out and scrolled into view. */
    public static View row(RecyclerView list, int position) {
        lay(list);
        list.scrollToPosition(position);
        lay(list);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The text of a list with all its rows bound: laid out on a screen tall enough for every one. */
    public static String rows(View list) {
        lay(list);
        return text(list);
    }

    /** All visible text under a view, one line per TextView. */
    public static String text(View view) {
        StringBuilder out = new StringBuilder();
        if (view.getVisibility() != View.VISIBLE) return "";
        if (view instanceof TextView) out.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) out.append(text(group.getChildAt(i)));
        }
        return out.toString();
    }

    /** The first view of the type under v, v itself included. */
    public static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = find(((ViewGroup) v).getChildAt(i), type);
                if (t != null) return t;
            }
        return null;
    }

    /** Taps the row showing the text, all rows laid out: the nearest view with a click listener around it. */
    public static void tap(View root, String label) {
        lay(root);
        View v = labelled(root, label);
        assertNotNull("no " + label + " in\n" + text(root), v);
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
    }

    private static View labelled(View v, String label) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(label)) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View t = labelled(((ViewGroup) v).getChildAt(i), label);
                if (t != null) return t;
            }
        return null;
    }

    /** A file the user has on the device's storage. */
    public static File file(String name, String content) throws Exception {
        File f = new File(Environment.getExternalStorageDirectory(), name);
        Files.write(f.toPath(), content.getBytes(StandardCharsets.UTF_8));
        return f;
    }
}
