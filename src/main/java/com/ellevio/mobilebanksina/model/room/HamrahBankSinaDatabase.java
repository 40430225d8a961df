/*
 * Room database definition whose abstract accessors Room implements to hand out one DAO per table
 * group. It also offers two helpers: addLog stores a batch of transaction logs as a single JSON
 * row stamped with today's date text from PersianDate, and cleanAll empties most tables. Both
 * helpers reach the DAOs through the application singleton's database rather than through this
 * instance.
 */
package com.ellevio.mobilebanksina.model.room;

import android.arch.persistence.room.RoomDatabase;

import com.google.gson.Gson;
import com.ellevio.mobilebanksina.HamrahBankSinaApplication;
import com.ellevio.mobilebanksina.model.TransactionLogBean;
import com.ellevio.mobilebanksina.utils.PersianDate;

import java.util.List;

public abstract class HamrahBankSinaDatabase extends RoomDatabase {

    /**
     * Room generates the bodies of these abstract accessors when it builds the database
     * implementation.
     */
    public abstract DepositDao depositDao();

    public abstract CardDao cardDao();

    public abstract LoanDao loanDao();

    public abstract FavoriteDao favoriteDao();

    public abstract TransactionDao transactionDao();

    public abstract TransactionHistoryDao transactionHistoryDao();

    public abstract TransactionLogDao transactionLogDao();

    public abstract ChequeBookDao chequeBookDao();

    public abstract ChequePageDao chequePageDao();

    public abstract TransactionHistoryStatementDao transactionHistoryStatementDao();

    public abstract TransactionHistoryWithStatementDao transactionHistoryWithStatementDao();

    public abstract PushMessageDao pushMessageDao();

    public abstract DashboardSettingDao dashboardSettingDao();

    public abstract AutoTransferDao autoTransferDao();

    public abstract PayaDao payaDao();

    public abstract LoanInstallmentDao loanInstallmentDao();

    public abstract DepositSummaryDao depositSummaryDao();

    public abstract CommentDao commentDao();

    public abstract BranchDao branchDao();

    public abstract CityDao cityDao();

    public abstract ContactDao contactDao();

    public abstract ContactDetailDao contactDetailDao();

    public abstract PFMCategoryDao pfmCategoryDao();

    public void addLog(List<TransactionLogBean> logs, String actionName) {
        // The whole list becomes one JSON string, so one call writes one log row however many
        // entries it holds; an empty list is stored as "[]".
        String s = new Gson().toJson(logs);
        PersianDate persianDate = new PersianDate();
        String date = persianDate.getTodayText() + " ";
        // The insert goes through getInstance().getDatabase(), so it lands in the application's
        // database even if this method is called on another instance.
        HamrahBankSinaApplication.getInstance().getDatabase().transactionLogDao().insert(new TransactionLogRoom(s, date, actionName));
    }

    /**
     * Deletes run one after another with no enclosing transaction, so an exception midway leaves
     * the earlier tables already cleared. The favourite, pfmCategory and
     * transactionHistoryWithStatement tables are not touched, so saved favourites survive.
     */
    public void cleanAll() {
        HamrahBankSinaApplication.getInstance().getDatabase().depositDao().deleteAll();
        HamrahBankSinaApplication.getInstance().getDatabase().cardDao().deleteAll();
        HamrahBankSinaApplication.getInstance().getDatabase().loanDao().deleteAll();
        HamrahBankSinaApplication.getInstance().getDatabase().transactionDao().deleteAll();
        HamrahBankSinaApplication.getInstance().getDatabase().transactionLogDao().deleteAll();
        HamrahBankSinaApplication.getInstance().getDatabase().chequePageDao().deleteAll();
        HamrahBankSinaApplication.getInstance().getDatabase().chequeBookDao().deleteAll();
        HamrahBankSinaApplication.getInstance().getDatabase().pushMessageDao().deleteAll();
        // Unlike the other tables, dashboard settings use deleteAllExceptServices, so some rows
        // remain after cleanAll.
        HamrahBankSinaApplication.getInstance().getDatabase().dashboardSettingDao().deleteAllExceptServices();
        HamrahBankSinaApplication.getInstance().getDatabase().autoTransferDao().deleteAll();
        HamrahBankSinaApplication.getInstance().getDatabase().payaDao().deleteAll();
        HamrahBankSinaApplication.getInstance().getDatabase().loanInstallmentDao().deleteAll();
        HamrahBankSinaApplication.getInstance().getDatabase().depositSummaryDao().deleteAll();
        HamrahBankSinaApplication.getInstance().getDatabase().commentDao().deleteAll();
        HamrahBankSinaApplication.getInstance().getDatabase().branchDao().deleteAll();
        HamrahBankSinaApplication.getInstance().getDatabase().cityDao().deleteAll();
        HamrahBankSinaApplication.getInstance().getDatabase().contactDao().deleteAll();
        HamrahBankSinaApplication.getInstance().getDatabase().contactDetailDao().deleteAll();
        HamrahBankSinaApplication.getInstance().getDatabase().transactionHistoryDao().deleteAll();
        HamrahBankSinaApplication.getInstance().getDatabase().transactionHistoryStatementDao().deleteAll();


    }


}
