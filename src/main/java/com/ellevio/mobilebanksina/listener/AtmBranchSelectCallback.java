/*
 * Receives a chosen ATM with its terminal ID, or a chosen branch with its branch ID, each with its
 * bean.
 */
package com.ellevio.mobilebanksina.listener;

import com.ellevio.mobilebanksina.model.AtmBean;
import com.ellevio.mobilebanksina.model.BranchBean;

public interface AtmBranchSelectCallback {
    void onAtmSelected(String terminalId, AtmBean bean);

    void onBranchSelected(String branchId, BranchBean bean);
}
