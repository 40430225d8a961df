/*
 * Application class that, in onCreate, registers the instance, caches system services, installs
 * Conscrypt, an uncaught-exception logger, Picasso and JobManager, then seeds the Room database
 * and runs the Encryptor migrations. Screens reach shared state through the static
 * getInstance/getAppContext and the lazily built Room database that every data method here goes
 * through. closeAppSession polls in the background and logs the user out if the app stays out of
 * the foreground too long. checkForTransactions fetches today's transactions for PFM-enabled
 * deposits after a delay and shows a notification. refreshDashboardSettings keeps at most one
 * chosen deposit, card and loan in the dashboard settings table.
 */
package com.ellevio.mobilebanksina;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.arch.persistence.room.Room;
import android.arch.persistence.room.RoomDatabase;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.location.Location;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.PowerManager;
import android.view.WindowManager;
import android.view.autofill.AutofillManager;
import android.view.inputmethod.InputMethodManager;

import com.evernote.android.job.JobManager;
import com.ellevio.mobilebanksina.async.PriorityTask;
import com.ellevio.mobilebanksina.async.Tasks;
import com.ellevio.mobilebanksina.exception.ConnectionException;
import com.ellevio.mobilebanksina.model.ChangeLogNewBean;
import com.ellevio.mobilebanksina.model.CurrencyBean;
import com.ellevio.mobilebanksina.model.DatabaseHelper;
import com.ellevio.mobilebanksina.model.PFMNotification;
import com.ellevio.mobilebanksina.model.room.CardRoom;
import com.ellevio.mobilebanksina.model.room.DashboardSettingRoom;
import com.ellevio.mobilebanksina.model.room.DepositRoom;
import com.ellevio.mobilebanksina.model.room.HamrahBankSinaDatabase;
import com.ellevio.mobilebanksina.model.room.LoanRoom;
import com.ellevio.mobilebanksina.model.room.PFMCategoryRoom;
import com.ellevio.mobilebanksina.model.room.TransactionRoom;
import com.ellevio.mobilebanksina.service.AppJobCreator;
import com.ellevio.mobilebanksina.service.PfmReminder;
import com.ellevio.mobilebanksina.utils.AppUtils;
import com.ellevio.mobilebanksina.utils.ChangeLogs;
import com.ellevio.mobilebanksina.utils.DatabaseMigrations;
import com.ellevio.mobilebanksina.utils.Encryptor;
import com.ellevio.mobilebanksina.utils.PRNGFixes;
import com.ellevio.mobilebanksina.utils.PersianDate;
import com.squareup.picasso.Cache;
import com.squareup.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;

import java.security.Security;
import java.util.ArrayList;
import java.util.List;

import org.conscrypt.Conscrypt;

public final class HamrahBankSinaApplication extends android.support.multidex.MultiDexApplication {

    /**
     * Backed by the native library loaded in the static block; calling them before it loads fails.
     */
    public native String dexCrc();

    public native String resCrc();

    public native String random();

    public ArrayList<CurrencyBean> currencies = new ArrayList<>();

    /**
     * Set first thing in onCreate, so getInstance returns null and getAppContext throws
     * NullPointerException before that point.
     */
    private static HamrahBankSinaApplication instance;
    public String lastMessage = "";
    public Location location;
    /**
     * Cleared by closeAppSession when the background timeout logs the user out.
     */
    public boolean sessionOpen = false;
    private InputMethodManager inputMethodManager;

    private DatabaseHelper databaseHelper;

    private RoomDatabase database;

    private KeyguardManager keyguardManager;

    private PowerManager powerManager;

    private ActivityManager activityManager;

    private ConnectivityManager connectivityManager;

    private NotificationManager notificationManager;

    private WindowManager windowManager;

    private AutofillManager autofillManager;

    private FingerprintManager fingerprintManager;

    public static HamrahBankSinaApplication getInstance() {
        return instance;
    }

    static {
        try {
            // Runs once at class initialisation, before onCreate, so the native methods are bound
            // before any instance code uses them.
            System.loadLibrary("hamrahbanksinalib");
        } catch (Exception e) {
            AppUtils.logException(e);
        }
    }

    public static Context getAppContext() {
        // Dereferences instance directly, so it needs onCreate to have run.
        return instance.getApplicationContext();
    }

