/*
 * ORMLite-persisted cheque record, one table row per cheque, holding number, status, dates,
 * balance, description and serial plus reminder fields. getBalance and getReminder_amount drop any
 * fractional part and format the result through AppUtils.formatAmount. The date getters turn a
 * "date T time" string into a PersianDate formatted date and return the raw text when parsing
 * fails. The *Name getters return stored values unchanged, and getStatus turns the status text
 * into a ChequeStatus constant.
 */
package com.ellevio.mobilebanksina.model;

import com.ellevio.mobilebanksina.utils.AppUtils;
import com.ellevio.mobilebanksina.utils.PersianDate;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable
@Deprecated
public final class Cheque implements Serializable {
    /**
     * generatedId lets the database assign the key on insert; objects built with the public
     * constructor keep 0 until then.
     */
    @DatabaseField(generatedId = true)
    int id;
    @DatabaseField(defaultValue = "")
    String number;
    @DatabaseField(defaultValue = "")
    String status;
    @DatabaseField(defaultValue = "")
    String change_status_date;
    @DatabaseField(defaultValue = "")
    String register_cheque_date;
    @DatabaseField(defaultValue = "")
    String balance;
    @DatabaseField(defaultValue = "")
    String description;
    @DatabaseField(defaultValue = "")
    String serial;

    /**
     * The public constructor does not set the reminder fields; they are filled through setters or
     * loaded from the database.
     */
    @DatabaseField(defaultValue = "")
    String reminder_cheque_time;
    @DatabaseField(defaultValue = "")
    String reminder_amount;
    @DatabaseField(defaultValue = "")
    String reminder_desc;
    @DatabaseField(defaultValue = "")
    String reminder_time;
    @DatabaseField(defaultValue = "")
    String reminder_job_ids;


    /**
     * ORMLite needs a no-argument constructor to build the objects it reads back.
     */
    Cheque() {

    }

    public Cheque(String number,
                  String status,
                  String change_status_date,
                  String register_cheque_date,
                  String balance,
                  String description,
                  String serial) {
        this.number = number;
        this.status = status;
        this.change_status_date = change_status_date;
        this.register_cheque_date = register_cheque_date;
        this.balance = balance;
        this.description = description;
        this.serial = serial;
    }

    /**
     * Cuts at the first "." only when it comes after position 0, so "1500.75" becomes "1500"
     * before formatting, while ".5" is left whole. The cut is written back into balance, so
     * getBalanceName afterwards returns the truncated text. Any exception, such as a null balance,
     * returns the formatted "0" instead.
     */
    public String getBalance() {
        try {
            if (balance.indexOf(".") > 0)
                balance = balance.substring(0, balance.indexOf("."));
            return AppUtils.formatAmount(balance);
        } catch (Exception ignore) {
            return AppUtils.formatAmount("0");
        }
    }

    /**
     * Returns the raw stored balance, or the truncated one once getBalance has run.
     */
    public String getBalanceName() {
        return balance;
    }

    /**
     * Same parsing as CardTransaction.getDate but guarded: a null, short or non-numeric value is
     * logged through AppUtils.logException and the raw text is returned.
     */
    public String getChange_status_date() {
        try {
            PersianDate persianDate = new PersianDate();
            String[] dateSplit = change_status_date.split("T")[0].split("-");
            persianDate.setDate(Integer.parseInt(dateSplit[0]), Integer.parseInt(dateSplit[1]), Integer.parseInt(dateSplit[2]));
            return persianDate.getFormattedDate();
        } catch (Exception e) {
            AppUtils.logException(e);
            return change_status_date;
        }
    }

    public String getChange_status_dateName() {
        return change_status_date;
    }

    public String getDescription() {
        return description;
    }

    public int getId() {
        return id;
    }

    public String getNumber() {
        return number;
    }

    /**
     * Same guarded parse as getChange_status_date, but failures are swallowed without logging.
     */
    public String getRegister_cheque_date() {
        try {
            PersianDate persianDate = new PersianDate();
            String[] dateSplit = register_cheque_date.split("T")[0].split("-");
            persianDate.setDate(Integer.parseInt(dateSplit[0]), Integer.parseInt(dateSplit[1]), Integer.parseInt(dateSplit[2]));
            return persianDate.getFormattedDate();

        } catch (Exception ignore) {
            return register_cheque_date;
        }
    }

    public String getRegister_cheque_dateName() {
        return register_cheque_date;
    }

    /**
     * Same truncate-and-format as getBalance, and it also writes the truncated text back into
     * reminder_amount.
     */
    public String getReminder_amount() {
        try {
            if (reminder_amount.indexOf(".") > 0)
                reminder_amount = reminder_amount.substring(0, reminder_amount.indexOf("."));
            return AppUtils.formatAmount(reminder_amount);
        } catch (Exception ignore) {
            return AppUtils.formatAmount("0");
        }
    }

    public String getReminder_amountName() {
        return reminder_amount;
    }

    public String getReminder_cheque_time() {
        return reminder_cheque_time;
    }

    public String getReminder_desc() {
        return reminder_desc;
    }

    public String getReminder_job_ids() {
        return reminder_job_ids;
    }

    public String getReminder_time() {
        return reminder_time;
    }

    public String getSerial() {
        return serial;
    }

    /**
     * Enum.valueOf needs the exact constant name: unknown text throws IllegalArgumentException and
     * null throws NullPointerException, with no fallback.
     */
    public ChequeStatus getStatus() {
        return ChequeStatus.valueOf(status);
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public void setChange_status_date(String change_status_date) {
        this.change_status_date = change_status_date;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setRegister_cheque_date(String register_cheque_date) {
        this.register_cheque_date = register_cheque_date;
    }

    public void setReminder_amount(String reminder_amount) {
        this.reminder_amount = reminder_amount;
    }

    public void setReminder_cheque_time(String reminder_cheque_time) {
        this.reminder_cheque_time = reminder_cheque_time;
    }

    public void setReminder_desc(String reminder_desc) {
        this.reminder_desc = reminder_desc;
    }

    public void setReminder_job_ids(String reminder_job_ids) {
        this.reminder_job_ids = reminder_job_ids;
    }

    public void setReminder_time(String reminder_time) {
        this.reminder_time = reminder_time;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }

    /**
     * Accepts any text; it is checked against ChequeStatus only when getStatus is called.
     */
    public void setStatus(String status) {
        this.status = status;
    }

    public enum ChequeStatus {
        USED,
        UNUSED,
        CASH,
        REJECT,
        RETURN,
        PAY, HOLD, INTERBANK_BLOCK, INVALID, REGISTER;

        /**
         * Gives each status its Persian display label, so printing a constant shows that label
         * rather than the constant's name.
         */
        @Override
        public String toString() {
            switch (this) {
                case UNUSED:
                    return "استفاده شده";
                case USED:
                    return "استفاده نشده";
                case CASH:
                    return "نقد شده";
                case REJECT:
                    return "برگشت خورده";
                case RETURN:
                    return "بازگشت شده";
                case PAY:
                    return "پرداخت شده";
                case HOLD:
                    return "نزد حساب";
                case INTERBANK_BLOCK:
                    return "بلاک شده داخل بانک";
                case INVALID:
                    return "غیرمعتبر";
                case REGISTER:
                    return "ثبت شده";
                default:
                    return "";
            }
        }
    }
}
