/*
 * Holds one transaction_history row: two amount totals and a year, month, day and dayInPersian,
 * all kept as strings, plus an int relationKey and an int id. TransactionHistoryDao_Impl reads its
 * getters when binding an insert or update, and builds it from cursor rows through the value
 * constructor before assigning id. It can also be written to and read from an Android Parcel,
 * Java-serialized, and printed as JSON.
 */
package com.ellevio.mobilebanksina.model.room;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.ellevio.mobilebanksina.utils.AppUtils;

import java.io.Serializable;

public class TransactionHistoryRoom implements Parcelable, Serializable {
    public static final Parcelable.Creator<TransactionHistoryRoom> CREATOR = new Parcelable.Creator<TransactionHistoryRoom>() {
        @Override
        public TransactionHistoryRoom createFromParcel(Parcel source) {
            return new TransactionHistoryRoom(source);
        }

        @Override
        public TransactionHistoryRoom[] newArray(int size) {
            return new TransactionHistoryRoom[size];
        }
    };
    /**
     * id is public and is not set by the value constructor, so it stays 0 until setId or a DAO
     * select assigns it. With id 0, the DAO's insert binds NULL through nullif instead of a key.
     */
    public int id;
    private String totalAddedAmount;
    private String totalDeductedAmount;
    private String year;
    private String month;
    private String day;
    private String dayInPersian;
    private int relationKey;
    public TransactionHistoryRoom (String totalAddedAmount, String totalDeductedAmount, String year, String month,
                                   String day,
                                   String dayInPersian,
                                   int relationKey) {
        this.totalAddedAmount = totalAddedAmount;
        this.totalDeductedAmount = totalDeductedAmount;
        this.year = year;
        this.month = month;
        this.day = day;
        this.dayInPersian = dayInPersian;
        this.relationKey = relationKey;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them: id, then the six strings,
     * then relationKey. Changing the order on only one side shifts every later field.
     */
    protected TransactionHistoryRoom (Parcel in) {
        this.id = in.readInt();
        this.totalAddedAmount = in.readString();
        this.totalDeductedAmount = in.readString();
        this.year = in.readString();
        this.month = in.readString();
        this.day = in.readString();
        this.dayInPersian = in.readString();
        this.relationKey = in.readInt();
    }

    @Override
    public int describeContents () {
        return 0;
    }

    public String getDay () {
        return day;
    }

    public String getDayInPersian () {
        return dayInPersian;
    }

    public int getId () {
        return id;
    }


    public String getMonth () {
        return month;
    }

    public int getRelationKey () {
        return relationKey;
    }

    public String getTotalAddedAmount () {
        return totalAddedAmount;
    }

    public String getTotalDeductedAmount () {
        // This getter logs the value on every call. The DAO's bind methods call it once for the
        // null check and once more for a non-null value, so each insert or update logs it twice,
        // or once when it is null.
        AppUtils.logDebug(" totalDeductedAmount 1 " + totalDeductedAmount);
        return totalDeductedAmount;
    }

    public String getYear () {
        return year;
    }

    public void setDay (String day) {
        this.day = day;
    }

    public void setDayInPersian (String dayInPersian) {
        this.dayInPersian = dayInPersian;
    }

    public void setId (int id) {
        this.id = id;
    }

    public void setMonth (String month) {
        this.month = month;
    }

    public void setRelationKey (int relationKey) {
        this.relationKey = relationKey;
    }

    public void setTotalAddedAmount (String totalAddedAmount) {
        this.totalAddedAmount = totalAddedAmount;
    }

    public void setTotalDeductedAmount (String totalDeductedAmount) {
        this.totalDeductedAmount = totalDeductedAmount;
    }

    public void setYear (String year) {
        this.year = year;
    }

    @Override
    public String toString () {
        // Builds a new Gson on every call. The static CREATOR is left out of the output, and id
        // and all seven row fields are included.
        return new Gson().toJson(this);
    }

    @Override
    public void writeToParcel (Parcel dest, int flags) {
        // Must write in the same order that the Parcel constructor reads.
        dest.writeInt(this.id);
        dest.writeString(this.totalAddedAmount);
        dest.writeString(this.totalDeductedAmount);
        dest.writeString(this.year);
        dest.writeString(this.month);
        dest.writeString(this.day);
        dest.writeString(this.dayInPersian);
        dest.writeInt(this.relationKey);
    }
}
