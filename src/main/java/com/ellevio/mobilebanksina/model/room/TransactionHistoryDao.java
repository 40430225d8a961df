package com.ellevio.mobilebanksina.model.room;

import java.util.List;

/**
 * Data access to the transaction_history table (TransactionHistoryRoom), implemented by
 * TransactionHistoryDao_Impl. Lookups by year and month compare the stored text as given.
 */
public interface TransactionHistoryDao {

    void delete(TransactionHistoryRoom transactionHistoryRoom);

    void delete(String year, String month);

    void delete(List<TransactionHistoryRoom> transactionHistoryRoom);

    void deleteAll();

    void insert(TransactionHistoryRoom transactionHistoryRoom);

    void insert(List<TransactionHistoryRoom> transactionHistoryRoom);

    List<TransactionHistoryRoom> select();

    List<TransactionHistoryRoom> select(int relationKey);

    List<TransactionHistoryRoom> select(String year, String month);

    void update(TransactionHistoryRoom transactionHistoryRoom);
}
