/*
 * Stores and reads deposit rows through one RoomDatabase. The constructor prepares an insert
 * adapter, a delete adapter, an update adapter and a shared delete-all statement. Each write
 * method wraps one of these in begin, mark-successful and end calls on the database. Each select
 * builds a RoomSQLiteQuery, binds its fixed codes and its argument, and hands it to __query, which
 * turns every row into a DepositRoom with its id filled in.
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
 * Maps DepositRoom to the deposit table, written by hand in the way Room's processor writes a DAO
 * (the build runs no annotation processing). Each write runs in its own transaction, which commits
 * only when the statement did not throw; every value a query compares with is bound as a parameter.
 */
public class DepositDao_Impl implements DepositDao {
    /**
     * Every method uses it: writes open their transactions on it, and all selects run through its
     * query method.
     */
    private final RoomDatabase __db;

    /**
     * INSERT OR REPLACE makes a conflicting row be overwritten instead of failing the insert.
     * Because an id of 0 becomes NULL, a list of new objects adds fresh rows rather than replacing
     * existing ones.
     */
    private final EntityInsertionAdapter<DepositRoom> __insertionAdapterOfDepositRoom;

    /**
     * Matches by id only, so it deletes nothing for a DepositRoom whose id does not match any row.
     */
    private final EntityDeletionOrUpdateAdapter<DepositRoom> __deletionAdapterOfDepositRoom;

    /**
     * Rewrites every column of the row that has the object's id; OR REPLACE removes any other row
     * the new values would conflict with.
     */
    private final EntityDeletionOrUpdateAdapter<DepositRoom> __updateAdapterOfDepositRoom;

