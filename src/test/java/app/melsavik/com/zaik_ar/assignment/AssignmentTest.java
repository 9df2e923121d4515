/*
 * Exercises assignments from both sides on a tall screen configuration. Covered are: the teacher
 * composing and sending a task with attachments, the teacher's paged list, the student's batch and
 * date filters, task details with a file download and deletion, and delete replies that arrive
 * after the teacher has left the task. Sending a task goes through a service, which runServices
 * runs and reports one of. Lists load asynchronously, so their text is polled with await. The
 * helpers at the end drive the toolbar buttons, the batch popup menu, the file picker result and
 * the date picker.
 */
package app.melsavik.com.zaik_ar.assignment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import app.melsavik.com.zaik_ar.AppTest;
import app.melsavik.com.zaik_ar.R;
import app.melsavik.com.zaik_ar.activity.MainActivity;
import app.melsavik.com.zaik_ar.activity.TeacherMainActivity;
import server.Backend;

/** A tall screen, so that every row of a list is laid out. */
@Config(qualifiers = "h1600dp")
public class AssignmentTest extends AppTest {

    @Test
    public void teacherAssignsTaskWithTwoFiles() throws Exception {
        TeacherMainActivity main = signIn(TEACHER, TEACHER_PASSWORD, true, TeacherMainActivity.class);
        openDrawerItem(main, R.id.nav_task);
        navigation(main, R.id.send).performClick();
        // With no batch chosen, send is refused before anything else is checked.
        assertEquals("Select a batch!", ShadowToast.getTextOfLatestToast());

        chooseBatch(main, "Maths Evening");
        ((EditText) main.findViewById(R.id.title)).setText("Chain rule set");
        ((EditText) main.findViewById(R.id.compose)).setText("Solve all ten.");
        pickFile(main, file("chain.pdf", "%PDF-1.4 questions"));
        pickFile(main, file("graph.png", "PNG graph"));
        // graph.png is picked twice and draft.doc once, then draft.doc is removed. Two rows
        // remain, so the repeated png was not added a second time.
        pickFile(main, file("graph.png", "PNG graph"));
        pickFile(main, file("draft.doc", "draft"));
        await(() -> text(main.findViewById(R.id.recycle)).contains("draft.doc"));
        // Tapping a file's row removes that file from the attachment list.
        tap(main.findViewById(R.id.recycle), "draft.doc");
        await(() -> !text(main.findViewById(R.id.recycle)).contains("draft.doc"));
        assertEquals(2, text(main.findViewById(R.id.recycle)).split("\n").length);
        assertTrue(text(main.findViewById(R.id.recycle)).contains("chain.pdf"));

        navigation(main, R.id.send).performClick();
        // Sending starts exactly one service, which is run here so that the upload completes.
        assertEquals(1, runServices());
        // The form's title clears once the service has finished.
        await(() -> ((EditText) main.findViewById(R.id.title)).getText().length() == 0);
        assertEquals("Task assigned successfully", ShadowToast.getTextOfLatestToast());
        assertEquals("", text(main.findViewById(R.id.recycle)));

        // The compose fragment is captured before leaving it. After switching screens it must no
        // longer be registered on the EventBus.
        Object task = main.getSupportFragmentManager().findFragmentByTag("TEACHER_TASK");
        openDrawerItem(main, R.id.nav_ass_task);
        assertFalse(EventBus.getDefault().isRegistered(task));
        await(() -> text(main.findViewById(R.id.recycler)).contains("Chain rule set"));
        tap(main.findViewById(R.id.recycler), "Chain rule set");
        // The png shows once the task's files have loaded. Both files are then listed, giving two
        // rows.
        await(() -> text(main.findViewById(R.id.media_list)).contains(".png"));
        String files = text(main.findViewById(R.id.media_list));
        assertTrue(files, files.contains(".pdf") && files.split("\n").length == 2);
        assertEquals("Solve all ten.", ((TextView) main.findViewById(R.id.txt_bod)).getText().toString());
    }

