package com.ellevio.mobilebanksina.model.room;

/**
 * A comment the user sent to the bank (comment table): the tracking code the bank gave it, the
 * sender's mobile, the text, and the bank's reply once fetched.
 */
public class CommentRoom {

    public int id;
    public String code;
    public String mobile;
    public String text;
    public String reply;

    /**
     * Takes every column but id, in table order.
     */
    public CommentRoom(String code, String mobile, String text, String reply) {
        this.code = code;
        this.mobile = mobile;
        this.text = text;
        this.reply = reply;
    }

    public String getCode() {
        return code;
    }

    public String getMobile() {
        return mobile;
    }

    public String getReply() {
        return reply;
    }

    public String getText() {
        return text;
    }

    public void setReply(String reply) {
        this.reply = reply;
    }
}
