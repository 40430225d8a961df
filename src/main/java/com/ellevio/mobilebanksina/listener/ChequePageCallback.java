/*
 * Delivers one ChequePageRoom record to the implementer through onChequePage.
 */
package com.ellevio.mobilebanksina.listener;

import com.ellevio.mobilebanksina.model.room.ChequePageRoom;

public interface ChequePageCallback {
    void onChequePage(ChequePageRoom chequePageRoom);
}
