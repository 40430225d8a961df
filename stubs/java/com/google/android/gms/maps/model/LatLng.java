package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Maps' {@code LatLng} (play-services-maps 16 is not served by Maven Central;
 * 17+ is androidx-based): a point in degrees.
 */
public final class LatLng {

    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
