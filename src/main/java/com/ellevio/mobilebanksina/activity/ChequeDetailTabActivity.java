/*
 * Keeps the cheque book from the extras for its pages to read through getChequeBook, and adds the
 * pages in reverse so the detail tab opens first.
 */
package com.ellevio.mobilebanksina.activity;

import android.os.Bundle;

import com.ellevio.mobilebanksina.adapter.FragmentTabAdapter;
import com.ellevio.mobilebanksina.fragment.ChequeBookDetailFragment;
import com.ellevio.mobilebanksina.fragment.ChequePagesFragment;
import com.ellevio.mobilebanksina.model.room.ChequeBookRoom;

/**
 * One cheque book, passed in the "chequebooklist" extra, in two tabs: its detail and its pages.
 */
public final class ChequeDetailTabActivity extends DetailTabActivity {

    /**
     * Null when the activity was started without extras.
     */
    private ChequeBookRoom chequeBook;

    @Override
    protected void addPages(Bundle extras, FragmentTabAdapter adapter) {
        if (extras != null) {
            chequeBook = (ChequeBookRoom) extras.getSerializable("chequebooklist");
        }
        // Added first, so it is the last tab in the right-to-left order.
        adapter.addFragment(new ChequePagesFragment(), "برگه\u200cها");
        adapter.addFragment(new ChequeBookDetailFragment(), "مشخصات");
    }

    public ChequeBookRoom getChequeBook() {
        return chequeBook;
    }
}
