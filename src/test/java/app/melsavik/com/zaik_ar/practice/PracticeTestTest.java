/*
 * Walks through the Practice test tab: choosing topics, setting how many questions each topic
 * gives on a count sheet, taking the test in QuestionActivity, and reading ResultActivity and the
 * Attempted list. AttemptedTestTest shares its static helpers: openTab waits for a tab's list to
 * fill, countSheet selects topic rows and opens the count sheet, and page finds a pager child by
 * the HTML in its question WebView. Some tests build questions locally and save them through
 * DUMRPreferences before starting QuestionActivity. Others rename backend tables so that loads and
 * saves fail.
 */
package app.melsavik.com.zaik_ar.practice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;

import app.melsavik.com.zaik_ar.AppTest;
import app.melsavik.com.zaik_ar.R;
import app.melsavik.com.zaik_ar.activity.MainActivity;
import app.melsavik.com.zaik_ar.activity.QuestionActivity;
import app.melsavik.com.zaik_ar.activity.ResultActivity;
import app.melsavik.com.zaik_ar.helper.DUMRPreferences;
import app.melsavik.com.zaik_ar.model.ModelQuestions;
import app.melsavik.com.zaik_ar.tabs.AttemptedTest;
import app.melsavik.com.zaik_ar.tabs.PracticeTest;
import server.Backend;

public class PracticeTestTest extends AppTest {

    /** Opens Tests from the drawer and returns the view of one of its tabs once it has loaded. */
    static View openTab(MainActivity main, Class<? extends Fragment> tab) {
        openDrawerItem(main, R.id.nav_test);
        Fragment tests = main.getSupportFragmentManager().findFragmentByTag("TEST");
        // Only fragments the child manager already holds are searched. If none is an instance of
        // the class, an AssertionError names it.
        for (Fragment f : tests.getChildFragmentManager().getFragments())
            if (tab.isInstance(f)) {
                RecyclerView list = f.getView().findViewById(R.id.recycler);
                waitFor(() -> list.getChildCount() > 0);
                settle(); // both of the tab's loads (it loads twice) have answered
                return f.getView();
            }
        throw new AssertionError(tab + " not shown");
    }

    /** Selects the practice topics at the given rows and opens the sheet of question counts. */
    static RecyclerView countSheet(View practice, int... rows) {
        RecyclerView list = practice.findViewById(R.id.recycler);
        // Rows are clicked as child positions in the order given, so only rows already laid out
        // can be chosen. The sheet lists topics in that click order.
        for (int row : rows) list.getChildAt(row).findViewById(R.id.parent).performClick();
        practice.findViewById(R.id.submit).performClick();
        RecyclerView sheet = ShadowDialog.getLatestDialog().findViewById(R.id.recycler);
        // Expects exactly one sheet row per chosen topic.
        waitFor(() -> sheet.getChildCount() == rows.length);
        return sheet;
    }

    /** The page of the test showing the question that contains the given text. */
    static View page(Activity screen, String question) {
        ViewPager pager = screen.findViewById(R.id.pager);
        // Only pages the pager has already created as children are searched, not every page in its
        // adapter. The question is matched as a substring of the loaded HTML.
        for (int i = 0; i < pager.getChildCount(); i++) {
            WebView web = pager.getChildAt(i).findViewById(R.id.question);
            if (shadowOf(web).getLastLoadDataWithBaseURL().data.contains(question)) return pager.getChildAt(i);
        }
        throw new AssertionError(question + " not shown");
    }

