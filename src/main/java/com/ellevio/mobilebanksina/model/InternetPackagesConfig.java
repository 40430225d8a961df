/*
 * Top-level configuration wrapping an array of per-operator InternetPackagesItem entries.
 */
package com.ellevio.mobilebanksina.model;

@SuppressWarnings("CanBeFinal")
public class InternetPackagesConfig {
    private InternetPackagesItem[] operatorsList;

    public InternetPackagesItem[] getOperatorsList() {
        return operatorsList;
    }
}
