/*
 * Stores and reads LoanInstallmentRoom rows in the loaninstallment table through Room's support
 * classes. The constructor prepares an insertion adapter, a deletion adapter, an update adapter
 * and a shared DELETE statement, all built once over the same database handle. insert, delete,
 * update and deleteAll each wrap their statement in beginTransaction, setTransactionSuccessful and
 * endTransaction. The three select methods only build a RoomSQLiteQuery with its SQL and bound
 * arguments and hand it to __query, which turns each cursor row into an entity.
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
 * Maps LoanInstallmentRoom to the loaninstallment table, written by hand in the way Room's
 * processor writes a DAO (the build runs no annotation processing). Each write runs in its own
 * transaction, which commits only when the statement did not throw; every value a query compares
 * with is bound as a parameter.
 */
public class LoanInstallmentDao_Impl implements LoanInstallmentDao {
    /**
     * The single database handle that every adapter, shared statement and query in this instance
     * uses.
     */
    private final RoomDatabase __db;

    /**
     * Binds all ten columns of one entity per row; it is used only by insert.
     */
    private final EntityInsertionAdapter<LoanInstallmentRoom> __insertionAdapterOfLoanInstallmentRoom;

    /**
     * Binds the id alone, so only the id of the entity passed to delete matters.
     */
    private final EntityDeletionOrUpdateAdapter<LoanInstallmentRoom> __deletionAdapterOfLoanInstallmentRoom;

    /**
     * Binds all ten columns plus the id again for the WHERE clause.
     */
    private final EntityDeletionOrUpdateAdapter<LoanInstallmentRoom> __updateAdapterOfLoanInstallmentRoom;