    static void tap(View view, int id) {
        view.findViewById(id).performClick();
        // Idling lets work posted by the click run before the next lookup or assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void takesPracticeTestOnChosenTopicsAndSavesResult() {
        MainActivity main = signIn(STUDENT, STUDENT_PASSWORD, false, MainActivity.class);
        View practice = openTab(main, PracticeTest.class);
        RecyclerView topics = practice.findViewById(R.id.recycler);
        assertEquals(3, topics.getAdapter().getItemCount()); // the third, Work and Energy, has no questions
        assertEquals("K\nKinematics\nTotal Questions : 3\nL\nLaws of Motion\nTotal Questions : 2\n", text(topics.getChildAt(0)) + text(topics.getChildAt(1)));
        // Rows are chosen in the order 0 then 1, so the sheet shows Kinematics first and Laws of
        // Motion second.
        RecyclerView sheet = countSheet(practice, 0, 1);
        // Tapping the row itself, rather than its up button, opens a dialog where a count is
        // typed.
        sheet.getChildAt(0).performClick();
        Dialog count = ShadowDialog.getLatestDialog();
        ((EditText) count.findViewById(R.id.number_of_question)).setText("2"); // only one is left unattempted
        assertFalse(count.findViewById(R.id.submit).isEnabled());
        ((EditText) count.findViewById(R.id.number_of_question)).setText("1");
        tap(count.getWindow().getDecorView(), R.id.submit);
        // Two taps on up give Laws of Motion 2 questions, so the test has 1 + 2 = 3.
        tap(sheet.getChildAt(1), R.id.up);
        tap(sheet.getChildAt(1), R.id.up);
        assertEquals("1 2", text(sheet.getChildAt(0).findViewById(R.id.count)).trim() + " " + text(sheet.getChildAt(1).findViewById(R.id.count)).trim());
        sheet.getAdapter().notifyDataSetChanged(); // rows bound again, as when scrolled off and back
        lay(sheet);
        assertEquals("1 2", text(sheet.getChildAt(0).findViewById(R.id.count)).trim() + " " + text(sheet.getChildAt(1).findViewById(R.id.count)).trim());
        ShadowDialog.getLatestDialog().dismiss();
        // Submitting the count sheet starts the test.
        sheet.getRootView().findViewById(R.id.submit).performClick();

        // A one-element array holds the activity the lambda finds, because a lambda can capture
        // only effectively final locals.
        QuestionActivity[] started = new QuestionActivity[1];
        waitFor(() -> (started[0] = startNext(QuestionActivity.class)) != null);
        QuestionActivity test = started[0];
        assertEquals(3, ((ViewPager) test.findViewById(R.id.pager)).getAdapter().getCount());
        assertEquals("A\nB\nC\nD\n", text(page(test, "A ball thrown up"))); // four options, no answer shown
        tap(page(test, "A ball thrown up"), R.id.opt_chk_b); // right
        tap(test.getWindow().getDecorView(), R.id.nxt);
        tap(page(test, "The SI unit of force"), R.id.opt_chk_a); // wrong
        tap(test.getWindow().getDecorView(), R.id.nxt);
        page(test, "A 2 kg body"); // left unanswered
        assertEquals("Submit", text(test.findViewById(R.id.nxt)).trim());
        // Moves the clock 75 seconds, so the time taken reads 00:01:15.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(75));
        tap(test.getWindow().getDecorView(), R.id.nxt);

        ResultActivity result = startNext(ResultActivity.class);
        waitFor(() -> !text(result.findViewById(R.id.obtained_marks)).trim().isEmpty());
        // the total counts every question, the one left unanswered too, as the total sent to the server does
        assertEquals("Marks Obtained : 3\nTotal Marks : 12\nTotal Time Taken : 00:01:15\nOverall : 25.0%\n"
                        + "Question no. - 1\nTrue\nQuestion no. - 2\nFalse\nQuestion no. - 3\nNot Attempted\n",
                text(result.findViewById(R.id.scrollView)));
        View attempted = openTab(main, AttemptedTest.class);
        // listed first, against the marks of all its questions
        assertTrue(text(attempted).startsWith("25.0%\n"));
        // The next entry is the earlier 100.0% attempt.
        assertTrue(text(attempted).contains("Time Taken - 00:01:15\nMarks Obtained : 3\n/\nTotal Marks : 12\n100.0%\n"));
    }

