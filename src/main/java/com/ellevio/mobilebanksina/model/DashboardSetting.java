/*
 * Stores one dashboard entry as an ORMLite table row with a type, a number, a description and a
 * selected flag, and also passes it between Android components as a Parcelable or through Java
 * serialization. The parcel form carries id, so an entry keeps its row identity after being read
 * back.
 */
package com.ellevio.mobilebanksina.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable
@Deprecated
public final class DashboardSetting implements Parcelable, Serializable {

    /**
     * Set by the database on insert; it stays 0 on objects made with the public constructor until
     * they are saved.
     */
    @DatabaseField(generatedId = true)
    int id;

    @DatabaseField(defaultValue = "0")
    int type;

    @DatabaseField(defaultValue = "")
    String number;

    @DatabaseField(defaultValue = "")
    String desc;

    @DatabaseField
    boolean selected;

    /**
     * No-argument constructor for ORMLite, which builds rows reflectively before filling the
     * annotated fields.
     */
    DashboardSetting() {
    }

    public DashboardSetting(int type, String number, String desc, boolean selected) {
        this.type = type;
        this.number = number;
        this.desc = desc;
        this.selected = selected;
    }

    protected DashboardSetting(Parcel in) {
        id = in.readInt();
        type = in.readInt();
        number = in.readString();
        desc = in.readString();
        // Any non-zero byte reads as true, matching the 1 or 0 written by writeToParcel.
        selected = in.readByte() != 0;
    }

    public static final Creator<DashboardSetting> CREATOR = new Creator<DashboardSetting>() {
        @Override
        public DashboardSetting createFromParcel(Parcel in) {
            return new DashboardSetting(in);
        }

        @Override
        public DashboardSetting[] newArray(int size) {
            return new DashboardSetting[size];
        }
    };

    public int getType() {
        return type;
    }

    public String getNumber() {
        return number;
    }

    public String getDesc() {
        return desc;
    }

    public int getId() {
        return id;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(type);
        dest.writeString(number);
        dest.writeString(desc);
        dest.writeByte((byte) (selected ? 1 : 0));
    }
}
