/*
 * Stand-in for Google Play services maps (BitmapDescriptorFactory), because the real maps need
 * the Play services app of a device: builds plain BitmapDescriptor values.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {

    /** Blue, as a hue in degrees of the colour wheel. */
    public static final float HUE_BLUE = 240.0f;

    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor defaultMarker(float hue) {
        return new BitmapDescriptor(0, hue);
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId, 0);
    }
}
