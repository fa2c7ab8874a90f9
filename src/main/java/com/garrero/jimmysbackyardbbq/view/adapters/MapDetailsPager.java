/*
 * Supplies one MapDetailsFragment per restaurant to a view pager. Each page gets its index in a
 * Bundle argument and its restaurant object. Icon clicks from any page are forwarded to the single
 * listener set on the pager.
 */
package com.garrero.jimmysbackyardbbq.view.adapters;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.garrero.jimmysbackyardbbq.model.CNRestaurant;
import com.garrero.jimmysbackyardbbq.view.fragment.MapDetailsFragment;

public class MapDetailsPager extends FragmentStatePagerAdapter {
	
	public static interface OnIconClick
	{
		void onIconClick(int locationIndex);
	}
	
	private CNRestaurant[] 	restaurants;
	private int 			restaurantCount;
	
	private OnIconClick onIconClick;
	
	public MapDetailsPager(FragmentManager fm, CNRestaurant[] restaurants) {
		super(fm);
		// The page count is read from the array once here, so a null array throws at construction
		// rather than at the first getCount.
		this.restaurantCount = restaurants.length;
		this.restaurants = restaurants;
	}

	@Override
	public Fragment getItem(int i)
	{
		MapDetailsFragment ret = new MapDetailsFragment();
		
		ret.setOnIconClick(new MapDetailsFragment.OnIconClick()
		{
			@Override
			public void onIconClick(int locationIndex)
			{
				// The listener field is read when the click happens, not when the page is built. A
				// listener set after pages exist still receives their clicks, and clicks are
				// dropped while it is null.
				if ( null != onIconClick )
					onIconClick.onIconClick(locationIndex);
			}
		});
		
		Bundle args = new Bundle();
		// The fragment receives its index both as an argument and through the icon callback, so
		// the index it reports matches this pager position.
		args.putInt(MapDetailsFragment.LOCATION_INDEX, i);
		ret.setArguments(args);
		ret.setRestaurant(restaurants[i]);
		
		return ret;
	}
	
	public void setOnIconClick(OnIconClick onIconClick)
	{
		this.onIconClick = onIconClick;
	}

	@Override
	public int getCount()
	{
		return restaurantCount;
	}

}
