/*
 * Gives the open-deposit fragments shortcuts that cast the host activity to OpenDepositActivity
 * and pass header, navigation and back-handling calls on to it.
 */
package com.ellevio.mobilebanksina.fragment;

import android.support.v4.app.Fragment;

import com.ellevio.mobilebanksina.activity.OpenDepositActivity;
import com.ellevio.mobilebanksina.listener.BackCallback;

/**
 * Each method fails with a ClassCastException under any other host activity, and with a
 * NullPointerException when the fragment is detached.
 */
public abstract class OpenDepositBaseFragment extends Fragment {

    public void setupHeader() {
        ((OpenDepositActivity) getActivity()).hideMenuButtons();
    }

    public void openFragment(Fragment fragment, String title) {
        ((OpenDepositActivity) getActivity()).showFragment(fragment, title);
    }

    public void setBackHandler(BackCallback backHandler) {
        ((OpenDepositActivity) getActivity()).setBackHandler(backHandler);
    }
}
