package com.google.android.gms.maps;

/**
 * Stand-in for Google Maps' {@code UiSettings} (play-services-maps 16 is not served by Maven
 * Central): the map's control switches, kept as set.
 */
public final class UiSettings {

    private boolean myLocationButtonEnabled = true;

    UiSettings() {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }
}
