/*
 * Shows a small floating list of three options for attaching photos to a discussion: open the
 * photo picker, the count of media already selected, and continue. The selected paths live in
 * DUMRPreferences, which supplies both the picker's preselected files and the shown count. When
 * the picker returns, onActivityResult saves the new list, posts every path on the default
 * EventBus as an EventResult and rebuilds the labels. Choosing either other option only closes the
 * window.
 */
package app.melsavik.com.zaik_ar.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import app.melsavik.com.zaik_ar.R;
import app.melsavik.com.zaik_ar.helper.DUMRPreferences;
import app.melsavik.com.zaik_ar.model.EventResult;

import droidninja.filepicker.FilePickerBuilder;
import droidninja.filepicker.utils.Orientation;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ImagePicker extends Activity{

    /**
     * Working copy of the selected paths; it is reloaded from preferences on create and emptied
     * again after each picker result has been posted.
     */
    private ArrayList<String> photoPaths = new ArrayList<>();
    private List<String> option_list = new ArrayList<>();
    private ArrayAdapter<String> arrayAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // Wrap-content size plus no title makes the activity appear as a compact dialog over the
        // previous screen.
        getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT,WindowManager.LayoutParams.WRAP_CONTENT);
        setContentView(R.layout.activity_image_picker);
        setFinishOnTouchOutside(true);

        photoPaths.clear();
        ListView options = (ListView)findViewById(R.id.media_options_list);
        photoPaths.addAll(DUMRPreferences.getDiscussionMedias());
        option_list.clear();
        option_list.add("Photo");
        // The count is fixed into the label text when the list is built, so the list must be
        // rebuilt after every change to the selection.
        option_list.add("Selected media files - "+photoPaths.size());
        option_list.add("Continue to upload");
        arrayAdapter = new ArrayAdapter<String>(ImagePicker.this,R.layout.item_image_pickeractivity,option_list);
        options.setAdapter(arrayAdapter);
        // The first option opens the photo picker; any other option closes this dialog.
        options.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                if (position==0)
                {
                    FilePickerBuilder.getInstance().enableImagePicker(true)
                            .setSelectedFiles(DUMRPreferences.getDiscussionMedias())
                            .setCameraPlaceholder(R.drawable.ic_camera)
                            .withOrientation(Orientation.PORTRAIT_ONLY)
                            .pickPhoto(ImagePicker.this);
                }else {
                    ImagePicker.this.finish();
                }
            }
        });

    }

/**Handles the photos returned by the picker: stores them, posts each path as an event and refreshes the options.
 @param requestCode Code of the request that returned.
 @param resultCode Gives the status of the result.
 @param data Holds the paths of the selected photos*/

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // Only results for request code 233 are handled; any other code, a cancelled pick or
            // null data leaves the list and labels unchanged.
            case 233:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    photoPaths.clear();
                    photoPaths.addAll(data.getStringArrayListExtra("SELECTED_PHOTOS"));
                    DUMRPreferences.saveDiscussionMedias(photoPaths);
                    // The loop runs one step past the last index: with two paths, i = 0 and 1 post
                    // events and i = 2 clears photoPaths.
                    for (int i=0;i<photoPaths.size()+1;i++)
                    {
                        if (photoPaths.size()==i)
                        {
                            photoPaths.clear();
                        }else {
                            EventResult eventResult = new EventResult();
                            eventResult.setPickerCode("344");
                            eventResult.setResult(photoPaths.get(i));
                            EventBus.getDefault().post(eventResult);
                            Log.d("ALL_PATH",photoPaths.get(i));
                        }

                    }
                    option_list.clear();
                    option_list.add("Photo");
                    // The count is read back from preferences because photoPaths is already empty
                    // after the loop.
                    option_list.add("Selected media files - "+DUMRPreferences.getDiscussionMedias().size());
                    option_list.add("Continue to upload");
                    arrayAdapter.notifyDataSetChanged();
                }
                break;

        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
