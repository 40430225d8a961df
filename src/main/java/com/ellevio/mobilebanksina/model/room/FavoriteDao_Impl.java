/*
 * Stores, updates, deletes and reads saved favorites of several kinds in one favorite table, told
 * apart by the text in the type column. The constructor builds an insert, a delete-by-id and an
 * update-by-id adapter plus a delete-all statement over the given RoomDatabase, and each write
 * method wraps one of them in a transaction. Each select builds a pooled query, binds one or more
 * fixed type strings such as CARD or DEPOSIT and, for the lookups that take a number, the caller's
 * number, then passes it to __query, which maps every row to a FavoriteRoom. isSrc and isUpdated
 * are stored as 1 or 0 and read back as a non-zero test, so they round-trip unchanged.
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
 * Maps FavoriteRoom to the favorite table, written by hand in the way Room's processor writes a DAO
 * (the build runs no annotation processing). Each write runs in its own transaction, which commits
 * only when the statement did not throw; every value a query compares with is bound as a parameter.
 */
public class FavoriteDao_Impl implements FavoriteDao {
    /**
     * Shared by every adapter, statement and query of this DAO; all transactions and cursors go
     * through it.
     */
    private final RoomDatabase __db;

    /**
     * Used by both insert overloads; a FavoriteRoom with id 0 is added as a new row, while any
     * other id is written as given and, under OR REPLACE, takes the place of a row already holding
     * it.
     */
    private final EntityInsertionAdapter<FavoriteRoom> __insertionAdapterOfFavoriteRoom;

    /**
     * Deletes by id alone; no other field of the passed FavoriteRoom plays a part.
     */
    private final EntityDeletionOrUpdateAdapter<FavoriteRoom> __deletionAdapterOfFavoriteRoom;

    /**
     * Rewrites all nine columns of the row whose id equals the passed object's id.
     */
    private final EntityDeletionOrUpdateAdapter<FavoriteRoom> __updateAdapterOfFavoriteRoom;

