/*
 * Robolectric tests of the syllabus screen for teachers and students, run against Backend. The
 * topics helper reads the screen back as one string: each topic followed by + when its checkbox
 * shows ic_checked and - otherwise, then the toolbar title holding the done percentage. A
 * teacher's taps toggle topics, and submit saves them. A saved update reopens the screen as a new
 * fragment, while a refused one keeps the same fragment and shows a dialog. A student sees the
 * same marks but has no submit button and cannot change them.
 */
package app.melsavik.com.zaik_ar.syllabus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import app.melsavik.com.zaik_ar.AppTest;
import app.melsavik.com.zaik_ar.R;
import app.melsavik.com.zaik_ar.activity.MainActivity;
import app.melsavik.com.zaik_ar.activity.TeacherMainActivity;
import server.Backend;

public class SyllabusTest extends AppTest {

    /** The topics on the syllabus screen, each followed by + when it shows as done and - when not. */
    static String topics(Activity main) {
        RecyclerView list = main.findViewById(R.id.recycler);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            ImageView box = row.findViewById(R.id.checkbox);
            // A hidden checkbox counts as not done, even when its drawable is ic_checked.
            boolean done = box.getVisibility() == View.VISIBLE
                    && shadowOf(box.getDrawable()).getCreatedFromResId() == R.drawable.ic_checked;
            out.append(text(row.findViewById(R.id.sub_course_subject)).trim()).append(done ? "+ " : "- ");
        }
        // Example: done, not done, not done builds "Kinematics+ Laws of Motion- Work and Energy-
        // ", trimmed to end at "Energy-". A space and the title then follow, giving "... Work and
        // Energy- 33%".
        return out.toString().trim() + " " + ((Toolbar) main.findViewById(R.id.filterIcon)).getTitle();
    }

    /**
     * The tests compare the identity of this fragment to tell a reopened screen from the one shown
     * before.
     */
    static Fragment shown(AppCompatActivity main) {
        return main.getSupportFragmentManager().findFragmentByTag("SYLLABUS");
    }

    /**
     * The row index counts among the children the recycler has laid out. The click goes to that
     * row's parent view, then waitFor is called with a condition that already holds.
     */
    static void tap(Activity main, int row) {
        ((RecyclerView) main.findViewById(R.id.recycler)).getChildAt(row).findViewById(R.id.parent).performClick();
        waitFor(() -> true);
    }

    @Test
    public void teacherSwitchesTopicsAndReadsThemBack() {
        TeacherMainActivity main = signIn(TEACHER, TEACHER_PASSWORD, true, TeacherMainActivity.class);
        openDrawerItem(main, R.id.nav_syllabus);
        // Three topics with one done give the title 33%.
        waitFor(() -> topics(main).equals("Kinematics+ Laws of Motion- Work and Energy- 33%"));
        Fragment before = shown(main);
        // These taps turn Kinematics off and Laws of Motion on, and turn Work and Energy on and
        // then off. One of three stays done, so the title is still 33%.
        tap(main, 0);
        tap(main, 1);
        tap(main, 2);
        tap(main, 2); // a second tap takes the first back
        assertEquals("Kinematics- Laws of Motion+ Work and Energy- 33%", topics(main));
        // For an existing batch, Backend's updateSyllabus merges each topic_id and status_id pair
        // into topic_status and answers 0. The wait below needs a different fragment showing the
        // new marks.
        main.findViewById(R.id.submit).performClick();
        // saved, the screen opens afresh with what the server now holds
        waitFor(() -> shown(main) != before && topics(main).equals("Kinematics- Laws of Motion+ Work and Energy- 33%"));
        ((Spinner) main.findViewById(R.id.batch_dropdown)).setSelection(1);
        // The second batch has its own topics: Limits done and Derivatives not. One of two is
        // done, giving 50%.
        waitFor(() -> topics(main).equals("Limits+ Derivatives- 50%"));
    }

    @Test
    public void teacherUpdateRefusedKeepsScreenAndSaysTryAgain() throws Exception {
        TeacherMainActivity main = signIn(TEACHER, TEACHER_PASSWORD, true, TeacherMainActivity.class);
        openDrawerItem(main, R.id.nav_syllabus);
        waitFor(() -> topics(main).startsWith("Kinematics+"));
        Fragment before = shown(main);
        // Batch B101 is deleted after its topics are on screen. Backend's updateSyllabus then
        // finds no batch and answers 1.
        Backend.exec("delete from batch where batch_id = 'B101'");
        tap(main, 1);
        main.findViewById(R.id.submit).performClick();
        View dialog = ShadowDialog.getLatestDialog().findViewById(R.id.content);
        waitFor(() -> text(dialog).contains("Try again later!"));
        // The refused update leaves the same fragment instance in place, unlike a saved one, which
        // replaces it.
        assertSame(before, shown(main));
    }

    @Test
    public void teacherUpdateAnsweredAfterClosingAndGoingBackIsQuiet() {
        TeacherMainActivity main = signIn(TEACHER, TEACHER_PASSWORD, true, TeacherMainActivity.class);
        openDrawerItem(main, R.id.nav_syllabus);
        waitFor(() -> topics(main).startsWith("Kinematics+"));
        // The submit, the close of the latest dialog and the back press all run inside
        // beforeReplies. No assertion follows, so only something thrown can fail this test.
        beforeReplies(() -> {
            main.findViewById(R.id.submit).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.close).performClick();
            main.onBackPressed();
        });
    }

    @Test
    public void studentSeesTheStatusTheTeacherSet() throws Exception {
        // Backend's getSyllabus gives status 1 to topics without a topic_status row. The expected
        // string shows this row turning Work and Energy to done: two of three, shown as 66%.
        Backend.exec("insert into topic_status values ('B101', 'T3', '0')");
        MainActivity main = signIn(STUDENT, STUDENT_PASSWORD, false, MainActivity.class);
        openDrawerItem(main, R.id.nav_syllabus);
        waitFor(() -> topics(main).equals("Kinematics+ Laws of Motion- Work and Energy+ 66%"));
        // Students get no submit button.
        assertEquals(View.GONE, main.findViewById(R.id.submit).getVisibility());
        tap(main, 1); // a student's tap changes nothing
        assertEquals("Kinematics+ Laws of Motion- Work and Energy+ 66%", topics(main));
        ((Spinner) main.findViewById(R.id.batch_dropdown)).setSelection(1);
        // A student can switch batches too, and the second batch reads the same as it did for the
        // teacher.
        waitFor(() -> topics(main).equals("Limits+ Derivatives- 50%"));
    }
}
