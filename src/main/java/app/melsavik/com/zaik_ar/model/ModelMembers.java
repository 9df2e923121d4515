/*
 * Holds a member's name, email, profileImage and batch_id as Strings, with a getter and a setter
 * for each; values are stored unchanged and are null until set.
 */
package app.melsavik.com.zaik_ar.model;

public class ModelMembers {

    private String name;
    private String email;
    private String profileImage;
    private String batch_id;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getProfileImage() {
        return profileImage;
    }

    public void setProfileImage(String profileImage) {
        this.profileImage = profileImage;
    }

    /**
     * batch_id is plain text, and nothing here checks it against any batch.
     */
    public String getBatch_id() {
        return batch_id;
    }

    public void setBatch_id(String batch_id) {
        this.batch_id = batch_id;
    }
}
