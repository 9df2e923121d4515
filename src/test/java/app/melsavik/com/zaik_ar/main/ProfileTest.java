/*
 * Robolectric tests of the profile screen for both the student and the teacher, opened from the
 * drawer after sign-in. Fields are edited through dialogs with typeInDialog and pickInDialog, and
 * images arrive through pick. Each change is then checked on the server with has(), on the device
 * through DUMRPreferences, and in the drawer header. changePassword goes through the password
 * dialogs from a wrong old password, through a too-short new one, to a saved one, and leave checks
 * that Back takes the profile fragment off EventBus. Further tests cover a password changed on the
 * server behind the session, leaving the profile before the server answers, and an upload made
 * with the server stopped.
 */
package app.melsavik.com.zaik_ar.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.firebase.auth.FirebaseAuth;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import app.melsavik.com.zaik_ar.R;
import app.melsavik.com.zaik_ar.activity.MainActivity;
import app.melsavik.com.zaik_ar.activity.TeacherMainActivity;
import app.melsavik.com.zaik_ar.helper.DUMRPreferences;
import server.Backend;

public class ProfileTest extends MainScreens {

    static void toast(String expected) {
        // Polls the latest toast until it equals the expected text, since it follows a server
        // reply instead of appearing at once.
        waitFor(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Checks the old password, refuses a short new one, then saves a new one on the server, on the device and for the chat account. */
    static void changePassword(View profile, String old, String tooShort, String fresh) {
        // The old password is checked first: the old password with an "x" added must fail with a
        // toast, and only the correct one leads to the new-password dialog with its update button.
        profile.findViewById(R.id.password_container).performClick();
        typeInDialog(R.id.password, old + "x", R.id.submit);
        assertEquals("Password Verification Failed", ShadowToast.getTextOfLatestToast());
        typeInDialog(R.id.password, old, R.id.submit);
        // A short new password is refused with the length toast; both callers pass five characters
        // here, "abc12" and "12345".
        typeInDialog(R.id.password, tooShort, R.id.update);
        assertEquals("Enter some text or invalid length", ShadowToast.getTextOfLatestToast());
        typeInDialog(R.id.password, fresh, R.id.update);
        // The users row is found by the email stored on the device and must hold the new password
        // before the device's stored password is checked.
        waitFor(() -> has("users", "password = ? and email = ?", fresh, DUMRPreferences.getEmail()));
        waitFor(() -> fresh.equals(DUMRPreferences.getEmailPassword()));
        // the chat account follows: the main screen's next chat sign-in takes the stored password
        assertTrue(FirebaseAuth.getInstance().signInWithEmailAndPassword(DUMRPreferences.getEmail(), fresh).isSuccessful());
    }

    /** Leaves the profile by Back: the screen no longer hears of picked photos. */
    static void leave(FragmentActivity main) {
        // The fragment is fetched before Back, so the same object is the one checked after the
        // profile has been left.
        Fragment profile = main.getSupportFragmentManager().findFragmentByTag("PROFILE");
        main.onBackPressed();
        assertFalse(EventBus.getDefault().isRegistered(profile));
    }

    @Test
    public void studentSeesEditsAndSavesProfileAndPassword() {
        MainActivity main = signIn(STUDENT, STUDENT_PASSWORD, false, MainActivity.class);
        // Waits for the father's name so the profile opens with the sign-in's data already on the
        // device.
        waitFor(() -> DUMRPreferences.getFatherName().equals("Mohan Rao"));
        openDrawerItem(main, R.id.nav_proflie);
        View profile = main.getSupportFragmentManager().findFragmentByTag("PROFILE").getView();
        String shown = text(profile);
        // Every listed value must occur in the profile's text, including the referral id line and
        // the days left on the subscription.
        for (String s : new String[]{"Asha Rao", STUDENT, "Referal id - REF100", "9876543210", "Engineering", "14-6-2006", "Female",
                "Pune", "Maharashtra", "General", "Indian", "Mohan Rao", "Subscription ends in 30 days"})
            assertTrue(s + " in " + shown, shown.contains(s));

        // Name and city are typed into a text dialog and the category is chosen from a list by its
        // label. A single tap on update follows, after which the server row must hold all three
        // values.
        profile.findViewById(R.id.user_container).performClick();
        typeInDialog(R.id.text, "Asha R. Kulkarni", R.id.submit);
        profile.findViewById(R.id.city_container).performClick();
        typeInDialog(R.id.text, "Mumbai", R.id.submit);
        profile.findViewById(R.id.category_container).performClick();
        pickInDialog("OBC 2");
        profile.findViewById(R.id.update).performClick();
        toast("Profile updated successfully");
        assertTrue(has("users", "name = ? and city = ? and category = ? and email = ?", "Asha R. Kulkarni", "Mumbai", "OBC 2", STUDENT));
        // The drawer header must show the new name as well, read right after the success toast.
        assertEquals("Asha R. Kulkarni", text(header(main).findViewById(R.id.name)).trim());

        // The new password "asha2026" becomes the stored one, and the success toast is awaited
        // only after changePassword's checks.
        changePassword(profile, STUDENT_PASSWORD, "abc12", "asha2026");
        toast("Password updated successfully");
        leave(main);
    }

    @Test
    public void studentNewPhotoIsUploadedAndShownInTheHeader() throws Exception {
        MainActivity main = signIn(STUDENT, STUDENT_PASSWORD, false, MainActivity.class);
        openDrawerItem(main, R.id.nav_proflie);
        // The add button opens a picker, which pick answers with vikram.png; the upload button of
        // the dialog that follows sends it.
        main.getSupportFragmentManager().findFragmentByTag("PROFILE").getView().findViewById(R.id.add).performClick();
        pick(main, "vikram.png");
        dialog().findViewById(R.id.upload).performClick();
        ImageView photo = header(main).findViewById(R.id.imageView);
        waitFor(() -> {
            // The loop runs runServices on each pass until the header photo's top-left pixel
            // equals VIKRAM_PNG.
            runServices();
            return colour(photo) == VIKRAM_PNG;
        });
        // The server row must name the same image as DUMRPreferences.getUserImage(), so the device
        // and the server agree on the new photo.
        assertTrue(has("users", "profile_photo = ? and email = ?", DUMRPreferences.getUserImage(), STUDENT));
    }

    @Test
    public void teacherEditsProfileWithACategoryAndChangesPassword() {
        TeacherMainActivity main = signIn(TEACHER, TEACHER_PASSWORD, true, TeacherMainActivity.class);
        waitFor(() -> DUMRPreferences.getTeacherQualification().equals("M.Sc Physics"));
        openDrawerItem(main, R.id.nav_proflie);
        View profile = main.getSupportFragmentManager().findFragmentByTag("PROFILE").getView();
        profile.findViewById(R.id.subject_container).performClick();
        typeInDialog(R.id.text, "Applied Physics", R.id.submit);
        profile.findViewById(R.id.category_container).performClick();
        // The teacher's category list comes from the server, so the test waits until the dialog
        // shows its three entries before picking one.
        waitFor(() -> dialog().findViewById(R.id.list) != null && ((ListView) dialog().findViewById(R.id.list)).getCount() == 3);
        pickInDialog("Mathematics");
        profile.findViewById(R.id.update).performClick();
        toast("Profile updated successfully");
        // Picking "Mathematics" stores its id "TC2" in the server row, while the device keeps the
        // category's name.
        assertTrue(has("users", "subject = ? and category_id = ? and email = ?", "Applied Physics", "TC2", TEACHER));
        assertEquals("Mathematics", DUMRPreferences.getUserCategory());

        changePassword(profile, TEACHER_PASSWORD, "12345", "ravi2026");
        leave(main);
    }

    /** The password was changed on another device: the one this device checks is not the server's, which refuses the change. */
    @Test
    public void passwordChangeWithAPasswordTheServerNoLongerHasFails() throws Exception {
        // Runs once as the student and once as the teacher, changing the server password behind
        // the signed-in session each time.
        for (Class<? extends FragmentActivity> type : Arrays.asList(MainActivity.class, TeacherMainActivity.class)) {
            boolean teacher = type == TeacherMainActivity.class;
            String email = teacher ? TEACHER : STUDENT, password = teacher ? TEACHER_PASSWORD : STUDENT_PASSWORD;
            FragmentActivity main = signIn(email, password, teacher, type);
            // Exactly one users row must change, so the password the device knows no longer
            // matches the server's.
            assertEquals(1, Backend.exec("update users set password = 'elsewhere1' where email = ?", email));
            openDrawerItem(main, R.id.nav_proflie);
            main.getSupportFragmentManager().findFragmentByTag("PROFILE").getView().findViewById(R.id.password_container).performClick();
            // The device's old password passes the check and opens the new-password dialog, which
            // is kept in fresh so the test can see it close.
            typeInDialog(R.id.password, password, R.id.submit);
            Dialog fresh = dialog();
            typeInDialog(R.id.password, "mine2026", R.id.update);
            waitFor(() -> !fresh.isShowing());
            // After the refused change the server still holds "elsewhere1" and the device still
            // holds the sign-in password.
            assertTrue(has("users", "password = ? and email = ?", "elsewhere1", email));
            assertEquals(password, DUMRPreferences.getEmailPassword());
        }
    }

    /** The teacher saves the profile, asks for the categories and leaves before the server answers: the device keeps what was saved. */
    @Test
    public void teacherLeavesTheProfileBeforeTheServerAnswers() {
        TeacherMainActivity main = signIn(TEACHER, TEACHER_PASSWORD, true, TeacherMainActivity.class);
        openDrawerItem(main, R.id.nav_proflie);
        View profile = main.getSupportFragmentManager().findFragmentByTag("PROFILE").getView();
        profile.findViewById(R.id.subject_container).performClick();
        typeInDialog(R.id.text, "Applied Physics", R.id.submit);
        // Update is tapped and the category list requested before Back leaves the profile at once.
        // The subject must still reach DUMRPreferences afterwards.
        profile.findViewById(R.id.update).performClick();
        profile.findViewById(R.id.category_container).performClick();
        main.onBackPressed();
        waitFor(() -> DUMRPreferences.getTeacherSubject().equals("Applied Physics"));
        settle();
    }

    /** An upload that fails with no answer from the server (the network is gone) closes its dialog. */
    @Test
    public void teacherDocumentUploadWithNoAnswerClosesItsDialog() throws Exception {
        TeacherMainActivity main = signIn(TEACHER, TEACHER_PASSWORD, true, TeacherMainActivity.class);
        openDrawerItem(main, R.id.nav_proflie);
        main.getSupportFragmentManager().findFragmentByTag("PROFILE").getView().findViewById(R.id.id_container).performClick();
        pick(main, "ravi.png");
        Dialog upload = dialog();
        // The Backend is stopped after the picker is answered and before upload is tapped, so the
        // upload gets no answer; polling runServices until the dialog hides shows that this
        // failure closes it.
        Backend.stop();
        upload.findViewById(R.id.upload).performClick();
        waitFor(() -> {
            runServices();
            return !upload.isShowing();
        });
    }

    @Test
    public void teacherUploadsPictureIdDocumentAndQualification() throws Exception {
        TeacherMainActivity main = signIn(TEACHER, TEACHER_PASSWORD, true, TeacherMainActivity.class);
        openDrawerItem(main, R.id.nav_proflie);
        View profile = main.getSupportFragmentManager().findFragmentByTag("PROFILE").getView();

        // Three uploads run in turn: photo, ID document and qualification document. Each is
        // picked, uploaded and awaited before the next one starts.
        profile.findViewById(R.id.add).performClick();
        pick(main, "kiran.png");
        dialog().findViewById(R.id.upload).performClick();
        ImageView photo = header(main).findViewById(R.id.imageView);
        waitFor(() -> {
            runServices();
            return colour(photo) == KIRAN_PNG;
        });

        // the ID document, after the user first changes the picked file
        assertEquals("Please upload a file", text(profile.findViewById(R.id.user_id)).trim());
        profile.findViewById(R.id.id_container).performClick();
        pick(main, "ravi.png");
        // The change button opens a second picker, so the file that is uploaded is asha.png, not
        // the first pick. The label must then read "Click for preview".
        dialog().findViewById(R.id.change).performClick();
        pick(main, "asha.png");
        dialog().findViewById(R.id.upload).performClick();
        waitFor(() -> {
            runServices();
            return text(profile.findViewById(R.id.user_id)).trim().equals("Click for preview");
        });

        profile.findViewById(R.id.qualification_doc_container).performClick();
        pick(main, "vikram.png");
        dialog().findViewById(R.id.upload).performClick();
        waitFor(() -> {
            runServices();
            return text(profile.findViewById(R.id.user_qualification_doc)).trim().equals("Click for preview");
        });
        // Both stored document names must be set on the device and must match, together, the
        // teacher's row on the server.
        waitFor(() -> !DUMRPreferences.getIdDocument().isEmpty() && !DUMRPreferences.getQualificationDoc().isEmpty());
        assertTrue(has("users", "id_document = ? and qualification_document = ? and email = ?",
                DUMRPreferences.getIdDocument(), DUMRPreferences.getQualificationDoc(), TEACHER));
    }
}
