/*
 * Holds one package-time label in English and in Persian; fields are only filled from outside, for
 * example by deserialization.
 */
package com.ellevio.mobilebanksina.model;

@SuppressWarnings("CanBeFinal")
public class InternetPackageTime {
    private String packageTimeEnName;
    private String packageTimeFaName;

    public String getPackageTimeEnName() {
        return packageTimeEnName;
    }

    public String getPackageTimeFaName() {
        return packageTimeFaName;
    }
}
