/*
 * Stores and reads CardRoom rows in the card table. The constructor builds an insertion adapter, a
 * delete adapter, an update adapter and a shared DELETE statement against the given database, and
 * these are reused on every call. Each write method wraps one of them in begin, mark successful
 * and end. Each read builds a pooled RoomSQLiteQuery, binds its parameters and hands it to
 * __query, which turns every row back into a CardRoom and gives the query back to the pool.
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
 * Maps CardRoom to the card table, written by hand in the way Room's processor writes a DAO (the
 * build runs no annotation processing). Each write runs in its own transaction, which commits only
 * when the statement did not throw; every value a query compares with is bound as a parameter.
 */
public class CardDao_Impl implements CardDao {
    /**
     * Database that every adapter, shared statement and query here runs against; its transaction
     * methods frame each write.
     */
    private final RoomDatabase __db;

    /**
     * Inserts one card or a list through the INSERT OR REPLACE statement built in the constructor.
     */
    private final EntityInsertionAdapter<CardRoom> __insertionAdapterOfCardRoom;

    /**
     * Matches on id only; the other fields of the card passed in play no part in the delete.
     */
    private final EntityDeletionOrUpdateAdapter<CardRoom> __deletionAdapterOfCardRoom;

    /**
     * Rewrites all eleven columns of the row whose id equals the card's id.
     */
    private final EntityDeletionOrUpdateAdapter<CardRoom> __updateAdapterOfCardRoom;

