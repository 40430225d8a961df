/*
 * Supplies one LoanDashboardFragment page per LoanRoom, passing the room as a parcelable under
 * "loan" and the same fetch flag to every page under "fetch". getCount reads the list size live,
 * so a caller that changes the list must call notifyDataSetChanged before the pager sees the
 * change.
 */
package com.ellevio.mobilebanksina.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.ellevio.mobilebanksina.fragment.LoanDashboardFragment;
import com.ellevio.mobilebanksina.model.room.LoanRoom;

import java.util.List;

public final class LoanPagerAdapter extends FragmentStatePagerAdapter {


    private Context context;
    private List<LoanRoom> loans;
    private boolean fetch;

    public LoanPagerAdapter(FragmentManager fm, Context context, List<LoanRoom> loans, boolean fetch) {
        super(fm);
        this.context = context;
        this.loans = loans;
        this.fetch = fetch;
    }


    /**
     * Returns POSITION_NONE for every object, whatever loan it was built from.
     */
    @Override
    public int getItemPosition(Object object) {
        // Reporting no kept position makes notifyDataSetChanged drop every fragment and build
        // fresh ones, so no page keeps an old loan.
        return POSITION_NONE;
    }

    @Override
    public Fragment getItem(int position) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("loan", loans.get(position));
        bundle.putBoolean("fetch", fetch);
        Fragment fragment = new LoanDashboardFragment();
        fragment.setArguments(bundle);

        return fragment;
    }


    @Override
    public int getCount() {

        return loans.size();
    }


}
