package com.ellevio.mobilebanksina.model;

/**
 * A comment sent to the bank: the sender's name and mobile number, the branch code it concerns
 * (may be empty) and the text.
 */
public class CommentBean {

    private String name;
    private String mobile;
    private String branchCode;
    private String description;

    public CommentBean(String name, String mobile, String branchCode, String description) {
        this.name = name;
        this.mobile = mobile;
        this.branchCode = branchCode;
        this.description = description;
    }
}
