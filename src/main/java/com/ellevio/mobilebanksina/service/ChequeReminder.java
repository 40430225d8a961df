/*
 * Singleton that schedules, cancels and shows cheque reminders. createNewReminder delegates to
 * ChequeJob and returns the job id, which cancelReminder later needs. When the job fires,
 * showReminder loads the cheque page row by id and posts a push notification built from it. The
 * context and database are read from the application class when this class loads, so the
 * application must be initialised first.
 */
package com.ellevio.mobilebanksina.service;

import android.content.Context;

import com.evernote.android.job.JobManager;
import com.ellevio.mobilebanksina.HamrahBankSinaApplication;
import com.ellevio.mobilebanksina.R;
import com.ellevio.mobilebanksina.model.room.ChequePageRoom;
import com.ellevio.mobilebanksina.model.room.HamrahBankSinaDatabase;
import com.ellevio.mobilebanksina.utils.AppUtils;

import java.util.List;

public final class ChequeReminder {
    private final static ChequeReminder instance = new ChequeReminder();
    private final Context context = HamrahBankSinaApplication.getAppContext();
    private final HamrahBankSinaDatabase database =
            HamrahBankSinaApplication.getInstance().getDatabase();

    private ChequeReminder() {
    }

    public static ChequeReminder getInstance() {
        return instance;
    }

    public int createNewReminder(int id, long time) {
        AppUtils.logDebug("cheque createNewReminder");
        return ChequeJob.scheduleJob(id, time);
    }

    /**
     * The argument is passed to JobManager.cancel, so it must be the job id returned by
     * createNewReminder, not the cheque row id.
     */
    public void cancelReminder(int id) {
        JobManager.instance().cancel(id);
    }

    public boolean showReminder(int id) {
        AppUtils.logDebug("cheque showReminder");
        List<ChequePageRoom> items;
        try {
            items = database.chequePageDao().selectById(id);
            // Only the first matching row is used; an empty result returns false, so the job
            // reports failure.
            if (items.size() > 0) {
                ChequePageRoom item = items.get(0);

                // Builds four Persian labelled lines: cheque number, formatted amount with the
                // rial resource string, cheque date and description.
                StringBuilder report = new StringBuilder();
                report.append("برگه چک به شماره: ").append(item.getNumber());
                report.append("\n");
                report.append("مبلغ چک: ").append(AppUtils.formatAmount(item.getReminder_amount()))
                        .append(" ")
                        .append(context.getString(R.string.rial));
                report.append("\n");
                report.append("تاریخ برگه چک: ").append(item.getReminder_cheque_time());
                report.append("\n");
                report.append("توضیحات: ").append(item.getReminder_desc());

                PushNotificationHandler pushNotificationHandler =
                        new PushNotificationHandler(context,
                                "یادآور برگه چک",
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
