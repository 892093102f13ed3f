/*
 * Stand-in for Google Play services maps (CameraUpdateFactory), because the real maps need the
 * Play services app of a device: builds plain CameraUpdate values.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate(latLng, zoom);
    }
}
