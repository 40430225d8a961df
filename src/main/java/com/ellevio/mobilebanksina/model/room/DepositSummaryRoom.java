/*
 * Holds one deposit summary record as strings plus an int id, and can travel between Android
 * components as a Parcel or be Java-serialized. The Parcel constructor must read fields in exactly
 * the order writeToParcel writes them. The balance getter and the two amount getters cut the
 * stored string at its first dot, overwrite the field with that integer part, and pass it to
 * AppUtils.formatAmount, returning an empty string if formatting throws.
 */
package com.ellevio.mobilebanksina.model.room;

import android.os.Parcel;
import android.os.Parcelable;

import com.ellevio.mobilebanksina.utils.AppUtils;

import java.io.Serializable;

public class DepositSummaryRoom implements Parcelable, Serializable {

    /**
     * Android looks up this static CREATOR to rebuild instances; createFromParcel hands the parcel
     * to the protected constructor.
     */
    public static final Creator<DepositSummaryRoom> CREATOR = new Creator<DepositSummaryRoom>() {
        @Override
        public DepositSummaryRoom createFromParcel(Parcel in) {
            return new DepositSummaryRoom(in);
        }

        @Override
        public DepositSummaryRoom[] newArray(int size) {
            return new DepositSummaryRoom[size];
        }
    };

    public int id;
    public String deposit_number;
    public String balance;
    public String variz_count;
    public String bardasht_count;
    public String date;
    public String total_count;
    public String variz_amount;
    public String bardasht_amount;

    protected DepositSummaryRoom(Parcel in) {
        id = in.readInt();
        deposit_number = in.readString();
        balance = in.readString();
        variz_count = in.readString();
        bardasht_count = in.readString();
        date = in.readString();
        total_count = in.readString();
        variz_amount = in.readString();
        bardasht_amount = in.readString();
    }

    /**
     * The id is not set here, so it stays 0 until a value is assigned or read from a parcel.
     */
    public DepositSummaryRoom(String deposit_number, String balance, String variz_count, String bardasht_count,
                              String date, String total_count, String variz_amount, String bardasht_amount) {
        this.deposit_number = deposit_number;
        this.balance = balance;
        this.variz_count = variz_count;
        this.bardasht_count = bardasht_count;
        this.date = date;
        this.total_count = total_count;
        this.variz_amount = variz_amount;
        this.bardasht_amount = bardasht_amount;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The field itself is changed, e.g. "1234567.89" becomes "1234567" before formatting, so a
     * later writeToParcel sends the truncated value. The dot test needs an index above 0, so ".5"
     * is left whole, and a null balance throws NullPointerException because the check sits outside
     * the try.
     */
    public String getBalance() {
        // drop the fractional part before formatting
        if(balance.indexOf(".")>0)
            balance=balance.substring(0, balance.indexOf("."));
        try {
            return AppUtils.formatAmount(balance);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Same truncation as getBalance, applied to and stored back into bardasht_amount.
     */
    public String getBardasht_amount() {
        // drop the fractional part before formatting
        if(bardasht_amount.indexOf(".")>0)
            bardasht_amount=bardasht_amount.substring(0, bardasht_amount.indexOf("."));
        try {
            return AppUtils.formatAmount(bardasht_amount);
        } catch (Exception e) {
            return "";
        }
    }

    public String getBardasht_count() {
        return bardasht_count;
    }

    public String getDate() {
        return date;
    }

    public String getDeposit_number() {
        return deposit_number;
    }

    public int getId() {
        return id;
    }

    public String getTotal_count() {
        return total_count;
    }

    /**
     * Same truncation as getBalance, applied to and stored back into variz_amount.
     */
    public String getVariz_amount() {
        // drop the fractional part before formatting
        if(variz_amount.indexOf(".")>0)
            variz_amount=variz_amount.substring(0, variz_amount.indexOf("."));
        try {
            return AppUtils.formatAmount(variz_amount);
        } catch (Exception e) {
            return "";
        }
    }

    public String getVariz_count() {
        return variz_count;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(deposit_number);
        dest.writeString(balance);
        dest.writeString(variz_count);
        dest.writeString(bardasht_count);
        dest.writeString(date);
        dest.writeString(total_count);
        dest.writeString(variz_amount);
        dest.writeString(bardasht_amount);
    }
}
