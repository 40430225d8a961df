package com.google.android.gms.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Maps' {@code GoogleMap} (play-services-maps 16 is not served by Maven
 * Central; 17+ is androidx-based): keeps the markers, the camera and the settings the app makes,
 * and draws each marker as a label with its title on the map fragment's surface, placed around
 * the camera's target in Web Mercator pixels; tapping a label taps its marker. With my-location on,
 * it reports the device's newest known position (of the LocationManager's providers) to the
 * my-location listener, once per new position.
 */
public final class GoogleMap {

    /** Told of the device's position while my-location is on. */
    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }

    /** Told when a marker is tapped; true consumes the tap. */
    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    /** Told when a marker's info window is tapped. */
    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    private final List<Marker> markers = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private LatLng cameraTarget = new LatLng(0, 0);
    private float cameraZoom = 2f;
    private float minZoom = 2f;
    private boolean myLocationEnabled;
    private boolean indoorEnabled = true;
    private OnMyLocationChangeListener myLocationChangeListener;
    private OnMarkerClickListener markerClickListener;
    private OnInfoWindowClickListener infoWindowClickListener;
    private final Context context;
    /**
     * Where the markers are drawn; null until the map fragment has its view.
     */
    private ViewGroup surface;
    private final List<TextView> labels = new ArrayList<>();
    /**
     * The time of the last position reported to the my-location listener.
     */
    private long reportedTime = -1;

    /**
     * Made by the map fragment, not by the app.
     */
    GoogleMap(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Draws the markers on the map fragment's surface from now on.
     */
    void attach(ViewGroup surface) {
        this.surface = surface;
        for (Marker marker : markers) {
            draw(marker);
        }
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        draw(marker);
        return marker;
    }

    /**
     * Removes every marker.
     */
    public void clear() {
        markers.clear();
        for (TextView label : labels) {
            surface.removeView(label);
        }
        labels.clear();
    }

    public void moveCamera(CameraUpdate update) {
        cameraTarget = update.target;
        if (!Float.isNaN(update.zoom)) {
            cameraZoom = Math.max(update.zoom, minZoom);
        }
        for (int i = 0; i < labels.size(); i++) {
            place(labels.get(i), markers.get(i).getPosition());
        }
    }

    /**
     * Moves at once: there is nothing drawn to animate.
     */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public void setMinZoomPreference(float minZoomPreference) {
        minZoom = minZoomPreference;
        cameraZoom = Math.max(cameraZoom, minZoom);
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        reportMyLocation();
    }

    public boolean setIndoorEnabled(boolean enabled) {
        indoorEnabled = enabled;
        return true;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
        myLocationChangeListener = listener;
        reportMyLocation();
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    private void draw(final Marker marker) {
        if (surface == null) {
            return;
        }
        TextView label = new TextView(context);
        label.setText(marker.getTitle());
        label.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (markerClickListener != null) {
                    markerClickListener.onMarkerClick(marker);
                }
            }
        });
        surface.addView(label, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        labels.add(label);
        place(label, marker.getPosition());
    }

    /**
     * Puts the label where its point falls, the camera's target being the surface's centre.
     */
    private void place(TextView label, LatLng point) {
        double scale = 256 * Math.pow(2, cameraZoom);
        label.setTranslationX((float) ((mercatorX(point) - mercatorX(cameraTarget)) * scale + surface.getWidth() / 2.0));
        label.setTranslationY((float) ((mercatorY(point) - mercatorY(cameraTarget)) * scale + surface.getHeight() / 2.0));
    }

    private static double mercatorX(LatLng point) {
        return (point.longitude + 180) / 360;
    }

    private static double mercatorY(LatLng point) {
        double sin = Math.sin(Math.toRadians(point.latitude));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    /**
     * After the current message, tells the my-location listener of the device's newest known
     * position if it is newer than the one told last.
     */
    private void reportMyLocation() {
        if (!myLocationEnabled || myLocationChangeListener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!myLocationEnabled || myLocationChangeListener == null) {
                    return;
                }
                LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                Location newest = null;
                try {
                    for (String provider : manager.getProviders(true)) {
                        Location location = manager.getLastKnownLocation(provider);
                        if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                            newest = location;
                        }
                    }
                } catch (SecurityException e) {
                    // without the location permission the map knows no position
                    return;
                }
                if (newest != null && newest.getTime() > reportedTime) {
                    reportedTime = newest.getTime();
                    myLocationChangeListener.onMyLocationChange(newest);
                }
            }
        });
    }
}
