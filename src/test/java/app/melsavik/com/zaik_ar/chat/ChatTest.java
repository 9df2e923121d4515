/*
 * Tests of chat for students and teachers: the recent chats and members tabs, rooms opened or
 * created from them, text, emoji and attachment messages, paging of stored messages, and the
 * teacher's room search screen. studentChat enters through ChatActivity, which starts Login; after
 * sign-in the main screen shows the Chat fragment. openRoomWith picks a batch on the members tab,
 * taps a member and returns the ChatRoom that opens. push writes messages as Vikram straight into
 * the room's Firebase Database node, and held reads a screen's private chatMessages list by
 * reflection to count what it holds. Room ids and receiver emails are checked through
 * DUMRPreferences after each tap.
 */
package app.melsavik.com.zaik_ar.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;

import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.melsavik.com.zaik_ar.AppTest;
import app.melsavik.com.zaik_ar.R;
import app.melsavik.com.zaik_ar.activity.ChatActivity;
import app.melsavik.com.zaik_ar.activity.Login;
import app.melsavik.com.zaik_ar.activity.MainActivity;
import app.melsavik.com.zaik_ar.activity.TeacherMainActivity;
import app.melsavik.com.zaik_ar.fragment.Chat;
import app.melsavik.com.zaik_ar.fragment.ChatRoom;
import app.melsavik.com.zaik_ar.fragment.ChatRoomFilter;
import app.melsavik.com.zaik_ar.helper.DUMRPreferences;
import app.melsavik.com.zaik_ar.model.ChatMessage;
import app.melsavik.com.zaik_ar.tabs.MemberList;
import app.melsavik.com.zaik_ar.tabs.RecentChats;
import app.melsavik.com.zaik_ar.utils.Constants;
import server.Backend;

public class ChatTest extends AppTest {

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static void tap(RecyclerView list, int i) {
        // The click goes to the row's child with id parent, and the looper is idled so the
        // resulting fragment change is applied.
        row(list, i).findViewById(R.id.parent).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Fragment shown(FragmentActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    @SuppressWarnings("unchecked")
    static <T extends Fragment> T tab(FragmentActivity main, Class<T> type) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // a frame: the pager makes its pages
        for (Fragment f : shown(main).getChildFragmentManager().getFragments())
            if (type.isInstance(f)) return (T) f;
        throw new AssertionError("no " + type);
    }

    static RecyclerView list(Fragment f) {
        return f.getView().findViewById(R.id.recycler);
    }

    /** A student opening the app's chat target (ChatActivity), signing in on the login screen it opens. */
    static MainActivity studentChat() {
        // Launching ChatActivity must hand off to Login; signIn then finishes on MainActivity.
        Robolectric.buildActivity(ChatActivity.class).setup();
        Intent login = shadowOf(app()).getNextStartedActivity();
        assertEquals(Login.class.getName(), login.getComponent().getClassName());
        MainActivity main = signIn(STUDENT, STUDENT_PASSWORD, false, MainActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(main) instanceof Chat);
        return main;
    }

    /** Taps the member named on the Members tab (showing the batch at index batch) and returns the room it opens. */
    static ChatRoom openRoomWith(FragmentActivity main, int batch, String name) {
        MemberList members = tab(main, MemberList.class);
        Spinner batches = members.getView().findViewById(R.id.batch_dropdown);
        // Waits until the spinner lists enough batches for the index to be valid.
        waitFor(() -> batches.getAdapter() != null && batches.getAdapter().getCount() > batch);
        batches.setSelection(batch);
        RecyclerView list = list(members);
        // Scans only after more than one row has loaded.
        waitFor(() -> list.getAdapter().getItemCount() > 1);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Rows are matched on their first line, the member's name; the first matching row is
            // tapped.
            if (text(row(list, i)).startsWith(name + "\n")) {
                tap(list, i);
                waitFor(() -> shown(main) instanceof ChatRoom);
                runServices();
                return (ChatRoom) shown(main);
            }
        }
        // The failure message carries the whole list's text.
        throw new AssertionError(name + " not listed: " + text(list));
    }

    static void push(String room, String text, String type) {
        // Each message goes under a new push key in coaching/<room> with Vikram as sender and the
        // current time in milliseconds, as text.
        FirebaseDatabase.getInstance().getReference().child("coaching").child(room).push()
                .setValue(new ChatMessage("uid-vikram", "Vikram Singh", "vikram.singh@gmail.com", text, String.valueOf(System.currentTimeMillis()), type));
    }