    /**
     * Holds one compiled DELETE statement, reused by every deleteAll call on this instance.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

    /**
     * Builds the adapters and shared statements once; each bind method follows the placeholder
     * order of its query.
     */
    public LoanInstallmentDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        // INSERT OR REPLACE means an entity whose id is already in the table overwrites that whole
        // row instead of failing; for example, an entity with id 5 and a null penalty leaves row 5
        // with penalty NULL.
        this.__insertionAdapterOfLoanInstallmentRoom = new EntityInsertionAdapter<LoanInstallmentRoom>(__db) {
            @Override
            public String createQuery() {
                // nullif(?, 0) sends an id of 0 as NULL, so a new row gets the next id.
                return "INSERT OR REPLACE INTO `loaninstallment`(`id`,`paid_amount`,`unpaid_amount`,`delay_day`,`pay_date`,`pay_status`,`penalty`,`loan_number`,`reminder_time`,`reminder_job_ids`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, LoanInstallmentRoom value) {
                // Placeholder 1 is the nullif(?, 0) slot, so the int id is bound as a long and an
                // id of 0 reaches nullif unchanged.
                stmt.bindLong(1, value.id);
                // Each text field is checked for null first, so a null field is stored as SQL NULL
                // rather than being handed to bindString.
                if (value.paid_amount == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.paid_amount);
                }
                if (value.unpaid_amount == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.unpaid_amount);
                }
                if (value.delay_day == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.delay_day);
                }
                if (value.pay_date == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.pay_date);
                }
                if (value.pay_status == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.pay_status);
                }
                if (value.penalty == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.penalty);
                }
                if (value.loan_number == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.loan_number);
                }
                if (value.reminder_time == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.reminder_time);
                }
                if (value.reminder_job_ids == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, value.reminder_job_ids);
                }
            }
        };
        // The WHERE clause matches on id only, so an entity whose id is not in the table deletes
        // nothing and raises no error.
        this.__deletionAdapterOfLoanInstallmentRoom = new EntityDeletionOrUpdateAdapter<LoanInstallmentRoom>(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM `loaninstallment` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, LoanInstallmentRoom value) {
                stmt.bindLong(1, value.id);
            }
        };
        // All ten columns are rewritten, so a field left null on the entity clears the stored
        // value; a row whose id is absent is left as it is.
        this.__updateAdapterOfLoanInstallmentRoom = new EntityDeletionOrUpdateAdapter<LoanInstallmentRoom>(__db) {
            @Override
            public String createQuery() {
                return "UPDATE OR REPLACE `loaninstallment` SET `id` = ?,`paid_amount` = ?,`unpaid_amount` = ?,`delay_day` = ?,`pay_date` = ?,`pay_status` = ?,`penalty` = ?,`loan_number` = ?,`reminder_time` = ?,`reminder_job_ids` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, LoanInstallmentRoom value) {
                stmt.bindLong(1, value.id);
                if (value.paid_amount == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.paid_amount);
                }
                if (value.unpaid_amount == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.unpaid_amount);
                }
                if (value.delay_day == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.delay_day);
                }
                if (value.pay_date == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.pay_date);
                }
                if (value.pay_status == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.pay_status);
                }
                if (value.penalty == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.penalty);
                }
                if (value.loan_number == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.loan_number);
                }
                if (value.reminder_time == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.reminder_time);
                }
                if (value.reminder_job_ids == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, value.reminder_job_ids);
                }
                // Placeholder 11 is the WHERE id and carries the same value as placeholder 1, so
                // the row keeps its id while its other columns change.
                stmt.bindLong(11, value.id);
            }
        };
        // acquire in deleteAll hands out this one compiled statement, and release returns it for
        // the next call.
        this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM `loaninstallment`";
            }
        };
    }

    @Override
    public void insert(List<LoanInstallmentRoom> loanInstallmentRoomList) {
        // The whole list goes through one transaction, so if any row throws, none of the list is
        // kept; an empty list commits an empty transaction.
        __db.beginTransaction();
        try {
            __insertionAdapterOfLoanInstallmentRoom.insert(loanInstallmentRoomList);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void delete(LoanInstallmentRoom loanInstallmentRoom) {
        __db.beginTransaction();
        try {
            // handle returns how many rows were affected, and delete discards that count, so a
            // caller cannot tell whether the row existed.
            __deletionAdapterOfLoanInstallmentRoom.handle(loanInstallmentRoom);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void update(LoanInstallmentRoom loanInstallmentRoom) {
        __db.beginTransaction();
        try {
            // As with delete, the affected-row count is dropped, and an update that matches no id
            // returns normally.
            __updateAdapterOfLoanInstallmentRoom.handle(loanInstallmentRoom);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void deleteAll() {
        // The statement is acquired before the transaction starts and released in the finally
        // block after endTransaction, so it is handed back even when the delete throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
        __db.beginTransaction();
        try {
            // Removes every row; the count of deleted rows that executeUpdateDelete returns is not
            // used.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteAll.release(_stmt);
        }
    }

    @Override
    public List<LoanInstallmentRoom> select() {
        final String _sql = "SELECT * FROM `loaninstallment`";
        // The argument count passed to acquire must equal the number of placeholders, here 0;
        // __query releases the query after running it.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        return __query(_statement);
    }

    @Override
    public List<LoanInstallmentRoom> selectById(int id) {
        final String _sql = "SELECT * FROM `loaninstallment` WHERE `id` = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        // The int id is widened to a long, because RoomSQLiteQuery binds integers only as longs.
        _statement.bindLong(1, id);
        return __query(_statement);
    }

    @Override
    public List<LoanInstallmentRoom> selectByLoanNumber(String loanNumber) {
        final String _sql = "SELECT * FROM `loaninstallment` WHERE `loan_number` = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        // A null loanNumber binds NULL, and `loan_number` = NULL is never true in SQL, so the
        // result is empty rather than the rows with no loan number.
        if (loanNumber == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, loanNumber);
        }
        return __query(_statement);
    }

    /**
     * Runs the query and maps each row; the cursor is closed and the query released even when a row
     * fails to map.
     */
    private List<LoanInstallmentRoom> __query(RoomSQLiteQuery _statement) {
        final Cursor _cursor = __db.query(_statement);
        try {
            // The column indexes are looked up by name once, before the loop, so the column order
            // of SELECT * does not matter; a missing column throws before any row is read.
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            final int _cursorIndexOfPaidAmount = _cursor.getColumnIndexOrThrow("paid_amount");
            final int _cursorIndexOfUnpaidAmount = _cursor.getColumnIndexOrThrow("unpaid_amount");
            final int _cursorIndexOfDelayDay = _cursor.getColumnIndexOrThrow("delay_day");
            final int _cursorIndexOfPayDate = _cursor.getColumnIndexOrThrow("pay_date");
            final int _cursorIndexOfPayStatus = _cursor.getColumnIndexOrThrow("pay_status");
            final int _cursorIndexOfPenalty = _cursor.getColumnIndexOrThrow("penalty");
            final int _cursorIndexOfLoanNumber = _cursor.getColumnIndexOrThrow("loan_number");
            final int _cursorIndexOfReminderTime = _cursor.getColumnIndexOrThrow("reminder_time");
            final int _cursorIndexOfReminderJobIds = _cursor.getColumnIndexOrThrow("reminder_job_ids");
            // The list is sized to the row count up front, so filling it does not grow the backing
            // array.
            final List<LoanInstallmentRoom> _result = new ArrayList<LoanInstallmentRoom>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                // The constructor takes the nine text columns in table order; id is not one of its
                // parameters and is set just after.
                final LoanInstallmentRoom _item = new LoanInstallmentRoom(_cursor.getString(_cursorIndexOfPaidAmount),
                        _cursor.getString(_cursorIndexOfUnpaidAmount),
                        _cursor.getString(_cursorIndexOfDelayDay),
                        _cursor.getString(_cursorIndexOfPayDate),
                        _cursor.getString(_cursorIndexOfPayStatus),
                        _cursor.getString(_cursorIndexOfPenalty),
                        _cursor.getString(_cursorIndexOfLoanNumber),
                        _cursor.getString(_cursorIndexOfReminderTime),
                        _cursor.getString(_cursorIndexOfReminderJobIds));
                _item.id = _cursor.getInt(_cursorIndexOfId);
                _result.add(_item);
            }
            // With no matching rows the loop never runs, and the empty list is returned rather
            // than null.
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
}