    /**
     * A single statement object that deleteAll borrows and returns on each call, so the SQL is not
     * prepared again every time.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

    /**
     * Builds the adapters and shared statements once; each bind method follows the placeholder
     * order of its query.
     */
    public DepositDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        // Placeholders 1 to 15 follow the column list of the INSERT, so a new column must be added
        // to the query and to bind at the same position.
        this.__insertionAdapterOfDepositRoom = new EntityInsertionAdapter<DepositRoom>(__db) {
            @Override
            public String createQuery() {
                // nullif(?, 0) sends an id of 0 as NULL, so a new row gets the next id.
                return "INSERT OR REPLACE INTO `deposit`(`id`,`choosen`,`number`,`type`,`availableBalance`,`balance`,`currency`,`group`,`openningBranch`,`openningDate`,`owner`,`shaba`,`status`,`isPfmEnabled`,`pfmStartDate`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, DepositRoom value) {
                // Binding 0 here is what nullif turns into NULL.
                stmt.bindLong(1, value.id);
                // Booleans are stored as 1 or 0, which is why selectChosen binds 1 and __query
                // reads any non-zero value as true.
                stmt.bindLong(2, value.choosen ? 1 : 0);
                // A null field is written with bindNull, giving SQL NULL; bindString is used only
                // for values that are present.
                if (value.number == null) {
                    stmt.bindNull(3);
                } else {
                    // The number is written exactly as held on the object, which is already
                    // encrypted; this class neither encrypts nor decrypts.
                    stmt.bindString(3, value.number);
                }
                if (value.type == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.type);
                }
                if (value.availableBalance == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.availableBalance);
                }
                if (value.balance == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.balance);
                }
                if (value.currency == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.currency);
                }
                if (value.group == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.group);
                }
                if (value.openningBranch == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.openningBranch);
                }
                if (value.openningDate == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, value.openningDate);
                }
                if (value.owner == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindString(11, value.owner);
                }
                if (value.shaba == null) {
                    stmt.bindNull(12);
                } else {
                    stmt.bindString(12, value.shaba);
                }
                if (value.status == null) {
                    stmt.bindNull(13);
                } else {
                    stmt.bindString(13, value.status);
                }
                // The int is stored unchanged; selectPfmEnableds matches only 1, so a stored 2
                // would be kept but never returned by it.
                stmt.bindLong(14, value.isPfmEnabled);
                if (value.pfmStartDate == null) {
                    stmt.bindNull(15);
                } else {
                    stmt.bindString(15, value.pfmStartDate);
                }
            }
        };
        // Binds only the id; no other field affects which row goes.
        this.__deletionAdapterOfDepositRoom = new EntityDeletionOrUpdateAdapter<DepositRoom>(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM `deposit` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, DepositRoom value) {
                stmt.bindLong(1, value.id);
            }
        };
        // The SET list uses the same 15 positions as the insert, plus a 16th for the WHERE clause.
        this.__updateAdapterOfDepositRoom = new EntityDeletionOrUpdateAdapter<DepositRoom>(__db) {
            @Override
            public String createQuery() {
                return "UPDATE OR REPLACE `deposit` SET `id` = ?,`choosen` = ?,`number` = ?,`type` = ?,`availableBalance` = ?,`balance` = ?,`currency` = ?,`group` = ?,`openningBranch` = ?,`openningDate` = ?,`owner` = ?,`shaba` = ?,`status` = ?,`isPfmEnabled` = ?,`pfmStartDate` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, DepositRoom value) {
                // The id is set to itself here and also picks the row at position 16, so an update
                // never changes a row's id.
                stmt.bindLong(1, value.id);
                stmt.bindLong(2, value.choosen ? 1 : 0);
                if (value.number == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.number);
                }
                if (value.type == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.type);
                }
                if (value.availableBalance == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.availableBalance);
                }
                if (value.balance == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.balance);
                }
                if (value.currency == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.currency);
                }
                if (value.group == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.group);
                }
                if (value.openningBranch == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.openningBranch);
                }
                if (value.openningDate == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, value.openningDate);
                }
                if (value.owner == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindString(11, value.owner);
                }
                if (value.shaba == null) {
                    stmt.bindNull(12);
                } else {
                    stmt.bindString(12, value.shaba);
                }
                if (value.status == null) {
                    stmt.bindNull(13);
                } else {
                    stmt.bindString(13, value.status);
                }
                stmt.bindLong(14, value.isPfmEnabled);
                if (value.pfmStartDate == null) {
                    stmt.bindNull(15);
                } else {
                    stmt.bindString(15, value.pfmStartDate);
                }
                // For an object never read back (id 0), no row matches and the update writes
                // nothing.
                stmt.bindLong(16, value.id);
            }
        };
        // The text is fixed and has no parameters, so one prepared statement can serve every call.
        this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM `deposit`";
            }
        };
    }

    @Override
    public void insert(List<DepositRoom> depositRoomList) {
        // The whole list goes in one transaction: if any row throws, none of the list is
        // committed.
        __db.beginTransaction();
        try {
            __insertionAdapterOfDepositRoom.insert(depositRoomList);
            // Reached only when the write did not throw; endTransaction in finally then commits,
            // or rolls back when this line was skipped.
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void delete(DepositRoom depositRoom) {
        __db.beginTransaction();
        try {
            __deletionAdapterOfDepositRoom.handle(depositRoom);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void update(DepositRoom depositRoom) {
        __db.beginTransaction();
        try {
            __updateAdapterOfDepositRoom.handle(depositRoom);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void deleteAll() {
        // Acquired before the transaction and released after it ends, inside finally, so the
        // shared statement is returned even when the delete fails.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
        __db.beginTransaction();
        try {
            // Removes every row, whether chosen, PFM-enabled or neither.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteAll.release(_stmt);
        }
    }

    @Override
    public List<DepositRoom> selectChosen() {
        // choosen is compared with the integer 1, matching how the adapters store true.
        final String _sql = "SELECT * FROM `deposit` WHERE `choosen` = ?";
        // The argument count given to acquire must equal the number of placeholders; __query
        // releases the query when it is done.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        _statement.bindLong(1, 1);
        return __query(_statement);
    }

    @Override
    public List<DepositRoom> selectChosenExceptLongs() {
        // The IS NULL test is needed because in SQL NULL <> 'LONG_ACCOUNT' yields NULL, not true;
        // without it, chosen deposits with no group would be dropped.
        final String _sql = "SELECT * FROM `deposit` WHERE `choosen` = ? AND (`group` IS NULL OR `group` <> ?)";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        _statement.bindLong(1, 1);
        _statement.bindString(2, "LONG_ACCOUNT");
        return __query(_statement);
    }

    @Override
    public List<DepositRoom> selectChosenActualsByStatus(String status) {
        // Same text as selectChosenLegalsByStatus; only the group code bound at position 2
        // differs.
        final String _sql = "SELECT * FROM `deposit` WHERE `choosen` = ? AND `group` = ? AND `status` = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
        _statement.bindLong(1, 1);
        _statement.bindString(2, "ACTUAL");
        // A null status binds NULL, and `status` = NULL is never true in SQL, so null returns an
        // empty list, not rows lacking a status.
        if (status == null) {
            _statement.bindNull(3);
        } else {
            _statement.bindString(3, status);
        }
        return __query(_statement);
    }

    @Override
    public List<DepositRoom> selectChosenLegalsByStatus(String status) {
        final String _sql = "SELECT * FROM `deposit` WHERE `choosen` = ? AND `group` = ? AND `status` = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
        _statement.bindLong(1, 1);
        _statement.bindString(2, "LEGAL");
        // As with the ACTUAL query, a null status matches no row.
        if (status == null) {
            _statement.bindNull(3);
        } else {
            _statement.bindString(3, status);
        }
        return __query(_statement);
    }

    @Override
    public List<DepositRoom> selectByStatus(String status) {
        // No choosen condition, so hidden deposits are returned too.
        final String _sql = "SELECT * FROM `deposit` WHERE `status` = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        if (status == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, status);
        }
        return __query(_statement);
    }

    @Override
    public List<DepositRoom> selectByNumber(String number) {
        // The caller must pass the encrypted form; a plain number finds no match unless the row
        // was stored unencrypted.
        final String _sql = "SELECT * FROM `deposit` WHERE `number` = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        if (number == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, number);
        }
        return __query(_statement);
    }

    @Override
    public List<DepositRoom> selectPfmEnableds() {
        // Matches isPfmEnabled equal to 1 exactly; choosen is not checked.
        final String _sql = "SELECT * FROM `deposit` WHERE `isPfmEnabled` = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        _statement.bindLong(1, 1);
        return __query(_statement);
    }

    /**
     * Runs the query and maps each row; the cursor is closed and the query released even when a row
     * fails to map.
     */
    private List<DepositRoom> __query(RoomSQLiteQuery _statement) {
        // Runs outside any transaction, so the rows reflect whatever has been committed at that
        // moment.
        final Cursor _cursor = __db.query(_statement);
        try {
            // getColumnIndexOrThrow throws IllegalArgumentException for a missing column, so a
            // table lacking any of these columns fails before a single row is read.
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            final int _cursorIndexOfChoosen = _cursor.getColumnIndexOrThrow("choosen");
            final int _cursorIndexOfNumber = _cursor.getColumnIndexOrThrow("number");
            final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
            final int _cursorIndexOfAvailableBalance = _cursor.getColumnIndexOrThrow("availableBalance");
            final int _cursorIndexOfBalance = _cursor.getColumnIndexOrThrow("balance");
            final int _cursorIndexOfCurrency = _cursor.getColumnIndexOrThrow("currency");
            final int _cursorIndexOfGroup = _cursor.getColumnIndexOrThrow("group");
            final int _cursorIndexOfOpenningBranch = _cursor.getColumnIndexOrThrow("openningBranch");
            final int _cursorIndexOfOpenningDate = _cursor.getColumnIndexOrThrow("openningDate");
            final int _cursorIndexOfOwner = _cursor.getColumnIndexOrThrow("owner");
            final int _cursorIndexOfShaba = _cursor.getColumnIndexOrThrow("shaba");
            final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
            final int _cursorIndexOfIsPfmEnabled = _cursor.getColumnIndexOrThrow("isPfmEnabled");
            final int _cursorIndexOfPfmStartDate = _cursor.getColumnIndexOrThrow("pfmStartDate");
            // getCount sizes the list up front; the loop then adds one item per row.
            final List<DepositRoom> _result = new ArrayList<DepositRoom>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                // The constructor takes every column but id, in table order; choosen is true for
                // any non-zero stored value.
                final DepositRoom _item = new DepositRoom(_cursor.getInt(_cursorIndexOfChoosen) != 0,
                        _cursor.getString(_cursorIndexOfNumber),
                        _cursor.getString(_cursorIndexOfType),
                        _cursor.getString(_cursorIndexOfAvailableBalance),
                        _cursor.getString(_cursorIndexOfBalance),
                        _cursor.getString(_cursorIndexOfCurrency),
                        _cursor.getString(_cursorIndexOfGroup),
                        _cursor.getString(_cursorIndexOfOpenningBranch),
                        _cursor.getString(_cursorIndexOfOpenningDate),
                        _cursor.getString(_cursorIndexOfOwner),
                        _cursor.getString(_cursorIndexOfShaba),
                        _cursor.getString(_cursorIndexOfStatus),
                        _cursor.getInt(_cursorIndexOfIsPfmEnabled),
                        _cursor.getString(_cursorIndexOfPfmStartDate));
                // Set after construction because the constructor has no id parameter; without
                // this, update and delete on the returned objects would match no row.
                _item.id = _cursor.getInt(_cursorIndexOfId);
                _result.add(_item);
            }
            // An empty list, not null, when no row matched.
            return _result;
        } finally {
            // Closing the cursor before releasing the query keeps the query unused while the
            // cursor still reads from it.
            _cursor.close();
            _statement.release();
        }
    }
}
