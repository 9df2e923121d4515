/*
 * Drives the posts feed through Robolectric, signed in as a student or a teacher, and checks it by
 * reading each RecyclerView row back into one string of text, like count, comment count and media
 * kind, which the assertions compare with the P1–P4 constants. The helpers find the fragment
 * tagged "POST", click through the post sheet, its media picker and each post's popup menu, and
 * call the swipe-refresh listener directly. Tests change backend tables through Backend.exec to
 * add rows or to make loads and actions fail, so the order of steps inside a test matters: a table
 * renamed away must be renamed back before the retry that is expected to succeed.
 */
package app.melsavik.com.zaik_ar.post;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import app.melsavik.com.zaik_ar.AppTest;
import app.melsavik.com.zaik_ar.R;
import app.melsavik.com.zaik_ar.activity.MainActivity;
import app.melsavik.com.zaik_ar.activity.TeacherMainActivity;
import app.melsavik.com.zaik_ar.activity.VideoViewActivity;
import server.Backend;

/** The posts feed: listing, new posts with and without media, edit, delete, likes, comments, video. */
public class PostTest extends AppTest {

    /**
     * Expected rows in the posts(...) format, numbered oldest first. The first page shows P4, P3
     * and P2, and P1 appears only after load more. P1 carries 2 likes, 2 comments and a photo, and
     * P3 one like.
     */
    static final String P4 = "Reminder: bring your formula notebooks tomorrow.|0|0", P3 = "Great mock test today, thanks sir!|1|0",
            P2 = "Does anyone have notes for Kinematics?|0|0", P1 = "Welcome to the new session! The timetable is attached.|2|2|photo";

    /**
     * Root view of the fragment added under the tag "POST". If no fragment has that tag,
     * findFragmentByTag returns null and this throws a NullPointerException.
     */
    static View feed(AppCompatActivity main) {
        return main.getSupportFragmentManager().findFragmentByTag("POST").getView();
    }

    static RecyclerView list(AppCompatActivity main) {
        RecyclerView rv = feed(main).findViewById(R.id.recyclerview);
        // The list is returned only once the adapter holds at least one item, so callers do not
        // read it while the first page is still loading.
        waitFor(() -> rv.getAdapter().getItemCount() > 0);
        return rv;
    }

