/*
 * Holds one statement line: the source and destination number, bank and owner name, plus the
 * amount, balance, date, reference number, description, transfer type, day, year, month, note,
 * millisecond date and serial, all as strings. It also holds the int fields id,
 * transactionHistoryOwnerId, parentId and isVisibleToUser. The value constructor sets every field
 * except id, transactionHistoryOwnerId and note, which callers then set through the public fields
 * or the setters. The object can be passed through an Android Parcel, Java-serialized, or printed
 * as JSON. For a Parcel, the constructor that reads it and writeToParcel must list the fields in
 * the same order.
 */
package com.ellevio.mobilebanksina.model.room;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

import java.io.Serializable;

public class TransactionHistoryStatementRoom implements Parcelable,Serializable {
    public static final Parcelable.Creator<TransactionHistoryStatementRoom> CREATOR = new Parcelable.Creator<TransactionHistoryStatementRoom>() {
        @Override
        public TransactionHistoryStatementRoom createFromParcel(Parcel source) {
            return new TransactionHistoryStatementRoom(source);
        }

        @Override
        public TransactionHistoryStatementRoom[] newArray(int size) {
            return new TransactionHistoryStatementRoom[size];
        }
    };
    /**
     * Both id and transactionHistoryOwnerId are public and start at 0. The value constructor
     * leaves them unset, so they keep 0 until assigned directly, through a setter, or from a
     * parcel.
     */
    public int id;
    public int transactionHistoryOwnerId;
    /**
     * Both constructors assign this field, so the initial value 1 is always replaced by what the
     * caller or the parcel supplies.
     */
    private int isVisibleToUser = 1;
    private String sourceNumber;
    private String sourceBank;
    private String sourceOwnerName;
    private String transferAmount;
    private String date;
    private String referenceNumber;
    private String balance;
    private String description;
    private String transferType;
    private String destinationOwnerName;
    private String destinationNumber;
    private String destinationBank;
    private String dayNumber;
    private String year;

    private String month;
    private int parentId;
    /**
     * The value constructor has no note parameter. note is null until setNote is called or a
     * parcel supplies it.
     */
    private String note;
    private String dateInMillSecond;
    private String serial;

    /**
     * Takes nineteen values in the order shown, not in field declaration order. For example,
     * parentId comes after month, and isVisibleToUser comes last.
     */
    public TransactionHistoryStatementRoom(String sourceNumber, String sourceBank, String sourceOwnerName,
                                           String transferAmount, String date, String referenceNumber, String balance,
                                           String description, String transferType, String destinationOwnerName,
                                           String destinationNumber, String destinationBank, String dayNumber,
                                           String year, String month, int parentId,
                                           String dateInMillSecond, String serial, int isVisibleToUser) {
        this.sourceNumber = sourceNumber;
        this.sourceBank = sourceBank;
        this.sourceOwnerName = sourceOwnerName;
        this.transferAmount = transferAmount;
        this.date = date;
        this.referenceNumber = referenceNumber;
        this.balance = balance;
        this.description = description;
        this.transferType = transferType;
        this.destinationOwnerName = destinationOwnerName;
        this.destinationNumber = destinationNumber;
        this.destinationBank = destinationBank;
        this.dayNumber = dayNumber;
        this.year = year;
        this.month = month;
        this.parentId = parentId;
        this.dateInMillSecond = dateInMillSecond;
        this.serial = serial;
        this.isVisibleToUser = isVisibleToUser;

    }

    /**
     * Reads in exactly the order writeToParcel writes: id, transactionHistoryOwnerId, the fifteen strings from sourceNumber
     * to month, parentId, note, dateInMillSecond, serial, isVisibleToUser. A mismatch shifts every
     * later field.
     */
    protected TransactionHistoryStatementRoom(Parcel in) {
        this.id = in.readInt();
        this.transactionHistoryOwnerId = in.readInt();
        this.sourceNumber = in.readString();
        this.sourceBank = in.readString();
        this.sourceOwnerName = in.readString();
        this.transferAmount = in.readString();
        this.date = in.readString();
        this.referenceNumber = in.readString();
        this.balance = in.readString();
        this.description = in.readString();
        this.transferType = in.readString();
        this.destinationOwnerName = in.readString();
        this.destinationNumber = in.readString();
        this.destinationBank = in.readString();
        this.dayNumber = in.readString();
        this.year = in.readString();
        this.month = in.readString();
        this.parentId = in.readInt();
        this.note = in.readString();
        this.dateInMillSecond = in.readString();
        this.serial = in.readString();
        this.isVisibleToUser = in.readInt();
    }

    @Override
    public int describeContents () {
        return 0;
    }

    public String getBalance () {
        return balance;
    }

    public String getDate () {
        return date;
    }

    public String getDateInMillSecond () {
        // The getter never returns null: a missing millisecond date reads as "0". The field itself
        // stays null, and writeToParcel and toString see that null.
        if (dateInMillSecond == null) {
            return "0";
        } else {
            return dateInMillSecond;
        }
    }

