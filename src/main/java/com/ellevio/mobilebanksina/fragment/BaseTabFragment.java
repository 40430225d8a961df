/*
 * Besides forwarding to the host, this class owns an optional touch-blocking overlay, the view
 * with id preventClick inside a subclass layout. setupClickBlocker shows it and makes it swallow
 * touches, hideClickBlocker hides it, and onDestroyView drops the reference. showOnlyMenuIcon
 * clears all action icons before showing the first, so callers set icons 2 and 3 after it.
 */
package com.ellevio.mobilebanksina.fragment;

import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;

import com.ellevio.mobilebanksina.R;
import com.ellevio.mobilebanksina.activity.MainActivity;
import com.ellevio.mobilebanksina.activity.SayyadChequeActivity;
import com.ellevio.mobilebanksina.activity.SpeechInputActivity;
import com.ellevio.mobilebanksina.listener.BackCallback;
import com.ellevio.mobilebanksina.listener.DoneCallback;
import com.ellevio.mobilebanksina.listener.PositionCallback;
import com.ellevio.mobilebanksina.utils.AppUtils;

/**
 * Helpers that forward to the host. Most check for MainActivity or SayyadChequeActivity and do
 * nothing for other hosts. setScreenListener, saveContactWithDetail, chooseContactForDetail, setListening,
 * hasSavedContactDetail and hideBar cast without checking and throw for any other host.
 */
public abstract class BaseTabFragment extends Fragment {

    /**
     * Overlay found by setupClickBlocker. It is null before that call, after onDestroyView, or
     * when the lookup failed, and hideClickBlocker then does nothing.
     */
    private View preventClickView;
    /**
     * Returning true consumes every touch event, so views under the overlay receive none while it
     * is visible.
     */
    private static boolean blockTouch(View v, MotionEvent m) {
        return true;
    }

    public void showFragment(Fragment fragment, String tag) {
        if (getActivity() instanceof MainActivity)
            ((MainActivity) getActivity()).showFragment(fragment, tag);
        else if (getActivity() instanceof SayyadChequeActivity)
            ((SayyadChequeActivity) getActivity()).showFragment(fragment, tag);
    }

    /**
     * If the layout has no preventClick view, findViewById returns null and the first call on it
     * throws NullPointerException. That exception is caught and logged, and the field stays null.
     */
    protected void setupClickBlocker(final View view) {
        try {
            preventClickView = view.findViewById(R.id.preventClick);
            preventClickView.setVisibility(View.VISIBLE);
            preventClickView.setOnTouchListener((v, m) -> blockTouch(v, m));
            // Dropping the click listener and turning off focus and enabled state leaves the
            // overlay acting only as a touch sink.
            preventClickView.setOnClickListener(null);
            preventClickView.setFocusable(false);
            preventClickView.setFocusableInTouchMode(false);
            preventClickView.setEnabled(false);
        } catch (Exception e) {
            AppUtils.logError(e);
        }
    }

    /**
     * Unlike registerScreen, this casts straight to SayyadChequeActivity, so it only works in that
     * host.
     */
    public void setScreenListener(BackCallback backCallback) {
        ((SayyadChequeActivity) getActivity()).setBackPressHandler(backCallback);
    }

    public void setTabListener(PositionCallback menuCallback) {
        if (getActivity() instanceof MainActivity)
            ((MainActivity) getActivity()).setMenuClickListener(menuCallback);
        else if (getActivity() instanceof SayyadChequeActivity)
            ((SayyadChequeActivity) getActivity()).setMenuClickListener(menuCallback);
    }

    public void saveContactWithDetail(String title, String type, String value, DoneCallback pos, DoneCallback neg) {
        ((MainActivity) getActivity()).saveContactWithDetail(title, type, value, pos, neg);
    }

    public void chooseContactForDetail(String type, String value, DoneCallback pos, DoneCallback neg) {
        ((MainActivity) getActivity()).chooseContactForDetail(type, value, pos, neg);
    }

    /**
     * Host-checking form of setScreenListener: it sets the back handler on MainActivity or
     * SayyadChequeActivity, and does nothing for other hosts.
     */
    public void registerScreen(final BackCallback backCallback) {
        if (getActivity() instanceof MainActivity)
            ((MainActivity) getActivity()).setBackPressHandler(backCallback);
        else if (getActivity() instanceof SayyadChequeActivity)
            ((SayyadChequeActivity) getActivity()).setBackPressHandler(backCallback);
    }

    public void setListening(final boolean listening) {
        ((SpeechInputActivity) getActivity()).listening = listening;
    }

    public void showOnlyMenuIcon(int icon) {
        // Icons are cleared before icon 1 is shown, so icons shown earlier do not stay next to it.
        hideActionMenuIcons();
        if (getActivity() instanceof MainActivity)
            ((MainActivity) getActivity()).showActionMenuIcon1(icon);
        else if (getActivity() instanceof SayyadChequeActivity)
            ((SayyadChequeActivity) getActivity()).showActionMenuIcon1(icon);
    }

    public void showActionMenuIcon2(int icon) {
        if (getActivity() instanceof MainActivity)
            ((MainActivity) getActivity()).showActionMenuIcon2(icon);
        else if (getActivity() instanceof SayyadChequeActivity)
            ((SayyadChequeActivity) getActivity()).showActionMenuIcon2(icon);
    }

    public boolean hasSavedContactDetail(String value) {
        // The unchecked cast throws ClassCastException for a SayyadChequeActivity host too, not
        // only for unknown hosts.
        MainActivity mainActivity = (MainActivity) getActivity();
        return mainActivity.hasSavedContactDetail(value);
    }

    public void showActionMenuIcon3(int icon) {
        if (getActivity() instanceof MainActivity)
            ((MainActivity) getActivity()).showActionMenuIcon3(icon);
        else if (getActivity() instanceof SayyadChequeActivity)
            ((SayyadChequeActivity) getActivity()).showActionMenuIcon3(icon);
    }

    /**
     * Shows the first action icon beside those already shown, unlike showOnlyMenuIcon, which clears them.
     */
    public void showActionMenuIcon1(int icon) {
        if (getActivity() instanceof MainActivity)
            ((MainActivity) getActivity()).showActionMenuIcon1(icon);
        else if (getActivity() instanceof SayyadChequeActivity)
            ((SayyadChequeActivity) getActivity()).showActionMenuIcon1(icon);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The view hierarchy is gone after onDestroyView, so the reference is cleared and a later
        // hideClickBlocker is a no-op instead of touching a destroyed view.
        preventClickView = null;
    }

    public void hideActionMenuIcons() {
        if (getActivity() instanceof MainActivity)
            ((MainActivity) getActivity()).hideActionMenuIcons();
        else if (getActivity() instanceof SayyadChequeActivity)
            ((SayyadChequeActivity) getActivity()).hideActionMenuIcons();
    }

    /**
     * Same effect as hideActionMenuIcons for a SayyadChequeActivity host, but without the type
     * check.
     */
    public void hideBar() {
        ((SayyadChequeActivity) getActivity()).hideActionMenuIcons();
    }

    protected void hideClickBlocker() {
        if (preventClickView != null)
            preventClickView.setVisibility(View.GONE);
    }
}
