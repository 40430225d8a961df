/*
 * Checks the app's Room database through its DAOs: the default rows the Application seeds at
 * start, how refreshDashboardSettings picks the single deposit, loan and card the dashboard shows,
 * and the upgrade of a hand-built version-10 file to version 17. Each test except the migration
 * one works on the database held by the running Application, so the rows it inserts sit beside the
 * seeded ones. Deposit numbers and card PANs are written through AppUtils.encryptDbValue, yet the
 * chosen settings' getNumber results are compared with the plain numbers.
 */
package com.ellevio.mobilebanksina;

import android.arch.persistence.room.Room;
import android.database.sqlite.SQLiteDatabase;

import com.ellevio.mobilebanksina.model.room.CardRoom;
import com.ellevio.mobilebanksina.model.room.ContactRoom;
import com.ellevio.mobilebanksina.model.room.DashboardSettingRoom;
import com.ellevio.mobilebanksina.model.room.DepositRoom;
import com.ellevio.mobilebanksina.model.room.FavoriteRoom;
import com.ellevio.mobilebanksina.model.room.HamrahBankSinaDatabase;
import com.ellevio.mobilebanksina.model.room.LoanRoom;
import com.ellevio.mobilebanksina.model.room.PFMCategoryRoom;
import com.ellevio.mobilebanksina.utils.AppUtils;
import com.ellevio.mobilebanksina.utils.DatabaseMigrations;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * The Room database as the app uses it: the Application (started from the manifest by the runner)
 * seeds it once, refreshDashboardSettings keeps one deposit, card and loan on the dashboard, and a
 * version-10 database is migrated to version 17.
 */
public class DatabaseTest extends AppTestCase {

    /**
     * Picasso keeps its singleton in a static field that outlives the test, and the next test's
     * Application sets it again in onCreate: clear it.
     */
    private static HamrahBankSinaApplication app() {
        // Every test reaches the database and the seeding and refresh methods through this cast of
        // the Robolectric application, so all of them share one Application instance per test.
        return (HamrahBankSinaApplication) RuntimeEnvironment.getApplication();
    }

    @Test
    public void startSeedsServicesAndCategoriesOnce() {
        HamrahBankSinaDatabase db = app().getDatabase();
        // The start-up seeding leaves exactly four dashboard service rows and sixteen PFM
        // categories, and the first category read back has the UNKNOWN type.
        assertEquals(4, db.dashboardSettingDao().selectServices().size());
        List<PFMCategoryRoom> categories = db.pfmCategoryDao().select();
        assertEquals(16, categories.size());
        assertEquals(PFMCategoryRoom.Type.UNKNOWN, categories.get(0).getType());

        // Seeding a second time must leave both counts unchanged: 4 services and 16 categories
        // stay 4 and 16, not 8 and 32, so the seeding checks what is already there instead of
        // inserting again.
        app().seedDefaultData();
        assertEquals(4, db.dashboardSettingDao().selectServices().size());
        assertEquals(16, db.pfmCategoryDao().select().size());
    }

    @Test
    public void chosenLongDepositIsReplacedByFirstOther() {
        HamrahBankSinaDatabase db = app().getDatabase();
        // Three deposits in insertion order: 1001 is a LONG_ACCOUNT, and 1002 and 1003 are ACTUAL,
        // so only 1002 and 1003 may stay on the dashboard.
        db.depositDao().insert(Arrays.asList(
                deposit("1001", DepositRoom.Group.LONG_ACCOUNT),
                deposit("1002", DepositRoom.Group.ACTUAL),
                deposit("1003", DepositRoom.Group.ACTUAL)));
        // The dashboard already has 1001 chosen, stored encrypted like the deposit rows, so the
        // refresh has to drop a choice that is no longer allowed.
        db.dashboardSettingDao().insert(new DashboardSettingRoom(DashboardSettingRoom.Type.DEPOSIT.name(),
                AppUtils.encryptDbValue("1001"), "", true));

        app().refreshDashboardSettings();

        // Exactly one chosen deposit remains, and it is 1002, the first ACTUAL deposit in
        // insertion order, not 1003.
        List<DashboardSettingRoom> chosen = db.dashboardSettingDao().selectChosenDeposits();
        assertEquals(1, chosen.size());
        assertEquals("1002", chosen.get(0).getNumber());
    }

    @Test
    public void firstActiveLoanIsChosen() {
        HamrahBankSinaDatabase db = app().getDatabase();
        // The loans differ only in status, and their numbers are passed unencrypted by loan().
        // 2001 is SUSPEND, so of the two ACTIVE ones the first inserted, 2002, is expected to be
        // chosen.
        db.loanDao().insert(Arrays.asList(loan("2001", LoanRoom.Status.SUSPEND),
                loan("2002", LoanRoom.Status.ACTIVE), loan("2003", LoanRoom.Status.ACTIVE)));

        app().refreshDashboardSettings();

        List<DashboardSettingRoom> chosen = db.dashboardSettingDao().selectChosenLoans();
        assertEquals(1, chosen.size());
        assertEquals("2002", chosen.get(0).getNumber());
    }