    public String getDayNumber () {
        return dayNumber;
    }

    public String getDescription () {
        return description;
    }

    public String getDestinationBank () {
        return destinationBank;
    }

    public String getDestinationNumber () {
        return destinationNumber;
    }

    public String getDestinationOwnerName () {
        return destinationOwnerName;
    }

    public int getId () {
        return id;
    }

    public int getIsVisibleToUser () {
        return isVisibleToUser;
    }

    public String getMonth () {
        return month;
    }

    public String getNote () {
        return note;
    }

    public int getParentId () {
        return parentId;
    }

    public String getReferenceNumber () {
        return referenceNumber;
    }

    public String getSerial () {
        return serial;
    }

    public String getSourceBank () {
        return sourceBank;
    }

    public String getSourceNumber () {
        return sourceNumber;
    }

    /**
     * Returns the same field as getSourceOwnerName.
     */
    public String getSourceOwner () {
        return sourceOwnerName;
    }

    public String getSourceOwnerName () {
        return sourceOwnerName;
    }

    public int getTransactionHistoryOwnerId () {
        return transactionHistoryOwnerId;
    }

    public String getTransferAmount () {
        return transferAmount;
    }

    public String getTransferType () {
        return transferType;
    }

    public String getYear () {
        return year;
    }

    public void setBalance (String balance) {
        this.balance = balance;
    }

    public void setDate (String date) {
        this.date = date;
    }

    public void setDateInMillSecond (String dateInMillSecond) {
        this.dateInMillSecond = dateInMillSecond;
    }

    public void setDayNumber (String dayNumber) {
        this.dayNumber = dayNumber;
    }

    public void setDescription (String description) {
        this.description = description;
    }

    public void setDestinationBank (String destinationBank) {
        this.destinationBank = destinationBank;
    }

    public void setDestinationNumber (String destinationNumber) {
        this.destinationNumber = destinationNumber;
    }

    /**
     * The parameter is named destinationOwner, but it is stored in destinationOwnerName.
     */
    public void setDestinationOwnerName (String destinationOwner) {
        this.destinationOwnerName = destinationOwner;
    }

    public void setIsVisibleToUser (int isVisibleToUser) {
        this.isVisibleToUser = isVisibleToUser;
    }

    public void setMonth (String month) {
        this.month = month;
    }

    public void setNote (String note) {
        this.note = note;
    }

    public void setParentId (int parentId) {
        this.parentId = parentId;
    }

    public void setReferenceNumber (String referenceNumber) {
        this.referenceNumber = referenceNumber;
    }

    public void setSourceBank (String sourceBank) {
        this.sourceBank = sourceBank;
    }

    public void setSourceNumber (String sourceNumber) {
        this.sourceNumber = sourceNumber;
    }

    /**
     * The parameter is named sourceOwner, but it is stored in sourceOwnerName, which both
     * getSourceOwner and getSourceOwnerName return.
     */
    public void setSourceOwnerName (String sourceOwner) {
        this.sourceOwnerName = sourceOwner;
    }

    public void setTransactionHistoryOwnerId (int transactionHistoryOwnerId) {
        this.transactionHistoryOwnerId = transactionHistoryOwnerId;
    }

    public void setTransferAmount (String transferAmount) {
        this.transferAmount = transferAmount;
    }

    public void setTransferType (String transferType) {
        this.transferType = transferType;
    }

    public void setYear (String year) {
        this.year = year;
    }

    @Override
    public String toString () {
        // Builds a new Gson on every call. The output covers all instance fields, including a null
        // dateInMillSecond, which appears here as null rather than as the "0" the getter returns.
        return new Gson().toJson(this);
    }

    @Override
    public void writeToParcel (Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeInt(this.transactionHistoryOwnerId);
        dest.writeString(this.sourceNumber);
        dest.writeString(this.sourceBank);
        dest.writeString(this.sourceOwnerName);
        dest.writeString(this.transferAmount);
        dest.writeString(this.date);
        dest.writeString(this.referenceNumber);
        dest.writeString(this.balance);
        dest.writeString(this.description);
        dest.writeString(this.transferType);
        dest.writeString(this.destinationOwnerName);
        dest.writeString(this.destinationNumber);
        dest.writeString(this.destinationBank);
        dest.writeString(this.dayNumber);
        dest.writeString(this.year);
        dest.writeString(this.month);
        dest.writeInt(this.parentId);
        dest.writeString(this.note);
        // Writes the raw field rather than getDateInMillSecond, so a null value comes back from
        // the parcel as null and is not turned into "0".
        dest.writeString(this.dateInMillSecond);
        dest.writeString(this.serial);
        // isVisibleToUser is written last, matching the last read in the Parcel constructor.
        dest.writeInt(this.isVisibleToUser);
    }
}
