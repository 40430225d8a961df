/*
 * Delivers loaded PayWayDetailBean entries together with the block ID they belong to.
 */
package com.ellevio.mobilebanksina.listener;

import com.ellevio.mobilebanksina.model.PayWayDetailBean;

public interface PayWayListCallback {
    void onPayWaysLoaded(PayWayDetailBean[] payload, String blockId);
}