    @Test
    public void missingCardChoiceTakesFirstCard() {
        HamrahBankSinaDatabase db = app().getDatabase();
        // Two debit cards are inserted and no card setting exists, so the refresh has no earlier
        // choice to keep or replace.
        db.cardDao().insert(new CardRoom(true, AppUtils.encryptDbValue("6037991100001111"), "کارت حقوق",
                "", "", "DEBIT", "", "", "", ""));
        db.cardDao().insert(new CardRoom(true, AppUtils.encryptDbValue("6037991100002222"), "کارت دوم",
                "", "", "DEBIT", "", "", "", ""));

        app().refreshDashboardSettings();

        List<DashboardSettingRoom> chosen = db.dashboardSettingDao().selectChosenCards();
        assertEquals(1, chosen.size());
        // The first inserted card wins, and its PAN comes back in plain form.
        assertEquals("6037991100001111", chosen.get(0).getNumber());
    }

    @Test
    public void version10DatabaseMigratesTo17() {
        // Uses its own file, v10.db, beside the app's database, so the Application's seeded
        // database is not touched by this test.
        File file = app().getDatabasePath("v10.db");
        file.getParentFile().mkdirs();
        SQLiteDatabase v10 = SQLiteDatabase.openOrCreateDatabase(file, null);
        for (String sql : VERSION_10_TABLES) {
            v10.execSQL(sql);
        }
        // isSrc is given as a literal 0 because the version-10 column is NOT NULL and has no
        // default.
        v10.execSQL("INSERT INTO `favorite` (`number`, `name`, `description`, `type`, `title`, `isSrc`) VALUES (?, ?, ?, ?, ?, 0)",
                new Object[]{"09121234567", "علی", "", FavoriteRoom.Type.MOBILE.name(), ""});
        // Room reads this schema version when it opens the file. Set to 10, it makes Room run the
        // seven migrations from 10 to 17 in order; with a version that has no migration path Room
        // would refuse to open the file.
        v10.setVersion(10);
        v10.close();

        // allowMainThreadQueries is needed because the queries below run on the test thread, where
        // Room otherwise throws.
        HamrahBankSinaDatabase db = Room.databaseBuilder(app(), HamrahBankSinaDatabase.class, "v10.db")
                .allowMainThreadQueries()
                .addMigrations(DatabaseMigrations.MIGRATION_10_11, DatabaseMigrations.MIGRATION_11_12,
                        DatabaseMigrations.MIGRATION_12_13, DatabaseMigrations.MIGRATION_13_14,
                        DatabaseMigrations.MIGRATION_14_15, DatabaseMigrations.MIGRATION_15_16,
                        DatabaseMigrations.MIGRATION_16_17)
                .build();

        // Room opens the file lazily, so this first query is the step that runs the migrations;
        // the version check comes after it for that reason.
        List<FavoriteRoom> mobiles = db.favoriteDao().selectMobiles();
        assertEquals(17, db.getOpenHelper().getReadableDatabase().getVersion());
        assertEquals(1, mobiles.size());
        assertEquals("09121234567", mobiles.get(0).getNumber());
        // The row was written before the retry-count column existed, so the 0 read here is what
        // the migrations leave in the new column.
        assertEquals(0, mobiles.get(0).getRetryCount());
        // The contact table is not among VERSION_10_TABLES, so this insert and lookup only work if
        // a migration has created the table.
        db.contactDao().insert(Arrays.asList(new ContactRoom("c1", "علی", "رضایی", "", "")));
        assertEquals(1, db.contactDao().selectById("c1").size());
        db.close();
    }

    /**
     * Only the number and the group vary between test deposits. The number is encrypted as the app
     * stores it, and the row is marked as chosen.
     */
    private static DepositRoom deposit(String number, DepositRoom.Group group) {
        return new DepositRoom(true, AppUtils.encryptDbValue(number), DepositRoom.Type.JARI_ACCOUNT.name(), "1000", "1000",
                "IRR", group.name(), "10", "2020-01-01", "", "", "OPEN", 0, "");
    }

    /**
     * Only the loan number and the status vary. Unlike deposits, the number is stored as given,
     * without encryption.
     */
    private static LoanRoom loan(String number, LoanRoom.Status status) {
        return new LoanRoom(true, "1000000", "", "", "", "", "", "", "", "", number, "", "", "", "", status.name(),
                "", "", "", "قرض‌الحسنه", "", "");
    }

