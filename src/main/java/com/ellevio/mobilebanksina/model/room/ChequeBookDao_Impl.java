/*
 * Stores and reads ChequeBookRoom rows in the chequebook table. The constructor builds an
 * insertion adapter, a delete adapter, an update adapter and a shared DELETE statement against the
 * given database, and these are reused on every call. Each write method wraps one of them in
 * begin, mark successful and end. Each read builds a pooled RoomSQLiteQuery, binds its parameters
 * and hands it to __query, which turns every row back into a ChequeBookRoom and gives the query
 * back to the pool.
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
 * Maps ChequeBookRoom to the chequebook table, written by hand in the way Room's processor writes a
 * DAO (the build runs no annotation processing). Each write runs in its own transaction, which
 * commits only when the statement did not throw; every value a query compares with is bound as a
 * parameter.
 */
public class ChequeBookDao_Impl implements ChequeBookDao {
    /**
     * Database that every adapter, shared statement and query here runs against; its transaction
     * methods frame each write.
     */
    private final RoomDatabase __db;

    /**
     * Inserts a list of chequebooks through the INSERT OR REPLACE statement built in the
     * constructor; this DAO has no single-item insert.
     */
    private final EntityInsertionAdapter<ChequeBookRoom> __insertionAdapterOfChequeBookRoom;

    /**
     * Matches on id only; the other fields of the chequebook passed in play no part in the delete.
     */
    private final EntityDeletionOrUpdateAdapter<ChequeBookRoom> __deletionAdapterOfChequeBookRoom;

    /**
     * Rewrites all twelve columns of the row whose id equals the chequebook's id.
     */
    private final EntityDeletionOrUpdateAdapter<ChequeBookRoom> __updateAdapterOfChequeBookRoom;

