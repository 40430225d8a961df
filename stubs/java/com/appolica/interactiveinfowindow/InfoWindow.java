package com.appolica.interactiveinfowindow;

import android.support.v4.app.Fragment;

import com.google.android.gms.maps.model.Marker;

/**
 * Stand-in for interactive-info-window's {@code InfoWindow} (not served by Maven Central): the
 * fragment shown for a marker, with its offset from the marker.
 */
public class InfoWindow {

    private final Marker marker;
    private final MarkerSpecification markerSpec;
    private final Fragment windowFragment;

    public InfoWindow(Marker marker, MarkerSpecification markerSpec, Fragment fragment) {
        this.marker = marker;
        this.markerSpec = markerSpec;
        this.windowFragment = fragment;
    }

    Fragment getWindowFragment() {
        return windowFragment;
    }

    /** The window's offset from its marker, in pixels. */
    public static class MarkerSpecification {

        private final int offsetX;
        private final int offsetY;

        public MarkerSpecification(int offsetX, int offsetY) {
            this.offsetX = offsetX;
            this.offsetY = offsetY;
        }
    }
}
