/*
 * Parcelable holder for a recommendation entry made of six strings: description, code, type,
 * deposit, withdraw and amount. Values are fixed at construction and read through getters. On both
 * sides the Parcel order is desc, amount, withdraw, deposit, code, type, which differs from the
 * order of the constructor's parameters.
 */
package com.ellevio.mobilebanksina.model;

import android.os.Parcel;
import android.os.Parcelable;

public final class RecommendBean implements Parcelable {
    public static final Creator<RecommendBean> CREATOR = new Creator<RecommendBean>() {
        @Override
        public RecommendBean createFromParcel(Parcel in) {
            return new RecommendBean(in);
        }

        @Override
        public RecommendBean[] newArray(int size) {
            return new RecommendBean[size];
        }
    };
    private String amount;
    private String withdraw;
    private String desc;
    private String deposit;
    private String code;
    private String type;

    /**
     * The parameters come in the order desc, code, type, deposit, withdraw, amount. Because all
     * six are strings, a call with mixed-up positions still compiles and silently swaps values.
     */
    public RecommendBean(String desc, String code, String type, String deposit, String withdraw, String amount) {
        this.desc = desc;
        this.amount = amount;
        this.withdraw = withdraw;
        this.deposit = deposit;
        this.code = code;
        this.type = type;
    }

    /**
     * These reads must match writeToParcel one for one. Reading type before code, for example,
     * would store each value in the other field.
     */
    protected RecommendBean(Parcel in) {
        desc = in.readString();
        amount = in.readString();
        withdraw = in.readString();
        deposit = in.readString();
        code = in.readString();
        type = in.readString();
    }

    /**
     * Returns the same instance as the public static CREATOR field.
     */
    public static Creator<RecommendBean> getCREATOR() {
        return CREATOR;
    }

    public String getAmount() {
        return amount;
    }

    public String getCode() {
        return code;
    }

    public String getDeposit() {
        return deposit;
    }

    public String getDesc() {
        return desc;
    }

    public String getType() {
        return type;
    }

    public String getWithdraw() {
        return withdraw;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(desc);
        dest.writeString(amount);
        dest.writeString(withdraw);
        dest.writeString(deposit);
        dest.writeString(code);
        dest.writeString(type);
    }
}
