package com.ellevio.mobilebanksina.model.room;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A PFM category (pfmcategory table) that the user can file transactions under. type holds a Type
 * name; color is the "#rrggbb" colour of the category in charts, "" for UNKNOWN.
 */
public class PFMCategoryRoom implements Parcelable {

    public static final Creator<PFMCategoryRoom> CREATOR = new Creator<PFMCategoryRoom>() {
        @Override
        public PFMCategoryRoom createFromParcel(Parcel in) {
            return new PFMCategoryRoom(in);
        }

        @Override
        public PFMCategoryRoom[] newArray(int size) {
            return new PFMCategoryRoom[size];
        }
    };

    public int id;
    public String title;
    public String type;
    public String color;

    /**
     * Takes every column but id, in table order.
     */
    public PFMCategoryRoom(String title, String type, String color) {
        this.title = title;
        this.type = type;
        this.color = color;
    }

    /**
     * Reads in the order writeToParcel writes.
     */
    protected PFMCategoryRoom(Parcel in) {
        id = in.readInt();
        title = in.readString();
        type = in.readString();
        color = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getColor() {
        return color;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    /**
     * UNKNOWN when the stored name is missing or unknown.
     */
    public Type getType() {
        try {
            return Type.valueOf(type);
        } catch (Exception e) {
            return Type.UNKNOWN;
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(title);
        dest.writeString(type);
        dest.writeString(color);
    }

    /**
     * Money in, money out, or not yet known; toString gives the Persian label.
     */
    public enum Type {
        IN, OUT, UNKNOWN;

        @Override
        public String toString() {
            switch (this) {
                case IN:
                    return "واریز";
                case OUT:
                    return "برداشت";
                case UNKNOWN:
                    return "نامشخص";
            }
            return "";
        }
    }
}
