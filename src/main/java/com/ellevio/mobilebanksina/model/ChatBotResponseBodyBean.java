/*
 * Holds a response code and an array of message data entries.
 */
package com.ellevio.mobilebanksina.model;

public class ChatBotResponseBodyBean {

    private String code;
    private ChatBotResponseDataBean[] msg;

    public ChatBotResponseBodyBean(String code, ChatBotResponseDataBean[] msg) {
        this.code = code;
        this.msg = msg;
    }

    public String getCode() {
        return code;
    }

    /**
     * Returns the stored array itself, so writes into it change this bean's contents.
     */
    public ChatBotResponseDataBean[] getMsg() {
        return msg;
    }
}
