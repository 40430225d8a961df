package com.ellevio.mobilebanksina.model.room;

import com.ellevio.mobilebanksina.utils.AppUtils;
import com.ellevio.mobilebanksina.utils.PersianDate;

/**
 * One page of a cheque book, in the chequepage table. serial holds the number of the book it
 * belongs to; status holds a Status name. The reminder_* columns keep the reminder the user set
 * for the page (reminder_job_ids is the JSON list of its scheduled job ids).
 */
public class ChequePageRoom {

    public int id;
    public String number;
    public String status;
    public String change_status_date;
    public String register_cheque_date;
    public String balance;
    public String description;
    public String serial;
    public String reminder_amount;
    public String reminder_desc;
    public String reminder_cheque_time;
    public String reminder_time;
    public String reminder_job_ids;

    /**
     * Takes every column but id, in table order.
     */
    public ChequePageRoom(String number, String status, String change_status_date, String register_cheque_date,
                          String balance, String description, String serial, String reminder_amount,
                          String reminder_desc, String reminder_cheque_time, String reminder_time,
                          String reminder_job_ids) {
        this.number = number;
        this.status = status;
        this.change_status_date = change_status_date;
        this.register_cheque_date = register_cheque_date;
        this.balance = balance;
        this.description = description;
        this.serial = serial;
        this.reminder_amount = reminder_amount;
        this.reminder_desc = reminder_desc;
        this.reminder_cheque_time = reminder_cheque_time;
        this.reminder_time = reminder_time;
        this.reminder_job_ids = reminder_job_ids;
    }

    public String getBalance() {
        return balance;
    }

    /**
     * The formatted Persian date of the last change; the stored text when it can't be read.
     */
    public String getChange_status_date() {
        return toPersian(change_status_date);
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

    public String getRegister_cheque_date() {
        return toPersian(register_cheque_date);
    }

    public String getReminder_amount() {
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

    /**
     * null when the stored name is missing or unknown.
     */
    public Status getStatus() {
        try {
            return Status.valueOf(status);
        } catch (Exception e) {
            return null;
        }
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

    /**
     * "yyyy-MM-dd[THH:mm:ss]" to the formatted Persian date, or the text as given.
     */
    private static String toPersian(String date) {
        try {
            PersianDate persianDate = new PersianDate();
            String[] d = date.split("T")[0].split("-");
            persianDate.setDate(Integer.parseInt(d[0]), Integer.parseInt(d[1]), Integer.parseInt(d[2]));
            return persianDate.getFormattedDate();
        } catch (Exception e) {
            AppUtils.logException(e);
            return date;
        }
    }

    /**
     * A page's state as the bank reports it; toString gives the Persian label. USED is the state
     * of a page that can still be written (a reminder can be set on it only then).
     */
    public enum Status {
        USED, UNUSED, CASH, REJECT, RETURN, PAY, HOLD, INTERBANK_BLOCK, INVALID, REGISTER;

        @Override
        public String toString() {
            switch (this) {
                case USED:
                    return "استفاده نشده";
                case UNUSED:
                    return "استفاده شده";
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
            }
            return "";
        }
    }
}
