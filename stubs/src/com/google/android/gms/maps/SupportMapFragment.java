/*
 * Stand-in for Google Play services maps (SupportMapFragment), because the real maps need the
 * Play services app of a device: a support Fragment with a plain, empty view that hands its
 * GoogleMap to getMapAsync callbacks. Nothing is drawn.
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {

    private GoogleMap mMap;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new View(inflater.getContext());
    }

    /**
     * Calls back on the main thread once the caller's current work is done, as the real map does
     * when it becomes ready; every callback gets the same map.
     */
    public void getMapAsync(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mMap == null) {
                    mMap = new GoogleMap(SupportMapFragment.this);
                }
                callback.onMapReady(mMap);
            }
        });
    }
}
