/*
 * Parcelable request holding the amount, destination IBAN, source deposit, date, length, count,
 * reason code and title, name, a list of ChangeLogBean entries and an AutoTransferType. Values are
 * kept as Strings and are not parsed or checked. writeToParcel and the Parcel constructor use the
 * same order, nine strings, then the list, then the type ordinal, which differs from the public
 * constructor's argument order.
 */
package com.ellevio.mobilebanksina.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class AutoPayaTransferRequestBean implements Parcelable {

    public static final Creator<AutoPayaTransferRequestBean> CREATOR = new Creator<AutoPayaTransferRequestBean>() {
        @Override
        public AutoPayaTransferRequestBean createFromParcel(Parcel in) {
            return new AutoPayaTransferRequestBean(in);
        }

        @Override
        public AutoPayaTransferRequestBean[] newArray(int size) {
            return new AutoPayaTransferRequestBean[size];
        }
    };
    private String amount;
    private String destinationIban;
    private String sourceDeposit;
    private String date;
    private String length;
    private AutoTransferType type;
    private String count;
    private String reasonCode;
    private String reasonTitle;
    private String name;

    private List<ChangeLogBean> changeLogBeans;

    protected AutoPayaTransferRequestBean(Parcel in) {
        amount = in.readString();
        destinationIban = in.readString();
        sourceDeposit = in.readString();
        date = in.readString();
        length = in.readString();
        count = in.readString();
        reasonCode = in.readString();
        reasonTitle = in.readString();
        name = in.readString();
        // A list written as null comes back as null here; each element is rebuilt through
        // ChangeLogBean.CREATOR.
        changeLogBeans = in.createTypedArrayList(ChangeLogBean.CREATOR);
        int temp = in.readInt();
        // -1 marks a null type; otherwise the ordinal indexes values(), so a written 1 reads back
        // the second constant. Reordering AutoTransferType constants changes what a written
        // ordinal means, and an out-of-range value throws ArrayIndexOutOfBoundsException.
        type = temp == -1 ? null : AutoTransferType.values()[temp];
    }

    /**
     * Here type sits between length and count, unlike the parcel order; the list is stored as the
     * caller's reference, so later changes to it show through getChangeLogBeans.
     */
    public AutoPayaTransferRequestBean(String amount, String destinationIban, String sourceDeposit, String date, String length,
                                       AutoTransferType type, String count, String reasonCode, String reasonTitle, String name, List<ChangeLogBean> changeLogBeans) {
        this.amount = amount;
        this.destinationIban = destinationIban;
        this.sourceDeposit = sourceDeposit;
        this.date = date;
        this.length = length;
        this.type = type;
        this.count = count;
        this.name = name;
        this.reasonTitle = reasonTitle;
        this.reasonCode = reasonCode;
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

    /**
     * Returns destinationIban; getSource likewise returns sourceDeposit.
     */
    public String getDestination() {
        return destinationIban;
    }

    public String getLength() {
        return length;
    }

    public String getName() {
        return name;
    }

    public String getReasonCode() {
        return reasonCode;
    }

    public String getReasonTitle() {
        return reasonTitle;
    }

    public String getSource() {
        return sourceDeposit;
    }

    public AutoTransferType getType() {
        return type;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(amount);
        dest.writeString(destinationIban);
        dest.writeString(sourceDeposit);
        dest.writeString(date);
        dest.writeString(length);
        dest.writeString(count);
        dest.writeString(reasonCode);
        dest.writeString(reasonTitle);
        dest.writeString(name);
        dest.writeTypedList(changeLogBeans);
        // Must stay last to match the read order: after the nine strings and the typed list.
        dest.writeInt(this.type == null ? -1 : this.type.ordinal());
    }
}
