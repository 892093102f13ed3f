/*
 * Stand-in for Google Play services maps (BitmapDescriptor), because the real maps need the Play
 * services app of a device: a plain value naming a marker's image, either a drawable resource
 * or the default pin in a hue.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    final int resourceId;
    final float hue;

    BitmapDescriptor(int resourceId, float hue) {
        this.resourceId = resourceId;
        this.hue = hue;
    }
}
