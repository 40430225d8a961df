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
 * Maps ContactRoom to the contact table, written by hand in the way Room's processor writes a DAO
 * (the build runs no annotation processing). Each write runs in its own transaction, which commits
 * only when the statement did not throw; every value a query compares with is bound as a parameter.
 */
public class ContactDao_Impl implements ContactDao {
    private final RoomDatabase __db;

    private final EntityInsertionAdapter<ContactRoom> __insertionAdapterOfContactRoom;

    private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

    /**
     * Builds the adapters and shared statements once; each bind method follows the placeholder
     * order of its query.
     */
    public ContactDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfContactRoom = new EntityInsertionAdapter<ContactRoom>(__db) {
            @Override
            public String createQuery() {
                // nullif(?, 0) sends an id of 0 as NULL, so a new row gets the next id.
                return "INSERT OR REPLACE INTO `contact`(`id`,`uid`,`name`,`family`,`email`,`phone`) VALUES (nullif(?, 0),?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, ContactRoom value) {
                stmt.bindLong(1, value.id);
                if (value.uid == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.uid);
                }
                if (value.name == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.name);
                }
                if (value.family == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.family);
                }
                if (value.email == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.email);
                }
                if (value.phone == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.phone);
                }
            }
        };
        this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM `contact`";
            }
        };
    }

    @Override
    public void insert(List<ContactRoom> contactRoomList) {
        __db.beginTransaction();
        try {
            __insertionAdapterOfContactRoom.insert(contactRoomList);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void deleteAll() {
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
    public List<ContactRoom> select() {
        final String _sql = "SELECT * FROM `contact`";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        return __query(_statement);
    }

    @Override
    public List<ContactRoom> selectById(String uid) {
        final String _sql = "SELECT * FROM `contact` WHERE `uid` = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        if (uid == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, uid);
        }
        return __query(_statement);
    }

    /**
     * Runs the query and maps each row; the cursor is closed and the query released even when a row
     * fails to map.
     */
    private List<ContactRoom> __query(RoomSQLiteQuery _statement) {
        final Cursor _cursor = __db.query(_statement);
        try {
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            final int _cursorIndexOfUid = _cursor.getColumnIndexOrThrow("uid");
            final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
            final int _cursorIndexOfFamily = _cursor.getColumnIndexOrThrow("family");
            final int _cursorIndexOfEmail = _cursor.getColumnIndexOrThrow("email");
            final int _cursorIndexOfPhone = _cursor.getColumnIndexOrThrow("phone");
            final List<ContactRoom> _result = new ArrayList<ContactRoom>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final ContactRoom _item = new ContactRoom(_cursor.getString(_cursorIndexOfUid),
                        _cursor.getString(_cursorIndexOfName),
                        _cursor.getString(_cursorIndexOfFamily),
                        _cursor.getString(_cursorIndexOfEmail),
                        _cursor.getString(_cursorIndexOfPhone));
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
