// Stand-in for Google Maps' com.google.android.gms.maps.model.CircleOptions: keeps a circle's centre and radius
// (metres); colours are taken and not drawn.
package com.google.android.gms.maps.model;

public final class CircleOptions {

    private LatLng mCenter;
    private double mRadius;

    public CircleOptions center(LatLng center) {
        mCenter = center;
        return this;
    }

    public CircleOptions radius(double radius) {
        mRadius = radius;
        return this;
    }

    public CircleOptions fillColor(int color) {
        return this;
    }

    public CircleOptions strokeColor(int color) {
        return this;
    }

    public LatLng getCenter() {
        return mCenter;
    }

    public double getRadius() {
        return mRadius;
    }
}
