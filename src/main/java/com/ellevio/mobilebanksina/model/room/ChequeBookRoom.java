/*
 * Holds one chequebook row as public fields with getters; choosen is the only field with a setter,
 * but any field can still be written directly because all of them are public.
 */
package com.ellevio.mobilebanksina.model.room;

import java.io.Serializable;

/**
 * One cheque book of a deposit, in the chequebook table. number is the book's serial, which its
 * pages keep in ChequePageRoom.serial; the count columns hold how many pages are in each state.
 */
public class ChequeBookRoom implements Serializable {

    /**
     * No constructor sets id, so it stays 0 until it is assigned directly.
     */
    public int id;
    public String number;
    /**
     * The page-count columns from here through unused hold text, not numbers, so a caller has to
     * parse them before doing any arithmetic or comparing them.
     */
    public String page_count;
    public String issue_date;
    public String partial_cash;
    public String pass_cheque;
    public String permanent_blocked;
    public String reject_cheque;
    public String temporary_block;
    public String unused;
    public String deposite_number;
    /**
     * Unlike the other columns, this flag can change after construction through setChoosen, which
     * only overwrites it and checks nothing.
     */
    public boolean choosen;

    /**
     * Takes every column but id, in table order.
     */
    public ChequeBookRoom(String number, String page_count, String issue_date, String partial_cash,
                          String pass_cheque, String permanent_blocked, String reject_cheque,
                          String temporary_block, String unused, String deposite_number, boolean choosen) {
        this.number = number;
        this.page_count = page_count;
        this.issue_date = issue_date;
        this.partial_cash = partial_cash;
        this.pass_cheque = pass_cheque;
        this.permanent_blocked = permanent_blocked;
        this.reject_cheque = reject_cheque;
        this.temporary_block = temporary_block;
        this.unused = unused;
        this.deposite_number = deposite_number;
        this.choosen = choosen;
    }

    public String getDeposite_number() {
        return deposite_number;
    }

    public String getIssue_date() {
        return issue_date;
    }

    public String getNumber() {
        return number;
    }

    public String getPage_count() {
        return page_count;
    }

    public String getPass_cheque() {
        return pass_cheque;
    }

    public String getPermanent_blocked() {
        return permanent_blocked;
    }

    public String getReject_cheque() {
        return reject_cheque;
    }

    public String getTemporary_block() {
        return temporary_block;
    }

    public String getUnused() {
        return unused;
    }

    public boolean isChoosen() {
        return choosen;
    }

    public void setChoosen(boolean choosen) {
        this.choosen = choosen;
    }
}
