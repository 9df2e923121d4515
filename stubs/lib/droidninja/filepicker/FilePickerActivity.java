// Stand-in for the droidninja file picker's screen: lists the images or documents on external storage and returns the tapped paths.
package droidninja.filepicker;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;

public class FilePickerActivity extends Activity {

    public static final int REQUEST_PHOTOS = 233;
    public static final int REQUEST_DOCS = 234;
    public static final String KEY_SELECTED_PHOTOS = "SELECTED_PHOTOS";
    public static final String KEY_SELECTED_DOCS = "SELECTED_DOCS";
    static final String EXTRA_DOCS = "docs";
    static final String EXTRA_MAX = "max";
    static final String EXTRA_SELECTED = "selected";
    static final String EXTRA_BY_NAME = "by_name";
    static final String EXTRA_PORTRAIT = "portrait";

    private static final String[] IMAGE_TYPES = {"jpg", "jpeg", "png", "gif", "bmp", "webp"};
    private static final String[] DOC_TYPES = {"pdf", "doc", "docx", "ppt", "pptx", "xls", "xlsx", "txt"};

    private final List<String> paths = new ArrayList<>();
    private LinkedHashSet<String> chosen;
    private boolean docs;
    private int max;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        docs = intent.getBooleanExtra(EXTRA_DOCS, false);
        max = intent.getIntExtra(EXTRA_MAX, 0);
        chosen = new LinkedHashSet<>(intent.getStringArrayListExtra(EXTRA_SELECTED));
        if (intent.getBooleanExtra(EXTRA_PORTRAIT, false))
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Files are found by walking external storage in this stub, unlike the library, which
        // queries MediaStore. Hidden entries are skipped, and folders are searched at most nine
        // levels deep (depth 0 to 8).
        collect(Environment.getExternalStorageDirectory(), docs ? DOC_TYPES : IMAGE_TYPES, 0);
        if (intent.getBooleanExtra(EXTRA_BY_NAME, false)) {
            Collections.sort(paths, new Comparator<String>() {
                @Override
                public int compare(String a, String b) {
                    return new File(a).getName().compareToIgnoreCase(new File(b).getName());
                }
            });
        } else {
            Collections.sort(paths);
        }

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        final Button done = new Button(this);
        done.setText("Done");
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithChoice();
            }
        });
        final ListView list = new ListView(this);
        list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, paths));
        for (int i = 0; i < paths.size(); i++) list.setItemChecked(i, chosen.contains(paths.get(i)));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String path = paths.get(position);
                if (!chosen.remove(path)) chosen.add(path);
                list.setItemChecked(position, chosen.contains(path));
                if (max > 0 && chosen.size() >= max) finishWithChoice();
            }
        });
        layout.addView(done, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        layout.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(layout);
    }

    /** Files of the given types below dir; hidden folders and files are left out. */
    private void collect(File dir, String[] types, int depth) {
        File[] entries = dir.listFiles();
        if (entries == null || depth > 8) return;
        for (File entry : entries) {
            String name = entry.getName();
            if (name.startsWith(".")) continue;
            if (entry.isDirectory()) {
                collect(entry, types, depth + 1);
            } else {
                String extension = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
                for (String type : types) {
                    if (type.equals(extension)) paths.add(entry.getAbsolutePath());
                }
            }
        }
    }

    private void finishWithChoice() {
        Intent data = new Intent();
        data.putStringArrayListExtra(docs ? KEY_SELECTED_DOCS : KEY_SELECTED_PHOTOS, new ArrayList<>(chosen));
        setResult(RESULT_OK, data);
        finish();
    }
}