    @Test
    public void onlyChosenTopicsThenSeenQuestionsCountAndTopicResets() {
        MainActivity main = signIn(STUDENT, STUDENT_PASSWORD, false, MainActivity.class);
        View practice = openTab(main, PracticeTest.class);
        // Sheet rows follow click order, so row 0 here is Laws of Motion.
        RecyclerView sheet = countSheet(practice, 1, 0);
        tap(sheet.getChildAt(0), R.id.up); // a count for Laws of Motion, then that topic is put back
        tap(sheet.getRootView(), R.id.close);
        // Clicking row 1 again unselects Laws of Motion. The new sheet holds only Kinematics, and
        // its count is back to 0.
        sheet = countSheet(practice, 1);
        // 3 questions in total minus 2 attempted leaves 1 unattempted.
        assertEquals("Kinematics\nTotal Questions : 3\nTotal Attempted Questions : 2\nTotal Unattempted Questions : 1\n0\n", text(sheet));
        tap(sheet.getChildAt(0), R.id.up);
        sheet.getRootView().findViewById(R.id.submit).performClick();
        QuestionActivity[] started = new QuestionActivity[1];
        waitFor(() -> (started[0] = startNext(QuestionActivity.class)) != null);
        // A count of one gives a single page, Kinematics' remaining question.
        assertEquals(1, ((ViewPager) started[0].findViewById(R.id.pager)).getAdapter().getCount());
        page(started[0], "A ball thrown up");
        // The controller is read from the shadow so that the recreated instance can be reached.
        ActivityController<QuestionActivity> screen = ReflectionHelpers.getField(shadowOf(started[0]), "controller");
        started[0].recreate(); // turned: the pager makes its page again
        shadowOf(Looper.getMainLooper()).idle();
        page(screen.get(), "A ball thrown up");
        settle();
        screen.get().finish(); // left without submitting: the question seen still counts

        // All 3 Kinematics questions now count as attempted.
        sheet = countSheet(openTab(main, PracticeTest.class), 0);
        assertTrue(text(sheet).contains("Total Attempted Questions : 3\nTotal Unattempted Questions : 0\n"));
        // With nothing left in the topic, tapping it opens the reset dialog instead of the count
        // dialog.
        sheet.getChildAt(0).performClick();
        Dialog reset = ShadowDialog.getLatestDialog();
        assertEquals("All questions attempted click reset to practice again!", text(reset.findViewById(R.id.title)).trim());
        tap(reset.getWindow().getDecorView(), R.id.submit);
        // The latest dialog after confirming is awaited until it closes, which marks the reset as
        // done.
        Dialog wait = ShadowDialog.getLatestDialog();
        waitFor(() -> !wait.isShowing());
        settle();
        // The practice tab's view is taken again from the TEST fragment's first child fragment,
        // not from the earlier practice reference.
        sheet = countSheet(main.getSupportFragmentManager().findFragmentByTag("TEST").getChildFragmentManager().getFragments().get(0).getView(), 0);
        assertTrue(text(sheet).contains("Total Attempted Questions : 0\nTotal Unattempted Questions : 3\n"));
    }

