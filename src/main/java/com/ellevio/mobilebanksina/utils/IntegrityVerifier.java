package com.ellevio.mobilebanksina.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.io.IOException;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Checks the installed package against the release it should be: the CRC-32 of its classes.dex
 * and resources.arsc entries and the MD5 fingerprints of its signing certificates.
 */
public final class IntegrityVerifier {

    /**
     * The package differs from the expected release, or could not be read.
     */
    public static final class IntegrityException extends Exception {
        IntegrityException(String message) {
            super(message);
        }
    }

    /** The package entries whose CRCs setExpectedCrcs gives, in its order. */
    private static final String[] CHECKED_ENTRIES = {"classes.dex", "resources.arsc"};

    private final Context context;
    private long[] expectedCrcs = new long[0];
    private String[] expectedSignatures = new String[0];
    private boolean strictMode;
    private boolean logOnly;

    public IntegrityVerifier(Context context) {
        this.context = context;
    }

    /**
     * CRC-32 values of classes.dex and resources.arsc, in that order.
     */
    public void setExpectedCrcs(long[] crcs) {
        expectedCrcs = crcs.clone();
    }

    /**
     * MD5 fingerprints of the release certificates, as upper-case hex without separators.
     */
    public void setExpectedSignatures(String[] signatures) {
        expectedSignatures = signatures.clone();
    }

    /**
     * When true every signing certificate must be an expected one; otherwise one match suffices.
     */
    public void setStrictMode(boolean strictMode) {
        this.strictMode = strictMode;
    }

    /**
     * When true a mismatch is only logged and verify returns normally.
     */
    public void setLogOnly(boolean logOnly) {
        this.logOnly = logOnly;
    }

    public void verify() throws IntegrityException {
        String failure = findFailure();
        if (failure == null) {
            return;
        }
        if (logOnly) {
            AppUtils.logDebug("integrity: " + failure);
            return;
        }
        throw new IntegrityException(failure);
    }

    /**
     * The first mismatch found, or null when the package is the expected release.
     */
    private String findFailure() {
        try (ZipFile apk = new ZipFile(context.getPackageCodePath())) {
            for (int i = 0; i < expectedCrcs.length && i < CHECKED_ENTRIES.length; i++) {
                ZipEntry entry = apk.getEntry(CHECKED_ENTRIES[i]);
                if (entry == null || entry.getCrc() != expectedCrcs[i]) {
                    return CHECKED_ENTRIES[i] + " differs";
                }
            }
        } catch (IOException ex) {
            AppUtils.logException(ex);
            return "package unreadable";
        }

        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_SIGNATURES);
            int matches = 0;
            Signature[] signatures = info.signatures == null ? new Signature[0] : info.signatures;
            for (Signature signature : signatures) {
                if (Arrays.asList(expectedSignatures).contains(md5Hex(signature.toByteArray()))) {
                    matches++;
                }
            }
            if (matches == 0 || (strictMode && matches < signatures.length)) {
                return "signing certificate differs";
            }
        } catch (Exception ex) {
            AppUtils.logException(ex);
            return "signing certificate unreadable";
        }
        return null;
    }

    private static String md5Hex(byte[] bytes) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
            hex.append(String.format(Locale.US, "%02X", b));
        }
        return hex.toString();
    }
}
