package com.ellevio.mobilebanksina.model.room;

import android.os.Parcel;
import android.os.Parcelable;

import com.ellevio.mobilebanksina.HamrahBankSinaApplication;
import com.ellevio.mobilebanksina.R;
import com.ellevio.mobilebanksina.utils.AppUtils;
import com.ellevio.mobilebanksina.utils.PersianDate;

import java.io.Serializable;

/**
 * One row of the deposit table. number is stored encrypted with AppUtils.encryptDbValue (lookups
 * by number encrypt first) and getNumber gives it back in plain text; type, group, status and
 * currency hold the server's codes, which the getters turn into enums or display text.
 */
public class DepositRoom implements Parcelable, Serializable {

    public static final Creator<DepositRoom> CREATOR = new Creator<DepositRoom>() {
        @Override
        public DepositRoom createFromParcel(Parcel in) {
            return new DepositRoom(in);
        }

        @Override
        public DepositRoom[] newArray(int size) {
            return new DepositRoom[size];
        }
    };

    /**
     * 0 until the row is read back; an insert sends 0 as NULL so the table assigns it.
     */
    public int id;
    public boolean choosen;
    public String number;
    public String type;
    public String availableBalance;
    public String balance;
    public String currency;
    public String group;
    public String openningBranch;
    public String openningDate;
    public String owner;
    public String shaba;
    public String status;
    /**
     * 1 when PFM follows this deposit, else 0.
     */
    public int isPfmEnabled;
    /**
     * The time PFM was enabled, as System.currentTimeMillis() in decimal digits.
     */
    public String pfmStartDate;

    /**
     * Takes every column but id, in table order.
     */
    public DepositRoom(boolean choosen, String number, String type, String availableBalance, String balance,
                       String currency, String group, String openningBranch, String openningDate, String owner,
                       String shaba, String status, int isPfmEnabled, String pfmStartDate) {
        this.choosen = choosen;
        this.number = number;
        this.type = type;
        this.availableBalance = availableBalance;
        this.balance = balance;
        this.currency = currency;
        this.group = group;
        this.openningBranch = openningBranch;
        this.openningDate = openningDate;
        this.owner = owner;
        this.shaba = shaba;
        this.status = status;
        this.isPfmEnabled = isPfmEnabled;
        this.pfmStartDate = pfmStartDate;
    }

