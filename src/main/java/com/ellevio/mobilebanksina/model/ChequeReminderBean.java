package com.ellevio.mobilebanksina.model;

import com.ellevio.mobilebanksina.model.room.ChequeBookRoom;
import com.ellevio.mobilebanksina.model.room.ChequePageRoom;

import java.util.List;

/**
 * A cheque book together with the pages of it that a reminder can be set for.
 */
public class ChequeReminderBean {

    private ChequeBookRoom chequeBook;
    private List<ChequePageRoom> cheques;

    public ChequeBookRoom getChequeBook() {
        return chequeBook;
    }

    public List<ChequePageRoom> getCheques() {
        return cheques;
    }

    public void setChequeBook(ChequeBookRoom chequeBook) {
        this.chequeBook = chequeBook;
    }

    public void setCheques(List<ChequePageRoom> cheques) {
        this.cheques = cheques;
    }
}
