/*
 * Stores lists of ContactDetailRoom rows in the contactdetail table and reads them back, either
 * whole or filtered on one column. The constructor prepares an insert adapter and a shared DELETE
 * on the given database, and insert and deleteAll each run inside a transaction on it. The select
 * methods differ only in their SQL and the one string they bind. Each passes its pooled query to
 * __query, which maps the rows and returns the query to its pool.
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
 * Maps ContactDetailRoom to the contactdetail table, written by hand in the way Room's processor
 * writes a DAO (the build runs no annotation processing). Each write runs in its own transaction,
 * which commits only when the statement did not throw; every value a query compares with is bound
 * as a parameter.
 */
public class ContactDetailDao_Impl implements ContactDetailDao {
    private final RoomDatabase __db;

    private final EntityInsertionAdapter<ContactDetailRoom> __insertionAdapterOfContactDetailRoom;

    private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

    /**
     * Builds the adapters and shared statements once; each bind method follows the placeholder
     * order of its query.
     */
    public ContactDetailDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        // Seven placeholders follow the column order id, contactId, uid, type, value, title,
        // description. The bind calls below must keep that order, because a swap would, for
        // example, store the uid in contactId with no error raised.
        this.__insertionAdapterOfContactDetailRoom = new EntityInsertionAdapter<ContactDetailRoom>(__db) {
            @Override
            public String createQuery() {
                // nullif(?, 0) sends an id of 0 as NULL, so a new row gets the next id.
                return "INSERT OR REPLACE INTO `contactdetail`(`id`,`contactId`,`uid`,`type`,`value`,`title`,`description`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, ContactDetailRoom value) {
                // A new detail carries id 0, which nullif turns into NULL so the table assigns the
                // id; a detail read back keeps its stored id, so inserting it again replaces that
                // row.
                stmt.bindLong(1, value.id);
                if (value.contactId == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.contactId);
                }
                if (value.uid == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.uid);
                }
                // type is stored as the raw string on the object; getType in ContactDetailRoom
                // turns a missing or unknown name into null when it is read back.
                if (value.type == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.type);
                }
                if (value.value == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.value);
                }
                if (value.title == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.title);
                }
                if (value.description == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.description);
                }
            }
        };
        // A single compiled DELETE, shared by every deleteAll call: acquire hands it out and
        // release returns it for reuse.
        this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM `contactdetail`";
            }
        };
    }

    @Override
    public void insert(List<ContactDetailRoom> contactDetailRoomList) {
        // The whole list goes in under one transaction. If any row throws, endTransaction runs
        // without the success mark and nothing from the list is kept; an empty list commits with
        // no change.
        __db.beginTransaction();
        try {
            __insertionAdapterOfContactDetailRoom.insert(contactDetailRoomList);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void deleteAll() {
        // The statement is acquired before the transaction and released only after it ends, so it
        // is not passed to another caller while still in use.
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
    public List<ContactDetailRoom> select() {
        final String _sql = "SELECT * FROM `contactdetail`";
        // The 0 is the number of bind arguments, since this query has no placeholder.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        return __query(_statement);
    }

    @Override
    public List<ContactDetailRoom> selectById(String uid) {
        final String _sql = "SELECT * FROM `contactdetail` WHERE `uid` = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        // Binding null makes the condition uid = NULL, which SQL never counts as true, so a null
        // uid returns an empty list rather than the rows that have no uid.
        if (uid == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, uid);
        }
        return __query(_statement);
    }

    @Override
    public List<ContactDetailRoom> selectByIdContact(String contactId) {
        // This matches the contact's uid string kept in contactId, not the contact's local id
        // column.
        final String _sql = "SELECT * FROM `contactdetail` WHERE `contactId` = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        if (contactId == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, contactId);
        }
        return __query(_statement);
    }

    @Override
    public List<ContactDetailRoom> selectByType(String type) {
        // type must be a ContactDetailType name() such as CARD; the Persian label from toString
        // would match no row.
        final String _sql = "SELECT * FROM `contactdetail` WHERE `type` = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        if (type == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, type);
        }
        return __query(_statement);
    }

    @Override
    public List<ContactDetailRoom> selectByValue(String value) {
        // This is an equality test on the whole stored value with no pattern matching, so a value
        // that differs in any character finds nothing.
        final String _sql = "SELECT * FROM `contactdetail` WHERE `value` = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        if (value == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, value);
        }
        return __query(_statement);
    }

    /**
     * Runs the query and maps each row; the cursor is closed and the query released even when a row
     * fails to map.
     */
    private List<ContactDetailRoom> __query(RoomSQLiteQuery _statement) {
        // The cursor is opened before try, so finally only closes a cursor that exists.
        final Cursor _cursor = __db.query(_statement);
        try {
            // Columns are found by name once, before the loop, so the column order of SELECT *
            // does not matter; a missing column throws before any row is read.
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            final int _cursorIndexOfContactId = _cursor.getColumnIndexOrThrow("contactId");
            final int _cursorIndexOfUid = _cursor.getColumnIndexOrThrow("uid");
            final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
            final int _cursorIndexOfValue = _cursor.getColumnIndexOrThrow("value");
            final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
            final int _cursorIndexOfDescription = _cursor.getColumnIndexOrThrow("description");
            final List<ContactDetailRoom> _result = new ArrayList<ContactDetailRoom>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                // Each getString feeds the constructor parameter of the same name; a NULL column
                // arrives as null.
                final ContactDetailRoom _item = new ContactDetailRoom(_cursor.getString(_cursorIndexOfContactId),
                        _cursor.getString(_cursorIndexOfUid),
                        _cursor.getString(_cursorIndexOfType),
                        _cursor.getString(_cursorIndexOfValue),
                        _cursor.getString(_cursorIndexOfTitle),
                        _cursor.getString(_cursorIndexOfDescription));
                // id is not a constructor parameter, so it is set after the object is built.
                _item.id = _cursor.getInt(_cursorIndexOfId);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            // release returns the query to a shared pool, so the query must not be touched after
            // __query returns.
            _statement.release();
        }
    }
}
