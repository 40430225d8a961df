/*
 * Two LatLng hooks: a location was selected, or an action on it.
 */
package com.ellevio.mobilebanksina.listener;

import com.google.android.gms.maps.model.LatLng;

public interface LocationCallback {
    void onLocationSelected(LatLng position);

    void onLocationAction(LatLng position);
}
