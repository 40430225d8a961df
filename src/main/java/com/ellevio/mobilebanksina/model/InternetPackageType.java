/*
 * Holds one package-type label in English and in Persian; fields are only filled from outside, for
 * example by deserialization.
 */
package com.ellevio.mobilebanksina.model;

@SuppressWarnings("CanBeFinal")
public class InternetPackageType {
    private String packageTypeEnName;
    private String packageTypeFaName;

    public String getPackageTypeEnName() {
        return packageTypeEnName;
    }

    public String getPackageTypeFaName() {
        return packageTypeFaName;
    }
}