    /**
     * A DELETE with no parameters, acquired and released around each deleteAll call.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

    /**
     * Builds the adapters and shared statements once; each bind method follows the placeholder
     * order of its query.
     */
    public ChequeBookDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        // INSERT OR REPLACE means a chequebook whose id already exists replaces that row instead
        // of failing, while an id of 0 always makes a new row.
        this.__insertionAdapterOfChequeBookRoom = new EntityInsertionAdapter<ChequeBookRoom>(__db) {
            @Override
            public String createQuery() {
                // nullif(?, 0) sends an id of 0 as NULL, so a new row gets the next id.
                return "INSERT OR REPLACE INTO `chequebook`(`id`,`number`,`page_count`,`issue_date`,`partial_cash`,`pass_cheque`,`permanent_blocked`,`reject_cheque`,`temporary_block`,`unused`,`deposite_number`,`choosen`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?)";
            }

            // Positions 1 to 12 follow the column list of the INSERT above; each string that may
            // be null gets bindNull in place of bindString.
            @Override
            public void bind(SupportSQLiteStatement stmt, ChequeBookRoom value) {
                stmt.bindLong(1, value.id);
                if (value.number == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.number);
                }
                // Counts such as page_count, and every other column but id and choosen, are stored
                // as text.
                if (value.page_count == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.page_count);
                }
                if (value.issue_date == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.issue_date);
                }
                if (value.partial_cash == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.partial_cash);
                }
                if (value.pass_cheque == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.pass_cheque);
                }
                if (value.permanent_blocked == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.permanent_blocked);
                }
                if (value.reject_cheque == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.reject_cheque);
                }
                if (value.temporary_block == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.temporary_block);
                }
                if (value.unused == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, value.unused);
                }
                if (value.deposite_number == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindString(11, value.deposite_number);
                }
                // Here choosen is last, at position 12, unlike the card table where it is second;
                // bind positions must follow this table's own column list.
                stmt.bindLong(12, value.choosen ? 1 : 0);
            }
        };
        // Only the id is bound, so a chequebook still at id 0 deletes no row unless some row has
        // id 0.
        this.__deletionAdapterOfChequeBookRoom = new EntityDeletionOrUpdateAdapter<ChequeBookRoom>(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM `chequebook` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, ChequeBookRoom value) {
                stmt.bindLong(1, value.id);
            }
        };
        // UPDATE OR REPLACE: if the new values break a uniqueness constraint, the conflicting row
        // is removed instead of the update failing.
        this.__updateAdapterOfChequeBookRoom = new EntityDeletionOrUpdateAdapter<ChequeBookRoom>(__db) {
            @Override
            public String createQuery() {
                return "UPDATE OR REPLACE `chequebook` SET `id` = ?,`number` = ?,`page_count` = ?,`issue_date` = ?,`partial_cash` = ?,`pass_cheque` = ?,`permanent_blocked` = ?,`reject_cheque` = ?,`temporary_block` = ?,`unused` = ?,`deposite_number` = ?,`choosen` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, ChequeBookRoom value) {
                stmt.bindLong(1, value.id);
                if (value.number == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.number);
                }
                if (value.page_count == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.page_count);
                }
                if (value.issue_date == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.issue_date);
                }
                if (value.partial_cash == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.partial_cash);
                }
                if (value.pass_cheque == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.pass_cheque);
                }
                if (value.permanent_blocked == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.permanent_blocked);
                }
                if (value.reject_cheque == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.reject_cheque);
                }
                if (value.temporary_block == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.temporary_block);
                }
                if (value.unused == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, value.unused);
                }
                if (value.deposite_number == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindString(11, value.deposite_number);
                }
                stmt.bindLong(12, value.choosen ? 1 : 0);
                // Position 13 is the WHERE id and holds the same value as position 1, so this
                // update never changes a row's id.
                stmt.bindLong(13, value.id);
            }
        };
        // No WHERE clause, so executing it empties the whole table.
        this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM `chequebook`";
            }
        };
    }

    @Override
    public void insert(List<ChequeBookRoom> chequeBookRoomList) {
        // The whole list goes in under one transaction, so if any chequebook fails, endTransaction
        // runs without the success mark and none of the list is kept.
        __db.beginTransaction();
        try {
            __insertionAdapterOfChequeBookRoom.insert(chequeBookRoomList);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void delete(ChequeBookRoom chequeBookRoom) {
        __db.beginTransaction();
        try {
            // handle returns how many rows it deleted; that count is dropped here.
            __deletionAdapterOfChequeBookRoom.handle(chequeBookRoom);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void update(ChequeBookRoom chequeBookRoom) {
        __db.beginTransaction();
        try {
            // A chequebook whose id matches no row changes nothing and raises no error.
            __updateAdapterOfChequeBookRoom.handle(chequeBookRoom);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void deleteAll() {
        // The statement is acquired before the transaction and released in finally, so it goes
        // back for reuse even when the delete throws.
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
    public List<ChequeBookRoom> select() {
        final String _sql = "SELECT * FROM `chequebook`";
        // The second argument of acquire is how many parameters the query binds, 0 here; __query
        // releases the query afterwards.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        return __query(_statement);
    }

    @Override
    public List<ChequeBookRoom> selectChosen() {
        final String _sql = "SELECT * FROM `chequebook` WHERE `choosen` = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        // Parameter 1 is fixed to 1, the stored form of true, so only chosen chequebooks come
        // back, and nothing limits them to one.
        _statement.bindLong(1, 1);
        return __query(_statement);
    }

    @Override
    public List<ChequeBookRoom> selectByNumber(String number) {
        final String _sql = "SELECT * FROM `chequebook` WHERE `number` = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        // A null number binds NULL, and = NULL matches no row in SQL, so the result is then an
        // empty list.
        if (number == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, number);
        }
        return __query(_statement);
    }

    /**
     * Runs the query and maps each row; the cursor is closed and the query released even when a row
     * fails to map.
     */
    private List<ChequeBookRoom> __query(RoomSQLiteQuery _statement) {
        // Column indexes are looked up by name once, before the loop, so the column order of
        // SELECT * does not matter; getColumnIndexOrThrow throws if the table lacks any of the
        // twelve columns.
        final Cursor _cursor = __db.query(_statement);
        try {
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            final int _cursorIndexOfNumber = _cursor.getColumnIndexOrThrow("number");
            final int _cursorIndexOfPageCount = _cursor.getColumnIndexOrThrow("page_count");
            final int _cursorIndexOfIssueDate = _cursor.getColumnIndexOrThrow("issue_date");
            final int _cursorIndexOfPartialCash = _cursor.getColumnIndexOrThrow("partial_cash");
            final int _cursorIndexOfPassCheque = _cursor.getColumnIndexOrThrow("pass_cheque");
            final int _cursorIndexOfPermanentBlocked = _cursor.getColumnIndexOrThrow("permanent_blocked");
            final int _cursorIndexOfRejectCheque = _cursor.getColumnIndexOrThrow("reject_cheque");
            final int _cursorIndexOfTemporaryBlock = _cursor.getColumnIndexOrThrow("temporary_block");
            final int _cursorIndexOfUnused = _cursor.getColumnIndexOrThrow("unused");
            final int _cursorIndexOfDepositeNumber = _cursor.getColumnIndexOrThrow("deposite_number");
            final int _cursorIndexOfChoosen = _cursor.getColumnIndexOrThrow("choosen");
            // getCount sets the list's starting capacity, so five rows give capacity 5.
            final List<ChequeBookRoom> _result = new ArrayList<ChequeBookRoom>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                // Arguments follow ChequeBookRoom's constructor order, with choosen last; a NULL
                // choosen reads as 0 and therefore false.
                final ChequeBookRoom _item = new ChequeBookRoom(_cursor.getString(_cursorIndexOfNumber),
                        _cursor.getString(_cursorIndexOfPageCount),
                        _cursor.getString(_cursorIndexOfIssueDate),
                        _cursor.getString(_cursorIndexOfPartialCash),
                        _cursor.getString(_cursorIndexOfPassCheque),
                        _cursor.getString(_cursorIndexOfPermanentBlocked),
                        _cursor.getString(_cursorIndexOfRejectCheque),
                        _cursor.getString(_cursorIndexOfTemporaryBlock),
                        _cursor.getString(_cursorIndexOfUnused),
                        _cursor.getString(_cursorIndexOfDepositeNumber),
                        _cursor.getInt(_cursorIndexOfChoosen) != 0);
                // id is not a constructor parameter, so it is set once the item is built.
                _item.id = _cursor.getInt(_cursorIndexOfId);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            // release returns the query to RoomSQLiteQuery's pool; the same object must not be
            // used again after this.
            _statement.release();
        }
    }
}