    /** Each row as "text|likes|comments[|photo|video]", the footer as "footer", scrolling each into view. */
    static List<String> posts(RecyclerView rv) {
        List<String> out = new ArrayList<>();
        // Loops to the adapter's item count, not the child count, so rows that are not laid out
        // yet are read too.
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            View v = row(rv, i);
            TextView c = v.findViewById(R.id.text_content);
            // A row without text_content is recorded as the footer. The tests click load_more on
            // that row.
            if (c == null) { out.add("footer"); continue; }
            String s = c.getText() + "|" + ((TextView) v.findViewById(R.id.text_like_counter)).getText() + "|"
                    + ((TextView) v.findViewById(R.id.text_comment_counter)).getText();
            // A visible preview means the post has media. The video view's visibility then chooses
            // "|video" or "|photo", so P1's row ends in "|photo" because its preview shows and its
            // video view does not.
            if (v.findViewById(R.id.preview).getVisibility() == View.VISIBLE)
                s += v.findViewById(R.id.video).getVisibility() == View.VISIBLE ? "|video" : "|photo";
            out.add(s);
        }
        return out;
    }

    static String at(RecyclerView rv, int i) {
        List<String> r = posts(rv);
        // Returns "" instead of throwing when the index is past the end, so a waitFor condition on
        // a row that does not exist yet is simply false.
        return i < r.size() ? r.get(i) : "";
    }

    static File file(String name, byte[] data) throws Exception {
        // Writes into the app's cache directory under the given name, replacing an earlier file
        // with that name, so the picker result can point at a real file: URI.
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Files.write(f.toPath(), data);
        return f;
    }

    static byte[] png() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A real 6×4 PNG encoded by ImageIO, so the app can decode the upload. The BitmapDrawable
        // checks later depend on this.
        ImageIO.write(new BufferedImage(6, 4, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    /** In the post sheet: add file, Photo (0) or Video (1), and the system picker returns the file. */
    static void pick(Activity main, Dialog sheet, int option, File f) {
        sheet.findViewById(R.id.add_file).performClick();
        // Idling lets the media options dialog open before it is fetched as the latest dialog.
        shadowOf(Looper.getMainLooper()).idle();
        ListView options = ShadowDialog.getLatestDialog().findViewById(R.id.media_options_list);
        // The row index is passed as both position and id. No row view is needed for the click.
        options.performItemClick(null, option, option);
        // Takes the picker intent the app started for a result and answers it with RESULT_OK and
        // the file's URI, as the system picker would.
        Intent chooser = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(main).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
        // Idles again so the result handler finishes before the caller submits the sheet.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void submit(Dialog sheet, String text) {
        ((EditText) sheet.findViewById(R.id.content)).setText(text);
        // Nothing is idled here. Each caller follows with runServices() or waitFor to see the
        // result.
        sheet.findViewById(R.id.submit).performClick();
    }

    /** The post's own menu: Edit (0) or Delete (1). */
    static void menu(View row, int index) {
        row.findViewById(R.id.more).performClick();
        // The menu is a popup window whose content view is a ListView. The looper is idled once so
        // the popup is shown, and again after the click so the chosen action starts.
        shadowOf(Looper.getMainLooper()).idle();
        ((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).performItemClick(null, index, index);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void pull(AppCompatActivity main) throws Exception {
        // SwipeRefreshLayout's private mListener field is read by reflection and called directly,
        // which starts a refresh without faking a drag. This depends on the support library
        // keeping that field name.
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(feed(main).findViewById(R.id.swipe_refersh))).onRefresh();
    }

    static byte[] get(String url) throws Exception {
        // Fetches a URL in full. The loop ends when read returns -1 at the end of the stream. It
        // is used to compare the bytes behind the player's URI with the uploaded clip.
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            for (int n; (n = in.read(b)) > 0; ) out.write(b, 0, n);
            return out.toByteArray();
        }
    }

    @Test
    public void studentFeedIsNewestFirstWithLoadMoreAndPullToRefresh() throws Exception {
        MainActivity main = signIn(STUDENT, STUDENT_PASSWORD, false, MainActivity.class);
        openDrawerItem(main, R.id.nav_post);
        RecyclerView rv = list(main);
        // First page of three, newest first, then the footer. The student's more button is hidden
        // on P4 and shown on P2, which is the student's own post.
        assertEquals(asList(P4, P3, P2, "footer"), posts(rv));
        assertEquals(View.INVISIBLE, row(rv, 0).findViewById(R.id.more).getVisibility());
        assertEquals(View.VISIBLE, row(rv, 2).findViewById(R.id.more).getVisibility());

        // a failed load more, then a retry: the same page
        Backend.exec("alter table post rename to post_off");
        row(rv, 3).findViewById(R.id.load_more).performClick();
        waitFor(() -> row(rv, 3).findViewById(R.id.load_more).getVisibility() == View.VISIBLE);
        Backend.exec("alter table post_off rename to post");
        row(rv, 3).findViewById(R.id.load_more).performClick();
        // Three posts, P1 and the footer make five rows.
        waitFor(() -> posts(rv).size() == 5);
        assertEquals(asList(P4, P3, P2, P1, "footer"), posts(rv));
        // A third page is empty, so a toast appears and the row count stays at five.
        row(rv, 4).findViewById(R.id.load_more).performClick();
        waitFor(() -> "No posts found!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(5, posts(rv).size());

        // Inserts a post newer than every other. The refresh reloads from the top with one page of
        // three, so P2 drops off until load more brings P2 and P1 back.
        Backend.exec("insert into post(post_id, branch_id, user_email, post_discription, time) values ('P2001', '1', ?, 'Class moved to 5 PM', '2024-06-05 10:00:00')",
                "vikram.singh@gmail.com");
        pull(main);
        waitFor(() -> posts(rv).size() == 4);
        assertEquals(asList("Class moved to 5 PM|0|0", P4, P3, "footer"), posts(rv));
        row(rv, 3).findViewById(R.id.load_more).performClick();
        waitFor(() -> posts(rv).size() == 6);
        assertEquals(asList(P2, P1, "footer"), posts(rv).subList(3, 6));
    }

    @Test
    public void teacherFeedFromTheDrawerLeavesTheEventBusWithTheScreen() {
        TeacherMainActivity main = signIn(TEACHER, TEACHER_PASSWORD, true, TeacherMainActivity.class);
        openDrawerItem(main, R.id.nav_post);
        RecyclerView rv = list(main);
        assertEquals(asList(P4, P3, P2, "footer"), posts(rv));
        // The teacher's more button shows on row 0 and is hidden on row 1, the reverse of what the
        // student sees on row 0.
        assertEquals(View.VISIBLE, row(rv, 0).findViewById(R.id.more).getVisibility());
        assertEquals(View.INVISIBLE, row(rv, 1).findViewById(R.id.more).getVisibility());
        Fragment post = main.getSupportFragmentManager().findFragmentByTag("POST");
        // Opening discussion replaces the feed, and the feed fragment must have left the default
        // EventBus by then.
        openDrawerItem(main, R.id.nav_discussion);
        assertFalse(EventBus.getDefault().isRegistered(post));
    }

    @Test
    public void newPostsWithTextPhotoAndVideoShowInTheFeed() throws Exception {
        MainActivity main = signIn(STUDENT, STUDENT_PASSWORD, false, MainActivity.class);
        RecyclerView rv = list(main);
        main.findViewById(R.id.fab).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        // Text of two spaces is refused: runServices() must find no service to run.
        submit(sheet, "  ");
        assertEquals(0, runServices());
        // A text post is sent through a service and then shows first in the feed with no likes or
        // comments.
        submit(sheet, "Text only post");
        runServices();
        waitFor(() -> at(rv, 0).equals("Text only post|0|0"));

        main.findViewById(R.id.fab).performClick();
        sheet = ShadowDialog.getLatestDialog();
        // Option 0 picks a photo, so the row shows the preview but not the video view.
        pick(main, sheet, 0, file("board.png", png()));
        submit(sheet, "Photo post");
        runServices();
        waitFor(() -> at(rv, 0).equals("Photo post|0|0|photo"));
        ImageView photo = row(rv, 0).findViewById(R.id.preview);
        // Waits until the preview in the photo row actually shows a decoded bitmap.
        waitFor(() -> photo.getDrawable() instanceof BitmapDrawable);

        // Any bytes will do for the clip, because they are only compared back and never played.
        byte[] clip = "a short clip".getBytes();
        main.findViewById(R.id.fab).performClick();
        sheet = ShadowDialog.getLatestDialog();
        pick(main, sheet, 1, file("clip.mp4", clip));
        submit(sheet, "Video post");
        runServices();
        waitFor(() -> at(rv, 0).equals("Video post|0|0|video"));
        assertEquals(asList("Video post|0|0|video", "Photo post|0|0|photo", "Text only post|0|0", "footer"), posts(rv));

        // Tapping a video preview starts VideoViewActivity. The URI given to its VideoView is
        // fetched and must return exactly the uploaded bytes.
        row(rv, 0).findViewById(R.id.preview).performClick();
        VideoViewActivity video = startNext(VideoViewActivity.class);
        assertArrayEquals(clip, get(shadowOf((VideoView) video.findViewById(R.id.video_view)).getVideoURIString()));
    }

    @Test
    public void ownPostIsEditedWithTextWithANewPhotoAndWithoutItThenDeleted() throws Exception {
        MainActivity main = signIn(STUDENT, STUDENT_PASSWORD, false, MainActivity.class);
        RecyclerView rv = list(main);
        // Row 2 is the student's own P2. Item 0 is Edit, which opens the sheet filled with the
        // post's current text.
        menu(row(rv, 2), 0);
        assertEquals("Does anyone have notes for Kinematics?", ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.content)).getText().toString());
        submit(ShadowDialog.getLatestDialog(), "Kinematics notes, anyone?");
        // A text-only edit updates the row in place with no runServices() call.
        waitFor(() -> at(rv, 2).equals("Kinematics notes, anyone?|0|0"));

        menu(row(rv, 2), 0);
        Dialog sheet = ShadowDialog.getLatestDialog();
        // Adding a photo during an edit goes through the service run, just like a new post.
        pick(main, sheet, 0, file("notes.png", png()));
        submit(sheet, "Kinematics notes attached");
        runServices();
        waitFor(() -> at(rv, 2).equals("Kinematics notes attached|0|0|photo"));
        ImageView photo = row(rv, 2).findViewById(R.id.preview);
        waitFor(() -> photo.getDrawable() instanceof BitmapDrawable);

        menu(row(rv, 2), 0);
        // Tapping the preview in the edit sheet drops the photo, so the saved post has no media.
        ShadowDialog.getLatestDialog().findViewById(R.id.preview).performClick();
        submit(ShadowDialog.getLatestDialog(), "Notes removed");
        waitFor(() -> at(rv, 2).equals("Notes removed|0|0"));

        // Item 1 deletes the post, leaving two posts and the footer. The refresh fills the first
        // page again, so P1 moves up.
        menu(row(rv, 2), 1);
        waitFor(() -> posts(rv).size() == 3);
        pull(main);
        waitFor(() -> posts(rv).size() == 4);
        assertEquals(asList(P4, P3, P1, "footer"), posts(rv));
    }

    @Test
    public void likeAndUnlikeMoveTheCount() throws Exception {
        MainActivity main = signIn(STUDENT, STUDENT_PASSWORD, false, MainActivity.class);
        RecyclerView rv = list(main);
        // Liking P2 raises its count from 0 to 1. Tapping P3, which already has the student's
        // like, brings its count from 1 to 0.
        row(rv, 2).findViewById(R.id.view_like).performClick();
        waitFor(() -> at(rv, 2).equals("Does anyone have notes for Kinematics?|1|0"));
        row(rv, 1).findViewById(R.id.view_like).performClick();
        waitFor(() -> at(rv, 1).equals("Great mock test today, thanks sir!|0|0"));
        // After a refresh the counts come from the server, which shows that both changes were
        // saved.
        pull(main);
        waitFor(() -> posts(rv).size() == 4);
        assertEquals(asList(P4, "Great mock test today, thanks sir!|0|0", "Does anyone have notes for Kinematics?|1|0", "footer"), posts(rv));
        // Unliking P2 brings the row back to exactly P2.
        row(rv, 2).findViewById(R.id.view_like).performClick();
        waitFor(() -> at(rv, 2).equals(P2));
    }

    @Test
    public void likeAndDeleteOfAPostRemovedMeanwhileFail() throws Exception {
        MainActivity main = signIn(STUDENT, STUDENT_PASSWORD, false, MainActivity.class);
        RecyclerView rv = list(main);
        // The post shown on row 2 is deleted only on the backend, so the feed still lists it and
        // both actions on it fail.
        Backend.exec("delete from post where post_id = 'P1002'");
        ImageView like = row(rv, 2).findViewById(R.id.view_like);
        like.performClick();
        // After the failed like, the icon is back to its "outline" tag and the count has not
        // moved.
        waitFor(() -> "outline".equals(like.getTag()));
        assertEquals(P2, at(rv, 2));
        menu(row(rv, 2), 1);
        // The delete fails with a toast, and all four rows stay.
        waitFor(() -> "Failed!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(4, posts(rv).size());
    }

    @Test
    public void commentsAreListedAndAdded() {
        MainActivity main = signIn(STUDENT, STUDENT_PASSWORD, false, MainActivity.class);
        RecyclerView rv = list(main);
        // P4 has no comments, so its sheet shows the empty message.
        row(rv, 0).findViewById(R.id.text_comment_counter).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        waitFor(() -> text(sheet.findViewById(R.id.no_data)).equals("No Comments Found!\n"));
        sheet.findViewById(R.id.close).performClick();

        // Load more brings P1 to row 3, and P1 has two comments.
        row(rv, 3).findViewById(R.id.load_more).performClick();
        waitFor(() -> posts(rv).size() == 5);
        row(rv, 3).findViewById(R.id.comment_parent).performClick();
        Dialog comments = ShadowDialog.getLatestDialog();
        RecyclerView crv = comments.findViewById(R.id.recyclerview);
        waitFor(() -> crv.getAdapter().getItemCount() == 2);
        assertTrue(text(row(crv, 0)).startsWith("Asha Rao\nThank you sir!\n"));
        assertTrue(text(row(crv, 1)).startsWith("Vikram Singh\nGot it.\n"));

        // Empty input is refused with a toast.
        comments.findViewById(R.id.send).performClick();
        assertEquals("Please enter some text", ShadowToast.getTextOfLatestToast());
        ((EditText) comments.findViewById(R.id.commentInput)).setText("Is it on the notice board too?");
        comments.findViewById(R.id.send).performClick();
        // The new comment is added last under the signed-in student's name, and its author image
        // must load as a bitmap.
        waitFor(() -> crv.getAdapter().getItemCount() == 3);
        assertTrue(text(row(crv, 2)).startsWith("Asha Rao\nIs it on the notice board too?\n"));
        ImageView author = row(crv, 2).findViewById(R.id.user_img);
        waitFor(() -> author.getDrawable() instanceof BitmapDrawable);
    }
}
