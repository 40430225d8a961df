/*
 * Loads transaction history rows together with their statement rows from the Room database, either
 * every row or only those of one year and month. Each select runs inside a transaction. It reads
 * history rows into TransactionHistoryWithStatement items and registers one statement list per
 * relationKey in an ArrayMap. It then calls the fetch helper once, which queries
 * transaction_history_statement by parentId and appends each statement to the list under that key.
 * Items with the same relationKey hold the same list object, so the helper's appends show through
 * every such item without a second pass over the results.
 */
package com.ellevio.mobilebanksina.model.room;

import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.util.StringUtil;
import android.database.Cursor;
import android.support.v4.util.ArrayMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class TransactionHistoryWithStatementDao_Impl implements TransactionHistoryWithStatementDao {
  /**
   * Database supplied by the caller; every query and transaction below runs against it.
   */
  private final RoomDatabase __db;

  public TransactionHistoryWithStatementDao_Impl(RoomDatabase __db) {
    this.__db = __db;
  }

  @Override
  public List<TransactionHistoryWithStatement> select() {
    final String _sql = "SELECT * FROM transaction_history";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The transaction spans the parent query and the child fetch, so both read the same database
    // state.
    __db.beginTransaction();
    try {
      final Cursor _cursorIndices = __db.query(_statement);
      try {
        // Maps each relationKey to the list its items will share; it is filled during the row loop
        // and read by the fetch helper afterwards.
        final ArrayMap<Long, ArrayList<TransactionHistoryStatementRoom>> _collectionTransactionHistoryStatements = new ArrayMap<Long, ArrayList<TransactionHistoryStatementRoom>>();
        // Column positions are resolved once by name before the loop, and getColumnIndexOrThrow
        // fails at once if the table lacks a column.
        final int _cursorIndexOfId1 = _cursorIndices.getColumnIndexOrThrow("id");
        final int _cursorIndexOfTotalAddedAmount1 = _cursorIndices.getColumnIndexOrThrow("totalAddedAmount");
        final int _cursorIndexOfTotalDeductedAmount1 = _cursorIndices.getColumnIndexOrThrow("totalDeductedAmount");
        final int _cursorIndexOfYear1 = _cursorIndices.getColumnIndexOrThrow("year");
        final int _cursorIndexOfMonth1 = _cursorIndices.getColumnIndexOrThrow("month");
        final int _cursorIndexOfDay1 = _cursorIndices.getColumnIndexOrThrow("day");
        final int _cursorIndexOfDayInPersian1 = _cursorIndices.getColumnIndexOrThrow("dayInPersian");
        final int _cursorIndexOfRelationKey1 = _cursorIndices.getColumnIndexOrThrow("relationKey");
        final List<TransactionHistoryWithStatement> _result = new ArrayList<TransactionHistoryWithStatement>(_cursorIndices.getCount());
        while (_cursorIndices.moveToNext()) {
          final TransactionHistoryWithStatement _item;
          final TransactionHistoryRoom _tmpTransactionHistory;
          // Only a row whose every column is null gives a null transactionHistory; the item is
          // still created and added to the result.
          if (_cursorIndices.isNull(_cursorIndexOfId1) && _cursorIndices.isNull(_cursorIndexOfTotalAddedAmount1) && _cursorIndices.isNull(_cursorIndexOfTotalDeductedAmount1) && _cursorIndices.isNull(_cursorIndexOfYear1) && _cursorIndices.isNull(_cursorIndexOfMonth1) && _cursorIndices.isNull(_cursorIndexOfDay1) && _cursorIndices.isNull(_cursorIndexOfDayInPersian1) && _cursorIndices.isNull(_cursorIndexOfRelationKey1)) {
            _tmpTransactionHistory = null;
          } else {
            final String _tmpTotalAddedAmount;
            _tmpTotalAddedAmount = _cursorIndices.getString(_cursorIndexOfTotalAddedAmount1);
            final String _tmpTotalDeductedAmount;
            _tmpTotalDeductedAmount = _cursorIndices.getString(_cursorIndexOfTotalDeductedAmount1);
            final String _tmpYear;
            _tmpYear = _cursorIndices.getString(_cursorIndexOfYear1);
            final String _tmpMonth;
            _tmpMonth = _cursorIndices.getString(_cursorIndexOfMonth1);
            final String _tmpDay;
            _tmpDay = _cursorIndices.getString(_cursorIndexOfDay1);
            final String _tmpDayInPersian;
            _tmpDayInPersian = _cursorIndices.getString(_cursorIndexOfDayInPersian1);
            final int _tmpRelationKey;
            _tmpRelationKey = _cursorIndices.getInt(_cursorIndexOfRelationKey1);
            _tmpTransactionHistory = new TransactionHistoryRoom(_tmpTotalAddedAmount,_tmpTotalDeductedAmount,_tmpYear,_tmpMonth,_tmpDay,_tmpDayInPersian,_tmpRelationKey);
            // The id is not a constructor argument, so it is assigned after the object is built.
            _tmpTransactionHistory.id = _cursorIndices.getInt(_cursorIndexOfId1);
          }
          _item = new TransactionHistoryWithStatement();
          // A null relationKey leaves transactionHistoryStatements null, which the getter turns
          // into an empty list.
          if (!_cursorIndices.isNull(_cursorIndexOfRelationKey1)) {
            final Long _tmpKey;
            _tmpKey = _cursorIndices.getLong(_cursorIndexOfRelationKey1);
            // Rows sharing a key reuse one list; for example, two rows with relationKey 5 both
            // point at the single list that later receives every statement whose parentId is 5.
            ArrayList<TransactionHistoryStatementRoom> _tmpTransactionHistoryStatementsCollection = _collectionTransactionHistoryStatements.get(_tmpKey);
            if (_tmpTransactionHistoryStatementsCollection == null) {
              _tmpTransactionHistoryStatementsCollection = new ArrayList<TransactionHistoryStatementRoom>();
              _collectionTransactionHistoryStatements.put(_tmpKey, _tmpTransactionHistoryStatementsCollection);
            }
            _item.transactionHistoryStatements = _tmpTransactionHistoryStatementsCollection;
          }
          _item.transactionHistory = _tmpTransactionHistory;
          _result.add(_item);
        }
        // Runs only after the loop, when the map holds every key; it fills lists that the items
        // already reference.
        __fetchRelationshiptransactionHistoryStatementAscomEllevioMobilebanksinaModelRoomTransactionHistoryStatementRoom(_collectionTransactionHistoryStatements);
        // Marking success before returning lets endTransaction in the outer finally commit; an
        // exception skips this call, so the transaction is rolled back instead.
        __db.setTransactionSuccessful();
        return _result;
      } finally {
        _cursorIndices.close();
        _statement.release();
      }
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<TransactionHistoryWithStatement> select(String year, String month) {
    // Day is stored as text, so casting it to INTEGER puts day 10 before day 9; a plain descending
    // text order would put "9" first.
    final String _sql = "SELECT * FROM transaction_history WHERE transaction_history.year = ? AND transaction_history.month = ? ORDER BY CAST(transaction_history.day AS INTEGER)  DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // A null argument binds as SQL NULL, and since = never matches NULL, such a call returns an
    // empty list.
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
    // From here the flow matches select(): a transaction around the parent query and one child
    // fetch.
    __db.beginTransaction();
    try {
      final Cursor _cursorIndices = __db.query(_statement);
      try {
        final ArrayMap<Long, ArrayList<TransactionHistoryStatementRoom>> _collectionTransactionHistoryStatements = new ArrayMap<Long, ArrayList<TransactionHistoryStatementRoom>>();
        final int _cursorIndexOfId1 = _cursorIndices.getColumnIndexOrThrow("id");
        final int _cursorIndexOfTotalAddedAmount1 = _cursorIndices.getColumnIndexOrThrow("totalAddedAmount");
        final int _cursorIndexOfTotalDeductedAmount1 = _cursorIndices.getColumnIndexOrThrow("totalDeductedAmount");
        final int _cursorIndexOfYear1 = _cursorIndices.getColumnIndexOrThrow("year");
        final int _cursorIndexOfMonth1 = _cursorIndices.getColumnIndexOrThrow("month");
        final int _cursorIndexOfDay1 = _cursorIndices.getColumnIndexOrThrow("day");
        final int _cursorIndexOfDayInPersian1 = _cursorIndices.getColumnIndexOrThrow("dayInPersian");
        final int _cursorIndexOfRelationKey1 = _cursorIndices.getColumnIndexOrThrow("relationKey");
        final List<TransactionHistoryWithStatement> _result = new ArrayList<TransactionHistoryWithStatement>(_cursorIndices.getCount());
        while (_cursorIndices.moveToNext()) {
          final TransactionHistoryWithStatement _item;
          final TransactionHistoryRoom _tmpTransactionHistory;
          if (_cursorIndices.isNull(_cursorIndexOfId1) && _cursorIndices.isNull(_cursorIndexOfTotalAddedAmount1) && _cursorIndices.isNull(_cursorIndexOfTotalDeductedAmount1) && _cursorIndices.isNull(_cursorIndexOfYear1) && _cursorIndices.isNull(_cursorIndexOfMonth1) && _cursorIndices.isNull(_cursorIndexOfDay1) && _cursorIndices.isNull(_cursorIndexOfDayInPersian1) && _cursorIndices.isNull(_cursorIndexOfRelationKey1)) {
            _tmpTransactionHistory = null;
          } else {
            final String _tmpTotalAddedAmount;
            _tmpTotalAddedAmount = _cursorIndices.getString(_cursorIndexOfTotalAddedAmount1);
            final String _tmpTotalDeductedAmount;
            _tmpTotalDeductedAmount = _cursorIndices.getString(_cursorIndexOfTotalDeductedAmount1);
            final String _tmpYear;
            _tmpYear = _cursorIndices.getString(_cursorIndexOfYear1);
            final String _tmpMonth;
            _tmpMonth = _cursorIndices.getString(_cursorIndexOfMonth1);
            final String _tmpDay;
            _tmpDay = _cursorIndices.getString(_cursorIndexOfDay1);
            final String _tmpDayInPersian;
            _tmpDayInPersian = _cursorIndices.getString(_cursorIndexOfDayInPersian1);
            final int _tmpRelationKey;
            _tmpRelationKey = _cursorIndices.getInt(_cursorIndexOfRelationKey1);
            _tmpTransactionHistory = new TransactionHistoryRoom(_tmpTotalAddedAmount,_tmpTotalDeductedAmount,_tmpYear,_tmpMonth,_tmpDay,_tmpDayInPersian,_tmpRelationKey);
            _tmpTransactionHistory.id = _cursorIndices.getInt(_cursorIndexOfId1);
          }
          _item = new TransactionHistoryWithStatement();
          if (!_cursorIndices.isNull(_cursorIndexOfRelationKey1)) {
            final Long _tmpKey;
            _tmpKey = _cursorIndices.getLong(_cursorIndexOfRelationKey1);
            ArrayList<TransactionHistoryStatementRoom> _tmpTransactionHistoryStatementsCollection = _collectionTransactionHistoryStatements.get(_tmpKey);
            if (_tmpTransactionHistoryStatementsCollection == null) {
              _tmpTransactionHistoryStatementsCollection = new ArrayList<TransactionHistoryStatementRoom>();
              _collectionTransactionHistoryStatements.put(_tmpKey, _tmpTransactionHistoryStatementsCollection);
            }
            _item.transactionHistoryStatements = _tmpTransactionHistoryStatementsCollection;
          }
          _item.transactionHistory = _tmpTransactionHistory;
          _result.add(_item);
        }
        // Statement lists are filled here, after every matching history row has registered its
        // key.
        __fetchRelationshiptransactionHistoryStatementAscomEllevioMobilebanksinaModelRoomTransactionHistoryStatementRoom(_collectionTransactionHistoryStatements);
        __db.setTransactionSuccessful();
        return _result;
      } finally {
        _cursorIndices.close();
        _statement.release();
      }
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Fills the lists in the given map with the statements whose parentId equals the map key,
   * splitting large maps into chunks.
   */
  private void __fetchRelationshiptransactionHistoryStatementAscomEllevioMobilebanksinaModelRoomTransactionHistoryStatementRoom(final ArrayMap<Long, ArrayList<TransactionHistoryStatementRoom>> _map) {
    final Set<Long> __mapKeySet = _map.keySet();
    // No key means no parent row had a relationKey, so no query is issued.
    if (__mapKeySet.isEmpty()) {
      return;
    }
    // Query in chunks of at most 999 keys, the SQLite bind parameter limit
    if (_map.size() > 999) {
      ArrayMap<Long, ArrayList<TransactionHistoryStatementRoom>> _tmpInnerMap = new ArrayMap<Long, ArrayList<TransactionHistoryStatementRoom>>(999);
      int _tmpIndex = 0;
      int _mapIndex = 0;
      final int _limit = _map.size();
      // Entries are copied in index order, and every 999th entry flushes the chunk through a
      // recursive call; for example, 2500 keys give chunks of 999, 999 and 502, the last one sent
      // after the loop.
      while (_mapIndex < _limit) {
        // Chunk maps hold the same list objects as the outer map, so appends made during the
        // recursive call reach the items' lists.
        _tmpInnerMap.put(_map.keyAt(_mapIndex), _map.valueAt(_mapIndex));
        _mapIndex++;
        _tmpIndex++;
        if (_tmpIndex == 999) {
          __fetchRelationshiptransactionHistoryStatementAscomEllevioMobilebanksinaModelRoomTransactionHistoryStatementRoom(_tmpInnerMap);
          _tmpInnerMap = new ArrayMap<Long, ArrayList<TransactionHistoryStatementRoom>>(999);
          _tmpIndex = 0;
        }
      }
      if (_tmpIndex > 0) {
        __fetchRelationshiptransactionHistoryStatementAscomEllevioMobilebanksinaModelRoomTransactionHistoryStatementRoom(_tmpInnerMap);
      }
      // Every chunk has been handled, so the single-query path below is skipped.
      return;
    }
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT `id`,`transactionHistoryOwnerId`,`sourceNumber`,`sourceBank`,`sourceOwnerName`,`transferAmount`,`date`,`referenceNumber`,`balance`,`description`,`transferType`,`destinationOwnerName`,`destinationNumber`,`destinationBank`,`dayNumber`,`year`,`month`,`parentId`,`note`,`dateInMillSecond`,`serial`,`isVisibleToUser` FROM `transaction_history_statement` WHERE `parentId` IN (");
    final int _inputSize = __mapKeySet.size();
    // One placeholder is written per key; three keys, for example, give "?,?,?" inside the IN
    // list.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Binding starts at index 1 and follows key-set iteration order, so the number of bound values
    // equals the number of placeholders.
    for (Long _item : __mapKeySet) {
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindLong(_argIndex, _item);
      }
      _argIndex++;
    }
    final Cursor _cursor = __db.query(_stmt);
    try {
      final int _itemKeyIndex = _cursor.getColumnIndex("parentId");
      // Without a parentId column no statement can be matched to a parent, so the lists stay
      // empty.
      if (_itemKeyIndex == -1) {
        return;
      }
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
      while (_cursor.moveToNext()) {
        // Statements with a null parentId belong to no parent and are skipped.
        if (!_cursor.isNull(_itemKeyIndex)) {
          final long _tmpKey;
          _tmpKey = _cursor.getLong(_itemKeyIndex);
          // Rows whose parentId has no entry in this map are ignored.
          final ArrayList<TransactionHistoryStatementRoom> _tmpRelation = _map.get(_tmpKey);
          if (_tmpRelation != null) {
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
            // The parentId is read as an int for the entity, although the lookup key above was
            // read as a long.
            _tmpParentId = _cursor.getInt(_cursorIndexOfParentId);
            final String _tmpDateInMillSecond;
            _tmpDateInMillSecond = _cursor.getString(_cursorIndexOfDateInMillSecond);
            final String _tmpSerial;
            _tmpSerial = _cursor.getString(_cursorIndexOfSerial);
            final int _tmpIsVisibleToUser;
            _tmpIsVisibleToUser = _cursor.getInt(_cursorIndexOfIsVisibleToUser);
            final TransactionHistoryStatementRoom _item_1;
            _item_1 = new TransactionHistoryStatementRoom(_tmpSourceNumber,_tmpSourceBank,_tmpSourceOwnerName,_tmpTransferAmount,_tmpDate,_tmpReferenceNumber,_tmpBalance,_tmpDescription,_tmpTransferType,_tmpDestinationOwnerName,_tmpDestinationNumber,_tmpDestinationBank,_tmpDayNumber,_tmpYear,_tmpMonth,_tmpParentId,_tmpDateInMillSecond,_tmpSerial,_tmpIsVisibleToUser);
            // The id, owner id and note are not constructor arguments, so they are set on the
            // built object.
            _item_1.id = _cursor.getInt(_cursorIndexOfId);
            _item_1.transactionHistoryOwnerId = _cursor.getInt(_cursorIndexOfTransactionHistoryOwnerId);
            final String _tmpNote;
            _tmpNote = _cursor.getString(_cursorIndexOfNote);
            _item_1.setNote(_tmpNote);
            // Appending to the shared list is how the statement reaches every item with this
            // relationKey.
            _tmpRelation.add(_item_1);
          }
        }
      }
    } finally {
      _cursor.close();
    }
  }
}
