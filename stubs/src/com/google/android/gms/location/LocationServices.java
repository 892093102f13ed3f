/*
 * Stand-in for Google Play services location (LocationServices), because the real fused
 * location provider needs the Play services app of a device: the API token a GoogleApiClient is
 * built with, and the fused location API, here handing on to Android's LocationManager.
 */
package com.google.android.gms.location;

public final class LocationServices {

    public static final Object API = new Object();

    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();

    private LocationServices() {
    }
}
