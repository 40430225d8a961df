/*
 * Three hooks: a TransactionRoom was selected, a TransactionRoom was given a PFMCategoryRoom, or a
 * PFMCategoryRoom was selected on its own.
 */
package com.ellevio.mobilebanksina.listener;

import com.ellevio.mobilebanksina.model.room.PFMCategoryRoom;
import com.ellevio.mobilebanksina.model.room.TransactionRoom;

public interface TransactionCallback {
    void onTransactionSelected(TransactionRoom transactionRoom);

    void onTransactionCategorized(TransactionRoom transactionRoom, PFMCategoryRoom category);

    void onCategorySelected(PFMCategoryRoom category);

}
