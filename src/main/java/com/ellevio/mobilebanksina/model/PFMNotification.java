/*
 * Bundles a list of transaction records with a title and a description so they can be passed
 * through a Parcel. The list, the title and the description are written and read in that order.
 * The Context is kept only in memory.
 */
package com.ellevio.mobilebanksina.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.ellevio.mobilebanksina.model.room.TransactionRoom;

import java.util.ArrayList;

public final class PFMNotification implements Parcelable {

    private ArrayList<TransactionRoom> transactions;
    /**
     * Not written to the Parcel, so an instance rebuilt by the Parcel constructor returns null
     * from getContext.
     */
    private Context context;
    private String title;
    private String desc;

    public PFMNotification(ArrayList<TransactionRoom> transactions, String title, String desc, Context context) {
        this.transactions = transactions;
        this.title = title;
        this.desc = desc;
        this.context = context;
    }

    /**
     * Reads the fields in the order writeToParcel wrote them: list, title, description. A null
     * list written by writeTypedList comes back as null from createTypedArrayList.
     */
    protected PFMNotification(Parcel in) {
        this.transactions = in.createTypedArrayList(TransactionRoom.CREATOR);
        title = in.readString();
        desc = in.readString();
    }

    public static final Creator<PFMNotification> CREATOR = new Creator<PFMNotification>() {
        @Override
        public PFMNotification createFromParcel(Parcel in) {
            return new PFMNotification(in);
        }

        @Override
        public PFMNotification[] newArray(int size) {
            return new PFMNotification[size];
        }
    };

    public Context getContext() {
        return context;
    }

    public String getDesc() {
        return desc;
    }

    public String getTitle() {
        return title;
    }

    public ArrayList<TransactionRoom> getTransactions() {
        return transactions;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this.transactions);
        dest.writeString(this.title);
        dest.writeString(this.desc);
    }
}
