// Stand-in for Google Maps' com.google.android.gms.maps.UiSettings: takes the map's control and gesture switches
// (nothing draws controls here).
package com.google.android.gms.maps;

public final class UiSettings {

    UiSettings() {
    }

    public void setZoomControlsEnabled(boolean enabled) {
    }

    public void setCompassEnabled(boolean enabled) {
    }

    public void setAllGesturesEnabled(boolean enabled) {
    }
}
