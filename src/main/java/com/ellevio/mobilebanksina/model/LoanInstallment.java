/*
 * A persisted loan installment that stores every server value as text and turns it into display
 * forms on read. ORMLite maps the annotated fields to columns, and each empty-string default fills
 * a column left unset. Each formatted getter, such as getPaid_amount or getPay_date, parses and
 * reformats its field. Its raw twin, named with the *Name suffix, returns the stored string as it
 * is. The three amount getters also write their normalized value back into the field, so a later
 * raw read sees the truncated text. The nested enum turns the stored status string into a typed
 * value with a fixed Persian label.
 */
package com.ellevio.mobilebanksina.model;

import com.ellevio.mobilebanksina.utils.AppUtils;
import com.ellevio.mobilebanksina.utils.PersianDate;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@Deprecated
@DatabaseTable
public final class LoanInstallment implements Serializable {

    /**
     * Assigned by the database on insert; it stays 0 on objects built with the public constructor
     * until they are saved.
     */
    @DatabaseField(generatedId = true)
    int id;
    @DatabaseField(defaultValue = "")
    String loan_number;
    @DatabaseField(defaultValue = "")
    String paid_amount;
    @DatabaseField(defaultValue = "")
    String unpaid_amount;
    @DatabaseField(defaultValue = "")
    String delay_day;
    @DatabaseField(defaultValue = "")
    String pay_date;
    @DatabaseField(defaultValue = "")
    String pay_status;
    @DatabaseField(defaultValue = "")
    String penalty;
    @DatabaseField(defaultValue = "")
    String reminder_job_ids;
    @DatabaseField(defaultValue = "")
    String reminder_time;

    /**
     * ORMLite calls this no-argument constructor to create a row object before it fills the
     * fields.
     */
    LoanInstallment() {

    }

    /**
     * Leaves id, reminder_job_ids and reminder_time unset, so they stay null on the object until
     * set.
     */
    public LoanInstallment(String paid_amount, String unpaid_amount, String delay_day, String pay_date, String pay_status, String penalty, String loan_number) {
        this.paid_amount = paid_amount;
        this.unpaid_amount = unpaid_amount;
        this.delay_day = delay_day;
        this.pay_date = pay_date;
        this.pay_status = pay_status;
        this.penalty = penalty;
        this.loan_number = loan_number;
    }

    /**
     * Parses the stored day count and clamps negatives to zero, so "-3" gives "0" and "12" gives
     * "12". If parsing throws, for example on "abc" or null, the exception is logged and the
     * original text is returned unchanged.
     */
    public String getDelay_day() {
        try {
            int day = Integer.parseInt(delay_day);
            if (day < 0)
                day = 0;
            return day + "";
        } catch (Exception e) {
            AppUtils.logException(e);
        }
        return delay_day;
    }

    public String getDelay_dayName() {
        return delay_day;
    }

    public String getGregPayDate() {
        return pay_date;
    }

    public int getId() {
        return id;
    }

    public String getLoan_number() {
        return loan_number;
    }

    /**
     * Null becomes "0". Any fractional part is cut at the first dot, so "1500.75" becomes "1500".
     * That value is saved back into the field before AppUtils.formatAmount formats it for display.
     */
    public String getPaid_amount() {
        if (paid_amount == null)
            paid_amount = "0";
        if (paid_amount.contains(".")) {
            paid_amount = paid_amount.substring(0, paid_amount.indexOf("."));
        }
        return AppUtils.formatAmount(paid_amount);
    }

    public String getPaid_amountName() {
        return paid_amount;
    }

    /**
     * Takes the part of pay_date before "T" and splits it on "-", so "1402-05-10T00:00:00" gives
     * setDate(1402, 5, 10). If pay_date is null, has fewer than three parts or holds non-numeric
     * parts, the exception is logged and null is returned, so callers must check for null.
     */
    public PersianDate getPayCalendar() {
        try {
            PersianDate persianDate = new PersianDate();
            String[] d = pay_date.split("T")[0].split("-");
            persianDate.setDate(Integer.parseInt(d[0]), Integer.parseInt(d[1]), Integer.parseInt(d[2]));
            return persianDate;
        } catch (Exception e) {
            AppUtils.logException(e);
        }
        return null;
    }

