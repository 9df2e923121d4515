/*
 * Holds an event's id, title, start, end and color as unchecked Strings, each null until set; of
 * these, only start has a getter in this class.
 */
package app.melsavik.com.zaik_ar.model;

public class ModelEvents {

    private String id;
    private String title;
    private String start;
    private String end;
    private String color;

    public void setId(String id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getStart() {
        return start;
    }

    public void setStart(String start) {
        this.start = start;
    }

    public void setEnd(String end) {
        this.end = end;
    }

    public void setColor(String color) {
        this.color = color;
    }
}
