package com.ellevio.mobilebanksina.model;

/**
 * A spinner entry: key is the text shown (and passed on as an extra), value the code sent to the
 * server.
 */
public class DataInfoBean {

    private String key;
    private String value;

    public DataInfoBean(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
