/*
 * Keeps the dashboard's DashboardSettingRoom entries in the dashboardsetting table. It inserts,
 * deletes and updates single entries or lists, clears every non-service entry, and reads the
 * entries of one type. The constructor builds an insert adapter, delete and update adapters keyed
 * on id, and a shared DELETE for non-service rows, all on one database. Each write method wraps
 * one adapter or statement in a transaction on that database. Each select binds fixed type
 * strings, and the selected flag where needed, then passes the pooled query to __query. Rows are
 * found only when they are stored with exactly the strings SERVICE, DEPOSIT, CARD or LOAN.
 */
package com.ellevio.mobilebanksina.model.room;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

/**
 * Maps DashboardSettingRoom to the dashboardsetting table, written by hand in the way Room's
 * processor writes a DAO (the build runs no annotation processing). Each write runs in its own
 * transaction, which commits only when the statement did not throw; every value a query compares
 * with is bound as a parameter.
 */
public class DashboardSettingDao_Impl implements DashboardSettingDao {
    private final RoomDatabase __db;

    private final EntityInsertionAdapter<DashboardSettingRoom> __insertionAdapterOfDashboardSettingRoom;

    private final EntityDeletionOrUpdateAdapter<DashboardSettingRoom> __deletionAdapterOfDashboardSettingRoom;

    private final EntityDeletionOrUpdateAdapter<DashboardSettingRoom> __updateAdapterOfDashboardSettingRoom;

    private final SharedSQLiteStatement __preparedStmtOfDeleteAllExceptServices;

