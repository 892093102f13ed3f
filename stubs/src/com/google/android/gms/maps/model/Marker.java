/*
 * Stand-in for Google Play services maps (Marker), because the real maps need the Play services
 * app of a device: a marker's position, icon and visibility, made by GoogleMap.addMarker.
 */
package com.google.android.gms.maps.model;

public final class Marker {

    private LatLng mPosition;
    final BitmapDescriptor mIcon;
    boolean mVisible = true;

    public Marker(MarkerOptions options) {
        mPosition = options.mPosition;
        mIcon = options.mIcon;
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public void setPosition(LatLng position) {
        mPosition = position;
    }

    public void setVisible(boolean visible) {
        mVisible = visible;
    }
}
