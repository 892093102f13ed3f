/*
 * Stand-in for Google Play services maps (GoogleMap), because the real maps need the Play
 * services app of a device: it keeps the markers added and the camera set, and draws nothing.
 * The camera starts at (0, 0), zoom 0.
 */
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

    private final SupportMapFragment mFragment;
    private final UiSettings mUiSettings = new UiSettings();
    final List<Marker> mMarkers = new ArrayList<Marker>();
    LatLng mTarget = new LatLng(0, 0);
    float mZoom = 0;

    GoogleMap(SupportMapFragment fragment) {
        mFragment = fragment;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        mMarkers.add(marker);
        return marker;
    }

    /**
     * Moves the camera at once: there is nothing to animate.
     */
    public void animateCamera(CameraUpdate update) {
        mTarget = update.target;
        mZoom = update.zoom;
    }

    /**
     * The projection of the camera as it is now, over the map view's current size.
     */
    public Projection getProjection() {
        View view = mFragment.getView();
        return new Projection(mTarget, mZoom,
                view == null ? 0 : view.getWidth(), view == null ? 0 : view.getHeight());
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }
}
