/*
 * Pairs a course id with its name, both plain Strings that stay null until set.
 */
package app.melsavik.com.zaik_ar.model;

public class ModelCourses {

    private String courseId;
    private String courseName;

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public String getCourseName() {
        return courseName;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }
}