    @Test
    public void newAssignmentChecksTitleAndBodyAndSendsWithoutFiles() {
        TeacherMainActivity main = signIn(TEACHER, TEACHER_PASSWORD, true, TeacherMainActivity.class);
        openDrawerItem(main, R.id.nav_task);
        chooseBatch(main, "Physics Morning");
        navigation(main, R.id.send).performClick();
        // The checks run in order: batch, then title, then body, each with its own toast.
        assertEquals("Enter a title!", ShadowToast.getTextOfLatestToast());
        ((EditText) main.findViewById(R.id.title)).setText("Friction notes");
        navigation(main, R.id.send).performClick();
        assertEquals("Enter a body!", ShadowToast.getTextOfLatestToast());

        ((EditText) main.findViewById(R.id.compose)).setText("Read pages 40 to 45.");
        navigation(main, R.id.send).performClick();
        // A task with no files still goes through one service.
        assertEquals(1, runServices());
        await(() -> ((EditText) main.findViewById(R.id.compose)).getText().length() == 0);

        openDrawerItem(main, R.id.nav_ass_task);
        await(() -> text(main.findViewById(R.id.recycler)).contains("Friction notes"));
    }

    @Test
    public void teacherListPagesWithLoadMore() {
        TeacherMainActivity main = signIn(TEACHER, TEACHER_PASSWORD, true, TeacherMainActivity.class);
        openDrawerItem(main, R.id.nav_ass_task);
        View list = main.findViewById(R.id.recycler);
        // The first page holds three tasks, and Kinematics worksheet arrives only with the next
        // page.
        await(() -> text(list).contains("Derivatives drill"));
        assertTrue(text(list).contains("Laws of motion reading"));
        assertTrue(text(list).contains("Limits practice"));
        assertFalse(text(list).contains("Kinematics worksheet"));

        tap(list, "Load more");
        await(() -> text(list).contains("Kinematics worksheet"));
        tap(list, "Load more");
        // A load with nothing left shows a toast and keeps the rows already shown.
        await(() -> "No Assignment found!".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(text(list).contains("Derivatives drill"));
    }

    @Test
    public void studentListFiltersByBatchAndOpensTheTappedTask() {
        MainActivity main = signIn(STUDENT, STUDENT_PASSWORD, false, MainActivity.class);
        openDrawerItem(main, R.id.nav_ass_task);
        View list = main.findViewById(R.id.recycler);
        // Tasks and batches both come from the server, so both are waited for.
        await(() -> text(list).contains("Limits practice") && text(main.findViewById(R.id.batch_recycler)).contains("Physics Morning"));
        assertTrue(text(list).contains("Derivatives drill"));

        tap(main.findViewById(R.id.batch_recycler), "Physics Morning");
        // Filtering by Physics Morning removes the other batch's tasks.
        await(() -> !text(list).contains("Derivatives drill"));
        assertTrue(text(list).contains("Laws of motion reading"));
        assertFalse(text(list).contains("Limits practice"));

        tap(list, "Laws of motion reading");
        await(() -> main.findViewById(R.id.txt_sub) != null);
        assertEquals("Laws of motion reading", ((TextView) main.findViewById(R.id.txt_sub)).getText().toString());
        // The delete button is hidden for a student.
        assertEquals(View.GONE, main.findViewById(R.id.del_img).getVisibility());
    }

    @Test
    public void filterByDateShowsThatDaysTasks() {
        MainActivity main = signIn(STUDENT, STUDENT_PASSWORD, false, MainActivity.class);
        openDrawerItem(main, R.id.nav_ass_task);
        navigation(main, R.id.filterIcon).performClick();
        await(() -> main.findViewById(R.id.show) != null);
        main.findViewById(R.id.show).performClick();
        // Show with no date chosen is refused.
        assertEquals("Select a date", ShadowToast.getTextOfLatestToast());

        // Months count from 0, so this is 6 June 2024, a day with Limits practice only.
        chooseDate(main, 2024, 5, 6);
        main.findViewById(R.id.show).performClick();
        View list = main.findViewById(R.id.recycler);
        await(() -> text(list).contains("Limits practice"));
        assertFalse(text(list).contains("Derivatives drill"));

        chooseDate(main, 2024, 5, 9);
        main.findViewById(R.id.show).performClick();
        // A day with no tasks shows the no_data view and clears the list.
        await(() -> main.findViewById(R.id.no_data).getVisibility() == View.VISIBLE && !text(list).contains("Limits practice"));
    }

    @Test
    public void taskDetailsDownloadsAFileAndTheTeacherDeletesTheTask() throws Exception {
        TeacherMainActivity main = signIn(TEACHER, TEACHER_PASSWORD, true, TeacherMainActivity.class);
        openDrawerItem(main, R.id.nav_ass_task);
        await(() -> text(main.findViewById(R.id.recycler)).contains("Limits practice"));
        tap(main.findViewById(R.id.recycler), "Limits practice");
        await(() -> text(main.findViewById(R.id.media_list)).contains("task2b.png"));
        assertTrue(text(main.findViewById(R.id.media_list)).contains("task2a.txt"));

        tap(main.findViewById(R.id.media_list), "task2b.png");
        // The file is expected in a ZAIK AR folder under the public Downloads directory.
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "ZAIK AR/task2b.png");
        await(() -> "Download completed!".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(saved.length() > 0);

        main.findViewById(R.id.del_img).performClick();
        // Confirming the delete dialog returns to the list without the task.
        ShadowDialog.getLatestDialog().findViewById(R.id.delete).performClick();
        await(() -> main.findViewById(R.id.recycler) != null && text(main.findViewById(R.id.recycler)).contains("Derivatives drill"));
        assertFalse(text(main.findViewById(R.id.recycler)).contains("Limits practice"));
    }

    /** The teacher leaves the task before the reply to its delete comes; the second time the network is gone. */
    @Test
    public void deleteRepliesAfterTheTeacherLeftTheTaskAreLetBe() {
        TeacherMainActivity main = signIn(TEACHER, TEACHER_PASSWORD, true, TeacherMainActivity.class);
        openDrawerItem(main, R.id.nav_ass_task);
        for (String title : new String[]{"Derivatives drill", "Limits practice"}) {
            await(() -> text(main.findViewById(R.id.recycler)).contains(title));
            tap(main.findViewById(R.id.recycler), title);
            await(() -> main.findViewById(R.id.del_img) != null);
            // Before the second delete the server is stopped, so that delete's reply is a failure.
            if (title.startsWith("Limits")) Backend.stop();
            main.findViewById(R.id.del_img).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.delete).performClick();
            // The teacher leaves before the reply; settle lets the pending reply arrive while the
            // list is shown.
            main.onBackPressed();
            settle();
        }
        // The list fragment is still in place, so neither late reply changed the screen.
        assertEquals("ASSIGNED_TASK", main.getSupportFragmentManager().findFragmentById(R.id.container).getTag());
    }

