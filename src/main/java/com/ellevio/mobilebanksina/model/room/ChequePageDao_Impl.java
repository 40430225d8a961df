/*
 * Each instance is bound to one RoomDatabase and builds, once, an insert adapter, an update
 * adapter and a shared delete statement against it. insert, update and deleteAll each wrap one of
 * these in a transaction on that database. The two selects each acquire a one-argument query, bind
 * their key and hand it to __query. __query maps each cursor row to a ChequePageRoom and releases
 * the query. Column order matters in three places: the INSERT, the UPDATE and the constructor call
 * in __query must all follow the same column order.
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
 * Maps ChequePageRoom to the chequepage table, written by hand in the way Room's processor writes a
 * DAO (the build runs no annotation processing). Each write runs in its own transaction, which
 * commits only when the statement did not throw; every value a query compares with is bound as a
 * parameter.
 */
public class ChequePageDao_Impl implements ChequePageDao {
    /**
     * Every adapter and statement below is created against this database, so the transactions
     * begun on it cover their statements.
     */
    private final RoomDatabase __db;

    /**
     * Reused by each insert call; given a list, it binds and executes its statement once per
     * element.
     */
    private final EntityInsertionAdapter<ChequePageRoom> __insertionAdapterOfChequePageRoom;

    /**
     * handle binds one page and runs the UPDATE, returning the number of rows changed.
     */
    private final EntityDeletionOrUpdateAdapter<ChequePageRoom> __updateAdapterOfChequePageRoom;

