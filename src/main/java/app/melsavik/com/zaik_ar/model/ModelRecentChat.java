/*
 * Holds one entry of a recent-chat list as eight strings: the room id, the sender's image URL,
 * name, email and uid, the message text, its type and its time. Values are stored and returned
 * exactly as given, with no checks, and each stays null until it is set.
 */
package app.melsavik.com.zaik_ar.model;

public class ModelRecentChat {

    private String room_id;
    private String sender_img_url;
    private String sender_name;
    private String sender_email;
    private String sender_uid;
    private String message;
    private String message_type;
    /**
     * The time is a String, so sorting entries by it compares text unless the reader parses it
     * first.
     */
    private String messageTime;

    public String getRoom_id() {
        return room_id;
    }

    public void setRoom_id(String room_id) {
        this.room_id = room_id;
    }

    public String getSender_img_url() {
        return sender_img_url;
    }

    public void setSender_img_url(String sender_img_url) {
        this.sender_img_url = sender_img_url;
    }

    public String getSender_name() {
        return sender_name;
    }

    public void setSender_name(String sender_name) {
        this.sender_name = sender_name;
    }

    public String getSender_email() {
        return sender_email;
    }

    public void setSender_email(String sender_email) {
        this.sender_email = sender_email;
    }

    public void setSender_uid(String sender_uid) {
        this.sender_uid = sender_uid;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setMessage_type(String message_type) {
        this.message_type = message_type;
    }

    public String getMessageTime() {
        return messageTime;
    }

    public void setMessageTime(String messageTime) {
        this.messageTime = messageTime;
    }
}
