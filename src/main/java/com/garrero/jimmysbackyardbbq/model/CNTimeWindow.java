/*
 * Models a chosen time slot. It keeps a preferred moment, and a start rounded down to the quarter
 * hour with an end thirty minutes later. It also keeps a label and flags saying whether the
 * preferred moment falls today, tomorrow or another day, and whether it is now or later. setDate
 * drives the update: it stores the preferred date, derives start and end, then updateContext
 * compares the preferred date with the clock. The hour and minute setters go back through setDate.
 * The object travels between Android components as a Parcelable, with its context restored from
 * the application.
 */
package com.garrero.jimmysbackyardbbq.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.garrero.jimmysbackyardbbq.R;
import com.garrero.jimmysbackyardbbq.controller.GarreRoApplication;
import com.garrero.jimmysbackyardbbq.util.DateUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class CNTimeWindow implements Parcelable {

    /**
     * Formats a Date as twelve digits: year, then zero-padded month, day, 24-hour hour and minute.
     */
    private static final String API2_TIME_FORMAT = "%1$tY%1$tm%1$td%1$tH%1$tM";

    /**
     * Used only to look up resource strings, and not written to the parcel.
     */
    private Context context;
    private Date startDate;
    private Date endDate;
    private Date preferredDate;
    private int startMinutes;
    private int startHours;
    private String timeContext;
    private int preferredHours;
    private int preferredMinutes;
    private Relivance relivance;
    private DayType dayType = DayType.TODAY;

    /**
     * Sets the today label and NOW directly instead of calling updateContext. The preferred date
     * is a copy of the already rounded start, so both sit on the current quarter hour.
     */
    public CNTimeWindow(Context appContext) {
        context = appContext;
        timeContext = context.getResources().getString(R.string.mh_today);
        setStartDate(new Date());
        setPreferredDate((Date) startDate.clone());
        relivance = Relivance.NOW;
    }


    /**
     * context must be assigned before setDate, because updateContext reads resources through it.
     */
    public CNTimeWindow(Context appContext, Date date) {
        context = appContext;
        setDate(date);
    }

    /**
     * The preferred date must be set first, because updateContext reads it.
     */
    public void setDate(Date date) {
        setPreferredDate(date);
        setStartDate(date);
        updateContext();
    }

    /**
     * Recomputes the label, day type and relevance by comparing the current clock with the
     * preferred date.
     */
    public void updateContext() {
        Locale locale = GarreRoApplication.getLocale();
        Calendar now = Calendar.getInstance();
        now.setTimeInMillis(System.currentTimeMillis());

        int today = now.get(Calendar.DAY_OF_MONTH);
        int todayMonth = now.get(Calendar.MONTH);
        int todayYear = now.get(Calendar.YEAR);
        int hour = now.get(Calendar.HOUR_OF_DAY);
        int minute = now.get(Calendar.MINUTE);

        // Adding a day through Calendar rolls over the month and year, so the last day of a month
        // is followed by day 1 of the next.
        now.add(Calendar.DATE, 1);

        int tomorrow = now.get(Calendar.DAY_OF_MONTH);
        int tomorrowMonth = now.get(Calendar.MONTH);
        int tomorrowYear = now.get(Calendar.YEAR);

        now.setTime(preferredDate);

        if (today == now.get(Calendar.DAY_OF_MONTH)
                && todayMonth == now.get(Calendar.MONTH)
                && todayYear == now.get(Calendar.YEAR)) {
            timeContext = context.getResources().getString(R.string.mh_today);
            dayType = DayType.TODAY;

            // Today counts as NOW only within the current hour, and only when the preferred minute
            // is not past the current minute. At 10:20, a preferred 10:20 or 10:15 is NOW, while
            // 10:25 or 11:00 is LATER.
            if (hour != now.get(Calendar.HOUR_OF_DAY)
                    || minute < now.get(Calendar.MINUTE)) {
                relivance = Relivance.LATER;
            } else {
                relivance = Relivance.NOW;
            }
        } else if (tomorrow == now.get(Calendar.DAY_OF_MONTH)
                && tomorrowMonth == now.get(Calendar.MONTH)
                && tomorrowYear == now.get(Calendar.YEAR)) {
            timeContext = context.getResources().getString(R.string.mh_tomorrow);
            relivance = Relivance.LATER;
            dayType = DayType.TOMORROW;
        } else {
            // Any other day, past or future, is labelled with the full weekday name in the app
            // locale.
            timeContext = DateUtils.formatDate(preferredDate, "EEEE", locale);
            relivance = Relivance.LATER;
            dayType = DayType.ANOTHER_DAY;
        }
    }

    public Date getStartDate() {
        return startDate;
    }

    /**
     * Clears seconds and milliseconds and rounds minutes down to a multiple of 15, so 14:37:22
     * gives a start of 14:30 and an end of 15:00.
     */
    public void setStartDate(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.add(Calendar.MINUTE, -(calendar.get(Calendar.MINUTE) % 15));

        startHours = calendar.get(Calendar.HOUR_OF_DAY);
        startMinutes = calendar.get(Calendar.MINUTE);
        startDate = calendar.getTime();

        calendar.add(Calendar.MINUTE, 30);

        endDate = calendar.getTime();
    }

    /**
     * Reads hours and minutes from the cleared calendar, but the stored preferred date keeps its
     * original seconds and milliseconds.
     */
    private void setPreferredDate(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        preferredHours = calendar.get(Calendar.HOUR_OF_DAY);
        preferredMinutes = calendar.get(Calendar.MINUTE);

        preferredDate = date;
    }

    public Date getPreferredDate() {
        return preferredDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public String getTimeContext() {
        return timeContext;
    }

    public int getPreferredHours() {
        return preferredHours;
    }

    public int getPreferredMinutes() {
        return preferredMinutes;
    }

    public Relivance getRelivance() {
        return relivance;
    }

    public void setRelivance(Relivance relivance) {
        this.relivance = relivance;
    }

    public String getApi20Formatted() {
        return String.format(Locale.US, API2_TIME_FORMAT, startDate);
    }

    /**
     * Formats the preferred time, and a point 15 minutes after it, with the time_window_format
     * resource.
     */
    @Override
    public String toString() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(getPreferredDate());
        calendar.add(Calendar.MINUTE, 15);

        return String.format(Locale.US, context.getResources().getString(R.string.time_window_format),
                preferredDate,
                calendar.getTime());
    }

    /**
     * Goes through setDate, so start, end and labels are recomputed and the start is rounded
     * again. Calendar is lenient by default, so out-of-range hours roll over into the next day.
     */
    public void setPreferredHours(int hours) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(preferredDate);
        calendar.set(Calendar.HOUR_OF_DAY, hours);

        setDate(calendar.getTime());
    }

    /**
     * Out-of-range minutes roll over as well: 75 moves the time to the next hour plus 15 minutes.
     */
    public void setPreferredMinutes(int minutes) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(preferredDate);
        calendar.set(Calendar.MINUTE, minutes);

        setDate(calendar.getTime());
    }

    public enum Relivance {
        NOW,
        LATER
    }

    public enum DayType {
        TODAY,
        TOMORROW,
        ANOTHER_DAY
    }

    // Parcelable
    private CNTimeWindow(Parcel in) {
        // Fields are read in exactly the order writeToParcel writes them; the context is not
        // parcelled and comes from the application.
        context = GarreRoApplication.getAppContext();
        timeContext = in.readString();
        relivance = Relivance.valueOf(in.readString());
        dayType = DayType.valueOf(in.readString());
        startDate = (Date) in.readSerializable();
        preferredDate = (Date) in.readSerializable();
        endDate = (Date) in.readSerializable();
        startMinutes = in.readInt();
        startHours = in.readInt();
        preferredHours = in.readInt();
        preferredMinutes = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(timeContext);
        // Enum names written here are turned back into constants with valueOf when the parcel is
        // read.
        dest.writeString(relivance.toString());
        dest.writeString(dayType.toString());
        dest.writeSerializable(startDate);
        dest.writeSerializable(preferredDate);
        dest.writeSerializable(endDate);
        dest.writeInt(startMinutes);
        dest.writeInt(startHours);
        dest.writeInt(preferredHours);
        dest.writeInt(preferredMinutes);
    }

    public static final Parcelable.Creator<CNTimeWindow> CREATOR
            = new Parcelable.Creator<CNTimeWindow>() {
        public CNTimeWindow createFromParcel(Parcel in) {
            return new CNTimeWindow(in);
        }

        public CNTimeWindow[] newArray(int size) {
            return new CNTimeWindow[size];
        }
    };

    public boolean isTomorrow() {
        return dayType == DayType.TOMORROW;
    }

    public boolean isToday() {
    	return dayType == DayType.TODAY;
    }
}
