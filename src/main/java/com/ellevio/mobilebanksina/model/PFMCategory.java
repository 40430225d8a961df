/*
 * A persisted income or expense category with a generated id, a title, a type string and a colour
 * string. It is also Parcelable, so categories can be passed between components. ORMLite fills the
 * fields through the no-argument constructor. Parcelling copies all four values, the id included,
 * in a fixed order. getType turns the stored type string into the nested PFMType enum.
 */
package com.ellevio.mobilebanksina.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@Deprecated
@DatabaseTable
public final class PFMCategory implements Parcelable, Serializable {
    public static final Parcelable.Creator<PFMCategory> CREATOR = new Parcelable.Creator<PFMCategory>() {
        @Override
        public PFMCategory createFromParcel(Parcel source) {
            return new PFMCategory(source);
        }

        @Override
        public PFMCategory[] newArray(int size) {
            return new PFMCategory[size];
        }
    };

    @DatabaseField(generatedId = true)
    int id;
    @DatabaseField(defaultValue = "")
    String title;
    @DatabaseField(defaultValue = "")
    String type;
    @DatabaseField(defaultValue = "")
    String color;

    /**
     * Used by ORMLite when it builds objects from rows.
     */
    PFMCategory() {

    }

    /**
     * The id is carried through the parcel too, so a category read back keeps its database
     * identity.
     */
    protected PFMCategory(Parcel in) {
        this.id = in.readInt();
        this.title = in.readString();
        this.type = in.readString();
        this.color = in.readString();
    }

    /**
     * id stays 0 until the database assigns one on insert.
     */
    public PFMCategory(String title, String type, String color) {
        this.title = title;
        this.type = type;
        this.color = color;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.title);
        dest.writeString(this.type);
        dest.writeString(this.color);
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
     * Unlike the status getter in LoanInstallment, nothing catches the exception here. A null type
     * throws NullPointerException, and a string that is not an exact constant name throws
     * IllegalArgumentException to the caller. getTypeName returns the raw text.
     */
    public PFMType getType (){
        return PFMType.valueOf(type);
    }

    public String getTypeName() {
        return type;
    }

    public enum PFMType {
        IN, OUT, UNKNOWN,ALL;


        @Override
        public String toString() {
            // Maps each constant to a fixed Persian label for display, and the trailing empty
            // string is reached by no current constant.
            switch (this) {
                case OUT:
                    return "برداشت";
                case IN:
                    return "واریز";
                case UNKNOWN:
                    return "نامشخص";
                case ALL:
                    return "همه";
            }
            return "";
        }
    }
}
