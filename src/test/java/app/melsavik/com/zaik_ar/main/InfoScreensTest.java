/*
 * Robolectric tests of three drawer screens of the student main activity: each test signs in,
 * opens a drawer item and finds the screen's fragment by its tag. The about screen is checked for
 * the institute's text, phone and mail, and later for its photo colour. The report screen must
 * refuse a send until a type is picked from its popup, and after that a report row must appear on
 * the server. The referrals screen must list two students in a fixed order, then stay empty after
 * the server data is cleared and break cleanly once the referral column is dropped.
 */
package app.melsavik.com.zaik_ar.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.RuntimeEnvironment;

import app.melsavik.com.zaik_ar.R;
import app.melsavik.com.zaik_ar.activity.MainActivity;
import app.melsavik.com.zaik_ar.helper.DUMRPreferences;
import server.Backend;

public class InfoScreensTest extends MainScreens {

    @Test
    public void aboutInstituteShowsWhatTheServerHolds() {
        MainActivity main = signIn(STUDENT, STUDENT_PASSWORD, false, MainActivity.class);
        // The screen is opened only once the about text has reached DUMRPreferences, so the
        // assertions below do not run while that text is still arriving.
        waitFor(() -> !DUMRPreferences.getInstituteAbout().isEmpty());
        openDrawerItem(main, R.id.nav_about_intitute);
        View about = main.getSupportFragmentManager().findFragmentByTag("ABOUT_INSTITUTE").getView();
        String shown = text(about);
        // text(about) gathers all of the screen's text, and each expected value only has to occur
        // somewhere in it; a failure message names the missing value together with everything that
        // was shown.
        for (String s : new String[]{"Coaching for engineering and medical entrance exams since 2005.", "9800000001", "contact@brightpath.example"})
            assertTrue(s + " in " + shown, shown.contains(s));
        // The photo comes later than the text, so frames() runs on every poll to give the image
        // view time to take its bitmap; the top-left pixel is then compared with ASHA_PNG.
        waitFor(() -> {
            frames();
            return colour(about.findViewById(R.id.image)) == ASHA_PNG;
        });
    }

    /**
     * Clicks every ImageButton among the toolbar's direct children, then idles the main looper so
     * that the toast or request started by the click has been posted before the caller asserts.
     */
    static void send(View report) {
        Toolbar send = report.findViewById(R.id.send);
        for (int i = 0; i < send.getChildCount(); i++)
            if (send.getChildAt(i) instanceof ImageButton) send.getChildAt(i).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void reportToDeveloperNeedsEveryFieldThenReachesTheServer() {
        MainActivity main = signIn(STUDENT, STUDENT_PASSWORD, false, MainActivity.class);
        openDrawerItem(main, R.id.nav_query);
        View report = main.getSupportFragmentManager().findFragmentByTag("REPORT_TO_DEVELOPER").getView();
        ((EditText) report.findViewById(R.id.title)).setText("Crash on upload");
        ((EditText) report.findViewById(R.id.compose)).setText("The app closes when I pick a video.");
        // The first send has a title and a body but no type, and the screen must refuse it with
        // the parameters toast.
        send(report);
        assertEquals("Enter correct parameters!", ShadowToast.getTextOfLatestToast());

        report.findViewById(R.id.select_type).performClick();
        // Clicking the type field opens a popup window, and the application's shadow keeps the
        // latest one. Its list is either the child with id android.R.id.list or the content view
        // itself, which is why the null fallback follows.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView types = (ListView) popup.getContentView().findViewById(android.R.id.list);
        if (types == null) types = (ListView) popup.getContentView();
        // Picks row 1 of the popup list. After the looper runs, the type field must show that
        // row's label, "App Crash".
        types.performItemClick(types.getAdapter().getView(1, null, types), 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("App Crash", text(report.findViewById(R.id.select_type)).trim());
        send(report);
        assertEquals("Thanks for reporting to us!", ShadowToast.getTextOfLatestToast());
        // The report is stored asynchronously, so the test polls the report table for one row
        // holding all four values, including the app name, which the user never typed.
        waitFor(() -> has("report", "title = ? and subject = ? and body = ? and app_name = ?",
                "Crash on upload", "App Crash", "The app closes when I pick a video.", "ZAIK AR"));
    }

    @Test
    public void referralsListTheStudentsTheUserReferred() {
        MainActivity main = signIn(STUDENT, STUDENT_PASSWORD, false, MainActivity.class);
        openDrawerItem(main, R.id.nav_referals);
        RecyclerView list = main.getSupportFragmentManager().findFragmentByTag("REFERALS").getView().findViewById(R.id.recycler);
        // The adapter fills from a server reply, so the test waits for its two rows before it lays
        // out frames and reads their text.
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        frames();
        String shown = text(list);
        // The first referred student must be present and listed before the second, and the
        // signed-in student's own name must not appear among the users she referred.
        assertTrue(shown, shown.indexOf("Kiran Das") >= 0 && shown.indexOf("Kiran Das") < shown.indexOf("Vikram Singh"));
        assertFalse(shown.contains("Asha Rao"));
    }

    @Test
    public void referralsRefreshedEmptyShowNoneAndAFailureAfterLeavingIsQuiet() throws Exception {
        MainActivity main = signIn(STUDENT, STUDENT_PASSWORD, false, MainActivity.class);
        openDrawerItem(main, R.id.nav_referals);
        View screen = main.getSupportFragmentManager().findFragmentByTag("REFERALS").getView();
        RecyclerView list = screen.findViewById(R.id.recycler);
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        rows(list);
        // Clearing referred_by for every user leaves no referrals, so the pull on the swipe layout
        // must leave the list empty, both inside beforeReplies and after it returns.
        Backend.exec("update users set referred_by = ''");
        beforeReplies(() -> {
            pull(screen.findViewById(R.id.swipe));
            assertEquals("", rows(list));
        });
        assertEquals("", rows(list));
        Backend.exec("drop view student"); // it reads every column of users; then the referrals script fails
        // Without this column the referrals request fails on the server. openAndGoBack then opens
        // the screen and leaves it, and the failed reply must not break the test.
        Backend.exec("alter table users drop column referred_by");
        openAndGoBack(main, R.id.nav_referals);
    }
}
