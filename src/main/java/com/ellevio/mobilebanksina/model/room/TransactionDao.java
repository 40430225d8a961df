package com.ellevio.mobilebanksina.model.room;

import java.util.List;

/**
 * Data access to the transaction table (TransactionRoom). Its implementation, TransactionDao_Impl,
 * is written by hand in the way Room writes one; every query returns a list, empty when nothing
 * matches.
 */
public interface TransactionDao {

    void insert(List<TransactionRoom> transactionRoomList);

    void update(TransactionRoom transactionRoom);

    void deleteAll();

    /**
     * The ten latest transactions of a deposit, newest first.
     */
    List<TransactionRoom> selectForLast10(String depositNumber);

    /**
     * Transactions of a deposit between two date bounds ("yyyy-MM-ddTHH:mm:ss", compared as text),
     * newest first.
     */
    List<TransactionRoom> selectForLast(String depositNumber, String fromDate, String toDate);

    /**
     * All stored transactions of a deposit, newest first, for the PFM report.
     */
    List<TransactionRoom> selectForPfm(String depositNumber);
}
