/*
 * Adds the three pages, keeping the two transaction pages so the action bar's export button can
 * reach them. The button asks the statement page for a PDF export and the transactions page for
 * the storage permission.
 */
package com.ellevio.mobilebanksina.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.ellevio.mobilebanksina.R;
import com.ellevio.mobilebanksina.adapter.FragmentTabAdapter;
import com.ellevio.mobilebanksina.fragment.DepositDetailFragment;
import com.ellevio.mobilebanksina.fragment.DepositLastTransactionsFragment;
import com.ellevio.mobilebanksina.fragment.DepositTransactionsFragment;
import com.ellevio.mobilebanksina.model.room.DepositRoom;

/**
 * One deposit, passed in the "deposit" extra, in three tabs: its detail, its stored transactions
 * and its statement for a date range. On the two transaction tabs the action bar's menu button
 * exports the tab's list to PDF, after the storage permission.
 */
public final class DepositDetailTabActivity extends DetailTabActivity {

    private DepositRoom deposit;
    /**
     * Kept as fallbacks for findPage, which prefers the fragments the manager holds after a
     * recreation.
     */
    private DepositLastTransactionsFragment statementPage;
    private DepositTransactionsFragment transactionsPage;

    @Override
    protected void addPages(Bundle extras, FragmentTabAdapter adapter) {
        if (extras != null) {
            deposit = extras.getParcelable("deposit");
        }
        // Index 0 is the statement page and index 1 the stored transactions; the detail page is
        // index 2, the one opened first.
        statementPage = new DepositLastTransactionsFragment();
        transactionsPage = new DepositTransactionsFragment();
        adapter.addFragment(statementPage, "گردش حساب");
        adapter.addFragment(transactionsPage, "تراکنش\u200cها");
        adapter.addFragment(new DepositDetailFragment(), "مشخصات");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final ImageView export = (ImageView) getSupportActionBar().getCustomView().findViewById(R.id.actionbar_menu);
        export.setImageResource(R.drawable.ic_export);
        export.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Page 2, the detail page, has no export.
                int page = ((ViewPager) findViewById(R.id.viewpager)).getCurrentItem();
                if (page == 0) {
                    findPage(DepositLastTransactionsFragment.class, statementPage).requestPdfExport();
                } else if (page == 1) {
                    findPage(DepositTransactionsFragment.class, transactionsPage).checkStoragePermission();
                }
            }
        });
        ((ViewPager) findViewById(R.id.viewpager)).addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                export.setVisibility(position < 2 ? View.VISIBLE : View.GONE);
            }
        });
    }

    public DepositRoom getDeposit() {
        return deposit;
    }
}
