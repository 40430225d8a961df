package com.ellevio.mobilebanksina.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.ellevio.mobilebanksina.R;
import com.ellevio.mobilebanksina.adapter.FragmentTabAdapter;
import com.ellevio.mobilebanksina.fragment.LoanDetailFragment;
import com.ellevio.mobilebanksina.fragment.LoanInstallmentsFragment;
import com.ellevio.mobilebanksina.fragment.LoanPayCardFragment;
import com.ellevio.mobilebanksina.fragment.LoanPayFragment;
import com.ellevio.mobilebanksina.listener.ConfirmCallback;
import com.ellevio.mobilebanksina.model.room.LoanRoom;

/**
 * One loan, passed in the "loan" extra, in four tabs: its detail, its installments, and paying it
 * from a deposit or with a card.
 */
public final class LoanDetailTabActivity extends DetailTabActivity {

    private LoanRoom loan;
    private LoanPayFragment payFragment;
    private LoanPayCardFragment payCardFragment;
    private FragmentTabAdapter adapter;

    /**
     * The pay tabs fill their deposit and card pickers when chosen (ConfirmCallback), as the tabs
     * of the other paying screens do.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((ViewPager) findViewById(R.id.viewpager)).addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                Fragment page = adapter.getItem(position);
                if (page instanceof LoanPayFragment) {
                    page = findPage(LoanPayFragment.class, (LoanPayFragment) page);
                } else if (page instanceof LoanPayCardFragment) {
                    page = findPage(LoanPayCardFragment.class, (LoanPayCardFragment) page);
                }
                if (page instanceof ConfirmCallback) {
                    ((ConfirmCallback) page).onConfirm();
                }
            }
        });
    }

    @Override
    protected void addPages(Bundle extras, FragmentTabAdapter adapter) {
        this.adapter = adapter;
        if (extras != null) {
            loan = extras.getParcelable("loan");
        }
        payFragment = new LoanPayFragment();
        payCardFragment = new LoanPayCardFragment();
        adapter.addFragment(payCardFragment, "پرداخت با کارت");
        adapter.addFragment(payFragment, "پرداخت از سپرده");
        adapter.addFragment(new LoanInstallmentsFragment(), "اقساط");
        adapter.addFragment(new LoanDetailFragment(), "مشخصات");
    }

    public LoanRoom getLoan() {
        return loan;
    }

    public void setLoan(LoanRoom loan) {
        this.loan = loan;
    }

    /**
     * Called by the detail tab after it refreshed the loan; the pay tabs show its new amounts.
     */
    public void onLoanUpdated() {
        findPage(LoanPayFragment.class, payFragment).showLoanInfo();
        findPage(LoanPayCardFragment.class, payCardFragment).bindLoanData();
    }
}
