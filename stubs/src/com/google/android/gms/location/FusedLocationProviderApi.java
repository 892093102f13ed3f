/*
 * Stand-in for Google Play services location (the fused location API), because the real one
 * needs the Play services app of a device. It hands every call on to Android's own
 * LocationManager (reached through the client's context), so whatever feeds that manager, a
 * device's GPS or a test host, feeds the app's listeners.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderApi {

    private final Map<LocationListener, android.location.LocationListener> mForwarders =
            new HashMap<LocationListener, android.location.LocationListener>();

    FusedLocationProviderApi() {
    }

    private static LocationManager getManager(GoogleApiClient client) {
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * The newer of the GPS and the network provider's last known positions, or null when
     * neither has one.
     */
    public Location getLastLocation(GoogleApiClient client) {
        LocationManager manager = getManager(client);
        Location gps = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        Location network = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        if (gps == null) {
            return network;
        }
        if (network == null || gps.getTime() >= network.getTime()) {
            return gps;
        }
        return network;
    }

    /**
     * Positions reach the listener on the looper given. A listener already registered is moved
     * to the new request.
     */
    public synchronized void requestLocationUpdates(GoogleApiClient client, LocationRequest request,
                                                    final LocationListener listener, Looper looper) {
        removeLocationUpdates(client, listener);
        android.location.LocationListener forwarder = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(location);
            }

            // Written out for hosts older than API 30, where these have no default.
            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        String provider = request.mPriority == LocationRequest.PRIORITY_HIGH_ACCURACY
                ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
        getManager(client).requestLocationUpdates(provider, request.mInterval,
                request.mSmallestDisplacement, forwarder, looper);
        mForwarders.put(listener, forwarder);
    }

    public synchronized void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        android.location.LocationListener forwarder = mForwarders.remove(listener);
        if (forwarder != null) {
            getManager(client).removeUpdates(forwarder);
        }
    }
}
