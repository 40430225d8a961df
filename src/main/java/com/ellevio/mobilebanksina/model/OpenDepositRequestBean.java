/*
 * Carries the values of a request to open a deposit between screens as a Parcelable. Every value
 * except the showSood flag is kept as text. The parcel constructor and writeToParcel walk the
 * fourteen fields in one fixed order, and the boolean is encoded as a single byte. The object has
 * only getters, so values are fixed at construction.
 */
package com.ellevio.mobilebanksina.model;

import android.os.Parcel;
import android.os.Parcelable;

public final class OpenDepositRequestBean implements Parcelable {

    public static final Parcelable.Creator<OpenDepositRequestBean> CREATOR = new Parcelable.Creator<OpenDepositRequestBean>() {
        @Override
        public OpenDepositRequestBean createFromParcel(Parcel source) {
            return new OpenDepositRequestBean(source);
        }

        @Override
        public OpenDepositRequestBean[] newArray(int size) {
            return new OpenDepositRequestBean[size];
        }
    };
    private String addressId;
    private String branch_code;
    private String type;
    private String amount;
    private String deposit;
    private String currency;
    private String signdeposit;
    private String soodDeposit;
    private String soodDate;
    private String title;
    private String minimum;
    private String soodDateTitle;
    private boolean showSood;
    private String stampPrice;

    /**
     * Must mirror writeToParcel exactly. soodDateTitle is read before showSood, and stampPrice is
     * read last.
     */
    protected OpenDepositRequestBean(Parcel in) {
        this.addressId = in.readString();
        this.branch_code = in.readString();
        this.type = in.readString();
        this.amount = in.readString();
        this.deposit = in.readString();
        this.currency = in.readString();
        this.signdeposit = in.readString();
        this.soodDeposit = in.readString();
        this.soodDate = in.readString();
        this.title = in.readString();
        this.minimum = in.readString();
        this.soodDateTitle = in.readString();
        // Any non-zero byte reads back as true, so the 1 or 0 written in writeToParcel round-trips
        // to the original flag.
        this.showSood = in.readByte() != 0;
        this.stampPrice = in.readString();
    }

    /**
     * The constructor takes showSood before soodDateTitle, while both parcel methods handle
     * soodDateTitle first. The two orders are independent, but a caller must follow this
     * signature.
     */
    public OpenDepositRequestBean(String addressId, String branch_code, String type, String amount, String deposit, String currency, String signdeposit, String soodDeposit, String soodDate, String title, String minimum, boolean showSood, String soodDateTitle, String stampPrice) {
        this.addressId = addressId;
        this.branch_code = branch_code;
        this.type = type;
        this.amount = amount;
        this.deposit = deposit;
        this.currency = currency;
        this.signdeposit = signdeposit;
        this.soodDeposit = soodDeposit;
        this.soodDate = soodDate;
        this.title = title;
        this.minimum = minimum;
        this.showSood = showSood;
        this.soodDateTitle = soodDateTitle;
        this.stampPrice = stampPrice;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * This write order is the contract the parcel constructor reads against, and adding a field
     * means inserting it at the same position in both methods.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.addressId);
        dest.writeString(this.branch_code);
        dest.writeString(this.type);
        dest.writeString(this.amount);
        dest.writeString(this.deposit);
        dest.writeString(this.currency);
        dest.writeString(this.signdeposit);
        dest.writeString(this.soodDeposit);
        dest.writeString(this.soodDate);
        dest.writeString(this.title);
        dest.writeString(this.minimum);
        dest.writeString(this.soodDateTitle);
        // Parcel has no boolean writer in this code, so the flag is stored as byte 1 for true and
        // byte 0 for false.
        dest.writeByte(this.showSood ? (byte) 1 : (byte) 0);
        dest.writeString(this.stampPrice);
    }

    public String getAddressId() {
        return addressId;
    }

    public String getAmount() {
        return amount;
    }

    public String getBranch_code() {
        return branch_code;
    }

    public String getCurrency() {
        return currency;
    }

    public String getDeposit() {
        return deposit;
    }

    public String getMinimum() {
        return minimum;
    }

    public String getSigndeposit() {
        return signdeposit;
    }

    public String getSoodDate() {
        return soodDate;
    }

    public String getSoodDateTitle() {
        return soodDateTitle;
    }

    public String getSoodDeposit() {
        return soodDeposit;
    }

    public String getStampPrice() {
        return stampPrice;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public boolean isShowSood() {
        return showSood;
    }
}
