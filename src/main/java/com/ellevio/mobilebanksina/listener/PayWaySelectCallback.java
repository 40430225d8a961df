/*
 * Delivers a selected PayWayDetailBean with an ExpandCallback for its item.
 */
package com.ellevio.mobilebanksina.listener;

import com.ellevio.mobilebanksina.model.PayWayDetailBean;

public interface PayWaySelectCallback {
    void onPayWaySelected(PayWayDetailBean paywayDetailBean, ExpandCallback expandCallback);
}
