package com.ellevio.mobilebanksina.model.room;

import android.os.Parcel;
import android.os.Parcelable;

import com.ellevio.mobilebanksina.utils.AppUtils;
import com.ellevio.mobilebanksina.utils.PersianDate;

/**
 * One movement of a deposit, in the transaction table. date is the Persian date and time as
 * "yyyy-MM-ddTHH:mm:ss" (the DAO compares date bounds as text); amount is negative for a
 * withdrawal. pfm_id is the id of the PFM category the user put it in, 0 for none.
 */
public class TransactionRoom implements Parcelable {

    public static final Creator<TransactionRoom> CREATOR = new Creator<TransactionRoom>() {
        @Override
        public TransactionRoom createFromParcel(Parcel in) {
            return new TransactionRoom(in);
        }

        @Override
        public TransactionRoom[] newArray(int size) {
            return new TransactionRoom[size];
        }
    };

    public int id;
    public String depositNumber;
    public String amount;
    public String date;
    public String description;
    public String remainderBalance;
    public String refNumber;
    public String serialNumber;
    public int pfm_id;

    /**
     * Takes every column but id, in table order.
     */
    public TransactionRoom(String depositNumber, String amount, String date, String description,
                           String remainderBalance, String refNumber, String serialNumber, int pfm_id) {
        this.depositNumber = depositNumber;
        this.amount = amount;
        this.date = date;
        this.description = description;
        this.remainderBalance = remainderBalance;
        this.refNumber = refNumber;
        this.serialNumber = serialNumber;
        this.pfm_id = pfm_id;
    }

    /**
     * Reads in the order writeToParcel writes.
     */
    protected TransactionRoom(Parcel in) {
        id = in.readInt();
        depositNumber = in.readString();
        amount = in.readString();
        date = in.readString();
        description = in.readString();
        remainderBalance = in.readString();
        refNumber = in.readString();
        serialNumber = in.readString();
        pfm_id = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Grouped digits, with the minus sign of a withdrawal kept in front.
     */
    public String getAmount() {
        return AppUtils.formatAmount(amount);
    }

    /**
     * The formatted Persian date; the stored text when it can't be read.
     */
    public String getDate() {
        try {
            PersianDate pdate = new PersianDate();
            String[] s = date.split("T")[0].split("-");
            pdate.setDate(Integer.parseInt(s[0]), Integer.parseInt(s[1]), Integer.parseInt(s[2]));
            return pdate.format();
        } catch (Exception e) {
            return date;
        }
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

    public String getRemainderBalance() {
        return AppUtils.formatAmount(remainderBalance);
    }

    /**
     * The time part after "T"; "" when there is none.
     */
    public String getTime() {
        if (date == null || !date.contains("T")) {
            return "";
        }
        return date.split("T")[1];
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setPfm_id(int pfm_id) {
        this.pfm_id = pfm_id;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(depositNumber);
        dest.writeString(amount);
        dest.writeString(date);
        dest.writeString(description);
        dest.writeString(remainderBalance);
        dest.writeString(refNumber);
        dest.writeString(serialNumber);
        dest.writeInt(pfm_id);
    }
}
