package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Maps' {@code Marker} (play-services-maps 16 is not served by Maven
 * Central): a marker placed on the map, with the tag its caller attaches.
 */
public final class Marker {

    private final LatLng position;
    private final String title;
    private final String snippet;
    private final BitmapDescriptor icon;
    private Object tag;

    /**
     * Made by {@code GoogleMap.addMarker}, not by the app.
     */
    public Marker(MarkerOptions options) {
        position = options.position;
        title = options.title;
        snippet = options.snippet;
        icon = options.icon;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public Object getTag() {
        return tag;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    /**
     * The stand-in map shows no info windows of its own, so there is none to hide.
     */
    public void hideInfoWindow() {
    }
}
