/*
 * Drives the discussion screens of the student and teacher main activities under Robolectric
 * against the test Backend. The tests cover listing and paging, asking, editing and deleting,
 * commenting, and filtering by tag or search. Every test signs in, opens a drawer item and then
 * polls with waitFor, because lists, tags and uploads all arrive asynchronously and an earlier
 * check would see the old screen. The helpers read the fragment currently in R.id.container, so
 * list and screen always mean whatever is showing now: the discussion list, one discussion with
 * its comments, or a tag's list. Some tests first change the database through Backend.exec, either
 * to add rows or to make loads fail by renaming the discussion table. Row contents are compared as
 * the text helpers join them, one line per text, each with a trailing newline.
 */
package app.melsavik.com.zaik_ar.discussion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import net.gotev.uploadservice.UploadService;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import app.melsavik.com.zaik_ar.AppTest;
import app.melsavik.com.zaik_ar.R;
import app.melsavik.com.zaik_ar.activity.ImagePicker;
import app.melsavik.com.zaik_ar.activity.MainActivity;
import app.melsavik.com.zaik_ar.activity.TeacherMainActivity;
import droidninja.filepicker.FilePickerActivity;
import server.Backend;

/** Discussions: list, ask, edit and delete, the discussion with its comments, my discussions, tag filters. */
public class DiscussionTest extends AppTest {

    // ---- helpers ----

    /** The row of a list whose text holds the given text. */
    static View row(RecyclerView list, String holds) {
        // Only the child views the RecyclerView holds right now are searched, after lay, so a row
        // off screen is not found and the AssertionError shows the whole list's text instead.
        lay(list);
        // Matching is by substring and the first child wins, so "Doubt session" also finds the row
        // retitled "Doubt session on Sunday".
        for (int i = 0; i < list.getChildCount(); i++)
            if (text(list.getChildAt(i)).contains(holds)) return list.getChildAt(i);
        throw new AssertionError("no row with " + holds + " in\n" + text(list));
    }