    @Test
    public void loaderGoesWhenTheQuestionsFailToLoad() throws Exception {
        MainActivity main = signIn(STUDENT, STUDENT_PASSWORD, false, MainActivity.class);
        RecyclerView sheet = countSheet(openTab(main, PracticeTest.class), 0);
        tap(sheet.getChildAt(0), R.id.up);
        // With the question table renamed the question load fails. The loader dialog must close,
        // and a toast must follow.
        Backend.exec("alter table question rename to question_off");
        sheet.getRootView().findViewById(R.id.submit).performClick();
        Dialog loader = ShadowDialog.getLatestDialog();
        waitFor(() -> !loader.isShowing());
        assertEquals("Please check your internet connection", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Builds a question with four options, an empty fifth option, 4 marks and 1 negative mark.
     * correct holds 1-based option numbers separated by commas, so "1,3" means A and C.
     */
    static ModelQuestions question(String id, String text, String correct) {
        ModelQuestions q = new ModelQuestions();
        q.setId(id);
        q.setQuestion(text);
        q.setOption_a("one");
        q.setOption_b("two");
        q.setOption_c("three");
        q.setOption_d("four");
        q.setOption_e("");
        q.setCorrect(correct);
        q.setMarks("4");
        q.setNegative_marks("1");
        return q;
    }

    static String grid(QuestionActivity test) {
        RecyclerView grid = test.findViewById(R.id.question_index);
        StringBuilder out = new StringBuilder();
        // Each grid cell becomes one letter, taken from the drawable resource its background was
        // created from: "-" not attempted, A attempted, R marked for review, C current. A
        // background that matches none of these adds no letter.
        int[] looks = {R.drawable.question_not_attempted, R.drawable.question_attempted, R.drawable.question_review, R.drawable.question_current};
        for (int i = 0; i < grid.getChildCount(); i++) {
            int res = shadowOf(grid.getChildAt(i).findViewById(R.id.parent).getBackground()).getCreatedFromResId();
            for (int k = 0; k < looks.length; k++) if (looks[k] == res) out.append("-ARC".charAt(k));
        }
        return out.toString();
    }

    @Test
    public void severalOptionsMarksMovesAndRetriedSave() throws Exception {
        signIn(STUDENT, STUDENT_PASSWORD, false, MainActivity.class);
        ArrayList<ModelQuestions> questions = new ArrayList<>();
        questions.add(question("1", "first", "1,3"));
        questions.add(question("4", "second", "2"));
        questions.add(question("5", "third", "4"));
        DUMRPreferences.saveQuestions(questions);
        QuestionActivity test = Robolectric.buildActivity(QuestionActivity.class).setup().get();
        // Only the first question is current when the test opens.
        assertEquals("C--", grid(test));
        tap(test.getWindow().getDecorView(), R.id.prev); // nothing before the first question
        assertEquals("No questions to display!", ShadowToast.getTextOfLatestToast());
        tap(page(test, "first"), R.id.opt_chk_a);
        tap(page(test, "first"), R.id.opt_chk_c); // both right options
        ((RecyclerView) test.findViewById(R.id.question_index)).getChildAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        tap(page(test, "third"), R.id.opt_chk_d);
        tap(page(test, "third"), R.id.opt_chk_d); // ticked and unticked: not answered
        // Marks the current question for review, and the button then offers to undo it.
        tap(test.getWindow().getDecorView(), R.id.review);
        assertEquals("Unmark review", text(test.findViewById(R.id.review)).trim());
        tap(test.getWindow().getDecorView(), R.id.prev);
        // The first question is attempted, the second is current after prev, and the third is
        // under review.
        assertEquals("ACR", grid(test));
        tap(page(test, "second"), R.id.opt_chk_b);
        tap(page(test, "second"), R.id.opt_chk_c); // one right, one wrong: wrong

        // With the test table renamed, saving after Submit fails. The result screen then shows a
        // snackbar action and blank marks.
        Backend.exec("alter table test rename to test_off");
        // The first tap moves on to the third question, and on that last page the second tap
        // submits.
        tap(test.getWindow().getDecorView(), R.id.nxt);
        tap(test.getWindow().getDecorView(), R.id.nxt);
        ResultActivity result = startNext(ResultActivity.class);
        waitFor(() -> result.findViewById(R.id.snackbar_action) != null);
        assertEquals("\n", text(result.findViewById(R.id.obtained_marks)));
        // The table is restored before the retry, so the snackbar action saves successfully.
        Backend.exec("alter table test_off rename to test");
        result.findViewById(R.id.snackbar_action).performClick();
        waitFor(() -> !text(result.findViewById(R.id.obtained_marks)).trim().isEmpty());
        // 4 for the first question, −1 for the second and 0 for the third make 3 of 12.
        assertEquals("Marks Obtained : 3\nTotal Marks : 12\n", text(result.findViewById(R.id.obtained_marks)) + text(result.findViewById(R.id.total_marks)));
        assertEquals("Question no. - 1\nTrue\nQuestion no. - 2\nFalse\nQuestion no. - 3\nNot Attempted\n", text(result.findViewById(R.id.question_list)));
    }
}
