/*
 * Gives the implementer each bound item View with its list position.
 */
package com.ellevio.mobilebanksina.listener;

import android.view.View;

public interface ItemViewCallback {
    void onItemViewBound(View view, int position);
}
