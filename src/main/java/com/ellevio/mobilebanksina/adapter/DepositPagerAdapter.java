package com.ellevio.mobilebanksina.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.j;

import com.ellevio.mobilebanksina.fragment.DepositDashboardFragment;
import com.ellevio.mobilebanksina.model.room.DepositRoom;

import java.util.ArrayList;

/**
 * One DashboardDepositFragment per deposit, in list order.
 */
public final class DepositPagerAdapter extends j {


    private Context context;
    private ArrayList<DepositRoom> deposits;
    private boolean fetch;

    public DepositPagerAdapter(FragmentManager fm, Context context, ArrayList<DepositRoom> deposits, boolean fetch) {
        super(fm);
        this.context = context;
        this.deposits = deposits;
        this.fetch = fetch;
    }


    /**
     * Returns -2 for every object, whatever deposit it was built from.
     */
    @Override
    public int a(Object object) {
        return -2;
    }

    /**
     * A new fragment is built per call; it gets the deposit under "deposit" and this adapter's
     * fetch flag.
     */
    @Override
    public Fragment a(int position) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("deposit", deposits.get(position));
        bundle.putBoolean("fetch", fetch);
        Fragment fragment = new DepositDashboardFragment();
        fragment.setArguments(bundle);

        return fragment;
    }


    @Override
    public int b() {

        // Positions must stay below this size or deposits.get throws.
        return deposits.size();
    }


}
