/*
 * Reports an int index through onDelete for the implementer to delete.
 */
package com.ellevio.mobilebanksina.listener;

public interface DeleteCallback {
    void onDelete(int index);
}
