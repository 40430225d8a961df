/*
 * Holds one card with the columns of the card table and can be passed between Android components
 * as a Parcelable. It is also marked Serializable. __query builds it through the column
 * constructor, and a Parcel is read back through the Parcel constructor, which must follow the
 * order writeToParcel uses. The balance and pan getters pass the stored text through AppUtils; the
 * other getters return the stored value as it is.
 */
package com.ellevio.mobilebanksina.model.room;

import android.os.Parcel;
import android.os.Parcelable;

import com.ellevio.mobilebanksina.utils.AppUtils;

import java.io.Serializable;

/**
 * One row of the card table. pan is stored encrypted (AppUtils.encryptDbValue, without spaces) and
 * getPan gives it back in plain text; cvv2 and expireDate are also kept encrypted, but their
 * getters return them as stored and callers decrypt them. bank holds the card's name.
 */
public class CardRoom implements Parcelable, Serializable {

    /**
     * Parcelable needs this static CREATOR to rebuild single cards or arrays of cards from a
     * Parcel.
     */
    public static final Creator<CardRoom> CREATOR = new Creator<CardRoom>() {
        @Override
        public CardRoom createFromParcel(Parcel in) {
            return new CardRoom(in);
        }

        @Override
        public CardRoom[] newArray(int size) {
            return new CardRoom[size];
        }
    };

    /**
     * 0 for a card not yet stored; the insert turns 0 into NULL so that the table picks the id.
     */
    public int id;
    /**
     * true marks the cards that selectChosen returns; it is stored as 1 or 0.
     */
    public boolean choosen;
    public String pan;
    public String bank;
    public String expireDate;
    public String issueDate;
    public String type;
    /**
     * "blocked" for a blocked card.
     */
    public String status;
    public String balance;
    public String availableBalance;
    public String cvv2;

    /**
     * Takes every column but id, in table order.
     */
    public CardRoom(boolean choosen, String pan, String bank, String expireDate, String issueDate, String type,
                    String status, String balance, String availableBalance, String cvv2) {
        this.choosen = choosen;
        this.pan = pan;
        this.bank = bank;
        this.expireDate = expireDate;
        this.issueDate = issueDate;
        this.type = type;
        this.status = status;
        this.balance = balance;
        this.availableBalance = availableBalance;
        this.cvv2 = cvv2;
    }

    /**
     * Reads in the order writeToParcel writes.
     */
    protected CardRoom(Parcel in) {
        // Fields must be read in the same order writeToParcel writes them, so a new field has to
        // be added at the same place in both.
        id = in.readInt();
        // choosen travels as one byte, and any non-zero byte means true.
        choosen = in.readByte() != 0;
        pan = in.readString();
        bank = in.readString();
        expireDate = in.readString();
        issueDate = in.readString();
        type = in.readString();
        status = in.readString();
        balance = in.readString();
        availableBalance = in.readString();
        cvv2 = in.readString();
    }

    @Override
    public int describeContents() {
        // 0 here means the parcel carries no file descriptors.
        return 0;
    }

    public String getAvailableBalance() {
        // Formatted through AppUtils.formatAmount on each call; the field itself keeps the
        // unformatted text.
        return AppUtils.formatAmount(availableBalance);
    }

    public String getBalance() {
        return AppUtils.formatAmount(balance);
    }

    public String getBank() {
        return bank;
    }

    public String getCvv2() {
        return cvv2;
    }

    public String getExpireDate() {
        return expireDate;
    }

    /**
     * The plain card number.
     */
    public String getPan() {
        // Decrypted on each call; the pan field keeps the encrypted form, so code that sets it
        // directly must store encrypted text.
        return AppUtils.decryptDbValue(pan);
    }

    public String getStatus() {
        return status;
    }

    public String getType() {
        return type;
    }

    public boolean isChoosen() {
        return choosen;
    }

    public void setChoosen(boolean choosen) {
        this.choosen = choosen;
    }

    public void setCvv2(String cvv2) {
        this.cvv2 = cvv2;
    }

    public void setExpireDate(String expireDate) {
        this.expireDate = expireDate;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        // The boolean is written as one byte, 1 or 0, which the Parcel constructor reads back with
        // != 0.
        dest.writeByte((byte) (choosen ? 1 : 0));
        dest.writeString(pan);
        dest.writeString(bank);
        dest.writeString(expireDate);
        dest.writeString(issueDate);
        dest.writeString(type);
        dest.writeString(status);
        dest.writeString(balance);
        dest.writeString(availableBalance);
        dest.writeString(cvv2);
    }
}
