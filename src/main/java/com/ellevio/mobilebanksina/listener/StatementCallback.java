/*
 * Two hooks for a TransactionHistoryStatement: one when it is selected, one for an action on it.
 */
package com.ellevio.mobilebanksina.listener;

import com.ellevio.mobilebanksina.model.TransactionHistoryStatement;

public interface StatementCallback {
    void onStatementSelected(TransactionHistoryStatement statement);

    void onStatementAction(TransactionHistoryStatement statement);
}
