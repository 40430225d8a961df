/*
 * Stores a transfer record in an ORMLite table and adapts its raw string fields for display. Every
 * column is a string that defaults to empty in the table, and the id is generated. Several getters
 * normalise values on read: some replace null with an empty string and keep it in the field, the
 * amount is trimmed and formatted, date texts are turned into PersianDate formatted text, and the
 * status text is mapped to PayaStatus. The getters ending in Name return the stored strings
 * without this processing.
 */
package com.ellevio.mobilebanksina.model;

import com.ellevio.mobilebanksina.utils.AppUtils;
import com.ellevio.mobilebanksina.utils.PersianDate;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable
@Deprecated
public final class Paya implements Serializable {

    /**
     * Assigned by the database on insert because generatedId is set. The Paya(int) constructor
     * sets only this field.
     */
    @DatabaseField(generatedId = true)
    int id;

    @DatabaseField(defaultValue = "")
    String transferDescription;
    @DatabaseField(defaultValue = "")
    String referenceId;
    @DatabaseField(defaultValue = "")
    String status;
    @DatabaseField(defaultValue = "")
    String cancelable;
    @DatabaseField(defaultValue = "")
    String registerDate;
    @DatabaseField(defaultValue = "")
    String deposit_number;

    @DatabaseField(defaultValue = "")
    String amount;
    @DatabaseField(defaultValue = "")
    String description;
    @DatabaseField(defaultValue = "")
    String dest_iban;
    @DatabaseField(defaultValue = "")
    String factorNumber;
    @DatabaseField(defaultValue = "")
    String iban_owner;
    @DatabaseField(defaultValue = "")
    String issueDate;
    @DatabaseField(defaultValue = "")
    String src_iban;
    @DatabaseField(defaultValue = "")
    String uid;

    /**
     * Package-private no-argument constructor, which ORMLite needs to create instances when it
     * reads rows.
     */
    Paya() {
    }

    public Paya(int id) {
        this.id = id;
    }

    public Paya(String transferDescription, String referenceId, String status, String cancelable, String registerDate,
            String deposit_number) {

        this.transferDescription = transferDescription;
        this.referenceId = referenceId;
        this.status = status;
        this.cancelable = cancelable;
        this.registerDate = registerDate;
        this.deposit_number = deposit_number;
    }

    /**
     * Changes the field itself. Null becomes "0", and everything from the first dot on is dropped
     * before formatting, so "125000.50" is stored as "125000" and then passed to
     * AppUtils.formatAmount. After this call getAmountName also returns the trimmed value.
     */
    public String getAmount() {
        if (this.amount == null) {
            this.amount = "0";
        }
        if (this.amount.contains(".")) {
            this.amount = this.amount.substring(0, this.amount.indexOf("."));
        }
        return AppUtils.formatAmount(this.amount);
    }

    public String getAmountName() {
        return this.amount;
    }

    /**
     * Boolean.parseBoolean is true only for "true" in any letter case, so null, empty or any other
     * text reads as false.
     */
    public boolean getCancelable() {
        return Boolean.parseBoolean(cancelable);
    }

    public String getDeposit_number() {
        return deposit_number;
    }

    /**
     * Treats both null and the literal text "null" as no description and returns an empty string
     * for them.
     */
    public String getDescription() {
        return this.description == null || this.description.equals("null") ? "" : this.description;
    }

    public String getDest_iban() {
        if (dest_iban == null) {
            this.dest_iban = "";
        }
        return this.dest_iban;
    }

    public String getFactorNumber() {
        return this.factorNumber == null || this.factorNumber.equals("null") ? "" : this.factorNumber;
    }

    public String getIban_owner() {
        if (iban_owner == null) {
            this.iban_owner = "";
        }
        return iban_owner;
    }

