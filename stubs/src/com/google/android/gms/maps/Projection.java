/*
 * Stand-in for Google Play services maps (Projection), because the real maps need the Play
 * services app of a device. It maps linearly between degrees and screen pixels: the camera's
 * target sits in the middle of the view, and a degree spans 256 * 2^zoom / 360 pixels both ways
 * (y grows southwards).
 */
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.LatLng;

public class Projection {

    private final LatLng mTarget;
    private final double mPixelsPerDegree;
    private final double mCentreX;
    private final double mCentreY;

    Projection(LatLng target, float zoom, int width, int height) {
        mTarget = target;
        mPixelsPerDegree = 256 * Math.pow(2, zoom) / 360;
        mCentreX = width / 2.0;
        mCentreY = height / 2.0;
    }

    public Point toScreenLocation(LatLng location) {
        return new Point(
                (int) Math.round(mCentreX + (location.longitude - mTarget.longitude) * mPixelsPerDegree),
                (int) Math.round(mCentreY - (location.latitude - mTarget.latitude) * mPixelsPerDegree));
    }

    public LatLng fromScreenLocation(Point point) {
        return new LatLng(mTarget.latitude - (point.y - mCentreY) / mPixelsPerDegree,
                mTarget.longitude + (point.x - mCentreX) / mPixelsPerDegree);
    }
}
