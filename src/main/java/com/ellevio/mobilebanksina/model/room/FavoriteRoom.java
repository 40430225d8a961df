/*
 * Describes one saved favourite, such as a deposit, card or plate, with its category kept as a raw
 * string and exposed as the nested Type enum. It is Parcelable, Serializable and prints itself as
 * JSON through Gson. The parcel constructor reads fields in the same order writeToParcel writes
 * them, which differs from declaration order because title comes before the two flags.
 */
package com.ellevio.mobilebanksina.model.room;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

import java.io.Serializable;

public class FavoriteRoom implements Parcelable, Serializable {

    public static final Creator<FavoriteRoom> CREATOR = new Creator<FavoriteRoom>() {
        @Override
        public FavoriteRoom createFromParcel(Parcel in) {
            return new FavoriteRoom(in);
        }

        @Override
        public FavoriteRoom[] newArray(int size) {
            return new FavoriteRoom[size];
        }
    };

    public int id;

    public String number;
    public String name;
    public String description;
    public String type;
    public boolean isSrc;
    public String title;
    public boolean isUpdated;
    public int retryCount;

    /**
     * Booleans arrive as single bytes, any non-zero byte meaning true.
     */
    protected FavoriteRoom(Parcel in) {
        id = in.readInt();
        number = in.readString();
        name = in.readString();
        description = in.readString();
        type = in.readString();
        title = in.readString();
        isSrc = in.readByte() != 0;
        isUpdated = in.readByte() != 0;
        retryCount = in.readInt();
    }

    /**
     * Only the four display fields are set; id and retryCount stay 0, title stays null and
     * isUpdated false, with isSrc set false explicitly.
     */
    public FavoriteRoom(String number, String name, String description, String type) {
        this.number = number;
        this.name = name;
        this.description = description;
        this.type = type;
        this.isSrc = false;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getDescription() {
        return description;
    }

    public int getId() {
        return id;
    }

    public boolean getIsUpdated() {
        return isUpdated;
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public String getTitle() {
        return title;
    }

    /**
     * valueOf is case-sensitive and matches constant names only: "CARD" gives CARD, while "card",
     * a label from Type.toString, or null all throw and fall back to DEPOSIT.
     */
    public Type getType() {
        try {
            return Type.valueOf(type);
        } catch (Exception e) {
            return Type.DEPOSIT;
        }
    }

    public boolean isSrc() {
        return isSrc;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setIsUpdated(boolean isUpdated) {
        this.isUpdated = isUpdated;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public void setSrc(boolean src) {
        isSrc = src;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Store the constant's name() rather than its toString(), since toString yields a display
     * label that getType cannot parse back.
     */
    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        // A new Gson instance is made on each call; instance fields including id and the flags
        // appear in the output, while the static CREATOR does not.
        Gson gson = new Gson();
        return gson.toJson(this);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(number);
        dest.writeString(name);
        dest.writeString(description);
        dest.writeString(type);
        dest.writeString(title);
        dest.writeByte((byte) (isSrc ? 1 : 0));
        dest.writeByte((byte) (isUpdated ? 1 : 0));
        dest.writeInt(retryCount);
    }


    public enum Type {
        DEPOSIT, CARD, CARDSERVICE_CARD, IBAN, LOAN, BILL, PLATE, MOBILE, BARCODE,BILL_GAS;

        @Override
        public String toString() {
            switch (this) {
                case DEPOSIT:
                    return "سپرده";
                case CARD:
                    return "کارت";
                case CARDSERVICE_CARD:
                    return "خدمات کارت";
                case IBAN:
                    return "شبا";
                case LOAN:
                    return "تسهیلات";
                case MOBILE:
                    return "موبایل";
                case BILL:
                    return "قبض";
                case BILL_GAS:
                    return "قبض گاز";
                case PLATE:
                    return "پلاک خودرو";
                case BARCODE:
                    return "بارکد";

            }

            // Every constant has a case above, so this line is reached only if a constant is added
            // without one; the compiler still requires a return after the switch.
            return "";
        }
    }


}
