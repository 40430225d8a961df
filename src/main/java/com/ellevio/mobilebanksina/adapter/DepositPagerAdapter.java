/*
 * Supplies one DepositDashboardFragment page per DepositRoom, passing the room as a parcelable
 * under "deposit" and the constructor's fetch flag under "fetch". The page count reads the list
 * size on each call. So after the list changes, notifyDataSetChanged must be called for the pager
 * to catch up.
 */
package com.ellevio.mobilebanksina.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.ellevio.mobilebanksina.fragment.DepositDashboardFragment;
import com.ellevio.mobilebanksina.model.room.DepositRoom;

import java.util.List;

public final class DepositPagerAdapter extends FragmentStatePagerAdapter {


    private Context context;
    private List<DepositRoom> deposits;
    private boolean fetch;

    public DepositPagerAdapter(FragmentManager fm, Context context, List<DepositRoom> deposits, boolean fetch) {
        super(fm);
        this.context = context;
        this.deposits = deposits;
        this.fetch = fetch;
    }


    /**
     * Returns POSITION_NONE for every object, whatever deposit it was built from.
     */
    @Override
    public int getItemPosition(Object object) {
        // Because of this, notifyDataSetChanged rebuilds every page from the current list instead
        // of keeping the old fragments.
        return POSITION_NONE;
    }

    @Override
    public Fragment getItem(int position) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("deposit", deposits.get(position));
        bundle.putBoolean("fetch", fetch);
        Fragment fragment = new DepositDashboardFragment();
        fragment.setArguments(bundle);

        return fragment;
    }


    @Override
    public int getCount() {

        return deposits.size();
    }


}
