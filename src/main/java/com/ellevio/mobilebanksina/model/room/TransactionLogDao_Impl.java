/*
 * Stores and reads transactionlog rows for TransactionLogDao. Writes go through adapters that the
 * constructor builds once against the shared RoomDatabase, and every read goes through __query,
 * which turns cursor rows into TransactionLogRoom objects. The five typed selects share one WHERE
 * clause and differ only in the type string they bind. deleteAll takes the shared statement before
 * it opens the transaction and gives it back after the transaction ends.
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
 * Maps TransactionLogRoom to the transactionlog table, written by hand in the way Room's processor
 * writes a DAO (the build runs no annotation processing). Each write runs in its own transaction,
 * which commits only when the statement did not throw; every value a query compares with is bound
 * as a parameter.
 */
public class TransactionLogDao_Impl implements TransactionLogDao {
    /**
     * The database that every adapter, shared statement and query runs against; all transactions
     * begin and end on it.
     */
    private final RoomDatabase __db;

    /**
     * Its INSERT OR REPLACE replaces a row whose id already exists instead of failing on the
     * conflict.
     */
    private final EntityInsertionAdapter<TransactionLogRoom> __insertionAdapterOfTransactionLogRoom;

    private final EntityDeletionOrUpdateAdapter<TransactionLogRoom> __deletionAdapterOfTransactionLogRoom;

    private final EntityDeletionOrUpdateAdapter<TransactionLogRoom> __updateAdapterOfTransactionLogRoom;

