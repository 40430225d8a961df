package com.ellevio.mobilebanksina.model.room;

import com.ellevio.mobilebanksina.R;
import com.ellevio.mobilebanksina.utils.AppUtils;
import com.ellevio.mobilebanksina.utils.PersianDate;

/**
 * One automatic (periodic) transfer from a deposit, in the autotransfer table, as the bank reports
 * it: its serial, the source and destination deposits, the period, the amounts and how many of its
 * transfers succeeded, failed, are suspended or still to come. status holds a Status name.
 */
public class AutoTransferRoom {

    public int id;
    public String serial;
    public String src_deposit;
    public String success_count;
    public String failed_count;
    public String transaction_count;
    public String status;
    public String suspended_count;
    public String unprocessed_count;
    public String disable;
    public String start_date;
    public String end_date;
    public String requested_amount;
    public String transfered_amount;
    public String dest_deposit;

    /**
     * Takes every column but id, in table order.
     */
    public AutoTransferRoom(String serial, String src_deposit, String success_count, String failed_count,
                            String transaction_count, String status, String suspended_count,
                            String unprocessed_count, String disable, String start_date, String end_date,
                            String requested_amount, String transfered_amount, String dest_deposit) {
        this.serial = serial;
        this.src_deposit = src_deposit;
        this.success_count = success_count;
        this.failed_count = failed_count;
        this.transaction_count = transaction_count;
        this.status = status;
        this.suspended_count = suspended_count;
        this.unprocessed_count = unprocessed_count;
        this.disable = disable;
        this.start_date = start_date;
        this.end_date = end_date;
        this.requested_amount = requested_amount;
        this.transfered_amount = transfered_amount;
        this.dest_deposit = dest_deposit;
    }

    public String getDest_deposit() {
        return dest_deposit;
    }

    public String getEnd_date() {
        return toPersian(end_date);
    }

    public String getFailed_count() {
        return failed_count;
    }

    /**
     * The amount of each transfer, in grouped whole rials.
     */
    public String getRequested_amount() {
        return AppUtils.formatAmount(wholePart(requested_amount));
    }

    public String getSerial() {
        return serial;
    }

    public String getSrc_deposit() {
        return src_deposit;
    }

    public String getStart_date() {
        return toPersian(start_date);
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

    public String getSuccess_count() {
        return success_count;
    }

    public String getSuspended_count() {
        return suspended_count;
    }

    public String getTransaction_count() {
        return transaction_count;
    }

    /**
     * The amount moved so far, in grouped whole rials.
     */
    public String getTransfered_amount() {
        return AppUtils.formatAmount(wholePart(transfered_amount));
    }

    public String getUnprocessed_count() {
        return unprocessed_count;
    }

    /**
     * "1500.75" gives "1500"; null gives "0".
     */
    private static String wholePart(String amount) {
        if (amount == null) {
            return "0";
        }
        return amount.contains(".") ? amount.substring(0, amount.indexOf(".")) : amount;
    }

    /**
     * A Gregorian "yyyy-MM-dd[THH:mm:ss]" date as a formatted Persian date, or the text as given.
     */
    private static String toPersian(String date) {
        try {
            PersianDate pdate = new PersianDate();
            String[] dates = date.split("T")[0].split("-");
            pdate.setGregorianDate(Integer.parseInt(dates[0]), Integer.parseInt(dates[1]), Integer.parseInt(dates[2]));
            return pdate.getFormattedDate();
        } catch (Exception e) {
            AppUtils.logException(e);
            return date;
        }
    }

    /**
     * The transfer's state: its Persian label (toString) and the colour and background of the
     * label in the list.
     */
    public enum Status {
        FINISHED, ACTIVE, CANCELED, UNSUCCESSFUL;

        @Override
        public String toString() {
            switch (this) {
                case FINISHED:
                    return "تمام شده";
                case ACTIVE:
                    return "فعال";
                case CANCELED:
                    return "لغو شده";
                case UNSUCCESSFUL:
                    return "ناموفق";
            }
            return "";
        }

        public int getTextColor() {
            return android.R.color.white;
        }

        public int getBackground() {
            switch (this) {
                case ACTIVE:
                    return R.drawable.background_rect18;
                case FINISHED:
                    return R.drawable.background_rect9;
                case UNSUCCESSFUL:
                    return R.drawable.background_rect7;
                default:
                    return R.drawable.background_disable;
            }
        }
    }
}
