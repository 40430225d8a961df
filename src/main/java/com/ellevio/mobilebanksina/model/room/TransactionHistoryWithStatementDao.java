package com.ellevio.mobilebanksina.model.room;

import java.util.List;

/**
 * The Data Access Object for the TransactionHistoryWithStatement class.
 */
public interface TransactionHistoryWithStatementDao {

    /**
     * Every history row, in the order SQLite returns them.
     */
    List<TransactionHistoryWithStatement> select();

    /**
     * Rows for one year and month, with the highest day first.
     */
    List<TransactionHistoryWithStatement> select(String year, String month);

}