    static String lastRow(RecyclerView msgs) {
        return text(row(msgs, msgs.getAdapter().getItemCount() - 1));
    }

    /** How many messages with the text the screen holds. */
    static long held(Fragment screen, String text) {
        // Reads the screen's private chatMessages list by reflection and counts messages whose
        // text equals the argument exactly.
        List<ChatMessage> held = ReflectionHelpers.getField(screen, "chatMessages");
        return held.stream().filter(m -> text.equals(m.getMessageText())).count();
    }

    static Path uploads() {
        // The stub.files system property sets the root, defaulting to target/stub-files; uploaded
        // files are expected in its uploads folder.
        return Paths.get(System.getProperty("stub.files", "target/stub-files"), "uploads");
    }

    @Test
    public void recentChatsListTheStudentsRoomsAndATapOpensOne() {
        MainActivity main = studentChat();
        RecyclerView recent = list(tab(main, RecentChats.class));
        waitFor(() -> recent.getAdapter().getItemCount() == 2);
        assertTrue(text(row(recent, 0)).startsWith("Kiran Das\n"));
        assertTrue(text(row(recent, 1)).startsWith("Ravi Kumar\n"));
        // Tapping Ravi's row opens the room and stores its id and the receiver's email in
        // DUMRPreferences.
        tap(recent, 1);
        assertTrue(shown(main) instanceof ChatRoom);
        assertEquals("R0001ASHARAVI", DUMRPreferences.getLastChat());
        assertEquals(TEACHER, DUMRPreferences.getRecieverEmail());
    }

