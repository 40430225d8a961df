/*
 * Wraps a single user-question string that is set once and read through its getter.
 */
package com.ellevio.mobilebanksina.model;

public class ChatBotAutoCompleteRequestBean {

    private String userQuestion;

    public ChatBotAutoCompleteRequestBean(String userQuestion) {
        this.userQuestion = userQuestion;

    }

    public String getUserQuestion() {
        return userQuestion;
    }
}
