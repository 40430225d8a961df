/*
 * Holds one account transaction as strings. It is stored as an ORMLite table row and passed
 * between Android components as a Parcelable. Some getters turn raw stored values into display
 * text: amounts and balances lose their fractional part and go through AppUtils.formatAmount. The
 * date is split into a part passed to PersianDate and a time part. The parcel constructor must
 * read fields in exactly the order writeToParcel writes them.
 */
package com.ellevio.mobilebanksina.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.ellevio.mobilebanksina.utils.AppUtils;
import com.ellevio.mobilebanksina.utils.PersianDate;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * transaction data model class
 */
@DatabaseTable
@Deprecated
public final class Transaction implements Parcelable {

    /**
     * ORMLite assigns this on insert, so objects built with the public constructor hold 0 until
     * they are saved.
     */
    @DatabaseField(generatedId = true)
    int id;

    /**
     * This column rejects null, so an insert fails unless a deposit number is set.
     */
    @DatabaseField(canBeNull = false)
    String depositNumber;

    @DatabaseField
    String amount;

    @DatabaseField
    String date;

    @DatabaseField
    String description;

    @DatabaseField
    String remainderBalance;

    @DatabaseField
    String refNumber;

    @DatabaseField
    String serialNumber;

    @DatabaseField
    String pfm_id;

    /**
     * ORMLite uses this no-argument constructor to build instances when it reads rows.
     */
    Transaction() {
    }

    /**
     * The read order must match writeToParcel field for field; a mismatch silently shifts values
     * into the wrong fields.
     */
    protected Transaction(Parcel in) {
        id = in.readInt();
        depositNumber = in.readString();
        amount = in.readString();
        date = in.readString();
        description = in.readString();
        remainderBalance = in.readString();
        refNumber = in.readString();
        serialNumber = in.readString();
        pfm_id = in.readString();
    }

    public static final Creator<Transaction> CREATOR = new Creator<Transaction>() {
        @Override
        public Transaction createFromParcel(Parcel in) {
            return new Transaction(in);
        }

        @Override
        public Transaction[] newArray(int size) {
            return new Transaction[size];
        }
    };

    /**
     * The id and pfm_id fields are left unset here, so they stay 0 and null.
     */
    public Transaction(String depositNumber, String amount, String date, String description,
            String remainderBalance, String refNumber, String serialNumber) {
        this.depositNumber = depositNumber;
        this.amount = amount;
        this.date = date;
        this.description = description;
        this.remainderBalance = remainderBalance;
        this.refNumber = refNumber;
        this.serialNumber = serialNumber;
    }

    public String getAmount() {
        // This overwrites the stored field: "1500.75" becomes "1500", and getAmountName and
        // writeToParcel then see the cut value. A leading dot (index 0) is not stripped, and a
        // null amount throws NullPointerException.
        if( amount.indexOf(".")>0 )
            amount=amount.substring(0,amount.indexOf("."));
        return AppUtils.formatAmount(amount);
    }

    public String getAmountName() {
        return amount;
    }

    public String getDBDate() {
        return date;
    }

    public String getDate() {
        PersianDate pdate = new PersianDate();
        // The date is expected as yyyy-MM-ddTHH:mm:ss. The text before the first T splits on "-"
        // into year, month and day; fewer parts or non-numeric parts throw.
        String [] s= date.split("T")[0].split("-");
        pdate.setDate(Integer.parseInt(s[0]),Integer.parseInt(s[1]),Integer.parseInt(s[2]));
        return pdate.format();
    }

    public String getDateName() {
        return date;
    }

    public String getDepositNumber() {
        return depositNumber;
    }

    public String getDescription() {
        return description;
    }

    public int getId() {
        return id;
    }

    public String getPfm_id() {
        return pfm_id;
    }

    public String getRefNumber() {
        return refNumber;
    }

    public String getRemainderBalance() {
        // The balance is cut in place the same way as in getAmount.
        if( remainderBalance.indexOf(".")>0 )
            remainderBalance=remainderBalance.substring(0,remainderBalance.indexOf("."));
        return AppUtils.formatAmount(remainderBalance);
    }

    public String getRemainderBalanceName() {
        return remainderBalance;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public String getTime() {
        // This returns the text between the first T and any later T; a date with no T throws
        // ArrayIndexOutOfBoundsException.
        return date.split("T")[1];
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setDepositNumber(String depositNumber) {
        this.depositNumber = depositNumber;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setPfm_id(String pfm_id) {
        this.pfm_id = pfm_id;
    }

    public void setRefNumber(String refNumber) {
        this.refNumber = refNumber;
    }

    public void setRemainderBalance(String remainderBalance) {
        this.remainderBalance = remainderBalance;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is the contract the Parcel constructor reads back.
        dest.writeInt(id);
        dest.writeString(depositNumber);
        dest.writeString(amount);
        dest.writeString(date);
        dest.writeString(description);
        dest.writeString(remainderBalance);
        dest.writeString(refNumber);
        dest.writeString(serialNumber);
        dest.writeString(pfm_id);
    }
}
