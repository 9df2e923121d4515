/*
 * Holds one answer: a question id and the option text chosen for it, each read and written through
 * its getter and setter.
 */
package app.melsavik.com.zaik_ar.model;

public class ModelAnswer {

    private int qustion_id;
    private String option;

    public int getQustion_id() {
        return qustion_id;
    }

    public void setQustion_id(int qustion_id) {
        this.qustion_id = qustion_id;
    }

    public String getOption() {
        return option;
    }

    public void setOption(String option) {
        this.option = option;
    }
}
