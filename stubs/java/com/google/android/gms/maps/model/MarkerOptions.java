// Stand-in for Google Maps' com.google.android.gms.maps.model.MarkerOptions: keeps a marker's position; the icon is
// taken and not drawn.
package com.google.android.gms.maps.model;

public final class MarkerOptions {

    private LatLng mPosition;

    public MarkerOptions position(LatLng latlng) {
        mPosition = latlng;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor iconDescriptor) {
        return this;
    }

    public LatLng getPosition() {
        return mPosition;
    }
}
