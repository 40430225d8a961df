package com.ellevio.mobilebanksina.model;

import java.util.List;

/**
 * One page of the customer's credit dossiers, with the total number of dossiers.
 */
public class CreditDossiersListResponse {

    private int totalRecordCount;
    private List<Dossier> dossiers;

    public List<Dossier> getDossiers() {
        return dossiers;
    }

    public int getTotalRecordCount() {
        return totalRecordCount;
    }
}
