/*
 * Implements AutoTransferDao on a Room database for the autotransfer table. The constructor builds
 * three reusable statement adapters (insert-or-replace, delete by id, update by id) plus a shared
 * statement that deletes every row. Each write method wraps its adapter call in a transaction that
 * commits only when no exception escapes. The three query methods take a pooled RoomSQLiteQuery,
 * read all fifteen columns by name into new AutoTransferRoom objects, and then set id separately
 * because the constructor does not take it. Cursors and query objects are released in finally
 * blocks, so callers receive a plain List.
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
 * All fields are final and set once in the constructor; every call reuses the same adapters and
 * statement rather than building new SQL.
 */
public class AutoTransferDao_Impl implements AutoTransferDao {
  /**
   * Every adapter, statement and query here runs against this database, and it also owns the
   * transactions opened by the write methods.
   */
  private final RoomDatabase __db;

  /**
   * Matches rows on id alone; all other fields of the entity passed in are ignored.
   */
  private final EntityDeletionOrUpdateAdapter<AutoTransferRoom> __deletionAdapterOfAutoTransferRoom;

  /**
   * Rewrites all fifteen columns of the row whose id equals the entity's id.
   */
  private final EntityDeletionOrUpdateAdapter<AutoTransferRoom> __updateAdapterOfAutoTransferRoom;

