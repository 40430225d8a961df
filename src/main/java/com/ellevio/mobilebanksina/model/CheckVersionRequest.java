/*
 * Carries the data for a version check: two phone numbers and the current version code, with the
 * OS type fixed.
 */
package com.ellevio.mobilebanksina.model;

public class CheckVersionRequest {
    /**
     * Every instance reports "android"; no constructor or setter changes it.
     */
    private String osType = "android";
    private String phoneNumberMobileBank;
    private String publicServicePhoneNumber;
    /**
     * No accessors are declared, so outside this class these private fields can only be read
     * through reflection.
     */
    private int currentVersionCode;

    public CheckVersionRequest(String phoneNumberMobileBank, String publicServicePhoneNumber, int currentVersionCode) {
        this.phoneNumberMobileBank = phoneNumberMobileBank;
        this.publicServicePhoneNumber = publicServicePhoneNumber;
        this.currentVersionCode = currentVersionCode;
    }
}
