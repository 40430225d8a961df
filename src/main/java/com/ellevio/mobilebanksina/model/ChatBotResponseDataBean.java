/*
 * Wraps one text data item of a chatbot response, fixed at construction.
 */
package com.ellevio.mobilebanksina.model;

public class ChatBotResponseDataBean {

    private String data;

    public ChatBotResponseDataBean(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }
}
