/*
 * An immutable description of a deposit type a user can open: its id, title, minimum amount,
 * currency, stamp price and profit. It is parcelled field by field, and there are no setters, so
 * values are fixed at construction.
 */
package com.ellevio.mobilebanksina.model;

import android.os.Parcel;
import android.os.Parcelable;

public final class OpenDepositBean implements Parcelable {

    public static final Parcelable.Creator<OpenDepositBean> CREATOR = new Parcelable.Creator<OpenDepositBean>() {
        @Override
        public OpenDepositBean createFromParcel(Parcel source) {
            return new OpenDepositBean(source);
        }

        @Override
        public OpenDepositBean[] newArray(int size) {
            return new OpenDepositBean[size];
        }
    };
    private int id;
    private String title;
    private int minimumAmount;
    private String currency;
    private int stampPrice;
    private int profit;

    public OpenDepositBean(int id, String title, int minimumAmount, String currency, int stampPrice, int profit) {
        this.id = id;
        this.title = title;
        this.minimumAmount = minimumAmount;
        this.currency = currency;
        this.stampPrice = stampPrice;
        this.profit = profit;
    }

    /**
     * Reads the six values in exactly the order writeToParcel writes them, with ints and strings
     * interleaved. Any reordering on one side alone would misread every later field.
     */
    protected OpenDepositBean(Parcel in) {
        this.id = in.readInt();
        this.title = in.readString();
        this.minimumAmount = in.readInt();
        this.currency = in.readString();
        this.stampPrice = in.readInt();
        this.profit = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the fields in the order id, title, minimumAmount, currency, stampPrice, profit, which
     * the parcel constructor depends on.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.title);
        dest.writeInt(this.minimumAmount);
        dest.writeString(this.currency);
        dest.writeInt(this.stampPrice);
        dest.writeInt(this.profit);
    }

    public String getCurrency() {
        return currency;
    }

    public int getId() {
        return id;
    }

    public int getMinimumAmount() {
        return minimumAmount;
    }

    public int getProfit() {
        return profit;
    }

    public int getStampPrice() {
        return stampPrice;
    }

    public String getTitle() {
        return title;
    }
}
