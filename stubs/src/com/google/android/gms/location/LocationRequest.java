/*
 * Stand-in for Google Play services location (LocationRequest), because the real fused location
 * provider needs the Play services app of a device. Only what Android's LocationManager can
 * honour is kept: the interval (its minimum time), the smallest displacement (its minimum
 * distance) and the priority (high accuracy asks the GPS provider, any other the network one).
 * The fastest interval and the maximum wait have no counterpart there and are no-ops.
 */
package com.google.android.gms.location;

public final class LocationRequest {

    public static final int PRIORITY_HIGH_ACCURACY = 100;

    long mInterval = 60 * 60 * 1000;
    float mSmallestDisplacement = 0;
    int mPriority = 0;

    public LocationRequest setInterval(long millis) {
        mInterval = millis;
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        return this;
    }

    public LocationRequest setMaxWaitTime(long millis) {
        return this;
    }

    public LocationRequest setSmallestDisplacement(float meters) {
        mSmallestDisplacement = meters;
        return this;
    }

    public LocationRequest setPriority(int priority) {
        mPriority = priority;
        return this;
    }
}
