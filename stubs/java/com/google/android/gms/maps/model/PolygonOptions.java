// Stand-in for Google Maps' com.google.android.gms.maps.model.PolygonOptions: keeps a polygon's points and colours.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class PolygonOptions {

    private final List<LatLng> mPoints = new ArrayList<LatLng>();
    private int mFillColor;
    private int mStrokeColor = 0xff000000;

    public PolygonOptions add(LatLng point) {
        mPoints.add(point);
        return this;
    }

    public PolygonOptions fillColor(int color) {
        mFillColor = color;
        return this;
    }

    public PolygonOptions strokeColor(int color) {
        mStrokeColor = color;
        return this;
    }

    public List<LatLng> getPoints() {
        return mPoints;
    }
}
