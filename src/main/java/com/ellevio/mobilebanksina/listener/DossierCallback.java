/*
 * Delivers a selected Dossier to the implementer through onDossierSelected.
 */
package com.ellevio.mobilebanksina.listener;

import com.ellevio.mobilebanksina.model.Dossier;

public interface DossierCallback {
    void onDossierSelected(Dossier dossier);
}
