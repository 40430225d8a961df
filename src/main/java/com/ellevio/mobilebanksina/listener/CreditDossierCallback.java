/*
 * Two hooks taking a CreditDossiersDetail: one shows its details, one acts on it.
 */
package com.ellevio.mobilebanksina.listener;

import com.ellevio.mobilebanksina.model.CreditDossiersDetail;

public interface CreditDossierCallback {

    void onDossierDetail(CreditDossiersDetail itemBean);

    void onDossierAction(CreditDossiersDetail dossiersDetail);
}
