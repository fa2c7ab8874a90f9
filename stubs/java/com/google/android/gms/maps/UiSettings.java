// Stand-in for Google Maps' com.google.android.gms.maps.UiSettings: keeps the map's control and gesture switches.
package com.google.android.gms.maps;

public final class UiSettings {

    private boolean mZoomControlsEnabled = true;
    private boolean mCompassEnabled = true;
    private boolean mAllGesturesEnabled = true;

    UiSettings() {
    }

    public void setZoomControlsEnabled(boolean enabled) {
        mZoomControlsEnabled = enabled;
    }

    public void setCompassEnabled(boolean enabled) {
        mCompassEnabled = enabled;
    }

    public void setAllGesturesEnabled(boolean enabled) {
        mAllGesturesEnabled = enabled;
    }
}
