package com.ellevio.mobilebanksina.model.room;

/**
 * A message pushed to the app (pushmessage table): title, text (desc), date, and a link when
 * hasLink is set.
 */
public class PushMessageRoom {

    public int id;
    public String title;
    public String desc;
    public String url;
    public String date;
    public boolean hasLink;

    /**
     * Takes every column but id, in table order.
     */
    public PushMessageRoom(String title, String desc, String url, String date, boolean hasLink) {
        this.title = title;
        this.desc = desc;
        this.url = url;
        this.date = date;
        this.hasLink = hasLink;
    }
}
