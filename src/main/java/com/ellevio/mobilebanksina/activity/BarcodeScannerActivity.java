/*
 * Scans a barcode or QR code with the camera and returns its text to the caller. The scanner view
 * is created in onCreate, and its camera runs only between onResume and onPause. The first decoded
 * result ends the activity.
 */
package com.ellevio.mobilebanksina.activity;

import android.content.Intent;
import android.os.Bundle;

import com.google.zxing.Result;
import com.ellevio.mobilebanksina.R;
import com.ellevio.mobilebanksina.utils.AppUtils;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

public final class BarcodeScannerActivity extends SpeechInputActivity implements ZXingScannerView.ResultHandler {


    private ZXingScannerView scannerView;

    @Override
    public void finish() {
        super.finish();
        // overridePendingTransition has to follow finish() directly to replace the default closing
        // animation with the app's enter/exit pair.
        overridePendingTransition(R.anim.enter, R.anim.exit);
    }

    @Override
    public void handleResult(final Result rawResult) {
        final String QrCode = rawResult.getText();
        AppUtils.logDebug("result = " + QrCode);
        final Intent result = new Intent();
        result.putExtra("SCAN_RESULT", QrCode);
        // -1 equals Activity.RESULT_OK, and the decoded text travels under the "SCAN_RESULT"
        // extra.
        setResult(-1, result);
        finish();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        activity = this;
        super.onCreate(savedInstanceState);
        this.scannerView = new ZXingScannerView(this);
        this.setContentView(this.scannerView);
    }

    @Override
    public void onPause() {
        // Flash is switched off and the camera released before the activity leaves the foreground,
        // and onResume turns both back on.
        this.scannerView.setFlash(false);
        this.scannerView.stopCamera();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        this.scannerView.setResultHandler(this);
        this.scannerView.setFlash(true);
        this.scannerView.setAutoFocus(true);
        this.scannerView.startCamera();
    }
}
