/*
 * Delivers a selected LoanInstallmentRoom to the implementer through onInstallmentSelected.
 */
package com.ellevio.mobilebanksina.listener;

import com.ellevio.mobilebanksina.model.room.LoanInstallmentRoom;

public interface LoanInstallmentCallback {
    void onInstallmentSelected(LoanInstallmentRoom loanInstallmentRoom);
}