    /**
     * Parses pay_date the same way as getPayCalendar, but returns the formatted date string. On
     * any parse failure it logs and returns the raw stored text instead of null.
     */
    public String getPay_date() {
        try {
            PersianDate persianDate = new PersianDate();
            String[] d = pay_date.split("T")[0].split("-");
            persianDate.setDate(Integer.parseInt(d[0]), Integer.parseInt(d[1]), Integer.parseInt(d[2]));
            return persianDate.format();
        } catch (Exception e) {
            AppUtils.logException(e);
        }
        return pay_date;
    }

    public String getPay_dateName() {
        return pay_date;
    }

    /**
     * Enum.valueOf throws on null or on a name that matches no constant exactly, case included.
     * Both cases are logged and mapped to UNKNOWN, so this getter never returns null.
     */
    public LoanInstallmentStatus getPay_status() {
        try {
            return LoanInstallmentStatus.valueOf(pay_status);
        } catch (Exception e) {
            AppUtils.logException(e);
        }
        return LoanInstallmentStatus.UNKNOWN;
    }

    public String getPay_statusName() {
        return pay_status;
    }

    /**
     * Follows the same rule as getPaid_amount: null becomes "0", the text is cut at the first dot,
     * the result is saved back and then formatted.
     */
    public String getPenalty() {
        if (penalty == null)
            penalty = "0";
        if (penalty.contains(".")) {
            penalty = penalty.substring(0, penalty.indexOf("."));
        }
        return AppUtils.formatAmount(penalty);
    }

    public String getPenaltyName() {
        return penalty;
    }

    public String getReminder_job_ids() {
        return reminder_job_ids;
    }

    public String getReminder_time() {
        return reminder_time;
    }

    /**
     * Follows the same rule as getPaid_amount: null becomes "0", the text is cut at the first dot,
     * the result is saved back and then formatted.
     */
    public String getUnpaid_amount() {
        if (unpaid_amount == null)
            unpaid_amount = "0";
        if (unpaid_amount.contains(".")) {
            unpaid_amount = unpaid_amount.substring(0, unpaid_amount.indexOf("."));
        }
        return AppUtils.formatAmount(unpaid_amount);
    }

    public String getUnpaid_amountName() {
        return unpaid_amount;
    }

    public void setDelay_day(String delay_day) {
        this.delay_day = delay_day;
    }

    public void setLoan_number(String loan_number) {
        this.loan_number = loan_number;
    }

    public void setPaid_amount(String paid_amount) {
        this.paid_amount = paid_amount;
    }

    public void setPay_date(String pay_date) {
        this.pay_date = pay_date;
    }

    public void setPay_status(String pay_status) {
        this.pay_status = pay_status;
    }

    public void setPenalty(String penalty) {
        this.penalty = penalty;
    }

    public void setReminder_job_ids(String reminder_job_ids) {
        this.reminder_job_ids = reminder_job_ids;
    }

    public void setReminder_time(String reminder_time) {
        this.reminder_time = reminder_time;
    }

    public void setUnpaid_amount(String unpaid_amount) {
        this.unpaid_amount = unpaid_amount;
    }

    /**
     * getPay_status matches the stored pay_status string against these constant names, so any
     * change to a name changes which stored values parse.
     */
    public enum LoanInstallmentStatus {
        PAID, NOT_PAID_BEFORE_MATURITY, NOT_PAID_AFTER_MATURITY, UNKNOWN;


        @Override
        public String toString() {
            // Returns a fixed Persian display label for each constant. The empty string after the
            // switch is reached by no current constant.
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
