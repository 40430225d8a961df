package com.ellevio.mobilebanksina.model.room;

import com.ellevio.mobilebanksina.utils.AppUtils;
import com.ellevio.mobilebanksina.utils.PersianDate;

/**
 * One installment of a loan, in the loaninstallment table. pay_date is the Persian due date
 * "yyyy-MM-dd[THH:mm:ss]", pay_status a Status name; reminder_time and reminder_job_ids keep the
 * reminder the user set for it (the job ids as a JSON list).
 */
public class LoanInstallmentRoom {

    public int id;
    public String paid_amount;
    public String unpaid_amount;
    public String delay_day;
    public String pay_date;
    public String pay_status;
    public String penalty;
    public String loan_number;
    public String reminder_time;
    public String reminder_job_ids;

    /**
     * Takes every column but id, in table order.
     */
    public LoanInstallmentRoom(String paid_amount, String unpaid_amount, String delay_day, String pay_date,
                               String pay_status, String penalty, String loan_number, String reminder_time,
                               String reminder_job_ids) {
        this.paid_amount = paid_amount;
        this.unpaid_amount = unpaid_amount;
        this.delay_day = delay_day;
        this.pay_date = pay_date;
        this.pay_status = pay_status;
        this.penalty = penalty;
        this.loan_number = loan_number;
        this.reminder_time = reminder_time;
        this.reminder_job_ids = reminder_job_ids;
    }

    /**
     * Days overdue; a negative count reads as "0", unreadable text is returned as stored.
     */
    public String getDelay_day() {
        try {
            return Math.max(0, Integer.parseInt(delay_day)) + "";
        } catch (Exception e) {
            AppUtils.logException(e);
            return delay_day;
        }
    }

    public int getId() {
        return id;
    }

    public String getLoan_number() {
        return loan_number;
    }

    public String getPaid_amount() {
        return formatWhole(paid_amount);
    }

    /**
     * The due date as a PersianDate, null when it can't be read.
     */
    public PersianDate getPayCalendar() {
        try {
            PersianDate persianDate = new PersianDate();
            String[] d = pay_date.split("T")[0].split("-");
            persianDate.setDate(Integer.parseInt(d[0]), Integer.parseInt(d[1]), Integer.parseInt(d[2]));
            return persianDate;
        } catch (Exception e) {
            AppUtils.logException(e);
            return null;
        }
    }

    /**
     * The formatted due date, or the text as stored when it can't be read.
     */
    public String getPay_date() {
        PersianDate persianDate = getPayCalendar();
        return persianDate != null ? persianDate.format() : pay_date;
    }

    /**
     * UNKNOWN when the stored name is missing or unknown.
     */
    public Status getPay_status() {
        try {
            return Status.valueOf(pay_status);
        } catch (Exception e) {
            return Status.UNKNOWN;
        }
    }

    public String getPenalty() {
        return formatWhole(penalty);
    }

    public String getReminder_job_ids() {
        return reminder_job_ids;
    }

    public String getReminder_time() {
        return reminder_time;
    }

    public String getUnpaid_amount() {
        return formatWhole(unpaid_amount);
    }

    public void setReminder_job_ids(String reminder_job_ids) {
        this.reminder_job_ids = reminder_job_ids;
    }

    public void setReminder_time(String reminder_time) {
        this.reminder_time = reminder_time;
    }

    /**
     * Grouped whole rials: "1500.75" gives "1,500", null gives "0".
     */
    private static String formatWhole(String amount) {
        if (amount == null) {
            return "0";
        }
        return AppUtils.formatAmount(amount.contains(".") ? amount.substring(0, amount.indexOf(".")) : amount);
    }

    /**
     * The installment's state; toString gives the Persian label.
     */
    public enum Status {
        PAID, NOT_PAID_BEFORE_MATURITY, NOT_PAID_AFTER_MATURITY, UNKNOWN;

        @Override
        public String toString() {
            switch (this) {
                case PAID:
                    return "پرداخت شده";
                case NOT_PAID_BEFORE_MATURITY:
                    return "سررسید نشده";
                case NOT_PAID_AFTER_MATURITY:
                    return "پرداخت نشده";
                case UNKNOWN:
                    return "نامشخص";
            }
            return "";
        }
    }
}
