/*
 * Stand-in for Google Play services maps (OnMapReadyCallback), because the real maps need the
 * Play services app of a device: what SupportMapFragment.getMapAsync calls back.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
