/*
 * Delivers a selected Kartabl to the implementer through onKartablSelected.
 */
package com.ellevio.mobilebanksina.listener;

import com.ellevio.mobilebanksina.model.Kartabl;

public interface KartablCallback {
    void onKartablSelected(Kartabl kartabl);
}
