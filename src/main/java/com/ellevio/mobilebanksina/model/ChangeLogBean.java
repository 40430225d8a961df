/*
 * Represents one change-log line, either a heading or a plain entry, and can be passed through
 * Android Parcels. CREATOR rebuilds it by reading fields in the same order that writeToParcel
 * writes them.
 */
package com.ellevio.mobilebanksina.model;

import android.os.Parcel;
import android.os.Parcelable;

public final class ChangeLogBean implements Parcelable {

    public static final Creator<ChangeLogBean> CREATOR = new Creator<ChangeLogBean>() {
        @Override
        public ChangeLogBean createFromParcel(Parcel source) {
            return new ChangeLogBean(source);
        }

        @Override
        public ChangeLogBean[] newArray(int size) {
            return new ChangeLogBean[size];
        }
    };
    private boolean isTitle;
    private String desc;

    /**
     * Reads isTitle as a byte, then desc; this order must match writeToParcel or the fields are
     * misread.
     */
    protected ChangeLogBean(Parcel in) {
        isTitle = in.readByte() != 0;
        desc = in.readString();
    }

    /**
     * Entries built this way are always plain lines, never headings.
     */
    public ChangeLogBean(String desc) {
        this.desc = desc;
        isTitle = false;
    }

    public ChangeLogBean(boolean isTitle, String desc) {
        this.isTitle = isTitle;
        this.desc = desc;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getDesc() {
        return desc;
    }

    public boolean isTitle() {
        return isTitle;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The flag travels as 1 or 0, and on reading any non-zero byte counts as true.
        dest.writeByte(this.isTitle ? (byte) 1 : (byte) 0);
        dest.writeString(this.desc);
    }
}
