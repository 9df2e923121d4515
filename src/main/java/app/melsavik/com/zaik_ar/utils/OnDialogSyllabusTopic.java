/*
 * Reports a syllabus topic picked in a dialog, with its position and model.
 */
package app.melsavik.com.zaik_ar.utils;

import app.melsavik.com.zaik_ar.model.ModelTestSyllabus;

public interface OnDialogSyllabusTopic {
    void onDialogItemClicked(int position, ModelTestSyllabus testSyllabus);
}