    /**
     * A null date is first replaced by "" and kept. The part before "T" is split on "-" into year,
     * month and day, so "2021-03-09T14:20:00" gives 2021, 3 and 9, which PersianDate then formats.
     * Any failure, such as an empty string or a missing part, returns the stored text unchanged.
     */
    public String getIssueDate() {
        if (issueDate == null) {
            this.issueDate = "";
        }
        try {
            PersianDate persianDate = new PersianDate();
            String[] date = issueDate.split("T")[0].split("-");
            persianDate.setDate(Integer.parseInt(date[0]), Integer.parseInt(date[1]), Integer.parseInt(date[2]));
            return persianDate.getFormattedDate();
        } catch (Exception e) {
            return issueDate;
        }
    }

    public String getIssueDateName() {
        return issueDate;
    }

    public String getReferenceId() {
        return referenceId;
    }

    /**
     * Uses the same parsing as getIssueDate, but a null registerDate is not replaced. The
     * resulting NullPointerException is caught and logged, and null is returned. Every failure
     * here goes through AppUtils.logException.
     */
    public String getRegisterDate() {
        try {
            PersianDate persianDate = new PersianDate();
            String[] date = registerDate.split("T")[0].split("-");
            persianDate.setDate(Integer.parseInt(date[0]), Integer.parseInt(date[1]), Integer.parseInt(date[2]));
            return persianDate.getFormattedDate();
        } catch (Exception e) {
            AppUtils.logException(e);
            return registerDate;
        }
    }

    public String getRegisterDateName() {
        return registerDate;
    }

    public String getSrc_iban() {
        if (src_iban == null) {
            this.src_iban = "";
        }
        return src_iban;
    }

    /**
     * valueOf needs the exact constant name, such as "SUSPEND". Null, a different letter case or
     * unknown text is logged and reported as PROCESSED.
     */
    public PayaStatus getStatus() {
        try {
            return PayaStatus.valueOf(status);
        } catch (Exception e) {
            AppUtils.logException(e);
            return PayaStatus.PROCESSED;
        }
    }

    public String getStatusName() {
        return status;
    }

    /**
     * Unlike getDescription, this returns null rather than an empty string for null or the text
     * "null".
     */
    public String getTransferDescription() {
        return this.transferDescription == null || this.transferDescription.equals("null") ? null : this.transferDescription;
    }

    public String getUid() {
        if (this.uid == null) {
            this.uid = "";
        }
        return this.uid;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setCancelable(String cancelable) {
        this.cancelable = cancelable;
    }

    public void setDeposit_number(String deposit_number) {
        this.deposit_number = deposit_number;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDest_iban(String dest_iban) {
        this.dest_iban = dest_iban;
    }

    public void setFactorNumber(String factorNumber) {
        this.factorNumber = factorNumber;
    }

    public void setIban_owner(String iban_owner) {
        this.iban_owner = iban_owner;
    }

    public void setIssueDate(String issueDate) {
        this.issueDate = issueDate;
    }

    public void setReferenceId(String referenceId) {
        this.referenceId = referenceId;
    }

    public void setRegisterDate(String registerDate) {
        this.registerDate = registerDate;
    }

    public void setSrc_iban(String src_iban) {
        this.src_iban = src_iban;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTransferDescription(String transferDescription) {
        this.transferDescription = transferDescription;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public enum PayaStatus {
        WAIT_FOR_CUSTOMER_ACCEPT,WAIT_FOR_BRANCH_ACCEPT,BRANCH_REJECT,READY_TO_TRANSFER,SUSPEND,CANCEL,PROCESSED;

        /**
         * Maps each status to a fixed Persian label for display. The default branch is reached
         * only by a constant without its own case.
         */
        @Override
        public String toString() {

            switch (this) {
                case WAIT_FOR_CUSTOMER_ACCEPT:
                    return "منتظر کاربر";
                case WAIT_FOR_BRANCH_ACCEPT:
                    return "منتظر شعبه";
                case BRANCH_REJECT:
                    return "برگشت خورده";
                case READY_TO_TRANSFER:
                    return "آماده";
                case SUSPEND:
                    return "معلق";
                case CANCEL:
                    return "لغو شده";
                case PROCESSED:
                    return "انجام شده";
                default:
                    return "";
            }
        }

    }
}
