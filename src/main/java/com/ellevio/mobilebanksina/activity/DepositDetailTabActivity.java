package com.ellevio.mobilebanksina.activity;

import android.os.Bundle;

import com.ellevio.mobilebanksina.adapter.FragmentTabAdapter;
import com.ellevio.mobilebanksina.fragment.DepositDetailFragment;
import com.ellevio.mobilebanksina.fragment.DepositLastTransactionsFragment;
import com.ellevio.mobilebanksina.fragment.DepositTransactionsFragment;
import com.ellevio.mobilebanksina.model.room.DepositRoom;

/**
 * One deposit, passed in the "deposit" extra, in three tabs: its detail, its stored transactions
 * and its statement for a date range.
 */
public final class DepositDetailTabActivity extends DetailTabActivity {

    private DepositRoom deposit;

    @Override
    protected void addPages(Bundle extras, FragmentTabAdapter adapter) {
        if (extras != null) {
            deposit = extras.getParcelable("deposit");
        }
        adapter.addFragment(new DepositLastTransactionsFragment(), "گردش حساب");
        adapter.addFragment(new DepositTransactionsFragment(), "تراکنش\u200cها");
        adapter.addFragment(new DepositDetailFragment(), "مشخصات");
    }

    public DepositRoom getDeposit() {
        return deposit;
    }
}
