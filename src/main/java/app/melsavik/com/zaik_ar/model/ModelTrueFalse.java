/*
 * Pairs an int id, 0 until set, with a status string, null until set; nothing links the two.
 */
package app.melsavik.com.zaik_ar.model;

public class ModelTrueFalse {

    private int id;
    private String status;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
