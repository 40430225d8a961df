/*
 * Holds one Paya transfer row as the DAO reads and writes it, and turns its raw text into values
 * for display. PayaDao_Impl reads and writes the public fields directly. The getters turn null, or
 * the literal text "null", into "", cut amount to whole units, reformat dates through toPersian
 * and turn status into a Status value. The methods of that Status value give the label and the
 * drawable used in the list.
 */
package com.ellevio.mobilebanksina.model.room;

import com.ellevio.mobilebanksina.R;
import com.ellevio.mobilebanksina.utils.AppUtils;
import com.ellevio.mobilebanksina.utils.PersianDate;

/**
 * One Paya (ACH) transfer from a deposit, in the paya table, as the bank reports it. status holds
 * a Status name; cancelable tells whether the bank still lets the user cancel it.
 */
public class PayaRoom {

    /**
     * 0 until the row is stored; PayaDao_Impl sets it from the id column after construction.
     */
    public int id;
    public String transferDescription;
    public String referenceId;
    public String status;
    public boolean cancelable;
    public String registerDate;
    public String deposit_number;
    public String uid;
    public String src_iban;
    public String dest_iban;
    /**
     * Amount kept as text, possibly with a fraction, which getAmount drops.
     */
    public String amount;
    public String issueDate;
    public String factorNumber;
    public String iban_owner;
    public String description;

    /**
     * Takes every column but id, in table order.
     */
    public PayaRoom(String transferDescription, String referenceId, String status, boolean cancelable,
                    String registerDate, String deposit_number, String uid, String src_iban, String dest_iban,
                    String amount, String issueDate, String factorNumber, String iban_owner, String description) {
        this.transferDescription = transferDescription;
        this.referenceId = referenceId;
        this.status = status;
        this.cancelable = cancelable;
        this.registerDate = registerDate;
        this.deposit_number = deposit_number;
        this.uid = uid;
        this.src_iban = src_iban;
        this.dest_iban = dest_iban;
        this.amount = amount;
        this.issueDate = issueDate;
        this.factorNumber = factorNumber;
        this.iban_owner = iban_owner;
        this.description = description;
    }

    /**
     * Grouped whole rials ("1500.75" gives "1,500").
     */
    public String getAmount() {
        // A null amount gives "0" without going through formatAmount.
        if (amount == null) {
            return "0";
        }
        // Cuts at the first ".", so the fraction is dropped rather than rounded: "99.99" becomes
        // "99" before formatting.
        return AppUtils.formatAmount(amount.contains(".") ? amount.substring(0, amount.indexOf(".")) : amount);
    }

    public boolean getCancelable() {
        return cancelable;
    }

    public String getDeposit_number() {
        return deposit_number;
    }

    /**
     * "" for a missing description or the text "null".
     */
    public String getDescription() {
        // Both null and the literal four-letter text "null" count as absent; getFactorNumber
        // applies the same rule.
        return description == null || description.equals("null") ? "" : description;
    }

    public String getDest_iban() {
        return dest_iban == null ? "" : dest_iban;
    }

    public String getFactorNumber() {
        return factorNumber == null || factorNumber.equals("null") ? "" : factorNumber;
    }

    public String getIban_owner() {
        return iban_owner == null ? "" : iban_owner;
    }

    public String getIssueDate() {
        // A null issueDate becomes "" first; toPersian then fails to parse "" and returns "", so
        // this getter never returns null.
        return toPersian(issueDate == null ? "" : issueDate);
    }

    public String getReferenceId() {
        // Returned as stored, null included, unlike getUid or getSrc_iban.
        return referenceId;
    }

    public String getRegisterDate() {
        // There is no null check here: a null registerDate throws NullPointerException inside
        // toPersian, which is caught, so this getter then returns null.
        return toPersian(registerDate);
    }

    public String getSrc_iban() {
        return src_iban == null ? "" : src_iban;
    }

    /**
     * PROCESSED when the stored name is missing or unknown.
     */
    public Status getStatus() {
        try {
            // valueOf throws NullPointerException for a null name and IllegalArgumentException for
            // a name not in Status; both are logged before the fallback.
            return Status.valueOf(status);
        } catch (Exception e) {
            AppUtils.logException(e);
            return Status.PROCESSED;
        }
    }

    public String getUid() {
        return uid == null ? "" : uid;
    }

    /**
     * A Persian "yyyy-MM-dd[THH:mm:ss]" date formatted, or the text as given.
     */
    private static String toPersian(String date) {
        try {
            PersianDate persianDate = new PersianDate();
            // Only the text before the first "T" is used, split on "-" into year, month and day.
            // Parts after the third are ignored, and fewer than three parts throw
            // ArrayIndexOutOfBoundsException, which the catch below turns into the input text.
            String[] d = date.split("T")[0].split("-");
            persianDate.setDate(Integer.parseInt(d[0]), Integer.parseInt(d[1]), Integer.parseInt(d[2]));
            return persianDate.getFormattedDate();
        } catch (Exception e) {
            return date;
        }
    }

    /**
     * The transfer's state: its Persian label (toString) and the colour and background of the
     * label in the list.
     */
    public enum Status {
        WAIT_FOR_CUSTOMER_ACCEPT, WAIT_FOR_BRANCH_ACCEPT, BRANCH_REJECT, READY_TO_TRANSFER, SUSPEND, CANCEL, PROCESSED;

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
            }
            // Not reached by any constant, since the switch covers all seven, but Java still needs
            // a return after a switch on an enum.
            return "";
        }

        public int getTextColor() {
            // The same colour for every status; only getBackground varies.
            return android.R.color.white;
        }

        public int getBackground() {
            switch (this) {
                case PROCESSED:
                    return R.drawable.background_rect9;
                case READY_TO_TRANSFER:
                    return R.drawable.background_rect18;
                case BRANCH_REJECT:
                    return R.drawable.background_rect7;
                case CANCEL:
                    return R.drawable.background_disable;
                default:
                    // WAIT_FOR_CUSTOMER_ACCEPT, WAIT_FOR_BRANCH_ACCEPT and SUSPEND share this
                    // background.
                    return R.drawable.background_rect11;
            }
        }
    }
}
