/*
 * Parcelable summary of one deposit for a period: deposit number, type, group, total in, total out
 * and a start value from_date, all kept as given. The two enum fields are stored in the parcel as
 * their ordinal, with -1 standing for null. Writer and reader therefore have to see the
 * DepositRoom enums with the same constant order.
 */
package com.ellevio.mobilebanksina.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.ellevio.mobilebanksina.model.room.DepositRoom;

public final class PFM implements Parcelable {
    public static final Parcelable.Creator<PFM> CREATOR = new Parcelable.Creator<PFM>() {
        @Override
        public PFM createFromParcel(Parcel source) {
            return new PFM(source);
        }

        @Override
        public PFM[] newArray(int size) {
            return new PFM[size];
        }
    };
    private String deposit_number;
    private DepositRoom.Type deposit_type;
    private DepositRoom.Group deposit_group;
    private long total_in;
    private long total_out;
    private long from_date;

    /**
     * The field order mirrors writeToParcel: number, type ordinal, group ordinal, then the three
     * longs.
     */
    protected PFM(Parcel in) {
        this.deposit_number = in.readString();
        int tmpDeposit_type = in.readInt();
        // -1 restores null. Any other value indexes values(), so a Type written with ordinal 2
        // comes back as values()[2]. An ordinal beyond the array would throw
        // ArrayIndexOutOfBoundsException.
        this.deposit_type = tmpDeposit_type == -1 ? null : DepositRoom.Type.values()[tmpDeposit_type];
        int tmpDeposit_group = in.readInt();
        this.deposit_group = tmpDeposit_group == -1 ? null : DepositRoom.Group.values()[tmpDeposit_group];
        this.total_in = in.readLong();
        this.total_out = in.readLong();
        this.from_date = in.readLong();
    }

    public PFM(String deposit_number, DepositRoom.Type deposit_type, DepositRoom.Group deposit_group, long total_in, long total_out, long from_date) {
        this.deposit_number = deposit_number;
        this.deposit_type = deposit_type;
        this.deposit_group = deposit_group;
        this.total_in = total_in;
        this.total_out = total_out;
        this.from_date = from_date;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.deposit_number);
        // Encodes null as -1, which no ordinal can equal because ordinals start at 0.
        dest.writeInt(this.deposit_type == null ? -1 : this.deposit_type.ordinal());
        dest.writeInt(this.deposit_group == null ? -1 : this.deposit_group.ordinal());
        dest.writeLong(this.total_in);
        dest.writeLong(this.total_out);
        dest.writeLong(this.from_date);
    }

    public DepositRoom.Group getDeposit_group() {
        return deposit_group;
    }

    public String getDeposit_number() {
        return deposit_number;
    }

    public DepositRoom.Type getDeposit_type() {
        return deposit_type;
    }

    public long getFrom_date() {
        return from_date;
    }

    public long getTotal_in() {
        return total_in;
    }

    public long getTotal_out() {
        return total_out;
    }
}
