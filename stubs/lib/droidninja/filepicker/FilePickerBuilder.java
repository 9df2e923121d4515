// Stand-in for the droidninja file picker's FilePickerBuilder: starts FilePickerActivity for photos (request 233) or documents (234).
package droidninja.filepicker;

import android.app.Activity;
import android.content.Intent;

import droidninja.filepicker.models.sort.SortingTypes;
import droidninja.filepicker.utils.Orientation;

import java.util.ArrayList;

public class FilePickerBuilder {

    private int maxCount;
    private ArrayList<String> selected = new ArrayList<>();
    private SortingTypes sorting;
    private Orientation orientation;

    /** A fresh builder each time, so no choice carries over from an earlier pick. */
    public static FilePickerBuilder getInstance() {
        return new FilePickerBuilder();
    }

    /** At most this many files; the pick returns as soon as that many are chosen. */
    public FilePickerBuilder setMaxCount(int maxCount) {
        this.maxCount = maxCount;
        return this;
    }

    /** Files shown as already chosen; they are returned too unless untapped. */
    public FilePickerBuilder setSelectedFiles(ArrayList<String> selectedPaths) {
        selected = selectedPaths == null ? new ArrayList<String>() : new ArrayList<>(selectedPaths);
        return this;
    }

    /** Accepted for the caller's chain: pickFile always lists documents. */
    public FilePickerBuilder enableDocSupport(boolean enable) {
        return this;
    }

    /** Accepted for the caller's chain: pickPhoto always lists images. */
    public FilePickerBuilder enableImagePicker(boolean enable) {
        return this;
    }

    /** Accepted for the caller's chain: this picker has no camera tile. */
    public FilePickerBuilder setCameraPlaceholder(int drawable) {
        return this;
    }

    public FilePickerBuilder sortDocumentsBy(SortingTypes sorting) {
        this.sorting = sorting;
        return this;
    }

    public FilePickerBuilder withOrientation(Orientation orientation) {
        this.orientation = orientation;
        return this;
    }

    public void pickPhoto(Activity activity) {
        activity.startActivityForResult(intent(activity, false), FilePickerActivity.REQUEST_PHOTOS);
    }

    public void pickFile(Activity activity) {
        activity.startActivityForResult(intent(activity, true), FilePickerActivity.REQUEST_DOCS);
    }

    private Intent intent(Activity activity, boolean docs) {
        return new Intent(activity, FilePickerActivity.class)
                .putExtra(FilePickerActivity.EXTRA_DOCS, docs)
                .putExtra(FilePickerActivity.EXTRA_MAX, maxCount)
                .putStringArrayListExtra(FilePickerActivity.EXTRA_SELECTED, selected)
                .putExtra(FilePickerActivity.EXTRA_BY_NAME, sorting == SortingTypes.name)
                .putExtra(FilePickerActivity.EXTRA_PORTRAIT, orientation == Orientation.PORTRAIT_ONLY);
    }
}
