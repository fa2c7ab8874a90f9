// Stand-in for Google Maps' com.google.android.gms.maps.model.CircleOptions: keeps a circle's centre, radius
// (metres) and colours.
package com.google.android.gms.maps.model;

public final class CircleOptions {

    private LatLng mCenter;
    private double mRadius;
    private int mFillColor;
    private int mStrokeColor = 0xff000000;

    public CircleOptions center(LatLng center) {
        mCenter = center;
        return this;
    }

    public CircleOptions radius(double radius) {
        mRadius = radius;
        return this;
    }

    public CircleOptions fillColor(int color) {
        mFillColor = color;
        return this;
    }

    public CircleOptions strokeColor(int color) {
        mStrokeColor = color;
        return this;
    }

    public LatLng getCenter() {
        return mCenter;
    }

    public double getRadius() {
        return mRadius;
    }
}
