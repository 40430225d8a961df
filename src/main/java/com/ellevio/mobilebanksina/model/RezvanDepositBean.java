/*
 * Carries one deposit's title, number and balance, and can pass between Android components as a
 * Parcelable. The Parcel constructor and writeToParcel must read and write the three strings in
 * the same order. getBalance returns a display form of the balance, and it also changes the stored
 * balance as it does so.
 */
package com.ellevio.mobilebanksina.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.ellevio.mobilebanksina.utils.AppUtils;

public class RezvanDepositBean implements Parcelable {

    private String title;
    private String depoNumber;
    private String balance;

    /**
     * Reads the fields in the same order writeToParcel writes them: title, depoNumber, balance.
     * Changing one order without the other shifts every value into the wrong field.
     */
    protected RezvanDepositBean(Parcel in) {
        title = in.readString();
        depoNumber = in.readString();
        balance = in.readString();
    }

    public static final Creator<RezvanDepositBean> CREATOR = new Creator<RezvanDepositBean>() {
        @Override
        public RezvanDepositBean createFromParcel(Parcel in) {
            return new RezvanDepositBean(in);
        }

        @Override
        public RezvanDepositBean[] newArray(int size) {
            return new RezvanDepositBean[size];
        }
    };

    public RezvanDepositBean(String title, String depoNumber, String balance) {
        this.title = title;
        this.depoNumber = depoNumber;
        this.balance = balance;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Rewrites the field before formatting: null becomes "0", and everything from the first dot on
     * is dropped. For example, "1234.50" is stored back as "1234" and then passed to
     * AppUtils.formatAmount. Because the field itself is changed, a later writeToParcel writes the
     * shortened value.
     */
    public String getBalance() {
        if (balance == null) balance = "0";
        if (balance.contains(".")) {
            balance = balance.substring(0, balance.indexOf("."));
        }

        return AppUtils.formatAmount(balance);
    }

    public String getDepoNumber() {
        return depoNumber;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(depoNumber);
        dest.writeString(balance);
    }
}
