/*
 * Holds one row of a branch's amounts together with a date, and is Serializable. Every amount
 * getter returns AppUtils.formatAmount of the raw value followed by a fixed escaped Unicode
 * suffix. getDate reshapes an eight-character value into slashed form. The setters store raw
 * strings, so this formatting is applied on each read and never changes the stored field.
 */
package com.ellevio.mobilebanksina.model;

import com.ellevio.mobilebanksina.utils.AppUtils;

import java.io.Serializable;

public final class SamatBean implements Serializable {

    private String date;
    private String shobeName;
    private String amOriginal;
    private String amBedehiKol;
    private String amSarResid;
    private String amMoavagh;
    private String amMashkuk;
    private String amSukht;
    private String amTahod;

    public SamatBean(String date, String shobeName, String amOriginal, String amBedehiKol, String amSarResid, String amMoavagh, String amMashkuk, String amSukht, String amTahod) {
        this.date = date;
        this.shobeName = shobeName;
        this.amOriginal = amOriginal;
        this.amBedehiKol = amBedehiKol;
        this.amSarResid = amSarResid;
        this.amMoavagh = amMoavagh;
        this.amMashkuk = amMashkuk;
        this.amSukht = amSukht;
        this.amTahod = amTahod;
    }

    public String getAmBedehiKol() {
        // The same pattern holds for all seven amount getters: format the raw value, then add a
        // space and the suffix.
        return AppUtils.formatAmount(amBedehiKol) + " \u0631\u06cc\u0627\u0644";
    }

    public String getAmMashkuk() {
        return AppUtils.formatAmount(amMashkuk) + " \u0631\u06cc\u0627\u0644";
    }

    public String getAmMoavagh() {
        return AppUtils.formatAmount(amMoavagh) + " \u0631\u06cc\u0627\u0644";
    }

    public String getAmOriginal() {
        return AppUtils.formatAmount(amOriginal) + " \u0631\u06cc\u0627\u0644";
    }

    public String getAmSarResid() {
        return AppUtils.formatAmount(amSarResid) + " \u0631\u06cc\u0627\u0644";
    }

    public String getAmSukht() {
        return AppUtils.formatAmount(amSukht) + " \u0631\u06cc\u0627\u0644";
    }

    public String getAmTahod() {
        return AppUtils.formatAmount(amTahod) + " \u0631\u06cc\u0627\u0644";
    }

    public String getDate() {
        // Splits the first eight characters as 4, 2 and 2, so "12345678" becomes "1234/56/78". A
        // shorter value throws StringIndexOutOfBoundsException, and null throws
        // NullPointerException.
        return date.substring(0, 4) + "/" + date.substring(4, 6) + "/" + date.substring(6, 8);
    }

    public String getShobeName() {
        return shobeName;
    }

    /**
     * Setters store raw values; formatting happens only in the matching getter.
     */
    public void setAmBedehiKol(String amBedehiKol) {
        this.amBedehiKol = amBedehiKol;
    }

    public void setAmMashkuk(String amMashkuk) {
        this.amMashkuk = amMashkuk;
    }

    public void setAmMoavagh(String amMoavagh) {
        this.amMoavagh = amMoavagh;
    }

    public void setAmOriginal(String amOriginal) {
        this.amOriginal = amOriginal;
    }

    public void setAmSarResid(String amSarResid) {
        this.amSarResid = amSarResid;
    }

    public void setAmSukht(String amSukht) {
        this.amSukht = amSukht;
    }

    public void setAmTahod(String amTahod) {
        this.amTahod = amTahod;
    }

    /**
     * The value must keep the eight-character form that getDate slices.
     */
    public void setDate(String date) {
        this.date = date;
    }

    public void setShobeName(String shobeName) {
        this.shobeName = shobeName;
    }
}
