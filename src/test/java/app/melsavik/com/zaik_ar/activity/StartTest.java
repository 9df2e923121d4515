/*
 * Covers the ways the app starts. The splash chooses between Login, a main screen and an update
 * dialog, based on stored preferences and the server's status reply. Also covered are the
 * three-page intro, the licence key screen, and a chat notification's target carried through
 * sign-in. storedSession writes the preferences an earlier sign-in would leave, and launch builds
 * SplashActivity, advances the looper and waits for it to act. Each branch is reached by changing
 * server data with Backend.exec or stopping the server with Backend.stop.
 */
package app.melsavik.com.zaik_ar.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import app.melsavik.com.zaik_ar.AppTest;
import app.melsavik.com.zaik_ar.R;
import app.melsavik.com.zaik_ar.fragment.Chat;
import app.melsavik.com.zaik_ar.helper.DUMRPreferences;
import server.Backend;

/** Start, intro, licence key and a chat notification's target. */
public class StartTest extends AppTest {

    static ShadowApplication app() {
        // The application's shadow records the activities started through it, which the tests then
        // read.
        return shadowOf(RuntimeEnvironment.getApplication());
    }

    /** Starts the app from its launcher and waits until the splash has opened a screen or a dialog. */
    static void launch() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        // This advances the main looper two seconds of clock time so that delayed work posted by
        // the splash can run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The splash ends with either a started activity or a dialog such as the update prompt.
        // Peek leaves the intent queued for startNext.
        waitFor(() -> app().peekNextStartedActivity() != null || ShadowDialog.getLatestDialog() != null);
    }

    static void storedSession(String email, String memberType) {
        // Writes intro seen, session on, member type ("1" student, "0" teacher) and email, as
        // after an earlier sign-in.
        DUMRPreferences.saveIntroSession("true");
        DUMRPreferences.saveSession("true");
        DUMRPreferences.saveMemberType(memberType);
        DUMRPreferences.saveEmailId(email);
    }

    @Test
    public void splashWithNoSessionOpensLogin() {
        launch();
        Login login = startNext(Login.class);
        assertTrue(text(login.getWindow().getDecorView()).contains("Forgot password?"));
    }

    @Test
    public void storedSessionsAreCheckedThenLoginOpensTheirMainScreen() {
        storedSession(STUDENT, "1");
        launch();
        // Even with a stored session the splash opens Login first, and Login then opens the main
        // screen for the stored member type.
        startNext(Login.class);
        assertNotNull(startNext(MainActivity.class));
        // A true user status records that the server accepted the stored session.
        assertTrue(DUMRPreferences.getUserStatus());

        // The status is reset before the teacher case so that the second check must set it again.
        DUMRPreferences.saveUserStatus(false);
        storedSession(TEACHER, "0");
        launch();
        startNext(Login.class);
        assertNotNull(startNext(TeacherMainActivity.class));
        assertTrue(DUMRPreferences.getUserStatus());
    }

    @Test
    public void unverifiedStudentIsInvalidAndTheGateRefuses() {
        // The status starts true, so the false read afterwards shows that the check turned it off
        // for this unverified address.
        DUMRPreferences.saveUserStatus(true);
        storedSession("kiran.das@gmail.com", "1");
        launch();
        startNext(Login.class);
        MainActivity main = startNext(MainActivity.class);
        assertFalse(DUMRPreferences.getUserStatus());
        // Batches are refused from the drawer while the user status is false.
        openDrawerItem(main, R.id.nav_batches);
        assertEquals("Invalid User!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutTheServerTheStoredSessionIsInvalidAndSignInAsksForTheInternet() {
        // With the server stopped, the status check fails, the stored session is marked invalid
        // and Login opens.
        Backend.stop();
        storedSession(STUDENT, "1");
        DUMRPreferences.saveUserStatus(true);
        launch();
        assertFalse(DUMRPreferences.getUserStatus());
        assertEquals(Login.class.getName(), app().getNextStartedActivity().getComponent().getClassName());
        // Clearing the session keeps the new Login on its form instead of moving on to a main
        // screen.
        DUMRPreferences.saveSession("");
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        LoginTest.submit(login, TEACHER, TEACHER_PASSWORD, true);
        // Sign-in without the server shows a connection toast and Login stays open.
        waitFor(() -> "Please check your internet connection".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
    }

    @Test
    public void aStatusReplyWithoutTheStudentsFieldsOpensLoginAsInvalid() throws Exception {
        // Without the app_version setting, the status reply is treated as invalid and Login opens.
        Backend.exec("delete from settings where name = 'app_version'");
        storedSession(STUDENT, "1");
        DUMRPreferences.saveUserStatus(true);
        launch();
        assertFalse(DUMRPreferences.getUserStatus());
        assertEquals(Login.class.getName(), app().getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anOldAppVersionShowsTheUpdateDialog() throws Exception {
        // A stored version of 1 triggers the update prompt for both the student and the teacher
        // session.
        Backend.exec("update settings set val = '1' where name = 'app_version'");
        for (String[] session : new String[][]{{STUDENT, "1"}, {TEACHER, "0"}}) {
            storedSession(session[0], session[1]);
            launch();
            Dialog update = ShadowDialog.getLatestDialog();
            assertTrue(text(update.getWindow().getDecorView()).contains("A newer version"));
            // The splash starts no activity while the update dialog is shown.
            assertNull(app().getNextStartedActivity());
            update.findViewById(R.id.update).performClick();
            // The update button starts an ACTION_VIEW intent.
            assertEquals(Intent.ACTION_VIEW, app().getNextStartedActivity().getAction());
            update.dismiss();
            // Resetting the dialogs makes the next iteration's getLatestDialog return that
            // iteration's dialog instead of this one.
            ShadowDialog.reset();
        }
    }

    @Test
    public void introHasThreePagesWithNextPreviousAndSkip() {
        // No intro session is saved, so Login starts the intro.
        Robolectric.buildActivity(Login.class).setup();
        InstituteIntro intro = startNext(InstituteIntro.class);
        ViewPager pager = intro.findViewById(R.id.viewpager);
        View prev = intro.findViewById(R.id.prev), next = intro.findViewById(R.id.nxt);
        assertEquals(3, pager.getAdapter().getCount());
        // Previous is hidden on the first page.
        assertEquals(View.GONE, prev.getVisibility());
        next.performClick();
        next.performClick();
        // Two next taps reach index 2, the last page, where the button reads SKIP.
        assertEquals(2, pager.getCurrentItem());
        assertEquals("SKIP", text(next).trim());
        prev.performClick();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(View.VISIBLE, prev.getVisibility());
        assertEquals("NEXT>>", text(next).trim());
        // Next from index 1 followed by SKIP on the last page ends the intro with SplashActivity.
        next.performClick();
        next.performClick();
        assertNotNull(startNext(SplashActivity.class));
        // After the splash's delay, Login opens and, with the intro done, starts nothing further.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Login login = startNext(Login.class);
        assertNull(app().getNextStartedActivity());
        login.findViewById(R.id.intitute_intro).performClick();
        assertNotNull(startNext(InstituteIntro.class));
    }

    @Test
    public void everyLicenceKeyIsRefusedAndTheMainScreenNeverOpens() {
        DUMRPreferences.saveEmailId(STUDENT);
        // The key is submitted under the student's stored email.
        KeyActivity key = Robolectric.buildActivity(KeyActivity.class).setup().get();
        View status = key.findViewById(R.id.api_status_drawable);
        ((EditText) key.findViewById(R.id.api_value)).setText("AK-ASHA-01");
        key.findViewById(R.id.api_submit).performClick();
        // The status stays invisible until the server's reply arrives.
        assertEquals(View.INVISIBLE, status.getVisibility());
        waitFor(() -> status.getVisibility() == View.VISIBLE);
        assertTrue(text(key.getWindow().getDecorView()).contains("Key verification failed"));
        // A refused key starts no activity and saves no session.
        assertNull(app().getNextStartedActivity());
        assertEquals("", DUMRPreferences.getSession());
    }

    @Test
    public void chatNotificationOpensChatAfterSignIn() {
        DUMRPreferences.saveIntroSession("true");
        Robolectric.buildActivity(ChatActivity.class).setup();
        // Building ChatActivity records "chat" as the target fragment and hands over to Login.
        assertEquals("chat", DUMRPreferences.getTargetFragment());
        Login login = startNext(Login.class);
        MainActivity main = LoginTest.signInOn(login, STUDENT, STUDENT_PASSWORD, false, MainActivity.class);
        // Idling runs the fragment transaction that shows Chat.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof Chat);
        assertEquals(R.id.nav_chat, ((NavigationView) main.findViewById(R.id.nav_view)).getCheckedItem().getItemId());
        // The target is cleared once the Chat fragment is shown.
        assertEquals("", DUMRPreferences.getTargetFragment());
    }
}