    // ---- helpers ----

    /** The navigation button of a toolbar the fragment uses as a button. */
    static View navigation(Activity main, int toolbarId) {
        Toolbar bar = main.findViewById(toolbarId);
        // The navigation button is taken to be the first toolbar child with a click listener.
        for (int i = 0; i < bar.getChildCount(); i++)
            if (bar.getChildAt(i).hasOnClickListeners()) return bar.getChildAt(i);
        throw new AssertionError("no navigation button");
    }

    /** Opens the batch menu once the batches came, and taps the named one. */
    static void chooseBatch(Activity main, String name) {
        // A one-element array lets the lambda hand the menu back out.
        ListView[] menu = new ListView[1];
        await(() -> {
            // The button is clicked on each poll because the menu stays empty until the batches
            // load.
            main.findViewById(R.id.select_batch).performClick();
            PopupWindow w = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            menu[0] = w == null ? null : find(w.getContentView(), ListView.class);
            return menu[0] != null && menu[0].getAdapter().getCount() > 0;
        });
        for (int i = 0; i < menu[0].getAdapter().getCount(); i++) {
            // The menu's items are MenuItems, matched on their title.
            if (((MenuItem) menu[0].getAdapter().getItem(i)).getTitle().toString().equals(name)) {
                // The position also serves as the id. Afterwards the batch button must show the
                // chosen name.
                menu[0].performItemClick(null, i, i);
                assertEquals(name, ((TextView) main.findViewById(R.id.select_batch)).getText().toString());
                return;
            }
        }
        fail("no batch " + name);
    }

    /** Taps the toolbar's attach button and answers the system picker with the file. */
    static void pickFile(Activity main, File f) {
        navigation(main, R.id.file).performClick();
        // The chooser the fragment started for a result is answered with RESULT_OK and a file URI,
        // as the system picker would.
        Intent chooser = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(main).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
    }

    static void chooseDate(Activity main, int year, int month, int day) {
        main.findViewById(R.id.select_date).performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Months count from 0, as DatePickerDialog expects.
        dialog.updateDate(year, month, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the date-set listener before the caller goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
