package com.ellevio.mobilebanksina.utils;

/**
 * Fixes for the weak seeding of SecureRandom and of OpenSSL's PRNG on Android 4.1 to 4.3
 * (API 16 to 18).
 */
public final class PRNGFixes {

    private PRNGFixes() {
    }

    /**
     * Android 4.4 (API 19) and later seed both generators from /dev/urandom themselves, and API 19
     * is the app's minimum release (AndroidManifest.xml), so no device the app installs on needs a
     * fix: nothing is changed.
     */
    public static void applyFixes() {
    }
}
