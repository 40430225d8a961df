/*
 * Wraps a list of PayWayDetailBean so the whole list can be passed as one Parcelable. The list is
 * written with writeTypedList and rebuilt with createTypedArrayList using the element CREATOR, so
 * each element goes through PayWayDetailBean's own parcel code.
 */
package com.ellevio.mobilebanksina.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.List;

public final class PayWayDetailListBean implements Parcelable, Serializable {
    public static final Creator<PayWayDetailListBean> CREATOR = new Creator<PayWayDetailListBean>() {
        @Override
        public PayWayDetailListBean createFromParcel(Parcel in) {
            return new PayWayDetailListBean(in);
        }

        @Override
        public PayWayDetailListBean[] newArray(int size) {
            return new PayWayDetailListBean[size];
        }
    };
    private List<PayWayDetailBean> payWayDetailBeans;

    public PayWayDetailListBean(List<PayWayDetailBean> payWayDetailBeans) {
        this.payWayDetailBeans = payWayDetailBeans;
    }

    protected PayWayDetailListBean(Parcel in) {
        // Produces a new ArrayList, or null if a null list was written.
        this.payWayDetailBeans = in.createTypedArrayList(PayWayDetailBean.CREATOR);
    }

    public List<PayWayDetailBean> getPayWayDetailBeans() {
        return payWayDetailBeans;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this.payWayDetailBeans);
    }
}
