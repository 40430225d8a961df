/*
 * Delivers a selected SamaChequeBean to the implementer through onItemSelect.
 */
package com.ellevio.mobilebanksina.listener;

import com.ellevio.mobilebanksina.model.SamaChequeBean;

public interface ChequeSelectCallback {
    void onItemSelect(SamaChequeBean samaChequeBean);
}
