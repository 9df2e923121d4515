/*
 * Holds one subject name string, returned unchanged by getSubject_name.
 */
package app.melsavik.com.zaik_ar.model;

public class ModelSubjects {

    private String subject_name;

    public String getSubject_name() {
        return subject_name;
    }
}
