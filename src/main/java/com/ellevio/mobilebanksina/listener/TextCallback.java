/*
 * Hands over one text string to the implementer through onText.
 */
package com.ellevio.mobilebanksina.listener;

public interface TextCallback {
    void onText(String text);
}
