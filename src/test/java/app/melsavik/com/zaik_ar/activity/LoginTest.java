/*
 * Drives the Login activity under Robolectric against the Backend server and checks each path the
 * screen offers: input checks, student and teacher sign-in, failed attempts, password reset, the
 * enquiry form, calling a branch and logout. openLogin marks the intro as seen and then builds
 * Login. submit fills the form and idles the main looper. signInOn chains submit, the wait for
 * Login to finish and the building of the next started activity, and StartTest reuses it.
 * Server-side effects are checked through Backend.exec, where a returned count of 1 shows exactly
 * one matching row, and the delete removes it again.
 */
package app.melsavik.com.zaik_ar.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.google.firebase.auth.FirebaseAuth;

import app.melsavik.com.zaik_ar.AppTest;
import app.melsavik.com.zaik_ar.R;
import app.melsavik.com.zaik_ar.helper.DUMRPreferences;
import server.Backend;

/** The login screen: student and teacher sign-in, forgot password, enquiry, calling a branch, logout. */
public class LoginTest extends AppTest {

    /**
     * Spinner position 1 selects teacher and 0 selects student, which matches the member types
     * checked later ("0" teacher, "1" student).
     */
    static void submit(Login login, String email, String password, boolean teacher) {
        ((EditText) login.findViewById(R.id.emailLogin)).setText(email);
        ((EditText) login.findViewById(R.id.passwordLogin)).setText(password);
        ((Spinner) login.findViewById(R.id.dropdown)).setSelection(teacher ? 1 : 0);
        login.findViewById(R.id.btnLogin).performClick();
        // Idling runs the main-thread work the click posted, so validation messages are on screen
        // before the caller reads it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Signs in on a login screen already open and builds the main screen it opens. */
    static <T extends Activity> T signInOn(Login login, String email, String password, boolean teacher, Class<T> main) {
        submit(login, email, password, teacher);
        // Login finishing is the only sign here that sign-in succeeded, so this helper suits only
        // credentials that sign in. The next activity is built after that.
        waitFor(login::isFinishing);
        return startNext(main);
    }

    static Login openLogin() {
        // Without this flag Login opens the intro first, as StartTest's intro test shows, and the
        // test would leave the login screen.
        DUMRPreferences.saveIntroSession("true");
        return Robolectric.buildActivity(Login.class).setup().get();
    }

    static String headerName(Activity main) {
        // The name is read from the drawer's first header view and trimmed before comparing.
        return text(((NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(R.id.name)).trim();
    }

    static String screen(Activity activity) {
        // The decor view is the window's root, so its text covers every message shown anywhere on
        // the screen.
        return text(activity.getWindow().getDecorView());
    }

    @Test
    public void studentSignsInAfterTheInputChecks() {
        Login login = openLogin();
        // "asha.rao" has no domain, so the email check rejects it even though the password is
        // valid.
        submit(login, "asha.rao", STUDENT_PASSWORD, false);
        assertTrue(screen(login).contains("Please enter a valid email address"));
        // "abc" has 3 characters, below the 6 to 15 range the message states.
        submit(login, STUDENT, "abc", false);
        assertTrue(screen(login).contains("The password must have 6 to 15 characters"));
        // Neither rejected input finishes Login.
        assertFalse(login.isFinishing());

        MainActivity main = signInOn(login, STUDENT, STUDENT_PASSWORD, false, MainActivity.class);
        assertEquals("Asha Rao", headerName(main));
        // "1" is the student member type; the teacher test expects "0".
        assertEquals("1", DUMRPreferences.getMemberType());
        assertNotNull(FirebaseAuth.getInstance().getCurrentUser());
        // The chat sign-in completes after the main screen opens, so the status is polled rather
        // than read once.
        waitFor(() -> DUMRPreferences.getLoginStatus().equals("true"));
        // the chat account takes her password, not her email
        assertFalse(FirebaseAuth.getInstance().signInWithEmailAndPassword(STUDENT, STUDENT).isSuccessful());
        assertTrue(FirebaseAuth.getInstance().signInWithEmailAndPassword(STUDENT, STUDENT_PASSWORD).isSuccessful());
    }

    @Test
    public void teacherSignsIn() {
        // Spinner position 1 routes the same form to TeacherMainActivity instead of MainActivity.
        TeacherMainActivity main = signInOn(openLogin(), TEACHER, TEACHER_PASSWORD, true, TeacherMainActivity.class);
        assertEquals("Ravi Kumar", headerName(main));
        assertEquals("0", DUMRPreferences.getMemberType());
        // The session flag is "true" after success; the failed-attempt test expects it to stay
        // empty.
        assertEquals("true", DUMRPreferences.getSession());
        waitFor(() -> DUMRPreferences.getLoginStatus().equals("true")); // chat, with the stored password
    }

    @Test
    public void anUnknownEmailAWrongPasswordOrTypeKeepTheLoginScreenThenTheRightOneSignsInToChat() {
        Login login = openLogin();
        View status = login.findViewById(R.id.status_drawable);
        String vikram = "vikram.singh@gmail.com";
        // Each row holds email, password and type ("1" means teacher here). The rows are an
        // address the server does not know, a known address with a wrong password, and the
        // student's correct credentials with the teacher type selected.
        String[][] tries = {{"vikram.singh@example.com", "student2", "0"}, {vikram, "student9", "0"}, {STUDENT, STUDENT_PASSWORD, "1"}};
        for (String[] t : tries) {
            submit(login, t[0], t[1], t[2].equals("1"));
            // The reply comes asynchronously, and the status drawable turning visible marks the
            // end of each attempt. Login must still be open after it.
            waitFor(() -> status.getVisibility() == View.VISIBLE);
            assertFalse(login.isFinishing());
        }
        // No failed attempt saved a session.
        assertEquals("", DUMRPreferences.getSession());
        assertTrue(screen(login).contains("Unable to login"));
        // The known address signs in with student2, the password first tried with the unknown
        // address, and then also signs in to chat.
        signInOn(login, vikram, "student2", false, MainActivity.class);
        waitFor(() -> DUMRPreferences.getLoginStatus().equals("true"));
    }

    @Test
    public void forgotPasswordForAnExistingAndAnUnknownEmail() throws Exception {
        Login login = openLogin();
        login.findViewById(R.id.reset).performClick();
        // The latest dialog is the reset dialog opened by the click just before.
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText email = dialog.findViewById(R.id.text);
        email.setText("asha.rao");
        // The malformed address gets the same message as on the login form, this time as a toast.
        dialog.findViewById(R.id.submit).performClick();
        assertEquals("Please enter a valid email address", ShadowToast.getTextOfLatestToast());
        email.setText(STUDENT);
        dialog.findViewById(R.id.submit).performClick();
        waitFor(() -> "Check your mailbox!".equals(ShadowToast.getTextOfLatestToast()));
        // Exactly one reset request row must exist for the address; deleting it checks that and
        // removes the row.
        assertEquals(1, Backend.exec("delete from reset_request where email = ?", STUDENT));
        email.setText("nobody.here@example.com");
        dialog.findViewById(R.id.submit).performClick();
        // An address with no account gets the retry toast instead of the mailbox message.
        waitFor(() -> "Try again later!".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Taps the enquiry button until the form's branch list has come from the server. */
    static Dialog openEnquiry(Login login) {
        // A one-element array lets the lambda hand the found dialog back out.
        Dialog[] form = new Dialog[1];
        // The button is clicked again on each poll because the branch list comes from the server,
        // and a form opened before it arrives has no adapter on its spinner.
        waitFor(() -> {
            login.findViewById(R.id.btnEnquirenow).performClick();
            form[0] = ShadowDialog.getLatestDialog();
            return ((Spinner) form[0].findViewById(R.id.branchList)).getAdapter() != null;
        });
        return form[0];
    }

    @Test
    public void enquiryWithABranchAndADateOfBirth() throws Exception {
        Dialog form = openEnquiry(openLogin());
        Spinner branch = form.findViewById(R.id.branchList);
        // There are two branches. Position 1, City Branch, is chosen later and is stored as branch
        // id "2", as the final delete shows.
        assertEquals(2, branch.getAdapter().getCount());
        assertEquals("City Branch, Mumbai", branch.getAdapter().getItem(1));
        int[] fields = {R.id.enqName, R.id.enqPhone, R.id.enqMail, R.id.enqCourse, R.id.enqParentName, R.id.enqParentMobile};
        String[] values = {"Meera Joshi", "9811122233", "meera@gmail.com", "Medical", "Anil Joshi", "9811122244"};
        for (int i = 0; i < fields.length; i++) ((EditText) form.findViewById(fields[i])).setText(values[i]);
        form.findViewById(R.id.enqSubmit).performClick();
        // All text fields are filled but no date of birth is set, so submit is refused.
        assertEquals("Select a valid date of birth!", ShadowToast.getTextOfLatestToast());

        form.findViewById(R.id.enqDOB).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, so month 2 is March. The field then shows day-month-year
        // with the month plus one, giving 9-3-2007.
        picker.updateDate(2007, 2, 9);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the date-set callback write the field before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("9-3-2007", ((TextView) form.findViewById(R.id.enqDOB)).getText().toString());
        branch.setSelection(1);
        form.findViewById(R.id.enqSubmit).performClick();
        waitFor(() -> "We will contact you soon".equals(ShadowToast.getTextOfLatestToast()));
        // The row is matched on name, the formatted date, branch id "2" for list position 1 and
        // the parent mobile.
        assertEquals(1, Backend.exec("delete from enquiry where student_name = ? and dob = ? and branch_id = ? and parent_mobile = ?",
                "Meera Joshi", "9-3-2007", "2", "9811122244"));
    }

    @Test
    public void callABranchFromTheList() {
        Login login = openLogin();
        // Opening the enquiry waits until the branches have loaded from the server, and dismissing
        // it leaves Login free for the call button.
        openEnquiry(login).dismiss();
        login.findViewById(R.id.btnCallnow).performClick();
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.list);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Main Branch, Pune", list.getAdapter().getItem(0));
        // Tapping position 1 starts a call intent with that branch's number.
        shadowOf(list).performItemClick(1);
        Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:9800000002", call.getDataString());
    }

    @Test
    public void logoutFromBothDrawers() {
        // The loop runs once with the student drawer and once with the teacher drawer.
        for (boolean teacher : new boolean[]{false, true}) {
            Activity main = teacher ? signIn(TEACHER, TEACHER_PASSWORD, true, TeacherMainActivity.class)
                    : signIn(STUDENT, STUDENT_PASSWORD, false, MainActivity.class);
            openDrawerItem(main, R.id.nav_logout);
            assertTrue(main.isFinishing());
            // Logout clears both the session flag and the stored email.
            assertEquals("", DUMRPreferences.getSession());
            assertEquals("", DUMRPreferences.getEmail());
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // Logout opens Login as the next activity.
            assertEquals(Login.class.getName(), next.getComponent().getClassName());
        }
    }
}
