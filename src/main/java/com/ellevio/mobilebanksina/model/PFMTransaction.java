/*
 * Groups the transaction records of one category with a total amount, as a mutable holder filled
 * through setters and passed between components as a Parcelable. writeToParcel writes the list,
 * then the total, then the category, and the Parcel constructor reads them back in that same
 * order. Changing one side without the other would misread every field after the change.
 */
package com.ellevio.mobilebanksina.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.ellevio.mobilebanksina.model.room.PFMCategoryRoom;
import com.ellevio.mobilebanksina.model.room.TransactionRoom;

import java.util.List;

public final class PFMTransaction implements Parcelable {
    public static final Creator<PFMTransaction> CREATOR = new Creator<PFMTransaction>() {
        @Override
        public PFMTransaction createFromParcel(Parcel in) {
            return new PFMTransaction(in);
        }

        @Override
        public PFMTransaction[] newArray(int size) {
            return new PFMTransaction[size];
        }
    };
    private PFMCategoryRoom category;
    private List<TransactionRoom> transactions;
    /**
     * Set on its own by setTotal_amount; nothing here derives it from the transactions list, so
     * callers must keep the two consistent.
     */
    private long total_amount;

    public PFMTransaction() {
    }

    protected PFMTransaction(Parcel in) {
        this.transactions = in.createTypedArrayList(TransactionRoom.CREATOR);
        this.total_amount = in.readLong();
        // The category is nested as a Parcelable, so PFMCategoryRoom's class loader is passed to
        // let the Parcel find that class when unmarshalling.
        this.category = in.readParcelable(PFMCategoryRoom.class.getClassLoader());
    }

    public PFMCategoryRoom getCategory() {
        return category;
    }

    public long getTotal_amount() {
        return total_amount;
    }

    public List<TransactionRoom> getTransactions() {
        return transactions;
    }

    public void setCategory(PFMCategoryRoom category) {
        this.category = category;
    }

    public void setTotal_amount(long total_amount) {
        this.total_amount = total_amount;
    }

    public void setTransactions(List<TransactionRoom> transactions) {
        this.transactions = transactions;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this.transactions);
        dest.writeLong(this.total_amount);
        dest.writeParcelable(this.category, flags);
    }
}
