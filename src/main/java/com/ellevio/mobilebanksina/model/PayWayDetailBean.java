/*
 * Carries one freeway passage record (bill id, traverse date, freeway and amount, all strings) and
 * makes it parcelable. Values are fixed at construction and exposed only through getters. The four
 * strings are written and read in the same order, and that order is the only link between the two
 * sides, because a Parcel stores no field names.
 */
package com.ellevio.mobilebanksina.model;

import android.os.Parcel;
import android.os.Parcelable;

public final class PayWayDetailBean implements Parcelable {
    public static final Creator<PayWayDetailBean> CREATOR = new Creator<PayWayDetailBean>() {
        @Override
        public PayWayDetailBean createFromParcel(Parcel in) {
            return new PayWayDetailBean(in);
        }

        @Override
        public PayWayDetailBean[] newArray(int size) {
            return new PayWayDetailBean[size];
        }
    };
    private String billId;
    private String traverseDate;
    private String freeway;
    private String amount;

    public PayWayDetailBean(String billId, String traverseDate, String freeway, String amount) {
        this.billId = billId;
        this.traverseDate = traverseDate;
        this.freeway = freeway;
        this.amount = amount;
    }

    /**
     * This order must mirror writeToParcel exactly. Because every field is a string, swapping two
     * reads would silently exchange their values instead of failing.
     */
    protected PayWayDetailBean(Parcel in) {
        this.billId = in.readString();
        this.traverseDate = in.readString();
        this.freeway = in.readString();
        this.amount = in.readString();
    }

    public String getAmount() {
        return amount;
    }

    public String getBillId() {
        return billId;
    }

    public String getFreeway() {
        return freeway;
    }

    public String getTraverseDate() {
        return traverseDate;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.billId);
        dest.writeString(this.traverseDate);
        dest.writeString(this.freeway);
        dest.writeString(this.amount);
    }
}