  /**
   * Holds the parameterless clear-table statement; each deleteAll call pairs an acquire with a
   * release.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  /**
   * The SQL text and bind positions set up here must stay in step with the columns that the select
   * methods read back by name.
   */
  public AutoTransferDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Used by both insert overloads; the list overload runs this same statement once per element.
    this.__insertionAdapterOfAutoTransferRoom = new EntityInsertionAdapter<AutoTransferRoom>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) binds an id of 0 as NULL instead of writing a literal 0, while any other
        // id, such as 7, is written as given. OR REPLACE means a row that clashes on a unique key
        // is removed and replaced rather than making the insert fail.
        return "INSERT OR REPLACE INTO `autotransfer`(`id`,`serial`,`src_deposit`,`success_count`,`failed_count`,`transaction_count`,`status`,`suspended_count`,`unprocessed_count`,`disable`,`start_date`,`end_date`,`requested_amount`,`transfered_amount`,`dest_deposit`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AutoTransferRoom value) {
        // Placeholder 1 is id, and positions 2 to 15 follow the column list in createQuery;
        // reordering one side without the other writes values into the wrong columns.
        stmt.bindLong(1, value.id);
        // Each String field goes through the same null check, so a null field is stored as SQL
        // NULL and a non-null one as text.
        if (value.serial == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.serial);
        }
        if (value.src_deposit == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.src_deposit);
        }
        if (value.success_count == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.success_count);
        }
        if (value.failed_count == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.failed_count);
        }
        if (value.transaction_count == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.transaction_count);
        }
        if (value.status == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.status);
        }
        if (value.suspended_count == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.suspended_count);
        }
        if (value.unprocessed_count == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.unprocessed_count);
        }
        if (value.disable == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.disable);
        }
        if (value.start_date == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.start_date);
        }
        if (value.end_date == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.end_date);
        }
        if (value.requested_amount == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.requested_amount);
        }
        if (value.transfered_amount == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.transfered_amount);
        }
        if (value.dest_deposit == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.dest_deposit);
        }
      }
    };
    // Builds a single-placeholder delete; handle runs it once for the given entity.
    this.__deletionAdapterOfAutoTransferRoom = new EntityDeletionOrUpdateAdapter<AutoTransferRoom>(__db) {
      @Override
      public String createQuery() {
        // Deleting an entity whose id matches no row changes nothing and raises no error.
        return "DELETE FROM `autotransfer` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AutoTransferRoom value) {
        stmt.bindLong(1, value.id);
      }
    };
    this.__updateAdapterOfAutoTransferRoom = new EntityDeletionOrUpdateAdapter<AutoTransferRoom>(__db) {
      @Override
      public String createQuery() {
        // UPDATE OR REPLACE sets all fifteen columns, id included; if the new values clash on a
        // unique key, the conflicting row is deleted instead of the update failing.
        return "UPDATE OR REPLACE `autotransfer` SET `id` = ?,`serial` = ?,`src_deposit` = ?,`success_count` = ?,`failed_count` = ?,`transaction_count` = ?,`status` = ?,`suspended_count` = ?,`unprocessed_count` = ?,`disable` = ?,`start_date` = ?,`end_date` = ?,`requested_amount` = ?,`transfered_amount` = ?,`dest_deposit` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AutoTransferRoom value) {
        // Binding id at position 1 and again at 16 keeps the key unchanged. For an entity with id
        // 5, the statement becomes SET id = 5 ... WHERE id = 5, and an id with no row updates
        // nothing.
        stmt.bindLong(1, value.id);
        if (value.serial == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.serial);
        }
        if (value.src_deposit == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.src_deposit);
        }
        if (value.success_count == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.success_count);
        }
        if (value.failed_count == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.failed_count);
        }
        if (value.transaction_count == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.transaction_count);
        }
        if (value.status == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.status);
        }
        if (value.suspended_count == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.suspended_count);
        }
        if (value.unprocessed_count == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.unprocessed_count);
        }
        if (value.disable == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.disable);
        }
        if (value.start_date == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.start_date);
        }
        if (value.end_date == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.end_date);
        }
        if (value.requested_amount == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.requested_amount);
        }
        if (value.transfered_amount == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.transfered_amount);
        }
        if (value.dest_deposit == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.dest_deposit);
        }
        // Position 16 feeds the WHERE clause; left unbound it would be NULL, and "id = NULL"
        // matches no row, so the update would silently do nothing.
        stmt.bindLong(16, value.id);
      }
    };
    // Takes no parameters, so one statement object can serve every deleteAll call as long as each
    // acquire is matched by a release.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM autotransfer";
        return _query;
      }
    };
  }

  @Override
  public void delete(AutoTransferRoom autoTransferRoom) {
    // If handle throws, setTransactionSuccessful is skipped, endTransaction rolls the delete back,
    // and the exception still reaches the caller.
    __db.beginTransaction();
    try {
      __deletionAdapterOfAutoTransferRoom.handle(autoTransferRoom);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    // The statement is acquired before the transaction and released in finally after
    // endTransaction, so it is freed for the next caller whether or not the delete succeeds.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      // Removes every row in one statement; running it on an empty table is not an error.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public void update(AutoTransferRoom autoTransferRoom) {
    // Follows the same commit-or-roll-back pattern as delete; an entity whose id has no row leaves
    // the table unchanged and still commits.
    __db.beginTransaction();
    try {
      __updateAdapterOfAutoTransferRoom.handle(autoTransferRoom);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insert(AutoTransferRoom autoTransferRoom) {
    __db.beginTransaction();
    try {
      // Runs in its own transaction; the row id chosen by the database is neither returned nor
      // written back to the entity.
      __insertionAdapterOfAutoTransferRoom.insert(autoTransferRoom);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insert(final List<AutoTransferRoom> autoTransferRoomList) {
    // The whole list goes in under one transaction, so if any row fails none of the list is kept;
    // an empty list simply commits nothing.
    __db.beginTransaction();
    try {
      __insertionAdapterOfAutoTransferRoom.insert(autoTransferRoomList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<AutoTransferRoom> select() {
    // Selects every column, so the name lookups below find each field the mapping needs.
    final String _sql = "SELECT * FROM autotransfer";
    // Zero bound arguments; the query object comes from a shared pool and must be released, which
    // the finally block does.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Columns are found by name, so their order in the table does not matter; a missing column
      // throws IllegalArgumentException before any row is read.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfSerial = _cursor.getColumnIndexOrThrow("serial");
      final int _cursorIndexOfSrcDeposit = _cursor.getColumnIndexOrThrow("src_deposit");
      final int _cursorIndexOfSuccessCount = _cursor.getColumnIndexOrThrow("success_count");
      final int _cursorIndexOfFailedCount = _cursor.getColumnIndexOrThrow("failed_count");
      final int _cursorIndexOfTransactionCount = _cursor.getColumnIndexOrThrow("transaction_count");
      final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
      final int _cursorIndexOfSuspendedCount = _cursor.getColumnIndexOrThrow("suspended_count");
      final int _cursorIndexOfUnprocessedCount = _cursor.getColumnIndexOrThrow("unprocessed_count");
      final int _cursorIndexOfDisable = _cursor.getColumnIndexOrThrow("disable");
      final int _cursorIndexOfStartDate = _cursor.getColumnIndexOrThrow("start_date");
      final int _cursorIndexOfEndDate = _cursor.getColumnIndexOrThrow("end_date");
      final int _cursorIndexOfRequestedAmount = _cursor.getColumnIndexOrThrow("requested_amount");
      final int _cursorIndexOfTransferedAmount = _cursor.getColumnIndexOrThrow("transfered_amount");
      final int _cursorIndexOfDestDeposit = _cursor.getColumnIndexOrThrow("dest_deposit");
      // Presized from getCount so the list does not regrow; an empty table yields an empty list,
      // not null.
      final List<AutoTransferRoom> _result = new ArrayList<AutoTransferRoom>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final String _tmpSerial;
        _tmpSerial = _cursor.getString(_cursorIndexOfSerial);
        final String _tmpSrc_deposit;
        _tmpSrc_deposit = _cursor.getString(_cursorIndexOfSrcDeposit);
        final String _tmpSuccess_count;
        _tmpSuccess_count = _cursor.getString(_cursorIndexOfSuccessCount);
        final String _tmpFailed_count;
        _tmpFailed_count = _cursor.getString(_cursorIndexOfFailedCount);
        final String _tmpTransaction_count;
        _tmpTransaction_count = _cursor.getString(_cursorIndexOfTransactionCount);
        final String _tmpStatus;
        _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
        final String _tmpSuspended_count;
        _tmpSuspended_count = _cursor.getString(_cursorIndexOfSuspendedCount);
        final String _tmpUnprocessed_count;
        _tmpUnprocessed_count = _cursor.getString(_cursorIndexOfUnprocessedCount);
        final String _tmpDisable;
        _tmpDisable = _cursor.getString(_cursorIndexOfDisable);
        final String _tmpStart_date;
        _tmpStart_date = _cursor.getString(_cursorIndexOfStartDate);
        final String _tmpEnd_date;
        _tmpEnd_date = _cursor.getString(_cursorIndexOfEndDate);
        final String _tmpRequested_amount;
        _tmpRequested_amount = _cursor.getString(_cursorIndexOfRequestedAmount);
        final String _tmpTransfered_amount;
        _tmpTransfered_amount = _cursor.getString(_cursorIndexOfTransferedAmount);
        final String _tmpDest_deposit;
        _tmpDest_deposit = _cursor.getString(_cursorIndexOfDestDeposit);
        // The constructor takes the fourteen non-key columns in this order. They are all Strings,
        // so a swapped argument would compile and silently mix up fields.
        final AutoTransferRoom _item = new AutoTransferRoom(_tmpSerial,_tmpSrc_deposit,_tmpSuccess_count,_tmpFailed_count,_tmpTransaction_count,_tmpStatus,_tmpSuspended_count,_tmpUnprocessed_count,_tmpDisable,_tmpStart_date,_tmpEnd_date,_tmpRequested_amount,_tmpTransfered_amount,_tmpDest_deposit);
        final int _tmpId;
        // id is read as an int and assigned after construction because the constructor has no id
        // parameter.
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.id = _tmpId;
        _result.add(_item);
      }
      // The finally block still runs after this return, closing the cursor and releasing the query
      // before the caller gets the list.
      return _result;
    } finally {
      // Runs on success and also when a column lookup or row read throws, so no cursor is left
      // open.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<AutoTransferRoom> selectByDepositNumber(String depositNumber) {
    // Filters by exact string equality on src_deposit only; dest_deposit is not searched.
    final String _sql = "SELECT * FROM autotransfer WHERE autotransfer.src_deposit = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null argument binds SQL NULL, and "src_deposit = NULL" is never true, so null returns an
    // empty list even when some rows have a NULL src_deposit.
    if (depositNumber == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, depositNumber);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      // This row mapping repeats select(), so a column added to or renamed in the table has to be
      // changed in all three query methods.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfSerial = _cursor.getColumnIndexOrThrow("serial");
      final int _cursorIndexOfSrcDeposit = _cursor.getColumnIndexOrThrow("src_deposit");
      final int _cursorIndexOfSuccessCount = _cursor.getColumnIndexOrThrow("success_count");
      final int _cursorIndexOfFailedCount = _cursor.getColumnIndexOrThrow("failed_count");
      final int _cursorIndexOfTransactionCount = _cursor.getColumnIndexOrThrow("transaction_count");
      final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
      final int _cursorIndexOfSuspendedCount = _cursor.getColumnIndexOrThrow("suspended_count");
      final int _cursorIndexOfUnprocessedCount = _cursor.getColumnIndexOrThrow("unprocessed_count");
      final int _cursorIndexOfDisable = _cursor.getColumnIndexOrThrow("disable");
      final int _cursorIndexOfStartDate = _cursor.getColumnIndexOrThrow("start_date");
      final int _cursorIndexOfEndDate = _cursor.getColumnIndexOrThrow("end_date");
      final int _cursorIndexOfRequestedAmount = _cursor.getColumnIndexOrThrow("requested_amount");
      final int _cursorIndexOfTransferedAmount = _cursor.getColumnIndexOrThrow("transfered_amount");
      final int _cursorIndexOfDestDeposit = _cursor.getColumnIndexOrThrow("dest_deposit");
      // The query has no ORDER BY, so the list follows whatever order SQLite returns; two matching
      // rows give a list of two in cursor order.
      final List<AutoTransferRoom> _result = new ArrayList<AutoTransferRoom>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final String _tmpSerial;
        _tmpSerial = _cursor.getString(_cursorIndexOfSerial);
        final String _tmpSrc_deposit;
        _tmpSrc_deposit = _cursor.getString(_cursorIndexOfSrcDeposit);
        final String _tmpSuccess_count;
        _tmpSuccess_count = _cursor.getString(_cursorIndexOfSuccessCount);
        final String _tmpFailed_count;
        _tmpFailed_count = _cursor.getString(_cursorIndexOfFailedCount);
        final String _tmpTransaction_count;
        _tmpTransaction_count = _cursor.getString(_cursorIndexOfTransactionCount);
        final String _tmpStatus;
        _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
        final String _tmpSuspended_count;
        _tmpSuspended_count = _cursor.getString(_cursorIndexOfSuspendedCount);
        final String _tmpUnprocessed_count;
        _tmpUnprocessed_count = _cursor.getString(_cursorIndexOfUnprocessedCount);
        final String _tmpDisable;
        _tmpDisable = _cursor.getString(_cursorIndexOfDisable);
        final String _tmpStart_date;
        _tmpStart_date = _cursor.getString(_cursorIndexOfStartDate);
        final String _tmpEnd_date;
        _tmpEnd_date = _cursor.getString(_cursorIndexOfEndDate);
        final String _tmpRequested_amount;
        _tmpRequested_amount = _cursor.getString(_cursorIndexOfRequestedAmount);
        final String _tmpTransfered_amount;
        _tmpTransfered_amount = _cursor.getString(_cursorIndexOfTransferedAmount);
        final String _tmpDest_deposit;
        _tmpDest_deposit = _cursor.getString(_cursorIndexOfDestDeposit);
        final AutoTransferRoom _item = new AutoTransferRoom(_tmpSerial,_tmpSrc_deposit,_tmpSuccess_count,_tmpFailed_count,_tmpTransaction_count,_tmpStatus,_tmpSuspended_count,_tmpUnprocessed_count,_tmpDisable,_tmpStart_date,_tmpEnd_date,_tmpRequested_amount,_tmpTransfered_amount,_tmpDest_deposit);
        final int _tmpId;
        // As in select, id is set after construction, so each returned entity carries its stored
        // key for later update or delete.
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.id = _tmpId;
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<AutoTransferRoom> selectBySerial(String serialNumber) {
    // Returns a list, so several rows that share a serial all come back; no match gives an empty
    // list.
    final String _sql = "SELECT * FROM autotransfer WHERE autotransfer.serial = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // As in selectByDepositNumber, a null serial binds NULL and matches no rows.
    if (serialNumber == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, serialNumber);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfSerial = _cursor.getColumnIndexOrThrow("serial");
      final int _cursorIndexOfSrcDeposit = _cursor.getColumnIndexOrThrow("src_deposit");
      final int _cursorIndexOfSuccessCount = _cursor.getColumnIndexOrThrow("success_count");
      final int _cursorIndexOfFailedCount = _cursor.getColumnIndexOrThrow("failed_count");
      final int _cursorIndexOfTransactionCount = _cursor.getColumnIndexOrThrow("transaction_count");
      final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
      final int _cursorIndexOfSuspendedCount = _cursor.getColumnIndexOrThrow("suspended_count");
      final int _cursorIndexOfUnprocessedCount = _cursor.getColumnIndexOrThrow("unprocessed_count");
      final int _cursorIndexOfDisable = _cursor.getColumnIndexOrThrow("disable");
      final int _cursorIndexOfStartDate = _cursor.getColumnIndexOrThrow("start_date");
      final int _cursorIndexOfEndDate = _cursor.getColumnIndexOrThrow("end_date");
      final int _cursorIndexOfRequestedAmount = _cursor.getColumnIndexOrThrow("requested_amount");
      final int _cursorIndexOfTransferedAmount = _cursor.getColumnIndexOrThrow("transfered_amount");
      // The mapping is shared with the other two queries; every lookup must name a column that
      // SELECT * actually returns.
      final int _cursorIndexOfDestDeposit = _cursor.getColumnIndexOrThrow("dest_deposit");
      final List<AutoTransferRoom> _result = new ArrayList<AutoTransferRoom>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final String _tmpSerial;
        _tmpSerial = _cursor.getString(_cursorIndexOfSerial);
        final String _tmpSrc_deposit;
        _tmpSrc_deposit = _cursor.getString(_cursorIndexOfSrcDeposit);
        final String _tmpSuccess_count;
        _tmpSuccess_count = _cursor.getString(_cursorIndexOfSuccessCount);
        final String _tmpFailed_count;
        _tmpFailed_count = _cursor.getString(_cursorIndexOfFailedCount);
        final String _tmpTransaction_count;
        _tmpTransaction_count = _cursor.getString(_cursorIndexOfTransactionCount);
        final String _tmpStatus;
        _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
        final String _tmpSuspended_count;
        _tmpSuspended_count = _cursor.getString(_cursorIndexOfSuspendedCount);
        final String _tmpUnprocessed_count;
        _tmpUnprocessed_count = _cursor.getString(_cursorIndexOfUnprocessedCount);
        final String _tmpDisable;
        _tmpDisable = _cursor.getString(_cursorIndexOfDisable);
        final String _tmpStart_date;
        _tmpStart_date = _cursor.getString(_cursorIndexOfStartDate);
        final String _tmpEnd_date;
        _tmpEnd_date = _cursor.getString(_cursorIndexOfEndDate);
        final String _tmpRequested_amount;
        _tmpRequested_amount = _cursor.getString(_cursorIndexOfRequestedAmount);
        final String _tmpTransfered_amount;
        _tmpTransfered_amount = _cursor.getString(_cursorIndexOfTransferedAmount);
        final String _tmpDest_deposit;
        _tmpDest_deposit = _cursor.getString(_cursorIndexOfDestDeposit);
        final AutoTransferRoom _item = new AutoTransferRoom(_tmpSerial,_tmpSrc_deposit,_tmpSuccess_count,_tmpFailed_count,_tmpTransaction_count,_tmpStatus,_tmpSuspended_count,_tmpUnprocessed_count,_tmpDisable,_tmpStart_date,_tmpEnd_date,_tmpRequested_amount,_tmpTransfered_amount,_tmpDest_deposit);
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        // Without this assignment the entity would keep the id it had after construction, and a
        // later delete or update would target that id instead of the stored row.
        _item.id = _tmpId;
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Declared last but assigned in the constructor; where the field sits in the class has no effect
   * on that assignment.
   */
  private final EntityInsertionAdapter<AutoTransferRoom> __insertionAdapterOfAutoTransferRoom;
}
