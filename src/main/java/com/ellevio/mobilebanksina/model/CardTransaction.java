/*
 * Holds one card transaction as text fields and turns its timestamp into display parts. getDate
 * parses the date portion into a PersianDate and returns its formatted text, while getTime returns
 * the part after the "T". The two nested enums give each transaction and activity category a
 * Persian display label through toString, so printing a constant shows its label rather than its
 * name. The constructor stores amount, dates and identifiers as given, with no validation.
 */
package com.ellevio.mobilebanksina.model;

import com.ellevio.mobilebanksina.utils.PersianDate;

public class CardTransaction {
    private String description;
    private String referenceNumber;
    private String amount;
    /**
     * Expected in a "yyyy-MM-ddTHH:mm:ss"-style shape; getDate and getTime both split it on "T"
     * and throw if that shape is missing.
     */
    private String transactionDate;
    private String destinationDepositOrPan;
    private String traceNumber;
    private String activityType;
    private String transactionType;
    private boolean isCreditCard;


    public CardTransaction(String description,
                           String referenceNumber,
                           String amount,
                           String transactionDate,
                           String destinationDepositOrPan,
                           String traceNumber, String activityType, String transactionType, boolean isCreditCard) {
        this.description = description;
        this.referenceNumber = referenceNumber;
        this.amount = amount;
        this.transactionDate = transactionDate;
        this.destinationDepositOrPan = destinationDepositOrPan;
        this.traceNumber = traceNumber;
        this.activityType = activityType;
        this.transactionType = transactionType;
        this.isCreditCard = isCreditCard;
    }

    public String getActivityType() {
        return activityType;
    }

    public String getAmount() {
        return amount;
    }

    /**
     * Takes the text before the first "T", splits it on "-" into year, month and day, parses each
     * as an int and lets PersianDate format them. A null field, a missing part or a non-numeric
     * part throws instead of returning a fallback, unlike the guarded date getters in Cheque.
     */
    public String getDate() {
        PersianDate persianDate = new PersianDate();
        String[] dateSplit = transactionDate.split("T")[0].split("-");
        persianDate.setDate(Integer.parseInt(dateSplit[0]), Integer.parseInt(dateSplit[1]), Integer.parseInt(dateSplit[2]));
        return persianDate.getFormattedDate();
    }

    /**
     * Returns the raw stored timestamp, the same value as getTransactionDate.
     */
    public String getDate2() {
        return transactionDate;
    }

    public String getDescription() {
        return description;
    }

    public String getDestinationDepositOrPan() {
        return destinationDepositOrPan;
    }

    public String getReferenceNumber() {
        return referenceNumber;
    }

    /**
     * Returns the second piece after splitting on "T". Text without a "T" throws
     * ArrayIndexOutOfBoundsException, and if there is more than one "T", everything after the
     * second is dropped.
     */
    public String getTime() {
        String[] splitDate = getTransactionDate().split("T");
        return splitDate[1];
    }

    public String getTraceNumber() {
        return traceNumber;
    }

    public String getTransactionDate() {
        return transactionDate;
    }

    public String getTransactionType() {
        return transactionType;
    }

    public boolean isCreditCard() {
        return isCreditCard;
    }

    public enum TransactionType {
        CREDIT,
        DEBIT,
        ACTIVITY,
        OTHER;

        /**
         * Each constant returns its own label; the default branch is reached only if a constant is
         * added without a matching case.
         */
        @Override
        public String toString() {
            switch (this) {
                case CREDIT:
                    return "واریز";
                case DEBIT:
                    return "برداشت";
                case ACTIVITY:
                    return "هر عملیات غیر از واریز و برداشت";
                case OTHER:
                    return "فعالیت های دیگر";
                default:
                    return "";
            }
        }
    }

    public enum ActivityType {
        TRANSFER,
        BILL_PAYMENT,
        PURCHASE,
        DEPOSIT,
        WITHDRAWAL,
        CHARGE_BACK,
        CHANGE_SECOND_PIN,
        CHANGE_FIRST_PIN,
        UNBLOC,
        CAPTURED,
        STATEMENT,
        BALANCE,
        RETURN,
        OTHER,
        CREDIT_DEBIT;

        /**
         * Same pattern as TransactionType: every listed constant has its own case, and the default
         * branch covers only constants added later without one.
         */
        @Override
        public String toString() {
            switch (this) {
                case TRANSFER:
                    return "انتقال وجه";
                case BILL_PAYMENT:
                    return "پرداخت قبض";
                case PURCHASE:
                    return "خرید";
                case DEPOSIT:
                    return "واریز وجه";
                case WITHDRAWAL:
                    return "برداشت وجه";
                case CHARGE_BACK:
                    return "شارژبک";
                case CHANGE_SECOND_PIN:
                    return "\u062a\u063a\u064a\u064a\u0631 \u0631\u0645\u0632 \u062f\u0648\u0645";
                case CHANGE_FIRST_PIN:
                    return "\u062a\u063a\u064a\u064a\u0631 \u0631\u0645\u0632";
                case UNBLOC:
                    return "رفع مسدودی";
                case CAPTURED:
                    return "ضبط کارت";
                case STATEMENT:
                    return "صورتحساب";
                case BALANCE:
                    return "مانده";
                case RETURN:
                    return "برگشت کالا";
                case OTHER:
                    return "فعالیت های دیگر";
                case CREDIT_DEBIT:
                    return "واریز یا برداشت";

                default:
                    return "";
            }
        }
    }
}
