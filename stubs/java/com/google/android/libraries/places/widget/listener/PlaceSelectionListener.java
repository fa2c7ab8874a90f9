// Stand-in for Google Places' com.google.android.libraries.places.widget.listener.PlaceSelectionListener: hears of
// the place the user chose in the autocomplete widget, or of an error.
package com.google.android.libraries.places.widget.listener;

import com.google.android.gms.common.api.Status;
import com.google.android.libraries.places.api.model.Place;

public interface PlaceSelectionListener {
    void onPlaceSelected(Place place);

    void onError(Status status);
}
