/*
 * Robolectric tests of the student and teacher main activities after sign-in. The first test
 * changes server rows, device preferences and a Firebase chat room, then relaunches from the
 * splash screen to check the drawer badges, the fee-due dialog, the token sent to the server, and
 * the header before and after a user-data refresh. Other tests check the teacher drawer and
 * profile, and that both sign-ins work with the plain HTTP server stopped while adding few Volley
 * network threads. The last test checks that Back finishes the first screen and that a rebuilt
 * activity joins EventBus on setup and leaves it on destroy.
 */
package app.melsavik.com.zaik_ar.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import android.support.design.widget.NavigationView;
import android.widget.TextView;

import com.android.volley.NetworkDispatcher;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.sun.net.httpserver.HttpServer;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

import app.melsavik.com.zaik_ar.R;
import app.melsavik.com.zaik_ar.activity.MainActivity;
import app.melsavik.com.zaik_ar.activity.TeacherMainActivity;
import app.melsavik.com.zaik_ar.fragment.TeacherProfile;
import app.melsavik.com.zaik_ar.helper.DUMRPreferences;
import app.melsavik.com.zaik_ar.model.ChatMessage;
import server.Backend;

public class MainActivityTest extends MainScreens {

    @Test
    public void studentMainScreenShowsCountersHeaderFeeDueAndSendsToken() throws Exception {
        signIn(STUDENT, STUDENT_PASSWORD, false, MainActivity.class);
        // Waiting for the father's name means the sign-in's user data has been saved, so the
        // server edits below happen after that first fetch.
        waitFor(() -> DUMRPreferences.getFatherName().equals("Mohan Rao"));
        // Only the server row changes here. The first relaunch must still show the old name in the
        // header, and the new name appears only after a later fetch has stored it.
        Backend.exec("update users set name = 'Asha K. Rao', profile_photo = 'kiran.png' where email = ?", STUDENT);
        // With the fee status set to true and a next date saved, the relaunched screen opens the
        // fee dialog. The Firebase id saved here is the value that must later reach the users row.
        DUMRPreferences.saveFeeStatus(true);
        DUMRPreferences.saveFeeNextDate("10-07-2026");
        DUMRPreferences.setFirebaseId("fcm-asha-1");

        // two messages from Ravi wait: the chat counter shows the messages of her rooms that this device has not stored
        DatabaseReference room = FirebaseDatabase.getInstance().getReference().child("coaching").child("R0001ASHARAVI");
        for (String text : new String[]{"Hello Asha", "Class at five"})
            room.push().setValue(new ChatMessage("uid-ravi", "Ravi Kumar", TEACHER, text, String.valueOf(System.currentTimeMillis()), "text"));
        // The expected chat badge is the total count of values in the two rooms, counted after the
        // pushes rather than fixed at two.
        int waiting = FirebaseDatabase.getInstance().values("coaching", "R0001ASHARAVI").size()
                + FirebaseDatabase.getInstance().values("coaching", "R0002ASHAKIRAN").size();

        // Goes through the splash and Login screens again, so the main activity is built anew from
        // the changed preferences and server data.
        MainActivity main = relaunch(MainActivity.class);
        // the counters the status script gave on launch, less what was seen (the posts open first)
        assertEquals("", badge(main, R.id.nav_post));
        assertEquals("4", badge(main, R.id.nav_discussion));
        assertEquals("4", badge(main, R.id.nav_ass_task));
        assertEquals(String.valueOf(waiting), badge(main, R.id.nav_chat));
        // fee due
        assertTrue(dialog().isShowing());
        assertTrue(text(dialog().findViewById(R.id.content)).contains("Your due date for next payment is 10-07-2026"));
        dialog().findViewById(R.id.close).performClick();
        assertFalse(dialog().isShowing());
        // the token goes to the server; the header shows the user data, then what getUserData.php brings
        waitFor(() -> has("users", "firebase_id = ? and email = ?", "fcm-asha-1", STUDENT));
        // The header still shows the name saved at sign-in. Once the new name is in
        // DUMRPreferences, a second relaunch must show it, and the header photo must turn to
        // KIRAN_PNG's colour.
        assertEquals("Asha Rao", text(header(main).findViewById(R.id.name)).trim());
        waitFor(() -> DUMRPreferences.getUserName().equals("Asha K. Rao"));
        MainActivity again = relaunch(MainActivity.class);
        assertEquals("Asha K. Rao", text(header(again).findViewById(R.id.name)).trim());
        waitFor(() -> colour(header(again).findViewById(R.id.imageView)) == KIRAN_PNG);
    }

