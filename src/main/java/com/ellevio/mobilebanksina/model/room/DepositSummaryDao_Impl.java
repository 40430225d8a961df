/*
 * Stores and reads deposit summary rows in SQLite through Room's support classes. The constructor
 * builds one insert adapter and one shared delete-all statement over the given RoomDatabase, and
 * insert and deleteAll each reuse theirs inside a transaction. selectByDepositForDashboard takes a
 * pooled query, binds the deposit number and a limit of 10, and hands it to __query, which turns
 * each cursor row into a DepositSummaryRoom. Every field except id is bound as a string and read
 * back with getString. The column list of the INSERT, the bind indexes and the lookups in __query
 * must stay in step, so adding a column means changing all three.
 */
package com.ellevio.mobilebanksina.model.room;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

/**
 * Maps DepositSummaryRoom to the depositsummary table, written by hand in the way Room's processor
 * writes a DAO (the build runs no annotation processing). Each write runs in its own transaction,
 * which commits only when the statement did not throw; every value a query compares with is bound
 * as a parameter.
 */
public class DepositSummaryDao_Impl implements DepositSummaryDao {
    /**
     * The only state the DAO keeps besides its prepared statements; every transaction, statement
     * and cursor goes through this database.
     */
    private final RoomDatabase __db;

    /**
     * Holds the INSERT OR REPLACE statement and binds one DepositSummaryRoom into it per row; the
     * statement is reused between calls rather than rebuilt each time.
     */
    private final EntityInsertionAdapter<DepositSummaryRoom> __insertionAdapterOfDepositSummaryRoom;

    /**
     * One shared DELETE statement; each acquire must be matched by a release so that later calls
     * can reuse it.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

    /**
     * Builds the adapters and shared statements once; each bind method follows the placeholder
     * order of its query.
     */
    public DepositSummaryDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfDepositSummaryRoom = new EntityInsertionAdapter<DepositSummaryRoom>(__db) {
            @Override
            public String createQuery() {
                // nullif(?, 0) sends an id of 0 as NULL, so a new row gets the next id.
                return "INSERT OR REPLACE INTO `depositsummary`(`id`,`deposit_number`,`balance`,`variz_count`,`bardasht_count`,`date`,`total_count`,`variz_amount`,`bardasht_amount`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, DepositSummaryRoom value) {
                // id is always bound, as a long; through the nullif in the query an id of 0
                // inserts a new row, while a non-zero id such as 7 is written as given and, under
                // OR REPLACE, takes the place of a row already holding it.
                stmt.bindLong(1, value.id);
                // bindString takes no null, so each nullable String field goes in as SQL NULL
                // instead; the index is the field's place in the INSERT column list.
                if (value.deposit_number == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.deposit_number);
                }
                if (value.balance == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.balance);
                }
                if (value.variz_count == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.variz_count);
                }
                if (value.bardasht_count == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.bardasht_count);
                }
                if (value.date == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.date);
                }
                if (value.total_count == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.total_count);
                }
                if (value.variz_amount == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.variz_amount);
                }
                if (value.bardasht_amount == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.bardasht_amount);
                }
            }
        };
        // With no WHERE clause this removes every row of the table, for all deposits at once.
        this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM `depositsummary`";
            }
        };
    }

    @Override
    public void insert(List<DepositSummaryRoom> depositSummaryRoomList) {
        // The whole list is written in one transaction, so a three-row list that throws on its
        // second row leaves none of the three stored; an empty list commits with nothing written.
        __db.beginTransaction();
        try {
            // The adapter binds and executes its statement once per element, in list order, so a
            // later element with the same non-zero id replaces an earlier one.
            __insertionAdapterOfDepositSummaryRoom.insert(depositSummaryRoomList);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void deleteAll() {
        // The statement is acquired before the transaction starts and released in finally after
        // endTransaction, so it goes back for reuse even when the delete throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
        __db.beginTransaction();
        try {
            // executeUpdateDelete returns the number of rows removed; it is not passed on to the
            // caller.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteAll.release(_stmt);
        }
    }

    @Override
    public List<DepositSummaryRoom> selectByDepositForDashboard(String depositNumber) {
        // date values are bound as strings, so DESC orders them as stored text; the newest-first
        // order holds only while that text sorts in time order, for example year first.
        final String _sql = "SELECT * FROM `depositsummary` WHERE `deposit_number` = ? ORDER BY `date` DESC LIMIT ?";
        // Takes a query object from Room's pool sized for the two placeholders; __query returns it
        // to the pool when done.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        // A null number binds NULL, and deposit_number = NULL is never true in SQL, so the result
        // is then an empty list rather than the rows without a number.
        if (depositNumber == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, depositNumber);
        }
        // The limit is the second parameter; with 25 matching rows only the 10 with the greatest
        // date values come back.
        _statement.bindLong(2, 10);
        return __query(_statement);
    }

    /**
     * Runs the query and maps each row; the cursor is closed and the query released even when a row
     * fails to map.
     */
    private List<DepositSummaryRoom> __query(RoomSQLiteQuery _statement) {
        final Cursor _cursor = __db.query(_statement);
        try {
            // Each column index is looked up once before the loop, and getColumnIndexOrThrow
            // throws IllegalArgumentException if the result lacks that column.
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            final int _cursorIndexOfDepositNumber = _cursor.getColumnIndexOrThrow("deposit_number");
            final int _cursorIndexOfBalance = _cursor.getColumnIndexOrThrow("balance");
            final int _cursorIndexOfVarizCount = _cursor.getColumnIndexOrThrow("variz_count");
            final int _cursorIndexOfBardashtCount = _cursor.getColumnIndexOrThrow("bardasht_count");
            final int _cursorIndexOfDate = _cursor.getColumnIndexOrThrow("date");
            final int _cursorIndexOfTotalCount = _cursor.getColumnIndexOrThrow("total_count");
            final int _cursorIndexOfVarizAmount = _cursor.getColumnIndexOrThrow("variz_amount");
            final int _cursorIndexOfBardashtAmount = _cursor.getColumnIndexOrThrow("bardasht_amount");
            // Sized to the row count so the list never has to grow while filling; for the
            // dashboard query that is at most 10.
            final List<DepositSummaryRoom> _result = new ArrayList<DepositSummaryRoom>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                // Eight fields go through the constructor in its argument order; id is not one of
                // them and is set after the object exists.
                final DepositSummaryRoom _item = new DepositSummaryRoom(_cursor.getString(_cursorIndexOfDepositNumber),
                        _cursor.getString(_cursorIndexOfBalance),
                        _cursor.getString(_cursorIndexOfVarizCount),
                        _cursor.getString(_cursorIndexOfBardashtCount),
                        _cursor.getString(_cursorIndexOfDate),
                        _cursor.getString(_cursorIndexOfTotalCount),
                        _cursor.getString(_cursorIndexOfVarizAmount),
                        _cursor.getString(_cursorIndexOfBardashtAmount));
                // The id is read back with getInt, although the insert bound it as a long.
                _item.id = _cursor.getInt(_cursorIndexOfId);
                _result.add(_item);
            }
            return _result;
        } finally {
            // The cursor is closed before the query is released back to the pool.
            _cursor.close();
            _statement.release();
        }
    }
}
