package com.appolica.interactiveinfowindow.fragment;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.appolica.interactiveinfowindow.InfoWindowManager;
import com.google.android.gms.maps.SupportMapFragment;

/**
 * Stand-in for interactive-info-window's {@code MapInfoWindowFragment} (not served by Maven
 * Central): the map fragment with a container over the map where its InfoWindowManager shows
 * info windows.
 */
public class MapInfoWindowFragment extends SupportMapFragment {

    private final int containerId = View.generateViewId();
    private InfoWindowManager infoWindowManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(inflater.getContext());
        root.addView(super.onCreateView(inflater, root, savedInstanceState));
        FrameLayout windowContainer = new FrameLayout(inflater.getContext());
        windowContainer.setId(containerId);
        // In this stub the window container stays fixed at the centre of the map, so a window
        // shows there, not beside its marker as in the library.
        root.addView(windowContainer, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        return root;
    }

    public InfoWindowManager infoWindowManager() {
        if (infoWindowManager == null) {
            infoWindowManager = new InfoWindowManager(getChildFragmentManager(), containerId);
        }
        return infoWindowManager;
    }
}
