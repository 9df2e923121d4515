/*
 * Tests of the batches screen: a student lists batches, opens a batch's details and joins by code,
 * and a teacher lists the batches taught with no join button. join() tells whether submitting a
 * code opened a new status dialog by comparing the latest dialog before and after the tap.
 * answer() builds on it and waits until that dialog's text leaves "Please wait..". Backend.exec
 * accepts a pending request so a later reload shows the joined batch.
 */
package app.melsavik.com.zaik_ar.chat;

import static app.melsavik.com.zaik_ar.chat.ChatTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.melsavik.com.zaik_ar.AppTest;
import app.melsavik.com.zaik_ar.R;
import app.melsavik.com.zaik_ar.activity.MainActivity;
import app.melsavik.com.zaik_ar.activity.TeacherMainActivity;
import server.Backend;

public class BatchesTest extends AppTest {

    /** Enters the code in the join dialog and returns the status dialog it opens (null when none opens). */
    static Dialog join(MainActivity main, String code) {
        // Remembering the dialog from before the tap lets join() tell a new status dialog from one
        // left over from an earlier call.
        Dialog before = ShadowDialog.getLatestDialog();
        main.findViewById(R.id.fab).performClick();
        Dialog enter = ShadowDialog.getLatestDialog();
        ((EditText) enter.findViewById(R.id.text)).setText(code);
        enter.findViewById(R.id.submit).performClick();
        // Submitting always closes the entry dialog, whatever the code.
        assertFalse(enter.isShowing());
        Dialog status = ShadowDialog.getLatestDialog();
        // Returns null when no newer dialog appeared. An empty code, for example, only raises a
        // toast.
        return status == enter || status == before ? null : status;
    }

    static String answer(MainActivity main, String code) {
        TextView content = join(main, code).findViewById(R.id.content);
        // The status dialog shows the placeholder until the server answers.
        waitFor(() -> !content.getText().toString().equals("Please wait.."));
        return content.getText().toString();
    }

    @Test
    public void studentListsBatchesSeesDetailsAndJoinsByCode() throws Exception {
        MainActivity main = signIn(STUDENT, STUDENT_PASSWORD, false, MainActivity.class);
        openDrawerItem(main, R.id.nav_batches);
        RecyclerView list = main.findViewById(R.id.recycler);
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        // Each row renders an initial, the batch name and the batch id, one per line.
        assertEquals("P\nPhysics Morning\nB101\nM\nMaths Evening\nB102\n", text(row(list, 0)) + text(row(list, 1)));
        row(list, 1).performClick();
        Dialog details = ShadowDialog.getLatestDialog();
        assertEquals("Maths Evening\nRavi Kumar\n05:00 PM - 07:00 PM\nTue, Thu, Sat\n6 months\n",
                text(details.findViewById(R.id.batch_name).getRootView()).replaceAll("(?s)^.*?(?=Maths Evening)", ""));
        details.findViewById(R.id.close).performClick();

        assertEquals(null, join(main, ""));
        assertEquals("Please enter a valid batch id!", ShadowToast.getTextOfLatestToast());
        // A first request for B103 succeeds, and its status dialog closes without a tap.
        Dialog sent = join(main, "B103");
        waitFor(() -> !sent.isShowing());
        // Sending B103 again now reports the pending request.
        assertEquals("Batch request already sent!", answer(main, "B103"));
        assertEquals("No such batch found!", answer(main, "B999"));
        assertEquals("Already in the batch!", answer(main, "B101"));

        // once the institute accepts the request, the batch is listed
        assertEquals(1, Backend.exec("update batch_member set state = '1' where email = ? and batch_id = 'B103' and state = '0'", STUDENT));
        // Opening the drawer item again reloads the list from the server.
        openDrawerItem(main, R.id.nav_batches);
        RecyclerView again = main.findViewById(R.id.recycler);
        waitFor(() -> again.getAdapter().getItemCount() == 3);
        assertEquals("C\nChemistry Weekend\nB103\n", text(row(again, 2)));
    }

    @Test
    public void aJoinAnswerAfterTheUserClosedAndLeftIsQuiet() {
        MainActivity main = signIn(STUDENT, STUDENT_PASSWORD, false, MainActivity.class);
        openDrawerItem(main, R.id.nav_batches);
        waitFor(() -> ((RecyclerView) main.findViewById(R.id.recycler)).getAdapter().getItemCount() == 2);
        // The reply to the unknown code arrives after the dialog is closed and the screen left.
        // The test passes if nothing fails on arrival.
        beforeReplies(() -> {
            join(main, "B999").findViewById(R.id.close).performClick();
            main.onBackPressed();
        });
    }

    @Test
    public void teacherListsTheBatchesTaughtWithNoJoinButton() {
        TeacherMainActivity main = signIn(TEACHER, TEACHER_PASSWORD, true, TeacherMainActivity.class);
        openDrawerItem(main, R.id.nav_batches);
        RecyclerView list = main.findViewById(R.id.recycler);
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        // The teacher sees three batches, and the floating join button is gone.
        assertEquals(View.GONE, main.findViewById(R.id.fab).getVisibility());
    }
}
