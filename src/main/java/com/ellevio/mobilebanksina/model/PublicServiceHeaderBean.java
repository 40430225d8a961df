package com.ellevio.mobilebanksina.model;

/**
 * Header values for a service request: a client field with a fixed initial value, plus an sk and a
 * token supplied by the caller.
 */
public final class PublicServiceHeaderBean {
    private String clnt = "AM";
    private String token;
    private String sk;

    /**
     * The first argument is sk and the second is token; both are strings, so a swapped call still
     * compiles.
     */
    public PublicServiceHeaderBean(final String sk, final String token) {
        this.sk = sk;
        this.token = token;
    }
}