    private void resetDashboardDeposit() {

        // Removes every chosen deposit entry first, so after the insert below at most one chosen
        // deposit remains, or none if no candidate exists.
        List<DashboardSettingRoom> chosenRooms = getDatabase().dashboardSettingDao().selectChosenDeposits();
        getDatabase().dashboardSettingDao().delete(chosenRooms);

        List<DepositRoom> rooms = getDatabase().depositDao().selectChosenExceptLongs();
        if (rooms.size() > 0) {
            DepositRoom room = rooms.get(0);
            // The number is stored through encryptDbValue, matching how refreshDashboardSettings
            // encrypts a number before looking up a deposit by it.
            getDatabase().dashboardSettingDao().insert(new DashboardSettingRoom(DashboardSettingRoom.Type.DEPOSIT.name(),
                    AppUtils.encryptDbValue(room.getNumber()), room.getType().toString(), true));
        }
    }

    public void closeAppSession(Activity activity) {

        AppUtils.logDebug("closeAppSession 1");

        // With the screen on and the app in front, the user is still active, so no watchdog is
        // started.
        if (AppUtils.isScreenInteractive() && AppUtils.isAppInForeground(activity)) {
            return;
        }



        Tasks.submitLow(new PriorityTask() {

            @Override
            public void run() {

                int faultPoint = 3;
                // Base grace period of 3 * 60 = 180 one-second ticks, extended by 15 ticks per
                // unit of the stored SCREEN_TIMEOUT.
                int ticksOfTTL = faultPoint * 60;

                // Defaults to 0 when the preference was never written, which leaves the 180-tick
                // base.
                int timeout = getSecurePreferences().getInt("SCREEN_TIMEOUT", 0);

                int i = 0;

                boolean logout = false;

                // poll once a second; log out if the app stays in the background too long
                while (true) {

                    try {

                        AppUtils.logDebug("closeAppSession 4");
                        boolean isAppInForeground = AppUtils.isAppInForeground(activity);
                        AppUtils.logDebug("isAppInForeground = " + isAppInForeground);
                        if (isAppInForeground) {
                            AppUtils.logDebug("closeAppSession 5");
                            logout = false;
                            break;
                        }

                        // Each pass sleeps one second before counting a tick, so the tick count
                        // roughly equals seconds spent in the background.
                        Thread.sleep(1000);
                        i++;

                        // Example: SCREEN_TIMEOUT 4 gives a limit of 180 + 15 * 4 = 240, so logout
                        // happens after about four minutes in the background.
                        if (i >= ticksOfTTL + 15 * timeout) {
                            AppUtils.logDebug("closeAppSession 6");
                            logout = true;
                            break;
                        }


                    } catch (Exception e) {
                        // The exception is logged and the loop continues; a failure before i++
                        // does not count toward the timeout.
                        AppUtils.logException(e);
                    }

                }


                if (logout) {
                    try {

                        // Cleared before the server logout so the flag is false even if logout
                        // throws ConnectionException.
                        HamrahBankSinaApplication.this.sessionOpen = false;

                        BankService.getInstance(activity).logout();

                        // Closes this activity and all activities below it in the same task.
                        activity.finishAffinity();
                    } catch (ConnectionException e) {
                        AppUtils.logException(e);
                    }
                }

            }
        });
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        android.support.multidex.MultiDex.install(this);
    }

    public FingerprintManager getFingerprintManager() {
        return fingerprintManager;
    }

    public KeyguardManager getKeyguardManager() {
        return keyguardManager;
    }

    public WindowManager getWindowManager() {
        return windowManager;
    }

    public ConnectivityManager getConnectivityManager() {
        return connectivityManager;
    }

    public AutofillManager getAutofillManager() {
        return autofillManager;
    }

    public NotificationManager getNotificationManager() {
        return notificationManager;
    }

    public InputMethodManager getInputMethodManager() {
        return inputMethodManager;
    }

