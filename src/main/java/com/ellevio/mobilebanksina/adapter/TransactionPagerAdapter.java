/*
 * Pages through a list of transactions with one PfmTransactionCellFragment per transaction,
 * handing each fragment its TransactionRoom through its arguments.
 */
package com.ellevio.mobilebanksina.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.ellevio.mobilebanksina.fragment.PfmTransactionCellFragment;
import com.ellevio.mobilebanksina.model.room.TransactionRoom;

import java.util.ArrayList;

public final class TransactionPagerAdapter extends android.support.v4.app.FragmentPagerAdapter {
    private Context context;
    private ArrayList<TransactionRoom> transactions;

    public TransactionPagerAdapter(FragmentManager fragmentManager, Context context, ArrayList<TransactionRoom> transactions) {
        super(fragmentManager);
        this.context = context;
        this.transactions = transactions;
    }

    @Override
    public int getCount() {
        // The page count follows the list size, so the adapter must be notified whenever the list
        // changes.
        return transactions.size();
    }

    @Override
    public Fragment getItem(int i) {
        // FragmentPagerAdapter calls this only when the FragmentManager has no fragment for that
        // position yet. The transaction is stored under the key "transaction", which requires
        // TransactionRoom to be Parcelable.
        Bundle bundle = new Bundle();
        bundle.putParcelable("transaction", transactions.get(i));
        PfmTransactionCellFragment cellFragment = new PfmTransactionCellFragment();
        cellFragment.setArguments(bundle);
        return cellFragment;
    }
}
