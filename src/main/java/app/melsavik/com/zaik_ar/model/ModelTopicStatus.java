/*
 * Pairs a topic id with its status, both strings, stored and returned unchanged and null until
 * set.
 */
package app.melsavik.com.zaik_ar.model;

public class ModelTopicStatus {

    private String id;
    private String status;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
