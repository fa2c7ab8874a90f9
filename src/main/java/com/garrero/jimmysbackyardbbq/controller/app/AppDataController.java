package com.garrero.jimmysbackyardbbq.controller.app;

import android.content.Context;

import com.garrero.jimmysbackyardbbq.controller.network.GarreroConnectionController;
import com.garrero.jimmysbackyardbbq.model.CNMenu;
import com.garrero.jimmysbackyardbbq.model.CNMenuItem;
import com.garrero.jimmysbackyardbbq.model.CNMenus;
import com.garrero.jimmysbackyardbbq.model.CNOrderType;
import com.garrero.jimmysbackyardbbq.model.CNRestaurant;
import com.garrero.jimmysbackyardbbq.model.CNRestaurantHours;
import com.garrero.jimmysbackyardbbq.model.CNRestaurants;
import com.garrero.jimmysbackyardbbq.model.CNTimeWindow;
import com.garrero.jimmysbackyardbbq.util.FailureReason;
import com.garrero.jimmysbackyardbbq.util.OnTaskCompleted;
import com.garrero.jimmysbackyardbbq.util.SimpleCallback;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Holds the restaurants, the selected restaurant and its menus, and works out the order times the
 * selected restaurant allows.
 */
public class AppDataController {

    /** How far ahead an order time is looked for (the date picker offers a week). */
    private static final int DAYS_AHEAD = 7;
    /** Order times are 15 minute slots. */
    private static final int SLOT_MINUTES = 15;

    private static AppDataController instance = null;
    /**
     * Static, so it lives apart from the instance; it is only set and read here, never reset by
     * this class.
     */
    private static boolean justOpened = false;

    private CNRestaurants restaurants = new CNRestaurants();
    /**
     * -1 means nothing is selected. getSelectedRestaurant returns null for any index outside the
     * current list.
     */
    private int selectedIndex = -1;

    private CNMenus menus = new CNMenus();
    private MenuState menuState = MenuState.NOT_LOADED;
    private FailureReason menuFailureReason;
    /**
     * Raised on every selection change and every menu download. A reply whose number no longer
     * matches is dropped.
     */
    private int menuRequest = 0;
    /**
     * Waiting callbacks run once, when a download completes, and are then removed.
     */
    private final ArrayList<SimpleCallback> menuLoadedCallbacks = new ArrayList<SimpleCallback>();

    private CNMenuItem selectedItem;

    public enum MenuState {
        NOT_LOADED,
        IN_PROGRESS,
        LOADED,
        FAILED
    }

    private AppDataController() {
    }

    public static AppDataController getInstance() {
        if (instance == null)
            instance = new AppDataController();

        return instance;
    }

    public static void setJustOpened(boolean opened) {
        justOpened = opened;
    }

    public static boolean isJustOpened() {
        return justOpened;
    }

    //----------------------------------------------------------------------------------------------
    // Restaurants

    /**
     * Loads the restaurants; the selection stays on the same restaurant, else goes to the user's
     * saved restaurant, else to the first one.
     */
    public void downloadRestaurants(final OnTaskCompleted callback) {
        final CNRestaurants newRestaurants = new CNRestaurants();

        GarreroConnectionController.getInstance().downloadRestaurants(newRestaurants, new OnTaskCompleted() {
            @Override
            public void onSuccess() {
                // Read before the list is replaced, because the selection is only an index into
                // the current list.
                final CNRestaurant previous = getSelectedRestaurant();
                // With no selection yet, this falls back on the restaurant id saved with the user.
                final int selectedId = previous != null
                        ? previous.getId()
                        : AppCredentialsController.getInstance().getUser().getSelectedRestaurantId();

                restaurants = newRestaurants;
                int index = indexOfRestaurant(selectedId);
                // If the id is gone, the first restaurant is taken. If the list is empty, index
                // stays -1 and the selection is cleared.
                if (index == -1 && restaurants.size() > 0) {
                    index = 0;
                    // Without this reset, selectIndex(0) would see no change when the old index
                    // was 0, and the old restaurant's menus would stay.
                    selectedIndex = -1; // another restaurant may now stand at the old index
                }
                // A restaurant found at a new index still counts as a change, so its menus are
                // cleared.
                selectIndex(index);

                callback.onSuccess();
            }

            @Override
            public void onFail(FailureReason failureReason) {
                callback.onFail(failureReason);
            }

            @Override
            public void onComplete() {
                callback.onComplete();
            }
        });
    }

