/*
 * Holds one loan's values, mostly as text, and lets a loan pass between Android components either
 * as a Parcelable or as a Serializable object. The Parcel constructor and writeToParcel must
 * handle the fields in exactly the same order, and CREATOR rebuilds instances through that
 * constructor. Most amount getters format the stored text directly. getPayableAmount and getTasvie
 * instead turn two amounts into whole numbers with toLong, add or subtract them, and format the
 * result. getStatus maps the stored status name onto the nested Status enum.
 */
package com.ellevio.mobilebanksina.model.room;

import android.os.Parcel;
import android.os.Parcelable;

import com.ellevio.mobilebanksina.utils.AppUtils;

import java.io.Serializable;

/**
 * One row of the loan table, as the bank reports the loan. Amount getters give grouped digits
 * (AppUtils.formatAmount); counts and dates are returned as stored.
 */
public class LoanRoom implements Parcelable, Serializable {

    /**
     * Android finds this static field by the name CREATOR when it reads a LoanRoom from a Parcel;
     * createFromParcel delegates to the Parcel constructor.
     */
    public static final Creator<LoanRoom> CREATOR = new Creator<LoanRoom>() {
        @Override
        public LoanRoom createFromParcel(Parcel in) {
            return new LoanRoom(in);
        }

        @Override
        public LoanRoom[] newArray(int size) {
            // Returns an array of the requested size whose slots are all null.
            return new LoanRoom[size];
        }
    };

    /**
     * Not a constructor parameter, so it stays 0 until it is assigned, but it is parceled like
     * every other field.
     */
    public int id;
    /**
     * A selection flag that travels with the loan; it is parceled as a single byte.
     */
    public boolean choosen;
    public String amount;
    public String autoPaymentDeposit;
    public String beginDate;
    public String cbLoanNumber;
    public String countOfMaturedUnpaid;
    public String countOfPaid;
    public String countOfUnpaid;
    public String discount;
    public String endDate;
    public String loanNumber;
    /**
     * getTasvie subtracts discount from this value.
     */
    public String loanRemainder;
    public String payNumber;
    /**
     * getPayableAmount adds this value to unpaid_amount.
     */
    public String penalty;
    public String preAmount;
    /**
     * A Status name.
     */
    public String status;
    public String totalMaturedUnpaidAmount;
    public String totalPaidAmount;
    public String totalUnpaidAmount;
    public String type;
    /**
     * The fixed amount of one installment.
     */
    public String piece;
    /**
     * What is still unpaid of the current installment.
     */
    public String unpaid_amount;

    /**
     * Takes every column but id, in table order.
     */
    public LoanRoom(boolean choosen, String amount, String autoPaymentDeposit, String beginDate, String cbLoanNumber,
                    String countOfMaturedUnpaid, String countOfPaid, String countOfUnpaid, String discount,
                    String endDate, String loanNumber, String loanRemainder, String payNumber, String penalty,
                    String preAmount, String status, String totalMaturedUnpaidAmount, String totalPaidAmount,
                    String totalUnpaidAmount, String type, String piece, String unpaid_amount) {
        this.choosen = choosen;
        this.amount = amount;
        this.autoPaymentDeposit = autoPaymentDeposit;
        this.beginDate = beginDate;
        this.cbLoanNumber = cbLoanNumber;
        this.countOfMaturedUnpaid = countOfMaturedUnpaid;
        this.countOfPaid = countOfPaid;
        this.countOfUnpaid = countOfUnpaid;
        this.discount = discount;
        this.endDate = endDate;
        this.loanNumber = loanNumber;
        this.loanRemainder = loanRemainder;
        this.payNumber = payNumber;
        this.penalty = penalty;
        this.preAmount = preAmount;
        this.status = status;
        this.totalMaturedUnpaidAmount = totalMaturedUnpaidAmount;
        this.totalPaidAmount = totalPaidAmount;
        this.totalUnpaidAmount = totalUnpaidAmount;
        this.type = type;
        this.piece = piece;
        this.unpaid_amount = unpaid_amount;
    }

    /**
     * Reads in the order writeToParcel writes.
     */
    protected LoanRoom(Parcel in) {
        // id is read first because writeToParcel writes it first; adding or moving a field on one
        // side without the other shifts every later read by one place.
        id = in.readInt();
        // Any non-zero byte reads as true, matching the 1 that writeToParcel writes for true.
        choosen = in.readByte() != 0;
        amount = in.readString();
        autoPaymentDeposit = in.readString();
        beginDate = in.readString();
        cbLoanNumber = in.readString();
        countOfMaturedUnpaid = in.readString();
        countOfPaid = in.readString();
        countOfUnpaid = in.readString();
        discount = in.readString();
        endDate = in.readString();
        loanNumber = in.readString();
        loanRemainder = in.readString();
        payNumber = in.readString();
        penalty = in.readString();
        preAmount = in.readString();
        status = in.readString();
        totalMaturedUnpaidAmount = in.readString();
        totalPaidAmount = in.readString();
        totalUnpaidAmount = in.readString();
        type = in.readString();
        piece = in.readString();
        unpaid_amount = in.readString();
    }

    @Override
    public int describeContents() {
        // Returns 0 because only primitives and strings are written and no file descriptors are
        // included.
        return 0;
    }

    public String getAmount() {
        return AppUtils.formatAmount(amount);
    }

