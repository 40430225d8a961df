/*
 * Holds one loan installment row as five strings: its number, the total payment, the principal and
 * interest parts, and the principal still owed. It is Parcelable, so the Parcel constructor and
 * writeToParcel must handle the fields in one fixed order. RezvanSuggestionBean uses this CREATOR
 * to rebuild its installment list from a Parcel.
 */
package com.ellevio.mobilebanksina.model;

import android.os.Parcel;
import android.os.Parcelable;

public final class RezvanLoanInstallmentBean implements Parcelable{

    private String payNumber;
    private String paymentAmunt;
    private String principalPaymentAmount;
    private String interestPaymentAmount;
    private String principalRemain;

    /**
     * Reads payNumber, paymentAmunt, principalPaymentAmount, interestPaymentAmount,
     * principalRemain in exactly this order. writeToParcel writes the same sequence, and any
     * change must be made to both.
     */
    protected RezvanLoanInstallmentBean(Parcel in) {
        payNumber = in.readString();
        paymentAmunt = in.readString();
        principalPaymentAmount = in.readString();
        interestPaymentAmount = in.readString();
        principalRemain = in.readString();
    }

    /**
     * Used by Parcel.createTypedArrayList in RezvanSuggestionBean to rebuild each installment of a
     * suggestion.
     */
    public static final Creator<RezvanLoanInstallmentBean> CREATOR = new Creator<RezvanLoanInstallmentBean>() {
        @Override
        public RezvanLoanInstallmentBean createFromParcel(Parcel in) {
            return new RezvanLoanInstallmentBean(in);
        }

        @Override
        public RezvanLoanInstallmentBean[] newArray(int size) {
            return new RezvanLoanInstallmentBean[size];
        }
    };

    /**
     * Values are kept as raw strings; no amount is parsed or formatted here or in the getters.
     */
    public RezvanLoanInstallmentBean(String payNumber, String paymentAmunt, String principalPaymentAmount, String interestPaymentAmount, String principalRemain) {
        this.payNumber = payNumber;
        this.paymentAmunt = paymentAmunt;
        this.principalPaymentAmount = principalPaymentAmount;
        this.interestPaymentAmount = interestPaymentAmount;
        this.principalRemain = principalRemain;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getInterestPaymentAmount() {
        return interestPaymentAmount;
    }

    public String getPayNumber() {
        return payNumber;
    }

    public String getPaymentAmunt() {
        return paymentAmunt;
    }

    public String getPrincipalPaymentAmount() {
        return principalPaymentAmount;
    }

    public String getPrincipalRemain() {
        return principalRemain;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(payNumber);
        dest.writeString(paymentAmunt);
        dest.writeString(principalPaymentAmount);
        dest.writeString(interestPaymentAmount);
        dest.writeString(principalRemain);
    }
}
