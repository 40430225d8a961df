/*
 * Holds a chatbot rating: the score as text, a phone number and a free-text comment, all fixed at
 * construction.
 */
package com.ellevio.mobilebanksina.model;

public class ChatBotRatingRequestBean {

    /**
     * Stored as a String with no range or format check.
     */
    private String score;
    private String phoneNumber;
    private String comment;

    public ChatBotRatingRequestBean(String score, String phoneNumber, String comment) {
        this.score = score;
        this.phoneNumber = phoneNumber;
        this.comment = comment;
    }

    public String getComment() {
        return comment;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getScore() {
        return score;
    }
}