    public int getRestaurantCount() {
        return restaurants.size();
    }

    public CNRestaurant[] getRestaurants() {
        return restaurants.getArray();
    }

    public CNRestaurant getRestaurant(int index) {
        return restaurants.get(index);
    }

    public CNRestaurant getSelectedRestaurant() {
        if (selectedIndex < 0 || selectedIndex >= restaurants.size()) {
            return null;
        }
        return restaurants.get(selectedIndex);
    }

    public int getCurrentSelectedRestaurantIndex() {
        return selectedIndex;
    }

    public int getRestaurantIndex() {
        return selectedIndex;
    }

    /**
     * Selects the restaurant and keeps the choice with the user.
     */
    public void setCurrentSelectedRestaurantIndex(int index) {
        selectIndex(index);
        // The id is read from the list at this index, so the index has to be in range.
        AppCredentialsController.getInstance().getUser().setSelectedRestaurantId(getRestaurant(index).getId());
    }

    /**
     * Selects the restaurant with this id, if there is one.
     */
    public void setSelectedRestaurantById(int id) {
        // Unlike setCurrentSelectedRestaurantIndex, this does not save the choice with the user.
        // An unknown id leaves the selection as it is.
        final int index = indexOfRestaurant(id);
        if (index != -1) {
            selectIndex(index);
        }
    }

    public String[] getLocationNames() {
        final String[] names = new String[restaurants.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = restaurants.get(i).getName();
        }
        return names;
    }

    public boolean hasDelivery() {
        final CNRestaurant restaurant = getSelectedRestaurant();
        return restaurant != null && restaurant.getHasDelivery();
    }

    public boolean isCashOnly() {
        final CNRestaurant restaurant = getSelectedRestaurant();
        return restaurant != null && restaurant.isCashOnly();
    }

    private int indexOfRestaurant(int id) {
        for (int i = 0; i < restaurants.size(); i++) {
            if (restaurants.get(i).getId() == id) {
                return i;
            }
        }
        return -1;
    }

    // another restaurant has other menus
    private void selectIndex(int index) {
        // Selecting the same index again is a no-op, so the loaded menus and any download in
        // flight are kept. Callbacks already waiting stay queued through a change.
        if (index != selectedIndex) {
            selectedIndex = index;
            menus = new CNMenus();
            menuState = MenuState.NOT_LOADED;
            // Makes the reply of any download still in flight stale.
            menuRequest++;
        }
    }

    //----------------------------------------------------------------------------------------------
    // Menus

    /**
     * Loads the menus of the selected restaurant (with its disclaimer first) and then runs the
     * menu loaded callbacks.
     */
    public void downloadCurrentRestaurantMenus() {
        final CNRestaurant restaurant = getSelectedRestaurant();
        // With no selection nothing is sent, the state stays as it is and waiting callbacks are
        // not run.
        if (restaurant == null) {
            return;
        }

        final CNMenus newMenus = new CNMenus();
        final int request = ++menuRequest;
        menuState = MenuState.IN_PROGRESS;

        GarreroConnectionController.getInstance().downloadMenus(restaurant.getId(), newMenus, new OnTaskCompleted() {
            @Override
            public void onSuccess() {
                // The same check sits in all three callbacks, so an older reply can never
                // overwrite newer menus or run the callbacks early.
                if (request != menuRequest) return;

                // The restaurant captured when the request was made, not the one selected now.
                final String disclaimer = restaurant.getMenuDisclaimer();
                if (disclaimer != null && !disclaimer.isEmpty()) {
                    newMenus.addMenuDisclaimer(disclaimer);
                }
                menus = newMenus;
                menuState = MenuState.LOADED;
                // The cart only learns the menu id after a successful load.
                AppShoppingCartController.getInstance().setMenuID(menus.getMenuId());
            }

            @Override
            public void onFail(FailureReason failureReason) {
                if (request != menuRequest) return;

                // Not cleared after a later success; it only means something while the state is
                // FAILED.
                menuFailureReason = failureReason;
                menuState = MenuState.FAILED;
            }

            @Override
            public void onComplete() {
                if (request != menuRequest) return;

                // Runs after success and after failure alike.
                runMenuLoadedCallbacks();
            }
        });
    }

