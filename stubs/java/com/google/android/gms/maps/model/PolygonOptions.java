// Stand-in for Google Maps' com.google.android.gms.maps.model.PolygonOptions: keeps a polygon's points; colours are
// taken and not drawn.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class PolygonOptions {

    private final List<LatLng> mPoints = new ArrayList<LatLng>();

    public PolygonOptions add(LatLng point) {
        mPoints.add(point);
        return this;
    }

    public PolygonOptions fillColor(int color) {
        return this;
    }

    public PolygonOptions strokeColor(int color) {
        return this;
    }

    public List<LatLng> getPoints() {
        return mPoints;
    }
}
