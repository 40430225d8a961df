/*
 * Moves CommentRoom objects into comment rows and back through the one RoomDatabase given to the
 * constructor. The constructor prepares an insert adapter, an update adapter and a shared DELETE,
 * and every later call reuses them. insert, update and deleteAll each run one of them inside a
 * transaction on that database. select builds a pooled query and hands it to __query, which reads
 * each row by column name into a new CommentRoom and returns the query to its pool.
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
 * Maps CommentRoom to the comment table, written by hand in the way Room's processor writes a DAO
 * (the build runs no annotation processing). Each write runs in its own transaction, which commits
 * only when the statement did not throw; every value a query compares with is bound as a parameter.
 */
public class CommentDao_Impl implements CommentDao {
    private final RoomDatabase __db;

    private final EntityInsertionAdapter<CommentRoom> __insertionAdapterOfCommentRoom;

    private final EntityDeletionOrUpdateAdapter<CommentRoom> __updateAdapterOfCommentRoom;

    private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

    /**
     * Builds the adapters and shared statements once; each bind method follows the placeholder
     * order of its query.
     */
    public CommentDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfCommentRoom = new EntityInsertionAdapter<CommentRoom>(__db) {
            @Override
            public String createQuery() {
                // nullif(?, 0) sends an id of 0 as NULL, so a new row gets the next id.
                return "INSERT OR REPLACE INTO `comment`(`id`,`code`,`mobile`,`text`,`reply`) VALUES (nullif(?, 0),?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, CommentRoom value) {
                // A comment read back by select keeps its stored id, for example 5, so inserting
                // it again goes through OR REPLACE onto row 5 instead of adding a second row.
                stmt.bindLong(1, value.id);
                // Each null string field goes through bindNull, so it is stored as SQL NULL and
                // reads back as null.
                if (value.code == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.code);
                }
                if (value.mobile == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.mobile);
                }
                if (value.text == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.text);
                }
                if (value.reply == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.reply);
                }
            }
        };
        // Every column is written, so a field that is null on the object clears the stored value.
        // For example, a comment read by select, given a reply through setReply and passed here,
        // has its row rewritten with the same code, mobile and text plus the new reply.
        this.__updateAdapterOfCommentRoom = new EntityDeletionOrUpdateAdapter<CommentRoom>(__db) {
            @Override
            public String createQuery() {
                return "UPDATE OR REPLACE `comment` SET `id` = ?,`code` = ?,`mobile` = ?,`text` = ?,`reply` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, CommentRoom value) {
                stmt.bindLong(1, value.id);
                if (value.code == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.code);
                }
                if (value.mobile == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.mobile);
                }
                if (value.text == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.text);
                }
                if (value.reply == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.reply);
                }
                // Placeholder 1 sets id and placeholder 6 picks the row, and both come from
                // value.id, so the id never changes. A comment whose id matches no row, such as 0
                // on an unsaved one, updates nothing.
                stmt.bindLong(6, value.id);
            }
        };
        this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM `comment`";
            }
        };
    }

    @Override
    public void insert(CommentRoom commentRoom) {
        // The transaction begins before try, so the finally block only ends one that started; if
        // the insert throws, setTransactionSuccessful is skipped and endTransaction rolls it back.
        __db.beginTransaction();
        try {
            __insertionAdapterOfCommentRoom.insert(commentRoom);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void update(CommentRoom commentRoom) {
        __db.beginTransaction();
        try {
            // handle runs the UPDATE for this one object and its count of changed rows is dropped,
            // so a missing row passes without error.
            __updateAdapterOfCommentRoom.handle(commentRoom);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void deleteAll() {
        // The statement is acquired before the transaction and released only after it ends, so no
        // other caller is handed the shared statement while this one still uses it.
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
    public List<CommentRoom> select() {
        final String _sql = "SELECT * FROM `comment`";
        // The 0 is the number of bind arguments; the pooled query must go back through release,
        // which __query does.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        return __query(_statement);
    }

    /**
     * Runs the query and maps each row; the cursor is closed and the query released even when a row
     * fails to map.
     */
    private List<CommentRoom> __query(RoomSQLiteQuery _statement) {
        final Cursor _cursor = __db.query(_statement);
        try {
            // Columns are found by name once, before the loop, so the mapping does not rely on the
            // column order of SELECT *; a missing column throws before any row is read.
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            final int _cursorIndexOfCode = _cursor.getColumnIndexOrThrow("code");
            final int _cursorIndexOfMobile = _cursor.getColumnIndexOrThrow("mobile");
            final int _cursorIndexOfText = _cursor.getColumnIndexOrThrow("text");
            final int _cursorIndexOfReply = _cursor.getColumnIndexOrThrow("reply");
            // Sized to the row count, so an empty table gives an empty list, not null.
            final List<CommentRoom> _result = new ArrayList<CommentRoom>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final CommentRoom _item = new CommentRoom(_cursor.getString(_cursorIndexOfCode),
                        _cursor.getString(_cursorIndexOfMobile),
                        _cursor.getString(_cursorIndexOfText),
                        _cursor.getString(_cursorIndexOfReply));
                // id is not a constructor parameter, so it is set after the object is built.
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
