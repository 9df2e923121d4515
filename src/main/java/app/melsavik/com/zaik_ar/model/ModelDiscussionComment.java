/*
 * Holds one reply's fields as Strings that the setters store unchanged, each null until set. media
 * is kept as a single String, and time as text that callers must parse themselves if they need a
 * number.
 */
package app.melsavik.com.zaik_ar.model;

public class ModelDiscussionComment {

    private String id;
    private String email;
    private String name;
    private String img;
    private String comnt;
    private String media;
    private String time;

    public void setId(String id) {
        this.id = id;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getComnt() {
        return comnt;
    }

    public void setComnt(String comnt) {
        this.comnt = comnt;
    }

    /**
     * Returns whatever the setter stored, null included.
     */
    public String getMedia() {
        return media;
    }

    public void setMedia(String media) {
        this.media = media;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
