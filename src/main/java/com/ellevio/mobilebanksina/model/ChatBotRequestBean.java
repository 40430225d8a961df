/*
 * Pairs the user's question with a phone number; both are set once in the constructor and never
 * change.
 */
package com.ellevio.mobilebanksina.model;

public class ChatBotRequestBean {

    private String userQuestion;
    private String phoneNumber;

    public ChatBotRequestBean(String userQuestion, String phoneNumber) {
        this.userQuestion = userQuestion;
        this.phoneNumber = phoneNumber;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getUserQuestion() {
        return userQuestion;
    }
}
