/*
 * Pairs a subject id with a question count. Both are strings, so the count must be parsed before
 * it can be used as a number.
 */
package app.melsavik.com.zaik_ar.model;

public class ModelTestFilter {

    private String subject_id;
    private String question_count;

    public String getSubject_id() {
        return subject_id;
    }

    public void setSubject_id(String subject_id) {
        this.subject_id = subject_id;
    }

    public String getQuestion_count() {
        return question_count;
    }

    public void setQuestion_count(String question_count) {
        this.question_count = question_count;
    }
}
