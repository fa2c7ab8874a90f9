// Stand-in for Google Places' com.google.android.libraries.places.widget.AutocompleteSupportFragment: a
// support-library Fragment showing one EditText (id: the app's R.id.places_autocomplete_search_input, found by
// name). There is no Places service to ask for predictions: when the user confirms the typed address (IME action
// or Enter) the listener gets a Place whose address is that text; an empty entry gives onError.
package com.google.android.libraries.places.widget;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.common.api.Status;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.listener.PlaceSelectionListener;

import java.util.ArrayList;
import java.util.List;

public class AutocompleteSupportFragment extends Fragment {

    // CommonStatusCodes.ERROR
    private static final int STATUS_ERROR = 13;

    private final List<Place.Field> mPlaceFields = new ArrayList<Place.Field>();
    private PlaceSelectionListener mListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout layout = new FrameLayout(inflater.getContext());
        final EditText searchInput = new EditText(inflater.getContext());
        int id = getResources().getIdentifier("places_autocomplete_search_input", "id",
                inflater.getContext().getPackageName());
        searchInput.setId(id != 0 ? id : View.NO_ID);
        searchInput.setSingleLine(true);
        searchInput.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
                    onAddressConfirmed(v.getText().toString().trim());
                }
                return true;
            }
        });
        layout.addView(searchInput, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return layout;
    }

    public AutocompleteSupportFragment setPlaceFields(List<Place.Field> placeFields) {
        mPlaceFields.clear();
        mPlaceFields.addAll(placeFields);
        return this;
    }

    public void setOnPlaceSelectedListener(PlaceSelectionListener listener) {
        mListener = listener;
    }

    private void onAddressConfirmed(String address) {
        // With no listener set, a confirmed address is dropped without any callback.
        if (mListener == null) {
            return;
        }
        if (address.isEmpty()) {
            mListener.onError(new Status(STATUS_ERROR, "No address entered"));
            return;
        }
        Place.Builder builder = Place.builder();
        // Only ADDRESS is ever filled, even when other fields are requested; the real widget fills
        // each requested field, such as ID, NAME or LAT_LNG, from the Places service.
        if (mPlaceFields.contains(Place.Field.ADDRESS)) {
            builder.setAddress(address);
        }
        mListener.onPlaceSelected(builder.build());
    }
}
