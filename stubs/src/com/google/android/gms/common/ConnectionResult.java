/*
 * Stand-in for Google Play services (ConnectionResult), because the real one needs the Play
 * services app of a device: why a GoogleApiClient could not connect. The stand-in client always
 * connects, so none is ever made by it.
 */
package com.google.android.gms.common;

public final class ConnectionResult {

    private final int mErrorCode;

    public ConnectionResult(int errorCode) {
        mErrorCode = errorCode;
    }

    public int getErrorCode() {
        return mErrorCode;
    }
}
