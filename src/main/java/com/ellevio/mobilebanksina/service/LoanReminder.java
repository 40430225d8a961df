/*
 * Singleton that schedules, cancels and shows loan installment reminders. createNewReminder
 * returns the job id from LoanJob, and cancelReminder takes that job id. showReminder reads the
 * installment row by id, deletes it and posts a notification. Context and database come from the
 * application class when this class loads.
 */
package com.ellevio.mobilebanksina.service;

import android.content.Context;

import com.evernote.android.job.JobManager;
import com.ellevio.mobilebanksina.HamrahBankSinaApplication;
import com.ellevio.mobilebanksina.model.room.HamrahBankSinaDatabase;
import com.ellevio.mobilebanksina.model.room.LoanInstallmentRoom;
import com.ellevio.mobilebanksina.utils.AppUtils;

import java.util.List;

public final class LoanReminder {
    private final static LoanReminder instance = new LoanReminder();
    private final Context context = HamrahBankSinaApplication.getAppContext();
    private final HamrahBankSinaDatabase database =
            HamrahBankSinaApplication.getInstance().getDatabase();

    private LoanReminder() {
    }

    public static LoanReminder getInstance() {
        return instance;
    }

    public int createNewReminder(int id, long time) {
        AppUtils.logDebug("loan createNewReminder");
        return LoanJob.scheduleJob(id, time);
    }

    public void cancelReminder(int id) {
        JobManager.instance().cancel(id);
    }

    public boolean showReminder(int id) {
        AppUtils.logDebug("loan showReminder");
        List<LoanInstallmentRoom> items;
        try {
            // Only the first row matching the id is used; if none is found, it returns false.
            items = database.loanInstallmentDao().selectById(id);
            if (items.size() > 0) {
                LoanInstallmentRoom item = items.get(0);
                StringBuilder report = new StringBuilder();
                report.append("تسهیلات به شماره: ").append(item.getLoan_number());
                report.append("\n");
                // The unpaid amount is appended as stored, without formatting, followed by a
                // literal Persian unit word.
                report.append("قابل پرداخت: ").append(item.getUnpaid_amount())
                        .append(" ")
                        .append("ریال");
                report.append("\n");
                report.append("تاریخ سررسید: ").append(item.getPay_date());

                // The row is deleted before the notification is posted, so a reminder for this id
                // shows once: a later run finds no row and returns false. If the delete throws, no
                // notification is shown.
                database.loanInstallmentDao().delete(item);

                PushNotificationHandler pushNotificationHandler =
                        new PushNotificationHandler(context,
                                "یادآور تسهیلات",
                                report.toString());
                AppUtils.showPushNotification(pushNotificationHandler);
                return true;
            } else {
                return false;
            }
        } catch (Exception ex) {
            AppUtils.logException(ex);
            return false;
        }
    }
}
