package com.ellevio.mobilebanksina.model;

/**
 * Asks for the bank's reply to a comment sent earlier, by the sender's mobile number and the
 * tracking code the bank gave the comment.
 */
public class CommentReplyBean {

    private String mobile;
    private String code;

    public CommentReplyBean(String mobile, String code) {
        this.mobile = mobile;
        this.code = code;
    }
}
