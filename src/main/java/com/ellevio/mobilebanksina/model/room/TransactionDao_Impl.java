/*
 * Stores the bank transactions of deposits in the transaction table and reads them back per
 * deposit, newest first. The constructor builds an insertion adapter, an update adapter keyed on
 * id and a shared DELETE statement on one RoomDatabase. insert, update and deleteAll each run
 * inside their own transaction. The three select methods differ only in their SQL and bound
 * values, and each passes its query to __query, which maps every row to a TransactionRoom. A
 * column change must be made in each query, in each bind method and in that constructor call
 * together, because placeholders are bound by position and constructor arguments by order.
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
 * Maps TransactionRoom to the transaction table, written by hand in the way Room's processor writes
 * a DAO (the build runs no annotation processing). Each write runs in its own transaction, which
 * commits only when the statement did not throw; every value a query compares with is bound as a
 * parameter.
 */
public class TransactionDao_Impl implements TransactionDao {
    /**
     * Database on which every method opens its transactions and runs its queries.
     */
    private final RoomDatabase __db;

    /**
     * Binds one TransactionRoom per INSERT OR REPLACE; a row whose id already exists is replaced
     * as a whole.
     */
    private final EntityInsertionAdapter<TransactionRoom> __insertionAdapterOfTransactionRoom;

    /**
     * Binds one TransactionRoom per UPDATE OR REPLACE matched on its id.
     */
    private final EntityDeletionOrUpdateAdapter<TransactionRoom> __updateAdapterOfTransactionRoom;

