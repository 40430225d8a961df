/*
 * Bundles the branch, ATM and cashless location lists into one Parcelable so they travel together
 * between Android components. The parcel constructor and writeToParcel must handle the three lists
 * in the same order, or the lists would come back swapped.
 */
package com.ellevio.mobilebanksina.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class MapLocationsBean implements Parcelable {

    public static final Creator<MapLocationsBean> CREATOR = new Creator<MapLocationsBean>() {
        @Override
        public MapLocationsBean createFromParcel(Parcel in) {
            return new MapLocationsBean(in);
        }

        @Override
        public MapLocationsBean[] newArray(int size) {
            return new MapLocationsBean[size];
        }
    };
    private List<BranchBean> branchBeans;
    private List<AtmBean> atmBeans;
    private List<AtmBean> cashlessBeans;

    /**
     * Reads in the order writeToParcel writes: branches, then ATMs, then cashless points. A list
     * written as null comes back as null from createTypedArrayList.
     */
    protected MapLocationsBean(Parcel in) {
        branchBeans = in.createTypedArrayList(BranchBean.CREATOR);
        atmBeans = in.createTypedArrayList(AtmBean.CREATOR);
        // Cashless entries share the AtmBean type and creator with the ATM list, and only their
        // position in the parcel tells them apart.
        cashlessBeans = in.createTypedArrayList(AtmBean.CREATOR);
    }

    public MapLocationsBean(List<BranchBean> branchBeans, List<AtmBean> atmBeans, List<AtmBean> cashlessBeans) {
        this.branchBeans = branchBeans;
        this.atmBeans = atmBeans;
        this.cashlessBeans = cashlessBeans;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public List<AtmBean> getAtmBeans() {
        return atmBeans;
    }

    public List<BranchBean> getBranchBeans() {
        return branchBeans;
    }

    public List<AtmBean> getCashlessBeans() {
        return cashlessBeans;
    }

    public void setAtmBeans(List<AtmBean> atmBeans) {
        this.atmBeans = atmBeans;
    }

    public void setBranchBeans(List<BranchBean> branchBeans) {
        this.branchBeans = branchBeans;
    }

    public void setCashlessBeans(List<AtmBean> cashlessBeans) {
        this.cashlessBeans = cashlessBeans;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here fixes the read order in the parcel constructor above.
        dest.writeTypedList(branchBeans);
        dest.writeTypedList(atmBeans);
        dest.writeTypedList(cashlessBeans);
    }
}
