/*
 * Represents one open period for a weekday, turned into concrete Date values on the next
 * occurrence of that weekday counted from now. The day name is parsed with US rules, while the
 * times are parsed with the app's locale. The shared sorter orders periods by opening instant.
 */
package com.garrero.jimmysbackyardbbq.model;

import android.util.Log;

import com.garrero.jimmysbackyardbbq.controller.GarreRoApplication;
import com.garrero.jimmysbackyardbbq.util.DateUtils;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

public class CNRestaurantHours {

    private Date to;
    private Date from;
    private String dayOfWeek;
    private int javaCalendarDayID;

    /**
     * Sorts by opening instant in ascending order, and equal openings compare as 0.
     */
    private static Comparator<CNRestaurantHours> sorter = new Comparator<CNRestaurantHours>() {
        @Override
        public int compare(CNRestaurantHours lhs, CNRestaurantHours rhs) {
            // Sort by earliest from time
            long left = lhs.getFrom().getTime();
            long right = rhs.getFrom().getTime();
            if (left < right) {
                return -1;
            } else if (left > right) {
                return 1;
            }
            return 0;
        }
    };

    public static Comparator<CNRestaurantHours> getSorter() {
        return sorter;
    }

    /**
     * Parameters arrive as (dayOfWeek, to, from), so the closing time comes before the opening
     * time.
     */
    public CNRestaurantHours(String dayOfWeek, String to, String from) {
        Locale locale = GarreRoApplication.getLocale();

        this.dayOfWeek = dayOfWeek;

        Date now = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(now);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        int todayJavaCalendarDayID = calendar.get(Calendar.DAY_OF_WEEK);

        try {
            // Calendar numbers Sunday as 1 through Saturday as 7; a name that cannot be parsed is
            // logged and stored as 0.
            this.javaCalendarDayID = DateUtils.parseDayOfWeek(dayOfWeek, Locale.US);
        } catch (ParseException e) {
            this.javaCalendarDayID = 0;
            Log.e(e.getClass().toString(), e.getMessage());
        }

        // Wrapping a negative gap by 7 picks the upcoming occurrence: if today is Wednesday (4)
        // and the target is Monday (2), then -2 + 7 gives 5 days ahead, while the same weekday
        // gives 0, meaning today.
        int dayDelta = this.javaCalendarDayID - todayJavaCalendarDayID;
        if (dayDelta < 0) {
            dayDelta += 7;
        }
        calendar.add(Calendar.DAY_OF_WEEK, dayDelta);

        calendar.set(Calendar.MILLISECOND, 0);
        calendar.set(Calendar.SECOND, 0);

        try {
            int toHour = DateUtils.parseHours(to, locale);
            int toMinutes = DateUtils.parseMinutes(to, locale);

            // If the time fails to parse, the current hour and minute are kept, with seconds and
            // milliseconds already zeroed.
            calendar.set(Calendar.HOUR_OF_DAY, toHour);
            calendar.set(Calendar.MINUTE, toMinutes);
        } catch (ParseException e) {
            Log.e(e.getClass().toString(), e.getMessage());
        }

        this.to = calendar.getTime();

        // Restarting from now with the same day offset puts from on the same date as to; no extra
        // day is added when the closing time falls earlier in the day.
        calendar.setTime(now);
        calendar.add(Calendar.DAY_OF_WEEK, dayDelta);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.set(Calendar.SECOND, 0);
        try {
            int fromHour = DateUtils.parseHours(from, locale);
            int fromMinutes = DateUtils.parseMinutes(from, locale);

            calendar.set(Calendar.HOUR_OF_DAY, fromHour);
            calendar.set(Calendar.MINUTE, fromMinutes);
        } catch (ParseException e) {
            Log.e(e.getClass().toString(), e.getMessage());
        }

        this.from = calendar.getTime();
    }

    public int getJavaCalendarDayID() {
        return javaCalendarDayID;
    }

    public Date getFrom() {
        return from;
    }

    public Date getTo() {
        return to;
    }

    public String getDayOfWeek() {
        return dayOfWeek;
    }
}
