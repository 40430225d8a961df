package com.ellevio.mobilebanksina.model;

import java.util.List;

/**
 * One page of a dossier's statement cycles, with the total number of cycles.
 */
public class CreditDossiersDetailsResponse {

    private int totalRecord;
    private List<CreditDossiersDetail> bills;

    public List<CreditDossiersDetail> getBills() {
        return bills;
    }

    public int getTotalRecord() {
        return totalRecord;
    }
}