    /** The view of the screen the main activity shows now. */
    static View screen(FragmentActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.container).getView();
    }

    /** Waits until the main activity shows the screen of this fragment tag. */
    static void at(FragmentActivity main, String tag) {
        // Polls until the fragment transaction has run; tag.equals is on the left because getTag
        // can be null. The tags the tests wait for are DISCUSSION, VIEW_DISCUSSION and
        // TAG_FRAGMENT.
        waitFor(() -> tag.equals(main.getSupportFragmentManager().findFragmentById(R.id.container).getTag()));
    }

    static Fragment shown(FragmentActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * R.id.recycler is looked up in whichever screen is shown, so on VIEW_DISCUSSION this returns
     * the comment list and on TAG_FRAGMENT the tag's discussions.
     */
    static RecyclerView list(FragmentActivity main) {
        return screen(main).findViewById(R.id.recycler);
    }

    static String toast() {
        // Only the most recent toast is read, so a wait for a message such as "Done" passes on the
        // latest toast with that text, whichever action raised it.
        return ShadowToast.getTextOfLatestToast();
    }

    /** Opens a discussion row's menu and picks an item of it. */
    static void menu(View row, int itemId) {
        // Clicking the row's more button shows a popup menu, which Robolectric records as the
        // application's latest popup window.
        row.findViewById(R.id.more).performClick();
        ListView items = find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), ListView.class);
        // The popup's adapter holds MenuItem objects; the item is matched by id and clicked with
        // its position passed as both position and id.
        for (int i = 0; i < items.getAdapter().getCount(); i++)
            if (((MenuItem) items.getAdapter().getItem(i)).getItemId() == itemId) {
                items.performItemClick(null, i, i);
                return;
            }
        fail("no menu item " + itemId);
    }

    static File photo(String name) throws Exception {
        // Files go under DCIM in external storage so the file picker lists them; mkdirs is needed
        // because that folder need not exist, and the written bytes only give the file some
        // content.
        File f = new File(Environment.getExternalStorageDirectory(), "DCIM/" + name);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), ("photo " + name).getBytes());
        return f;
    }

    /** Plays Android's part for the uploads the app started: runs each in UploadService and waits for the end. */
    static void runUploads() {
        // Services must run before the wait, since the task list only empties as UploadService
        // finishes each upload; tests call this after submitting anything that carries files.
        runServices();
        waitFor(() -> UploadService.getTaskList().isEmpty());
    }

    /** Fills and sends the ask (or edit) sheet; course names are chosen in the course dialog when given. */
    static void fill(Dialog sheet, String title, String content, String... courses) {
        ((EditText) sheet.findViewById(R.id.title)).setText(title);
        ((EditText) sheet.findViewById(R.id.content)).setText(content);
        // Title and content are replaced on every call. With no course names the course dialog is
        // left untouched, so the sheet keeps the courses it already had, which the edit steps rely
        // on.
        if (courses.length > 0) {
            sheet.findViewById(R.id.spinner_course).performClick();
            // The course spinner opens its own dialog, which is then the latest dialog; each name
            // is tapped in its list before submit closes the choice.
            Dialog dialog = ShadowDialog.getLatestDialog();
            for (String c : courses) tap(dialog.findViewById(R.id.recyclerview), c);
            dialog.findViewById(R.id.submit).performClick();
        }
    }

    static MainActivity open(int navItem) {
        // The list counts as loaded only once its "Load more" row appears.
        MainActivity main = signIn(STUDENT, STUDENT_PASSWORD, false, MainActivity.class);
        openDrawerItem(main, navItem);
        waitFor(() -> rows(list(main)).contains("Load more"));
        return main;
    }

    // ---- jobs ----

    @Test
    @SuppressWarnings("unchecked")
    public void listPagesWithCountsAndATapCountsAViewAndOpensTheDiscussion() {
        // The first page holds "Tips for NEET biology?", "Doubt session this Saturday" and "Best
        // books", while "relative velocity" only arrives with the next page.
        MainActivity main = open(R.id.nav_discussion);
        String page = rows(list(main));
        assertTrue(page, page.contains("Tips for NEET biology?") && page.contains("Doubt session this Saturday"));
        assertFalse(page, page.contains("relative velocity"));
        // an anonymous discussion keeps its title and hides its author; 1 comment, 1 view
        String anonymous = text(row(list(main), "Best books"));
        // Row text reads author, title, content, comment count and view count, one per line; here
        // the author line is "Anoynamus", with 1 comment and 1 view.
        assertTrue(anonymous, anonymous.startsWith("Anoynamus\n")
                && anonymous.endsWith("\nBest books for JEE Maths?\nPlease suggest books for calculus.\n1\n1\n"));
        // a row that showed an author's photo, recycled for the anonymous discussion, shows the default avatar
        RecyclerView rows = list(main);
        // Binding the named row's holder straight to the anonymous discussion's position does what
        // recycling does; waiting for the author's bitmap first makes sure the later change of
        // drawable comes from this bind.
        RecyclerView.ViewHolder named = rows.getChildViewHolder(row(rows, "Tips for NEET biology?"));
        ImageView avatar = named.itemView.findViewById(R.id.user_img);
        waitFor(() -> avatar.getDrawable() instanceof BitmapDrawable);
        Drawable photo = avatar.getDrawable();
        ((RecyclerView.Adapter<RecyclerView.ViewHolder>) rows.getAdapter()).onBindViewHolder(named, rows.getChildAdapterPosition(row(rows, "Best books")));
        waitFor(() -> avatar.getDrawable() != photo);

        // The second page adds "relative velocity" with 2 comments and 2 views; a further Load
        // more finds nothing and only toasts.
        tap(list(main), "Load more");
        waitFor(() -> rows(list(main)).contains("relative velocity"));
        assertTrue(text(row(list(main), "relative velocity")).endsWith("frames of reference.\n2\n2\n"));
        tap(list(main), "Load more");
        waitFor(() -> "No more discussions found!".equals(toast()));

        // Media and comments load separately, so the wait covers both: one media item and the
        // comment "That helped, thanks.".
        row(list(main), "relative velocity").findViewById(R.id.parent).performClick();
        at(main, "VIEW_DISCUSSION");
        waitFor(() -> ((RecyclerView) screen(main).findViewById(R.id.media_list)).getAdapter().getItemCount() == 1
                && rows(list(main)).contains("That helped, thanks."));
        View view = screen(main);
        assertEquals("Asha Rao", text(view.findViewById(R.id.name)).trim());
        assertEquals("Total Views : 2", text(view.findViewById(R.id.total_views)).trim());
        assertTrue(rows(list(main)).contains("Pick the frame in which one body is at rest."));
        assertTrue(rows(view.findViewById(R.id.tags_recycler)).contains("Engineering"));

        // back on the list, the discussion counts this reader's view
        view.findViewById(R.id.close).performClick();
        // Closing returns to DISCUSSION, which reloads from the first page, so Load more is tapped
        // again; the view count has gone from 2 to 3 for this reader's visit, while the comment
        // count stays 2.
        at(main, "DISCUSSION");
        waitFor(() -> rows(list(main)).contains("Load more"));
        tap(list(main), "Load more");
        waitFor(() -> rows(list(main)).contains("relative velocity"));
        assertTrue(text(row(list(main), "relative velocity")).endsWith("frames of reference.\n2\n3\n"));
    }

    @Test
    public void askChecksEmptyFieldsThenSavesTagsAnonymityAndFiles() throws Exception {
        MainActivity main = open(R.id.nav_discussion);
        // Submit checks content first, then title, then course, so each empty field shows its
        // message in turn: everything empty gives the content message, and a missing title gives
        // the title message.
        screen(main).findViewById(R.id.ask).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.submit).performClick();
        assertEquals("Content is required", toast());
        fill(sheet, "", "Which chapters come in the mock test?");
        sheet.findViewById(R.id.submit).performClick();
        assertEquals("Title is required", toast());
        fill(sheet, "Mock test syllabus", "Which chapters come in the mock test?");
        sheet.findViewById(R.id.submit).performClick();
        assertEquals("Please select a course!", toast());

        // Courses chosen in the dialog appear as tags in the order they were picked.
        fill(sheet, "Mock test syllabus", "Which chapters come in the mock test?", "Engineering", "Foundation");
        assertTrue(rows(sheet.findViewById(R.id.tag_recyclerview)).contains("Engineering\nFoundation"));
        ((CheckBox) sheet.findViewById(R.id.anonymous)).setChecked(true);

        // two photos through the picker
        File a = photo("syllabus1.png"), b = photo("syllabus2.png");
        // add_file starts ImagePicker, and option 0 starts the file picker; the test builds that
        // picker itself from the captured intent, since Robolectric starts no activity.
        sheet.findViewById(R.id.add_file).performClick();
        ImagePicker picker = startNext(ImagePicker.class);
        ListView options = picker.findViewById(R.id.media_options_list);
        options.performItemClick(null, 0, 0);
        Intent pick = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        FilePickerActivity files = Robolectric.buildActivity(FilePickerActivity.class, pick).setup().get();
        ListView found = find(files.findViewById(android.R.id.content), ListView.class);
        // Only the two photos are selected, matched by absolute path; any other files listed are
        // left alone.
        for (int i = 0; i < found.getCount(); i++)
            if (found.getItemAtPosition(i).equals(a.getAbsolutePath()) || found.getItemAtPosition(i).equals(b.getAbsolutePath()))
                found.performItemClick(null, i, i);
        tap(files.findViewById(android.R.id.content), "Done");
        // The file picker's result is handed back to ImagePicker as Android would hand it.
        shadowOf(picker).receiveResult(pick, Activity.RESULT_OK, shadowOf(files).getResultIntent());
        assertTrue(rows(options).contains("Selected media files - 2"));
        // Option 2 then finishes the picker, and the sheet lists both files.
        options.performItemClick(null, 2, 2);
        assertTrue(picker.isFinishing());
        assertEquals(2, ((RecyclerView) sheet.findViewById(R.id.filenames)).getAdapter().getItemCount());

        sheet.findViewById(R.id.submit).performClick();
        // Submitting starts the uploads, and the new row appears only after runUploads has carried
        // them through.
        runUploads();
        waitFor(() -> rows(list(main)).contains("Mock test syllabus"));
        assertEquals("Question added successfully!", toast());
        assertFalse(sheet.isShowing());
        // Because the anonymous box was checked, the row shows "Anoynamus" as its author.
        assertTrue(text(row(list(main), "Mock test syllabus")).startsWith("Anoynamus\n"));

        row(list(main), "Mock test syllabus").findViewById(R.id.parent).performClick();
        at(main, "VIEW_DISCUSSION");
        // Opening the discussion shows both files as media and both courses as tags.
        waitFor(() -> ((RecyclerView) screen(main).findViewById(R.id.media_list)).getAdapter().getItemCount() == 2);
        assertTrue(rows(screen(main).findViewById(R.id.tags_recycler)).contains("Engineering\nFoundation"));
    }

    @Test
    public void editAndDeleteOnesOwnDiscussion() {
        // The menu button is shown only on one's own discussions: it is invisible on "Tips for
        // NEET" and visible on "Doubt session".
        TeacherMainActivity main = signIn(TEACHER, TEACHER_PASSWORD, true, TeacherMainActivity.class);
        openDrawerItem(main, R.id.nav_discussion);
        waitFor(() -> rows(list(main)).contains("Load more"));
        assertEquals(View.INVISIBLE, row(list(main), "Tips for NEET").findViewById(R.id.more).getVisibility());
        assertEquals(View.VISIBLE, row(list(main), "Doubt session").findViewById(R.id.more).getVisibility());

        menu(row(list(main), "Doubt session"), R.id.edit);
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertEquals("Doubt session this Saturday", ((EditText) sheet.findViewById(R.id.title)).getText().toString());
        // The edit sheet opens already filled with the discussion's title and its one course.
        assertEquals("Engineering\n", rows(sheet.findViewById(R.id.tag_recyclerview)));
        // Content of a single space counts as empty. The edit sheet words this error as "Body is
        // required", where the ask sheet says "Content is required".
        fill(sheet, "Doubt session on Sunday", " ");
        sheet.findViewById(R.id.submit).performClick();
        assertEquals("Body is required", toast());
        fill(sheet, "Doubt session on Sunday", "Post your doubts by Saturday.");
        sheet.findViewById(R.id.submit).performClick();
        waitFor(() -> rows(list(main)).contains("Doubt session on Sunday"));
        assertEquals("Question updated successfully!", toast());
        // the course it had stays
        tap(screen(main).findViewById(R.id.tags_recycler), "Engineering");
        // The Engineering filter still lists the new body, so the course survived an edit that
        // chose none.
        assertTrue(rows(list(main)).contains("Post your doubts by Saturday."));

        menu(row(list(main), "Doubt session on Sunday"), R.id.delete);
        // Delete removes the row at once; reopening the drawer then reloads from the server to
        // confirm the delete.
        waitFor(() -> "Done".equals(toast()));
        assertFalse(rows(list(main)).contains("Doubt session"));
        openDrawerItem(main, R.id.nav_discussion);
        // Waiting for another discussion makes sure the reloaded list has arrived before its
        // absence is checked.
        waitFor(() -> rows(list(main)).contains("relative velocity"));
        assertFalse(rows(list(main)).contains("Doubt session"));
    }

    @Test
    public void discussionShowsLastAndAllCommentsAndTakesTextAndPhotoComments() throws Exception {
        // "relative velocity" is on the second page, so Load more comes first.
        MainActivity main = open(R.id.nav_discussion);
        tap(list(main), "Load more");
        waitFor(() -> rows(list(main)).contains("relative velocity"));
        row(list(main), "relative velocity").findViewById(R.id.parent).performClick();
        at(main, "VIEW_DISCUSSION");
        waitFor(() -> rows(list(main)).contains("That helped, thanks."));
        View view = screen(main);
        EditText input = view.findViewById(R.id.comment_input);

        // An empty comment is refused with a toast and nothing is posted.
        view.findViewById(R.id.answer).performClick();
        assertEquals("Please enter some text!", toast());
        input.setText("Use v_AB = v_A - v_B.");
        view.findViewById(R.id.answer).performClick();
        waitFor(() -> rows(list(main)).contains("Use v_AB = v_A - v_B."));
        // Posting a text comment clears the input.
        assertEquals("", input.getText().toString());

        // a photo comment: the picker's answer comes back to the main screen
        File shot = photo("diagram.png");
        // The photo button fires a chooser intent. Its result is delivered to the main activity
        // rather than to the fragment, and the fragment must still show the chosen photo in
        // media_cell.
        view.findViewById(R.id.add_file).performClick();
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        shadowOf(main).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(shot)));
        assertEquals(View.VISIBLE, view.findViewById(R.id.media_cell).getVisibility());
        input.setText("See the diagram.");
        view.findViewById(R.id.answer).performClick();
        // A comment with a photo goes through UploadService, so runUploads is needed before it
        // appears.
        runUploads();
        waitFor(() -> rows(list(main)).contains("See the diagram."));
        // After posting, the media cell is hidden again, and only the photo comment shows a
        // preview.
        assertEquals(View.GONE, view.findViewById(R.id.media_cell).getVisibility());
        assertEquals(View.VISIBLE, row(list(main), "See the diagram.").findViewById(R.id.comment_preview).getVisibility());
        assertEquals(View.GONE, row(list(main), "v_AB").findViewById(R.id.comment_preview).getVisibility());
        // the last three comments; all four in the sheet
        assertFalse(rows(list(main)).contains("Pick the frame"));
        // The discussion now has four comments. The screen shows only the last three, so "Pick the
        // frame" drops out, while see_all opens a sheet with all four, oldest first.
        view.findViewById(R.id.see_all).performClick();
        RecyclerView all = ShadowDialog.getLatestDialog().findViewById(R.id.recyclerview);
        waitFor(() -> rows(all).contains("See the diagram."));
        String comments = rows(all);
        assertTrue(comments, comments.indexOf("Pick the frame") < comments.indexOf("That helped")
                && comments.indexOf("That helped") < comments.indexOf("v_AB") && comments.indexOf("v_AB") < comments.indexOf("See the diagram."));
    }

    @Test
    public void myDiscussionsListOnlyOnesOwnAndAskEditDelete() {
        // Only the student's own discussions are listed, so "Best books" is absent.
        MainActivity main = open(R.id.nav_my_discussion);
        assertTrue(rows(list(main)).contains("How to solve relative velocity problems?"));
        assertFalse(rows(list(main)).contains("Best books"));

        screen(main).findViewById(R.id.ask).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        // Asking from this screen adds the row at once, with its menu, since the discussion is
        // one's own.
        fill(sheet, "Projectile doubts", "How is the range formula derived?", "Engineering");
        sheet.findViewById(R.id.submit).performClick();
        waitFor(() -> rows(list(main)).contains("Projectile doubts"));
        assertEquals(View.VISIBLE, row(list(main), "Projectile doubts").findViewById(R.id.more).getVisibility());

        menu(row(list(main), "Projectile doubts"), R.id.edit);
        // The edit chooses no courses, and the Engineering filter below still lists the
        // discussion.
        fill(ShadowDialog.getLatestDialog(), "Projectile range doubts", "How is the range formula derived?");
        ShadowDialog.getLatestDialog().findViewById(R.id.submit).performClick();
        waitFor(() -> rows(list(main)).contains("Projectile range doubts"));
        tap(screen(main).findViewById(R.id.tags_recycler), "Engineering");
        assertTrue(rows(list(main)).contains("Projectile range doubts"));

        // After the delete, reopening the drawer reloads from the server, and the wait on the
        // edited row makes sure that reload has arrived.
        menu(row(list(main), "relative velocity"), R.id.delete);
        waitFor(() -> !rows(list(main)).contains("relative velocity"));
        openDrawerItem(main, R.id.nav_my_discussion);
        waitFor(() -> rows(list(main)).contains("Projectile range doubts"));
        assertFalse(rows(list(main)).contains("relative velocity"));
    }

    @Test
    public void filterByTagSearchAndTagList() {
        MainActivity main = open(R.id.nav_discussion);
        View tags = screen(main).findViewById(R.id.tags_recycler);
        // Tags load separately from the list, so the wait comes before the tap.
        waitFor(() -> rows(tags).contains("Medical"));
        // Medical keeps "Tips for NEET" and drops "Doubt session"; All then brings every loaded
        // row back.
        tap(tags, "Medical");
        assertTrue(rows(list(main)).contains("Tips for NEET"));
        assertFalse(rows(list(main)).contains("Doubt session"));
        tap(tags, "All");
        assertTrue(rows(list(main)).contains("Doubt session"));

        // the search box; a tap opens the discussion shown, not the one at that place in the whole list
        ((Toolbar) screen(main).findViewById(R.id.searchIcon)).getChildAt(0).performClick();
        assertEquals(View.VISIBLE, screen(main).findViewById(R.id.searchBox).getVisibility());
        ((EditText) screen(main).findViewById(R.id.searchTxt)).setText("calculus");
        // "calculus" appears only in the content of "Best books", not in any title, so this search
        // box matches content as well as titles.
        assertFalse(rows(list(main)).contains("Tips for NEET"));
        row(list(main), "Best books").findViewById(R.id.parent).performClick();
        at(main, "VIEW_DISCUSSION");
        waitFor(() -> rows(screen(main).findViewById(R.id.tags_recycler)).contains("Foundation"));
        assertEquals("Total Views : 1", text(screen(main).findViewById(R.id.total_views)).trim());

        // from the whole list, a tag of the discussion lists the discussions with that tag
        screen(main).findViewById(R.id.close).performClick();
        at(main, "DISCUSSION");
        waitFor(() -> rows(list(main)).contains("Best books"));
        row(list(main), "Best books").findViewById(R.id.parent).performClick();
        at(main, "VIEW_DISCUSSION");
        waitFor(() -> rows(screen(main).findViewById(R.id.tags_recycler)).contains("Engineering"));
        // "Best books" carries both Foundation and Engineering. Its Engineering tag opens
        // TAG_FRAGMENT with "Best books" and "Doubt session" but not "Tips for NEET".
        tap(screen(main).findViewById(R.id.tags_recycler), "Engineering");
        at(main, "TAG_FRAGMENT");
        String tagged = rows(list(main));
        assertTrue(tagged, tagged.contains("Best books") && tagged.contains("Doubt session") && !tagged.contains("Tips for NEET"));
        // its search box goes by title
        ((EditText) screen(main).findViewById(R.id.searchTxt)).setText("books");
        // "books" is in the title of "Best books" only.
        assertFalse(rows(list(main)).contains("Doubt session"));
        row(list(main), "Best books").findViewById(R.id.parent).performClick();
        at(main, "VIEW_DISCUSSION");
        waitFor(() -> rows(screen(main).findViewById(R.id.tags_recycler)).contains("Foundation"));
        assertEquals("Total Views : 1", text(screen(main).findViewById(R.id.total_views)).trim());
    }

    @Test
    public void teachersTagListOpensAndDeletesTheRowShownKeepsItsTagAndScreensLeaveTheEventBus() {
        // The three screens are kept so that the end of the test can check that each has left the
        // EventBus after being replaced.
        TeacherMainActivity main = signIn(TEACHER, TEACHER_PASSWORD, true, TeacherMainActivity.class);
        openDrawerItem(main, R.id.nav_discussion);
        waitFor(() -> rows(list(main)).contains("Load more"));
        Fragment all = shown(main);
        row(list(main), "Best books").findViewById(R.id.parent).performClick();
        at(main, "VIEW_DISCUSSION");
        Fragment view = shown(main);
        waitFor(() -> rows(screen(main).findViewById(R.id.tags_recycler)).contains("Engineering"));
        tap(screen(main).findViewById(R.id.tags_recycler), "Engineering");
        at(main, "TAG_FRAGMENT");
        Fragment tagged = shown(main);
        // the row shown goes, here and on the server, not the one at that place in the whole list
        menu(row(list(main), "Doubt session"), R.id.delete);
        waitFor(() -> "Done".equals(toast()));
        // closing the search shows the tag's discussions, not all
        ((Toolbar) screen(main).findViewById(R.id.toolbarBack)).getChildAt(0).performClick();
        String left = rows(list(main));
        // "Doubt session" is gone while "Best books" stays; "Tips for NEET" never had this tag.
        assertTrue(left, left.contains("Best books") && !left.contains("Doubt session") && !left.contains("Tips for NEET"));
        row(list(main), "Best books").findViewById(R.id.parent).performClick();
        at(main, "VIEW_DISCUSSION");
        screen(main).findViewById(R.id.close).performClick();
        at(main, "DISCUSSION");
        // The whole list, reloaded, no longer has "Doubt session", so the delete reached the
        // server.
        waitFor(() -> rows(list(main)).contains("Tips for NEET"));
        assertFalse(rows(list(main)).contains("Doubt session"));
        // Each replaced screen must have unregistered from the default EventBus; a
        // still-registered subscriber would keep receiving posted events.
        for (Fragment gone : new Fragment[]{all, view, tagged}) assertFalse(EventBus.getDefault().isRegistered(gone));
    }

    @Test
    public void aCourseTagListsItsDiscussionsNotThoseOfALongerCourseId() throws Exception {
        // Adds the course C12 and a student discussion tagged only with it; every Engineering
        // filter below must leave that discussion out.
        Backend.exec("insert into course values ('C12', 'Commerce')");
        Backend.exec("insert into discussion(id, branch_id, user_email, title, content, tag, anoynamus, time) values"
                + " ('D1005', '1', ?, 'Balance sheet format?', 'Which format do we follow?', 'C12', 'false', '2024-06-06 10:00:00')", STUDENT);
        MainActivity main = open(R.id.nav_discussion);
        row(list(main), "Doubt session").findViewById(R.id.parent).performClick();
        at(main, "VIEW_DISCUSSION");
        waitFor(() -> rows(screen(main).findViewById(R.id.tags_recycler)).contains("Engineering"));
        tap(screen(main).findViewById(R.id.tags_recycler), "Engineering");
        at(main, "TAG_FRAGMENT");
        String tagged = rows(list(main));
        assertTrue(tagged, tagged.contains("Doubt session") && !tagged.contains("Balance sheet"));
        // The same check runs on the tag bars of the whole list and of my discussions, where
        // Engineering keeps "Doubt session" and "relative velocity" respectively.
        for (int nav : new int[]{R.id.nav_discussion, R.id.nav_my_discussion}) {
            openDrawerItem(main, nav);
            // Waiting for "Balance sheet" shows the unfiltered list holds it before the filter has
            // to remove it.
            waitFor(() -> rows(list(main)).contains("Balance sheet") && rows(screen(main).findViewById(R.id.tags_recycler)).contains("Engineering"));
            tap(screen(main).findViewById(R.id.tags_recycler), "Engineering");
            String shown = rows(list(main));
            assertTrue(shown, shown.contains(nav == R.id.nav_discussion ? "Doubt session" : "relative velocity") && !shown.contains("Balance sheet"));
        }
    }

    @Test
    public void aFailedLoadStopsTheSpinnerAndLoadMoreThenGetsThatPage() throws Exception {
        MainActivity main = signIn(STUDENT, STUDENT_PASSWORD, false, MainActivity.class);
        // Renaming the table makes the server's discussion queries fail until it is renamed back.
        Backend.exec("alter table discussion rename to discussion_off");
        openDrawerItem(main, R.id.nav_my_discussion);
        Fragment mine = shown(main);
        // On failure the refresh spinner must stop and R.id.widget must stay gone.
        waitFor(() -> !((SwipeRefreshLayout) screen(main).findViewById(R.id.swipe_refersh)).isRefreshing());
        assertEquals(View.GONE, screen(main).findViewById(R.id.widget).getVisibility());
        Backend.exec("alter table discussion_off rename to discussion");

        openDrawerItem(main, R.id.nav_discussion);
        // Leaving my discussions must take that screen off the EventBus.
        assertFalse(EventBus.getDefault().isRegistered(mine));
        waitFor(() -> rows(list(main)).contains("Load more"));
        Backend.exec("alter table discussion rename to discussion_off");
        // A failed Load more keeps the Load more row. Tapping it after the table is back fetches
        // the second page, so the failure did not advance the page.
        tap(list(main), "Load more");
        waitFor(() -> rows(list(main)).contains("Load more"));
        Backend.exec("alter table discussion_off rename to discussion");
        tap(list(main), "Load more");
        waitFor(() -> rows(list(main)).contains("relative velocity"));
    }
}
