/*
 * Records one test's details as strings: the id, the time, the question count, total and obtained
 * marks, and the total time. Values are stored and returned exactly as given.
 */
package app.melsavik.com.zaik_ar.model;

public class ModelTestDetails {

    private String test_id;
    private String test_time;
    private String total_questions;
    /**
     * Marks are strings, so a score such as obtained over total needs both parsed first; for
     * example, 18 and 25 give 0.72.
     */
    private String total_marks;
    private String obtained_marks;
    private String total_time;

    public String getTest_id() {
        return test_id;
    }

    public void setTest_id(String test_id) {
        this.test_id = test_id;
    }

    public String getTest_time() {
        return test_time;
    }

    public void setTest_time(String test_time) {
        this.test_time = test_time;
    }

    public void setTotal_questions(String total_questions) {
        this.total_questions = total_questions;
    }

    public String getTotal_marks() {
        return total_marks;
    }

    public void setTotal_marks(String total_marks) {
        this.total_marks = total_marks;
    }

    public String getObtained_marks() {
        return obtained_marks;
    }

    public void setObtained_marks(String obtained_marks) {
        this.obtained_marks = obtained_marks;
    }

    public String getTotal_time() {
        return total_time;
    }

    public void setTotal_time(String total_time) {
        this.total_time = total_time;
    }
}
