package app.melsavik.com.zaik_ar.resource;

import static app.melsavik.com.zaik_ar.assignment.UiSteps.PNG;
import static app.melsavik.com.zaik_ar.assignment.UiSteps.await;
import static app.melsavik.com.zaik_ar.assignment.UiSteps.file;
import static app.melsavik.com.zaik_ar.assignment.UiSteps.find;
import static app.melsavik.com.zaik_ar.assignment.UiSteps.labelled;
import static app.melsavik.com.zaik_ar.assignment.UiSteps.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import app.melsavik.com.zaik_ar.AppTest;
import app.melsavik.com.zaik_ar.R;
import app.melsavik.com.zaik_ar.activity.ChatActivity;
import app.melsavik.com.zaik_ar.activity.ImagePicker;
import app.melsavik.com.zaik_ar.activity.MainActivity;
import droidninja.filepicker.FilePickerActivity;

@Config(qualifiers = "h1600dp")
public class PickingTest extends AppTest {

    /** Plays the file picker's part: builds it from the request, taps the named files, then Done, and hands the result back. */
    static void pickWithFilePicker(Activity asker, String... names) {
        ShadowActivity.IntentForResult request = shadowOf(asker).getNextStartedActivityForResult();
        FilePickerActivity picker = Robolectric.buildActivity(FilePickerActivity.class, request.intent).setup().get();
        ListView list = find(picker.getWindow().getDecorView(), ListView.class);
        for (String name : names)
            for (int i = 0; i < list.getAdapter().getCount(); i++)
                if (((String) list.getAdapter().getItem(i)).endsWith("/" + name)) list.performItemClick(null, i, i);
        if (!picker.isFinishing()) tap(picker.getWindow().getDecorView(), "Done");
        shadowOf(asker).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /** Taps an option of the chat room's attach sheet once it is laid out. */
    static void shareVia(String option) {
        View sheet = ShadowDialog.getLatestDialog().findViewById(R.id.share_recycler);
        await(() -> labelled(sheet, option) != null);
        tap(sheet, option);
    }

    @Test
    public void systemPickerHandsThePhotoToTheProfile() throws Exception {
        File photo = file("me.png", PNG);
        MainActivity main = signIn(STUDENT, STUDENT_PASSWORD, false, MainActivity.class);
        openDrawerItem(main, R.id.nav_proflie);
        await(() -> main.findViewById(R.id.add) != null);
        main.findViewById(R.id.add).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        shadowOf(main).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(shown.isShowing());
        assertTrue(shown.findViewById(R.id.upload) != null && shown.findViewById(R.id.preview_profile) != null);
    }

    @Test
    public void imagePickerHandsTwoPhotosToANewDiscussion() throws Exception {
        file("board.png", PNG);
        file("sketch.jpg", PNG);
        MainActivity main = signIn(STUDENT, STUDENT_PASSWORD, false, MainActivity.class);
        openDrawerItem(main, R.id.nav_discussion);
        await(() -> main.findViewById(R.id.ask) != null);
        main.findViewById(R.id.ask).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.add_file).performClick();

        ImagePicker picker = startNext(ImagePicker.class);
        ListView options = picker.findViewById(R.id.media_options_list);
        options.performItemClick(null, 0, 0);
        pickWithFilePicker(picker, "board.png", "sketch.jpg");
        assertEquals("Selected media files - 2", options.getAdapter().getItem(1));
        options.performItemClick(null, 2, 2);
        assertTrue(picker.isFinishing());
        await(() -> ((RecyclerView) sheet.findViewById(R.id.filenames)).getAdapter().getItemCount() == 2);
    }

    @Test
    public void filePickerDocumentAndPhotoGoToTheChatRoom() throws Exception {
        file("notes.pdf", "%PDF-1.4 notes");
        file("board.png", PNG);
        Robolectric.buildActivity(ChatActivity.class).setup();
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
        MainActivity main = signIn(STUDENT, STUDENT_PASSWORD, false, MainActivity.class);
        await(() -> main.findViewById(R.id.recycler) != null && text(main.findViewById(R.id.recycler)).contains("Ravi Kumar"));
        tap(main.findViewById(R.id.recycler), "Ravi Kumar");
        await(() -> main.findViewById(R.id.add_attachment) != null);
        RecyclerView messages = main.findViewById(R.id.recycler);
        int before = messages.getAdapter().getItemCount();

        main.findViewById(R.id.add_attachment).performClick();
        shareVia("Document");
        pickWithFilePicker(main, "notes.pdf");
        assertEquals(1, runServices());
        await(() -> messages.getAdapter().getItemCount() == before + 1);

        main.findViewById(R.id.add_attachment).performClick();
        shareVia("Image");
        pickWithFilePicker(main, "board.png");
        assertEquals(1, runServices());
        await(() -> messages.getAdapter().getItemCount() == before + 2);
        assertTrue(text(messages), text(messages).matches("(?s).*\\d+\\.pdf.*"));
    }
}
