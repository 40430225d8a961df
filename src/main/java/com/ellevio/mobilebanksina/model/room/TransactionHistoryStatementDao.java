/*
 * Declares the operations on TransactionHistoryStatementRoom records: delete one, a list, by year
 * and month, or all; insert one or many; select all, by year, by year and month, or through
 * selectBySerial with a transactionHistoryOwnerId argument; and update one.
 */
package com.ellevio.mobilebanksina.model.room;

import java.util.List;

public interface TransactionHistoryStatementDao {
    public void delete(TransactionHistoryStatementRoom sl);
    public void delete (String year,String month);
    public void delete(List<TransactionHistoryStatementRoom> sl);
    public void deleteAll();
    public void insert(TransactionHistoryStatementRoom sl);
    public void insert(List<TransactionHistoryStatementRoom> sl);
    public List<TransactionHistoryStatementRoom> select();
    public List<TransactionHistoryStatementRoom> select(String year);
    public List<TransactionHistoryStatementRoom> selectBySerial(String transactionHistoryOwnerId);
    public List<TransactionHistoryStatementRoom> select(String year,String month);
    public void update(TransactionHistoryStatementRoom sl);
}
