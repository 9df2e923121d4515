/*
 * Reports a clicked syllabus topic with its position and model object.
 */
package app.melsavik.com.zaik_ar.utils;

import app.melsavik.com.zaik_ar.model.ModelTestSyllabus;

public interface OnSyllabusTopic {
    void onItemClicked(int position, ModelTestSyllabus testSyllabus);
}
