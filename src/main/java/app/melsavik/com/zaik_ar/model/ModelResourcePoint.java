/*
 * Carries one resource record as seven string fields (name, year, month, type, link, course and
 * batch id), set one by one through setters with no validation or conversion.
 */
package app.melsavik.com.zaik_ar.model;

public class ModelResourcePoint {

    private String name;
    /**
     * Year and month are separate strings, so any date arithmetic or sorting must parse them
     * first.
     */
    private String year;
    private String month;
    private String type;
    private String link;
    private String course;
    private String batch_id;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setCourse(String course) {
        this.course = course;
    }

    public String getBatch_id() {
        return batch_id;
    }

    public void setBatch_id(String batch_id) {
        this.batch_id = batch_id;
    }
}