    /**
     * The tables of schema version 10: those of version 17 but the ones migrations 10-17 create,
     * with favorite lacking the columns added by 11-12 and 12-13.
     */
    private static final String[] VERSION_10_TABLES = {
            "CREATE TABLE `deposit` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `choosen` INTEGER NOT NULL, `number` TEXT, `type` TEXT, `availableBalance` TEXT, `balance` TEXT, `currency` TEXT, `group` TEXT, `openningBranch` TEXT, `openningDate` TEXT, `owner` TEXT, `shaba` TEXT, `status` TEXT, `isPfmEnabled` INTEGER NOT NULL, `pfmStartDate` TEXT)",
            "CREATE TABLE `favorite` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `number` TEXT, `name` TEXT, `description` TEXT, `type` TEXT, `title` TEXT, `isSrc` INTEGER NOT NULL)",
            "CREATE TABLE `card` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `choosen` INTEGER NOT NULL, `pan` TEXT, `bank` TEXT, `expireDate` TEXT, `issueDate` TEXT, `type` TEXT, `status` TEXT, `balance` TEXT, `availableBalance` TEXT, `cvv2` TEXT)",
            "CREATE TABLE `loan` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `choosen` INTEGER NOT NULL, `amount` TEXT, `autoPaymentDeposit` TEXT, `beginDate` TEXT, `cbLoanNumber` TEXT, `countOfMaturedUnpaid` TEXT, `countOfPaid` TEXT, `countOfUnpaid` TEXT, `discount` TEXT, `endDate` TEXT, `loanNumber` TEXT, `loanRemainder` TEXT, `payNumber` TEXT, `penalty` TEXT, `preAmount` TEXT, `status` TEXT, `totalMaturedUnpaidAmount` TEXT, `totalPaidAmount` TEXT, `totalUnpaidAmount` TEXT, `type` TEXT, `piece` TEXT, `unpaid_amount` TEXT)",
            "CREATE TABLE `transaction` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `depositNumber` TEXT, `amount` TEXT, `date` TEXT, `description` TEXT, `remainderBalance` TEXT, `refNumber` TEXT, `serialNumber` TEXT, `pfm_id` INTEGER NOT NULL)",
            "CREATE TABLE `transactionlog` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `date` TEXT, `description` TEXT, `type` TEXT)",
            "CREATE TABLE `chequepage` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `number` TEXT, `status` TEXT, `change_status_date` TEXT, `register_cheque_date` TEXT, `balance` TEXT, `description` TEXT, `serial` TEXT, `reminder_amount` TEXT, `reminder_desc` TEXT, `reminder_cheque_time` TEXT, `reminder_time` TEXT, `reminder_job_ids` TEXT)",
            "CREATE TABLE `chequebook` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `number` TEXT, `page_count` TEXT, `issue_date` TEXT, `partial_cash` TEXT, `pass_cheque` TEXT, `permanent_blocked` TEXT, `reject_cheque` TEXT, `temporary_block` TEXT, `unused` TEXT, `deposite_number` TEXT, `choosen` INTEGER NOT NULL)",
            "CREATE TABLE `pushmessage` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `title` TEXT, `desc` TEXT, `url` TEXT, `date` TEXT, `hasLink` INTEGER NOT NULL)",
            "CREATE TABLE `dashboardsetting` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `type` TEXT, `number` TEXT, `desc` TEXT, `selected` INTEGER NOT NULL)",
            "CREATE TABLE `autotransfer` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `serial` TEXT, `src_deposit` TEXT, `success_count` TEXT, `failed_count` TEXT, `transaction_count` TEXT, `status` TEXT, `suspended_count` TEXT, `unprocessed_count` TEXT, `disable` TEXT, `start_date` TEXT, `end_date` TEXT, `requested_amount` TEXT, `transfered_amount` TEXT, `dest_deposit` TEXT)",
            "CREATE TABLE `paya` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `transferDescription` TEXT, `referenceId` TEXT, `status` TEXT, `cancelable` INTEGER NOT NULL, `registerDate` TEXT, `deposit_number` TEXT, `uid` TEXT, `src_iban` TEXT, `dest_iban` TEXT, `amount` TEXT, `issueDate` TEXT, `factorNumber` TEXT, `iban_owner` TEXT, `description` TEXT)",
            "CREATE TABLE `loaninstallment` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `paid_amount` TEXT, `unpaid_amount` TEXT, `delay_day` TEXT, `pay_date` TEXT, `pay_status` TEXT, `penalty` TEXT, `loan_number` TEXT, `reminder_time` TEXT, `reminder_job_ids` TEXT)",
            "CREATE TABLE `depositsummary` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `deposit_number` TEXT, `balance` TEXT, `variz_count` TEXT, `bardasht_count` TEXT, `date` TEXT, `total_count` TEXT, `variz_amount` TEXT, `bardasht_amount` TEXT)",
            "CREATE TABLE `pfmcategory` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `title` TEXT, `type` TEXT, `color` TEXT)",
            "CREATE TABLE `comment` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `code` TEXT, `mobile` TEXT, `text` TEXT, `reply` TEXT)",
    };
}
