package com.ellevio.mobilebanksina.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.ellevio.mobilebanksina.utils.AppUtils;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * ORMLite helper of the older tables (the @DatabaseTable beans of this package), kept in their
 * own database file beside the Room database. Deprecated like those beans: the app keeps its data
 * in Room.
 */
@Deprecated
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    private static final String DATABASE_NAME = "mobilebanksina_ormlite.db";
    private static final int DATABASE_VERSION = 1;

    /** The bean classes whose tables this database holds. */
    private static final Class<?>[] TABLES = {Deposit.class, DepositSummary.class, Transaction.class,
            TransactionLog.class, Cheque.class, Paya.class, LoanInstallment.class, AutoTransfer.class,
            DashboardSetting.class, PFMCategory.class};

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            for (Class<?> table : TABLES) {
                TableUtils.createTableIfNotExists(connectionSource, table);
            }
        } catch (SQLException e) {
            AppUtils.logException(e);
        }
    }

    /**
     * The old tables hold nothing that isn't fetched again, so an upgrade drops and recreates them.
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            for (Class<?> table : TABLES) {
                TableUtils.dropTable(connectionSource, table, true);
            }
        } catch (SQLException e) {
            AppUtils.logException(e);
        }
        onCreate(database, connectionSource);
    }
}
