/*
 * Drives the app's data, credentials and cart controllers through the same calls the screens make,
 * against a local ordering server that serves stubs/server/data.json, under Robolectric. Each test
 * starts the app, takes the controllers' shared singletons and builds its state step by step:
 * download restaurants, load the selected restaurant's menu, sign up, fill the cart, validate it,
 * then place the order. Every asynchronous call goes through await, which hands an Outcome as the
 * callback and idles the app until onComplete fires, then reports success or the FailureReason.
 * The last tests check controller rules that need no server, such as order-time validation and
 * cookie parsing.
 */
package com.garrero.jimmysbackyardbbq.controller;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.garrero.jimmysbackyardbbq.AppTestSupport;
import com.garrero.jimmysbackyardbbq.controller.app.AppCredentialsController;
import com.garrero.jimmysbackyardbbq.controller.app.AppDataController;
import com.garrero.jimmysbackyardbbq.controller.app.AppShoppingCartController;
import com.garrero.jimmysbackyardbbq.controller.network.Cookie;
import com.garrero.jimmysbackyardbbq.controller.network.GarreroConnectionController;
import com.garrero.jimmysbackyardbbq.model.CNIdData;
import com.garrero.jimmysbackyardbbq.model.CNMenu;
import com.garrero.jimmysbackyardbbq.model.CNMenuItem;
import com.garrero.jimmysbackyardbbq.model.CNMenuItemOption;
import com.garrero.jimmysbackyardbbq.model.CNMenuItemOptionValue;
import com.garrero.jimmysbackyardbbq.model.CNMenuItemServingSize;
import com.garrero.jimmysbackyardbbq.model.CNMenus;
import com.garrero.jimmysbackyardbbq.model.CNOrderType;
import com.garrero.jimmysbackyardbbq.model.CNShoppingCartItem;
import com.garrero.jimmysbackyardbbq.model.CNShoppingCartTotals;
import com.garrero.jimmysbackyardbbq.model.CNUpdateTransport;
import com.garrero.jimmysbackyardbbq.model.CNUser;
import com.garrero.jimmysbackyardbbq.model.CNUserAddress;
import com.garrero.jimmysbackyardbbq.model.CNUserCard;
import com.garrero.jimmysbackyardbbq.model.CNUserPhone;
import com.garrero.jimmysbackyardbbq.util.FailureReason;
import com.garrero.jimmysbackyardbbq.util.OnTaskCompleted;
import com.garrero.stubs.server.OrderingServer;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * The data and network layer as the screens call it: the controllers against the ordering server
 * stand-in (its data: stubs/server/data.json).
 */
