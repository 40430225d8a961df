package com.ellevio.mobilebanksina.model.room;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

/**
 * Maps PFMCategoryRoom to the pfmcategory table, written by hand in the way Room's processor writes
 * a DAO (the build runs no annotation processing). Each write runs in its own transaction, which
 * commits only when the statement did not throw; every value a query compares with is bound as a
 * parameter.
 */
public class PFMCategoryDao_Impl implements PFMCategoryDao {
    private final RoomDatabase __db;

    private final EntityInsertionAdapter<PFMCategoryRoom> __insertionAdapterOfPFMCategoryRoom;

    /**
     * Builds the adapters and shared statements once; each bind method follows the placeholder
     * order of its query.
     */
    public PFMCategoryDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfPFMCategoryRoom = new EntityInsertionAdapter<PFMCategoryRoom>(__db) {
            @Override
            public String createQuery() {
                // nullif(?, 0) sends an id of 0 as NULL, so a new row gets the next id.
                return "INSERT OR REPLACE INTO `pfmcategory`(`id`,`title`,`type`,`color`) VALUES (nullif(?, 0),?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, PFMCategoryRoom value) {
                stmt.bindLong(1, value.id);
                if (value.title == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.title);
                }
                if (value.type == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.type);
                }
                if (value.color == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.color);
                }
            }
        };
    }

    @Override
    public void insert(List<PFMCategoryRoom> pFMCategoryRoomList) {
        __db.beginTransaction();
        try {
            __insertionAdapterOfPFMCategoryRoom.insert(pFMCategoryRoomList);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public List<PFMCategoryRoom> select() {
        final String _sql = "SELECT * FROM `pfmcategory`";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        return __query(_statement);
    }

    @Override
    public List<PFMCategoryRoom> selectByType(String type) {
        final String _sql = "SELECT * FROM `pfmcategory` WHERE `type` = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        if (type == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, type);
        }
        return __query(_statement);
    }

    /**
     * Runs the query and maps each row; the cursor is closed and the query released even when a row
     * fails to map.
     */
    private List<PFMCategoryRoom> __query(RoomSQLiteQuery _statement) {
        final Cursor _cursor = __db.query(_statement);
        try {
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
            final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
            final int _cursorIndexOfColor = _cursor.getColumnIndexOrThrow("color");
            final List<PFMCategoryRoom> _result = new ArrayList<PFMCategoryRoom>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final PFMCategoryRoom _item = new PFMCategoryRoom(_cursor.getString(_cursorIndexOfTitle),
                        _cursor.getString(_cursorIndexOfType),
                        _cursor.getString(_cursorIndexOfColor));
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