    /**
     * A DELETE with no parameters, acquired and released around each deleteAll call.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

    /**
     * Builds the adapters and shared statements once; each bind method follows the placeholder
     * order of its query.
     */
    public CardDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        // INSERT OR REPLACE means a card whose id already exists replaces that row instead of
        // failing, while an id of 0 always makes a new row.
        this.__insertionAdapterOfCardRoom = new EntityInsertionAdapter<CardRoom>(__db) {
            @Override
            public String createQuery() {
                // nullif(?, 0) sends an id of 0 as NULL, so a new row gets the next id.
                return "INSERT OR REPLACE INTO `card`(`id`,`choosen`,`pan`,`bank`,`expireDate`,`issueDate`,`type`,`status`,`balance`,`availableBalance`,`cvv2`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?)";
            }

            // Positions 1 to 11 follow the column list of the INSERT above; each string that may
            // be null gets bindNull in place of bindString.
            @Override
            public void bind(SupportSQLiteStatement stmt, CardRoom value) {
                stmt.bindLong(1, value.id);
                // choosen is stored as 1 or 0, the same value selectChosen compares with.
                stmt.bindLong(2, value.choosen ? 1 : 0);
                if (value.pan == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.pan);
                }
                if (value.bank == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.bank);
                }
                if (value.expireDate == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.expireDate);
                }
                if (value.issueDate == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.issueDate);
                }
                if (value.type == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.type);
                }
                if (value.status == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.status);
                }
                // balance and availableBalance are written as the raw stored text; CardRoom's
                // getters format them only when reading.
                if (value.balance == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.balance);
                }
                if (value.availableBalance == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, value.availableBalance);
                }
                if (value.cvv2 == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindString(11, value.cvv2);
                }
            }
        };
        // Only the id is bound, so a card still at id 0 deletes no row unless some row has id 0.
        this.__deletionAdapterOfCardRoom = new EntityDeletionOrUpdateAdapter<CardRoom>(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM `card` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, CardRoom value) {
                stmt.bindLong(1, value.id);
            }
        };
        // UPDATE OR REPLACE: if the new values break a uniqueness constraint, the conflicting row
        // is removed instead of the update failing.
        this.__updateAdapterOfCardRoom = new EntityDeletionOrUpdateAdapter<CardRoom>(__db) {
            @Override
            public String createQuery() {
                return "UPDATE OR REPLACE `card` SET `id` = ?,`choosen` = ?,`pan` = ?,`bank` = ?,`expireDate` = ?,`issueDate` = ?,`type` = ?,`status` = ?,`balance` = ?,`availableBalance` = ?,`cvv2` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, CardRoom value) {
                stmt.bindLong(1, value.id);
                stmt.bindLong(2, value.choosen ? 1 : 0);
                if (value.pan == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.pan);
                }
                if (value.bank == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.bank);
                }
                if (value.expireDate == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.expireDate);
                }
                if (value.issueDate == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.issueDate);
                }
                if (value.type == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.type);
                }
                if (value.status == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.status);
                }
                if (value.balance == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.balance);
                }
                if (value.availableBalance == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, value.availableBalance);
                }
                if (value.cvv2 == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindString(11, value.cvv2);
                }
                // Position 12 is the WHERE id and holds the same value as position 1, so this
                // update never changes a row's id.
                stmt.bindLong(12, value.id);
            }
        };
        // No WHERE clause, so executing it empties the whole table.
        this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM `card`";
            }
        };
    }

    @Override
    public void insert(CardRoom cardRoom) {
        __db.beginTransaction();
        try {
            __insertionAdapterOfCardRoom.insert(cardRoom);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void insert(List<CardRoom> cardRoomList) {
        // The whole list goes in under one transaction, so if any card fails, endTransaction runs
        // without the success mark and none of the list is kept.
        __db.beginTransaction();
        try {
            __insertionAdapterOfCardRoom.insert(cardRoomList);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void delete(CardRoom cardRoom) {
        __db.beginTransaction();
        try {
            // handle returns how many rows it deleted; that count is dropped here.
            __deletionAdapterOfCardRoom.handle(cardRoom);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void update(CardRoom cardRoom) {
        __db.beginTransaction();
        try {
            // A card whose id matches no row changes nothing and raises no error.
            __updateAdapterOfCardRoom.handle(cardRoom);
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
    public List<CardRoom> select() {
        final String _sql = "SELECT * FROM `card`";
        // The second argument of acquire is how many parameters the query binds, 0 here; __query
        // releases the query afterwards.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        return __query(_statement);
    }

    @Override
    public List<CardRoom> selectChosen() {
        final String _sql = "SELECT * FROM `card` WHERE `choosen` = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        // Parameter 1 is fixed to 1, the stored form of true, so only chosen cards come back, and
        // nothing limits them to one.
        _statement.bindLong(1, 1);
        return __query(_statement);
    }

    @Override
    public List<CardRoom> selectOrderByType() {
        // Rows are sorted by the type text; in SQLite, NULL types come first and cards of the same
        // type come in no set order.
        final String _sql = "SELECT * FROM `card` ORDER BY `type`";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        return __query(_statement);
    }

    @Override
    public List<CardRoom> selectByPan(String pan) {
        final String _sql = "SELECT * FROM `card` WHERE `pan` = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        // A null pan binds NULL, and = NULL matches no row in SQL, so the result is then an empty
        // list.
        if (pan == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, pan);
        }
        return __query(_statement);
    }

    /**
     * Runs the query and maps each row; the cursor is closed and the query released even when a row
     * fails to map.
     */
    private List<CardRoom> __query(RoomSQLiteQuery _statement) {
        // Column indexes are looked up by name once, before the loop, so the column order of
        // SELECT * does not matter; getColumnIndexOrThrow throws if the table lacks any of the
        // eleven columns.
        final Cursor _cursor = __db.query(_statement);
        try {
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            final int _cursorIndexOfChoosen = _cursor.getColumnIndexOrThrow("choosen");
            final int _cursorIndexOfPan = _cursor.getColumnIndexOrThrow("pan");
            final int _cursorIndexOfBank = _cursor.getColumnIndexOrThrow("bank");
            final int _cursorIndexOfExpireDate = _cursor.getColumnIndexOrThrow("expireDate");
            final int _cursorIndexOfIssueDate = _cursor.getColumnIndexOrThrow("issueDate");
            final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
            final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
            final int _cursorIndexOfBalance = _cursor.getColumnIndexOrThrow("balance");
            final int _cursorIndexOfAvailableBalance = _cursor.getColumnIndexOrThrow("availableBalance");
            final int _cursorIndexOfCvv2 = _cursor.getColumnIndexOrThrow("cvv2");
            // getCount sets the list's starting capacity, so three rows give capacity 3.
            final List<CardRoom> _result = new ArrayList<CardRoom>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                // Arguments follow CardRoom's constructor order, choosen first; a NULL choosen
                // reads as 0 and therefore false.
                final CardRoom _item = new CardRoom(_cursor.getInt(_cursorIndexOfChoosen) != 0,
                        _cursor.getString(_cursorIndexOfPan),
                        _cursor.getString(_cursorIndexOfBank),
                        _cursor.getString(_cursorIndexOfExpireDate),
                        _cursor.getString(_cursorIndexOfIssueDate),
                        _cursor.getString(_cursorIndexOfType),
                        _cursor.getString(_cursorIndexOfStatus),
                        _cursor.getString(_cursorIndexOfBalance),
                        _cursor.getString(_cursorIndexOfAvailableBalance),
                        _cursor.getString(_cursorIndexOfCvv2));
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