    /**
     * Reuses one compiled DELETE; each acquire must be paired with a release, which deleteAll does
     * in its finally block.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

    /**
     * Builds the adapters and shared statements once; each bind method follows the placeholder
     * order of its query.
     */
    public TransactionLogDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfTransactionLogRoom = new EntityInsertionAdapter<TransactionLogRoom>(__db) {
            @Override
            public String createQuery() {
                // nullif(?, 0) sends an id of 0 as NULL, so a new row gets the next id.
                return "INSERT OR REPLACE INTO `transactionlog`(`id`,`date`,`description`,`type`) VALUES (nullif(?, 0),?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, TransactionLogRoom value) {
                // id is a primitive int, so it is bound directly with no null branch; a value of 0
                // turns into NULL through nullif.
                stmt.bindLong(1, value.id);
                // Each nullable text field is bound as SQL NULL when unset, so a missing date,
                // description or type is stored as NULL rather than as text.
                if (value.date == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.date);
                }
                if (value.description == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.description);
                }
                if (value.type == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.type);
                }
            }
        };
        this.__deletionAdapterOfTransactionLogRoom = new EntityDeletionOrUpdateAdapter<TransactionLogRoom>(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM `transactionlog` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, TransactionLogRoom value) {
                // Rows are matched by id alone, so the other fields of value are ignored; an
                // entity whose id matches no row deletes nothing.
                stmt.bindLong(1, value.id);
            }
        };
        this.__updateAdapterOfTransactionLogRoom = new EntityDeletionOrUpdateAdapter<TransactionLogRoom>(__db) {
            @Override
            public String createQuery() {
                // The id is both set and matched through placeholders 1 and 5 with the same value,
                // so the row keeps its id; OR REPLACE replaces a row that conflicts instead of
                // aborting.
                return "UPDATE OR REPLACE `transactionlog` SET `id` = ?,`date` = ?,`description` = ?,`type` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, TransactionLogRoom value) {
                stmt.bindLong(1, value.id);
                if (value.date == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.date);
                }
                if (value.description == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.description);
                }
                if (value.type == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.type);
                }
                // Placeholder 5 is the WHERE id, which is the entity's current id.
                stmt.bindLong(5, value.id);
            }
        };
        this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM `transactionlog`";
            }
        };
    }

    @Override
    public void insert(List<TransactionLogRoom> transactionLogRoomList) {
        __db.beginTransaction();
        try {
            // The whole list is inserted in one transaction, so either every row commits or, if
            // one insert throws, none do.
            __insertionAdapterOfTransactionLogRoom.insert(transactionLogRoomList);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void insert(TransactionLogRoom transactionLogRoom) {
        __db.beginTransaction();
        try {
            __insertionAdapterOfTransactionLogRoom.insert(transactionLogRoom);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void delete(List<TransactionLogRoom> transactionLogRoomList) {
        __db.beginTransaction();
        try {
            // Each entity in the list is deleted by its id inside the single transaction, so a
            // failure partway rolls back the earlier deletes.
            __deletionAdapterOfTransactionLogRoom.handleMultiple(transactionLogRoomList);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void delete(TransactionLogRoom transactionLogRoom) {
        __db.beginTransaction();
        try {
            __deletionAdapterOfTransactionLogRoom.handle(transactionLogRoom);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void update(TransactionLogRoom transactionLogRoom) {
        __db.beginTransaction();
        try {
            // An entity whose id matches no row changes nothing and is not inserted.
            __updateAdapterOfTransactionLogRoom.handle(transactionLogRoom);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void deleteAll() {
        // The statement is acquired before the transaction begins and released after
        // endTransaction, so it is returned even when the delete throws.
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
    public List<TransactionLogRoom> select() {
        final String _sql = "SELECT * FROM `transactionlog`";
        // The query has no placeholders, so zero arguments are acquired.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        return __query(_statement);
    }

    @Override
    public List<TransactionLogRoom> selectTransfers() {
        final String _sql = "SELECT * FROM `transactionlog` WHERE `type` = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        // The type is bound as a parameter and matched exactly, so rows whose type is NULL or is
        // none of the five strings are returned only by select().
        _statement.bindString(1, "TRANSFER");
        return __query(_statement);
    }

    @Override
    public List<TransactionLogRoom> selectCardServices() {
        final String _sql = "SELECT * FROM `transactionlog` WHERE `type` = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        _statement.bindString(1, "CARD_SERVICE");
        return __query(_statement);
    }

    @Override
    public List<TransactionLogRoom> selectLoans() {
        final String _sql = "SELECT * FROM `transactionlog` WHERE `type` = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        _statement.bindString(1, "LOAN");
        return __query(_statement);
    }

    @Override
    public List<TransactionLogRoom> selectBills() {
        final String _sql = "SELECT * FROM `transactionlog` WHERE `type` = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        _statement.bindString(1, "BILL");
        return __query(_statement);
    }

    @Override
    public List<TransactionLogRoom> selectCharges() {
        final String _sql = "SELECT * FROM `transactionlog` WHERE `type` = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        _statement.bindString(1, "CHARGE");
        return __query(_statement);
    }

    /**
     * Runs the query and maps each row; the cursor is closed and the query released even when a row
     * fails to map.
     */
    private List<TransactionLogRoom> __query(RoomSQLiteQuery _statement) {
        final Cursor _cursor = __db.query(_statement);
        try {
            // getColumnIndexOrThrow fails before any row is read if the result lacks one of these
            // four columns.
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            final int _cursorIndexOfDate = _cursor.getColumnIndexOrThrow("date");
            final int _cursorIndexOfDescription = _cursor.getColumnIndexOrThrow("description");
            final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
            // The list is presized to the cursor's row count.
            final List<TransactionLogRoom> _result = new ArrayList<TransactionLogRoom>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                // The constructor takes description, date and type in that order, which differs
                // from the column order; swapping these arguments would mix up the fields.
                final TransactionLogRoom _item = new TransactionLogRoom(_cursor.getString(_cursorIndexOfDescription),
                        _cursor.getString(_cursorIndexOfDate),
                        _cursor.getString(_cursorIndexOfType));
                // id is set after construction because the constructor does not take it.
                _item.id = _cursor.getInt(_cursorIndexOfId);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            // Releasing hands the RoomSQLiteQuery back to Room, so _statement must not be used
            // after this call.
            _statement.release();
        }
    }
}
