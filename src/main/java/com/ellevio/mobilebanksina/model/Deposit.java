/*
 * Represents one deposit account as a record with three roles: an ORMLite table row, an Android
 * Parcelable passed between components, and a Serializable object. Every account value is kept as
 * the raw string received. The plain getters translate known codes for type, group, currency, sign
 * and status into localized resource strings, and they format amounts. Most of the ...Name getters
 * return the stored value unchanged. Parcel writing and reading must keep the same field order,
 * because the Parcel constructor rebuilds the object field by field.
 */
package com.ellevio.mobilebanksina.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.ellevio.mobilebanksina.HamrahBankSinaApplication;
import com.ellevio.mobilebanksina.R;
import com.ellevio.mobilebanksina.utils.AppUtils;
import com.ellevio.mobilebanksina.utils.PersianDate;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable
@Deprecated
final public class Deposit implements Parcelable, Serializable {
    /**
     * Required by the Parcelable contract: Android uses it to rebuild a Deposit from a Parcel
     * through the Parcel constructor and to allocate typed arrays.
     */
    public static final Creator<Deposit> CREATOR = new Creator<Deposit>() {
        @Override
        public Deposit createFromParcel(Parcel in) {
            return new Deposit(in);
        }

        @Override
        public Deposit[] newArray(int size) {
            return new Deposit[size];
        }
    };
    /**
     * ORMLite assigns this on insert; the public constructor leaves it at 0 until then or until
     * setId is called.
     */
    @DatabaseField(generatedId = true)
    int id;
    /**
     * Set only through the public constructor, then persisted and parcelled; the class has no
     * getter or setter for it.
     */
    @DatabaseField
    boolean addedByUser;
    @DatabaseField
    boolean choosen;
    @DatabaseField(defaultValue = "")
    String number;
    @DatabaseField(defaultValue = "")
    String type;
    /**
     * Amounts are stored as raw strings with a column default of "0" and are formatted only when
     * read through the plain getters.
     */
    @DatabaseField(defaultValue = "0")
    String availableBalance;
    @DatabaseField(defaultValue = "0")
    String balance;
    @DatabaseField(defaultValue = "")
    String currency;
    @DatabaseField(defaultValue = "")
    String group;
    @DatabaseField(defaultValue = "")
    String lastWithdrawn;
    @DatabaseField(defaultValue = "")
    String openningBranch;
    @DatabaseField(defaultValue = "")
    String openningDate;
    @DatabaseField(defaultValue = "")
    String owner;
    @DatabaseField(defaultValue = "")
    String profitPrecentage;
    /**
     * Has no constructor parameter, getter or setter here, so it moves only through the ORMLite
     * column and the parcel.
     */
    @DatabaseField(defaultValue = "")
    String shaba;
    @DatabaseField(defaultValue = "")
    String status;
    @DatabaseField(defaultValue = "")
    String sign;
    /**
     * Stored as an int rather than a boolean, with a column default of 0; isPfmEnabled returns it
     * unchanged.
     */
    @DatabaseField(defaultValue = "0")
    int isPfmEnabled;
    @DatabaseField(defaultValue = "")
    String pfmStartDate;

