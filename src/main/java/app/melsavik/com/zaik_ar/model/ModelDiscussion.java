/*
 * Holds one discussion's details as Strings that are set and read through accessors with no
 * parsing or checks. totalViews, totalCommnt and time are stored as text, so a caller that needs
 * numbers must convert them itself.
 */
package app.melsavik.com.zaik_ar.model;

public class ModelDiscussion {

    private String id;
    private String title;
    private String content;
    private String email;
    private String name;
    private String time;
    private String profile_img;
    private String tag;
    /**
     * anoynamus is an unchecked String rather than a boolean, so whatever text is set is returned
     * unchanged.
     */
    private String anoynamus;
    private String totalViews;
    private String totalCommnt;
    /**
     * media_ids is one String; this class does no splitting of it.
     */
    private String media_ids;

    /**
     * Each getter returns the stored reference, which is null until the matching setter runs.
     */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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

    public String getEmail() {
        return email;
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

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getProfile_img() {
        return profile_img;
    }

    public void setProfile_img(String profile_img) {
        this.profile_img = profile_img;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getAnoynamus() {
        return anoynamus;
    }

    public void setAnoynamus(String anoynamus) {
        this.anoynamus = anoynamus;
    }

    public String getTotalViews() {
        return totalViews;
    }

    public void setTotalViews(String totalViews) {
        this.totalViews = totalViews;
    }

    public String getTotalCommnt() {
        return totalCommnt;
    }

    public void setTotalCommnt(String totalCommnt) {
        this.totalCommnt = totalCommnt;
    }

    public String getMedia_ids() {
        return media_ids;
    }
}
