package com.device.emulator.detector;

import android.content.Context;
import android.os.Build;

/**
 * Stand-in for {@code com.device.emulator.detector.EmulatorDetector} (not served by Maven
 * Central): decides from the device's Build properties whether it is an emulator, and answers
 * through the listener. Only the members the app calls.
 */
public final class EmulatorDetector {

    /** Receives the verdict of {@link #detect}. */
    public interface OnEmulatorDetectorListener {
        void onResult(boolean isEmulator);
    }

    private EmulatorDetector() {
    }

    public static EmulatorDetector with(Context context) {
        return new EmulatorDetector();
    }

    public void detect(OnEmulatorDetectorListener listener) {
        listener.onResult(isEmulator());
    }

    /**
     * Looks for the marks that the SDK emulator, Genymotion and similar images leave in Build.
     */
    private static boolean isEmulator() {
        return Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.startsWith("unknown")
                || Build.FINGERPRINT.contains("emulator")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for")
                || Build.MANUFACTURER.contains("Genymotion")
                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
                || Build.HARDWARE.equals("goldfish")
                || Build.HARDWARE.equals("ranchu")
                || Build.HARDWARE.contains("vbox86")
                || Build.PRODUCT.equals("google_sdk")
                || Build.PRODUCT.startsWith("sdk")
                || Build.PRODUCT.contains("vbox86p")
                || Build.PRODUCT.contains("emulator")
                || Build.PRODUCT.contains("simulator");
    }
}
