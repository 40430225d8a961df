/*
 * Holds a chatbot reply in one of two shapes, chosen by which constructor is called.
 */
package com.ellevio.mobilebanksina.model;

@SuppressWarnings("CanBeFinal")
public class GetChatBotResponseBean {

    private String message;
    private String status;
    private ChatBotResponseBodyBean body;

    /**
     * Message-only form: status and body stay null, so callers must check for null before reading
     * them.
     */
    public GetChatBotResponseBean(String message) {
        this.message = message;
    }

    /**
     * Status-and-body form: message stays null here.
     */
    public GetChatBotResponseBean(String status, ChatBotResponseBodyBean body) {
        this.status = status;
        this.body = body;
    }

    public ChatBotResponseBodyBean getBody() {
        return body;
    }

    public String getMessage() {
        return message;
    }

    public String getStatus() {
        return status;
    }
}
