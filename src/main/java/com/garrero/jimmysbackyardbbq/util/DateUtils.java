package com.garrero.jimmysbackyardbbq.util;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtils {
	/*
	 * Day of Week is returned as the value described in {@code Calendar.DAY_OF_WEEK}
	 */
	public static int parseDayOfWeek(String dayOfWeek, Locale locale) throws ParseException {

		Date date = new SimpleDateFormat("E", locale).parse(dayOfWeek);
		
		/* Obtain a Calendar instance */
		Calendar calendar = Calendar.getInstance();

		/* Set calendar to date and get the day of the week, returned in {@code Calendar.DAY_OF_WEEK} */
		calendar.setTime(date);
		return calendar.get(Calendar.DAY_OF_WEEK);
	}

	public static int parseMinutes(String time, Locale locale) throws ParseException {

		Date date = new SimpleDateFormat("HH:mm", locale).parse(time);
		
		/* Obtain a Calendar instance */
		Calendar calendar = Calendar.getInstance();

		/* Set calendar to date and get the minutes */
		calendar.setTime(date);
		return calendar.get(Calendar.MINUTE);
	}

	public static int parseHours(String time, Locale locale) throws ParseException {

		Date date = new SimpleDateFormat("HH:mm", locale).parse(time);
		
		/* Obtain a Calendar instance */
		Calendar calendar = Calendar.getInstance();

		/* Set calendar to date and get the hours */
		calendar.setTime(date);
		return calendar.get(Calendar.HOUR_OF_DAY);
	}

	/*
	 * Uses the default locale when no locale is given
	 */
	@SuppressLint("SimpleDateFormat")
	public static String formatDate(Date date, String dateFormat, Locale locale) {
		SimpleDateFormat dateFormatter = locale == null ? new SimpleDateFormat(dateFormat) : new SimpleDateFormat(dateFormat, locale);
		return dateFormatter.format(date);
	}
}
