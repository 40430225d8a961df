/*
 * Holds a name and an fname string pair as a Parcelable. CREATOR calls the protected constructor,
 * which reads the Parcel back in the same order writeToParcel wrote it.
 */
package com.ellevio.mobilebanksina.model;

import android.os.Parcel;
import android.os.Parcelable;

public final class IbanInfo implements Parcelable {
    public static final Creator<IbanInfo> CREATOR = new Creator<IbanInfo>() {
        @Override
        public IbanInfo createFromParcel(Parcel in) {
            return new IbanInfo(in);
        }

        @Override
        public IbanInfo[] newArray(int size) {
            return new IbanInfo[size];
        }
    };
    private String name;
    private String fname;

    /**
     * Reads name first, then fname. Both fields are Strings, so swapping the order would compile
     * and run but silently swap the two values.
     */
    protected IbanInfo(Parcel in) {
        name = in.readString();
        fname = in.readString();
    }

    public IbanInfo(String name, String fname) {
        this.name = name;
        this.fname = fname;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getFname() {
        return fname;
    }

    public String getName() {
        return name;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(fname);
    }
}
