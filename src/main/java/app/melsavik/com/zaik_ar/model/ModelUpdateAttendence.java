/*
 * Carries one person's attendance row: id, name, email, profile picture and status strings, each
 * stored exactly as given with no checks.
 */
package app.melsavik.com.zaik_ar.model;

public class ModelUpdateAttendence {

    private String id;
    private String name;
    private String email;
    private String profile_pic;
    /**
     * Status is a free string, so any set of allowed values is kept by whatever code sets it.
     */
    private String status;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getProfile_pic() {
        return profile_pic;
    }

    public void setProfile_pic(String profile_pic) {
        this.profile_pic = profile_pic;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
