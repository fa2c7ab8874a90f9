/*
 * Builds the rows of a weekly opening-hours list. Each row shows a CNRestaurantHours day name in
 * upper case and its from and to times through a format string resource. The row whose day matches
 * today's Calendar day gets a highlight background, highlight text color and bold font. Other rows
 * alternate even and odd backgrounds by position. Text sizes, margins and row height are applied
 * as ratios through the LayoutModule once it reports ready.
 */
package com.garrero.jimmysbackyardbbq.view.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.garrero.jimmysbackyardbbq.R;
import com.garrero.jimmysbackyardbbq.config.CustomFonts;
import com.garrero.jimmysbackyardbbq.controller.GarreRoApplication;
import com.garrero.jimmysbackyardbbq.model.CNRestaurantHours;
import com.garrero.jimmysbackyardbbq.util.SimpleCallback;
import com.garrero.jimmysbackyardbbq.view.extension.CNTextView;
import com.garrero.jimmysbackyardbbq.view.mainscreens.MapActivity;
import com.garrero.jimmysbackyardbbq.view.module.LayoutModule;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class MapHoursAdapter extends BaseAdapter {

	/**
	 * Ratio that is passed to layoutHeight for every row.
	 */
	public static final float ROW_HEIGHT_RATIO = 0.05721831f;
	
	private CNRestaurantHours[] hours;

	private LayoutModule layoutModule;
	
	public MapHoursAdapter(CNRestaurantHours[] hours, LayoutModule layoutModule) {
		this.hours = hours;
		this.layoutModule = layoutModule;
	}
	
	@Override
	public int getCount() {
		return hours.length;
	}

	@Override
	public Object getItem(int i) {
		return hours[i];
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(final int i, View vConvert, ViewGroup viewGroup) {
		
		View row = vConvert;
		// Inflates only when no recycled row is given. Passing false for attachToRoot leaves
		// adding the row to the ListView.
		if (row == null) {
			LayoutInflater layoutInflater = (LayoutInflater) GarreRoApplication
					.getAppContext().getSystemService(
							Context.LAYOUT_INFLATER_SERVICE);
			row = layoutInflater.inflate(R.layout.map_hours_item, viewGroup,
					false);
		}
		
		Resources r = GarreRoApplication.getAppContext().getResources();

		CNRestaurantHours hours = this.hours[i];
		
		final CNTextView day = (CNTextView) row.findViewById(R.id.map_dayname);
		final CNTextView hoursView = (CNTextView) row.findViewById(R.id.map_hours);
		
		// The app locale, not the default one, drives upper-casing, so the day name follows the
		// app's language rules.
		day.setText(hours.getDayOfWeek().toUpperCase(GarreRoApplication.getLocale()));
		
		String hourString = r.getString(R.string.ma_hours_format);
	    // Locale.US fixes the number formatting regardless of device settings. The format resource
	    // receives from and to as its two arguments, in that order.
	    hoursView.setText(String.format(Locale.US, hourString, hours.getFrom(), hours.getTo()));
		
	    Date date = new Date();
	    Calendar calendar = Calendar.getInstance();
	    calendar.setTime(date);
		// DAY_OF_WEEK counts from SUNDAY = 1 through SATURDAY = 7, so on a Tuesday currentDay is
		// 3. getJavaCalendarDayID must use the same numbering for a row to match.
		int currentDay = calendar.get(Calendar.DAY_OF_WEEK);
		int hoursDay = hours.getJavaCalendarDayID();
		
		// Today's styling takes precedence over the alternating colors. For example, if index 2 is
		// today, that row gets the today background rather than the even one.
		if ( currentDay == hoursDay )
		{
			row.setBackgroundColor(r.getColor(R.color.map_hours_bg_today));
			day.setTextColor(r.getColor(R.color.map_hours_text_selected));
			hoursView.setTextColor(r.getColor(R.color.map_hours_text_selected));
			day.setCustomTypeface(CustomFonts.BERNINOSANS_NARROW_BOLD);
			hoursView.setCustomTypeface(CustomFonts.BERNINOSANS_NARROW_BOLD);
		}
		else if ( i % 2 == 0 )
			row.setBackgroundColor(r.getColor(R.color.map_hours_bg_even));
		else
			row.setBackgroundColor(r.getColor(R.color.map_hours_bg_odd));

		final View row2 = row;
		// Sizing is queued through onReady on every getView call, recycled rows included. The
		// final copies let the callback reach the views bound in this call.
		layoutModule.onReady(new SimpleCallback() {
			@Override
			public void call() {
				layoutModule.layoutTextSize(day, MapActivity.HOURS_TEXT_RATIO);
				layoutModule.layoutTextSize(hoursView, MapActivity.HOURS_TEXT_RATIO);
				layoutModule.layoutMarginLeft(day, 0.0625f);
				layoutModule.layoutMarginRight(hoursView, 0.0625f);
				layoutModule.layoutHeight(row2, ROW_HEIGHT_RATIO);
			}
		});
		
		return row;
	}

}
