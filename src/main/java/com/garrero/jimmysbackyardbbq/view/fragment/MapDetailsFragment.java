/*
 * Fills one restaurant page from a layout: name, street, city/state/zip line, phone and distance
 * text. The restaurant comes from setRestaurant, or otherwise from the app's restaurant list at
 * the index stored in the arguments. Tapping the location icon hands that index to the OnIconClick
 * listener. All sizes are applied later by a static callback queued on the activity's
 * LayoutModule, which reads the view fields of this fragment.
 */
package com.garrero.jimmysbackyardbbq.view.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garrero.jimmysbackyardbbq.R;
import com.garrero.jimmysbackyardbbq.config.Icon;
import com.garrero.jimmysbackyardbbq.controller.app.AppCredentialsController;
import com.garrero.jimmysbackyardbbq.controller.app.AppDataController;
import com.garrero.jimmysbackyardbbq.model.CNRestaurant;
import com.garrero.jimmysbackyardbbq.model.CNRestaurantAddress;
import com.garrero.jimmysbackyardbbq.model.CNUserAddress;
import com.garrero.jimmysbackyardbbq.util.DistanceMeasurer;
import com.garrero.jimmysbackyardbbq.util.SimpleCallback;
import com.garrero.jimmysbackyardbbq.view.extension.CNIcon;
import com.garrero.jimmysbackyardbbq.view.extension.CNTextView;
import com.garrero.jimmysbackyardbbq.view.mainscreens.BaseActivity;
import com.garrero.jimmysbackyardbbq.view.mainscreens.MapActivity;
import com.garrero.jimmysbackyardbbq.view.module.LayoutModule;
import com.google.android.gms.maps.model.LatLng;

import java.util.Locale;

/**
 * One page of the map screen's restaurant pager: the restaurant's name, address,
 * phone number and its distance from the user's selected address.
 */
public class MapDetailsFragment extends Fragment {

	/**
	 * Argument key for the page's index into AppDataController's restaurant array; the same index
	 * is passed back on icon clicks.
	 */
	public static final String LOCATION_INDEX = "LOCATION_INDEX";

	public static interface OnIconClick
	{
		void onIconClick(int locationIndex);
	}

	//  Layout Objects (laid out by MapDetailsLayoutCallback)
	View view;
	/**
	 * These fields are package-private so MapDetailsLayoutCallback can size them.
	 */
	CNTextView location;
	CNTextView address;
	CNTextView state;
	CNTextView phoneNumber;
	CNTextView distance;
	CNIcon icon;

	/**
	 * Set by setRestaurant before the view is created; otherwise looked up by index in
	 * onCreateView.
	 */
	private CNRestaurant restaurant;
	private OnIconClick onIconClick;
	private LayoutModule module;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		view = inflater.inflate(R.layout.map_details_fragment, container, false);

		location = (CNTextView) view.findViewById(R.id.map_details_location);
		address = (CNTextView) view.findViewById(R.id.map_details_address);
		state = (CNTextView) view.findViewById(R.id.map_details_state);
		phoneNumber = (CNTextView) view.findViewById(R.id.map_details_phone);
		distance = (CNTextView) view.findViewById(R.id.map_details_distance);
		icon = (CNIcon) view.findViewById(R.id.map_details_icon);

		// Without arguments the page uses index 0.
		final int locationIndex = getArguments() != null ? getArguments().getInt(LOCATION_INDEX) : 0;

		// A page restored by the pager has lost its restaurant
		if (restaurant == null) {
			CNRestaurant[] restaurants = AppDataController.getInstance().getRestaurants();
			// A missing list or an index past its end leaves restaurant null, and the text views
			// keep whatever the layout holds.
			if (restaurants != null && locationIndex < restaurants.length) {
				restaurant = restaurants[locationIndex];
			}
		}

		if (restaurant != null) {
			CNRestaurantAddress restaurantAddress = restaurant.getAddress();

			location.setText(restaurant.getName());
			address.setText(restaurantAddress.getStreetAddress1());
			// Gives text such as "Austin, TX 78701"; Locale.US keeps the formatting the same on
			// every device locale.
			state.setText(String.format(Locale.US, "%s, %s %s", restaurantAddress.getCity(),
					restaurantAddress.getState(), restaurantAddress.getZip()));
			phoneNumber.setText(restaurant.getFormattedPhoneNumber());
			distance.setText(getDistanceText(restaurantAddress));
		}

		icon.setIcon(Icon.LOCATION);
		icon.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Clicks before a listener is set are ignored.
				if (onIconClick != null)
					onIconClick.onIconClick(locationIndex);
			}
		});

		// The hosting activity must be a BaseActivity; sizes are applied only once its layout
		// module is ready.
		module = ((BaseActivity) getActivity()).getLayoutModule();
		module.onReady(new MapDetailsLayoutCallback(this, module));

		return view;
	}

	/**
	 * @return the distance from the user's selected address, empty when there is none
	 */
	private String getDistanceText(CNRestaurantAddress restaurantAddress)
	{
		CNUserAddress userAddress = AppCredentialsController.getInstance().getUser().getSelectedAddress();
		LatLng latLng = userAddress == null ? null : userAddress.getLatLng();
		// No selected address, or one without coordinates, gives empty distance text.
		if (latLng == null) {
			return "";
		}

		double miles = DistanceMeasurer.distFrom(latLng.latitude, latLng.longitude,
				restaurantAddress.getLatitude(), restaurantAddress.getLongitude());
		// Under one mile shows a fixed string instead of a number.
		if (miles < 1.0) {
			return getResources().getString(R.string.mh_miles_away_less1);
		}
		// Locale.US keeps a period as the decimal separator in the formatted miles.
		return String.format(Locale.US, getResources().getString(R.string.mh_miles_away), miles);
	}

	public void setRestaurant(CNRestaurant restaurant)
	{
		this.restaurant = restaurant;
	}

	public void setOnIconClick(OnIconClick onIconClick)
	{
		this.onIconClick = onIconClick;
	}

	/**
	 * Static, with explicit references to the fragment and its module, so it only touches views
	 * the fragment has already inflated.
	 */
	static class MapDetailsLayoutCallback
		implements SimpleCallback
	{
		final MapDetailsFragment fragment;
		final LayoutModule module;

		MapDetailsLayoutCallback(MapDetailsFragment fragment, LayoutModule module)
		{
			this.fragment = fragment;
			this.module = module;
		}

		public void call()
		{
			module.layoutPaddingTop(fragment.view, 0.01F);
			module.layoutTextSize(fragment.location, MapActivity.TITLE_TEXT_RATIO);
			module.layoutTextSize(fragment.address, MapActivity.DETAIL_TEXT_RATIO);
			module.layoutTextSize(fragment.state, MapActivity.DETAIL_TEXT_RATIO);
			module.layoutTextSize(fragment.phoneNumber, MapActivity.DETAIL_TEXT_RATIO);
			module.layoutTextSize(fragment.distance, MapActivity.DETAIL_TEXT_RATIO);
			module.layoutTextSize(fragment.icon, 0.045F);
			module.layoutMarginLeft(fragment.icon, 0.0625F);
			module.layoutMarginRight(fragment.distance, 0.0625F);
			module.layoutMarginLeft(fragment.location, 0.03125F);
		}
	}
}
