// Stand-in for Google Maps' com.google.android.gms.maps.GoogleMap: draws nothing, but keeps the markers, circles
// and polygons added (getMarkers/getCircles/getPolygons, for a test to look at), the camera target and zoom
// (moveCamera/animateCamera apply at once; the OnCameraChangeListener hears of the move on the main looper,
// as after a real camera move) and gives a Projection over the map view's size.
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolygonOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    private final Fragment mFragment;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final UiSettings mUiSettings = new UiSettings();
    private final List<MarkerOptions> mMarkers = new ArrayList<MarkerOptions>();
    private final List<CircleOptions> mCircles = new ArrayList<CircleOptions>();
    private final List<PolygonOptions> mPolygons = new ArrayList<PolygonOptions>();
    private CameraPosition mCameraPosition = new CameraPosition(new LatLng(0.0, 0.0), 2f);
    private OnCameraChangeListener mOnCameraChangeListener;

    GoogleMap(Fragment fragment) {
        mFragment = fragment;
    }

    public void clear() {
        mMarkers.clear();
        mCircles.clear();
        mPolygons.clear();
    }

    /**
     * Returns nothing in this stub, while the real addMarker, addCircle and addPolygon return the
     * Marker, Circle or Polygon they draw.
     */
    public void addMarker(MarkerOptions options) {
        mMarkers.add(options);
    }

    public void addCircle(CircleOptions options) {
        mCircles.add(options);
    }

    public void addPolygon(PolygonOptions options) {
        mPolygons.add(options);
    }

    public List<MarkerOptions> getMarkers() {
        return mMarkers;
    }

    public List<CircleOptions> getCircles() {
        return mCircles;
    }

    public List<PolygonOptions> getPolygons() {
        return mPolygons;
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        mOnCameraChangeListener = listener;
    }

    public void moveCamera(CameraUpdate update) {
        View view = mFragment.getView();
        mCameraPosition = update.apply(mCameraPosition, viewWidth(view), viewHeight(view), density(view));
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mOnCameraChangeListener != null) {
                    mOnCameraChangeListener.onCameraChange(mCameraPosition);
                }
            }
        });
    }

    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public Projection getProjection() {
        View view = mFragment.getView();
        return new Projection(mCameraPosition, viewWidth(view), viewHeight(view), density(view));
    }

    private static int viewWidth(View view) {
        return view != null ? view.getWidth() : 0;
    }

    private static int viewHeight(View view) {
        return view != null ? view.getHeight() : 0;
    }

    private static float density(View view) {
        return view != null ? view.getResources().getDisplayMetrics().density : 1f;
    }
}