    @Test
    public void listFailuresThatComeAfterTheScreenIsGoneAreDropped() throws Exception {
        studentChat();
        Robolectric.buildActivity(ChatActivity.class).setup(); // opened again: the main screen shows the chat
        // With both tables renamed, the recent-chat and member list requests both fail on the
        // server.
        Backend.exec("alter table chat_room rename to chat_room_off");
        Backend.exec("alter table member_batch rename to member_batch_off");
        beforeReplies(() -> { // the stand-in answers once the screen is gone
            // A fresh MainActivity is built under a controller so it can be destroyed while those
            // requests are still pending.
            ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
            tab(screen.get(), RecentChats.class); // both tabs have asked for their lists
            screen.destroy();
        });
        assertEquals(app().getString(R.string.check_internet), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void membersOfTheChosenBatchOpenTheirRoomMadeOnFirstTap() throws Exception {
        MainActivity main = studentChat();
        MemberList members = tab(main, MemberList.class);
        RecyclerView list = list(members);
        // The first batch lists three members besides the student.
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        assertEquals("Ravi Kumar\nravi.kumar@gmail.com\nKiran Das\nkiran.das@gmail.com\nVikram Singh\nvikram.singh@gmail.com\n",
                text(row(list, 0)) + text(row(list, 1)) + text(row(list, 2)));

        // No room exists yet with Vikram in batch 1, so the first tap makes one and stores its new
        // id.
        openRoomWith(main, 1, "Vikram Singh");
        String made = DUMRPreferences.getLastChat();
        // "set time = time" changes nothing, but exec returns 1 only when a row with that id and
        // both emails exists, so it proves the room was stored.
        assertEquals(1, Backend.exec("update chat_room set time = time where room_id = ? and email1 = ? and email2 = ?", made, STUDENT, "vikram.singh@gmail.com"));
        assertEquals("vikram.singh@gmail.com", DUMRPreferences.getRecieverEmail());

        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // A second tap must reuse the stored room rather than make another.
        openRoomWith(main, 1, "Vikram Singh");
        assertEquals(made, DUMRPreferences.getLastChat());
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        openRoomWith(main, 0, "Ravi Kumar");
        assertEquals("R0001ASHARAVI", DUMRPreferences.getLastChat());
    }

    @Test
    public void roomSendsTextAndEmojiReceivesTheOtherSideAndPagesInStoredMessages() {
        MainActivity main = studentChat();
        ChatRoom room = openRoomWith(main, 0, "Vikram Singh");
        String id = DUMRPreferences.getLastChat();
        RecyclerView msgs = list(room);
        EditText input = room.getView().findViewById(R.id.messageInput);

        // An empty input is refused with a toast and nothing is sent.
        room.getView().findViewById(R.id.send).performClick();
        assertEquals("Please enter some text!", ShadowToast.getTextOfLatestToast());
        input.setText("Hello Vikram");
        room.getView().findViewById(R.id.send).performClick();
        waitFor(() -> msgs.getAdapter().getItemCount() == 1);
        // Sending clears the input.
        assertEquals("", input.getText().toString());
        assertTrue(lastRow(msgs).startsWith("Hello Vikram\n"));

        room.getView().findViewById(R.id.add_emoji).performClick();
        // The emoji popup is read by reflection; its second child is the grid, and clicking
        // position 0 appends that item's character to the input.
        View popup = ((android.widget.PopupWindow) ReflectionHelpers.getField(room, "popup")).getContentView();
        AdapterView<?> grid = (AdapterView<?>) ((ViewGroup) popup).getChildAt(1);
        grid.performItemClick(null, 0, 0);
        assertEquals("\uD83D\uDE00", input.getText().toString());
        room.getView().findViewById(R.id.send).performClick();
        waitFor(() -> msgs.getAdapter().getItemCount() == 2);
        assertTrue(lastRow(msgs).startsWith("\uD83D\uDE00\n"));

        // 25 replies plus the two sent messages make 27 rows.
        for (int i = 1; i <= 25; i++) push(id, "Reply " + i, "text");
        waitFor(() -> msgs.getAdapter().getItemCount() == 27);
        assertTrue(lastRow(msgs).startsWith("Vikram Singh\nReply 25\n"));

        // reopened, the room shows the newest 20 of the stored messages, and the older ones on request
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        ChatRoom again = openRoomWith(main, 0, "Vikram Singh");
        RecyclerView stored = list(again);
        View previous = again.getView().findViewById(R.id.show_pre);
        // Of 27 stored messages the reopened room shows the newest 20, with the show_pre button
        // visible.
        assertEquals(20, stored.getAdapter().getItemCount());
        assertTrue(lastRow(stored).contains("Reply 25\n"));
        assertEquals(View.VISIBLE, previous.getVisibility());
        previous.performClick();
        // One tap loads the remaining 7, so the oldest, "Hello Vikram", is first and the button
        // hides.
        assertEquals(27, stored.getAdapter().getItemCount());
        assertTrue(text(row(stored, 0)).startsWith("Hello Vikram\n"));
        assertEquals(View.GONE, previous.getVisibility());
    }

    /** Taps the attachment sheet's item (0 photo, 1 video, 2 document, 3 voice). */
    static Intent attach(ChatRoom room, int item) {
        // Opens the attachment sheet, taps an item, checks that the sheet closed and returns the
        // intent the app started next.
        room.getView().findViewById(R.id.add_attachment).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        tap(sheet.findViewById(R.id.share_recycler), item);
        assertFalse(sheet.isShowing());
        return shadowOf(app()).getNextStartedActivity();
    }

    /** Picks the named file in the file picker the app opened and hands its answer back. */
    static void pick(Activity main, Intent picker, String name) {
        // Runs FilePickerActivity with the app's own intent, finds its list by position in the
        // layout (content child 0, then child 1), and clicks each entry whose path ends in /DCIM/
        // plus the name.
        Activity screen = Robolectric.buildActivity(droidninja.filepicker.FilePickerActivity.class, picker).setup().get();
        AdapterView<?> files = (AdapterView<?>) ((ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
        for (int i = 0; i < files.getCount(); i++)
            if (files.getItemAtPosition(i).toString().endsWith("/DCIM/" + name)) files.performItemClick(null, i, i);
        // The picker's result code and intent are handed back to the activity as the answer to the
        // intent the app started.
        shadowOf(main).receiveResult(picker, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    /**
     * runServices is called first, then the test waits for the row count to reach count.
     */
    static void sent(RecyclerView msgs, int count) {
        runServices();
        waitFor(() -> msgs.getAdapter().getItemCount() == count);
    }

    @Test
    public void attachmentsGoUpAndShowAndTheOtherSidesFilesShowTheirSizeAndDownload() throws Exception {
        // one external storage, as on a device (the app keeps the first test's folder in a constant)
        ShadowEnvironment.setExternalStorageDirectory(Constants.APP_DIRECTORY.getParentFile().toPath());
        File dcim = new File(Environment.getExternalStorageDirectory(), "DCIM");
        dcim.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dcim, "photo.png"))) {
            // An 8 by 8 bitmap compressed to PNG gives the photo real image content.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Files.write(new File(dcim, "clip.mp4").toPath(), "video".getBytes());
        Files.write(new File(dcim, "notes.txt").toPath(), "notes".getBytes());
        // The microphone feature is switched on before the voice item is used.
        shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_MICROPHONE, true);
        MainActivity main = studentChat();
        ChatRoom room = openRoomWith(main, 0, "Vikram Singh");
        RecyclerView msgs = list(room);
        // This is the room's own list, so it later holds the messages sent below.
        List<ChatMessage> shownMessages = ReflectionHelpers.getField(room, "chatMessages");

        pick(main, attach(room, 0), "photo.png");
        sent(msgs, 1);
        Intent video = attach(room, 1);
        // The video item starts a chooser, so its result is fed back directly with the clip's file
        // URI.
        assertEquals(Intent.ACTION_CHOOSER, video.getAction());
        shadowOf(main).receiveResult(video, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(dcim, "clip.mp4"))));
        sent(msgs, 2);
        pick(main, attach(room, 2), "notes.txt");
        sent(msgs, 3);
        attach(room, 3);
        Dialog recorder = ShadowDialog.getLatestDialog();
        // what the microphone recorded, three seconds long
        String recorded = ReflectionHelpers.getField(room, "recordName");
        Files.write(new File(Constants.APP_DIRECTORY, recorded).toPath(), "voice".getBytes());
        // The media info gives that URI a duration of 3000 ms, which the voice row shows as
        // 00:00:03.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app(), Uri.parse(Constants.APP_DIRECTORY + "//" + recorded)), new ShadowMediaPlayer.MediaInfo(3000, 0));
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Every MediaPlayer created from here on is collected for the state check below.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        recorder.findViewById(R.id.stop).performClick();
        sent(msgs, 4);
        assertTrue(text(row(msgs, 3)).contains("00:00:03\n"));
        for (ShadowMediaPlayer p : players) // those that read a note's length are let go
            if (p.getDataSource() != null) assertEquals(ShadowMediaPlayer.State.END, p.getState());
        String[] types = {"image", "video", "file", "voice"};
        for (int i = 0; i < 4; i++) {
            ChatMessage m = shownMessages.get(i);
            assertEquals(types[i], m.getMessageType());
            // Each upload must land in the uploads folder under the message text as its file name,
            // in send order: image, video, file, voice.
            assertTrue(m.getMessageText(), Files.isRegularFile(uploads().resolve(m.getMessageText())));
        }
        // The video message keeps the picked file's name.
        assertEquals("clip.mp4", shownMessages.get(1).getMessageText());
        assertTrue(text(row(msgs, 2)).startsWith(shownMessages.get(2).getMessageText() + "\n"));
        tap(msgs, 0);
        Intent open = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("image/*", open.getType());

        // the other member's voice note: its size from the server, downloaded on the first tap, played on the next
        Files.write(uploads().resolve("hello.mp3"), new byte[1500]);
        push(DUMRPreferences.getLastChat(), "hello.mp3", "voice");
        waitFor(() -> msgs.getAdapter().getItemCount() == 5);
        waitFor(() -> lastRow(msgs).contains("1 KB\n"));
        File local = new File(Constants.APP_DIRECTORY, "hello.mp3");
        // Any local copy is deleted first, so the first tap must download the file.
        assertTrue(!local.exists() || local.delete());
        tap(msgs, 4);
        waitFor(() -> local.length() == 1500);
        tap(msgs, 4);
        open = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("audio/*", open.getType());
    }

    /** The room's search screen on the teacher's main screen: its back arrow opens the room; back on either screen, a new message shows once. */
    @Test
    public void teacherRoomAndItsSearchShowANewMessageOnceWhenComeBackTo() {
        TeacherMainActivity teacher = signIn(TEACHER, TEACHER_PASSWORD, true, TeacherMainActivity.class);
        openDrawerItem(teacher, R.id.nav_chat);
        Fragment room = openRoomWith(teacher, 0, "Vikram Singh");
        String id = DUMRPreferences.getLastChat();
        // The room's search screen is pushed with transctFragment and becomes the shown fragment.
        teacher.transctFragment(new ChatRoomFilter(), "CHAT_ROOM_FILTER");
        shadowOf(Looper.getMainLooper()).idle();
        Fragment search = shown(teacher);
        // find locates the ImageButton inside the toolbarBack view; tapping it brings the room
        // back.
        find(search.getView().findViewById(R.id.toolbarBack), ImageButton.class).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(teacher) instanceof ChatRoom);

        // Back from the room returns to the search screen, which must hold the new message exactly
        // once.
        teacher.onBackPressed();
        push(id, "Seen once here", "text");
        waitFor(() -> held(search, "Seen once here") > 0);
        assertEquals(1, held(search, "Seen once here"));
        // Back again returns to the room, which must also hold its new message exactly once.
        teacher.onBackPressed();
        push(id, "Seen once there", "text");
        waitFor(() -> held(room, "Seen once there") > 0);
        assertEquals(1, held(room, "Seen once there"));
    }

