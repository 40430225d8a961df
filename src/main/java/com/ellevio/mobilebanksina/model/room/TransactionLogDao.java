/*
 * Declares persistence operations on TransactionLogRoom rows: single and batch insert and delete,
 * update, clearing every row, reading all rows, and per-category reads for transfers, card
 * services, loans, bills and charges.
 */
package com.ellevio.mobilebanksina.model.room;

import java.util.List;

/**
 * The Data Access Object for the TransactionLog class.
 */
public interface TransactionLogDao {
    void insert(List<TransactionLogRoom> transactions);
    void insert(TransactionLogRoom transactionLog);

    void delete(List<TransactionLogRoom> transactions);
    void delete(TransactionLogRoom transactionLog);

    void update(TransactionLogRoom transactionLog);

    void deleteAll();

    List<TransactionLogRoom> select();


    List<TransactionLogRoom> selectTransfers();
    List<TransactionLogRoom> selectCardServices();
    List<TransactionLogRoom> selectLoans();
    List<TransactionLogRoom> selectBills();
    List<TransactionLogRoom> selectCharges();
}
