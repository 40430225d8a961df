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
 * Maps CityRoom to the city table, written by hand in the way Room's processor writes a DAO (the
 * build runs no annotation processing). Each write runs in its own transaction, which commits only
 * when the statement did not throw; every value a query compares with is bound as a parameter.
 */
public class CityDao_Impl implements CityDao {
    private final RoomDatabase __db;

    private final EntityInsertionAdapter<CityRoom> __insertionAdapterOfCityRoom;

    private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

    /**
     * Builds the adapters and shared statements once; each bind method follows the placeholder
     * order of its query.
     */
    public CityDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfCityRoom = new EntityInsertionAdapter<CityRoom>(__db) {
            @Override
            public String createQuery() {
                // The id is the row's own key (no AUTOINCREMENT): the inserted id is kept.
                return "INSERT OR REPLACE INTO `city`(`id`,`name`,`stateId`) VALUES (?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, CityRoom value) {
                stmt.bindLong(1, value.id);
                if (value.name == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.name);
                }
                stmt.bindLong(3, value.stateId);
            }
        };
        this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM `city`";
            }
        };
    }

    @Override
    public void insert(List<CityRoom> cityRoomList) {
        __db.beginTransaction();
        try {
            __insertionAdapterOfCityRoom.insert(cityRoomList);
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
    public List<CityRoom> selectById(int id) {
        final String _sql = "SELECT * FROM `city` WHERE `id` = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        _statement.bindLong(1, id);
        return __query(_statement);
    }

    /**
     * Runs the query and maps each row; the cursor is closed and the query released even when a row
     * fails to map.
     */
    private List<CityRoom> __query(RoomSQLiteQuery _statement) {
        final Cursor _cursor = __db.query(_statement);
        try {
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
            final int _cursorIndexOfStateId = _cursor.getColumnIndexOrThrow("stateId");
            final List<CityRoom> _result = new ArrayList<CityRoom>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final CityRoom _item = new CityRoom(_cursor.getInt(_cursorIndexOfId),
                        _cursor.getString(_cursorIndexOfName),
                        _cursor.getInt(_cursorIndexOfStateId));
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
}
