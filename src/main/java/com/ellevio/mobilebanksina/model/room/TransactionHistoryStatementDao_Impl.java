/*
 * Stores, removes and reads TransactionHistoryStatementRoom objects in the
 * transaction_history_statement table through the Room persistence library. The constructor builds
 * five reusable SQL helpers over the one shared RoomDatabase: an insert adapter, a delete-by-id
 * adapter, an update-by-id adapter and two shared bulk-delete statements. Every write method wraps
 * its helper in beginTransaction, setTransactionSuccessful and endTransaction, so a thrown
 * exception rolls the change back. The four select methods query without a transaction and turn
 * each cursor row into a new object, resolving column positions by name once per query.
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
 * Each instance is bound to the RoomDatabase passed to its constructor, and every helper it
 * creates shares that database. The column lists written here must stay in step with the table
 * schema, or the column lookups in the select methods will throw.
 */
public class TransactionHistoryStatementDao_Impl implements TransactionHistoryStatementDao {
  /**
   * Database that owns the connection and transaction state used by every method; all helpers
   * below are created against it.
   */
  private final RoomDatabase __db;

  /**
   * Reused by both insert methods; it prepares the INSERT OR REPLACE text from createQuery and
   * fills it through bind for each object.
   */
  private final EntityInsertionAdapter<TransactionHistoryStatementRoom> __insertionAdapterOfTransactionHistoryStatementRoom;

  /**
   * Delete helper keyed only on the id column; both delete methods that take objects go through
   * it.
   */
  private final EntityDeletionOrUpdateAdapter<TransactionHistoryStatementRoom> __deletionAdapterOfTransactionHistoryStatementRoom;

  /**
   * Rewrites all 22 columns of the row whose id matches the object's id; used only by update.
   */
  private final EntityDeletionOrUpdateAdapter<TransactionHistoryStatementRoom> __updateAdapterOfTransactionHistoryStatementRoom;

  /**
   * Shared statement for deleting by year and month, acquired and released around each call of
   * delete(String, String).
   */
  private final SharedSQLiteStatement __preparedStmtOfDelete;

