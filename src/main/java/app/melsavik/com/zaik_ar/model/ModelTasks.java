package app.melsavik.com.zaik_ar.model;

/**
 * Holds one task record as nine strings: assignment and batch ids, title, content, time, a name
 * and image, a media value and a teacher email. Each field has a getter and setter pair that
 * stores and returns the value as given, and it stays null until set.
 */
public class ModelTasks {

    /**
     * The ids are free-form strings, and nothing here checks their format or uniqueness.
     */
    private String assignment_id;
    private String batch_id;
    private String title;
    private String content;
    /**
     * Time is a String, so ordering or formatting tasks by time needs parsing wherever it is read.
     */
    private String time;
    private String name;
    private String img;
    private String media;
    private String teacher_email;

    public String getAssignment_id() {
        return assignment_id;
    }

    public void setAssignment_id(String assignment_id) {
        this.assignment_id = assignment_id;
    }

    public String getBatch_id() {
        return batch_id;
    }

    public void setBatch_id(String batch_id) {
        this.batch_id = batch_id;
    }

    public String getTitle() {
        return title;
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

    public String getMedia() {
        return media;
    }

    public void setMedia(String media) {
        this.media = media;
    }

    public String getTeacher_email() {
        return teacher_email;
    }

    public void setTeacher_email(String teacher_email) {
        this.teacher_email = teacher_email;
    }
}
