// Stand-in for Google Maps' com.google.android.gms.maps.model.BitmapDescriptor: the image of a marker.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {

    BitmapDescriptor(Bitmap bitmap) {
    }
}