@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {

    // South Congress (id 101) in data.json: tax 8.25%, delivery area "301" within 4 km costs 2.99
    private static final double TAX_RATE = 0.0825;
    private static final double NEAR_DELIVERY_FEE = 2.99;
    private static final LatLng NEAR_SOUTH_CONGRESS = new LatLng(30.2551, -97.7470);

    /**
     * Each sign-up bumps this counter and adds it to the email after System.nanoTime(), so two
     * sign-ups in the same run never reuse an address even if their nanoTime readings match.
     */
    private static int users = 0;

    private AppDataController data;
    private AppCredentialsController credentials;
    private AppShoppingCartController cart;

    @Before
    public void setUp() {
        // The app must be started before the singletons are fetched, because each test asks for
        // them again after startApp.
        AppTestSupport.startApp();
        data = AppDataController.getInstance();
        credentials = AppCredentialsController.getInstance();
        cart = AppShoppingCartController.getInstance();
    }

    @Test
    public void restaurantsAndTheSelectedOnesMenuAreDownloaded() {
        assertTrue(await(data::downloadRestaurants).success);

        assertArrayEquals(new String[] {"South Congress", "East Cesar Chavez", "Round Rock"}, data.getLocationNames());
        assertEquals(101, data.getSelectedRestaurant().getId());
        assertTrue(data.hasDelivery());
        assertFalse(data.isCashOnly());

        loadMenu();
        assertEquals(AppDataController.MenuState.LOADED, data.getMenuState());
        CNMenu[] menus = data.getMenus();
        // The first entry of getMenus() is named after the restaurant's menu disclaimer, so the
        // real categories start at index 1.
        assertEquals(data.getSelectedRestaurant().getMenuDisclaimer(), menus[0].getName());
        assertEquals("Smoked Meats", menus[1].getName());
        assertEquals("jbb-main", data.getMenuID());

        // a new download keeps the chosen restaurant
        data.setCurrentSelectedRestaurantIndex(2);
        assertTrue(await(data::downloadRestaurants).success);
        assertEquals("Round Rock", data.getSelectedRestaurant().getName());
        assertEquals(data.getSelectedRestaurant().getId(), credentials.getUser().getSelectedRestaurantId());
    }

    @Test
    public void reloadWithoutTheSelectedRestaurantDropsItsMenus() throws Exception {
        loadRestaurantAndMenu();
        // the server no longer lists South Congress: East Cesar Chavez now stands first
        JSONObject json = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/data.json")), StandardCharsets.UTF_8));
        json.getJSONArray("locations").remove(0);
        Path file = Files.createTempFile("data", ".json");
        Files.write(file, json.toString().getBytes(StandardCharsets.UTF_8));
        OrderingServer other = OrderingServer.start(0, file.toString());
        try {
            // The API URL is switched to the second server before the download, so the reload sees
            // the shortened list.
            GarreRoApplication.getConfig().setProperty("garrero_api_url", other.getBaseUrl());
            assertTrue(await(data::downloadRestaurants).success);
            assertEquals("East Cesar Chavez", data.getSelectedRestaurant().getName());
            // The restaurant whose menus were loaded is gone, so the menu state falls back to
            // NOT_LOADED and no menus are left.
            assertEquals(AppDataController.MenuState.NOT_LOADED, data.getMenuState());
            assertEquals(0, data.getMenus().length);
        } finally {
            // Runs even when an assertion fails, so the extra server and the temporary file never
            // outlive the test.
            other.stop();
            Files.delete(file);
        }
    }

    @Test
    public void signUpThenLogInAndAWrongPasswordIsRefused() {
        String email = signUp();
        String cnId = credentials.getUser().getCnId();
        assertNotNull(cnId);
        credentials.logout();
        assertFalse(credentials.isLoggedIn());

        credentials.setEmail(email);
        credentials.setPassword("smoked-brisket");
        assertTrue(await(credentials::login).success);
        assertTrue(credentials.isLoggedIn());
        assertEquals(cnId, credentials.getUser().getCnId());
        assertEquals("Pat", credentials.getUser().getFirstName());
        credentials.logout();

        credentials.setPassword("wrong-password");
        // A wrong password is reported as a server-side validation error and marks only the
        // password field, not the email field.
        Outcome wrong = await(credentials::login);
        assertEquals(FailureReason.SERVER_SIDE_VALIDATION_ERROR, wrong.failure);
        assertTrue(credentials.hasPasswordError());
        assertFalse(credentials.hasEmailError());
        assertFalse(credentials.isLoggedIn());
    }

    @Test
    public void sizedItemWithOptionsIsPricedFromTheMenu() {
        loadRestaurantAndMenu();
        CNUserAddress address = new CNUserAddress("1100 S Congress Ave, Austin, TX 78704, USA");
        address.setLatLng(NEAR_SOUTH_CONGRESS);
        // A delivery address close to the first location puts the order in delivery area "301",
        // which costs 2.99.
        credentials.getUser().setSelectedAddress(address);
        cart.setOrderType(CNOrderType.DELIVERY);
        cart.validateTimeWindow();

        // 2 x brisket "1 lb" with spicy sauce, jalapenos and an (untaxed) extra sauce cup
        CNShoppingCartItem brisket = brisket("1 lb", "mod-sauce-spicy", "mod-jalapenos", "mod-extra-sauce");
        // Worked example: the taxed part is 2 × (25.95 + 0.50) = 52.90, and 52.90 × 0.0825 =
        // 4.36425 rounds to 4.36. The subtotal is 2 × 27.20 = 54.40, so the total is 54.40 + 4.36
        // + 2.99 = 61.75 and the fees are 7.35.
        brisket.setQuantity(2);
        cart.addToCart(brisket);

        assertTrue(await(cart::validateCart).success);
        double subtotal = 2 * (25.95 + 0.50 + 0.75);
        double tax = Math.round(2 * (25.95 + 0.50) * TAX_RATE * 100) / 100.0;
        CNShoppingCartTotals totals = cart.getTotals();
        assertEquals(subtotal, totals.getSubTotal(), 0.001);
        // The cart item's own price has to match the server's subtotal, so the menu prices and the
        // server agree.
        assertEquals(brisket.getPrice(), totals.getSubTotal(), 0.001);
        assertEquals(tax, totals.getSalesTax(), 0.001);
        assertEquals(subtotal + tax + NEAR_DELIVERY_FEE, totals.getTotal(), 0.001);
        assertEquals(tax + NEAR_DELIVERY_FEE, cart.getFees(), 0.001);
        assertEquals("301", cart.getValidation().getArea().getId());
        assertEquals("VALID", cart.getValidation().getStatus());
        // After a clean validation the cart no longer asks to be validated again. The coupon test
        // below checks the opposite case.
        assertFalse(cart.needsValidation());
    }

    @Test
    public void unknownPromoCodeIsACouponErrorThatKeepsTheTotals() {
        loadRestaurantAndMenu();
        cart.validateTimeWindow();
        cart.addToCart(brisket("1/2 lb", "mod-sauce-original"));
        cart.setCoupon("NOSUCHCODE");

        Outcome outcome = await(cart::validateCart);
        // An unknown coupon is a "passable" error: the cart keeps its totals, here the 13.95 of a
        // half-pound brisket with original sauce, and it still needs validation.
        assertEquals(FailureReason.SERVER_SIDE_VALIDATION_PASSABLE_ERROR, outcome.failure);
        assertTrue(cart.hasCouponError());
        assertEquals(13.95, cart.getSubTotal(), 0.001);
        assertTrue(cart.needsValidation());
    }

    @Test
    public void orderIsPlacedAndPolledToSubmitted() {
        loadRestaurantAndMenu();
        signUp();
        CNUser user = credentials.getUser();
        // The card expires three years from now. It is saved through the connection controller
        // before the user adds and selects it, and the phone number follows the same order.
        CNUserCard card = card("4111111111111111", expiry(3));
        assertTrue(save(card).success);
        user.addCard(card);
        user.setSelectedCard(card);
        CNUserPhone phone = new CNUserPhone();
        phone.setPhoneNumber("5125550100");
        assertTrue(save(phone).success);
        user.addPhone(phone);
        user.setSelectedPhone(phone);

        Outcome order = placeOrder();
        assertTrue(order.success);
        assertEquals("SUBMITTED", cart.getValidation().getStatus());
        // Once the order is submitted, it has an order id and the validation carries no errors.
        assertFalse(cart.getLastOrderID().isEmpty());
        assertFalse(cart.getValidation().hasErrors());
    }

    @Test
    public void orderPaidWithAnExpiredCardIsDeclined() {
        loadRestaurantAndMenu();
        signUp();
        CNUser user = credentials.getUser();
        // This card expired a year ago and is only selected, not saved. The order call still
        // succeeds, but the server answers DECLINED with an error code inside the card-error
        // range.
        user.setSelectedCard(card("4111111111111111", expiry(-1)));
        CNUserPhone phone = new CNUserPhone();
        phone.setPhoneNumber("5125550100");
        user.setSelectedPhone(phone);

        Outcome order = placeOrder();
        assertTrue(order.success);
        assertEquals("DECLINED", cart.getValidation().getStatus());
        assertTrue(cart.getValidation().hasErrorInRange(AppShoppingCartController.CartErrorCodes.lowerCardError,
                AppShoppingCartController.CartErrorCodes.higherCardError));
    }

    @Test
    public void savedAddressGetsItsIdAndIsKeptOnTheAccount() {
        String email = signUp();
        CNUserAddress address = new CNUserAddress("1100 S Congress Ave, Austin, TX 78704, USA");
        address.setLatLng(NEAR_SOUTH_CONGRESS);
        // A new address carries NEW_DATA as its id until the server assigns a positive one on
        // save.
        assertEquals(CNUser.NEW_DATA, address.getCnID());

        assertTrue(save(address).success);
        int id = address.getCnID();
        assertTrue(id > 0);

        credentials.logout();
        credentials.setEmail(email);
        credentials.setPassword("smoked-brisket");
        assertTrue(await(credentials::login).success);
        // After logging in again, the account holds exactly the one saved address. Its first
        // street line is only the part of the full address string before the first comma.
        assertEquals(1, credentials.getUser().getAddresses().length);
        assertEquals(id, credentials.getUser().getAddresses()[0].getCnID());
        assertEquals("1100 S Congress Ave", credentials.getUser().getAddresses()[0].getStreetAddress1());
    }

    @Test
    public void cardIsSentWithItsOwnWholeValuesAndItsCvvFlag() throws Exception {
        CNUserCard card = card("4111111111111111", expiry(3));
        card.setCardHolderName("Pitmaster, Pat");
        card.setAddressLine1("1100 S Congress Ave, Suite 5");
        // a serializer made from another transport (a phone's) serializes the card it is given
        CNUpdateTransport phone = new CNUpdateTransport(credentials.getUser(), new CNUserPhone());
        // Serializer is an inner class tied to the phone transport, yet it writes the card
        // transport it is handed. Commas inside the holder name and the address line must come
        // through unsplit.
        JsonObject body = new GsonBuilder().registerTypeAdapter(CNUpdateTransport.class, phone.new Serializer()).create()
                .toJsonTree(new CNUpdateTransport(credentials.getUser(), card)).getAsJsonObject();

        assertEquals("Pitmaster, Pat", body.get("name").getAsString());
        assertEquals("1100 S Congress Ave, Suite 5", body.getAsJsonObject("address").get("street_address1").getAsString());
        assertEquals("123", body.get("cvv").getAsString());
        // an order sends the card's cvv_valid flag, not its code
        assertEquals(Boolean.FALSE, ((JSONObject) card.getJSON(false)).get("cvv_valid"));
    }

    // Rules of the controllers themselves ---------------------------------------------------------

    @Test
    public void orderTimesFollowTheHoursAndLeadTimes() {
        assertTrue(await(data::downloadRestaurants).success);   // South Congress pickup: 20 min lead, 7 days ahead
        // The first time window starting from an hour ahead must validate. The checks below use
        // at(), which sets the hour and zeroes minutes and seconds: 5 minutes ahead falls inside
        // the 20-minute lead, and 4:00 tomorrow is before opening.
        Date nearest = data.getNearestRelevantTimeWindow(GarreRoApplication.getAppContext(), later(Calendar.HOUR_OF_DAY, 1))
                .getStartDate();

        assertTrue(data.validateTime(nearest));
        assertFalse(data.validateTime(later(Calendar.MINUTE, 5)));
        assertFalse(data.validateTime(at(later(Calendar.DAY_OF_YEAR, 1), 4)));   // opens at 11:00
        assertFalse(data.validateTime(at(later(Calendar.DAY_OF_YEAR, 8), 13)));   // beyond the maximum lead time
        assertTrue(data.validateTime(at(later(Calendar.DAY_OF_YEAR, 1), 13)));
    }

    @Test
    public void tokenErrorReachesTheTransportAndOtherRepliesAreUnanticipated() {
        // an expired session: the token error goes into the transport's errors
        credentials.getUser().getCredentials().setToken("not-a-session");
        CNUserPhone phone = new CNUserPhone();
        phone.setPhoneNumber("5125550100");
        CNUpdateTransport transport = new CNUpdateTransport(credentials.getUser(), phone);
        assertEquals(FailureReason.SERVER_SIDE_VALIDATION_ERROR,
                await(callback -> GarreroConnectionController.getInstance().updateCNIdData(transport, callback)).failure);
        assertNotNull(transport.getError("token"));
        assertEquals(CNUser.NEW_DATA, phone.getCnID());

        // a reply that is not the API's (404 of an unknown restaurant)
        assertEquals(FailureReason.UNANTICIPATED_SERVER_BEHAVIOUR, await(callback ->
                GarreroConnectionController.getInstance().downloadMenus(999, new CNMenus(), callback)).failure);
    }

    @Test
    public void cookiesKeepTheirWholeOwnValues() throws Exception {
        // The value itself contains '=' characters and must come back whole, while an empty Domain
        // attribute gives an empty string.
        Cookie token = Cookie.getCookies(new Header[] {new BasicHeader("Set-Cookie", "token=YWJjZA==; Domain=; Path=/")})[0];
        assertEquals("YWJjZA==", token.getCookieValue());
        assertEquals("", token.getDomain());
        assertEquals("/", token.getPath());

        // A connection that never connects and only reports the given Set-Cookie headers. Through
        // it, the test checks that "Path=" yields an empty path and that a bare "guest" becomes a
        // cookie named guest with an empty value.
        URLConnection connection = new URLConnection(new URL("http://127.0.0.1/")) {
            @Override
            public void connect() {
            }

            @Override
            public Map<String, List<String>> getHeaderFields() {
                return Collections.singletonMap("Set-Cookie", Arrays.asList("token=YWJjZA==; Path=", "guest"));
            }
        };
        Cookie[] cookies = Cookie.getCookies(connection);
        assertEquals("YWJjZA==", cookies[0].getCookieValue());
        assertEquals("", cookies[0].getPath());
        assertEquals("guest", cookies[1].getCookieName());
        assertEquals("", cookies[1].getCookieValue());
    }

    //----------------------------------------------------------------------------------------------

    private static final class Outcome implements OnTaskCompleted {
        boolean success;
        boolean complete;
        FailureReason failure;

        @Override
        public void onSuccess() {
            success = true;
        }

        @Override
        public void onFail(FailureReason failureReason) {
            failure = failureReason;
        }

        @Override
        public void onComplete() {
            complete = true;
        }
    }

    /**
     * Lets await take method references such as data::downloadRestaurants as well as lambdas that
     * pass extra arguments.
     */
    private interface Call {
        void run(OnTaskCompleted callback);
    }

    private static Outcome await(Call call) {
        final Outcome outcome = new Outcome();
        call.run(outcome);
        // Runs the app's pending work until onComplete has been called, so the assertions after
        // await see the finished state.
        AppTestSupport.idleUntil(() -> outcome.complete);
        return outcome;
    }

    private Outcome save(CNIdData idData) {
        final CNUpdateTransport transport = new CNUpdateTransport(credentials.getUser(), idData);
        Outcome outcome = await(callback -> GarreroConnectionController.getInstance().updateCNIdData(transport, callback));
        // Fails with the transport's error message when the server rejected any field, even if the
        // outcome itself reported success.
        assertTrue(transport.getErrorMessage(), transport.getErrors().isEmpty());
        return outcome;
    }

    private void loadMenu() {
        // A one-element array, because the lambda cannot assign a local variable but can set an
        // element of it.
        final boolean[] loaded = {false};
        data.downloadCurrentRestaurantMenus();
        data.attachMenuLoadedCallback(() -> loaded[0] = true);
        AppTestSupport.idleUntil(() -> loaded[0]);
    }

    private void loadRestaurantAndMenu() {
        assertTrue(await(data::downloadRestaurants).success);
        loadMenu();
        assertEquals(AppDataController.MenuState.LOADED, data.getMenuState());
    }

    /** Signs up a new account (as the sign-up screen does) and returns its email. */
    private String signUp() {
        String email = "pat" + System.nanoTime() + "-" + (++users) + "@example.com";
        credentials.setEmail(email);
        credentials.setPassword("smoked-brisket");
        credentials.setFirstName("Pat");
        credentials.setLastName("Pitmaster");
        assertTrue(await(credentials::createUser).success);
        assertTrue(credentials.isLoggedIn());
        return email;
    }

    /** Prime Brisket in the given size with the given options, as the item details screen builds it. */
    private CNShoppingCartItem brisket(String size, String... modifierIds) {
        CNMenuItem brisket = null;
        for (CNMenu menu : data.getMenus()) {
            for (CNMenuItem item : menu.getItems() == null ? new CNMenuItem[0] : menu.getItems()) {
                if (item.getName().equals("Prime Brisket")) {
                    brisket = item;
                }
            }
        }
        CNShoppingCartItem cartItem = new CNShoppingCartItem(brisket);
        for (CNMenuItemServingSize servingSize : brisket.getServingSizes()) {
            if (servingSize.getDescription().equals(size)) {
                cartItem.setSize(servingSize);
            }
        }
        for (String modifierId : modifierIds) {
            for (CNMenuItemOption option : cartItem.getItem().getOptions()) {
                for (CNMenuItemOptionValue value : option.getValues()) {
                    if (value.getId().equals(modifierId)) {
                        cartItem.addOption(value, option);
                    }
                }
            }
        }
        return cartItem;
    }

    private static CNUserCard card(String number, String expiry) {
        CNUserCard card = new CNUserCard();
        card.setCardHolderName("Pat Pitmaster");
        card.setCardNumber(number);
        card.setExpirationDate(expiry);
        card.setSecurityCode("123");
        card.setAddressLine1("1100 S Congress Ave");
        card.setCity("Austin");
        card.setState("TX");
        card.setZip("78704");
        return card;
    }

    /** MM/YY, years from now. */
    private static String expiry(int years) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.YEAR, years);
        // Calendar months start at 0, hence the + 1, and the year keeps only its last two digits.
        // For example, month index 2 of a year ending in 33 gives "03/33".
        return String.format("%02d/%02d", calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.YEAR) % 100);
    }

    /** A pickup order of one brisket, validated and then sent, as the checkout does. */
    private Outcome placeOrder() {
        cart.validateTimeWindow();
        cart.addToCart(brisket("1/2 lb", "mod-sauce-original"));
        assertTrue(await(cart::validateCart).success);
        // The cart has just validated, which completeOrder depends on here, just as it does after
        // checkout's validation.
        return await(callback -> cart.completeOrder(callback, false));
    }

    private static Date later(int field, int amount) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(field, amount);
        return calendar.getTime();
    }

    private static Date at(Date day, int hour) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(day);
        // Moves the given day to the given hour and zeroes minutes and seconds; milliseconds keep
        // the current clock's value.
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        return calendar.getTime();
    }
}