    @Test
    public void teacherMainScreenHasTheTeacherDrawerAndData() {
        TeacherMainActivity main = signIn(TEACHER, TEACHER_PASSWORD, true, TeacherMainActivity.class);
        NavigationView nav = main.findViewById(R.id.nav_view);
        assertNotNull(nav.getMenu().findItem(R.id.nav_task));
        assertNull(nav.getMenu().findItem(R.id.nav_fees));
        assertEquals("Ravi Kumar", ((TextView) header(main).findViewById(R.id.name)).getText().toString());
        waitFor(() -> colour(header(main).findViewById(R.id.imageView)) == RAVI_PNG);
        waitFor(() -> DUMRPreferences.getTeacherQualification().equals("M.Sc Physics"));
        openDrawerItem(main, R.id.nav_proflie);
        TeacherProfile profile = (TeacherProfile) main.getSupportFragmentManager().findFragmentByTag("PROFILE");
        String shown = text(profile.getView());
        for (String s : new String[]{"Ravi Kumar", "M.Sc Physics", "Science", "Physics", "ravi.kumar.fb", "ravi.skype", "9123456780"})
            assertTrue(s + " in " + shown, shown.contains(s));
    }

    /**
     * Counts the live threads that are Volley NetworkDispatcher instances. Each request queue
     * starts its own dispatchers, so the rise in this count shows how many queues were created.
     */
    static long networkThreads() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }

    /** Sign-in and both main screens reach the backend over TLS alone, through one request queue. */
    @Test
    public void signInAndMainScreensGoOverHttpsOnOneRequestQueue() throws Exception {
        // Reads Backend's private static http field by reflection and stops that HttpServer at
        // once, so any request over plain HTTP finds no server.
        Field plain = Backend.class.getDeclaredField("http");
        plain.setAccessible(true);
        ((HttpServer) plain.get(null)).stop(0);
        try {
            long before = networkThreads();
            MainActivity main = signIn(STUDENT, STUDENT_PASSWORD, false, MainActivity.class);
            waitFor(() -> DUMRPreferences.getFatherName().equals("Mohan Rao"));
            waitFor(() -> colour(header(main).findViewById(R.id.imageView)) == ASHA_PNG);
            signIn(TEACHER, TEACHER_PASSWORD, true, TeacherMainActivity.class);
            waitFor(() -> DUMRPreferences.getTeacherQualification().equals("M.Sc Physics"));
            // A Volley request queue starts four network dispatchers by default, so a rise of at
            // most four means both sign-ins and main screens shared one queue.
            assertTrue(networkThreads() - before <= 4);
        } finally {
            // Runs whether or not the checks pass, stopping and starting Backend so that later
            // tests find it started again.
            Backend.stop();
            Backend.start();
        }
    }

    @Test
    public void backOnTheFirstScreenLeavesAndAClosedMainScreenLeavesTheEventBus() {
        // Runs the same checks for the student main activity first, then for the teacher one.
        for (boolean teacher : new boolean[]{false, true}) {
            Activity main = teacher ? signIn(TEACHER, TEACHER_PASSWORD, true, TeacherMainActivity.class)
                    : signIn(STUDENT, STUDENT_PASSWORD, false, MainActivity.class);
            // Back on the first screen must finish the activity, not leave it open.
            main.onBackPressed();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(main.isFinishing());

            // A newly set up activity must be registered with the default EventBus and
            // unregistered once destroyed; otherwise the bus would keep holding a destroyed
            // screen.
            ActivityController<? extends Activity> again = Robolectric.buildActivity(main.getClass()).setup();
            assertTrue(EventBus.getDefault().isRegistered(again.get()));
            again.destroy();
            assertFalse(EventBus.getDefault().isRegistered(again.get()));
        }
    }
}
