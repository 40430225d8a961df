/*
 * Immutable holder for a toll payment's license, amount and vehicle, all kept as strings exactly
 * as given.
 */
package com.ellevio.mobilebanksina.model;

public class PayToll {
    private String amount;
    private String license;
    private String vehicle;

    /**
     * The parameters come in the order license, amount, vehicle, and all three are strings, so
     * swapped arguments still compile.
     */
    public PayToll(String license, String amount, String vehicle) {
        this.license = license;
        this.amount = amount;
        this.vehicle = vehicle;
    }

    public String getAmount() {
        return amount;
    }

    public String getLicense() {
        return license;
    }

    public String getVehicle() {
        return vehicle;
    }

}
