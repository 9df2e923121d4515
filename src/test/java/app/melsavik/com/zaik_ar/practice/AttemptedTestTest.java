/*
 * Checks the Attempted tests tab. This covers its list of past attempts with percentage, date,
 * time taken and marks, and the read-only view of one attempt, where each ViewPager page shows
 * whether the answer was right, which options are ticked and the solution. It reuses openTab and
 * page from PracticeTestTest and also runs through the teacher screen, which hosts the same tabs.
 * It further checks that a recreated screen rebuilds the pages, and that detail replies arriving
 * after their screen is destroyed are handled.
 */
package app.melsavik.com.zaik_ar.practice;

import static app.melsavik.com.zaik_ar.practice.PracticeTestTest.openTab;
import static app.melsavik.com.zaik_ar.practice.PracticeTestTest.page;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import app.melsavik.com.zaik_ar.AppTest;
import app.melsavik.com.zaik_ar.R;
import app.melsavik.com.zaik_ar.activity.MainActivity;
import app.melsavik.com.zaik_ar.activity.TeacherMainActivity;
import app.melsavik.com.zaik_ar.fragment.Tests;
import app.melsavik.com.zaik_ar.tabs.AttemptedTest;
import server.Backend;

public class AttemptedTestTest extends AppTest {

    /** The answer status, the ticked (right) options and the solution of one page. */
    static String shown(View page) {
        // Starts with the answer status text, then adds a letter for each ticked box in A to E
        // order.
        StringBuilder out = new StringBuilder(text(page.findViewById(R.id.ans_status)));
        int[] boxes = {R.id.opt_chk_a, R.id.opt_chk_b, R.id.opt_chk_c, R.id.opt_chk_d, R.id.opt_chk_e};
        for (int i = 0; i < boxes.length; i++) if (((CheckBox) page.findViewById(boxes[i])).isChecked()) out.append("ABCDE".charAt(i));
        // The solution is the HTML last loaded into the WebView. The leading .* is greedy, so the
        // regex keeps the inner text of the last <p> element, and (?s) lets the match cross line
        // breaks. For example, "<p>dx/dt is velocity.</p>" becomes "dx/dt is velocity.". Without a
        // <p>, nothing matches and the whole HTML is kept.
        String solution = shadowOf((WebView) page.findViewById(R.id.solution)).getLastLoadDataWithBaseURL().data;
        return out.append(' ').append(solution.replaceAll("(?s).*<p[^>]*>(.*?)</p>.*", "$1")).toString();
    }

    @Test
    public void listsPastTestsAndOpensOneWithAnswersAndSolutions() {
        MainActivity main = signIn(STUDENT, STUDENT_PASSWORD, false, MainActivity.class);
        RecyclerView list = openTab(main, AttemptedTest.class).findViewById(R.id.recycler);
        // Attempts are listed newest first. The second attempt shows 37.5%, which is 3 of 8 marks.
        assertEquals("100.0%\n2024-06-09 17:30:00\nTime Taken - 00:00:40\nMarks Obtained : 4\n/\nTotal Marks : 4\n"
                + "37.5%\n2024-06-08 10:00:00\nTime Taken - 00:01:35\nMarks Obtained : 3\n/\nTotal Marks : 8\n", text(list));
        // Opens the older attempt, the second row.
        list.getChildAt(1).findViewById(R.id.parent).performClick();
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("ATTEMPTED_TEST") != null && main.findViewById(R.id.pager) != null);
        assertEquals("You corrected this answer\nB v = at = 2 &times; 5 = 10 m/s", shown(page(main, "A car starts from rest")));
        main.findViewById(R.id.nxt).performClick();
        waitFor(() -> true);
        assertEquals("You incorrected this answer\nC dx/dt is velocity.", shown(page(main, "The slope of a position-time graph")));
        main.findViewById(R.id.nxt).performClick(); // already the last
        assertEquals("No questions to display!", ShadowToast.getTextOfLatestToast());
        // The extra tap leaves the pager on its last page, index 1.
        assertEquals(1, ((ViewPager) main.findViewById(R.id.pager)).getCurrentItem());
        // turned: the new screen opens Posts, and back shows the test again, its pages made again by the pager
        ActivityController<MainActivity> screen = ReflectionHelpers.getField(shadowOf(main), "controller");
        main.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        MainActivity turned = screen.get();
        waitFor(() -> turned.findViewById(R.id.pager) == null);
        turned.onBackPressed();
        waitFor(() -> turned.findViewById(R.id.pager) != null);
        assertEquals("You incorrected this answer\nC dx/dt is velocity.", shown(page(turned, "The slope of a position-time graph")));
    }

    @Test
    public void teacherScreenHostsTheTestTabsAndOpensAnAttempt() throws Exception {
        // Points every test row at the teacher, so the tab has attempts to list.
        Backend.exec("update test set email = ?", TEACHER); // the teacher's own attempts
        TeacherMainActivity teacher = signIn(TEACHER, TEACHER_PASSWORD, true, TeacherMainActivity.class);
        teacher.transctFragment(new Tests(), "TEST");
        // The Tests fragment is added directly under the tag "TEST". Idling 100 ms lets its pager
        // create the child fragments, and the AttemptedTest one is then picked from them.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // a frame: the pager makes its pages
        Fragment tab = teacher.getSupportFragmentManager().findFragmentByTag("TEST").getChildFragmentManager().getFragments().stream().filter(f -> f instanceof AttemptedTest).findFirst().get();
        RecyclerView list = tab.getView().findViewById(R.id.recycler);
        waitFor(() -> list.getChildCount() == 2);
        list.getChildAt(1).findViewById(R.id.parent).performClick();
        waitFor(() -> teacher.getSupportFragmentManager().findFragmentByTag("ATTEMPTED_TEST") != null && teacher.findViewById(R.id.pager) != null);
        // page() throws an AssertionError when no page shows the question, so this call on its own
        // is the check.
        page(teacher, "A car starts from rest");
    }

    @Test
    public void detailsThatComeAfterTheScreenIsGoneAreDropped() throws Exception {
        signIn(STUDENT, STUDENT_PASSWORD, false, MainActivity.class);
        // Runs twice, first with a working backend and then with the test table renamed so the
        // detail request fails. Each run builds a fresh MainActivity, clicks the older attempt and
        // destroys the screen before replies arrive.
        for (boolean fail : new boolean[]{false, true}) {
            ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
            RecyclerView list = openTab(screen.get(), AttemptedTest.class).findViewById(R.id.recycler);
            if (fail) Backend.exec("alter table test rename to test_off");
            beforeReplies(() -> { // the stand-in answers once the screen is gone
                list.getChildAt(1).findViewById(R.id.parent).performClick();
                screen.destroy();
            });
        }
        // The only assertion is this final toast, so the test holds only if neither late reply
        // throws.
        assertEquals("Please check your internet connection", ShadowToast.getTextOfLatestToast());
    }
}
