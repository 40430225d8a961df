/*
 * Carries one dashboard notification: an integer type and a description fixed at construction,
 * plus optional recommend and feature beans set afterwards. It implements Parcelable so it can
 * travel between Android components; writeToParcel and the Parcel constructor must handle the same
 * fields in the same order.
 */
package com.ellevio.mobilebanksina.model;

import android.os.Parcel;
import android.os.Parcelable;

public final class DashboardNotifBean implements Parcelable {

    private int type;
    private String desc;
    private RecommendBean recommend;
    private FeatureBean feature;

    public DashboardNotifBean(int type, String desc) {
        this.type = type;
        this.desc = desc;
    }

    /**
     * Reads fields in the order writeToParcel writes them (int, string, parcelable); recommend
     * comes back null when null was written, and feature is left null.
     */
    protected DashboardNotifBean(Parcel in) {
        type = in.readInt();
        desc = in.readString();
        recommend = in.readParcelable(RecommendBean.class.getClassLoader());
    }

    public static final Creator<DashboardNotifBean> CREATOR = new Creator<DashboardNotifBean>() {
        @Override
        public DashboardNotifBean createFromParcel(Parcel in) {
            return new DashboardNotifBean(in);
        }

        @Override
        public DashboardNotifBean[] newArray(int size) {
            return new DashboardNotifBean[size];
        }
    };

    public int getType() {
        return type;
    }

    public String getDesc() {
        return desc;
    }

    public RecommendBean getRecommend() {
        return recommend;
    }

    public void setRecommend(RecommendBean recommend) {
        this.recommend = recommend;
    }

    public FeatureBean getFeature() {
        return feature;
    }

    public void setFeature(FeatureBean feature) {
        this.feature = feature;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int i) {
        dest.writeInt(type);
        dest.writeString(desc);
        // Needs RecommendBean to be Parcelable; the flags are passed on unchanged.
        dest.writeParcelable(recommend, i);
    }
}
