package com.ellevio.mobilebanksina.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * A bill to pay, carried from an SMS or an inquiry to the pay screens. Only the strings go into
 * the parcel, so an instance rebuilt from a parcel has a null context.
 */
public final class BillNotification implements Parcelable {

    public static final Creator<BillNotification> CREATOR = new Creator<BillNotification>() {
        @Override
        public BillNotification createFromParcel(Parcel in) {
            return new BillNotification(in);
        }

        @Override
        public BillNotification[] newArray(int size) {
            return new BillNotification[size];
        }
    };
    private Context context;
    private String title;
    private String desc;
    private String billId;
    private String payId;
    private String type;
    private String amount;

    public BillNotification(Context context, String title, String desc, String billId, String payId,
                            String type, String amount) {
        this.context = context;
        this.title = title;
        this.desc = desc;
        this.billId = billId;
        this.payId = payId;
        this.type = type;
        this.amount = amount;
    }

    /**
     * Read order must match writeToParcel: title, desc, billId, payId, type, amount.
     */
    protected BillNotification(Parcel in) {
        title = in.readString();
        desc = in.readString();
        billId = in.readString();
        payId = in.readString();
        type = in.readString();
        amount = in.readString();
    }

    public String getBillId() {
        return billId;
    }

    public Context getContext() {
        return context;
    }

    public String getDesc() {
        return desc;
    }

    public String getPayId() {
        return payId;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(desc);
        dest.writeString(billId);
        dest.writeString(payId);
        dest.writeString(type);
        dest.writeString(amount);
    }
}
