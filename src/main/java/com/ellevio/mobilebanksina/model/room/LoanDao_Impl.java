/*
 * Stores, updates, deletes and reads loan records in the loan table through Room's support
 * classes. The constructor prepares an insert, a delete-by-id and an update-by-id adapter plus a
 * delete-all statement over the given RoomDatabase, and each write method wraps one of them in a
 * transaction. The three selects build pooled queries for all rows, all rows ordered by type, and
 * rows with choosen set, and hand them to __query, which turns each row into a LoanRoom. Every
 * field except id and choosen is bound and read as a string, choosen as 1 or 0. The 23 columns
 * appear in the same order in the INSERT, the UPDATE, both bind methods and the constructor call
 * in __query.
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
 * Maps LoanRoom to the loan table, written by hand in the way Room's processor writes a DAO (the
 * build runs no annotation processing). Each write runs in its own transaction, which commits only
 * when the statement did not throw; every value a query compares with is bound as a parameter.
 */
public class LoanDao_Impl implements LoanDao {
    /**
     * Shared by every adapter, statement and query of this DAO; all transactions and cursors go
     * through it.
     */
    private final RoomDatabase __db;

    /**
     * Used by both insert overloads; a LoanRoom with id 0 becomes a new row, any other id is
     * written as given and, under OR REPLACE, takes the place of a row already holding it.
     */
    private final EntityInsertionAdapter<LoanRoom> __insertionAdapterOfLoanRoom;

    /**
     * Deletes by id alone; no other field of the passed LoanRoom plays a part.
     */
    private final EntityDeletionOrUpdateAdapter<LoanRoom> __deletionAdapterOfLoanRoom;

    /**
     * Rewrites all 23 columns of the row whose id equals the passed object's id.
     */
    private final EntityDeletionOrUpdateAdapter<LoanRoom> __updateAdapterOfLoanRoom;

