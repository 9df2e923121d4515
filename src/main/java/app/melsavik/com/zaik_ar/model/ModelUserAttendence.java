/*
 * Pairs an email with an attendance status, both strings stored as given and null until set.
 */
package app.melsavik.com.zaik_ar.model;

public class ModelUserAttendence {

    private String email;
    private String status;

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