    public synchronized HamrahBankSinaDatabase getDatabase() {
        if (database == null) {
            // Built once and shared; the method lock stops two threads from building separate
            // instances. Migrations cover versions 10 through 17, and any other upgrade path drops
            // and recreates the tables through fallbackToDestructiveMigration.
            // allowMainThreadQueries lets onCreate seed data synchronously.
            database = Room.databaseBuilder(getApplicationContext(), HamrahBankSinaDatabase.class, "mobilebanksina.db")
                    .allowMainThreadQueries()
                    .fallbackToDestructiveMigration()
                    .addMigrations(DatabaseMigrations.MIGRATION_10_11,
                            DatabaseMigrations.MIGRATION_11_12,
                            DatabaseMigrations.MIGRATION_12_13,
                            DatabaseMigrations.MIGRATION_13_14,
                            DatabaseMigrations.MIGRATION_14_15,
                            DatabaseMigrations.MIGRATION_15_16,
                            DatabaseMigrations.MIGRATION_16_17)
                    .build();
        }
        // The field is typed RoomDatabase, but it only ever holds the HamrahBankSinaDatabase built
        // above, so the cast holds.
        return (HamrahBankSinaDatabase) database;
    }

    /**
     * return the database
     *
     * @return the database
     */
    @Deprecated
    public synchronized DatabaseHelper getDatabaseHelper() {
        // The method is already synchronized on this instance; the inner block also locks on the
        // class object before creating the helper once.
        if (databaseHelper == null) {
            synchronized (HamrahBankSinaApplication.class) {
                if (databaseHelper == null)
                    databaseHelper = new DatabaseHelper(getApplicationContext());
            }
        }
        return databaseHelper;
    }

    public PowerManager getPowerManager() {
        return powerManager;
    }

    public ActivityManager getActivityManager() {

        // Unlike the other managers, this one is fetched again on every call rather than cached in
        // onCreate.
        activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        return activityManager;
    }

    public SharedPreferences getSecurePreferences() {
        // Private SharedPreferences file holding SCREEN_TIMEOUT and the PFM flag read elsewhere in
        // this class.
        return getSharedPreferences("DB_SECURE", MODE_PRIVATE);
    }

