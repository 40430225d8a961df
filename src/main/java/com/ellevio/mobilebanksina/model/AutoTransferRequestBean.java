/*
 * Parcelable request holding amount, destination, source, date, length and count as unparsed
 * Strings, a list of ChangeLogBean entries and an AutoTransferType. writeToParcel and the Parcel
 * constructor share one order, six strings, then the list, then the type ordinal, which differs
 * from the public constructor's argument order; the class is final and has no setters.
 */
package com.ellevio.mobilebanksina.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public final class AutoTransferRequestBean implements Parcelable {

    public static final Creator<AutoTransferRequestBean> CREATOR = new Creator<AutoTransferRequestBean>() {
        @Override
        public AutoTransferRequestBean createFromParcel(Parcel in) {
            return new AutoTransferRequestBean(in);
        }

        @Override
        public AutoTransferRequestBean[] newArray(int size) {
            return new AutoTransferRequestBean[size];
        }
    };
    private String amount;
    private String destination;
    private String source;
    private String date;
    private String length;
    private AutoTransferType type;
    private String count;
    private List<ChangeLogBean> changeLogBeans;

    protected AutoTransferRequestBean(Parcel in) {
        amount = in.readString();
        destination = in.readString();
        source = in.readString();
        date = in.readString();
        length = in.readString();
        count = in.readString();
        // createTypedArrayList returns null when the list was written as null, so
        // getChangeLogBeans can return null.
        changeLogBeans = in.createTypedArrayList(ChangeLogBean.CREATOR);
        int temp = in.readInt();
        // A written -1 restores null; any other value indexes AutoTransferType.values(), so the
        // enum's constant order must stay fixed between writing and reading.
        type = temp == -1 ? null : AutoTransferType.values()[temp];
    }

    public AutoTransferRequestBean(String amount, String destination, String source, String date, String length,
                                   AutoTransferType type, String count, List<ChangeLogBean> changeLogBeans) {
        this.amount = amount;
        this.destination = destination;
        this.source = source;
        this.date = date;
        this.length = length;
        this.type = type;
        this.count = count;
        // Stores the caller's list reference; later changes to that list show through
        // getChangeLogBeans.
        this.changeLogBeans = changeLogBeans;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getAmount() {
        return amount;
    }

    public List<ChangeLogBean> getChangeLogBeans() {
        return changeLogBeans;
    }

    public String getCount() {
        return count;
    }

    public String getDate() {
        return date;
    }

    public String getDestination() {
        return destination;
    }

    public String getLength() {
        return length;
    }

    public String getSource() {
        return source;
    }

    public AutoTransferType getType() {
        return type;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(amount);
        dest.writeString(destination);
        dest.writeString(source);
        dest.writeString(date);
        dest.writeString(length);
        dest.writeString(count);
        dest.writeTypedList(changeLogBeans);
        // Encodes a null type as -1 so the reader can tell it from ordinal 0.
        dest.writeInt(this.type == null ? -1 : this.type.ordinal());
    }
}
