/*
 * Writes and reads rows of the branch table for BranchRoom through a RoomDatabase. insert binds
 * each BranchRoom into one reusable INSERT OR REPLACE statement of sixteen placeholders, deleteAll
 * runs a shared DELETE, and both selects pass their RoomSQLiteQuery to __query, which turns every
 * cursor row back into a BranchRoom. The insert's column list, the bind indexes and the order of
 * the arguments given to the BranchRoom constructor line up column for column, so adding or moving
 * a column means changing all three together.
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
 * Maps BranchRoom to the branch table, written by hand in the way Room's processor writes a DAO
 * (the build runs no annotation processing). Each write runs in its own transaction, which commits
 * only when the statement did not throw; every value a query compares with is bound as a parameter.
 */
public class BranchDao_Impl implements BranchDao {
    /**
     * The database that every statement and query here runs on; each write is bracketed by its
     * beginTransaction and endTransaction.
     */
    private final RoomDatabase __db;

    /**
     * Reused for every insert call; it binds and inserts one BranchRoom per element of the list it
     * is given.
     */
    private final EntityInsertionAdapter<BranchRoom> __insertionAdapterOfBranchRoom;

    /**
     * Acquired and released around each deleteAll call instead of being built anew each time.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

    /**
     * Builds the adapters and shared statements once; each bind method follows the placeholder
     * order of its query.
     */
    public BranchDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfBranchRoom = new EntityInsertionAdapter<BranchRoom>(__db) {
            @Override
            public String createQuery() {
                // The id is the row's own key (no AUTOINCREMENT): the inserted id is kept.
                return "INSERT OR REPLACE INTO `branch`(`id`,`name`,`address`,`code`,`managerName`,`telephone`,`fax`,`telephoneBank`,`activity`,`longitude`,`latitude`,`postalCode`,`zoneTitle`,`hasAniCard`,`hasQueueSystem`,`cityId`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, BranchRoom value) {
                // id, code, activity, postalCode and cityId are ints, bound as longs with no null
                // case, since a primitive field is never null.
                stmt.bindLong(1, value.id);
                // For each String column a null field stores SQL NULL through bindNull rather than
                // being handed to bindString.
                if (value.name == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.name);
                }
                if (value.address == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.address);
                }
                stmt.bindLong(4, value.code);
                if (value.managerName == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.managerName);
                }
                if (value.telephone == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.telephone);
                }
                if (value.fax == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.fax);
                }
                if (value.telephoneBank == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.telephoneBank);
                }
                stmt.bindLong(9, value.activity);
                if (value.longitude == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, value.longitude);
                }
                if (value.latitude == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindString(11, value.latitude);
                }
                stmt.bindLong(12, value.postalCode);
                if (value.zoneTitle == null) {
                    stmt.bindNull(13);
                } else {
                    stmt.bindString(13, value.zoneTitle);
                }
                // Booleans are stored as 1 or 0; __query reads any nonzero value back as true.
                stmt.bindLong(14, value.hasAniCard ? 1 : 0);
                stmt.bindLong(15, value.hasQueueSystem ? 1 : 0);
                stmt.bindLong(16, value.cityId);
            }
        };
        this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM `branch`";
            }
        };
    }

    @Override
    public void insert(List<BranchRoom> branchRoomList) {
        // The whole list goes in under one transaction: if, say, the second of three branches
        // throws, setTransactionSuccessful is skipped and endTransaction rolls back the first as
        // well, so none of the three is kept.
        __db.beginTransaction();
        try {
            // Because of OR REPLACE, a branch whose id is already stored overwrites that row, and
            // two entries with the same id in one list leave the later one.
            __insertionAdapterOfBranchRoom.insert(branchRoomList);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void deleteAll() {
        // Acquired before the transaction begins so that the finally block can release it even
        // when the delete throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            // Runs on every path, success or failure, so the shared statement is always handed
            // back for the next call.
            __preparedStmtOfDeleteAll.release(_stmt);
        }
    }

    @Override
    public List<BranchRoom> select() {
        // No placeholders, hence zero arguments; there is no ORDER BY, so rows come back in
        // whatever order SQLite returns them.
        return __query(RoomSQLiteQuery.acquire("SELECT * FROM `branch`", 0));
    }

    @Override
    public List<BranchRoom> selectById(String id) {
        final String _sql = "SELECT * FROM `branch` WHERE `id` = ?";
        // The query has one placeholder, bound at index 1 just below.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        // A null id binds NULL, and `id` = NULL is never true in SQL, so this returns an empty
        // list.
        if (id == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, id);
        }
        return __query(_statement);
    }

    /**
     * Runs the query and maps each row; the cursor is closed and the query released even when a row
     * fails to map.
     */
    private List<BranchRoom> __query(RoomSQLiteQuery _statement) {
        final Cursor _cursor = __db.query(_statement);
        try {
            // Column indexes are looked up by name once, before the loop, so rows map correctly
            // whatever column order SELECT * yields; a missing column throws here, and the finally
            // block still closes the cursor.
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
            final int _cursorIndexOfAddress = _cursor.getColumnIndexOrThrow("address");
            final int _cursorIndexOfCode = _cursor.getColumnIndexOrThrow("code");
            final int _cursorIndexOfManagerName = _cursor.getColumnIndexOrThrow("managerName");
            final int _cursorIndexOfTelephone = _cursor.getColumnIndexOrThrow("telephone");
            final int _cursorIndexOfFax = _cursor.getColumnIndexOrThrow("fax");
            final int _cursorIndexOfTelephoneBank = _cursor.getColumnIndexOrThrow("telephoneBank");
            final int _cursorIndexOfActivity = _cursor.getColumnIndexOrThrow("activity");
            final int _cursorIndexOfLongitude = _cursor.getColumnIndexOrThrow("longitude");
            final int _cursorIndexOfLatitude = _cursor.getColumnIndexOrThrow("latitude");
            final int _cursorIndexOfPostalCode = _cursor.getColumnIndexOrThrow("postalCode");
            final int _cursorIndexOfZoneTitle = _cursor.getColumnIndexOrThrow("zoneTitle");
            final int _cursorIndexOfHasAniCard = _cursor.getColumnIndexOrThrow("hasAniCard");
            final int _cursorIndexOfHasQueueSystem = _cursor.getColumnIndexOrThrow("hasQueueSystem");
            final int _cursorIndexOfCityId = _cursor.getColumnIndexOrThrow("cityId");
            // Sized to the row count; with no matching rows the loop never runs and an empty list,
            // not null, is returned.
            final List<BranchRoom> _result = new ArrayList<BranchRoom>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                // Arguments follow the insert's column order, with the two flag columns turned
                // back into booleans.
                final BranchRoom _item = new BranchRoom(_cursor.getInt(_cursorIndexOfId),
                        _cursor.getString(_cursorIndexOfName),
                        _cursor.getString(_cursorIndexOfAddress),
                        _cursor.getInt(_cursorIndexOfCode),
                        _cursor.getString(_cursorIndexOfManagerName),
                        _cursor.getString(_cursorIndexOfTelephone),
                        _cursor.getString(_cursorIndexOfFax),
                        _cursor.getString(_cursorIndexOfTelephoneBank),
                        _cursor.getInt(_cursorIndexOfActivity),
                        _cursor.getString(_cursorIndexOfLongitude),
                        _cursor.getString(_cursorIndexOfLatitude),
                        _cursor.getInt(_cursorIndexOfPostalCode),
                        _cursor.getString(_cursorIndexOfZoneTitle),
                        _cursor.getInt(_cursorIndexOfHasAniCard) != 0,
                        _cursor.getInt(_cursorIndexOfHasQueueSystem) != 0,
                        _cursor.getInt(_cursorIndexOfCityId));
                _result.add(_item);
            }
            return _result;
        } finally {
            // After this, release returns the RoomSQLiteQuery to Room's pool for reuse, so
            // _statement must not be used again.
            _cursor.close();
            _statement.release();
        }
    }
}