    public MenuState getMenuState() {
        return menuState;
    }

    public CNMenu[] getMenus() {
        return menus.getArray();
    }

    public FailureReason getMenuFailureReason() {
        return menuFailureReason;
    }

    public String getMenuID() {
        return menus.getMenuId();
    }

    /**
     * Runs the callback once the menus are loaded or failed; at once if they already are.
     */
    public void attachMenuLoadedCallback(SimpleCallback callback) {
        // NOT_LOADED also queues, so the callback waits until a download is started and completes.
        if (menuState == MenuState.LOADED || menuState == MenuState.FAILED) {
            callback.call();
        } else {
            menuLoadedCallbacks.add(callback);
        }
    }

    private void runMenuLoadedCallbacks() {
        // Copied and cleared first, so a callback that starts a new download and attaches again
        // lands in the fresh list, not in the one being iterated.
        final ArrayList<SimpleCallback> callbacks = new ArrayList<SimpleCallback>(menuLoadedCallbacks);
        menuLoadedCallbacks.clear();
        for (SimpleCallback callback : callbacks) {
            callback.call();
        }
    }

    public void setSelectedItem(CNMenuItem item) {
        selectedItem = item;
    }

    public CNMenuItem getSelectedItem() {
        return selectedItem;
    }

    //----------------------------------------------------------------------------------------------
    // Order times

    /**
     * Now if the selected restaurant is open now for the cart's order type, else its first open slot.
     */
    public CNTimeWindow getNearestRelevantTimeWindow(Context context) {
        final CNRestaurant restaurant = getSelectedRestaurant();
        final Date now = new Date();

        // Being open now is enough here. The minimum lead time only applies when a later slot is
        // searched.
        if (restaurant == null || isOpen(restaurant, getOrderType(), now)) {
            return new CNTimeWindow(context);
        }
        return getNearestRelevantTimeWindow(context, now);
    }

    /**
     * The first slot at or after the time window's time (now for a time window of now).
     */
    public CNTimeWindow getNearestRelevantTimeWindow(Context context, CNTimeWindow timeWindow) {
        // A null time window is treated as now.
        if (timeWindow == null || timeWindow.getRelivance() == CNTimeWindow.Relivance.NOW) {
            return getNearestRelevantTimeWindow(context);
        }
        return getNearestRelevantTimeWindow(context, timeWindow.getPreferredDate());
    }

    /**
     * The first 15 minute slot at or after the date, and no sooner than the minimum lead time, in
     * which the selected restaurant is open for the cart's order type.
     */
    public CNTimeWindow getNearestRelevantTimeWindow(Context context, Date date) {
        final CNRestaurant restaurant = getSelectedRestaurant();
        if (restaurant == null) {
            // With no restaurant, the date comes back unchanged.
            return new CNTimeWindow(context, date);
        }

        final CNOrderType orderType = getOrderType();
        final Calendar slot = Calendar.getInstance();
        final Calendar earliest = Calendar.getInstance();
        earliest.add(Calendar.MINUTE, restaurant.getMinLeadTimeForOrderType(orderType));

        // Starts from the later of the date and now plus the lead time. Example: now 11:55, lead
        // time 20 min, date 12:07, so the start is 12:15.
        slot.setTime(date.after(earliest.getTime()) ? date : earliest.getTime());
        slot.set(Calendar.SECOND, 0);
        slot.set(Calendar.MILLISECOND, 0);
        // Seconds are dropped first, then the minute is rounded up to a quarter: 12:07:40 becomes
        // 12:15, while 12:00:30 becomes 12:00.
        if (slot.get(Calendar.MINUTE) % SLOT_MINUTES != 0) {
            slot.add(Calendar.MINUTE, SLOT_MINUTES - slot.get(Calendar.MINUTE) % SLOT_MINUTES);
        }

        final Calendar limit = Calendar.getInstance();
        // The limit is counted from now, not from the date. A date past it skips the loop and is
        // returned as given.
        limit.add(Calendar.DAY_OF_YEAR, DAYS_AHEAD);

        // Checks at most 7 × 24 × 4 = 672 slots.
        while (slot.before(limit)) {
            if (isOpen(restaurant, orderType, slot.getTime())) {
                return new CNTimeWindow(context, slot.getTime());
            }
            slot.add(Calendar.MINUTE, SLOT_MINUTES);
        }
        // With no open slot found, the date is returned even though the restaurant is closed then.
        return new CNTimeWindow(context, date);
    }

