/*
 * Parcelable description of one ATM: identifiers, name, device code, status, branch, coordinates,
 * address, city and province, plus a cashless flag. Instances come from the no-argument
 * constructor or from a Parcel through CREATOR, and writeToParcel and the Parcel constructor must
 * agree on field order. The name, address, city and province getters turn null into an empty
 * string.
 */
package com.ellevio.mobilebanksina.model;

import android.os.Parcel;
import android.os.Parcelable;

public class AtmBean implements Parcelable {

    /**
     * Android uses this to rebuild beans and arrays when a Parcel is unmarshalled; it must stay
     * public, static and named CREATOR.
     */
    public static final Creator<AtmBean> CREATOR = new Creator<AtmBean>() {
        @Override
        public AtmBean createFromParcel(Parcel source) {
            return new AtmBean(source);
        }

        @Override
        public AtmBean[] newArray(int size) {
            return new AtmBean[size];
        }
    };
    private int id;
    private String name;
    private String deviceCode;
    private boolean isCashless;
    private int status;
    private int branchId;
    private double longitude;
    private double latitude;
    private String address;
    private int cityId;
    private String province;
    private String city;

    /**
     * Leaves numbers at 0, coordinates at 0.0, isCashless false and strings null; only isCashless,
     * city and province can be set afterwards.
     */
    public AtmBean() {
    }

    /**
     * Reading one field out of sequence shifts every later one, for example an int read where a
     * double was written.
     */
    protected AtmBean(Parcel in) {
        this.id = in.readInt();
        this.name = in.readString();
        this.deviceCode = in.readString();
        this.status = in.readInt();
        this.branchId = in.readInt();
        this.longitude = in.readDouble();
        this.latitude = in.readDouble();
        this.address = in.readString();
        this.cityId = in.readInt();
        this.province = in.readString();
        this.city = in.readString();
        // The flag travels as one byte, 1 for true and 0 for false, and any nonzero byte reads as
        // true.
        this.isCashless = in.readByte() != 0;
    }

    public String getAddress() {
        return address != null ? address : "";
    }

    public int getBranchId() {
        return branchId;
    }

    public String getCity() {
        return city != null ? city : "";
    }

    public int getCityId() {
        return cityId;
    }

    /**
     * Unlike the other text getters, this can return null.
     */
    public String getDeviceCode() {
        return deviceCode;
    }

    public int getId() {
        return id;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getName() {
        return name != null ? name : "";
    }

    public String getProvince() {
        return province != null ? province : "";
    }

    public int getStatus() {
        return status;
    }

    public boolean isCashless() {
        return isCashless;
    }

    public void setCashless(boolean cashless) {
        isCashless = cashless;
    }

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

    /**
     * Writes id, name, deviceCode, status, branchId, longitude, latitude, address, cityId,
     * province, city, isCashless in that order. The Parcel constructor must read them back in
     * this order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.name);
        dest.writeString(this.deviceCode);
        dest.writeInt(this.status);
        dest.writeInt(this.branchId);
        dest.writeDouble(this.longitude);
        dest.writeDouble(this.latitude);
        dest.writeString(this.address);
        dest.writeInt(this.cityId);
        dest.writeString(this.province);
        dest.writeString(this.city);
        dest.writeByte(this.isCashless ? (byte) 1 : (byte) 0);
    }
}
