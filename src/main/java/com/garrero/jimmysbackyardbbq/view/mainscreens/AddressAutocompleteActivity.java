/*
 * Lets the user pick an address with Places autocomplete and returns it to the activity that
 * started this one. onCreate initializes Places with a key read from the app's manifest meta-data,
 * styles the title bar with a back button, and limits the layout's AutocompleteSupportFragment to
 * the address field. A selected place's address goes back as the "selectedAddress" extra with
 * RESULT_OK, and errors show a generic modal. After layout, a delayed synthetic tap on the search
 * box starts editing without the user touching it.
 */
package com.garrero.jimmysbackyardbbq.view.mainscreens;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.garrero.jimmysbackyardbbq.R;
import com.garrero.jimmysbackyardbbq.config.Icon;
import com.garrero.jimmysbackyardbbq.view.extension.CNIcon;
import com.garrero.jimmysbackyardbbq.view.modal.GenericOopsMessage;
import com.google.android.gms.common.api.Status;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.AutocompleteSupportFragment;
import com.google.android.libraries.places.widget.listener.PlaceSelectionListener;
import com.nineoldandroids.view.ViewHelper;

import java.util.Arrays;

public class AddressAutocompleteActivity extends BaseActivity {
    /**
     * Found in onCreate and read again later by startEditingSearchView.
     */
    private AutocompleteSupportFragment autocompleteFragment;
    private CNIcon leftIcon;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // If the package lookup fails, the error modal is shown and onCreate still goes on to
        // build the screen, without calling Places.initialize.
        try {
            // Retrieve the value from manifest.
            String value = (String) getApplicationContext().getPackageManager()
                    .getApplicationInfo(getApplicationContext().getPackageName(),
                            PackageManager.GET_META_DATA).metaData
                    .get("com.google.android.geo.API_KEY");

            Places.initialize(getApplicationContext(), value);
            Places.createClient(this);
        } catch (PackageManager.NameNotFoundException e) {
            GenericOopsMessage errorModal = new GenericOopsMessage();
            errorModal.showError(this);
        }

        // The fragment lookup below depends on this layout having been inflated into baseContent
        // first.
        getLayoutInflater().inflate(R.layout.address_autocomplete_activity, baseContent);
        title.setText(R.string.autocomplete_title);

        int menuTitleColorLight = getResources().getColor(R.color.menu_title_light);
        int menuTitleColorDark = getResources().getColor(R.color.menu_title_dark);

        titleDivider.setVisibility(View.VISIBLE);
        titleDivider.setColor(menuTitleColorLight);
        titleBar.setBackgroundColor(menuTitleColorLight);
        title.setTextColor(menuTitleColorDark);
        leftIcon = new CNIcon(getApplicationContext());
        leftIcon.setIcon(Icon.BACK);
        leftIcon.setTextColor(menuTitleColorDark);
        config.addLeftButtonView(leftIcon);
        // The back button finishes without setting a result, so the caller gets RESULT_CANCELED
        // and no address.
        config.setLeftButtonClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        autocompleteFragment = (AutocompleteSupportFragment) getSupportFragmentManager().findFragmentById(R.id.autocomplete_fragment);

        // Only the ADDRESS field is requested, and it is the only one read in onPlaceSelected.
        autocompleteFragment.setPlaceFields(Arrays.asList(Place.Field.ADDRESS));

        autocompleteFragment.setOnPlaceSelectedListener(new PlaceSelectionListener() {
            @Override
            public void onPlaceSelected(Place place) {
                // Reuses the intent that started this activity as the result data; the caller
                // reads the "selectedAddress" extra.
                Intent intent = getIntent();
                intent.putExtra("selectedAddress", place.getAddress());
                setResult(RESULT_OK, intent);
                finish();
            }

            @Override
            public void onError(Status status) {
                GenericOopsMessage errorModal = new GenericOopsMessage();
                errorModal.showError(AddressAutocompleteActivity.this);
            }
        });
    }

    protected void onLayoutReady() {
        super.onLayoutReady();
        getLayoutModule().layoutTextSize(leftIcon, 0.06F);
        ViewHelper.setTranslationY(leftIcon, leftIcon.getPaint().descent() / 3.0F);

        // The tap is posted 200 ms after layout is ready, through a Handler bound to the calling
        // thread's looper, rather than sent at once.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                startEditingSearchView();
            }
        }, 200);

    }

    /**
     * Builds a down event and an up event at (0,0) with the same timestamp and sends them to the
     * Places search input, which receives them as a tap. This relies on the fragment's view
     * existing and containing that id.
     */
    private void startEditingSearchView() {
        EditText searchBox = autocompleteFragment.getView().findViewById(R.id.places_autocomplete_search_input);
        long now = SystemClock.uptimeMillis();
        MotionEvent touchDown = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0);
        MotionEvent touchUp = MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0);
        searchBox.dispatchTouchEvent(touchDown);
        searchBox.dispatchTouchEvent(touchUp);
    }

    /**
     * Finishes with the same fade used elsewhere; no result is set here.
     */
    public void goBack() {
        finish();
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
    }

    @Override
    public String getScreenName() {
        return "address_autocomplete_screen";
    }
}
