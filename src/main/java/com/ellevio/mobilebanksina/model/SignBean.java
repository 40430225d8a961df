package com.ellevio.mobilebanksina.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Immutable pair of an id and an image string that Android components can pass to each other as a
 * Parcelable.
 */
public final class SignBean implements Parcelable {
    private String id;
    private String image;

    public SignBean(String id, String image) {
        this.id = id;
        this.image = image;
    }

    /**
     * Reads id and then image, the same order writeToParcel uses, so swapping the order on one
     * side alone would exchange the two values.
     */
    protected SignBean(Parcel in) {
        id = in.readString();
        image = in.readString();
    }

    /**
     * Parcel finds this static field by the name CREATOR to rebuild instances and arrays, so it
     * must keep this name and stay public.
     */
    public static final Creator<SignBean> CREATOR = new Creator<SignBean>() {
        @Override
        public SignBean createFromParcel(Parcel in) {
            return new SignBean(in);
        }

        @Override
        public SignBean[] newArray(int size) {
            return new SignBean[size];
        }
    };

    public String getId() {
        return id;
    }

    public String getImage() {
        return image;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(id);
        parcel.writeString(image);
    }
}