    /**
     * A DELETE with no WHERE clause, shared between calls; each acquire must be matched by a
     * release.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

    /**
     * Builds the adapters and shared statements once; each bind method follows the placeholder
     * order of its query.
     */
    public FavoriteDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfFavoriteRoom = new EntityInsertionAdapter<FavoriteRoom>(__db) {
            @Override
            public String createQuery() {
                // nullif(?, 0) sends an id of 0 as NULL, so a new row gets the next id.
                return "INSERT OR REPLACE INTO `favorite`(`id`,`number`,`name`,`description`,`type`,`title`,`isSrc`,`isUpdated`,`retryCount`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, FavoriteRoom value) {
                // Indexes 1 to 9 follow the column list of the INSERT; moving a column there means
                // renumbering every bind below it.
                stmt.bindLong(1, value.id);
                if (value.number == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.number);
                }
                if (value.name == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.name);
                }
                if (value.description == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.description);
                }
                if (value.type == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.type);
                }
                if (value.title == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.title);
                }
                // Booleans go in as 1 for true and 0 for false, the form __query reads back with
                // != 0; retryCount is bound as a long.
                stmt.bindLong(7, value.isSrc ? 1 : 0);
                stmt.bindLong(8, value.isUpdated ? 1 : 0);
                stmt.bindLong(9, value.retryCount);
            }
        };
        this.__deletionAdapterOfFavoriteRoom = new EntityDeletionOrUpdateAdapter<FavoriteRoom>(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM `favorite` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, FavoriteRoom value) {
                // A FavoriteRoom whose id matches no row deletes nothing and raises no error.
                stmt.bindLong(1, value.id);
            }
        };
        this.__updateAdapterOfFavoriteRoom = new EntityDeletionOrUpdateAdapter<FavoriteRoom>(__db) {
            @Override
            public String createQuery() {
                // OR REPLACE is SQLite's conflict rule: if the new values clash with a unique
                // constraint held by another row, that row is removed so the update can go
                // through.
                return "UPDATE OR REPLACE `favorite` SET `id` = ?,`number` = ?,`name` = ?,`description` = ?,`type` = ?,`title` = ?,`isSrc` = ?,`isUpdated` = ?,`retryCount` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, FavoriteRoom value) {
                // Placeholder 1 sets id to the very value that placeholder 10 matches on, so this
                // update never changes a row's id.
                stmt.bindLong(1, value.id);
                if (value.number == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.number);
                }
                if (value.name == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.name);
                }
                if (value.description == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.description);
                }
                if (value.type == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.type);
                }
                if (value.title == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.title);
                }
                stmt.bindLong(7, value.isSrc ? 1 : 0);
                stmt.bindLong(8, value.isUpdated ? 1 : 0);
                stmt.bindLong(9, value.retryCount);
                // The WHERE id is the last placeholder, after the nine SET values; for an object
                // with id 5, both index 1 and index 10 receive 5.
                stmt.bindLong(10, value.id);
            }
        };
        this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM `favorite`";
            }
        };
    }

    @Override
    public List<FavoriteRoom> select() {
        final String _sql = "SELECT * FROM `favorite`";
        // No placeholders, so the pooled query is taken with an argument count of 0; all favorites
        // of every type come back, in no order the SQL fixes.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        return __query(_statement);
    }

    @Override
    public void insert(FavoriteRoom favoriteRoom) {
        // Like the list overload, the single row is written in its own transaction, and a thrown
        // exception leaves the table as it was.
        __db.beginTransaction();
        try {
            __insertionAdapterOfFavoriteRoom.insert(favoriteRoom);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void insert(List<FavoriteRoom> favoriteRoomList) {
        __db.beginTransaction();
        try {
            // Every element is written inside one transaction, so a failure on any element rolls
            // back the ones written before it; an empty list commits with no change.
            __insertionAdapterOfFavoriteRoom.insert(favoriteRoomList);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public List<FavoriteRoom> selectDeposits() {
        // The type string is passed as a parameter, and a row matches only when its stored type
        // equals it; a different spelling stored in type would not be returned by any of these
        // selects.
        final String _sql = "SELECT * FROM `favorite` WHERE `type` = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        _statement.bindString(1, "DEPOSIT");
        return __query(_statement);
    }

    @Override
    public List<FavoriteRoom> selectDepositsByNumber(String number) {
        // Rows must match both type and number; nothing here keeps that pair unique, so several
        // favorites with the same number and type all come back.
        final String _sql = "SELECT * FROM `favorite` WHERE `type` = ? AND `number` = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        _statement.bindString(1, "DEPOSIT");
        // A null number is bound as NULL, which no row equals under =, so the call then returns an
        // empty list rather than the favorites with no number.
        if (number == null) {
            _statement.bindNull(2);
        } else {
            _statement.bindString(2, number);
        }
        return __query(_statement);
    }

    @Override
    public List<FavoriteRoom> selectCards() {
        final String _sql = "SELECT * FROM `favorite` WHERE `type` = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        _statement.bindString(1, "CARD");
        return __query(_statement);
    }

    @Override
    public List<FavoriteRoom> selectCardsByNumber(String number) {
        final String _sql = "SELECT * FROM `favorite` WHERE `type` = ? AND `number` = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        // Same shape as the deposit lookup, with CARD as the first parameter and the caller's
        // number as the second.
        _statement.bindString(1, "CARD");
        if (number == null) {
            _statement.bindNull(2);
        } else {
            _statement.bindString(2, number);
        }
        return __query(_statement);
    }

    @Override
    public List<FavoriteRoom> selectIbans() {
        final String _sql = "SELECT * FROM `favorite` WHERE `type` = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        _statement.bindString(1, "IBAN");
        return __query(_statement);
    }

    @Override
    public List<FavoriteRoom> selectIbansByNumber(String number) {
        final String _sql = "SELECT * FROM `favorite` WHERE `type` = ? AND `number` = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        // IBAN rows are kept apart from CARD and DEPOSIT rows only by this type value, so the same
        // number saved under two types is found by each lookup separately.
        _statement.bindString(1, "IBAN");
        if (number == null) {
            _statement.bindNull(2);
        } else {
            _statement.bindString(2, number);
        }
        return __query(_statement);
    }

    @Override
    public List<FavoriteRoom> selectLoans() {
        final String _sql = "SELECT * FROM `favorite` WHERE `type` = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        _statement.bindString(1, "LOAN");
        return __query(_statement);
    }

    @Override
    public List<FavoriteRoom> selectLoansByNumber(String number) {
        final String _sql = "SELECT * FROM `favorite` WHERE `type` = ? AND `number` = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        // The loan lookup uses the favorite table's own LOAN rows; nothing here reads the loan
        // table.
        _statement.bindString(1, "LOAN");
        if (number == null) {
            _statement.bindNull(2);
        } else {
            _statement.bindString(2, number);
        }
        return __query(_statement);
    }

    @Override
    public List<FavoriteRoom> selectBills() {
        final String _sql = "SELECT * FROM `favorite` WHERE `type` = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        _statement.bindString(1, "BILL");
        return __query(_statement);
    }

    /**
     * Matches on the number column, exactly like the other lookups, with BILL as the type; the
     * favorite's row id is not consulted.
     */
    @Override
    public List<FavoriteRoom> selectBillById(String number) {
        final String _sql = "SELECT * FROM `favorite` WHERE `type` = ? AND `number` = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        _statement.bindString(1, "BILL");
        if (number == null) {
            _statement.bindNull(2);
        } else {
            _statement.bindString(2, number);
        }
        return __query(_statement);
    }

    @Override
    public List<FavoriteRoom> selectGasBills() {
        final String _sql = "SELECT * FROM `favorite` WHERE `type` = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        // BILL_GAS is its own type value, so selectBills returns none of these rows and this
        // method returns no BILL rows.
        _statement.bindString(1, "BILL_GAS");
        return __query(_statement);
    }

    @Override
    public List<FavoriteRoom> selectPlates() {
        final String _sql = "SELECT * FROM `favorite` WHERE `type` = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        _statement.bindString(1, "PLATE");
        return __query(_statement);
    }

    @Override
    public List<FavoriteRoom> selectPlateByNumber(String number) {
        final String _sql = "SELECT * FROM `favorite` WHERE `type` = ? AND `number` = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        // A plate favorite is found by equality on the whole stored number text, so a number
        // written with different spacing or separators does not match.
        _statement.bindString(1, "PLATE");
        if (number == null) {
            _statement.bindNull(2);
        } else {
            _statement.bindString(2, number);
        }
        return __query(_statement);
    }

    @Override
    public List<FavoriteRoom> selectMobiles() {
        final String _sql = "SELECT * FROM `favorite` WHERE `type` = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        _statement.bindString(1, "MOBILE");
        return __query(_statement);
    }

    @Override
    public List<FavoriteRoom> selectMobilesByNumber(String number) {
        final String _sql = "SELECT * FROM `favorite` WHERE `type` = ? AND `number` = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        _statement.bindString(1, "MOBILE");
        if (number == null) {
            _statement.bindNull(2);
        } else {
            _statement.bindString(2, number);
        }
        return __query(_statement);
    }

    @Override
    public List<FavoriteRoom> selectBarcodes() {
        final String _sql = "SELECT * FROM `favorite` WHERE `type` = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        _statement.bindString(1, "BARCODE");
        return __query(_statement);
    }

    @Override
    public List<FavoriteRoom> selectCardServiceCards() {
        final String _sql = "SELECT * FROM `favorite` WHERE `type` = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        // CARDSERVICE_CARD rows are separate from CARD rows, so selectCards and
        // selectCardsByNumber never return them.
        _statement.bindString(1, "CARDSERVICE_CARD");
        return __query(_statement);
    }

    @Override
    public List<FavoriteRoom> selectCardServiceCardsByNumber(String number) {
        final String _sql = "SELECT * FROM `favorite` WHERE `type` = ? AND `number` = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        _statement.bindString(1, "CARDSERVICE_CARD");
        if (number == null) {
            _statement.bindNull(2);
        } else {
            _statement.bindString(2, number);
        }
        return __query(_statement);
    }

    @Override
    public List<FavoriteRoom> selectForSync() {
        // Only these five types are included; rows typed BILL, BILL_GAS, PLATE, BARCODE or
        // CARDSERVICE_CARD are left out of the result.
        final String _sql = "SELECT * FROM `favorite` WHERE `type` IN (?,?,?,?,?)";
        // The argument count passed to acquire must equal the five placeholders bound below.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 5);
        _statement.bindString(1, "CARD");
        _statement.bindString(2, "DEPOSIT");
        _statement.bindString(3, "IBAN");
        _statement.bindString(4, "LOAN");
        _statement.bindString(5, "MOBILE");
        return __query(_statement);
    }

    @Override
    public void delete(FavoriteRoom favoriteRoom) {
        __db.beginTransaction();
        try {
            // The adapter's count of removed rows is not passed on; the method returns nothing
            // whether or not a row was found.
            __deletionAdapterOfFavoriteRoom.handle(favoriteRoom);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void update(FavoriteRoom favoriteRoom) {
        __db.beginTransaction();
        try {
            // Runs the UPDATE with this object's id; if no row has that id, nothing changes and no
            // error is raised.
            __updateAdapterOfFavoriteRoom.handle(favoriteRoom);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void deleteAll() {
        // The statement is acquired before the transaction and released in finally after
        // endTransaction, so it goes back for reuse even when the delete throws.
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

    /**
     * Runs the query and maps each row; the cursor is closed and the query released even when a row
     * fails to map.
     */
    private List<FavoriteRoom> __query(RoomSQLiteQuery _statement) {
        final Cursor _cursor = __db.query(_statement);
        try {
            // Each column index is looked up once before the loop, and getColumnIndexOrThrow
            // throws IllegalArgumentException if the result lacks that column.
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            final int _cursorIndexOfNumber = _cursor.getColumnIndexOrThrow("number");
            final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
            final int _cursorIndexOfDescription = _cursor.getColumnIndexOrThrow("description");
            final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
            final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
            final int _cursorIndexOfIsSrc = _cursor.getColumnIndexOrThrow("isSrc");
            final int _cursorIndexOfIsUpdated = _cursor.getColumnIndexOrThrow("isUpdated");
            final int _cursorIndexOfRetryCount = _cursor.getColumnIndexOrThrow("retryCount");
            // Sized to the row count so the list never has to grow while filling.
            final List<FavoriteRoom> _result = new ArrayList<FavoriteRoom>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                // Only number, name, description and type go through the constructor; id, title,
                // both flags and retryCount are assigned from their columns right after it.
                final FavoriteRoom _item = new FavoriteRoom(_cursor.getString(_cursorIndexOfNumber),
                        _cursor.getString(_cursorIndexOfName),
                        _cursor.getString(_cursorIndexOfDescription),
                        _cursor.getString(_cursorIndexOfType));
                _item.id = _cursor.getInt(_cursorIndexOfId);
                _item.title = _cursor.getString(_cursorIndexOfTitle);
                // A stored 1 reads as true and 0 as false; any other non-zero value would also
                // read as true.
                _item.isSrc = _cursor.getInt(_cursorIndexOfIsSrc) != 0;
                _item.isUpdated = _cursor.getInt(_cursorIndexOfIsUpdated) != 0;
                _item.retryCount = _cursor.getInt(_cursorIndexOfRetryCount);
                _result.add(_item);
            }
            return _result;
        } finally {
            // The cursor is closed before the query object goes back to the pool, even when
            // mapping a row threw.
            _cursor.close();
            _statement.release();
        }
    }
}
