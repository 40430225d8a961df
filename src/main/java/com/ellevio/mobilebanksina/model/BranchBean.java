/*
 * Moves a branch between screens as a Parcel: writeToParcel writes the sixteen fields in one fixed
 * sequence, the Parcel constructor reads them back in that sequence, and CREATOR hands the
 * constructor each incoming parcel. The getters return the stored values, with nulls in the text
 * fields screened out as described below. Only city and province can change after an instance is
 * built.
 */
package com.ellevio.mobilebanksina.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A branch as the bank's branch service returns it. city and province are not part of the
 * response; the screens stamp them on from the chosen spinner items. activity is the branch's
 * kind, 0 to 3. The field order in writeToParcel and in the Parcel constructor must stay the same.
 */
public class BranchBean implements Parcelable {

    /**
     * Android finds this static field by its name when it unparcels a BranchBean, for instance
     * from an Intent extra; newArray gives the typed array for a parcelled list.
     */
    public static final Creator<BranchBean> CREATOR = new Creator<BranchBean>() {
        @Override
        public BranchBean createFromParcel(Parcel source) {
            return new BranchBean(source);
        }

        @Override
        public BranchBean[] newArray(int size) {
            return new BranchBean[size];
        }
    };
    private int id;
    private String name;
    private String address;
    private int code;
    private String managerName;
    private String telephone;
    private String fax;
    private int activity;
    private double longitude;
    private double latitude;
    private String postalCode;
    private boolean hasAniCard;
    private boolean hasQueueSystem;
    /**
     * cityId is parcelled both ways but has no getter in this class.
     */
    private int cityId;
    private String province;
    private String city;

    /**
     * A mismatch with writeToParcel raises no error when the neighbouring fields share a type:
     * swapping longitude and latitude, both doubles, would quietly swap the map position.
     */
    protected BranchBean(Parcel in) {
        this.id = in.readInt();
        this.name = in.readString();
        this.address = in.readString();
        this.code = in.readInt();
        this.managerName = in.readString();
        this.telephone = in.readString();
        this.fax = in.readString();
        this.activity = in.readInt();
        this.longitude = in.readDouble();
        this.latitude = in.readDouble();
        this.postalCode = in.readString();
        // Any nonzero byte counts as true; writeToParcel only ever writes 1 or 0.
        this.hasAniCard = in.readByte() != 0;
        this.hasQueueSystem = in.readByte() != 0;
        this.cityId = in.readInt();
        this.province = in.readString();
        this.city = in.readString();
    }

    public int getActivity() {
        return activity;
    }

    /**
     * Like AtmBean, the text getters for address, city, fax, name, province and telephone turn
     * null into an empty string; the branch search calls contains() on each.
     */
    public String getAddress() {
        return address != null ? address : "";
    }

    public String getCity() {
        return city != null ? city : "";
    }

    public int getCode() {
        return code;
    }

    public String getFax() {
        return fax != null ? fax : "";
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /**
     * Unlike the text getters, this one and getPostalCode can return null.
     */
    public String getManagerName() {
        return managerName;
    }

    public String getName() {
        return name != null ? name : "";
    }

    public String getPostalCode() {
        return postalCode;
    }

    public String getProvince() {
        return province != null ? province : "";
    }

    public String getTelephone() {
        return telephone != null ? telephone : "";
    }

    public boolean isHasAniCard() {
        return hasAniCard;
    }

    public boolean isHasQueueSystem() {
        return hasQueueSystem;
    }

    /**
     * Setting city or province after the response arrives also changes what writeToParcel sends,
     * so a branch passed on to another screen keeps the stamped names.
     */
    public void setCity(String city) {
        this.city = city;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.name);
        dest.writeString(this.address);
        dest.writeInt(this.code);
        dest.writeString(this.managerName);
        dest.writeString(this.telephone);
        dest.writeString(this.fax);
        dest.writeInt(this.activity);
        dest.writeDouble(this.longitude);
        dest.writeDouble(this.latitude);
        dest.writeString(this.postalCode);
        // Each flag takes one byte, which the constructor turns back into a boolean with a != 0
        // test.
        dest.writeByte(this.hasAniCard ? (byte) 1 : (byte) 0);
        dest.writeByte(this.hasQueueSystem ? (byte) 1 : (byte) 0);
        dest.writeInt(this.cityId);
        dest.writeString(this.province);
        dest.writeString(this.city);
    }
}
