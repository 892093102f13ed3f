/*
 * Stand-in for Google Play services maps (UiSettings), because the real maps need the Play
 * services app of a device: it only keeps the settings the app makes.
 */
package com.google.android.gms.maps;

public class UiSettings {

    boolean mCompassEnabled = true;

    UiSettings() {
    }

    public void setCompassEnabled(boolean enabled) {
        mCompassEnabled = enabled;
    }
}
