/*
 * Wraps the array of InternetPackage entries; getInternetPackagesList returns that array directly,
 * or null if it was never filled.
 */
package com.ellevio.mobilebanksina.model;

@SuppressWarnings("CanBeFinal")
public class InternetPackagesListResponse {
    private InternetPackage[] internetPackagesList;

    public InternetPackage[] getInternetPackagesList() {
        return internetPackagesList;
    }
}
