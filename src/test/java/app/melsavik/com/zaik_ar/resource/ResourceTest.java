/*
 * Robolectric tests of the resources screen, run against Backend through the sign-in and drawer
 * helpers of AppTest. A student sees resources split into tabs by type on the bottom bar, and
 * split by batch through a dropdown. Tapping a document or image saves it under the public
 * Downloads folder, in a ZAIK AR subfolder, with a toast and a notification. Other cases cover a
 * second batch with its own list, a link that cannot be downloaded, a failing batch request after
 * the screen is left, and a teacher reaching the same list.
 */
package app.melsavik.com.zaik_ar.resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Environment;
import android.view.View;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import app.melsavik.com.zaik_ar.AppTest;
import app.melsavik.com.zaik_ar.R;
import app.melsavik.com.zaik_ar.activity.MainActivity;
import app.melsavik.com.zaik_ar.activity.TeacherMainActivity;
import server.Backend;

/**
 * Robolectric runs every test here on a screen 1600dp high.
 */
@Config(qualifiers = "h1600dp")
public class ResourceTest extends AppTest {

    /**
     * The tests expect a download named name to land at Downloads/ZAIK AR/<name> in public
     * external storage, and read or check this file after tapping a row.
     */
    static File saved(String name) {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "ZAIK AR/" + name);
    }

    @Test
    public void resourcesByTypeAndTapDownloadsWithNotification() throws Exception {
        MainActivity main = signIn(STUDENT, STUDENT_PASSWORD, false, MainActivity.class);
        openDrawerItem(main, R.id.nav_resource);
        View list = main.findViewById(R.id.resource), bar = main.findViewById(R.id.navigation);
        // The audio tab opens first, so the audio entry shows and the document entry does not.
        // Backend's getResources returns every resource row with its type, course and batch, so
        // this split is made by the app.
        await(() -> text(list).contains("Lecture 1 audio"));
        assertFalse(text(list).contains("Kinematics notes"));

        // Switching to the document tab swaps the list: both document entries appear and the audio
        // one goes away.
        bar.findViewById(R.id.doc).performClick();
        await(() -> text(list).contains("Kinematics notes"));
        assertTrue(text(list).contains("Syllabus outline"));
        assertFalse(text(list).contains("Lecture 1 audio"));

        tap(list, "Kinematics notes");
        // The toast is awaited before the file is read, so the read does not start before the
        // download reports completion.
        await(() -> "Download completed!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Kinematics notes: v = u + at, s = ut + at^2/2.",
                new String(Files.readAllBytes(saved("notes.txt").toPath()), StandardCharsets.UTF_8));
        // Exactly one notification is expected, titled with the saved file name, notes.txt, not
        // the display name.
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("notes.txt", shown.get(0).extras.getString(Notification.EXTRA_TITLE));

        bar.findViewById(R.id.image).performClick();
        await(() -> text(list).contains("Motion graphs"));
        tap(list, "Motion graphs");
        // File.length() is 0 for a file that does not exist, so this waits until the image is
        // saved and has content.
        await(() -> saved("chart.png").length() > 0);
    }

    @Test
    public void anotherBatchShowsItsOwnResourcesAndAMissingFileFails() throws Exception {
        // Adds a document for batch B102 whose link, gone.pdf, the test expects not to download.
        // The row goes in before sign-in, so the resource list fetched afterwards already contains
        // it.
        Backend.exec("insert into resource(display_name, yr, mon, type, link, course, batch) values (?, ?, ?, ?, ?, ?, ?)",
                "Old worksheet", "2023", "May", "Document", "gone.pdf", "C1", "B102");
        MainActivity main = signIn(STUDENT, STUDENT_PASSWORD, false, MainActivity.class);
        openDrawerItem(main, R.id.nav_resource);
        View list = main.findViewById(R.id.resource), bar = main.findViewById(R.id.navigation);
        await(() -> text(list).contains("Lecture 1 audio"));

        ((Spinner) main.findViewById(R.id.batch_dropdown)).setSelection(1);
        // With the dropdown on the second batch, the audio tab has nothing: the no_data view shows
        // and the list holds no text.
        await(() -> main.findViewById(R.id.no_data).getVisibility() == View.VISIBLE);
        assertEquals("", text(list));

        bar.findViewById(R.id.doc).performClick();
        await(() -> text(list).contains("Limits formula sheet"));
        assertFalse(text(list).contains("Kinematics notes"));
        // Backend serves a file only if it exists under its uploads/ or web_admin/ folders and
        // otherwise answers 404. The test expects the app to show "Error!" and to leave no
        // gone.pdf in Downloads.
        tap(list, "Old worksheet");
        await(() -> "Error!".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(saved("gone.pdf").exists());
    }

    @Test
    public void aFailedBatchReplyAfterLeavingIsQuiet() throws Exception {
        MainActivity main = signIn(STUDENT, STUDENT_PASSWORD, false, MainActivity.class);
        // Dropping this column after sign-in makes Backend's userbatchData query, which selects
        // b.schedule, throw. Its handler then answers 500. No assertion follows openAndGoBack, so
        // only something thrown can fail this test.
        Backend.exec("alter table batch drop column schedule");
        openAndGoBack(main, R.id.nav_resource);
    }

    @Test
    public void teacherReachesResourcesFromTheDrawer() {
        TeacherMainActivity teacher = signIn(TEACHER, TEACHER_PASSWORD, true, TeacherMainActivity.class);
        openDrawerItem(teacher, R.id.nav_resource);
        View list = teacher.findViewById(R.id.resource);
        // Backend's getResources takes no parameters, so the teacher gets the same rows as the
        // student.
        await(() -> text(list).contains("Lecture 1 audio"));
    }
}
