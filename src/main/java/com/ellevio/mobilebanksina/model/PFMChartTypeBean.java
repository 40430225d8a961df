/*
 * Wraps one chart-type choice so it can travel in a Parcel. The enum is written as its ordinal and
 * read back by indexing Type.values(), with -1 marking a missing type. writeToParcel and the
 * Parcel constructor therefore depend on each other and on the order of the constants.
 */
package com.ellevio.mobilebanksina.model;

import android.os.Parcel;
import android.os.Parcelable;

public final class PFMChartTypeBean implements Parcelable {
    public static final Creator<PFMChartTypeBean> CREATOR = new Creator<PFMChartTypeBean>() {
        @Override
        public PFMChartTypeBean createFromParcel(Parcel in) {
            return new PFMChartTypeBean(in);
        }

        @Override
        public PFMChartTypeBean[] newArray(int size) {
            return new PFMChartTypeBean[size];
        }
    };
    private Type type;

    public PFMChartTypeBean() {
    }

    public PFMChartTypeBean(Type type) {
        this.type = type;
    }

    /**
     * Reverses writeToParcel: -1 gives null, and any other int picks the constant at that
     * position, so 2 gives TOTAL_OUT.
     */
    protected PFMChartTypeBean(Parcel in) {
        int temp = in.readInt();
        type = temp == -1 ? null : Type.values()[temp];
    }

    public Type getType() {
        return type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.type == null ? -1 : this.type.ordinal());
    }

    public enum Type {
        TOTAL_PIE,TOTAL_IN,TOTAL_OUT,TOTAL_BAR;



        /**
         * Returns a fixed Persian label for each chart type. The empty string after the switch is
         * reached only by a constant that has no case.
         */
        @Override
        public String toString() {
            switch (this){
                case TOTAL_IN:
                    return "نمودار درآمدها (واریز)";
                case TOTAL_BAR:
                    return "نمودار ستونی کل";
                case TOTAL_OUT:
                    return "نمودار هزینه‌ها (برداشت)";
                case TOTAL_PIE:
                    return "نمودار دایره‌ای کل";
            }
            return "";
        }
    }
}
