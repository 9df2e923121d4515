/*
 * A plain holder for one batch's fields, each a String with a getter and a setter that store and
 * return it unchanged. Nothing is parsed or checked, so start_time, end_time, duration and
 * schedule stay as the text they were given, and any conversion is left to callers.
 */
package app.melsavik.com.zaik_ar.model;

public class ModelBatches {

    /**
     * Every field starts null until its setter runs, so reading an unset field returns null.
     */
    private String batch_id;
    private String batch_name;
    private String coursename;
    private String subcourse;
    private String subject;
    private String teacher;
    private String start_time;
    private String end_time;
    private String duration;
    private String schedule;
    /**
     * status is free text; the class places no limit on which values it may hold.
     */
    private String status;

    public String getBatch_id() {
        return batch_id;
    }

    /**
     * Setters accept null and empty strings alike and keep the last value given.
     */
    public void setBatch_id(String batch_id) {
        this.batch_id = batch_id;
    }

    public String getBatch_name() {
        return batch_name;
    }

    public void setBatch_name(String batch_name) {
        this.batch_name = batch_name;
    }

    public String getCoursename() {
        return coursename;
    }

    public void setCoursename(String coursename) {
        this.coursename = coursename;
    }

    public String getSubcourse() {
        return subcourse;
    }

    public void setSubcourse(String subcourse) {
        this.subcourse = subcourse;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getTeacher() {
        return teacher;
    }

    public void setTeacher(String teacher) {
        this.teacher = teacher;
    }

    public String getStart_time() {
        return start_time;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public String getEnd_time() {
        return end_time;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getSchedule() {
        return schedule;
    }

    public void setSchedule(String schedule) {
        this.schedule = schedule;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
