/*
 * Stores Paya transfers in the paya table and reads them back per deposit. The constructor builds
 * one insertion adapter and one shared DELETE statement on the given RoomDatabase. insert and
 * deleteAll each wrap their statement in a transaction. selectByDeposit binds the deposit number
 * and passes the query to __query, which turns every row into a PayaRoom. The column order in the
 * INSERT, in bind and in the PayaRoom constructor call must agree, because values go to
 * placeholders by position and rows go to constructor arguments by order.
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
 * Maps PayaRoom to the paya table, written by hand in the way Room's processor writes a DAO (the
 * build runs no annotation processing). Each write runs in its own transaction, which commits only
 * when the statement did not throw; every value a query compares with is bound as a parameter.
 */
public class PayaDao_Impl implements PayaDao {
    /**
     * Database on which every method opens its transactions and runs its queries; the adapters
     * built in the constructor share it.
     */
    private final RoomDatabase __db;

    /**
     * Binds one PayaRoom per INSERT OR REPLACE; with that conflict clause, a row whose id already
     * exists is replaced as a whole, not merged.
     */
    private final EntityInsertionAdapter<PayaRoom> __insertionAdapterOfPayaRoom;

    /**
     * Compiled DELETE of every paya row, acquired and released around each deleteAll call.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

    /**
     * Builds the adapters and shared statements once; each bind method follows the placeholder
     * order of its query.
     */
    public PayaDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfPayaRoom = new EntityInsertionAdapter<PayaRoom>(__db) {
            @Override
            public String createQuery() {
                // nullif(?, 0) sends an id of 0 as NULL, so a new row gets the next id.
                return "INSERT OR REPLACE INTO `paya`(`id`,`transferDescription`,`referenceId`,`status`,`cancelable`,`registerDate`,`deposit_number`,`uid`,`src_iban`,`dest_iban`,`amount`,`issueDate`,`factorNumber`,`iban_owner`,`description`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, PayaRoom value) {
                // Placeholder 1 is the id, and positions 2 to 15 follow the column list of
                // createQuery one to one, so a column added to the query needs its bind at the
                // same position here.
                stmt.bindLong(1, value.id);
                // Each text column binds NULL for a null field, because bindString does not accept
                // null.
                if (value.transferDescription == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.transferDescription);
                }
                if (value.referenceId == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.referenceId);
                }
                if (value.status == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.status);
                }
                // SQLite has no boolean type, so cancelable is stored as 1 or 0; __query turns any
                // non-zero value back into true.
                stmt.bindLong(5, value.cancelable ? 1 : 0);
                if (value.registerDate == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.registerDate);
                }
                if (value.deposit_number == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.deposit_number);
                }
                if (value.uid == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.uid);
                }
                if (value.src_iban == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.src_iban);
                }
                if (value.dest_iban == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, value.dest_iban);
                }
                if (value.amount == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindString(11, value.amount);
                }
                if (value.issueDate == null) {
                    stmt.bindNull(12);
                } else {
                    stmt.bindString(12, value.issueDate);
                }
                if (value.factorNumber == null) {
                    stmt.bindNull(13);
                } else {
                    stmt.bindString(13, value.factorNumber);
                }
                if (value.iban_owner == null) {
                    stmt.bindNull(14);
                } else {
                    stmt.bindString(14, value.iban_owner);
                }
                if (value.description == null) {
                    stmt.bindNull(15);
                } else {
                    stmt.bindString(15, value.description);
                }
            }
        };
        // Built once here and reused by each deleteAll through acquire and release.
        this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM `paya`";
            }
        };
    }

    @Override
    public void insert(List<PayaRoom> payaRoomList) {
        // Binds and runs one INSERT per list element inside this single transaction, so either all
        // of them are kept or, if any throws, none are; an empty list commits nothing.
        __db.beginTransaction();
        try {
            __insertionAdapterOfPayaRoom.insert(payaRoomList);
            // Reached only when every insert returned; without it, endTransaction rolls the whole
            // batch back.
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void deleteAll() {
        // Acquired before the transaction starts and given back in finally after endTransaction,
        // so the shared statement is returned even when the delete throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
        __db.beginTransaction();
        try {
            // The count of deleted rows is dropped; deleteAll returns nothing either way.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteAll.release(_stmt);
        }
    }

    @Override
    public List<PayaRoom> selectByDeposit(String depositNumber) {
        final String _sql = "SELECT * FROM `paya` WHERE `deposit_number` = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        // A null deposit number binds NULL, and "deposit_number = NULL" is never true in SQL, so
        // the result is an empty list, not the rows that have no deposit number.
        if (depositNumber == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, depositNumber);
        }
        return __query(_statement);
    }

    /**
     * Runs the query and maps each row; the cursor is closed and the query released even when a row
     * fails to map.
     */
    private List<PayaRoom> __query(RoomSQLiteQuery _statement) {
        // Each getColumnIndexOrThrow runs once before the loop and throws IllegalArgumentException
        // when the result has no such column, so a renamed column fails here instead of filling
        // the wrong field.
        final Cursor _cursor = __db.query(_statement);
        try {
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            final int _cursorIndexOfTransferDescription = _cursor.getColumnIndexOrThrow("transferDescription");
            final int _cursorIndexOfReferenceId = _cursor.getColumnIndexOrThrow("referenceId");
            final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
            final int _cursorIndexOfCancelable = _cursor.getColumnIndexOrThrow("cancelable");
            final int _cursorIndexOfRegisterDate = _cursor.getColumnIndexOrThrow("registerDate");
            final int _cursorIndexOfDepositNumber = _cursor.getColumnIndexOrThrow("deposit_number");
            final int _cursorIndexOfUid = _cursor.getColumnIndexOrThrow("uid");
            final int _cursorIndexOfSrcIban = _cursor.getColumnIndexOrThrow("src_iban");
            final int _cursorIndexOfDestIban = _cursor.getColumnIndexOrThrow("dest_iban");
            final int _cursorIndexOfAmount = _cursor.getColumnIndexOrThrow("amount");
            final int _cursorIndexOfIssueDate = _cursor.getColumnIndexOrThrow("issueDate");
            final int _cursorIndexOfFactorNumber = _cursor.getColumnIndexOrThrow("factorNumber");
            final int _cursorIndexOfIbanOwner = _cursor.getColumnIndexOrThrow("iban_owner");
            final int _cursorIndexOfDescription = _cursor.getColumnIndexOrThrow("description");
            // Sized from the row count so the list does not have to grow while rows are added; an
            // empty result gives an empty list, not null.
            final List<PayaRoom> _result = new ArrayList<PayaRoom>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                // Arguments follow the constructor's parameter order, not the cursor's column
                // order; id is left out because the constructor takes none.
                final PayaRoom _item = new PayaRoom(_cursor.getString(_cursorIndexOfTransferDescription),
                        _cursor.getString(_cursorIndexOfReferenceId),
                        _cursor.getString(_cursorIndexOfStatus),
                        _cursor.getInt(_cursorIndexOfCancelable) != 0,
                        _cursor.getString(_cursorIndexOfRegisterDate),
                        _cursor.getString(_cursorIndexOfDepositNumber),
                        _cursor.getString(_cursorIndexOfUid),
                        _cursor.getString(_cursorIndexOfSrcIban),
                        _cursor.getString(_cursorIndexOfDestIban),
                        _cursor.getString(_cursorIndexOfAmount),
                        _cursor.getString(_cursorIndexOfIssueDate),
                        _cursor.getString(_cursorIndexOfFactorNumber),
                        _cursor.getString(_cursorIndexOfIbanOwner),
                        _cursor.getString(_cursorIndexOfDescription));
                // Because the stored id is set after construction, re-inserting this object
                // replaces the same row instead of adding a new one.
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
