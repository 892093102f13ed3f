/*
 * Stand-in for Google Play services maps (MarkerOptions), because the real maps need the Play
 * services app of a device: what a new marker is made from.
 */
package com.google.android.gms.maps.model;

public final class MarkerOptions {

    LatLng mPosition;
    BitmapDescriptor mIcon;

    public MarkerOptions position(LatLng position) {
        mPosition = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        mIcon = icon;
        return this;
    }
}
