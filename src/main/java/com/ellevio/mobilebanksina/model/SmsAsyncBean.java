/*
 * Carries a result string, a flag and an array of string parameters as an immutable Parcelable.
 * The flag is written to the parcel as a single byte, and all three values are read back in the
 * order they were written.
 */
package com.ellevio.mobilebanksina.model;

import android.os.Parcel;
import android.os.Parcelable;

public final class SmsAsyncBean implements Parcelable {
    private String result;
    private boolean encByRSA;
    private String[] params;

    public SmsAsyncBean(String result, boolean encByRSA, String[] params) {
        this.result = result;
        this.encByRSA = encByRSA;
        this.params = params;
    }

    protected SmsAsyncBean(Parcel in) {
        result = in.readString();
        // writeToParcel stores the flag as 1 for true and 0 for false, and any nonzero byte reads
        // back as true.
        encByRSA = in.readByte() != 0;
        // Fields are read in the order result, flag, params, the same order writeToParcel uses,
        // and changing one side alone would misread every later field.
        params = in.createStringArray();
    }

    public static final Creator<SmsAsyncBean> CREATOR = new Creator<SmsAsyncBean>() {
        @Override
        public SmsAsyncBean createFromParcel(Parcel in) {
            return new SmsAsyncBean(in);
        }

        @Override
        public SmsAsyncBean[] newArray(int size) {
            return new SmsAsyncBean[size];
        }
    };

    /**
     * Returns the stored array itself, so a change to its elements also changes this bean.
     */
    public String[] getParams() {
        return params;
    }

    public String getResult() {
        return result;
    }

    public boolean isEncByRSA() {
        return encByRSA;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(result);
        parcel.writeByte((byte) (encByRSA ? 1 : 0));
        parcel.writeStringArray(params);
    }
}
