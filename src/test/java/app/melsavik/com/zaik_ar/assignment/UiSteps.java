package app.melsavik.com.zaik_ar.assignment;

import static app.melsavik.com.zaik_ar.AppTest.waitFor;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;



import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Steps the assignment and resource tests share: waiting with the clock running, tapping a row, files, uploads. */
public final class UiSteps {

    /** Waits as AppTest.waitFor does, letting the main looper's clock run on so that screens lay out. */
    public static void await(BooleanSupplier condition) {
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return condition.getAsBoolean();
        });
    }

    public static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = find(((ViewGroup) v).getChildAt(i), type);
                if (t != null) return t;
            }
        return null;
    }

    /** A file the user has on the device's storage. */
    public static File file(String name, String content) throws Exception {
        return file(name, content.getBytes(StandardCharsets.UTF_8));
    }

    public static File file(String name, byte[] content) throws Exception {
        File f = new File(Environment.getExternalStorageDirectory(), name);
        Files.write(f.toPath(), content);
        return f;
    }

    /** An 8x8 PNG. */
    public static final byte[] PNG = java.util.Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAIAAABLbSncAAAAE0lEQVR4XmM4pqGBFTFgCg1mCQBP3UWBoo6VzwAAAABJRU5ErkJggg==");


    /** Taps the row showing the text: the nearest view with a click listener around it. */
    public static void tap(View root, String label) {
        View v = labelled(root, label);
        assertNotNull("no " + label, v);
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
    }

    public static View labelled(View v, String label) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(label)) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View t = labelled(((ViewGroup) v).getChildAt(i), label);
                if (t != null) return t;
            }
        return null;
    }
}