  /**
   * Shared statement with no parameters that empties the whole table; used by deleteAll.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  /**
   * Only stores the database and builds helper objects; no SQL runs until one of the DAO methods
   * is called.
   */
  public TransactionHistoryStatementDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // The anonymous adapter subclass supplies the SQL text and the binding of one object's fields
    // to its 22 placeholders.
    this.__insertionAdapterOfTransactionHistoryStatementRoom = new EntityInsertionAdapter<TransactionHistoryStatementRoom>(__db) {
      @Override
      public String createQuery() {
        // Placeholders are numbered 1 to 22 in this column order, and bind below must use the same
        // order. OR REPLACE means that a row conflicting on a unique key is deleted and the new
        // row is inserted. The nullif wraps the id so that an id of 0 is written as NULL instead
        // of 0.
        return "INSERT OR REPLACE INTO `transaction_history_statement`(`id`,`transactionHistoryOwnerId`,`sourceNumber`,`sourceBank`,`sourceOwnerName`,`transferAmount`,`date`,`referenceNumber`,`balance`,`description`,`transferType`,`destinationOwnerName`,`destinationNumber`,`destinationBank`,`dayNumber`,`year`,`month`,`parentId`,`note`,`dateInMillSecond`,`serial`,`isVisibleToUser`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Runs once per inserted object, on a statement the adapter reuses; every index set here
      // overwrites the value left from the previous object.
      @Override
      public void bind(SupportSQLiteStatement stmt, TransactionHistoryStatementRoom value) {
        // The id is read from the public field, not a getter. A value of 0 reaches the nullif in
        // the SQL and is stored as NULL.
        stmt.bindLong(1, value.id);
        // The owner id is a plain field bound as a number, so it has no null branch.
        stmt.bindLong(2, value.transactionHistoryOwnerId);
        // Each text column follows the same rule: a null getter result binds SQL NULL, anything
        // else binds the string as it is. Without the null check, bindString would be handed a
        // null value.
        if (value.getSourceNumber() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getSourceNumber());
        }
        if (value.getSourceBank() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getSourceBank());
        }
        if (value.getSourceOwnerName() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getSourceOwnerName());
        }
        // The transfer amount is bound as text, so the database compares and sorts it as a string
        // rather than as a number.
        if (value.getTransferAmount() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getTransferAmount());
        }
        if (value.getDate() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getDate());
        }
        if (value.getReferenceNumber() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getReferenceNumber());
        }
        // The balance is also kept as text, exactly as the getter returns it.
        if (value.getBalance() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getBalance());
        }
        if (value.getDescription() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getDescription());
        }
        if (value.getTransferType() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getTransferType());
        }
        if (value.getDestinationOwnerName() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getDestinationOwnerName());
        }
        if (value.getDestinationNumber() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getDestinationNumber());
        }
        if (value.getDestinationBank() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getDestinationBank());
        }
        // Day number, year and month are stored as strings. The year and month queries below match
        // them only by exact text, so "05" and "5" count as different months.
        if (value.getDayNumber() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getDayNumber());
        }
        if (value.getYear() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getYear());
        }
        if (value.getMonth() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getMonth());
        }
        // The parent id goes through bindLong with no null branch; the select methods read it back
        // with getInt.
        stmt.bindLong(18, value.getParentId());
        if (value.getNote() == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.getNote());
        }
        // The millisecond timestamp is bound as a string. select(String) looks rows up by equality
        // on this text, so the same number written in another format will not match.
        if (value.getDateInMillSecond() == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, value.getDateInMillSecond());
        }
        // The serial is the key that selectBySerial filters on; null here stores NULL, which that
        // query can never match.
        if (value.getSerial() == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, value.getSerial());
        }
        // The visibility flag is stored as an integer and read back with getInt in the select
        // methods.
        stmt.bindLong(22, value.getIsVisibleToUser());
      }
    };
    // Delete helper used by both object-based delete methods; it looks only at the id field of
    // each object.
    this.__deletionAdapterOfTransactionHistoryStatementRoom = new EntityDeletionOrUpdateAdapter<TransactionHistoryStatementRoom>(__db) {
      @Override
      public String createQuery() {
        // Only the id takes part in the match. All other fields of the object passed in are
        // ignored, so a stale copy still deletes the current row.
        return "DELETE FROM `transaction_history_statement` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TransactionHistoryStatementRoom value) {
        // Binds the same id field that insert wrote. A row stored through nullif with id 0 has
        // NULL there, and NULL never equals the bound value.
        stmt.bindLong(1, value.id);
      }
    };
    // Update helper that rewrites every stored column of one row, found by its id.
    this.__updateAdapterOfTransactionHistoryStatementRoom = new EntityDeletionOrUpdateAdapter<TransactionHistoryStatementRoom>(__db) {
      @Override
      public String createQuery() {
        // There are 23 placeholders: 1 to 22 set the columns in the same order as the insert, and
        // 23 is the id in the WHERE clause. OR REPLACE means that if the new values break a unique
        // constraint, the conflicting rows are deleted before the update is applied.
        return "UPDATE OR REPLACE `transaction_history_statement` SET `id` = ?,`transactionHistoryOwnerId` = ?,`sourceNumber` = ?,`sourceBank` = ?,`sourceOwnerName` = ?,`transferAmount` = ?,`date` = ?,`referenceNumber` = ?,`balance` = ?,`description` = ?,`transferType` = ?,`destinationOwnerName` = ?,`destinationNumber` = ?,`destinationBank` = ?,`dayNumber` = ?,`year` = ?,`month` = ?,`parentId` = ?,`note` = ?,`dateInMillSecond` = ?,`serial` = ?,`isVisibleToUser` = ? WHERE `id` = ?";
      }

      // Binding positions 1 to 22 repeat the insert binding, except that the id is bound directly,
      // without nullif.
      @Override
      public void bind(SupportSQLiteStatement stmt, TransactionHistoryStatementRoom value) {
        // The id is both written back to the row and used in the WHERE clause, so the row keeps
        // the key it is found by.
        stmt.bindLong(1, value.id);
        stmt.bindLong(2, value.transactionHistoryOwnerId);
        if (value.getSourceNumber() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getSourceNumber());
        }
        if (value.getSourceBank() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getSourceBank());
        }
        if (value.getSourceOwnerName() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getSourceOwnerName());
        }
        if (value.getTransferAmount() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getTransferAmount());
        }
        if (value.getDate() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getDate());
        }
        if (value.getReferenceNumber() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getReferenceNumber());
        }
        if (value.getBalance() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getBalance());
        }
        if (value.getDescription() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getDescription());
        }
        if (value.getTransferType() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getTransferType());
        }
        if (value.getDestinationOwnerName() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getDestinationOwnerName());
        }
        if (value.getDestinationNumber() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getDestinationNumber());
        }
        if (value.getDestinationBank() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getDestinationBank());
        }
        if (value.getDayNumber() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getDayNumber());
        }
        if (value.getYear() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getYear());
        }
        if (value.getMonth() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getMonth());
        }
        stmt.bindLong(18, value.getParentId());
        if (value.getNote() == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.getNote());
        }
        if (value.getDateInMillSecond() == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, value.getDateInMillSecond());
        }
        if (value.getSerial() == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, value.getSerial());
        }
        stmt.bindLong(22, value.getIsVisibleToUser());
        // Position 23 fills the WHERE clause. If no row has this id, the update changes nothing
        // and raises no error.
        stmt.bindLong(23, value.id);
      }
    };
    // A SharedSQLiteStatement compiles its SQL once and hands the same statement to one caller at
    // a time through acquire and release.
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Both conditions must hold, so only rows whose year and month text equal the arguments
        // are removed. For example, year "1400" and month "2" leaves rows with month "02" in
        // place.
        final String _query = "DELETE FROM transaction_history_statement WHERE transaction_history_statement.year = ? AND transaction_history_statement.month = ?";
        return _query;
      }
    };
    // The shared statement for deleteAll has no parameters, so it needs no binding before it runs.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // There is no WHERE clause, so every row in the table is removed, whatever its owner or
        // visibility.
        final String _query = "DELETE FROM transaction_history_statement";
        return _query;
      }
    };
  }

  /**
   * Deletes the row whose id equals the object's id. If handle throws, endTransaction in the
   * finally block runs without the success mark and the delete is rolled back.
   */
  @Override
  public void delete(TransactionHistoryStatementRoom transactionHistoryStatementRoom) {
    // The transaction is opened before the adapter runs. setTransactionSuccessful must be reached
    // before endTransaction, or nothing is committed.
    __db.beginTransaction();
    try {
      __deletionAdapterOfTransactionHistoryStatementRoom.handle(transactionHistoryStatementRoom);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Removes all rows of one year and month in a single transaction.
   */
  @Override
  public void delete(String year, String month) {
    // The statement is acquired before the transaction begins and given back only in the finally
    // block. Every caller therefore returns it, even when execution throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      // A null year binds SQL NULL. In SQL, year = NULL is never true, so a null argument makes
      // the call delete nothing.
      if (year == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, year);
      }
      // The index moves to the second placeholder, which is the month.
      _argIndex = 2;
      if (month == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, month);
      }
      // The count of deleted rows returned here is not used. A year and month with no rows simply
      // commits an empty change.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      // endTransaction runs before release so the statement is handed back only after the
      // transaction is finished.
      __db.endTransaction();
      __preparedStmtOfDelete.release(_stmt);
    }
  }

  /**
   * Deletes each object in the list by id inside one transaction, so a failure on any item undoes
   * the deletes already made for earlier items. An empty list commits a transaction that changes
   * nothing.
   */
  @Override
  public void delete(List<TransactionHistoryStatementRoom> transactionHistoryStatementRoom) {
    __db.beginTransaction();
    try {
      __deletionAdapterOfTransactionHistoryStatementRoom.handleMultiple(transactionHistoryStatementRoom);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Empties the table in one statement inside a transaction, releasing the shared statement in the
   * finally block.
   */
  @Override
  public void deleteAll() {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      // The row count returned by the delete is ignored, so the caller cannot tell whether the
      // table was already empty.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  /**
   * Inserts one object. Because of the OR REPLACE in the SQL, an existing row with the same unique
   * key is replaced instead of raising an error.
   */
  @Override
  public void insert(TransactionHistoryStatementRoom transactionHistoryStatementRoom) {
    __db.beginTransaction();
    try {
      // The adapter's insert returns nothing here, so the key the database assigns for an id of 0
      // is not reported to the caller.
      __insertionAdapterOfTransactionHistoryStatementRoom.insert(transactionHistoryStatementRoom);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Inserts the whole list inside one transaction, so either every row is written or, if an
   * exception occurs, none are. The adapter reuses one prepared statement and binds each object in
   * turn.
   */
  @Override
  public void insert(List<TransactionHistoryStatementRoom> transactionHistoryStatementRoom) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfTransactionHistoryStatementRoom.insert(transactionHistoryStatementRoom);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Returns every row in the table as new objects, in whatever order the database yields them,
   * since the query has no ORDER BY. An empty table gives an empty list, never null.
   */
  @Override
  public List<TransactionHistoryStatementRoom> select() {
    final String _sql = "SELECT * FROM transaction_history_statement";
    // RoomSQLiteQuery.acquire takes the SQL and its argument count, here 0; the query object is
    // handed back by release in the finally block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The read runs outside any transaction opened by this class.
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column positions are looked up by name once, before the loop. getColumnIndexOrThrow throws
      // if a column is missing, so a schema without one of these 22 names fails before any row is
      // read.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfTransactionHistoryOwnerId = _cursor.getColumnIndexOrThrow("transactionHistoryOwnerId");
      final int _cursorIndexOfSourceNumber = _cursor.getColumnIndexOrThrow("sourceNumber");
      final int _cursorIndexOfSourceBank = _cursor.getColumnIndexOrThrow("sourceBank");
      final int _cursorIndexOfSourceOwnerName = _cursor.getColumnIndexOrThrow("sourceOwnerName");
      final int _cursorIndexOfTransferAmount = _cursor.getColumnIndexOrThrow("transferAmount");
      final int _cursorIndexOfDate = _cursor.getColumnIndexOrThrow("date");
      final int _cursorIndexOfReferenceNumber = _cursor.getColumnIndexOrThrow("referenceNumber");
      final int _cursorIndexOfBalance = _cursor.getColumnIndexOrThrow("balance");
      final int _cursorIndexOfDescription = _cursor.getColumnIndexOrThrow("description");
      final int _cursorIndexOfTransferType = _cursor.getColumnIndexOrThrow("transferType");
      final int _cursorIndexOfDestinationOwnerName = _cursor.getColumnIndexOrThrow("destinationOwnerName");
      final int _cursorIndexOfDestinationNumber = _cursor.getColumnIndexOrThrow("destinationNumber");
      final int _cursorIndexOfDestinationBank = _cursor.getColumnIndexOrThrow("destinationBank");
      final int _cursorIndexOfDayNumber = _cursor.getColumnIndexOrThrow("dayNumber");
      final int _cursorIndexOfYear = _cursor.getColumnIndexOrThrow("year");
      final int _cursorIndexOfMonth = _cursor.getColumnIndexOrThrow("month");
      final int _cursorIndexOfParentId = _cursor.getColumnIndexOrThrow("parentId");
      final int _cursorIndexOfNote = _cursor.getColumnIndexOrThrow("note");
      final int _cursorIndexOfDateInMillSecond = _cursor.getColumnIndexOrThrow("dateInMillSecond");
      final int _cursorIndexOfSerial = _cursor.getColumnIndexOrThrow("serial");
      final int _cursorIndexOfIsVisibleToUser = _cursor.getColumnIndexOrThrow("isVisibleToUser");
      // The list is sized from the cursor's row count, so it does not have to grow while the loop
      // fills it.
      final List<TransactionHistoryStatementRoom> _result = new ArrayList<TransactionHistoryStatementRoom>(_cursor.getCount());
      // moveToNext returns false once the rows are used up, which ends the loop; with zero rows
      // the body never runs.
      while(_cursor.moveToNext()) {
        final String _tmpSourceNumber;
        // getString returns null for a NULL column, so null values written by the insert come back
        // as null fields.
        _tmpSourceNumber = _cursor.getString(_cursorIndexOfSourceNumber);
        final String _tmpSourceBank;
        _tmpSourceBank = _cursor.getString(_cursorIndexOfSourceBank);
        final String _tmpSourceOwnerName;
        _tmpSourceOwnerName = _cursor.getString(_cursorIndexOfSourceOwnerName);
        final String _tmpTransferAmount;
        _tmpTransferAmount = _cursor.getString(_cursorIndexOfTransferAmount);
        final String _tmpDate;
        _tmpDate = _cursor.getString(_cursorIndexOfDate);
        final String _tmpReferenceNumber;
        _tmpReferenceNumber = _cursor.getString(_cursorIndexOfReferenceNumber);
        final String _tmpBalance;
        _tmpBalance = _cursor.getString(_cursorIndexOfBalance);
        final String _tmpDescription;
        _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        final String _tmpTransferType;
        _tmpTransferType = _cursor.getString(_cursorIndexOfTransferType);
        final String _tmpDestinationOwnerName;
        _tmpDestinationOwnerName = _cursor.getString(_cursorIndexOfDestinationOwnerName);
        final String _tmpDestinationNumber;
        _tmpDestinationNumber = _cursor.getString(_cursorIndexOfDestinationNumber);
        final String _tmpDestinationBank;
        _tmpDestinationBank = _cursor.getString(_cursorIndexOfDestinationBank);
        final String _tmpDayNumber;
        _tmpDayNumber = _cursor.getString(_cursorIndexOfDayNumber);
        final String _tmpYear;
        _tmpYear = _cursor.getString(_cursorIndexOfYear);
        final String _tmpMonth;
        _tmpMonth = _cursor.getString(_cursorIndexOfMonth);
        final int _tmpParentId;
        // The parent id is read with getInt.
        _tmpParentId = _cursor.getInt(_cursorIndexOfParentId);
        final String _tmpDateInMillSecond;
        _tmpDateInMillSecond = _cursor.getString(_cursorIndexOfDateInMillSecond);
        final String _tmpSerial;
        _tmpSerial = _cursor.getString(_cursorIndexOfSerial);
        final int _tmpIsVisibleToUser;
        // The visibility flag comes back as an int, matching the bindLong used when it was
        // written.
        _tmpIsVisibleToUser = _cursor.getInt(_cursorIndexOfIsVisibleToUser);
        // The constructor takes 19 values in this order. The id, the owner id and the note are not
        // among them and are set just after.
        final TransactionHistoryStatementRoom _item = new TransactionHistoryStatementRoom(_tmpSourceNumber,_tmpSourceBank,_tmpSourceOwnerName,_tmpTransferAmount,_tmpDate,_tmpReferenceNumber,_tmpBalance,_tmpDescription,_tmpTransferType,_tmpDestinationOwnerName,_tmpDestinationNumber,_tmpDestinationBank,_tmpDayNumber,_tmpYear,_tmpMonth,_tmpParentId,_tmpDateInMillSecond,_tmpSerial,_tmpIsVisibleToUser);
        // The id and owner id go straight into the public fields.
        _item.id = _cursor.getInt(_cursorIndexOfId);
        _item.transactionHistoryOwnerId = _cursor.getInt(_cursorIndexOfTransactionHistoryOwnerId);
        // The note is passed through its setter; a NULL column gives a null note.
        _item.setNote(_cursor.getString(_cursorIndexOfNote));
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closing the cursor and then releasing the query object frees both, whether the loop
      // finished or threw.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns the rows whose dateInMillSecond text equals the argument. Several rows can match, so
   * the result is a list that may be empty. A null argument binds NULL, and the = comparison then
   * matches nothing.
   */
  @Override
  public List<TransactionHistoryStatementRoom> select(String dateInMillSecond) {
    final String _sql = "SELECT * FROM transaction_history_statement WHERE transaction_history_statement.dateInMillSecond = ?";
    // A capacity of 1 matches the single placeholder, which is filled before the query runs.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (dateInMillSecond == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, dateInMillSecond);
    }
    // The cursor is opened only after the argument is bound, because the bound value is read when
    // the query executes.
    final Cursor _cursor = __db.query(_statement);
    try {
      // The column lookup and row building below work the same way as in select(), so any change
      // to the columns must be made in all four select methods.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfTransactionHistoryOwnerId = _cursor.getColumnIndexOrThrow("transactionHistoryOwnerId");
      final int _cursorIndexOfSourceNumber = _cursor.getColumnIndexOrThrow("sourceNumber");
      final int _cursorIndexOfSourceBank = _cursor.getColumnIndexOrThrow("sourceBank");
      final int _cursorIndexOfSourceOwnerName = _cursor.getColumnIndexOrThrow("sourceOwnerName");
      final int _cursorIndexOfTransferAmount = _cursor.getColumnIndexOrThrow("transferAmount");
      final int _cursorIndexOfDate = _cursor.getColumnIndexOrThrow("date");
      final int _cursorIndexOfReferenceNumber = _cursor.getColumnIndexOrThrow("referenceNumber");
      final int _cursorIndexOfBalance = _cursor.getColumnIndexOrThrow("balance");
      final int _cursorIndexOfDescription = _cursor.getColumnIndexOrThrow("description");
      final int _cursorIndexOfTransferType = _cursor.getColumnIndexOrThrow("transferType");
      final int _cursorIndexOfDestinationOwnerName = _cursor.getColumnIndexOrThrow("destinationOwnerName");
      final int _cursorIndexOfDestinationNumber = _cursor.getColumnIndexOrThrow("destinationNumber");
      final int _cursorIndexOfDestinationBank = _cursor.getColumnIndexOrThrow("destinationBank");
      final int _cursorIndexOfDayNumber = _cursor.getColumnIndexOrThrow("dayNumber");
      final int _cursorIndexOfYear = _cursor.getColumnIndexOrThrow("year");
      final int _cursorIndexOfMonth = _cursor.getColumnIndexOrThrow("month");
      final int _cursorIndexOfParentId = _cursor.getColumnIndexOrThrow("parentId");
      final int _cursorIndexOfNote = _cursor.getColumnIndexOrThrow("note");
      final int _cursorIndexOfDateInMillSecond = _cursor.getColumnIndexOrThrow("dateInMillSecond");
      final int _cursorIndexOfSerial = _cursor.getColumnIndexOrThrow("serial");
      final int _cursorIndexOfIsVisibleToUser = _cursor.getColumnIndexOrThrow("isVisibleToUser");
      final List<TransactionHistoryStatementRoom> _result = new ArrayList<TransactionHistoryStatementRoom>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final String _tmpSourceNumber;
        _tmpSourceNumber = _cursor.getString(_cursorIndexOfSourceNumber);
        final String _tmpSourceBank;
        _tmpSourceBank = _cursor.getString(_cursorIndexOfSourceBank);
        final String _tmpSourceOwnerName;
        _tmpSourceOwnerName = _cursor.getString(_cursorIndexOfSourceOwnerName);
        final String _tmpTransferAmount;
        _tmpTransferAmount = _cursor.getString(_cursorIndexOfTransferAmount);
        final String _tmpDate;
        _tmpDate = _cursor.getString(_cursorIndexOfDate);
        final String _tmpReferenceNumber;
        _tmpReferenceNumber = _cursor.getString(_cursorIndexOfReferenceNumber);
        final String _tmpBalance;
        _tmpBalance = _cursor.getString(_cursorIndexOfBalance);
        final String _tmpDescription;
        _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        final String _tmpTransferType;
        _tmpTransferType = _cursor.getString(_cursorIndexOfTransferType);
        final String _tmpDestinationOwnerName;
        _tmpDestinationOwnerName = _cursor.getString(_cursorIndexOfDestinationOwnerName);
        final String _tmpDestinationNumber;
        _tmpDestinationNumber = _cursor.getString(_cursorIndexOfDestinationNumber);
        final String _tmpDestinationBank;
        _tmpDestinationBank = _cursor.getString(_cursorIndexOfDestinationBank);
        final String _tmpDayNumber;
        _tmpDayNumber = _cursor.getString(_cursorIndexOfDayNumber);
        final String _tmpYear;
        _tmpYear = _cursor.getString(_cursorIndexOfYear);
        final String _tmpMonth;
        _tmpMonth = _cursor.getString(_cursorIndexOfMonth);
        final int _tmpParentId;
        _tmpParentId = _cursor.getInt(_cursorIndexOfParentId);
        final String _tmpDateInMillSecond;
        _tmpDateInMillSecond = _cursor.getString(_cursorIndexOfDateInMillSecond);
        final String _tmpSerial;
        _tmpSerial = _cursor.getString(_cursorIndexOfSerial);
        final int _tmpIsVisibleToUser;
        _tmpIsVisibleToUser = _cursor.getInt(_cursorIndexOfIsVisibleToUser);
        // Each row becomes a new object, so two calls return separate objects even for the same
        // row.
        final TransactionHistoryStatementRoom _item = new TransactionHistoryStatementRoom(_tmpSourceNumber,_tmpSourceBank,_tmpSourceOwnerName,_tmpTransferAmount,_tmpDate,_tmpReferenceNumber,_tmpBalance,_tmpDescription,_tmpTransferType,_tmpDestinationOwnerName,_tmpDestinationNumber,_tmpDestinationBank,_tmpDayNumber,_tmpYear,_tmpMonth,_tmpParentId,_tmpDateInMillSecond,_tmpSerial,_tmpIsVisibleToUser);
        _item.id = _cursor.getInt(_cursorIndexOfId);
        _item.transactionHistoryOwnerId = _cursor.getInt(_cursorIndexOfTransactionHistoryOwnerId);
        _item.setNote(_cursor.getString(_cursorIndexOfNote));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns the rows of one year and month, using the same text comparison as delete(String,
   * String). The same arguments therefore select exactly the rows that call would delete.
   */
  @Override
  public List<TransactionHistoryStatementRoom> select(String year, String month) {
    final String _sql = "SELECT * FROM transaction_history_statement WHERE transaction_history_statement.year = ? AND transaction_history_statement.month = ?";
    // A capacity of 2 covers the year and month placeholders, which are bound in that order.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // A null year or month binds NULL, and the query then returns an empty list.
    if (year == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, year);
    }
    _argIndex = 2;
    if (month == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, month);
    }
    // The query runs here, with the two arguments already bound.
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfTransactionHistoryOwnerId = _cursor.getColumnIndexOrThrow("transactionHistoryOwnerId");
      final int _cursorIndexOfSourceNumber = _cursor.getColumnIndexOrThrow("sourceNumber");
      final int _cursorIndexOfSourceBank = _cursor.getColumnIndexOrThrow("sourceBank");
      final int _cursorIndexOfSourceOwnerName = _cursor.getColumnIndexOrThrow("sourceOwnerName");
      final int _cursorIndexOfTransferAmount = _cursor.getColumnIndexOrThrow("transferAmount");
      final int _cursorIndexOfDate = _cursor.getColumnIndexOrThrow("date");
      final int _cursorIndexOfReferenceNumber = _cursor.getColumnIndexOrThrow("referenceNumber");
      final int _cursorIndexOfBalance = _cursor.getColumnIndexOrThrow("balance");
      final int _cursorIndexOfDescription = _cursor.getColumnIndexOrThrow("description");
      final int _cursorIndexOfTransferType = _cursor.getColumnIndexOrThrow("transferType");
      final int _cursorIndexOfDestinationOwnerName = _cursor.getColumnIndexOrThrow("destinationOwnerName");
      final int _cursorIndexOfDestinationNumber = _cursor.getColumnIndexOrThrow("destinationNumber");
      final int _cursorIndexOfDestinationBank = _cursor.getColumnIndexOrThrow("destinationBank");
      final int _cursorIndexOfDayNumber = _cursor.getColumnIndexOrThrow("dayNumber");
      final int _cursorIndexOfYear = _cursor.getColumnIndexOrThrow("year");
      final int _cursorIndexOfMonth = _cursor.getColumnIndexOrThrow("month");
      final int _cursorIndexOfParentId = _cursor.getColumnIndexOrThrow("parentId");
      final int _cursorIndexOfNote = _cursor.getColumnIndexOrThrow("note");
      final int _cursorIndexOfDateInMillSecond = _cursor.getColumnIndexOrThrow("dateInMillSecond");
      final int _cursorIndexOfSerial = _cursor.getColumnIndexOrThrow("serial");
      final int _cursorIndexOfIsVisibleToUser = _cursor.getColumnIndexOrThrow("isVisibleToUser");
      // With no matching rows, the loop is skipped and an empty list is returned.
      final List<TransactionHistoryStatementRoom> _result = new ArrayList<TransactionHistoryStatementRoom>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final String _tmpSourceNumber;
        _tmpSourceNumber = _cursor.getString(_cursorIndexOfSourceNumber);
        final String _tmpSourceBank;
        _tmpSourceBank = _cursor.getString(_cursorIndexOfSourceBank);
        final String _tmpSourceOwnerName;
        _tmpSourceOwnerName = _cursor.getString(_cursorIndexOfSourceOwnerName);
        final String _tmpTransferAmount;
        _tmpTransferAmount = _cursor.getString(_cursorIndexOfTransferAmount);
        final String _tmpDate;
        _tmpDate = _cursor.getString(_cursorIndexOfDate);
        final String _tmpReferenceNumber;
        _tmpReferenceNumber = _cursor.getString(_cursorIndexOfReferenceNumber);
        final String _tmpBalance;
        _tmpBalance = _cursor.getString(_cursorIndexOfBalance);
        final String _tmpDescription;
        _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        final String _tmpTransferType;
        _tmpTransferType = _cursor.getString(_cursorIndexOfTransferType);
        final String _tmpDestinationOwnerName;
        _tmpDestinationOwnerName = _cursor.getString(_cursorIndexOfDestinationOwnerName);
        final String _tmpDestinationNumber;
        _tmpDestinationNumber = _cursor.getString(_cursorIndexOfDestinationNumber);
        final String _tmpDestinationBank;
        _tmpDestinationBank = _cursor.getString(_cursorIndexOfDestinationBank);
        final String _tmpDayNumber;
        _tmpDayNumber = _cursor.getString(_cursorIndexOfDayNumber);
        final String _tmpYear;
        _tmpYear = _cursor.getString(_cursorIndexOfYear);
        final String _tmpMonth;
        _tmpMonth = _cursor.getString(_cursorIndexOfMonth);
        final int _tmpParentId;
        _tmpParentId = _cursor.getInt(_cursorIndexOfParentId);
        final String _tmpDateInMillSecond;
        _tmpDateInMillSecond = _cursor.getString(_cursorIndexOfDateInMillSecond);
        final String _tmpSerial;
        _tmpSerial = _cursor.getString(_cursorIndexOfSerial);
        final int _tmpIsVisibleToUser;
        _tmpIsVisibleToUser = _cursor.getInt(_cursorIndexOfIsVisibleToUser);
        final TransactionHistoryStatementRoom _item = new TransactionHistoryStatementRoom(_tmpSourceNumber,_tmpSourceBank,_tmpSourceOwnerName,_tmpTransferAmount,_tmpDate,_tmpReferenceNumber,_tmpBalance,_tmpDescription,_tmpTransferType,_tmpDestinationOwnerName,_tmpDestinationNumber,_tmpDestinationBank,_tmpDayNumber,_tmpYear,_tmpMonth,_tmpParentId,_tmpDateInMillSecond,_tmpSerial,_tmpIsVisibleToUser);
        _item.id = _cursor.getInt(_cursorIndexOfId);
        _item.transactionHistoryOwnerId = _cursor.getInt(_cursorIndexOfTransactionHistoryOwnerId);
        _item.setNote(_cursor.getString(_cursorIndexOfNote));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns every row whose serial text equals the argument, as a list. The query does not require
   * serials to be unique, so a serial shared by several rows yields all of them. A null serial
   * matches nothing.
   */
  @Override
  public List<TransactionHistoryStatementRoom> selectBySerial(String serial) {
    final String _sql = "SELECT * FROM transaction_history_statement WHERE transaction_history_statement.serial = ?";
    // There is one placeholder, so the query object is acquired with capacity 1.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (serial == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, serial);
    }
    // The lookup reads the database without starting a transaction.
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfTransactionHistoryOwnerId = _cursor.getColumnIndexOrThrow("transactionHistoryOwnerId");
      final int _cursorIndexOfSourceNumber = _cursor.getColumnIndexOrThrow("sourceNumber");
      final int _cursorIndexOfSourceBank = _cursor.getColumnIndexOrThrow("sourceBank");
      final int _cursorIndexOfSourceOwnerName = _cursor.getColumnIndexOrThrow("sourceOwnerName");
      final int _cursorIndexOfTransferAmount = _cursor.getColumnIndexOrThrow("transferAmount");
      final int _cursorIndexOfDate = _cursor.getColumnIndexOrThrow("date");
      final int _cursorIndexOfReferenceNumber = _cursor.getColumnIndexOrThrow("referenceNumber");
      final int _cursorIndexOfBalance = _cursor.getColumnIndexOrThrow("balance");
      final int _cursorIndexOfDescription = _cursor.getColumnIndexOrThrow("description");
      final int _cursorIndexOfTransferType = _cursor.getColumnIndexOrThrow("transferType");
      final int _cursorIndexOfDestinationOwnerName = _cursor.getColumnIndexOrThrow("destinationOwnerName");
      final int _cursorIndexOfDestinationNumber = _cursor.getColumnIndexOrThrow("destinationNumber");
      final int _cursorIndexOfDestinationBank = _cursor.getColumnIndexOrThrow("destinationBank");
      final int _cursorIndexOfDayNumber = _cursor.getColumnIndexOrThrow("dayNumber");
      final int _cursorIndexOfYear = _cursor.getColumnIndexOrThrow("year");
      final int _cursorIndexOfMonth = _cursor.getColumnIndexOrThrow("month");
      final int _cursorIndexOfParentId = _cursor.getColumnIndexOrThrow("parentId");
      final int _cursorIndexOfNote = _cursor.getColumnIndexOrThrow("note");
      final int _cursorIndexOfDateInMillSecond = _cursor.getColumnIndexOrThrow("dateInMillSecond");
      final int _cursorIndexOfSerial = _cursor.getColumnIndexOrThrow("serial");
      final int _cursorIndexOfIsVisibleToUser = _cursor.getColumnIndexOrThrow("isVisibleToUser");
      // The rest of this method repeats the column mapping of the other select methods and must be
      // kept identical to them.
      final List<TransactionHistoryStatementRoom> _result = new ArrayList<TransactionHistoryStatementRoom>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final String _tmpSourceNumber;
        _tmpSourceNumber = _cursor.getString(_cursorIndexOfSourceNumber);
        final String _tmpSourceBank;
        _tmpSourceBank = _cursor.getString(_cursorIndexOfSourceBank);
        final String _tmpSourceOwnerName;
        _tmpSourceOwnerName = _cursor.getString(_cursorIndexOfSourceOwnerName);
        final String _tmpTransferAmount;
        _tmpTransferAmount = _cursor.getString(_cursorIndexOfTransferAmount);
        final String _tmpDate;
        _tmpDate = _cursor.getString(_cursorIndexOfDate);
        final String _tmpReferenceNumber;
        _tmpReferenceNumber = _cursor.getString(_cursorIndexOfReferenceNumber);
        final String _tmpBalance;
        _tmpBalance = _cursor.getString(_cursorIndexOfBalance);
        final String _tmpDescription;
        _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        final String _tmpTransferType;
        _tmpTransferType = _cursor.getString(_cursorIndexOfTransferType);
        final String _tmpDestinationOwnerName;
        _tmpDestinationOwnerName = _cursor.getString(_cursorIndexOfDestinationOwnerName);
        final String _tmpDestinationNumber;
        _tmpDestinationNumber = _cursor.getString(_cursorIndexOfDestinationNumber);
        final String _tmpDestinationBank;
        _tmpDestinationBank = _cursor.getString(_cursorIndexOfDestinationBank);
        final String _tmpDayNumber;
        _tmpDayNumber = _cursor.getString(_cursorIndexOfDayNumber);
        final String _tmpYear;
        _tmpYear = _cursor.getString(_cursorIndexOfYear);
        final String _tmpMonth;
        _tmpMonth = _cursor.getString(_cursorIndexOfMonth);
        final int _tmpParentId;
        _tmpParentId = _cursor.getInt(_cursorIndexOfParentId);
        final String _tmpDateInMillSecond;
        _tmpDateInMillSecond = _cursor.getString(_cursorIndexOfDateInMillSecond);
        final String _tmpSerial;
        _tmpSerial = _cursor.getString(_cursorIndexOfSerial);
        final int _tmpIsVisibleToUser;
        _tmpIsVisibleToUser = _cursor.getInt(_cursorIndexOfIsVisibleToUser);
        // The values are passed in the constructor order; moving any column in the constructor
        // would put values into the wrong fields.
        final TransactionHistoryStatementRoom _item = new TransactionHistoryStatementRoom(_tmpSourceNumber,_tmpSourceBank,_tmpSourceOwnerName,_tmpTransferAmount,_tmpDate,_tmpReferenceNumber,_tmpBalance,_tmpDescription,_tmpTransferType,_tmpDestinationOwnerName,_tmpDestinationNumber,_tmpDestinationBank,_tmpDayNumber,_tmpYear,_tmpMonth,_tmpParentId,_tmpDateInMillSecond,_tmpSerial,_tmpIsVisibleToUser);
        _item.id = _cursor.getInt(_cursorIndexOfId);
        _item.transactionHistoryOwnerId = _cursor.getInt(_cursorIndexOfTransactionHistoryOwnerId);
        _item.setNote(_cursor.getString(_cursorIndexOfNote));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Overwrites every column of the row whose id equals the object's id, inside a transaction that
   * rolls back if the adapter throws. An object whose id has no row in the table changes nothing.
   */
  @Override
  public void update(TransactionHistoryStatementRoom transactionHistoryStatementRoom) {
    __db.beginTransaction();
    try {
      // handle binds all 23 parameters from this one object and runs the update once.
      __updateAdapterOfTransactionHistoryStatementRoom.handle(transactionHistoryStatementRoom);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }
}
