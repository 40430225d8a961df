/*
 * Holds a per-deposit summary row persisted by ORMLite: a balance, counts and amounts of the two
 * transaction kinds, a date and a total count, all kept as strings. The amount getters cut off any
 * fractional part, store the cut value back into the field, and format it with
 * AppUtils.formatAmount. The matching ...Name getters return whatever the field currently holds.
 */
package com.ellevio.mobilebanksina.model;

import com.ellevio.mobilebanksina.utils.AppUtils;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable
@Deprecated
final public class DepositSummary implements Serializable {

    @DatabaseField(generatedId = true)
    int id;

    @DatabaseField(defaultValue = "")
    String deposit_number;
    @DatabaseField(defaultValue = "")
    String balance;
    @DatabaseField(defaultValue = "")
    String variz_count;
    @DatabaseField(defaultValue = "")
    String bardasht_count;
    @DatabaseField(defaultValue = "")
    String date;
    @DatabaseField(defaultValue = "")
    String total_count;
    @DatabaseField(defaultValue = "")
    String variz_amount;
    @DatabaseField(defaultValue = "")
    String bardasht_amount;

    /**
     * ORMLite uses this no-argument constructor to build rows read from the table.
     */
    DepositSummary() {

    }

    public DepositSummary(String deposit_number, String balance, String variz_count,
                          String bardasht_count, String date, String total_count, String variz_amount, String bardasht_amount) {
        this.deposit_number = deposit_number;
        this.balance = balance;
        this.variz_count = variz_count;
        this.bardasht_count = bardasht_count;
        this.date = date;
        this.total_count = total_count;
        this.variz_amount = variz_amount;
        this.bardasht_amount = bardasht_amount;
    }

    /**
     * Truncates at the first dot only when the dot is past index 0, so 1500.75 becomes 1500 but .5
     * stays as it is. The cut is saved in the field, so getBalanceName returns the truncated text
     * afterwards. Formatting errors give an empty string, but the dot check runs before the try,
     * so balance must be non-null.
     */
    public String getBalance() {
        if (balance.indexOf(".") > 0)
            balance = balance.substring(0, balance.indexOf("."));
        try {
            return AppUtils.formatAmount(balance);
        } catch (Exception e) {
            return "";
        }
    }

    public String getBalanceName() {
        return balance;
    }

    /**
     * Follows the same truncate, store and format steps as getBalance, so a later
     * getBardasht_amountName call sees the truncated value.
     */
    public String getBardasht_amount() {
        if (bardasht_amount.indexOf(".") > 0)
            bardasht_amount = bardasht_amount.substring(0, bardasht_amount.indexOf("."));
        try {
            return AppUtils.formatAmount(bardasht_amount);
        } catch (Exception e) {
            return "";
        }
    }

    public String getBardasht_amountName() {
        return bardasht_amount;
    }

    public String getBardasht_count() {
        return bardasht_count;
    }

    public String getDate() {
        return date;
    }

    public String getDeposit_number() {
        return deposit_number;
    }

    public String getTotal_count() {
        return total_count;
    }

    /**
     * Follows the same truncate, store and format steps as getBalance, so a later
     * getVariz_amountName call sees the truncated value.
     */
    public String getVariz_amount() {
        if (variz_amount.indexOf(".") > 0)
            variz_amount = variz_amount.substring(0, variz_amount.indexOf("."));
        try {
            return AppUtils.formatAmount(variz_amount);
        } catch (Exception e) {
            return "";
        }
    }

    public String getVariz_amountName() {
        return variz_amount;
    }

    public String getVariz_count() {
        return variz_count;
    }


}