    /**
     * Acquired and released on each deleteAll call rather than compiled again each time.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

    /**
     * Builds the adapters and shared statements once; each bind method follows the placeholder
     * order of its query.
     */
    public ChequePageDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfChequePageRoom = new EntityInsertionAdapter<ChequePageRoom>(__db) {
            @Override
            public String createQuery() {
                // nullif(?, 0) sends an id of 0 as NULL, so a new row gets the next id.
                return "INSERT OR REPLACE INTO `chequepage`(`id`,`number`,`status`,`change_status_date`,`register_cheque_date`,`balance`,`description`,`serial`,`reminder_amount`,`reminder_desc`,`reminder_cheque_time`,`reminder_time`,`reminder_job_ids`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            // Each nullable String becomes SQL NULL rather than text, so a column that is null in
            // the object is null again when read back through __query.
            @Override
            public void bind(SupportSQLiteStatement stmt, ChequePageRoom value) {
                // An id other than 0, say 5, replaces any existing row 5 as a whole. Any field
                // that is null in the object then becomes NULL in the table, including the
                // reminder columns.
                stmt.bindLong(1, value.id);
                if (value.number == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.number);
                }
                if (value.status == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.status);
                }
                if (value.change_status_date == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.change_status_date);
                }
                if (value.register_cheque_date == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.register_cheque_date);
                }
                if (value.balance == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.balance);
                }
                if (value.description == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.description);
                }
                // selectByBookSerial matches pages on this value, so a page stored with a null
                // serial is never returned by that query.
                if (value.serial == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.serial);
                }
                if (value.reminder_amount == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.reminder_amount);
                }
                if (value.reminder_desc == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, value.reminder_desc);
                }
                if (value.reminder_cheque_time == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindString(11, value.reminder_cheque_time);
                }
                if (value.reminder_time == null) {
                    stmt.bindNull(12);
                } else {
                    stmt.bindString(12, value.reminder_time);
                }
                if (value.reminder_job_ids == null) {
                    stmt.bindNull(13);
                } else {
                    stmt.bindString(13, value.reminder_job_ids);
                }
            }
        };
        this.__updateAdapterOfChequePageRoom = new EntityDeletionOrUpdateAdapter<ChequePageRoom>(__db) {
            @Override
            public String createQuery() {
                // OR REPLACE means that, when the new values break a uniqueness rule, the
                // conflicting row is deleted instead of the update failing. If no row has the id,
                // nothing is changed and nothing is inserted.
                return "UPDATE OR REPLACE `chequepage` SET `id` = ?,`number` = ?,`status` = ?,`change_status_date` = ?,`register_cheque_date` = ?,`balance` = ?,`description` = ?,`serial` = ?,`reminder_amount` = ?,`reminder_desc` = ?,`reminder_cheque_time` = ?,`reminder_time` = ?,`reminder_job_ids` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, ChequePageRoom value) {
                // Position 1 is the new value for id; position 14 chooses the row in the WHERE
                // clause.
                stmt.bindLong(1, value.id);
                if (value.number == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.number);
                }
                if (value.status == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.status);
                }
                if (value.change_status_date == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.change_status_date);
                }
                if (value.register_cheque_date == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.register_cheque_date);
                }
                if (value.balance == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.balance);
                }
                if (value.description == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.description);
                }
                if (value.serial == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.serial);
                }
                if (value.reminder_amount == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.reminder_amount);
                }
                if (value.reminder_desc == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, value.reminder_desc);
                }
                if (value.reminder_cheque_time == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindString(11, value.reminder_cheque_time);
                }
                if (value.reminder_time == null) {
                    stmt.bindNull(12);
                } else {
                    stmt.bindString(12, value.reminder_time);
                }
                if (value.reminder_job_ids == null) {
                    stmt.bindNull(13);
                } else {
                    stmt.bindString(13, value.reminder_job_ids);
                }
                // Binding the same id here as at position 1 keeps the key unchanged. For a page
                // still at id 0, the WHERE clause matches only a row stored with id 0.
                stmt.bindLong(14, value.id);
            }
        };
        // The statement has no parameters, so one compiled form can be shared by every call.
        this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM `chequepage`";
            }
        };
    }

    @Override
    public void insert(List<ChequePageRoom> chequePageRoomList) {
        // The whole list goes in one transaction. If one element throws, the rows before it are
        // rolled back too; an empty list commits with no change.
        __db.beginTransaction();
        try {
            __insertionAdapterOfChequePageRoom.insert(chequePageRoomList);
            __db.setTransactionSuccessful();
        } finally {
            // endTransaction has to run even when the insert throws; otherwise the transaction
            // would stay open on this thread.
            __db.endTransaction();
        }
    }

    @Override
    public void update(ChequePageRoom chequePageRoom) {
        __db.beginTransaction();
        try {
            // The returned row count is discarded, so a caller cannot tell whether a page with no
            // matching row was updated.
            __updateAdapterOfChequePageRoom.handle(chequePageRoom);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void deleteAll() {
        // The statement is acquired before the transaction begins and released in finally, after
        // endTransaction. This puts it back for reuse even when the delete throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
        __db.beginTransaction();
        try {
            // There is no WHERE clause, so every page of every book is removed, together with its
            // reminder columns.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            // This release runs after endTransaction, in the same finally block, so it happens on
            // both the success path and the failure path.
            __preparedStmtOfDeleteAll.release(_stmt);
        }
    }

    @Override
    public List<ChequePageRoom> selectByBookSerial(String bookSerial) {
        // RoomSQLiteQuery.acquire takes a query sized for one argument from Room's shared pool.
        // __query returns it to the pool when it finishes.
        final String _sql = "SELECT * FROM `chequepage` WHERE `serial` = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        // Binding NULL makes the condition serial = NULL, which is never true in SQL, so a null
        // bookSerial gives an empty list rather than the pages without a serial.
        if (bookSerial == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, bookSerial);
        }
        return __query(_statement);
    }

    @Override
    public List<ChequePageRoom> selectById(int id) {
        final String _sql = "SELECT * FROM `chequepage` WHERE `id` = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        // The int id is widened to a long for binding, so any int value is matched exactly.
        _statement.bindLong(1, id);
        return __query(_statement);
    }

    /**
     * Runs the query and maps each row; the cursor is closed and the query released even when a row
     * fails to map.
     */
    private List<ChequePageRoom> __query(RoomSQLiteQuery _statement) {
        final Cursor _cursor = __db.query(_statement);
        try {
            // Each index is looked up once, before the loop. getColumnIndexOrThrow throws when a
            // column is missing, and the finally block then still closes the cursor and releases
            // the query.
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            final int _cursorIndexOfNumber = _cursor.getColumnIndexOrThrow("number");
            final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
            final int _cursorIndexOfChangeStatusDate = _cursor.getColumnIndexOrThrow("change_status_date");
            final int _cursorIndexOfRegisterChequeDate = _cursor.getColumnIndexOrThrow("register_cheque_date");
            final int _cursorIndexOfBalance = _cursor.getColumnIndexOrThrow("balance");
            final int _cursorIndexOfDescription = _cursor.getColumnIndexOrThrow("description");
            final int _cursorIndexOfSerial = _cursor.getColumnIndexOrThrow("serial");
            final int _cursorIndexOfReminderAmount = _cursor.getColumnIndexOrThrow("reminder_amount");
            final int _cursorIndexOfReminderDesc = _cursor.getColumnIndexOrThrow("reminder_desc");
            final int _cursorIndexOfReminderChequeTime = _cursor.getColumnIndexOrThrow("reminder_cheque_time");
            final int _cursorIndexOfReminderTime = _cursor.getColumnIndexOrThrow("reminder_time");
            final int _cursorIndexOfReminderJobIds = _cursor.getColumnIndexOrThrow("reminder_job_ids");
            // The capacity is the row count. An empty result yields an empty list, never null.
            final List<ChequePageRoom> _result = new ArrayList<ChequePageRoom>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                // The arguments follow the order of the ChequePageRoom constructor, not the order
                // of the cursor columns. Swapping two of them would quietly store one column's
                // text in another field.
                final ChequePageRoom _item = new ChequePageRoom(_cursor.getString(_cursorIndexOfNumber),
                        _cursor.getString(_cursorIndexOfStatus),
                        _cursor.getString(_cursorIndexOfChangeStatusDate),
                        _cursor.getString(_cursorIndexOfRegisterChequeDate),
                        _cursor.getString(_cursorIndexOfBalance),
                        _cursor.getString(_cursorIndexOfDescription),
                        _cursor.getString(_cursorIndexOfSerial),
                        _cursor.getString(_cursorIndexOfReminderAmount),
                        _cursor.getString(_cursorIndexOfReminderDesc),
                        _cursor.getString(_cursorIndexOfReminderChequeTime),
                        _cursor.getString(_cursorIndexOfReminderTime),
                        _cursor.getString(_cursorIndexOfReminderJobIds));
                // id has to be set after construction because the constructor does not take it. A
                // NULL id would read back as 0.
                _item.id = _cursor.getInt(_cursorIndexOfId);
                _result.add(_item);
            }
            return _result;
        } finally {
            // The cursor is closed before the query is released, so a released query is never
            // still backing an open cursor.
            _cursor.close();
            _statement.release();
        }
    }
}
