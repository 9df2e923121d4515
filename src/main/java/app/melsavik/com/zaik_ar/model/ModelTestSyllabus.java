/*
 * Describes one syllabus topic as twelve strings: its id and topic text, the course, sub-course
 * and subject both as names and as ids, a status, and counts of total, attempted and unattempted
 * items. Every field has a getter and setter that store and return the value unchanged, and it
 * stays null until set.
 */
package app.melsavik.com.zaik_ar.model;

public class ModelTestSyllabus {

    private String id;
    private String topic;
    /**
     * Course, sub-course and subject are each held twice, as a display string here and as an id
     * below. The two are set independently, so nothing keeps a name and its id in step.
     */
    private String course;
    private String sub_course;
    private String subject;
    private String course_id;
    private String subcourse_id;
    private String subject_id;
    /**
     * Status is a free-form string, and no set of allowed values is enforced here.
     */
    private String status;
    /**
     * The three counts are separate strings. Nothing checks that attempted and unattempted add up
     * to total, as 6 and 4 would for 10.
     */
    private String total;
    private String attempted_count;
    private String unattempted_count;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTopic() {
        return topic;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public String getCourse() {
        return course;
    }

    public void setCourse(String course) {
        this.course = course;
    }

    public String getSub_course() {
        return sub_course;
    }

    public void setSub_course(String sub_course) {
        this.sub_course = sub_course;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getCourse_id() {
        return course_id;
    }

    public void setCourse_id(String course_id) {
        this.course_id = course_id;
    }

    public String getSubcourse_id() {
        return subcourse_id;
    }

    public void setSubcourse_id(String subcourse_id) {
        this.subcourse_id = subcourse_id;
    }

    public String getSubject_id() {
        return subject_id;
    }

    public void setSubject_id(String subject_id) {
        this.subject_id = subject_id;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public String getAttempted_count() {
        return attempted_count;
    }

    public void setAttempted_count(String attempted_count) {
        this.attempted_count = attempted_count;
    }

    public String getUnattempted_count() {
        return unattempted_count;
    }

    public void setUnattempted_count(String unattempted_count) {
        this.unattempted_count = unattempted_count;
    }
}