    /**
     * A DELETE with no WHERE clause, shared between calls; each acquire must be matched by a
     * release.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

    /**
     * Builds the adapters and shared statements once; each bind method follows the placeholder
     * order of its query.
     */
    public LoanDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfLoanRoom = new EntityInsertionAdapter<LoanRoom>(__db) {
            @Override
            public String createQuery() {
                // nullif(?, 0) sends an id of 0 as NULL, so a new row gets the next id.
                return "INSERT OR REPLACE INTO `loan`(`id`,`choosen`,`amount`,`autoPaymentDeposit`,`beginDate`,`cbLoanNumber`,`countOfMaturedUnpaid`,`countOfPaid`,`countOfUnpaid`,`discount`,`endDate`,`loanNumber`,`loanRemainder`,`payNumber`,`penalty`,`preAmount`,`status`,`totalMaturedUnpaidAmount`,`totalPaidAmount`,`totalUnpaidAmount`,`type`,`piece`,`unpaid_amount`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, LoanRoom value) {
                // Indexes 1 to 23 follow the INSERT column list one to one; adding or moving a
                // column means renumbering every bind after it.
                stmt.bindLong(1, value.id);
                // choosen is stored as 1 for true and 0 for false, the value selectChosen looks
                // for and __query reads back with != 0.
                stmt.bindLong(2, value.choosen ? 1 : 0);
                // bindString takes no null, so each nullable String field goes in as SQL NULL;
                // amounts, counts and dates are all stored as the strings given, with no parsing
                // here.
                if (value.amount == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.amount);
                }
                if (value.autoPaymentDeposit == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.autoPaymentDeposit);
                }
                if (value.beginDate == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.beginDate);
                }
                if (value.cbLoanNumber == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.cbLoanNumber);
                }
                if (value.countOfMaturedUnpaid == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.countOfMaturedUnpaid);
                }
                if (value.countOfPaid == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.countOfPaid);
                }
                if (value.countOfUnpaid == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.countOfUnpaid);
                }
                if (value.discount == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, value.discount);
                }
                if (value.endDate == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindString(11, value.endDate);
                }
                if (value.loanNumber == null) {
                    stmt.bindNull(12);
                } else {
                    stmt.bindString(12, value.loanNumber);
                }
                if (value.loanRemainder == null) {
                    stmt.bindNull(13);
                } else {
                    stmt.bindString(13, value.loanRemainder);
                }
                if (value.payNumber == null) {
                    stmt.bindNull(14);
                } else {
                    stmt.bindString(14, value.payNumber);
                }
                if (value.penalty == null) {
                    stmt.bindNull(15);
                } else {
                    stmt.bindString(15, value.penalty);
                }
                if (value.preAmount == null) {
                    stmt.bindNull(16);
                } else {
                    stmt.bindString(16, value.preAmount);
                }
                if (value.status == null) {
                    stmt.bindNull(17);
                } else {
                    stmt.bindString(17, value.status);
                }
                if (value.totalMaturedUnpaidAmount == null) {
                    stmt.bindNull(18);
                } else {
                    stmt.bindString(18, value.totalMaturedUnpaidAmount);
                }
                if (value.totalPaidAmount == null) {
                    stmt.bindNull(19);
                } else {
                    stmt.bindString(19, value.totalPaidAmount);
                }
                if (value.totalUnpaidAmount == null) {
                    stmt.bindNull(20);
                } else {
                    stmt.bindString(20, value.totalUnpaidAmount);
                }
                if (value.type == null) {
                    stmt.bindNull(21);
                } else {
                    stmt.bindString(21, value.type);
                }
                if (value.piece == null) {
                    stmt.bindNull(22);
                } else {
                    stmt.bindString(22, value.piece);
                }
                // unpaid_amount is the last of the 23 columns; a new column added after it would
                // take index 24.
                if (value.unpaid_amount == null) {
                    stmt.bindNull(23);
                } else {
                    stmt.bindString(23, value.unpaid_amount);
                }
            }
        };
        this.__deletionAdapterOfLoanRoom = new EntityDeletionOrUpdateAdapter<LoanRoom>(__db) {
            @Override
            public String createQuery() {
                // A LoanRoom whose id matches no row deletes nothing and raises no error.
                return "DELETE FROM `loan` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, LoanRoom value) {
                stmt.bindLong(1, value.id);
            }
        };
        this.__updateAdapterOfLoanRoom = new EntityDeletionOrUpdateAdapter<LoanRoom>(__db) {
            @Override
            public String createQuery() {
                // OR REPLACE is SQLite's conflict rule: if the new values clash with a unique
                // constraint held by another row, that row is removed so this update can go
                // through.
                return "UPDATE OR REPLACE `loan` SET `id` = ?,`choosen` = ?,`amount` = ?,`autoPaymentDeposit` = ?,`beginDate` = ?,`cbLoanNumber` = ?,`countOfMaturedUnpaid` = ?,`countOfPaid` = ?,`countOfUnpaid` = ?,`discount` = ?,`endDate` = ?,`loanNumber` = ?,`loanRemainder` = ?,`payNumber` = ?,`penalty` = ?,`preAmount` = ?,`status` = ?,`totalMaturedUnpaidAmount` = ?,`totalPaidAmount` = ?,`totalUnpaidAmount` = ?,`type` = ?,`piece` = ?,`unpaid_amount` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, LoanRoom value) {
                // Index 1 sets id to the same value that index 24 matches on, so this update never
                // changes a row's id.
                stmt.bindLong(1, value.id);
                stmt.bindLong(2, value.choosen ? 1 : 0);
                if (value.amount == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.amount);
                }
                if (value.autoPaymentDeposit == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.autoPaymentDeposit);
                }
                if (value.beginDate == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.beginDate);
                }
                if (value.cbLoanNumber == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.cbLoanNumber);
                }
                if (value.countOfMaturedUnpaid == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.countOfMaturedUnpaid);
                }
                if (value.countOfPaid == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.countOfPaid);
                }
                if (value.countOfUnpaid == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.countOfUnpaid);
                }
                if (value.discount == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, value.discount);
                }
                if (value.endDate == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindString(11, value.endDate);
                }
                if (value.loanNumber == null) {
                    stmt.bindNull(12);
                } else {
                    stmt.bindString(12, value.loanNumber);
                }
                if (value.loanRemainder == null) {
                    stmt.bindNull(13);
                } else {
                    stmt.bindString(13, value.loanRemainder);
                }
                if (value.payNumber == null) {
                    stmt.bindNull(14);
                } else {
                    stmt.bindString(14, value.payNumber);
                }
                if (value.penalty == null) {
                    stmt.bindNull(15);
                } else {
                    stmt.bindString(15, value.penalty);
                }
                if (value.preAmount == null) {
                    stmt.bindNull(16);
                } else {
                    stmt.bindString(16, value.preAmount);
                }
                if (value.status == null) {
                    stmt.bindNull(17);
                } else {
                    stmt.bindString(17, value.status);
                }
                if (value.totalMaturedUnpaidAmount == null) {
                    stmt.bindNull(18);
                } else {
                    stmt.bindString(18, value.totalMaturedUnpaidAmount);
                }
                if (value.totalPaidAmount == null) {
                    stmt.bindNull(19);
                } else {
                    stmt.bindString(19, value.totalPaidAmount);
                }
                if (value.totalUnpaidAmount == null) {
                    stmt.bindNull(20);
                } else {
                    stmt.bindString(20, value.totalUnpaidAmount);
                }
                if (value.type == null) {
                    stmt.bindNull(21);
                } else {
                    stmt.bindString(21, value.type);
                }
                if (value.piece == null) {
                    stmt.bindNull(22);
                } else {
                    stmt.bindString(22, value.piece);
                }
                if (value.unpaid_amount == null) {
                    stmt.bindNull(23);
                } else {
                    stmt.bindString(23, value.unpaid_amount);
                }
                // The WHERE id is the 24th placeholder, after the 23 SET values; for a loan with
                // id 3, both index 1 and index 24 receive 3.
                stmt.bindLong(24, value.id);
            }
        };
        this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM `loan`";
            }
        };
    }

    @Override
    public List<LoanRoom> select() {
        // No placeholders and no ORDER BY, so all loans come back in no order the SQL fixes.
        final String _sql = "SELECT * FROM `loan`";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        return __query(_statement);
    }

    @Override
    public List<LoanRoom> selectOrderByType() {
        // type is stored as text, so rows are sorted by comparing the type strings; rows sharing a
        // type come back in no fixed order among themselves.
        final String _sql = "SELECT * FROM `loan` ORDER BY `type`";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        return __query(_statement);
    }

    @Override
    public List<LoanRoom> selectChosen() {
        final String _sql = "SELECT * FROM `loan` WHERE `choosen` = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        // 1 is the value bound for a true choosen, so only loans saved with choosen set are
        // returned.
        _statement.bindLong(1, 1);
        return __query(_statement);
    }

    @Override
    public void insert(LoanRoom loanRoom) {
        __db.beginTransaction();
        try {
            // The single row is written in its own transaction; a thrown exception leaves the
            // table as it was.
            __insertionAdapterOfLoanRoom.insert(loanRoom);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void insert(List<LoanRoom> loanRoomList) {
        __db.beginTransaction();
        try {
            // Every element is written inside one transaction, so a failure on any element rolls
            // back the ones written before it; an empty list commits with no change.
            __insertionAdapterOfLoanRoom.insert(loanRoomList);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void delete(LoanRoom loanRoom) {
        __db.beginTransaction();
        try {
            // The adapter's count of removed rows is not passed on; the method returns nothing
            // whether or not a row was found.
            __deletionAdapterOfLoanRoom.handle(loanRoom);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void update(LoanRoom loanRoom) {
        __db.beginTransaction();
        try {
            // Runs the UPDATE with this object's id; if no row has that id, nothing changes and no
            // error is raised.
            __updateAdapterOfLoanRoom.handle(loanRoom);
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
            // Removes every loan row at once; the count of removed rows is dropped.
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
    private List<LoanRoom> __query(RoomSQLiteQuery _statement) {
        final Cursor _cursor = __db.query(_statement);
        try {
            // Each of the 23 column indexes is looked up once before the loop, and
            // getColumnIndexOrThrow throws IllegalArgumentException if the result lacks any of
            // them.
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            final int _cursorIndexOfChoosen = _cursor.getColumnIndexOrThrow("choosen");
            final int _cursorIndexOfAmount = _cursor.getColumnIndexOrThrow("amount");
            final int _cursorIndexOfAutoPaymentDeposit = _cursor.getColumnIndexOrThrow("autoPaymentDeposit");
            final int _cursorIndexOfBeginDate = _cursor.getColumnIndexOrThrow("beginDate");
            final int _cursorIndexOfCbLoanNumber = _cursor.getColumnIndexOrThrow("cbLoanNumber");
            final int _cursorIndexOfCountOfMaturedUnpaid = _cursor.getColumnIndexOrThrow("countOfMaturedUnpaid");
            final int _cursorIndexOfCountOfPaid = _cursor.getColumnIndexOrThrow("countOfPaid");
            final int _cursorIndexOfCountOfUnpaid = _cursor.getColumnIndexOrThrow("countOfUnpaid");
            final int _cursorIndexOfDiscount = _cursor.getColumnIndexOrThrow("discount");
            final int _cursorIndexOfEndDate = _cursor.getColumnIndexOrThrow("endDate");
            final int _cursorIndexOfLoanNumber = _cursor.getColumnIndexOrThrow("loanNumber");
            final int _cursorIndexOfLoanRemainder = _cursor.getColumnIndexOrThrow("loanRemainder");
            final int _cursorIndexOfPayNumber = _cursor.getColumnIndexOrThrow("payNumber");
            final int _cursorIndexOfPenalty = _cursor.getColumnIndexOrThrow("penalty");
            final int _cursorIndexOfPreAmount = _cursor.getColumnIndexOrThrow("preAmount");
            final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
            final int _cursorIndexOfTotalMaturedUnpaidAmount = _cursor.getColumnIndexOrThrow("totalMaturedUnpaidAmount");
            final int _cursorIndexOfTotalPaidAmount = _cursor.getColumnIndexOrThrow("totalPaidAmount");
            final int _cursorIndexOfTotalUnpaidAmount = _cursor.getColumnIndexOrThrow("totalUnpaidAmount");
            final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
            final int _cursorIndexOfPiece = _cursor.getColumnIndexOrThrow("piece");
            final int _cursorIndexOfUnpaidAmount = _cursor.getColumnIndexOrThrow("unpaid_amount");
            // Sized to the row count so the list never has to grow while filling.
            final List<LoanRoom> _result = new ArrayList<LoanRoom>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                // The 22 constructor arguments are every column but id, in the same order as the
                // INSERT list; choosen becomes true for any non-zero stored value.
                final LoanRoom _item = new LoanRoom(_cursor.getInt(_cursorIndexOfChoosen) != 0,
                        _cursor.getString(_cursorIndexOfAmount),
                        _cursor.getString(_cursorIndexOfAutoPaymentDeposit),
                        _cursor.getString(_cursorIndexOfBeginDate),
                        _cursor.getString(_cursorIndexOfCbLoanNumber),
                        _cursor.getString(_cursorIndexOfCountOfMaturedUnpaid),
                        _cursor.getString(_cursorIndexOfCountOfPaid),
                        _cursor.getString(_cursorIndexOfCountOfUnpaid),
                        _cursor.getString(_cursorIndexOfDiscount),
                        _cursor.getString(_cursorIndexOfEndDate),
                        _cursor.getString(_cursorIndexOfLoanNumber),
                        _cursor.getString(_cursorIndexOfLoanRemainder),
                        _cursor.getString(_cursorIndexOfPayNumber),
                        _cursor.getString(_cursorIndexOfPenalty),
                        _cursor.getString(_cursorIndexOfPreAmount),
                        _cursor.getString(_cursorIndexOfStatus),
                        _cursor.getString(_cursorIndexOfTotalMaturedUnpaidAmount),
                        _cursor.getString(_cursorIndexOfTotalPaidAmount),
                        _cursor.getString(_cursorIndexOfTotalUnpaidAmount),
                        _cursor.getString(_cursorIndexOfType),
                        _cursor.getString(_cursorIndexOfPiece),
                        _cursor.getString(_cursorIndexOfUnpaidAmount));
                // id is not a constructor argument, so it is set from its column after the object
                // is built.
                _item.id = _cursor.getInt(_cursorIndexOfId);
                _result.add(_item);
            }
            return _result;
        } finally {
            // The cursor is closed before the query object goes back to the pool, even when
            // building a LoanRoom threw.
            _cursor.close();
            _statement.release();
        }
    }
}
