/*
 * A Parcelable entry describing another app by name, package name, description and image string.
 * It is written and read as four strings in one fixed order, and it has no setters.
 */
package com.ellevio.mobilebanksina.model;

import android.os.Parcel;
import android.os.Parcelable;

public final class OtherApp implements Parcelable {
    public static final Parcelable.Creator<OtherApp> CREATOR = new Parcelable.Creator<OtherApp>() {
        @Override
        public OtherApp createFromParcel(Parcel source) {
            return new OtherApp(source);
        }

        @Override
        public OtherApp[] newArray(int size) {
            return new OtherApp[size];
        }
    };
    private String name;
    private String packagename;
    private String desc;
    private String img;

    public OtherApp(String name, String packagename, String desc, String img) {
        this.name = name;
        this.packagename = packagename;
        this.desc = desc;
        this.img = img;
    }

    /**
     * Reads name, packagename, desc, img in the same order writeToParcel writes them.
     */
    protected OtherApp(Parcel in) {
        this.name = in.readString();
        this.packagename = in.readString();
        this.desc = in.readString();
        this.img = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Any field added here must be read at the same position in the parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeString(this.packagename);
        dest.writeString(this.desc);
        dest.writeString(this.img);
    }

    public String getDesc() {
        return desc;
    }

    public String getImg() {
        return img;
    }

    public String getName() {
        return name;
    }

    public String getPackagename() {
        return packagename;
    }
}
