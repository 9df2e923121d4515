/*
 * Holds one post's fields as Strings: the author's email, image and name, the text, a file and its
 * type, a time, two totals and a like status. Every field has a getter and a setter that store and
 * return it unchanged, so nothing here parses total_likes or total_comments or checks file_type.
 */
package app.melsavik.com.zaik_ar.model;

public class ModelPost {

    private String post_id;
    private String post_email;
    private String post_user_img;
    private String post_user_name;
    private String post_discription;
    /**
     * file is held as text only; this class neither opens nor checks it.
     */
    private String file;
    private String file_type;
    private String time;
    private String total_likes;
    private String total_comments;
    /**
     * like_status is a String, not a boolean, so whatever text is set comes back as is; changing
     * it does not touch total_likes, because no setter affects another field.
     */
    private String like_status;

    public String getPost_id() {
        return post_id;
    }

    public void setPost_id(String post_id) {
        this.post_id = post_id;
    }

    public String getPost_email() {
        return post_email;
    }

    public void setPost_email(String post_email) {
        this.post_email = post_email;
    }

    public String getPost_user_img() {
        return post_user_img;
    }

    public void setPost_user_img(String post_user_img) {
        this.post_user_img = post_user_img;
    }

    public String getPost_user_name() {
        return post_user_name;
    }

    public void setPost_user_name(String post_user_name) {
        this.post_user_name = post_user_name;
    }

    public String getPost_discription() {
        return post_discription;
    }

    public void setPost_discription(String post_discription) {
        this.post_discription = post_discription;
    }

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
    }

    public String getFile_type() {
        return file_type;
    }

    public void setFile_type(String file_type) {
        this.file_type = file_type;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getTotal_likes() {
        return total_likes;
    }

    public void setTotal_likes(String total_likes) {
        this.total_likes = total_likes;
    }

    public String getTotal_comments() {
        return total_comments;
    }

    public void setTotal_comments(String total_comments) {
        this.total_comments = total_comments;
    }

    public String getLike_status() {
        return like_status;
    }

    public void setLike_status(String like_status) {
        this.like_status = like_status;
    }
}