    /**
     * True if an order of the cart's type can be placed for this time: no sooner than the minimum lead
     * time, no later than the maximum lead time (if any) and within the opening hours.
     */
    public boolean validateTime(Date date) {
        final CNRestaurant restaurant = getSelectedRestaurant();
        if (restaurant == null) {
            return false;
        }

        final CNOrderType orderType = getOrderType();
        final Calendar earliest = Calendar.getInstance();
        earliest.add(Calendar.MINUTE, restaurant.getMinLeadTimeForOrderType(orderType));
        if (date.before(earliest.getTime())) {
            return false;
        }

        // A max lead time of 0 or less means there is no upper limit.
        if (restaurant.getMaxLeadTime() > 0) {
            final Calendar latest = Calendar.getInstance();
            latest.add(Calendar.MINUTE, restaurant.getMaxLeadTime());
            if (date.after(latest.getTime())) {
                return false;
            }
        }

        return isOpen(restaurant, orderType, date);
    }

    private CNOrderType getOrderType() {
        return AppShoppingCartController.getInstance().getOrderType();
    }

    /**
     * Whether the date falls in one of the restaurant's ranges for its day, or in a range of the day
     * before that runs past midnight.
     */
    private static boolean isOpen(CNRestaurant restaurant, CNOrderType orderType, Date date) {
        final Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        final int day = calendar.get(Calendar.DAY_OF_WEEK);
        // DAY_OF_WEEK runs from SUNDAY (1) to SATURDAY (7), so the day before Sunday wraps round
        // to Saturday.
        final int previousDay = day == Calendar.SUNDAY ? Calendar.SATURDAY : day - 1;

        for (CNRestaurantHours hours : getHoursForDay(restaurant, orderType, day)) {
            if (isInRange(hours, date, 0)) {
                return true;
            }
        }
        // Example: Friday's 18:00–02:00 range, placed one day back, covers Saturday at 01:30.
        for (CNRestaurantHours hours : getHoursForDay(restaurant, orderType, previousDay)) {
            if (isInRange(hours, date, -1)) {
                return true;
            }
        }
        return false;
    }

    private static CNRestaurantHours[] getHoursForDay(CNRestaurant restaurant, CNOrderType orderType, int day) {
        if (orderType == CNOrderType.DELIVERY) {
            return restaurant.getDeliveryHoursForDayOfWeek(day);
        }
        return restaurant.getPickupHoursForDayOfWeek(day);
    }

    // the range's times of day, placed on the date's day plus dayOffset; a range ending at or before
    // its start ends on the next day
    private static boolean isInRange(CNRestaurantHours hours, Date date, int dayOffset) {
        final Calendar from = onDay(hours.getFrom(), date, dayOffset);
        final Calendar to = onDay(hours.getTo(), date, dayOffset);
        // Example: 18:00–02:00 becomes Fri 18:00 to Sat 02:00. Equal times give a full 24 hours.
        if (!to.after(from)) {
            to.add(Calendar.DAY_OF_YEAR, 1);
        }
        // The start is inclusive and the end exclusive.
        return !date.before(from.getTime()) && date.before(to.getTime());
    }

    /**
     * Only the hour and minute of timeOfDay are used; its date is ignored. Both are read in the
     * default time zone.
     */
    private static Calendar onDay(Date timeOfDay, Date day, int dayOffset) {
        final Calendar time = Calendar.getInstance();
        time.setTime(timeOfDay);

        final Calendar calendar = Calendar.getInstance();
        calendar.setTime(day);
        calendar.add(Calendar.DAY_OF_YEAR, dayOffset);
        calendar.set(Calendar.HOUR_OF_DAY, time.get(Calendar.HOUR_OF_DAY));
        calendar.set(Calendar.MINUTE, time.get(Calendar.MINUTE));
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }
}