    /**
     * Builds the adapters and shared statements once; each bind method follows the placeholder
     * order of its query.
     */
    public DashboardSettingDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        // Five placeholders follow the order id, type, number, desc, selected; an id of 0 becomes
        // NULL through nullif so the table assigns one.
        this.__insertionAdapterOfDashboardSettingRoom = new EntityInsertionAdapter<DashboardSettingRoom>(__db) {
            @Override
            public String createQuery() {
                // nullif(?, 0) sends an id of 0 as NULL, so a new row gets the next id.
                return "INSERT OR REPLACE INTO `dashboardsetting`(`id`,`type`,`number`,`desc`,`selected`) VALUES (nullif(?, 0),?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, DashboardSettingRoom value) {
                stmt.bindLong(1, value.id);
                if (value.type == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.type);
                }
                if (value.number == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.number);
                }
                if (value.desc == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.desc);
                }
                // selected is stored as 1 or 0; the chosen queries look for 1, and __query reads
                // any nonzero value as true.
                stmt.bindLong(5, value.selected ? 1 : 0);
            }
        };
        // Only id is bound, so the other fields of the object passed in are ignored. An entry with
        // id 0 that was never saved deletes nothing unless some row has id 0.
        this.__deletionAdapterOfDashboardSettingRoom = new EntityDeletionOrUpdateAdapter<DashboardSettingRoom>(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM `dashboardsetting` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, DashboardSettingRoom value) {
                stmt.bindLong(1, value.id);
            }
        };
        // Every column is rewritten from the object. For example, an entry read by
        // selectChosenCards, with selected set to false and passed here, has its row stored with
        // selected 0, so it drops out of the next selectChosenCards result.
        this.__updateAdapterOfDashboardSettingRoom = new EntityDeletionOrUpdateAdapter<DashboardSettingRoom>(__db) {
            @Override
            public String createQuery() {
                return "UPDATE OR REPLACE `dashboardsetting` SET `id` = ?,`type` = ?,`number` = ?,`desc` = ?,`selected` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, DashboardSettingRoom value) {
                stmt.bindLong(1, value.id);
                if (value.type == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.type);
                }
                if (value.number == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.number);
                }
                if (value.desc == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.desc);
                }
                stmt.bindLong(5, value.selected ? 1 : 0);
                // Placeholders 1 and 6 both take value.id, so the row keeps its id; an id that
                // matches no row changes nothing.
                stmt.bindLong(6, value.id);
            }
        };
        this.__preparedStmtOfDeleteAllExceptServices = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // IS NULL is needed because NULL <> 'SERVICE' is not true in SQL; without it, rows
                // with no type would survive the delete.
                return "DELETE FROM `dashboardsetting` WHERE `type` IS NULL OR `type` <> ?";
            }
        };
    }

    @Override
    public void insert(DashboardSettingRoom dashboardSettingRoom) {
        // The transaction begins before try, so the finally block only ends one that started; a
        // throw skips setTransactionSuccessful and the insert is rolled back.
        __db.beginTransaction();
        try {
            __insertionAdapterOfDashboardSettingRoom.insert(dashboardSettingRoom);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void insert(List<DashboardSettingRoom> dashboardSettingRoomList) {
        // All entries go in under one transaction, so if one row throws, none of the list is kept;
        // an empty list commits with no change.
        __db.beginTransaction();
        try {
            __insertionAdapterOfDashboardSettingRoom.insert(dashboardSettingRoomList);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void delete(DashboardSettingRoom dashboardSettingRoom) {
        __db.beginTransaction();
        try {
            __deletionAdapterOfDashboardSettingRoom.handle(dashboardSettingRoom);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void delete(List<DashboardSettingRoom> dashboardSettingRoomList) {
        __db.beginTransaction();
        try {
            // handleMultiple deletes each entry by its id in turn, and all of them share this one
            // transaction, so either every deletion is kept or none is.
            __deletionAdapterOfDashboardSettingRoom.handleMultiple(dashboardSettingRoomList);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void update(DashboardSettingRoom dashboardSettingRoom) {
        __db.beginTransaction();
        try {
            // handle runs the UPDATE for this one entry and its count of changed rows is dropped,
            // so a missing row passes without error.
            __updateAdapterOfDashboardSettingRoom.handle(dashboardSettingRoom);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void deleteAllExceptServices() {
        // The statement is acquired before the transaction and released only after it ends, so no
        // other caller shares it mid-use.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllExceptServices.acquire();
        __db.beginTransaction();
        try {
            // The type is bound on every call, after acquire, because the same compiled statement
            // serves each call.
            _stmt.bindString(1, "SERVICE");
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteAllExceptServices.release(_stmt);
        }
    }

    @Override
    public List<DashboardSettingRoom> selectServices() {
        // There is no selected filter here, so services come back whether they are shown on the
        // dashboard or not.
        final String _sql = "SELECT * FROM `dashboardsetting` WHERE `type` = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        _statement.bindString(1, "SERVICE");
        return __query(_statement);
    }

    @Override
    public List<DashboardSettingRoom> selectChosenDeposits() {
        // Placeholder 1 is the type and placeholder 2 the selected flag; binding 1 matches only
        // rows stored as chosen, which is the value insert and update write for true.
        final String _sql = "SELECT * FROM `dashboardsetting` WHERE `type` = ? AND `selected` = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        _statement.bindString(1, "DEPOSIT");
        _statement.bindLong(2, 1);
        return __query(_statement);
    }

    @Override
    public List<DashboardSettingRoom> selectChosenCards() {
        final String _sql = "SELECT * FROM `dashboardsetting` WHERE `type` = ? AND `selected` = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        // This is the same query as selectChosenDeposits, with CARD bound as the type.
        _statement.bindString(1, "CARD");
        _statement.bindLong(2, 1);
        return __query(_statement);
    }

    @Override
    public List<DashboardSettingRoom> selectChosenLoans() {
        final String _sql = "SELECT * FROM `dashboardsetting` WHERE `type` = ? AND `selected` = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        // This is the same query again, with LOAN bound as the type.
        _statement.bindString(1, "LOAN");
        _statement.bindLong(2, 1);
        return __query(_statement);
    }

    /**
     * Runs the query and maps each row; the cursor is closed and the query released even when a row
     * fails to map.
     */
    private List<DashboardSettingRoom> __query(RoomSQLiteQuery _statement) {
        final Cursor _cursor = __db.query(_statement);
        try {
            // Columns are found by name once, before the loop, so the column order of SELECT *
            // does not matter; a missing column throws before any row is read.
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
            final int _cursorIndexOfNumber = _cursor.getColumnIndexOrThrow("number");
            final int _cursorIndexOfDesc = _cursor.getColumnIndexOrThrow("desc");
            final int _cursorIndexOfSelected = _cursor.getColumnIndexOrThrow("selected");
            // Sized to the row count, so no match gives an empty list, not null.
            final List<DashboardSettingRoom> _result = new ArrayList<DashboardSettingRoom>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                // selected is rebuilt from the stored integer: 0 gives false and any other value
                // gives true, and a NULL column reads as 0, so it also gives false.
                final DashboardSettingRoom _item = new DashboardSettingRoom(_cursor.getString(_cursorIndexOfType),
                        _cursor.getString(_cursorIndexOfNumber),
                        _cursor.getString(_cursorIndexOfDesc),
                        _cursor.getInt(_cursorIndexOfSelected) != 0);
                // id is not a constructor parameter, so it is set after the object is built.
                _item.id = _cursor.getInt(_cursorIndexOfId);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            // release returns the query to its shared pool, so it must not be used after __query
            // returns.
            _statement.release();
        }
    }
}
