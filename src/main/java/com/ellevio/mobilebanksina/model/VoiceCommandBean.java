package com.ellevio.mobilebanksina.model;

/**
 * A spoken command: the id the screens act on and the Persian phrase that triggers it.
 */
public class VoiceCommandBean {

    private int id;
    private String command;

    public VoiceCommandBean(int id, String command) {
        this.id = id;
        this.command = command;
    }

    public String getCommand() {
        return command;
    }

    public int getId() {
        return id;
    }
}
