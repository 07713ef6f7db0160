package app.model;

import java.util.Vector;

/**
 * One mail: its id, sender, subject, content, time and attached goods.
 */

public class ItemDetail {

    private int id;
    private int kind;
    private String time;
    private String sender;
    private int senderId;
    private String name;
    private String content;
    private Vector attachments;
    private String text;

    /**
     * Returns the mail id.
     */

    public int getId() {
        return id;
    }

    /**
     * Sets the mail id.
     */

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Returns the state (0 = attachments left to take).
     */

    public int getKind() {
        return kind;
    }

    /**
     * Sets the state (0 = attachments left to take).
     */

    public void setKind(int kind) {
        this.kind = kind;
    }

    /**
     * Returns the time sent.
     */

    public String getTime() {
        return time;
    }

    /**
     * Sets the time sent.
     */

    public void setTime(String time) {
        this.time = time;
    }

    /**
     * Returns the sender name.
     */

    public String getSender() {
        return sender;
    }

    /**
     * Sets the sender name.
     */

    public void setSender(String sender) {
        this.sender = sender;
    }

    /**
     * Returns the sender id.
     */

    public int getSenderId() {
        return senderId;
    }

    /**
     * Sets the sender id.
     */

    public void setSenderId(int senderId) {
        this.senderId = senderId;
    }

    /**
     * Sets the subject.
     */

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns the content.
     */

    public String getContent() {
        return content;
    }

    /**
     * Sets the content.
     */

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * Returns the attached goods.
     */

    public Vector getAttachments() {
        return attachments;
    }

    /**
     * Sets the attached goods.
     */

    public void setAttachments(Vector attachments) {
        this.attachments = attachments;
    }

    /**
     * Sets the text of the list row.
     */

    public void setText(String text) {
        this.text = text;
    }

    public String toString() {
        return text;
    }
}
