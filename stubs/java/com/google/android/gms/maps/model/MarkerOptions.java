// Stand-in for Google Maps' com.google.android.gms.maps.model.MarkerOptions: keeps a marker's position and icon.
package com.google.android.gms.maps.model;

public final class MarkerOptions {

    private LatLng mPosition;
    private BitmapDescriptor mIcon;

    public MarkerOptions position(LatLng latlng) {
        mPosition = latlng;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor iconDescriptor) {
        mIcon = iconDescriptor;
        return this;
    }

    public LatLng getPosition() {
        return mPosition;
    }
}
