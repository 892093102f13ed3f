/*
 * Stand-in for Google Play services location (LocationListener), because the real fused
 * location provider needs the Play services app of a device: what receives the positions
 * requested through LocationServices.FusedLocationApi.
 */
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
