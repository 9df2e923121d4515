/*
 * A chat message record with the sender's uid, name and email, the text, a type string, a time
 * held as a long, and an optional key. The constructors take the time as text and parse it, while
 * the setter and getter work with the long directly.
 */
package app.melsavik.com.zaik_ar.model;

public class ChatMessage {

    private String senderUid;
    private String senderName;
    private String senderEmail;
    private String messageText;
    private long messageTime;
    private String messageType;
    private String messageKey;

    /**
     * Leaves every String null and messageTime 0, so the instance can be filled through the
     * setters.
     */
    public ChatMessage() {
    }

    public ChatMessage(String senderUid, String senderName, String senderEmail, String messageText, String messageTime, String messageType) {
        this.senderUid = senderUid;
        this.senderName = senderName;
        this.senderEmail = senderEmail;
        this.messageText = messageText;
        // messageTime must be a decimal integer string such as "12345"; null, blank or non-numeric
        // text throws NumberFormatException, and the object is not built.
        this.messageTime = Long.parseLong(messageTime);
        this.messageType = messageType;
    }

    public ChatMessage(String senderUid, String senderName, String senderEmail, String messageText, String messageTime, String messageType, String messageKey) {
        // Delegates so that the time is parsed the same way, then sets the key, which only this
        // constructor assigns.
        this(senderUid, senderName, senderEmail, messageText, messageTime, messageType);
        this.messageKey = messageKey;
    }

    public String getSenderUid() {
        return senderUid;
    }

    public void setSenderUid(String senderUid) {
        this.senderUid = senderUid;
    }

    public String getSenderName() {
        return senderName;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public String getSenderEmail() {
        return senderEmail;
    }

    public void setSenderEmail(String senderEmail) {
        this.senderEmail = senderEmail;
    }

    public String getMessageText() {
        return messageText;
    }

    public void setMessageText(String messageText) {
        this.messageText = messageText;
    }

    /**
     * Returns the parsed long rather than the string given to a constructor, so a leading plus
     * sign or leading zeros in that string are not kept.
     */
    public long getMessageTime() {
        return messageTime;
    }

    public void setMessageTime(long messageTime) {
        this.messageTime = messageTime;
    }

    public String getMessageType() {
        return messageType;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }
}
