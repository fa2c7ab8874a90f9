// Stand-in for Google Maps' com.google.android.gms.maps.CameraUpdate: a camera move, made by CameraUpdateFactory
// and applied by GoogleMap.moveCamera/animateCamera.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {

    private static final float MIN_ZOOM = 2f;
    private static final float MAX_ZOOM = 21f;

    private final LatLng mTarget;
    private final Float mZoom;
    private final LatLngBounds mBounds;
    private final int mPadding;
    private final float mScrollX;
    private final float mScrollY;

    CameraUpdate(LatLng target, Float zoom, LatLngBounds bounds, int padding, float scrollX, float scrollY) {
        mTarget = target;
        mZoom = zoom;
        mBounds = bounds;
        mPadding = padding;
        mScrollX = scrollX;
        mScrollY = scrollY;
    }

    CameraPosition apply(CameraPosition current, int width, int height, float density) {
        if (mBounds != null) {
            float zoom = current.zoom;
            int availableWidth = width - 2 * mPadding;
            int availableHeight = height - 2 * mPadding;
            // When the map has no size yet, this stub keeps the current zoom and centres on the
            // bounds; the real newLatLngBounds update throws IllegalStateException for a map of
            // size 0.
            if (availableWidth > 0 && availableHeight > 0) {
                double lngSpan = mBounds.northeast.longitude - mBounds.southwest.longitude;
                double latSpan = mBounds.northeast.latitude - mBounds.southwest.latitude;
                double fitWidth = lngSpan > 0 ? log2(availableWidth / (lngSpan * Projection.pixelsPerDegree(0f, density))) : MAX_ZOOM;
                // Latitude is fitted linearly in degrees here, unlike the real Mercator map, so
                // the zoom can differ for bounds far from the equator.
                double fitHeight = latSpan > 0 ? log2(availableHeight / (latSpan * Projection.pixelsPerDegree(0f, density))) : MAX_ZOOM;
                zoom = clampZoom((float) Math.min(fitWidth, fitHeight));
            }
            return new CameraPosition(mBounds.getCenter(), zoom);
        }
        if (mTarget != null) {
            return new CameraPosition(mTarget, mZoom != null ? clampZoom(mZoom) : current.zoom);
        }
        double pixelsPerDegree = Projection.pixelsPerDegree(current.zoom, density);
        return new CameraPosition(new LatLng(current.target.latitude - mScrollY / pixelsPerDegree,
                current.target.longitude + mScrollX / pixelsPerDegree), current.zoom);
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2.0);
    }

    private static float clampZoom(float zoom) {
        return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
    }
}
