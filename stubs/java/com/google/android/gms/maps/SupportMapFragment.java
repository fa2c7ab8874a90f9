// Stand-in for Google Maps' com.google.android.gms.maps.SupportMapFragment: a support-library Fragment that shows
// a plain grey-green view where the map tiles would be, and hands its GoogleMap to getMapAsync callbacks on the main looper.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SupportMapFragment extends Fragment {

    private GoogleMap mMap;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout tiles = new FrameLayout(inflater.getContext());
        tiles.setBackgroundColor(0xFFD5DDCB);
        return tiles;
    }

    public void getMapAsync(final OnMapReadyCallback callback) {
        if (mMap == null) {
            mMap = new GoogleMap(this);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(mMap);
            }
        });
    }
}
