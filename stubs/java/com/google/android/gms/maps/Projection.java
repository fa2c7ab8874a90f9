// Stand-in for Google Maps' com.google.android.gms.maps.Projection: maps lat/lng to screen points linearly around
// the camera target (at the centre of the map view), at 256 * density * 2^zoom pixels per 360 degrees.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class Projection {

    private final CameraPosition mCamera;
    private final int mWidth;
    private final int mHeight;
    private final double mPixelsPerDegree;

    Projection(CameraPosition camera, int width, int height, float density) {
        mCamera = camera;
        mWidth = width;
        mHeight = height;
        mPixelsPerDegree = pixelsPerDegree(camera.zoom, density);
    }

    static double pixelsPerDegree(float zoom, float density) {
        return 256.0 * density * Math.pow(2.0, zoom) / 360.0;
    }

    public Point toScreenLocation(LatLng location) {
        double x = mWidth / 2.0 + (location.longitude - mCamera.target.longitude) * mPixelsPerDegree;
        // Latitude is linear here, while the real map is Mercator, so points far from the target's
        // latitude land elsewhere than on a real map.
        double y = mHeight / 2.0 - (location.latitude - mCamera.target.latitude) * mPixelsPerDegree;
        return new Point((int) Math.round(x), (int) Math.round(y));
    }

    public LatLng fromScreenLocation(Point point) {
        double longitude = mCamera.target.longitude + (point.x - mWidth / 2.0) / mPixelsPerDegree;
        double latitude = mCamera.target.latitude - (point.y - mHeight / 2.0) / mPixelsPerDegree;
        return new LatLng(latitude, longitude);
    }
}
