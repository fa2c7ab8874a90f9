/*
 * Robolectric tests of the order-later screen, which the hub's "later" button starts for a result,
 * with pickup restaurants loaded before each test. Helpers drive the custom DateCarousel and
 * TimePicker with synthetic MotionEvents at computed x positions, and read private picker fields
 * by reflection. The tests check that the picked day and time become the cart's time window and
 * the order's "when", how a tap during a slide and a cancelled touch behave, that CNTimeWindow
 * survives a Parcel, and that times outside the opening hours or the lead time disable confirm.
 * Dates are compared to the minute through minute(), relative to tomorrowAt.
 */
package com.garrero.jimmysbackyardbbq.view.mainscreens;

import static com.garrero.jimmysbackyardbbq.view.fragment.CheckoutScreens.idle;
import static com.garrero.jimmysbackyardbbq.view.fragment.CheckoutScreens.loadRestaurants;
import static com.garrero.jimmysbackyardbbq.view.fragment.CheckoutScreens.tomorrowAt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.garrero.jimmysbackyardbbq.R;
import com.garrero.jimmysbackyardbbq.controller.app.AppCredentialsController;
import com.garrero.jimmysbackyardbbq.controller.app.AppDataController;
import com.garrero.jimmysbackyardbbq.controller.app.AppShoppingCartController;
import com.garrero.jimmysbackyardbbq.model.CNOrderType;
import com.garrero.jimmysbackyardbbq.model.CNTimeWindow;
import com.garrero.jimmysbackyardbbq.view.customdraw.DateCarousel;
import com.garrero.jimmysbackyardbbq.view.customdraw.TimePicker;
import com.garrero.jimmysbackyardbbq.view.fragment.CheckoutScreens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The cart starts with an order-ahead time of tomorrow at 13:00 (CheckoutScreens.loadRestaurants): the picker opens
 * on that day and time, and the days and times picked from there are inside or outside the data's hours whatever
 * the wall clock says.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderLaterTest {

    @Before
    public void setUp() {
        CheckoutScreens.startApp();
        loadRestaurants(CNOrderType.PICK_UP);
    }

    /** Starts the hub and taps "later"; returns the hub and the order-later screen it starts for its result. */
    private static Object[] openOrderLater() {
        AppDataController.setJustOpened(false);
        MobileHubActivity hub = Robolectric.buildActivity(MobileHubActivity.class).setup().get();
        // Gives the hub's posted work time to run before its button is tapped.
        idle(1000);
        hub.findViewById(R.id.mh_time_later).performClick();
        // The request is kept so the test can later hand the screen's result back to the hub with
        // the same intent.
        ShadowActivity.IntentForResult started = shadowOf(hub).getNextStartedActivityForResult();
        assertEquals(OrderLaterActivity.class.getName(), started.intent.getComponent().getClassName());
        OrderLaterActivity later = Robolectric.buildActivity(OrderLaterActivity.class, started.intent).setup().get();
        idle(1000);
        // Callers read the array by position: hub at 0, the order-later screen at 1, and the
        // IntentForResult at 2.
        return new Object[] {hub, later, started};
    }

    /** A swipe to the left one date wide: the next day comes to the centre. */
    private static void swipeToNextDay(DateCarousel carousel) {
        // The centre date is taken as a quarter of the width, and one date as the mean of that and
        // 87.5% of it; with a 400 px carousel, 100 and 93.75 px, so a drag from 93.75 to 0 moves
        // the dates left by one.
        float selected = carousel.getWidth() * .25f;
        float oneDate = (selected * .875f) / 2 + selected / 2;
        touch(carousel, MotionEvent.ACTION_DOWN, oneDate);
        touch(carousel, MotionEvent.ACTION_MOVE, 0);
        touch(carousel, MotionEvent.ACTION_UP, 0);
    }

    /** A tap on the AM/PM circle at the right of the time picker. */
    private static void tapAmPm(TimePicker picker) {
        // With a 400 px picker this is x = 375, on the AM/PM circle; a down and an up at the same
        // x make a tap.
        float x = picker.getWidth() * 0.9375f;
        touch(picker, MotionEvent.ACTION_DOWN, x);
        touch(picker, MotionEvent.ACTION_UP, x);
    }

    private static void touch(View view, int action, float x) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, y is mid-height, and the meta state is 0.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, view.getHeight() / 2f, 0);
        view.dispatchTouchEvent(event);
        // The event is returned to the pool once dispatched.
        event.recycle();
        // Every event is followed by 100 ms of idling; the tap-during-slide test relies on this to
        // place its centre tap partway through a 200 ms slide.
        idle(100);
    }

    /** The hour and minutes the picker draws at rest. */
    private static String shown(TimePicker picker) throws Exception {
        // The fields are private, so renaming either one breaks this helper at run time with
        // NoSuchFieldException.
        Field hours = TimePicker.class.getDeclaredField("topHours");
        Field minutes = TimePicker.class.getDeclaredField("topMinutes");
        hours.setAccessible(true);
        minutes.setAccessible(true);
        // topHours holds the 12-hour value, so setHours(16) reads back as "4", and minutes are
        // zero-padded: 30 gives "4:30".
        return hours.get(picker) + String.format(Locale.US, ":%02d", minutes.get(picker));
    }

    private static String confirmText(OrderLaterActivity later) {
        return ((TextView) later.findViewById(R.id.ol_confirm)).getText().toString();
    }

    private static Date inDays(int days, int hour) {
        Calendar calendar = Calendar.getInstance();
        // inDays(1, h) is tomorrow at h:00, and each further day adds one, so inDays(2, 0) is
        // midnight on the day after tomorrow.
        calendar.setTime(tomorrowAt(hour, 0));
        calendar.add(Calendar.DAY_OF_YEAR, days - 1);
        return calendar.getTime();
    }

    /** To the minute, as the order's "when" (the carousel's days keep the seconds of the moment it was built). */
    private static String minute(Date date) {
        // Year, month, day, hour and minute run together as digits, so dates that differ only in
        // seconds compare equal.
        return String.format(Locale.US, "%1$tY%1$tm%1$td%1$tH%1$tM", date);
    }

    @Test
    public void pickedDayAndTimeBecomeTheCartsTimeWindowAndTheOrdersWhen() throws Exception {
        Object[] screens = openOrderLater();
        MobileHubActivity hub = (MobileHubActivity) screens[0];
        OrderLaterActivity later = (OrderLaterActivity) screens[1];
        DateCarousel carousel = (DateCarousel) later.findViewById(R.id.ol_date_picker);
        TimePicker time = (TimePicker) later.findViewById(R.id.ol_time_picker);
        // The picker opens on the cart's initial 13:00.
        assertEquals(13, time.getHours());

        swipeToNextDay(carousel);
        // After one swipe the centre day is the day after tomorrow, held at midnight to the
        // minute.
        assertEquals(minute(inDays(2, 0)), minute(carousel.getCurrentDate()));
        assertEquals(later.getString(R.string.ol_confirm), confirmText(later));
        later.findViewById(R.id.ol_confirm_wrapper).performClick();

        ShadowActivity result = shadowOf(later);
        assertEquals(Activity.RESULT_OK, result.getResultCode());
        // Robolectric does not deliver activity results on its own, so the result is passed to the
        // hub with the original request intent.
        shadowOf(hub).receiveResult(((ShadowActivity.IntentForResult) screens[2]).intent, result.getResultCode(), result.getResultIntent());
        AppShoppingCartController cart = AppShoppingCartController.getInstance();
        // The cart's window joins the carousel's day with the picker's 13:00.
        assertEquals(minute(inDays(2, 13)), minute(cart.getTimeWindow().getPreferredDate()));
        // The order JSON built for the selected restaurant and the current user carries "when" in
        // the same minute format that minute() produces.
        String when = cart.createJsonObject(hub.getAppData().getSelectedRestaurant().getId(),
                AppCredentialsController.getInstance().getUser(), false, false).getString("when");
        assertEquals(minute(inDays(2, 13)), when);

        // the picker draws the hour and minutes it is given
        time.setHours(16);
        assertEquals("4:00", shown(time));
        time.setMinutes(30);
        assertEquals("4:30", shown(time));
    }

    @Test
    public void aTapOnTheCentreDuringASlideReportsTheDayItLandsOn() {
        OrderLaterActivity later = (OrderLaterActivity) openOrderLater()[1];
        DateCarousel carousel = (DateCarousel) later.findViewById(R.id.ol_date_picker);
        List<Date> reported = new ArrayList<>();
        // Every date the carousel reports is collected, so both a missing report and an extra one
        // are caught.
        carousel.setOnDateChangeListener(reported::add);

        // A tap at 90% of the width starts the next day sliding in.
        touch(carousel, MotionEvent.ACTION_DOWN, carousel.getWidth() * .9f);
        touch(carousel, MotionEvent.ACTION_UP, carousel.getWidth() * .9f);       // the next day slides in, 200 ms
        // The up event above idled 100 ms, so this centre tap lands halfway through the slide.
        touch(carousel, MotionEvent.ACTION_DOWN, carousel.getWidth() / 2f);      // 100 ms in
        touch(carousel, MotionEvent.ACTION_UP, carousel.getWidth() / 2f);

        assertEquals(minute(inDays(2, 0)), minute(carousel.getCurrentDate()));
        // Exactly one report, equal to the day the slide lands on: the centre tap must not report
        // the starting day or report twice.
        assertEquals(Arrays.asList(carousel.getCurrentDate()), reported);
    }

    @Test
    public void aCancelledTouchPicksNoOtherDayOrTime() {
        OrderLaterActivity later = (OrderLaterActivity) openOrderLater()[1];
        DateCarousel carousel = (DateCarousel) later.findViewById(R.id.ol_date_picker);
        TimePicker time = (TimePicker) later.findViewById(R.id.ol_time_picker);
        Date day = carousel.getCurrentDate();
        int hours = time.getHours();

        // a scrolling parent takes the touch over: neither the next day nor the AM/PM circle is tapped
        touch(carousel, MotionEvent.ACTION_DOWN, carousel.getWidth() * .9f);
        // A cancel after a down ends the touch without a tap, so the right side must not move to
        // the next day.
        touch(carousel, MotionEvent.ACTION_CANCEL, carousel.getWidth() * .9f);
        touch(time, MotionEvent.ACTION_DOWN, time.getWidth() * 0.9375f);
        touch(time, MotionEvent.ACTION_CANCEL, time.getWidth() * 0.9375f);
        // Gives any slide or redraw that might have started time to finish before the checks.
        idle(500);

        assertEquals(day, carousel.getCurrentDate());
        assertEquals(hours, time.getHours());
    }

    @Test
    public void timeWindowKeepsItsDayThroughAParcelAndBackToToday() {
        CNTimeWindow window = new CNTimeWindow(RuntimeEnvironment.getApplication(), tomorrowAt(13, 0));
        Parcel parcel = Parcel.obtain();
        window.writeToParcel(parcel, 0);
        // Rewinds the parcel so CREATOR reads from the start of what was written.
        parcel.setDataPosition(0);
        assertTrue(CNTimeWindow.CREATOR.createFromParcel(parcel).isTomorrow());
        parcel.recycle();

        // After setDate to now, isToday and isTomorrow follow the new date.
        window.setDate(new Date());
        assertTrue(window.isToday());
        assertFalse(window.isTomorrow());
    }

    @Test
    public void timesOutsideTheHoursOrTheLeadTimeAreRefused() {
        AppDataController data = AppDataController.getInstance();
        for (int i = 0; i < data.getRestaurantCount(); i++) {
            // Selects the restaurant whose maximum lead time is 4320 minutes (3 × 24 × 60); if
            // several match, the last one wins, and the check below fails if none does.
            if (data.getRestaurant(i).getMaxLeadTime() == 4320) {
                data.setCurrentSelectedRestaurantIndex(i);   // orders at most three days ahead
            }
        }
        assertEquals(4320, data.getSelectedRestaurant().getMaxLeadTime());
        OrderLaterActivity later = (OrderLaterActivity) openOrderLater()[1];
        DateCarousel carousel = (DateCarousel) later.findViewById(R.id.ol_date_picker);
        TimePicker time = (TimePicker) later.findViewById(R.id.ol_time_picker);
        View confirm = later.findViewById(R.id.ol_confirm_wrapper);
        assertEquals(later.getString(R.string.ol_confirm), confirmText(later));

        // From 1 PM, one AM/PM tap gives 1 AM, which the stub hours treat as closed, so confirm
        // shows its deactivated text and cannot be clicked.
        tapAmPm(time);                                       // 1 AM: closed
        assertEquals(1, time.getHours());
        assertEquals(later.getString(R.string.ol_confirm_deactivated), confirmText(later));
        assertFalse(confirm.isClickable());
        tapAmPm(time);                                       // 1 PM again: open
        assertEquals(later.getString(R.string.ol_confirm), confirmText(later));
        assertTrue(confirm.isClickable());

        // Four swipes move from tomorrow to inDays(5), five days from today, beyond the three-day
        // lead time even though 1 PM is inside the hours.
        for (int day = 2; day <= 5; day++) {
            swipeToNextDay(carousel);
        }
        assertEquals(minute(inDays(5, 0)), minute(carousel.getCurrentDate()));   // open at 1 PM, but more than three days ahead
        assertEquals(later.getString(R.string.ol_confirm_deactivated), confirmText(later));
        assertFalse(confirm.isClickable());
    }
}
