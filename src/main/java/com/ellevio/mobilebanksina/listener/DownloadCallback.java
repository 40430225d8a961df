/*
 * Download outcome: success carries an ApiClient.HttpResponse, failure carries the IOException
 * that was raised.
 */
package com.ellevio.mobilebanksina.listener;

import java.io.IOException;

import com.ellevio.mobilebanksina.utils.ApiClient;

public interface DownloadCallback {
    void onDownloadSuccess(ApiClient.HttpResponse response);
    void onDownloadFailure(IOException exception);
}