    public String getVersionName() {
        String version;
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;

        } catch (PackageManager.NameNotFoundException e) {
            AppUtils.logException(e);
            // Fallback used only when the package manager cannot find this app's own package.
            version = "8.4.0";
        }
        return version;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before anything else so code run later in onCreate, such as seedDefaultData,
        // can use getInstance and getAppContext.
        instance = this;

        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            autofillManager = getSystemService(AutofillManager.class);
        }

        // Position 1 makes Conscrypt the first provider the JCA consults for algorithm lookups.
        Security.insertProviderAt(Conscrypt.newProvider(), 1);

        // Logs uncaught exceptions on any thread, then passes them on to the previous default
        // handler.
        final Thread.UncaughtExceptionHandler previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {

                AppUtils.logException(e);
                if (previousHandler != null) {
                    previousHandler.uncaughtException(t, e);
                }
            }
        });

        powerManager = (PowerManager) getSystemService(POWER_SERVICE);

        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

        keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);

        connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            fingerprintManager = (FingerprintManager) getSystemService(Context.FINGERPRINT_SERVICE);
        }

        Picasso.Builder builder = new Picasso.Builder(this);
        // OkHttp3Downloader takes a disk cache size in bytes; Integer.MAX_VALUE sets no practical
        // limit, while Cache.NONE turns off the in-memory cache.
        builder.downloader(new OkHttp3Downloader(this, Integer.MAX_VALUE));
        builder.memoryCache(Cache.NONE);
        Picasso built = builder.build();
        built.setIndicatorsEnabled(false);
        built.setLoggingEnabled(false);
        // Must run before any code calls Picasso.get or Picasso.with, otherwise Picasso has
        // already created its default singleton and this call throws.
        Picasso.setSingletonInstance(built);

        // JobManager
        JobManager.create(this).addJobCreator(new AppJobCreator());

        // Applied before the Encryptor steps below, which may generate keys or random values.
        PRNGFixes.applyFixes();

        // Builds the Room database on the main thread, which allowMainThreadQueries permits.
        this.seedDefaultData();

        // Moves the stored secrets to the keystore cipher; nothing to do once each group has moved.
        Encryptor encryptor = new Encryptor(this);
        encryptor.migrateBankData();
        encryptor.migratePublicData();

        android.support.multidex.MultiDex.install(this);
    }

    public int getVersionCode() {
        int versionCode = 0;
        try {
            versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;

        } catch (PackageManager.NameNotFoundException e) {
            AppUtils.logException(e);
            // Fallback used when the package lookup fails.
            versionCode = 840;
        }
        return versionCode;
    }

    public ArrayList<ChangeLogNewBean> getChangeLogs() {
        return ChangeLogs.buildChangeLogs(getAppContext());
    }

    public void checkForTransactions() {

        // PFM checks are opt-in; without the PFM preference set to true nothing is cancelled or
        // scheduled.
        if (!getSecurePreferences().getBoolean("PFM", false)) {
            return;
        }

        PfmReminder.getInstance().cancel();

        // Delay of 30 * 1000 = 30000 passed to Tasks.submitDelayed.
        int faultPoint = 30 * 1000;

        Tasks.submitDelayed(new PriorityTask() {
            @Override
            public void run() {

                try {
                    AppUtils.logDebug("checkForTransactions 2");
                    // Without an open session the fetch is skipped, since there is nothing to
                    // query transactions with.
                    if (BankService.getInstance(getAppContext()).getSession() == null) {
                        return;
                    }

                    List<DepositRoom> rooms = getDatabase().depositDao().selectPfmEnableds();

                    String[] numbers = new String[rooms.size()];
                    for (int i = 0; i < rooms.size(); i++) {
                        numbers[i] = rooms.get(i).getNumber();
                    }

                    ArrayList<TransactionRoom> transactionRooms = new ArrayList<>();
                    for (String number : numbers) {

                        AppUtils.logDebug("checkForTransactions 3");

                        try {

                            // Computed inside the loop, so each account's start and end dates are
                            // both today's date, converted by toIsoDate.
                            String cal = new PersianDate().getToday();

                            transactionRooms.addAll(BankService.getInstance(getAppContext()).fetchTransactions(number, AppUtils.toIsoDate(cal), AppUtils.toIsoDate(cal), true));
                        } catch (ConnectionException e) {
                            // A failure on one account is logged and the loop moves on, so
                            // transactions from the other accounts are still collected.
                            AppUtils.logException(e);
                        }
                    }

                    AppUtils.logDebug("checkForTransactions 4");

                    // No notification is shown when every account returned nothing or failed.
                    if (transactionRooms.size() == 0) return;

                    AppUtils.logDebug("checkForTransactions 5");

                    AppUtils.showPfmNotification(new PFMNotification(transactionRooms, HamrahBankSinaApplication.this.getString(R.string.app_name), HamrahBankSinaApplication.this.getString(R.string.pfm_desc), HamrahBankSinaApplication.this));


                } catch (Exception e) {
                    AppUtils.logException(e);
                }
            }
        }, faultPoint);
    }

    public void seedDefaultData() {

        // Runs on every launch but inserts only when the table is empty, so defaults are written
        // once and later user edits are kept.
        if (getDatabase().dashboardSettingDao().selectServices().size() == 0) {
            List<DashboardSettingRoom> rooms = new ArrayList<>();

            // The four default services carry the strings "1" to "4" as their third argument.
            rooms.add(new DashboardSettingRoom(DashboardSettingRoom.Type.SERVICE.name(), getString(R.string.dashboard_charge), "1", true));
            rooms.add(new DashboardSettingRoom(DashboardSettingRoom.Type.SERVICE.name(), getString(R.string.dashboard_transfer), "2", true));
            rooms.add(new DashboardSettingRoom(DashboardSettingRoom.Type.SERVICE.name(), getString(R.string.dashboard_card), "3", true));
            rooms.add(new DashboardSettingRoom(DashboardSettingRoom.Type.SERVICE.name(), getString(R.string.dashboard_bill), "4", true));
            getDatabase().dashboardSettingDao().insert(rooms);
        }

        if (getDatabase().pfmCategoryDao().select().size() == 0) {
            List<PFMCategoryRoom> rooms = new ArrayList<>();
            // The UNKNOWN category uses an empty colour; 4 IN and 11 OUT categories follow, each
            // with its own hex colour.
            rooms.add(new PFMCategoryRoom(PFMCategoryRoom.Type.UNKNOWN.toString(), PFMCategoryRoom.Type.UNKNOWN.name(), ""));
            rooms.add(new PFMCategoryRoom("حقوق و مزایا", PFMCategoryRoom.Type.IN.name(), "#800000"));
            rooms.add(new PFMCategoryRoom("بستانکاری", PFMCategoryRoom.Type.IN.name(), "#f58231"));
            rooms.add(new PFMCategoryRoom("کار پاره وقت", PFMCategoryRoom.Type.IN.name(), "#bfef45"));
            rooms.add(new PFMCategoryRoom("پس\u200cانداز", PFMCategoryRoom.Type.IN.name(), "#f032e6"));
            rooms.add(new PFMCategoryRoom("اجاره مسکن", PFMCategoryRoom.Type.OUT.name(), "#9A6324"));
            rooms.add(new PFMCategoryRoom("حمل و نقل", PFMCategoryRoom.Type.OUT.name(), "#3cb44b"));
            rooms.add(new PFMCategoryRoom("خوراک", PFMCategoryRoom.Type.OUT.name(), "#ffd8b1"));
            rooms.add(new PFMCategoryRoom("پوشاک", PFMCategoryRoom.Type.OUT.name(), "#fffac8"));
            rooms.add(new PFMCategoryRoom("تحصیل", PFMCategoryRoom.Type.OUT.name(), "#aaffc3"));
            rooms.add(new PFMCategoryRoom("قبوض", PFMCategoryRoom.Type.OUT.name(), "#e6beff"));
            rooms.add(new PFMCategoryRoom("اقساط", PFMCategoryRoom.Type.OUT.name(), "#a9a9a9"));
            rooms.add(new PFMCategoryRoom("بدهکاری", PFMCategoryRoom.Type.OUT.name(), "#911eb4"));
            rooms.add(new PFMCategoryRoom("درمانی", PFMCategoryRoom.Type.OUT.name(), "#000075"));
            rooms.add(new PFMCategoryRoom("تفریحات", PFMCategoryRoom.Type.OUT.name(), "#808000"));
            rooms.add(new PFMCategoryRoom("شارژها", PFMCategoryRoom.Type.OUT.name(), "#469990"));
            getDatabase().pfmCategoryDao().insert(rooms);
        }


    }

    public void refreshDashboardSettings() {

        List<DashboardSettingRoom> chosenDeposits = getDatabase().dashboardSettingDao().selectChosenDeposits();
        // Exactly one chosen deposit is kept unless it refers to a LONG_ACCOUNT deposit; zero or
        // several chosen entries always trigger a reset.
        if (chosenDeposits.size() == 1) {
            String number = chosenDeposits.get(0).getNumber();

            List<DepositRoom> rooms = getDatabase().depositDao().selectByNumber(AppUtils.encryptDbValue(number));
            // If the stored number matches no deposit, rooms is empty and the current choice is
            // kept.
            if (rooms.size() > 0 && rooms.get(0).getGroup() == DepositRoom.Group.LONG_ACCOUNT) {
                resetDashboardDeposit();
            }

        } else {
            resetDashboardDeposit();
        }

        List<DashboardSettingRoom> chosenCards = getDatabase().dashboardSettingDao().selectChosenCards();
        // Zero or several chosen cards are replaced by the first card from cardDao, or by none if
        // there are no cards.
        if (chosenCards.size() != 1) {

            getDatabase().dashboardSettingDao().delete(chosenCards);

            List<CardRoom> rooms = getDatabase().cardDao().select();
            if (rooms.size() > 0) {
                CardRoom room = rooms.get(0);
                // Spaces are stripped from the PAN before encryption, for example "1234 5678"
                // becomes "12345678".
                getDatabase().dashboardSettingDao().insert(new DashboardSettingRoom(DashboardSettingRoom.Type.CARD.name(),
                        AppUtils.encryptDbValue(room.getPan().replace(" ", "")), room.getType().toString(), true));
            }
        }

        List<DashboardSettingRoom> chosenLoans = getDatabase().dashboardSettingDao().selectChosenLoans();
        // Zero or several chosen loans are replaced by the first loan with ACTIVE status; if none
        // is active, no loan stays chosen.
        if (chosenLoans.size() != 1) {

            getDatabase().dashboardSettingDao().delete(chosenLoans);

            List<LoanRoom> rooms = getDatabase().loanDao().select();
            if (rooms.size() > 0) {

                for (LoanRoom room : rooms) {

                    if (room.getStatus() == LoanRoom.Status.ACTIVE) {

                        // The loan number is stored exactly as getLoanNumber() returns it.
                        getDatabase().dashboardSettingDao().insert(new DashboardSettingRoom(DashboardSettingRoom.Type.LOAN.name(),
                                room.getLoanNumber(), room.getType().toString(), true));

                        break;
                    }

                }
            }
        }

    }
}
