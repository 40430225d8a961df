package com.ellevio.mobilebanksina.bills;

import android.app.Activity;
import android.content.Intent;

import com.ellevio.mobilebanksina.BankStandIn;
import com.ellevio.mobilebanksina.activity.BarcodeScannerActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stands in for the device's camera under the barcode scanner (minimal: it replaces only the
 * camera and its frames). The scanner screen the app started is shown, and the code of a bill's
 * barcode is handed to it as the scanner view hands what it decodes from a frame; the screen's
 * result goes back to the screen that asked for the scan.
 */
final class BarcodeCamera {

    private BarcodeCamera() {
    }

    /**
     * Lets the scanner that host started read this code (bill id and payment id, 13 digits each).
     */
    static void scan(Activity host, String code) {
        Intent request = BankStandIn.started(host, BarcodeScannerActivity.class);
        BarcodeScannerActivity scanner = Robolectric.buildActivity(BarcodeScannerActivity.class, request).setup().get();
        scanner.handleResult(new Result(code, null, null, BarcodeFormat.ITF));
        ShadowActivity shown = shadowOf(scanner);
        shadowOf(host).receiveResult(request, shown.getResultCode(), shown.getResultIntent());
        ShadowLooper.idleMainLooper();
    }
}