    /**
     * ORMLite needs this no-argument constructor to instantiate rows read from the table; it
     * leaves every field at its Java default.
     */
    Deposit() {

    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, and each boolean travels as one
     * byte where nonzero means true. Changing one method without the other shifts every following
     * field.
     */
    protected Deposit(Parcel in) {
        id = in.readInt();
        addedByUser = in.readByte() != 0;
        choosen = in.readByte() != 0;
        number = in.readString();
        type = in.readString();
        availableBalance = in.readString();
        balance = in.readString();
        currency = in.readString();
        group = in.readString();
        lastWithdrawn = in.readString();
        openningBranch = in.readString();
        openningDate = in.readString();
        owner = in.readString();
        profitPrecentage = in.readString();
        shaba = in.readString();
        status = in.readString();
        sign = in.readString();
        isPfmEnabled = in.readInt();
        pfmStartDate = in.readString();
    }

    /**
     * Builds a deposit from individual values. id, shaba, isPfmEnabled and pfmStartDate are not
     * parameters, so they keep their Java defaults of 0 or null here.
     */
    public Deposit(boolean choosen, String number, String type, String availableBalance, String balance, String currency, String group, String lastWithdrawn, String openningBranch, String openningDate, String owner, String profitPrecentage, boolean addedByUser, String status, String sign) {
        this.choosen = choosen;
        this.number = number;
        this.type = type;
        this.availableBalance = availableBalance;
        this.balance = balance;
        this.currency = currency;
        this.group = group;
        this.lastWithdrawn = lastWithdrawn;
        this.openningBranch = openningBranch;
        this.openningDate = openningDate;
        this.owner = owner;
        this.profitPrecentage = profitPrecentage;
        this.addedByUser = addedByUser;
        this.status = status;
        this.sign = sign;
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Passes the raw stored string to AppUtils.formatAmount, whereas getAvailableBalanceName
     * returns it unformatted.
     */
    public String getAvailableBalance() {
        return AppUtils.formatAmount(availableBalance);
    }

    public String getAvailableBalanceName() {
        return availableBalance;
    }

    public String getBalance() {
        return AppUtils.formatAmount(balance);
    }

    /**
     * Returns the same formatted value as getBalance, so the raw balance string has no getter of
     * its own.
     */
    public String getBalanceName() {
        return AppUtils.formatAmount(balance);
    }

    /**
     * Maps the codes IRR and USD, in any letter case, to localized resource strings and returns
     * any other code unchanged. currency must be non-null because equalsIgnoreCase is called on it
     * directly.
     */
    public String getCurrency() {
        if (currency.equalsIgnoreCase("IRR")) {
            return HamrahBankSinaApplication.getInstance().getString(R.string.rial);
        } else if (currency.equalsIgnoreCase("USD")) {
            return HamrahBankSinaApplication.getInstance().getString(R.string.dollar);
        } else
            return currency;
    }

    public String getCurrencyName() {
        return currency;
    }

    /**
     * Maps ACTUAL, LEGAL and SPECIAL case-insensitively to localized account group names and
     * returns other values as stored; group must be non-null.
     */
    public String getGroup() {
        if (group.equalsIgnoreCase("ACTUAL"))
            return HamrahBankSinaApplication.getInstance().getString(R.string.actual_account);
        else if (group.equalsIgnoreCase("LEGAL"))
            return HamrahBankSinaApplication.getInstance().getString(R.string.legal_account);
        else if (group.equalsIgnoreCase("SPECIAL"))
            return HamrahBankSinaApplication.getInstance().getString(R.string.special_account);
        else
            return group;
    }

    public String getGroupName() {
        return group;
    }

    public int getId() {
        return id;
    }

    public String getLastWithdrawn() {
        return lastWithdrawn;
    }

    public String getNumber() {
        return number;
    }

    public String getOpenningBranch() {
        return openningBranch;
    }

    /**
     * Turns a stored Gregorian value of the form yyyy-MM-dd, optionally followed by T and a time,
     * into a formatted Persian date. A null value, or one shorter than five characters, gives an
     * empty string.
     */
    public String getOpenningDate() {
        if (openningDate == null)
            return "";
        if (openningDate.length() < 5)
            return "";
        try {
            PersianDate persianDate = new PersianDate();
            // Keeps the text before the first T, or the whole value when there is no T, then
            // splits it on hyphens into year, month and day.
            String st2 = openningDate.split("T")[0];
            String[] gregDate = st2.split("-");
            persianDate.setGregorianDate(Integer.parseInt(gregDate[0]), Integer.parseInt(gregDate[1]), Integer.parseInt(gregDate[2]));
            return persianDate.getFormattedDate();
        } catch (Exception e) {
            return "";
        }
    }

    public String getOpenningDateName() {
        return openningDate;
    }

    public String getOwner() {
        return owner;
    }

    public String getPfmStartDate() {
        return pfmStartDate;
    }

    public String getProfitPrecentage() {
        return profitPrecentage;
    }

    /**
     * Replaces a null sign with an empty string in the field itself, so after this call getSign,
     * writeToParcel and persistence all see "" rather than null. MOSHTARAK and BE_TANHAYI map to
     * localized strings, and anything else is returned as stored.
     */
    public String getSign() {
        if (sign == null)
            sign = "";
        if (sign.equalsIgnoreCase("MOSHTARAK"))
            return HamrahBankSinaApplication.getInstance().getString(R.string.deposit_moshtarak);
        else if (sign.equalsIgnoreCase("BE_TANHAYI"))
            return HamrahBankSinaApplication.getInstance().getString(R.string.deposit_be_tanhayi);
        else
            return sign;

    }

    /**
     * Like getSign, writes an empty string back into the field when status is null. Eight status
     * codes are matched by full case-insensitive equality, so BLOCK never matches NEGATIVE_BLOCK,
     * and an unmatched code is returned unchanged.
     */
    public String getStatus() {
        if (status == null)
            status = "";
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
        else
            return status;
    }

    public String getStatusName() {
        return status;
    }

    /**
     * Maps nine account type codes case-insensitively to localized names and returns other codes
     * unchanged; type must be non-null.
     */
    public String getType() {
        if (type.equalsIgnoreCase("JARI_ACCOUNT"))
            return HamrahBankSinaApplication.getInstance().getString(R.string.jari_account);
        else if (type.equalsIgnoreCase("SPECIAL_LONG_ACCOUNT"))
            return HamrahBankSinaApplication.getInstance().getString(R.string.special_long_account);
        else if (type.equalsIgnoreCase("OTHERS"))
            return HamrahBankSinaApplication.getInstance().getString(R.string.others);
        else if (type.equalsIgnoreCase("EDARE_SHODE"))
            return HamrahBankSinaApplication.getInstance().getString(R.string.edare_shode);
        else if (type.equalsIgnoreCase("ANDOKHTE_ACCOUNT"))
            return HamrahBankSinaApplication.getInstance().getString(R.string.andokhte_account);
        else if (type.equalsIgnoreCase("SPECIAL_SHORT_ACCOUNT"))
            return HamrahBankSinaApplication.getInstance().getString(R.string.special_short_account);
        else if (type.equalsIgnoreCase("PASANDAZ"))
            return HamrahBankSinaApplication.getInstance().getString(R.string.pasandaz);
        else if (type.equalsIgnoreCase("SHORT_ACCOUNT"))
            return HamrahBankSinaApplication.getInstance().getString(R.string.short_account);
        else if (type.equalsIgnoreCase("LONG_ACCOUNT"))
            return HamrahBankSinaApplication.getInstance().getString(R.string.long_account);
        else return type;
    }

    public String getTypeName() {
        return type;
    }

    public boolean isChoosen() {
        return choosen;
    }

    public int isPfmEnabled() {
        return isPfmEnabled;
    }

    /**
     * Setters store raw values without validation; translation and formatting happen only in the
     * getters.
     */
    public void setAvailableBalance(String availableBalance) {
        this.availableBalance = availableBalance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public void setChoosen(boolean choosen) {
        this.choosen = choosen;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLastWithdrawn(String lastWithdrawn) {
        this.lastWithdrawn = lastWithdrawn;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setOpenningBranch(String openningBranch) {
        this.openningBranch = openningBranch;
    }

    public void setOpenningDate(String openningDate) {
        this.openningDate = openningDate;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public void setPfmEnabled(int pfmEnabled) {
        isPfmEnabled = pfmEnabled;
    }

    public void setPfmStartDate(String pfmStartDate) {
        this.pfmStartDate = pfmStartDate;
    }

    public void setProfitPrecentage(String profitPrecentage) {
        this.profitPrecentage = profitPrecentage;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Writes fields in the same order in which the Parcel constructor reads them, including shaba
     * and the booleans as single bytes of 1 or 0.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeByte((byte) (addedByUser ? 1 : 0));
        dest.writeByte((byte) (choosen ? 1 : 0));
        dest.writeString(number);
        dest.writeString(type);
        dest.writeString(availableBalance);
        dest.writeString(balance);
        dest.writeString(currency);
        dest.writeString(group);
        dest.writeString(lastWithdrawn);
        dest.writeString(openningBranch);
        dest.writeString(openningDate);
        dest.writeString(owner);
        dest.writeString(profitPrecentage);
        dest.writeString(shaba);
        dest.writeString(status);
        dest.writeString(sign);
        dest.writeInt(isPfmEnabled);
        dest.writeString(pfmStartDate);
    }
}
