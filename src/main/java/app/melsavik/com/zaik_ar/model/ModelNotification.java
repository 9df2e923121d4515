/*
 * Holds a notification's id, title, content, time, target and batch_id as Strings that are stored
 * unchanged and are null until set.
 */
package app.melsavik.com.zaik_ar.model;

public class ModelNotification {

    private String id;
    private String title;
    private String content;
    private String time;
    /**
     * target and batch_id are unchecked text, and how they are matched against users or batches is
     * left to callers.
     */
    private String target;
    private String batch_id;

    public void setId(String id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public String getBatch_id() {
        return batch_id;
    }

    public void setBatch_id(String batch_id) {
        this.batch_id = batch_id;
    }
}
