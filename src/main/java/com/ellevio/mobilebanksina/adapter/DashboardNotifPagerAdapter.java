/*
 * Supplies one DashboardNotifFragment page per DashboardNotifBean, passing the bean as a
 * parcelable under the key "notif". The page count is kept in a separate field that only
 * setNotifications updates. So no page shows until that method is called, even if a list was given
 * to the constructor.
 */
package com.ellevio.mobilebanksina.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.ellevio.mobilebanksina.fragment.DashboardNotifFragment;
import com.ellevio.mobilebanksina.model.DashboardNotifBean;

import java.util.ArrayList;

public final class DashboardNotifPagerAdapter extends FragmentStatePagerAdapter {


    private Context context;
    private ArrayList<DashboardNotifBean> notifications;
    /**
     * Starts at 0 and changes only in setNotifications.
     */
    private int count;

    public DashboardNotifPagerAdapter(FragmentManager fm, Context context, ArrayList<DashboardNotifBean> notifications) {
        super(fm);
        this.context = context;
        this.notifications = notifications;
    }


    /**
     * Telling the pager that no position is kept makes notifyDataSetChanged destroy and recreate
     * every page, so the pages show the new list.
     */
    @Override
    public int getItemPosition(Object object) {
        // Returns POSITION_NONE for every object, whatever notification it was built from.
        return POSITION_NONE;
    }

    @Override
    public Fragment getItem(int position) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("notif", notifications.get(position));
        Fragment fragment = new DashboardNotifFragment();
        fragment.setArguments(bundle);

        return fragment;
    }


    /**
     * Swaps the list and updates count together, so getCount() and getItem(int) read the same
     * list. A null list throws here.
     */
    public void setNotifications(ArrayList<DashboardNotifBean> notifications) {
        this.notifications = notifications;
        count = notifications.size();
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {

        return count;
    }


}
