package com.google.android.gms.maps;

/**
 * Stand-in for Google Maps' {@code OnMapReadyCallback} (play-services-maps 16 is not served by
 * Maven Central).
 */
public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
