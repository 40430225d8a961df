package com.appolica.interactiveinfowindow;

import android.support.v4.app.FragmentManager;

/**
 * Stand-in for interactive-info-window's {@code InfoWindowManager} (not served by Maven Central):
 * shows one info window's fragment at a time in the container laid over the map. The stand-in map
 * is not drawn, so the window is not placed at its marker.
 */
public class InfoWindowManager {

    private final FragmentManager fragmentManager;
    private final int containerId;
    private InfoWindow current;
    private boolean hideOnFling;

    /**
     * Made by the map fragment, which owns the container.
     */
    public InfoWindowManager(FragmentManager fragmentManager, int containerId) {
        this.fragmentManager = fragmentManager;
        this.containerId = containerId;
    }

    public void setHideOnFling(boolean hideOnFling) {
        this.hideOnFling = hideOnFling;
    }

    /**
     * Hides the window if it is the one shown, else shows it in place of the one shown.
     */
    public void toggle(InfoWindow window, boolean animated) {
        if (window == current) {
            hide(window);
        } else {
            current = window;
            fragmentManager.beginTransaction()
                    .replace(containerId, window.getWindowFragment())
                    .commitAllowingStateLoss();
        }
    }

    public void hide(InfoWindow window) {
        if (window == current) {
            fragmentManager.beginTransaction()
                    .remove(window.getWindowFragment())
                    .commitAllowingStateLoss();
            current = null;
        }
    }
}
