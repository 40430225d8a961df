/*
 * Stores and reads TransactionHistoryRoom rows in the transaction_history table of a RoomDatabase,
 * implementing TransactionHistoryDao. The constructor builds five helpers, all tied to the same
 * database: an insertion adapter, a delete adapter and an update adapter that copy entity fields
 * into positional placeholders, and two shared statements, one that deletes by year and month and
 * one that deletes everything. Every write method runs inside beginTransaction,
 * setTransactionSuccessful and endTransaction, so an exception before setTransactionSuccessful
 * rolls the work back. Each of the three select methods binds its arguments, runs a query, turns
 * each cursor row into an entity by column name, and closes the cursor and releases the pooled
 * query in finally.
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

@SuppressWarnings("unchecked")
public class TransactionHistoryDao_Impl implements TransactionHistoryDao {
    /**
     * The single database handle that every adapter and shared statement below is built on, and
     * that every method opens its transactions on.
     */
    private final RoomDatabase __db;

    private final EntityInsertionAdapter __insertionAdapterOfTransactionHistoryRoom;

    private final EntityDeletionOrUpdateAdapter __deletionAdapterOfTransactionHistoryRoom;

    private final EntityDeletionOrUpdateAdapter __updateAdapterOfTransactionHistoryRoom;

    private final SharedSQLiteStatement __preparedStmtOfDelete;

    private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

    /**
     * Each adapter and shared statement only stores its SQL here. The SQL text comes from
     * createQuery, which is called when the helper is first used.
     */
    public TransactionHistoryDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfTransactionHistoryRoom = new EntityInsertionAdapter<TransactionHistoryRoom>(__db) {
            @Override
            public String createQuery() {
                // nullif(?, 0) turns an id of 0 into NULL. An entity that still has the default id
                // 0 therefore supplies no id value, while an entity with id 7 supplies 7. OR
                // REPLACE makes a row that clashes on a unique key replace the existing row
                // instead of raising an error.
                return "INSERT OR REPLACE INTO `transaction_history`(`id`,`totalAddedAmount`,`totalDeductedAmount`,`year`,`month`,`day`,`dayInPersian`,`relationKey`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, TransactionHistoryRoom value) {
                // Positions 1 to 8 follow the column list in the INSERT text. The string fields
                // are null-checked so that a null value is bound as SQL NULL, because bindString
                // is never given null.
                stmt.bindLong(1, value.id);
                if (value.getTotalAddedAmount() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getTotalAddedAmount());
                }
                if (value.getTotalDeductedAmount() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getTotalDeductedAmount());
                }
                if (value.getYear() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getYear());
                }
                if (value.getMonth() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getMonth());
                }
                if (value.getDay() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getDay());
                }
                if (value.getDayInPersian() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.getDayInPersian());
                }
                // relationKey is a primitive int, so it cannot be null and is bound without a
                // check.
                stmt.bindLong(8, value.getRelationKey());
            }
        };
        this.__deletionAdapterOfTransactionHistoryRoom = new EntityDeletionOrUpdateAdapter<TransactionHistoryRoom>(__db) {
            @Override
            public String createQuery() {
                // Only the entity's id decides which row goes. If no row has that id, nothing is
                // deleted and no error is raised.
                return "DELETE FROM `transaction_history` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, TransactionHistoryRoom value) {
                stmt.bindLong(1, value.id);
            }
        };
        this.__updateAdapterOfTransactionHistoryRoom = new EntityDeletionOrUpdateAdapter<TransactionHistoryRoom>(__db) {
            @Override
            public String createQuery() {
                // Nine placeholders: 1 to 8 fill the SET list in the same order as the insert, and
                // 9 is the WHERE id. OR REPLACE lets the updated row replace any other row it
                // would clash with on a unique key.
                return "UPDATE OR REPLACE `transaction_history` SET `id` = ?,`totalAddedAmount` = ?,`totalDeductedAmount` = ?,`year` = ?,`month` = ?,`day` = ?,`dayInPersian` = ?,`relationKey` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, TransactionHistoryRoom value) {
                stmt.bindLong(1, value.id);
                if (value.getTotalAddedAmount() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getTotalAddedAmount());
                }
                if (value.getTotalDeductedAmount() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getTotalDeductedAmount());
                }
                if (value.getYear() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getYear());
                }
                if (value.getMonth() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getMonth());
                }
                if (value.getDay() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getDay());
                }
                if (value.getDayInPersian() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.getDayInPersian());
                }
                stmt.bindLong(8, value.getRelationKey());
                // Position 9 repeats the id from position 1. The row is found by the entity's
                // current id and keeps that same id, so this adapter cannot move a row to a new
                // id.
                stmt.bindLong(9, value.id);
            }
        };
        // A SharedSQLiteStatement keeps one compiled statement for reuse. Every acquire must be
        // paired with a release, as the delete-by-date and deleteAll methods do in their finally
        // blocks.
        this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Compares the year and month columns to the bound strings for equality. Rows are
                // matched only when both values are equal.
                final String _query = "DELETE FROM transaction_history WHERE transaction_history.year = ? AND transaction_history.month = ?";
                return _query;
            }
        };
        this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM transaction_history";
                return _query;
            }
        };
    }

    @Override
    public void delete(TransactionHistoryRoom transactionHistoryRoom) {
        // Deletes a single entity by id inside its own transaction.
        __db.beginTransaction();
        try {
            __deletionAdapterOfTransactionHistoryRoom.handle(transactionHistoryRoom);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void delete(String year, String month) {
        // The statement is acquired before the transaction starts and released after
        // endTransaction in finally. This returns it to the shared slot even when the delete
        // throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
        __db.beginTransaction();
        try {
            int _argIndex = 1;
            // A null year or month is bound as SQL NULL. Because `year = NULL` is never true in
            // SQL, delete(null, "3") removes no rows at all.
            if (year == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindString(_argIndex, year);
            }
            _argIndex = 2;
            if (month == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindString(_argIndex, month);
            }
            // The count of deleted rows returned here is discarded, so callers cannot tell whether
            // anything matched.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDelete.release(_stmt);
        }
    }

    @Override
    public void delete(List<TransactionHistoryRoom> transactionHistoryRoom) {
        __db.beginTransaction();
        try {
            // Each entity in the list is deleted by id inside one transaction, so a failure
            // part-way rolls back the earlier deletes too. An empty list commits a transaction
            // that changed nothing.
            __deletionAdapterOfTransactionHistoryRoom.handleMultiple(transactionHistoryRoom);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void deleteAll() {
        // Removes every row in transaction_history, using the shared statement in the same
        // acquire, transaction and release pattern as delete(year, month).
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
    public void insert(TransactionHistoryRoom transactionHistoryRoom) {
        __db.beginTransaction();
        try {
            // The new row id is not written back into the entity. An entity inserted with id 0
            // still holds 0 afterward, and only a later select shows the id the database assigned.
            __insertionAdapterOfTransactionHistoryRoom.insert(transactionHistoryRoom);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void insert(List<TransactionHistoryRoom> transactionHistoryRoom) {
        __db.beginTransaction();
        try {
            // The whole list is inserted in one transaction. If any row throws, none of the list
            // is kept.
            __insertionAdapterOfTransactionHistoryRoom.insert(transactionHistoryRoom);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public List<TransactionHistoryRoom> select() {
        // The query has no ORDER BY, so the list comes back in whatever order SQLite returns the
        // rows.
        final String _sql = "SELECT * FROM transaction_history";
        // Takes a query object with zero arguments from Room's pool. The finally block must
        // release it, or the pooled object is never reused.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        final Cursor _cursor = __db.query(_statement);
        try {
            // Column positions are looked up once by name, before the loop. getColumnIndexOrThrow
            // throws IllegalArgumentException if the table lacks a column, for example after a
            // schema change that drops one.
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            final int _cursorIndexOfTotalAddedAmount = _cursor.getColumnIndexOrThrow("totalAddedAmount");
            final int _cursorIndexOfTotalDeductedAmount = _cursor.getColumnIndexOrThrow("totalDeductedAmount");
            final int _cursorIndexOfYear = _cursor.getColumnIndexOrThrow("year");
            final int _cursorIndexOfMonth = _cursor.getColumnIndexOrThrow("month");
            final int _cursorIndexOfDay = _cursor.getColumnIndexOrThrow("day");
            final int _cursorIndexOfDayInPersian = _cursor.getColumnIndexOrThrow("dayInPersian");
            final int _cursorIndexOfRelationKey = _cursor.getColumnIndexOrThrow("relationKey");
            // The list is pre-sized to the cursor's row count, so adding rows never grows it.
            final List<TransactionHistoryRoom> _result = new ArrayList<TransactionHistoryRoom>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final String _tmpTotalAddedAmount;
                // getString returns null for an SQL NULL, so a null amount or date that was stored
                // comes back as null.
                _tmpTotalAddedAmount = _cursor.getString(_cursorIndexOfTotalAddedAmount);
                final String _tmpTotalDeductedAmount;
                _tmpTotalDeductedAmount = _cursor.getString(_cursorIndexOfTotalDeductedAmount);
                final String _tmpYear;
                _tmpYear = _cursor.getString(_cursorIndexOfYear);
                final String _tmpMonth;
                _tmpMonth = _cursor.getString(_cursorIndexOfMonth);
                final String _tmpDay;
                _tmpDay = _cursor.getString(_cursorIndexOfDay);
                final String _tmpDayInPersian;
                _tmpDayInPersian = _cursor.getString(_cursorIndexOfDayInPersian);
                final int _tmpRelationKey;
                // getInt reads a stored NULL as 0, which makes relationKey 0 in that case.
                _tmpRelationKey = _cursor.getInt(_cursorIndexOfRelationKey);
                final TransactionHistoryRoom _item;
                // The value constructor has no id parameter, so the id is read and assigned after
                // the object is built.
                _item = new TransactionHistoryRoom(_tmpTotalAddedAmount,_tmpTotalDeductedAmount,_tmpYear,_tmpMonth,_tmpDay,_tmpDayInPersian,_tmpRelationKey);
                final int _tmpId;
                _tmpId = _cursor.getInt(_cursorIndexOfId);
                _item.id = _tmpId;
                _result.add(_item);
            }
            return _result;
        } finally {
            // The cursor is closed before the query is released back to the pool. Both steps run
            // even if mapping a row throws.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<TransactionHistoryRoom> select(int relationKey) {
        // Returns only the rows whose relationKey equals the argument, mapped to entities in the
        // same way as select().
        final String _sql = "SELECT * FROM transaction_history WHERE transaction_history.relationKey = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // The int argument is widened to long for binding. For example, relationKey 5 is bound as
        // 5L and matches rows that store 5.
        _statement.bindLong(_argIndex, relationKey);
        final Cursor _cursor = __db.query(_statement);
        try {
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            final int _cursorIndexOfTotalAddedAmount = _cursor.getColumnIndexOrThrow("totalAddedAmount");
            final int _cursorIndexOfTotalDeductedAmount = _cursor.getColumnIndexOrThrow("totalDeductedAmount");
            final int _cursorIndexOfYear = _cursor.getColumnIndexOrThrow("year");
            final int _cursorIndexOfMonth = _cursor.getColumnIndexOrThrow("month");
            final int _cursorIndexOfDay = _cursor.getColumnIndexOrThrow("day");
            final int _cursorIndexOfDayInPersian = _cursor.getColumnIndexOrThrow("dayInPersian");
            final int _cursorIndexOfRelationKey = _cursor.getColumnIndexOrThrow("relationKey");
            final List<TransactionHistoryRoom> _result = new ArrayList<TransactionHistoryRoom>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final String _tmpTotalAddedAmount;
                _tmpTotalAddedAmount = _cursor.getString(_cursorIndexOfTotalAddedAmount);
                final String _tmpTotalDeductedAmount;
                _tmpTotalDeductedAmount = _cursor.getString(_cursorIndexOfTotalDeductedAmount);
                final String _tmpYear;
                _tmpYear = _cursor.getString(_cursorIndexOfYear);
                final String _tmpMonth;
                _tmpMonth = _cursor.getString(_cursorIndexOfMonth);
                final String _tmpDay;
                _tmpDay = _cursor.getString(_cursorIndexOfDay);
                final String _tmpDayInPersian;
                _tmpDayInPersian = _cursor.getString(_cursorIndexOfDayInPersian);
                final int _tmpRelationKey;
                _tmpRelationKey = _cursor.getInt(_cursorIndexOfRelationKey);
                final TransactionHistoryRoom _item;
                _item = new TransactionHistoryRoom(_tmpTotalAddedAmount,_tmpTotalDeductedAmount,_tmpYear,_tmpMonth,_tmpDay,_tmpDayInPersian,_tmpRelationKey);
                final int _tmpId;
                _tmpId = _cursor.getInt(_cursorIndexOfId);
                _item.id = _tmpId;
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<TransactionHistoryRoom> select(String year, String month) {
        // Same mapping as select(), but filtered by year and month. As with delete(year, month), a
        // null argument is bound as NULL and so matches no rows.
        final String _sql = "SELECT * FROM transaction_history WHERE transaction_history.year = ? AND transaction_history.month = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        if (year == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, year);
        }
        _argIndex = 2;
        if (month == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, month);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            final int _cursorIndexOfTotalAddedAmount = _cursor.getColumnIndexOrThrow("totalAddedAmount");
            final int _cursorIndexOfTotalDeductedAmount = _cursor.getColumnIndexOrThrow("totalDeductedAmount");
            final int _cursorIndexOfYear = _cursor.getColumnIndexOrThrow("year");
            final int _cursorIndexOfMonth = _cursor.getColumnIndexOrThrow("month");
            final int _cursorIndexOfDay = _cursor.getColumnIndexOrThrow("day");
            final int _cursorIndexOfDayInPersian = _cursor.getColumnIndexOrThrow("dayInPersian");
            final int _cursorIndexOfRelationKey = _cursor.getColumnIndexOrThrow("relationKey");
            final List<TransactionHistoryRoom> _result = new ArrayList<TransactionHistoryRoom>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final String _tmpTotalAddedAmount;
                _tmpTotalAddedAmount = _cursor.getString(_cursorIndexOfTotalAddedAmount);
                final String _tmpTotalDeductedAmount;
                _tmpTotalDeductedAmount = _cursor.getString(_cursorIndexOfTotalDeductedAmount);
                final String _tmpYear;
                _tmpYear = _cursor.getString(_cursorIndexOfYear);
                final String _tmpMonth;
                _tmpMonth = _cursor.getString(_cursorIndexOfMonth);
                final String _tmpDay;
                _tmpDay = _cursor.getString(_cursorIndexOfDay);
                final String _tmpDayInPersian;
                _tmpDayInPersian = _cursor.getString(_cursorIndexOfDayInPersian);
                final int _tmpRelationKey;
                _tmpRelationKey = _cursor.getInt(_cursorIndexOfRelationKey);
                final TransactionHistoryRoom _item;
                _item = new TransactionHistoryRoom(_tmpTotalAddedAmount,_tmpTotalDeductedAmount,_tmpYear,_tmpMonth,_tmpDay,_tmpDayInPersian,_tmpRelationKey);
                final int _tmpId;
                _tmpId = _cursor.getInt(_cursorIndexOfId);
                _item.id = _tmpId;
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public void update(TransactionHistoryRoom transactionHistoryRoom) {
        // Finds the row by the entity's id and overwrites all eight columns. If no row has that
        // id, nothing changes and no error is raised.
        __db.beginTransaction();
        try {
            __updateAdapterOfTransactionHistoryRoom.handle(transactionHistoryRoom);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }
}
