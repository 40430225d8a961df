/*
 * Describes one suggestion as a row, an id, an amount and a count, with its list of installments.
 * It is Parcelable. Four strings and then the nested installment list are written, and the Parcel
 * constructor reads them back in the same order, using the installment bean's CREATOR for each
 * element.
 */
package com.ellevio.mobilebanksina.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public final class RezvanSuggestionBean implements Parcelable{
    private String row;
    private String id;
    private String amount;
    private String count;
    private List<RezvanLoanInstallmentBean> installmentList;


    /**
     * Leaves every field null, and the class has no setters, so the two other constructors are the
     * only way to give it values.
     */
    public RezvanSuggestionBean() {

    }

    protected RezvanSuggestionBean(Parcel in) {
        row = in.readString();
        id = in.readString();
        amount = in.readString();
        count = in.readString();
        // createTypedArrayList pairs with writeTypedList in writeToParcel; a null list written
        // there is read back as null.
        installmentList = in.createTypedArrayList(RezvanLoanInstallmentBean.CREATOR);
    }

    public static final Creator<RezvanSuggestionBean> CREATOR = new Creator<RezvanSuggestionBean>() {
        @Override
        public RezvanSuggestionBean createFromParcel(Parcel in) {
            return new RezvanSuggestionBean(in);
        }

        @Override
        public RezvanSuggestionBean[] newArray(int size) {
            return new RezvanSuggestionBean[size];
        }
    };

    /**
     * The installment list is stored by reference, not copied.
     */
    public RezvanSuggestionBean(String row, String id, String amount, String count, List<RezvanLoanInstallmentBean> rezvanLoanInstallmentBeans) {
        this.row = row;
        this.id = id;
        this.amount = amount;
        this.count = count;
        this.installmentList = rezvanLoanInstallmentBeans;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getAmount() {
        return amount;
    }

    public String getCount() {
        return count;
    }

    public String getId() {
        return id;
    }

    /**
     * Returns the field installmentList, which has a different name from this getter.
     */
    public List<RezvanLoanInstallmentBean> getRezvanLoanInstallmentBeans() {
        return installmentList;
    }

    public String getRow() {
        return row;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(row);
        dest.writeString(id);
        dest.writeString(amount);
        dest.writeString(count);
        // Written last, after the four strings, to match the read order.
        dest.writeTypedList(installmentList);
    }
}
