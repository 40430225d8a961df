package com.ellevio.mobilebanksina.cheques;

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