    @Test
    public void teacherChatsFromTheDrawerInRoomsFromRecentChatsAndMembersAndTheStudentGetsIt() throws Exception {
        ShadowEnvironment.setExternalStorageDirectory(Constants.APP_DIRECTORY.getParentFile().toPath());
        File dcim = new File(Environment.getExternalStorageDirectory(), "DCIM");
        dcim.mkdirs();
        Files.write(new File(dcim, "timetable.txt").toPath(), "timetable".getBytes());
        MainActivity student = signIn(STUDENT, STUDENT_PASSWORD, false, MainActivity.class);
        openDrawerItem(student, R.id.nav_chat);
        // A student opening chat from the drawer gets a refusal toast, and the Chat fragment is
        // not shown.
        assertEquals("You are not allowed to access!", ShadowToast.getTextOfLatestToast());
        assertFalse(shown(student) instanceof Chat);
        openDrawerItem(student, R.id.nav_logout);

        TeacherMainActivity teacher = signIn(TEACHER, TEACHER_PASSWORD, true, TeacherMainActivity.class);
        openDrawerItem(teacher, R.id.nav_chat);
        RecyclerView recent = list(tab(teacher, RecentChats.class));
        // The teacher has one recent chat, with Asha.
        waitFor(() -> recent.getAdapter().getItemCount() == 1);
        assertTrue(text(row(recent, 0)).startsWith("Asha Rao\n"));
        tap(recent, 0);
        ChatRoom room = (ChatRoom) shown(teacher);
        assertEquals("R0001ASHARAVI", DUMRPreferences.getLastChat());
        EditText input = room.getView().findViewById(R.id.messageInput);
        // Two texts are sent back to back, then a document.
        for (String text : new String[]{"Good evening, Asha", "The timetable is attached"}) {
            input.setText(text);
            room.getView().findViewById(R.id.send).performClick();
        }
        pick(teacher, attach(room, 2), "timetable.txt");
        // Waits for one more row than there is now, the document's.
        sent(list(room), list(room).getAdapter().getItemCount() + 1);

        teacher.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        openRoomWith(teacher, 0, "Vikram Singh");
        // The room with Vikram must be stored with the teacher as email1 and Vikram as email2;
        // exec returns the matching row count.
        assertEquals(1, Backend.exec("update chat_room set time = time where room_id = ? and email1 = ? and email2 = ?",
                DUMRPreferences.getLastChat(), TEACHER, "vikram.singh@gmail.com"));
        openDrawerItem(teacher, R.id.nav_logout);

        MainActivity main = studentChat();
        RecyclerView rooms = list(tab(main, RecentChats.class));
        waitFor(() -> rooms.getAdapter().getItemCount() == 2);
        // The two recent rows may come in either order, so Ravi's index is found from the first
        // row.
        int ravi = text(row(rooms, 0)).startsWith("Ravi Kumar\n") ? 0 : 1;
        // The row's text is kept before the tap, to check later that it showed the room's last
        // message.
        String recentRow = text(row(rooms, ravi));
        tap(rooms, ravi);
        RecyclerView msgs = list((ChatRoom) shown(main));
        List<ChatMessage> got = ReflectionHelpers.getField(shown(main), "chatMessages");
        // Waits until at least three messages are held and the last one is a file, so the last
        // three are the two texts and the document.
        waitFor(() -> got.size() >= 3 && "file".equals(got.get(got.size() - 1).getMessageType()));
        int n = got.size();
        assertTrue(text(row(msgs, n - 3)), text(row(msgs, n - 3)).startsWith("Ravi Kumar\nGood evening, Asha\n"));
        assertTrue(text(row(msgs, n - 2)).startsWith("Ravi Kumar\nThe timetable is attached\n"));
        // Recent chats showed the room's last message: the document
        String document = got.get(n - 1).getMessageText();
        assertTrue(recentRow, recentRow.startsWith("Ravi Kumar\n" + document + "\n"));
        // the document: its sender and size, downloaded on the first tap, opened on the next
        waitFor(() -> text(row(msgs, n - 1)).startsWith("Ravi Kumar\n9 B\n"));
        File local = new File(Constants.APP_DIRECTORY, document);
        assertTrue(!local.exists() || local.delete()); // the teacher's copy, on this same device
        tap(msgs, n - 1);
        waitFor(() -> local.length() == 9);
        tap(msgs, n - 1);
        Intent open = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("text/*", open.getType());
    }
}
