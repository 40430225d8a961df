/*
 * Holds a list of deposits and passes it across Android components as a Parcelable. Each deposit
 * is flattened and rebuilt through RezvanDepositBean's own Parcel methods.
 */
package com.ellevio.mobilebanksina.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public final class RezvanWithCardResponseBean implements Parcelable {

    private ArrayList<RezvanDepositBean> depositBeans;

    protected RezvanWithCardResponseBean(Parcel in) {
        // Uses RezvanDepositBean.CREATOR for each element; a null list written by writeToParcel is
        // read back as null.
        depositBeans = in.createTypedArrayList(RezvanDepositBean.CREATOR);
    }

    public static final Creator<RezvanWithCardResponseBean> CREATOR = new Creator<RezvanWithCardResponseBean>() {
        @Override
        public RezvanWithCardResponseBean createFromParcel(Parcel in) {
            return new RezvanWithCardResponseBean(in);
        }

        @Override
        public RezvanWithCardResponseBean[] newArray(int size) {
            return new RezvanWithCardResponseBean[size];
        }
    };

    /**
     * Keeps the given list by reference; changes the caller makes to it later show through
     * getDepositBeans.
     */
    public RezvanWithCardResponseBean(ArrayList<RezvanDepositBean> depositBeans) {
        this.depositBeans = depositBeans;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public ArrayList<RezvanDepositBean> getDepositBeans() {
        return depositBeans;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each element's writeToParcel runs here, which writes that deposit's balance field as it
        // currently stands.
        dest.writeTypedList(depositBeans);
    }
}