    /**
     * Reads in the order writeToParcel writes.
     */
    protected DepositRoom(Parcel in) {
        id = in.readInt();
        choosen = in.readByte() != 0;
        number = in.readString();
        type = in.readString();
        availableBalance = in.readString();
        balance = in.readString();
        currency = in.readString();
        group = in.readString();
        openningBranch = in.readString();
        openningDate = in.readString();
        owner = in.readString();
        shaba = in.readString();
        status = in.readString();
        isPfmEnabled = in.readInt();
        pfmStartDate = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getAvailableBalance() {
        return AppUtils.formatAmount(availableBalance);
    }

    public String getBalance() {
        return AppUtils.formatAmount(balance);
    }

    /**
     * IRR and USD give their Persian names; other codes are returned as stored.
     */
    public String getCurrency() {
        if ("IRR".equalsIgnoreCase(currency)) {
            return HamrahBankSinaApplication.getInstance().getString(R.string.rial);
        } else if ("USD".equalsIgnoreCase(currency)) {
            return HamrahBankSinaApplication.getInstance().getString(R.string.dollar);
        }
        return currency;
    }

    /**
     * null when the stored code is missing or not a Group name.
     */
    public Group getGroup() {
        try {
            return Group.valueOf(group);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The plain deposit number.
     */
    public String getNumber() {
        return AppUtils.decryptDbValue(number);
    }

    public String getOpenningBranch() {
        return openningBranch;
    }

    /**
     * Turns the Gregorian "yyyy-MM-dd[THH:mm:ss]" date into a formatted Persian date; "" when the
     * date is missing or malformed.
     */
    public String getOpenningDate() {
        try {
            PersianDate persianDate = new PersianDate();
            String[] gregDate = openningDate.split("T")[0].split("-");
            persianDate.setGregorianDate(Integer.parseInt(gregDate[0]), Integer.parseInt(gregDate[1]), Integer.parseInt(gregDate[2]));
            return persianDate.getFormattedDate();
        } catch (Exception e) {
            return "";
        }
    }

    public String getOwner() {
        return owner;
    }

    public String getPfmStartDate() {
        return pfmStartDate;
    }

    /**
     * The Persian text of the status code, null when no status is stored; unknown codes are
     * returned as stored.
     */
    public String getStatus() {
        if (status == null) {
            return null;
        }
        if (status.equalsIgnoreCase("CLOSE"))
            return HamrahBankSinaApplication.getInstance().getString(R.string.deposit_close);
        else if (status.equalsIgnoreCase("OPEN"))
            return HamrahBankSinaApplication.getInstance().getString(R.string.deposit_open);
        else if (status.equalsIgnoreCase("NEGATIVE_BLOCK"))
            return HamrahBankSinaApplication.getInstance().getString(R.string.deposit_negative_block);
        else if (status.equalsIgnoreCase("POSITIVE_BLOCK"))
            return HamrahBankSinaApplication.getInstance().getString(R.string.deposit_positive_block);
        else if (status.equalsIgnoreCase("BLOCK"))
            return HamrahBankSinaApplication.getInstance().getString(R.string.deposit_block);
        else if (status.equalsIgnoreCase("RESTING"))
            return HamrahBankSinaApplication.getInstance().getString(R.string.deposit_resting);
        else if (status.equalsIgnoreCase("OLD"))
            return HamrahBankSinaApplication.getInstance().getString(R.string.deposit_old);
        else if (status.equalsIgnoreCase("OPENING"))
            return HamrahBankSinaApplication.getInstance().getString(R.string.deposit_opening);
        return status;
    }

    /**
     * null when the stored code is missing or not a Type name.
     */
    public Type getType() {
        try {
            return Type.valueOf(type);
        } catch (Exception e) {
            return null;
        }
    }

    public boolean isChoosen() {
        return choosen;
    }

    public void setChoosen(boolean choosen) {
        this.choosen = choosen;
    }

    public void setPfmEnabled(int pfmEnabled) {
        this.isPfmEnabled = pfmEnabled;
    }

    public void setPfmStartDate(String pfmStartDate) {
        this.pfmStartDate = pfmStartDate;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeByte((byte) (choosen ? 1 : 0));
        dest.writeString(number);
        dest.writeString(type);
        dest.writeString(availableBalance);
        dest.writeString(balance);
        dest.writeString(currency);
        dest.writeString(group);
        dest.writeString(openningBranch);
        dest.writeString(openningDate);
        dest.writeString(owner);
        dest.writeString(shaba);
        dest.writeString(status);
        dest.writeInt(isPfmEnabled);
        dest.writeString(pfmStartDate);
    }

    /**
     * The deposit's kind; the column holds name(), toString gives the Persian label.
     */
    public enum Type {
        JARI_ACCOUNT, PASANDAZ, SHORT_ACCOUNT, SPECIAL_SHORT_ACCOUNT, LONG_ACCOUNT, SPECIAL_LONG_ACCOUNT,
        ANDOKHTE_ACCOUNT, EDARE_SHODE, OTHERS;

        @Override
        public String toString() {
            switch (this) {
                case JARI_ACCOUNT:
                    return HamrahBankSinaApplication.getInstance().getString(R.string.jari_account);
                case PASANDAZ:
                    return HamrahBankSinaApplication.getInstance().getString(R.string.pasandaz);
                case SHORT_ACCOUNT:
                    return HamrahBankSinaApplication.getInstance().getString(R.string.short_account);
                case SPECIAL_SHORT_ACCOUNT:
                    return HamrahBankSinaApplication.getInstance().getString(R.string.special_short_account);
                case LONG_ACCOUNT:
                    return HamrahBankSinaApplication.getInstance().getString(R.string.long_account);
                case SPECIAL_LONG_ACCOUNT:
                    return HamrahBankSinaApplication.getInstance().getString(R.string.special_long_account);
                case ANDOKHTE_ACCOUNT:
                    return HamrahBankSinaApplication.getInstance().getString(R.string.andokhte_account);
                case EDARE_SHODE:
                    return HamrahBankSinaApplication.getInstance().getString(R.string.edare_shode);
                case OTHERS:
                    return HamrahBankSinaApplication.getInstance().getString(R.string.others);
            }
            return "";
        }
    }

    /**
     * The deposit's group. LONG_ACCOUNT deposits are the long-term ones: they are left out of
     * DepositDao.selectChosenExceptLongs and never stay on the dashboard.
     */
    public enum Group {
        ACTUAL, LEGAL, SPECIAL, LONG_ACCOUNT;

        @Override
        public String toString() {
            switch (this) {
                case ACTUAL:
                    return HamrahBankSinaApplication.getInstance().getString(R.string.actual_account);
                case LEGAL:
                    return HamrahBankSinaApplication.getInstance().getString(R.string.legal_account);
                case SPECIAL:
                    return HamrahBankSinaApplication.getInstance().getString(R.string.special_account);
                case LONG_ACCOUNT:
                    return HamrahBankSinaApplication.getInstance().getString(R.string.long_account);
            }
            return "";
        }
    }
}