    /**
     * Compiled DELETE of every transaction row, reused by each deleteAll through acquire and
     * release.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

    /**
     * Builds the adapters and shared statements once; each bind method follows the placeholder
     * order of its query.
     */
    public TransactionDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfTransactionRoom = new EntityInsertionAdapter<TransactionRoom>(__db) {
            @Override
            public String createQuery() {
                // nullif(?, 0) sends an id of 0 as NULL, so a new row gets the next id.
                return "INSERT OR REPLACE INTO `transaction`(`id`,`depositNumber`,`amount`,`date`,`description`,`remainderBalance`,`refNumber`,`serialNumber`,`pfm_id`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, TransactionRoom value) {
                // Positions 1 to 9 follow the column list of createQuery; each text column binds
                // NULL for a null field, because bindString does not accept null.
                stmt.bindLong(1, value.id);
                if (value.depositNumber == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.depositNumber);
                }
                if (value.amount == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.amount);
                }
                if (value.date == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.date);
                }
                if (value.description == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.description);
                }
                if (value.remainderBalance == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.remainderBalance);
                }
                if (value.refNumber == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.refNumber);
                }
                if (value.serialNumber == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.serialNumber);
                }
                // pfm_id is a primitive int, so rows written here never carry NULL in that column,
                // and a value of 0 is stored as 0 rather than turned into NULL as the id is.
                stmt.bindLong(9, value.pfm_id);
            }
        };
        this.__updateAdapterOfTransactionRoom = new EntityDeletionOrUpdateAdapter<TransactionRoom>(__db) {
            @Override
            public String createQuery() {
                // The SET list and the WHERE clause both use id, so the row keeps its id. With OR
                // REPLACE, if the new values break a uniqueness constraint, the conflicting row is
                // deleted and the update goes ahead.
                return "UPDATE OR REPLACE `transaction` SET `id` = ?,`depositNumber` = ?,`amount` = ?,`date` = ?,`description` = ?,`remainderBalance` = ?,`refNumber` = ?,`serialNumber` = ?,`pfm_id` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, TransactionRoom value) {
                // Positions 1 to 9 mirror the insert binding; position 10 binds the id again for
                // the WHERE clause, so the two values must stay equal.
                stmt.bindLong(1, value.id);
                if (value.depositNumber == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.depositNumber);
                }
                if (value.amount == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.amount);
                }
                if (value.date == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.date);
                }
                if (value.description == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.description);
                }
                if (value.remainderBalance == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.remainderBalance);
                }
                if (value.refNumber == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.refNumber);
                }
                if (value.serialNumber == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.serialNumber);
                }
                stmt.bindLong(9, value.pfm_id);
                // The same id as position 1; an object whose id matches no row updates nothing and
                // throws nothing.
                stmt.bindLong(10, value.id);
            }
        };
        this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM `transaction`";
            }
        };
    }

    @Override
    public void insert(List<TransactionRoom> transactionRoomList) {
        // All rows of the list go in under one transaction: if any insert throws,
        // setTransactionSuccessful is skipped and endTransaction rolls back the rows already
        // written in this call.
        __db.beginTransaction();
        try {
            __insertionAdapterOfTransactionRoom.insert(transactionRoomList);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void update(TransactionRoom transactionRoom) {
        // Runs one update inside its own transaction; the count of changed rows that handle
        // returns is dropped, so the caller cannot tell whether a row was found.
        __db.beginTransaction();
        try {
            __updateAdapterOfTransactionRoom.handle(transactionRoom);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void deleteAll() {
        // Acquired before the transaction and released in finally after endTransaction, so the
        // shared statement is given back even if the delete throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteAll.release(_stmt);
        }
    }

    @Override
    public List<TransactionRoom> selectForLast10(String depositNumber) {
        // The limit is a placeholder, bound to 10 below. Dates are text, so DESC puts the newest
        // first only while every date has the same zero-padded layout.
        final String _sql = "SELECT * FROM `transaction` WHERE `depositNumber` = ? ORDER BY `date` DESC LIMIT ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        if (depositNumber == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, depositNumber);
        }
        _statement.bindLong(2, 10);
        return __query(_statement);
    }

    @Override
    public List<TransactionRoom> selectForLast(String depositNumber, String fromDate, String toDate) {
        // Both bounds are inclusive and compared as text. A toDate of only "yyyy-MM-dd" sorts
        // before any time on that day, because the shorter prefix is smaller, so that day's rows
        // are left out unless toDate also carries a time part.
        final String _sql = "SELECT * FROM `transaction` WHERE `depositNumber` = ? AND `date` >= ? AND `date` <= ? ORDER BY `date` DESC";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
        if (depositNumber == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, depositNumber);
        }
        // A null bound binds NULL, and no comparison with NULL is ever true, so a null fromDate or
        // toDate gives an empty list rather than an open range.
        if (fromDate == null) {
            _statement.bindNull(2);
        } else {
            _statement.bindString(2, fromDate);
        }
        if (toDate == null) {
            _statement.bindNull(3);
        } else {
            _statement.bindString(3, toDate);
        }
        return __query(_statement);
    }

    @Override
    public List<TransactionRoom> selectForPfm(String depositNumber) {
        // Same filter and order as selectForLast10 but with no limit, so the list grows with every
        // stored transaction of the deposit.
        final String _sql = "SELECT * FROM `transaction` WHERE `depositNumber` = ? ORDER BY `date` DESC";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        if (depositNumber == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, depositNumber);
        }
        return __query(_statement);
    }

    /**
     * Runs the query and maps each row; the cursor is closed and the query released even when a row
     * fails to map.
     */
    private List<TransactionRoom> __query(RoomSQLiteQuery _statement) {
        // Column indexes are looked up once by name before the loop; getColumnIndexOrThrow throws
        // IllegalArgumentException for a column missing from the result.
        final Cursor _cursor = __db.query(_statement);
        try {
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            final int _cursorIndexOfDepositNumber = _cursor.getColumnIndexOrThrow("depositNumber");
            final int _cursorIndexOfAmount = _cursor.getColumnIndexOrThrow("amount");
            final int _cursorIndexOfDate = _cursor.getColumnIndexOrThrow("date");
            final int _cursorIndexOfDescription = _cursor.getColumnIndexOrThrow("description");
            final int _cursorIndexOfRemainderBalance = _cursor.getColumnIndexOrThrow("remainderBalance");
            final int _cursorIndexOfRefNumber = _cursor.getColumnIndexOrThrow("refNumber");
            final int _cursorIndexOfSerialNumber = _cursor.getColumnIndexOrThrow("serialNumber");
            final int _cursorIndexOfPfmId = _cursor.getColumnIndexOrThrow("pfm_id");
            // Sized from the row count; an empty result gives an empty list, not null.
            final List<TransactionRoom> _result = new ArrayList<TransactionRoom>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                // Arguments follow the TransactionRoom constructor's order; id is not among them
                // and is set just below.
                final TransactionRoom _item = new TransactionRoom(_cursor.getString(_cursorIndexOfDepositNumber),
                        _cursor.getString(_cursorIndexOfAmount),
                        _cursor.getString(_cursorIndexOfDate),
                        _cursor.getString(_cursorIndexOfDescription),
                        _cursor.getString(_cursorIndexOfRemainderBalance),
                        _cursor.getString(_cursorIndexOfRefNumber),
                        _cursor.getString(_cursorIndexOfSerialNumber),
                        _cursor.getInt(_cursorIndexOfPfmId));
                // Keeping the stored id lets update find this row and lets a re-insert replace it
                // instead of adding a copy.
                _item.id = _cursor.getInt(_cursorIndexOfId);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
}
