package com.ellevio.mobilebanksina.cheques;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ellevio.mobilebanksina.BankStandIn;

import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * Finds the cheque screens' fragments and the rows of their lists, which the app fills from
 * background tasks.
 */
final class ChequeScreens {

    private ChequeScreens() {
    }

    /**
     * The added fragment of this class, searched through the nested fragment managers.
     */
    static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        final Object[] found = new Object[1];
        BankStandIn.waitFor("the screen " + type.getSimpleName(), () -> {
            found[0] = find(activity.getSupportFragmentManager(), type);
            return found[0] != null && ((Fragment) found[0]).getView() != null;
        });
        return type.cast(found[0]);
    }

    private static Fragment find(FragmentManager manager, Class<?> type) {
        for (Fragment fragment : manager.getFragments()) {
            if (fragment == null) {
                continue;
            }
            if (type.isInstance(fragment)) {
                return fragment;
            }
            Fragment nested = find(fragment.getChildFragmentManager(), type);
            if (nested != null) {
                return nested;
            }
        }
        return null;
    }

    /**
     * The texts of row i of the list, as its adapter draws it.
     */
    static String row(AdapterView<?> list, int i) {
        return BankStandIn.texts(list.getAdapter().getView(i, null, list));
    }

    /**
     * The position of the first row showing this text, once the list shows it.
     */
    static int rowWith(ListView list, String text) {
        final int[] position = {-1};
        BankStandIn.waitFor("a row with " + text, () -> {
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                if (row(list, i).contains(text)) {
                    position[0] = i;
                    return true;
                }
            }
            return false;
        });
        return position[0];
    }

    /**
     * Clicks a view of row i (as drawn by the adapter, whose listeners act on the row's item).
     */
    static void clickInRow(ListView list, int i, int viewId) {
        View row = list.getAdapter().getView(i, null, list);
        row.findViewById(viewId).performClick();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
    }
}
