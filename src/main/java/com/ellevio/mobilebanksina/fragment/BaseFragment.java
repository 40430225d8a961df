/*
 * Base for fragments hosted by LoginActivity: each helper forwards a toolbar, subtitle, menu icon,
 * back or tab callback request to the host by casting getActivity(). The listening flag is the
 * exception and casts to SpeechInputActivity instead. Any other host type makes these casts throw
 * ClassCastException. A detached fragment gets null from getActivity(), so the following call
 * throws NullPointerException.
 */
package com.ellevio.mobilebanksina.fragment;

import android.support.v4.app.Fragment;

import com.ellevio.mobilebanksina.activity.LoginActivity;
import com.ellevio.mobilebanksina.activity.SpeechInputActivity;
import com.ellevio.mobilebanksina.listener.BackCallback;
import com.ellevio.mobilebanksina.listener.PositionCallback;

public abstract class BaseFragment extends Fragment {

    public void showFragment(Fragment fragment, String tag) {
        ((LoginActivity) getActivity()).showFragment(fragment, tag);
    }

    public void setScreenListener(BackCallback backCallback) {
        ((LoginActivity) getActivity()).setBackHandler(backCallback);
    }

    public void setTabListener(PositionCallback menuCallback) {
        ((LoginActivity) getActivity()).setMenuListener(menuCallback);
    }

    /**
     * Writes the listening flag that isListening reads back. Both require a
     * SpeechInputActivity host.
     */
    public void setListening(final boolean value) {
        ((SpeechInputActivity) getActivity()).listening = value;
    }

    public void showMessage(String message) {
        ((LoginActivity)getActivity()).setSubtitle(message);
    }

    public void showOnlyMenuIcon(int icon) {
        // Clearing every menu button first leaves the given icon as the only one, so callers that
        // want more icons must call setMenu2Icon or setMenu3Icon after this, not before.
        hideMenuButtons();
        ((LoginActivity) getActivity()).setMenuIcon(icon);
    }

    public void setMenu2Icon(int icon) {
        ((LoginActivity) getActivity()).setMenu2Icon(icon);
    }

    public void setMenu3Icon(int icon) {
        ((LoginActivity) getActivity()).setMenu3Icon(icon);
    }

    public void hideMenuButtons() {
        ((LoginActivity) getActivity()).hideMenuButtons();
    }

    public void hideToolbar() {
        ((LoginActivity) getActivity()).hideToolbar();
    }

    public void showToolbar() {
        ((LoginActivity) getActivity()).showToolbar();
    }

    public boolean isListening() {
        return ((SpeechInputActivity) getActivity()).listening;
    }
}