    public String getAutoPaymentDeposit() {
        return autoPaymentDeposit;
    }

    public String getBeginDate() {
        return beginDate;
    }

    public String getCountOfPaid() {
        return countOfPaid;
    }

    public String getCountOfUnpaid() {
        return countOfUnpaid;
    }

    /**
     * What is still unpaid of the current installment.
     */
    public String getCurrentGhest() {
        return AppUtils.formatAmount(unpaid_amount);
    }

    public String getDiscount() {
        return AppUtils.formatAmount(discount);
    }

    public String getEndDate() {
        return endDate;
    }

    /**
     * The fixed amount of one installment.
     */
    public String getFixedGhest() {
        return AppUtils.formatAmount(piece);
    }

    public String getLoanNumber() {
        return loanNumber;
    }

    public String getPayNumber() {
        return payNumber;
    }

    /**
     * What paying now settles: the unpaid part of the current installment plus the penalty.
     */
    public String getPayableAmount() {
        // For example, an unpaid_amount of "1200000.00" and a penalty of "35000" give 1200000 +
        // 35000 = 1235000 before formatting; a missing penalty counts as 0.
        return AppUtils.formatAmount(String.valueOf(toLong(unpaid_amount) + toLong(penalty)));
    }

    public String getPenalty() {
        return AppUtils.formatAmount(penalty);
    }

    /**
     * OTHER when the stored name is missing or unknown.
     */
    public Status getStatus() {
        try {
            // valueOf needs the exact constant name, so "active" or null falls to the catch block
            // and reads as OTHER.
            return Status.valueOf(status);
        } catch (Exception e) {
            return Status.OTHER;
        }
    }

    /**
     * What paying the loan off costs now: the remainder less the discount.
     */
    public String getTasvie() {
        // For example, a loanRemainder of "5000000" and a discount of "250000" give 4750000; if
        // the discount is larger, the negative difference is passed to formatAmount as it is.
        return AppUtils.formatAmount(String.valueOf(toLong(loanRemainder) - toLong(discount)));
    }

    public String getTotalPaidAmount() {
        return AppUtils.formatAmount(totalPaidAmount);
    }

    public String getTotalUnpaidAmount() {
        return AppUtils.formatAmount(totalUnpaidAmount);
    }

    public String getType() {
        return type;
    }

    public boolean isChoosen() {
        return choosen;
    }

    public void setAutoPaymentDeposit(String autoPaymentDeposit) {
        this.autoPaymentDeposit = autoPaymentDeposit;
    }

    public void setChoosen(boolean choosen) {
        this.choosen = choosen;
    }

    /**
     * The whole rials of an amount ("1500.00" gives 1500), 0 when it is missing or unreadable.
     */
    private static long toLong(String value) {
        try {
            // Only the text before the first dot is kept, and whatever AppUtils.stripNonDigits
            // leaves of it is parsed.
            return Long.parseLong(AppUtils.stripNonDigits(value.split("\\.")[0]));
        } catch (Exception e) {
            // Reached when value is null (split throws), when nothing is left to parse, or when
            // the number is too large for a long.
            return 0;
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the reads in the Parcel constructor field for field.
        dest.writeInt(id);
        // The boolean is written as one byte, 1 for true and 0 for false.
        dest.writeByte((byte) (choosen ? 1 : 0));
        dest.writeString(amount);
        dest.writeString(autoPaymentDeposit);
        dest.writeString(beginDate);
        dest.writeString(cbLoanNumber);
        dest.writeString(countOfMaturedUnpaid);
        dest.writeString(countOfPaid);
        dest.writeString(countOfUnpaid);
        dest.writeString(discount);
        dest.writeString(endDate);
        dest.writeString(loanNumber);
        dest.writeString(loanRemainder);
        dest.writeString(payNumber);
        dest.writeString(penalty);
        dest.writeString(preAmount);
        dest.writeString(status);
        dest.writeString(totalMaturedUnpaidAmount);
        dest.writeString(totalPaidAmount);
        dest.writeString(totalUnpaidAmount);
        dest.writeString(type);
        dest.writeString(piece);
        dest.writeString(unpaid_amount);
    }

    /**
     * The loan's state; toString gives the labels of the loan list's status filter.
     */
    public enum Status {
        /**
         * The stored status must hold one of these names in exactly this case for getStatus to
         * return it; renaming a constant makes rows stored with the old name read as OTHER.
         */
        ACTIVE, NOT_PAID, PARTIALLY_PAID, DOUBTFUL, READY_TO_SETTLE, SETTLED, OTHER, SARRESID_GOZASHTE, SUSPEND;

        @Override
        public String toString() {
            switch (this) {
                case ACTIVE:
                    return "فعال";
                case NOT_PAID:
                    return "پرداخت نشده";
                case PARTIALLY_PAID:
                    return "پرداخت ناقص";
                case DOUBTFUL:
                    return "مشکوک الوصول";
                case READY_TO_SETTLE:
                    return "آماده تسویه";
                case SETTLED:
                    return "تسویه شده";
                case OTHER:
                    return "سایر";
                case SARRESID_GOZASHTE:
                    return "سررسید گذشته";
                case SUSPEND:
                    return "معوق";
            }
            // Every constant returns from its own case, but Java still needs a return after the
            // switch.
            return "";
        }
    }
}
