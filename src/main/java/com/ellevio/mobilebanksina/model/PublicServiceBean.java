/*
 * Pairs a request header with a string body. Both are set once in the constructor and have no
 * accessors.
 */
package com.ellevio.mobilebanksina.model;

public final class PublicServiceBean {
    private PublicServiceHeaderBean header;
    private String body;

    public PublicServiceBean(final PublicServiceHeaderBean header, final String body) {
        this.header = header;
        this.body = body;
    }
}
