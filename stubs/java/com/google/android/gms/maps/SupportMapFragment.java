package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Stand-in for Google Maps' {@code SupportMapFragment} (play-services-maps 16 is not served by
 * Maven Central): the area where its {@link GoogleMap}, one kept for the fragment's life, draws
 * the markers.
 */
public class SupportMapFragment extends Fragment {

    private GoogleMap map;
    private FrameLayout surface;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        surface = new FrameLayout(inflater.getContext());
        if (map != null) {
            map.attach(surface);
        }
        return surface;
    }

    /**
     * Hands the map to the callback on the main thread, after the current message, as the real
     * fragment does once its map is ready.
     */
    public void getMapAsync(final OnMapReadyCallback callback) {
        if (map == null) {
            map = new GoogleMap(getContext());
            if (surface != null) {
                map.attach(surface);
            }
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }
}
