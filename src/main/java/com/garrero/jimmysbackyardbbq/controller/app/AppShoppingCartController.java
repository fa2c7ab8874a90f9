/*
 * Keeps one shared shopping cart for the app, turns it into the JSON body the ordering server
 * expects, and runs the cart's validation and order-completion requests through
 * GarreroConnectionController. Edits made through this controller flag the cart as needing
 * validation, and the cart's own amount-change callback does the same and then notifies registered
 * listeners. Validation records when it last succeeded, so callers can ask whether a fresh check
 * is due. Completing an order sends a finished request, stores the returned order ID, then polls
 * that order's status with growing delays until it leaves an in-progress state or a timeout status
 * is written onto the validation.
 */
package com.garrero.jimmysbackyardbbq.controller.app;

import com.garrero.jimmysbackyardbbq.R;
import com.garrero.jimmysbackyardbbq.controller.GarreRoApplication;
import com.garrero.jimmysbackyardbbq.controller.network.GarreroConnectionController;
import com.garrero.jimmysbackyardbbq.googlewallet.CNGWException;
import com.garrero.jimmysbackyardbbq.googlewallet.PaymentsUtil;
import com.garrero.jimmysbackyardbbq.model.CNOrderType;
import com.garrero.jimmysbackyardbbq.model.CNShoppingCart;
import com.garrero.jimmysbackyardbbq.model.CNShoppingCartItem;
import com.garrero.jimmysbackyardbbq.model.CNShoppingCartItemOption;
import com.garrero.jimmysbackyardbbq.model.CNShoppingCartTotals;
import com.garrero.jimmysbackyardbbq.model.CNShoppingCartValidation;
import com.garrero.jimmysbackyardbbq.model.CNTimeWindow;
import com.garrero.jimmysbackyardbbq.model.CNUser;
import com.garrero.jimmysbackyardbbq.model.CNUserCard;
import com.garrero.jimmysbackyardbbq.util.FailureReason;
import com.garrero.jimmysbackyardbbq.util.OnTaskCompleted;
import com.garrero.jimmysbackyardbbq.util.ResourceUtil;
import com.garrero.jimmysbackyardbbq.util.SimpleCallback;
import com.stripe.android.model.Token;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppShoppingCartController {
    /**
     * 1000 * 60 * 15 = 900000 ms, so a validation older than fifteen minutes is treated as stale
     * by needsValidation.
     */
    private static final long CART_INVALIDATION_PERIOD = 1000 * 60 * 15;    // time -> revalidate

    /**
     * Created lazily by the first getInstance call and reused afterwards; isNull reports whether
     * that has happened yet.
     */
    private static AppShoppingCartController instance = null;

    /**
     * Starts as an empty string and is only read or written through the accessors below; nothing
     * else in this class uses it.
     */
    public String googleTransactionId = "";
    public String getGoogleTransactionId() {
        return googleTransactionId;
    }

    public void setGoogleTransactionId(String id) {
        this.googleTransactionId = id;
    }

    /**
     * Field initializers run before the constructor body, so the cart already exists with the
     * current menu ID when the constructor attaches the amount-change listener to it.
     */
    private CNShoppingCart      cart = new CNShoppingCart(AppDataController.getInstance().getMenuID());
    /**
     * Epoch millis of the last successful validation; 0 means never, which makes the time test in
     * needsValidation pass at once.
     */
    private long                lastValidate = 0;
    private boolean             needsValidate = false;
    private ArrayList<SimpleCallback> amountChangeListeners;
    private JSONObject googlePayObject;

    /**
     * Multiplier applied to the cart's estimated subtotal in invalidateCart; 0 means no percentage
     * tip, leaving the tip amount unchanged.
     */
    private double percentageTip = 0;

    public void setNeedsValidation() {
        this.needsValidate = true;
    }

    public String getLastOrderID() {
        return lastOrderID;
    }

    public void setLastOrderID(String lastOrderID) {
        this.lastOrderID = lastOrderID;
    }

    /**
     * Written by completeOrder once the server accepts a finished order, and read back by the
     * status poller to know which order to query.
     */
    private String lastOrderID = "";

    /**
     * Handed to every cart this controller creates: a cart-side amount change first marks the cart
     * stale, then calls each listener in registration order, so listeners see needsValidation() as
     * true.
     */
    private SimpleCallback amountChanged = new SimpleCallback() {
        @Override
        public void call() {
            invalidateCart();
            for (final SimpleCallback callback : amountChangeListeners)
                callback.call();
        }
    };

    /**
     * Private so the only instance comes from getInstance; the listener list must exist before the
     * cart can fire amountChanged.
     */
    private AppShoppingCartController() {
        amountChangeListeners = new ArrayList<>();
        cart.setAmountChangedListener(amountChanged);
    }

    public static AppShoppingCartController getInstance() {
        if (instance == null)
            instance = new AppShoppingCartController();

        return instance;
    }

    public CNShoppingCartValidation getValidation() {
        return cart.getValidation();
    }

    public CNOrderType getOrderType() {
        return cart.getOrderType();
    }

    public void setOrderType(final CNOrderType orderType) {
        cart.setOrderType(orderType);
        invalidateCart();
    }

    public void addToCart(final CNShoppingCartItem item) {
        cart.addItem(item);
        invalidateCart();
    }

    /**
     * Returns the count as text, and an empty string when the count is zero or less, so a caller
     * can show it directly without printing "0".
     */
    public String getTotalQuantity() {
        final int count = cart.getTotalQuantity();

        return count > 0 ? "" + count : "";
    }

    /**
     * Replaces the cart instead of clearing it, which also drops the coupon, instructions and
     * order ID. The new cart defaults to pick-up with the nearest usable time window, and gets the
     * same amount-change listener re-attached so registered listeners keep firing. The percentage
     * tip is reset before invalidateCart so no tip is recomputed onto the fresh totals.
     */
    public void emptyCart() {
        final CNShoppingCart newCart = new CNShoppingCart( AppDataController.getInstance().getMenuID() );

        percentageTip = 0;
        newCart.setOrderType(CNOrderType.PICK_UP);
        newCart.setSelectedTimeWindow(AppDataController.getInstance().getNearestRelevantTimeWindow( GarreRoApplication.getAppContext() ) );
        newCart.setAmountChangedListener( amountChanged );
        newCart.setOrderId( "" );

        cart = newCart;

        invalidateCart();
    }

    /**
     * Sends the order to server for completion; if it's in progress validation forces it to poll
     * for it's dynamic updates before completely finishing.
     * @param callback
     */
    public void completeOrder(final OnTaskCompleted callback, boolean isGooglePay) {
        // Called repeatedly by the connection controller as each status poll returns; its attempt
        // counter lives inside this one anonymous object, so every completeOrder call starts
        // counting from zero.
        OnTaskCompleted pollCb;
        final OnTaskCompleted completedCB;
        final GarreroConnectionController controller = GarreroConnectionController.getInstance();
        final AppDataController appController = AppDataController.getInstance();
        final AppCredentialsController credentialsController = AppCredentialsController.getInstance();
        final JSONObject reqPar;

        pollCb = new OnTaskCompleted() {
            /** How many times this method was called; for incremental delays between tries.*/
            private int attempt = 0;

            /**
             * Polls again with growing delays while the order is still in progress; after
             * eight polls it stops and marks the order as timed out.
             */
            @Override
            public void onSuccess() {
                final String status;
                // Falls back to an empty status when there is no validation; the full null checks
                // below keep equalsIgnoreCase from running on a null status.
                if(cart.getValidation() != null)
                    status = cart.getValidation().getStatus();
                else
                    status = "";
                if( cart.getValidation() != null && cart.getValidation().getStatus() != null &&
                        ( status.equalsIgnoreCase( "IN_PROGRESS" ) || status.equalsIgnoreCase( "PAYMENT_DUE" ) || status.equalsIgnoreCase( "INPROGRESS" ) || status.equalsIgnoreCase( "PAYMENTDUE" ) )
                ) {
                    // The first poll comes from completedCB with no delay; each in-progress result
                    // then schedules another with delays of 2, 2, 3, 3, 5, 5, 5 and 10 seconds (35
                    // s in total). When the ninth in-progress result arrives, attempt reaches 9
                    // and the default branch writes TIMED_OUT and reports success, so the caller
                    // must inspect the status to tell a timeout from a finished order.
                    switch( ++attempt ) {
                        case  1: controller.pollOrderStatus( getLastOrderID(), 2000, cart, this );                  break;
                        case  2: controller.pollOrderStatus( getLastOrderID(), 2000, cart, this );                  break;
                        case  3: controller.pollOrderStatus( getLastOrderID(), 3000, cart, this );                  break;
                        case  4: controller.pollOrderStatus( getLastOrderID(), 3000, cart, this );                  break;
                        case  5: controller.pollOrderStatus( getLastOrderID(), 5000, cart, this );                  break;
                        case  6: controller.pollOrderStatus( getLastOrderID(), 5000, cart, this );                  break;
                        case  7: controller.pollOrderStatus( getLastOrderID(), 5000, cart, this );                  break;
                        case  8: controller.pollOrderStatus( getLastOrderID(), 10000, cart, this);                  break;
                        default:
                            cart.getValidation().setStatus( "TIMED_OUT" );

                            // pollCb.onComplete does nothing, so the caller's onComplete has to be
                            // triggered here by hand after each outcome.
                            callback.onSuccess();
                            callback.onComplete();
                    }
                }
                else {
                    callback.onSuccess();
                    callback.onComplete();
                }
            }

            @Override
            public void onFail(FailureReason errorCode) {
                callback.onFail( errorCode );
                callback.onComplete();
            }

            @Override
            public void onComplete() { }
        };

        // Runs once the server accepts the finished order: the returned order ID is saved before
        // polling starts, because pollCb reads it back through getLastOrderID on every retry.
        completedCB = new OnTaskCompleted() {
            @Override
            public void onSuccess() {
                lastOrderID = getValidation().getOrderId();
                controller.pollOrderStatus( getValidation().getOrderId(), 0, cart, pollCb );
            }

            @Override
            public void onFail(FailureReason errorCode) {
                callback.onFail( errorCode );
                callback.onComplete();
            }

            @Override
            public void onComplete() { }
        };

        try {
            // Passing true for finished adds billing, phone and the validated total to the
            // request, which assumes the cart already holds totals from an earlier validation.
            reqPar = createJsonObject(
                    appController.getSelectedRestaurant().getId(),
                    credentialsController.getUser(),
                    true,
                    isGooglePay
            );

            controller.completeOrder(reqPar, cart, completedCB);
        } catch (JSONException e) {
            // A JSON build failure never reaches the network; the caller gets RUN_TIME_EXCEPTION
            // followed by onComplete.
            callback.onFail(FailureReason.RUN_TIME_EXCEPTION);
            callback.onComplete();
        }
    }

    /**
     * Determines whether to validate the cart (should do so after a certain period in order to
     * keep the cart valid for future usage).
     * @return - true if the cart was previously invalidated, if it has no totals yet, or if
     * CART_INVALIDATION_PERIOD has passed since the last validation.
     */
    public boolean needsValidation() {
        // True when an edit has flagged the cart, when the server has never returned totals, or
        // when 900000 ms have passed since the last success. Example: validated at t = 1 000 000,
        // checked at t = 1 899 999 gives 899 999 and false (unless flagged), at t = 1 900 000
        // gives true.
        return needsValidate || cart.getTotals() == null || System.currentTimeMillis() - lastValidate >= CART_INVALIDATION_PERIOD;
    }

    /**
     * Only marks the cart stale; no request is sent. With a percentage tip set, the tip is
     * recomputed from the estimated subtotal, e.g. 0.15 × 40.0 = 6.0. That step reads getTotals(),
     * so totals must already exist whenever percentageTip is above zero.
     */
    public void invalidateCart() {
        needsValidate = true;

        if( percentageTip > 0 )
            getTotals().setAdditionalTip( percentageTip * cart.getEstimatedSubTotal() );
    }

    /**
     * Sends a non-finished, non-Google-Pay request; on success the stale flag is cleared and the
     * time is stamped, while a failure keeps the cart flagged so the next needsValidation call
     * returns true.
     */
    public void validateCart(final OnTaskCompleted _callback) {
        final AppDataController data = AppDataController.getInstance();
        final AppCredentialsController cred = AppCredentialsController.getInstance();
        final GarreroConnectionController connection = GarreroConnectionController.getInstance();
        final JSONObject reqPar;

        try {
            reqPar = createJsonObject(
                    data.getSelectedRestaurant().getId(),
                    cred.getUser(),
                    false,
                    false
            );
        } catch (JSONException e) {
            _callback.onComplete();
            _callback.onFail(FailureReason.RUN_TIME_EXCEPTION);
            return;
        }

        connection.validateCart(reqPar, cart, new OnTaskCompleted() {
            @Override
            public void onSuccess() {
                // The caller's onSuccess runs before the flag and timestamp are updated, so
                // needsValidation checked inside that callback still reports the state from before
                // this validation.
                _callback.onSuccess();
                needsValidate = false;
                lastValidate = System.currentTimeMillis();
            }

            @Override
            public void onFail(FailureReason _failureReason) {
                _callback.onFail(_failureReason);
                needsValidate = true;
            }

            @Override
            public void onComplete() {
                _callback.onComplete();
            }
        });
    }

    /**
     * Builds the request from the shared cart and the currently logged-in user fetched from
     * AppCredentialsController; restaurantID, finished and isGooglePay come from the caller.
     * source and order_source are written both inside meta and at the top level.
     */
    public JSONObject createJsonObject(final int restaurantID, final CNUser user, final boolean finished, final boolean isGooglePay)
            throws JSONException {
        final CNUser usr = AppCredentialsController.getInstance().getUser();
        final JSONObject retVal = new JSONObject();

        final JSONObject metaObj = new JSONObject();
        metaObj.put(CartJSONTokens.JSON_SOURCE, "android");
        metaObj.put(CartJSONTokens.JSON_ORDER_SOURCE, "android");

        if (isGooglePay) {
            metaObj.put("google_pay", true);
        }

        final String gcmKey = GarreRoApplication.getInstance().getGCMKey();
        final Boolean gcmFlag = AppCredentialsController.getInstance().getUser().getNotificationsOn();

        // The device token is sent only when a push key is known and the user has notifications
        // switched on.
        if( gcmKey != null && !gcmKey.isEmpty() && gcmFlag ) {
            metaObj.put( CartJSONTokens.JSON_PUSH_NOTIFICATION, new JSONObject().put( CartJSONTokens.JSON_DEVICE_TOKEN, gcmKey ) );
        }

        if( metaObj.length() > 0 )
            retVal.put( "meta", metaObj );

        retVal.put(CartJSONTokens.JSON_REST_ID,      "" + restaurantID                                      );
        retVal.put(CartJSONTokens.JSON_FULLFILL,     cart.getOrderType().api2JSONToken()                    );
        retVal.put(CartJSONTokens.JSON_FINISHED,     finished ? 1 : 0                                       );
        retVal.put(CartJSONTokens.JSON_MENU_ID,      cart.getMenuID()                                       );
        // Blank or missing special instructions are sent as JSON null rather than an empty string;
        // the promo code and each item's instructions follow the same rule.
        retVal.put(CartJSONTokens.JSON_SPECIAL_INSTRUCTIONS, cart.getSpecialInstructions() != null && !cart.getSpecialInstructions().isEmpty() ? cart.getSpecialInstructions() : JSONObject.NULL );
            retVal.put(CartJSONTokens.JSON_TOKEN,        usr.getCredentials().getToken()                        );


        // A time window of relevance NOW is sent as a null "when"; any other window goes out in
        // its API 2.0 text form.
        if( getTimeWindow().getRelivance() != CNTimeWindow.Relivance.NOW )
            retVal.put( CartJSONTokens.JSON_WHEN,        getTimeWindow().getApi20Formatted()                             );
        else
            retVal.put( CartJSONTokens.JSON_WHEN,        JSONObject.NULL                                        );

        retVal.put( CartJSONTokens.JSON_PROMO_CODE,     cart.getCouponCode() != null && !cart.getCouponCode().isEmpty() ? cart.getCouponCode() : JSONObject.NULL );
        // The tip is formatted through a string resource with Locale.US, so the decimal separator
        // does not follow the device locale.
        retVal.put( CartJSONTokens.JSON_TIP,            String.format( Locale.US, ResourceUtil.getString( R.string.mp_price_clean ), cart.getAdditionalTip() ) );

        final JSONArray itemsArr = new JSONArray();

        // Numbers only the items actually sent, so client IDs run "id:0", "id:1", ... with no gaps
        // where zero-quantity items were skipped.
        int itemCount = 0;
        for (CNShoppingCartItem item : getItems()) {
            if (item.getQuantity() == 0)
                continue;
            JSONObject itemObj = new JSONObject();

            itemObj.put( CartJSONTokens.JSON_QTY,                 item.getQuantity()                                               );
            itemObj.put( CartJSONTokens.JSON_SPECIAL_INSTRUCTIONS, item.getInstructions() != null && !item.getInstructions().isEmpty() ? item.getInstructions() : JSONObject.NULL);
            itemObj.put( CartJSONTokens.JSON_ITEM_ID,             item.getId()                                                     );
            itemObj.put( CartJSONTokens.JSON_CLIENT_ID,           CartJSONTokens.JSON_ID + itemCount++                                  );
            itemObj.put( CartJSONTokens.JSON_RECIPIENT,           JSONObject.NULL                                                  );

            // groups the active options by their parent option
            final HashMap<Object, JSONObject> parentHashMap = new HashMap<Object, JSONObject>();
            final JSONArray optionsArray = new JSONArray();
            for( final CNShoppingCartItemOption itemOpt : item.getOptions() ) {
                if( itemOpt.isActive() ) {
                    JSONObject optObj = parentHashMap.get( itemOpt.getParentOptionID() );
                    if (optObj == null) {
                        optObj = new JSONObject();
                        optObj.put(CartJSONTokens.JSON_OPT_ID, itemOpt.getParentOptionID());
                        optObj.put(CartJSONTokens.JSON_MODIFIERS, new JSONArray());
                        optionsArray.put(optObj);
                        parentHashMap.put(itemOpt.getParentOptionID(), optObj);
                    }

                    optObj.getJSONArray(CartJSONTokens.JSON_MODIFIERS).put(itemOpt.getOptionValueID());
                }
            }

            itemObj.put(CartJSONTokens.JSON_MODIFIERS_CAT, optionsArray);

            itemsArr.put( itemObj );
        }

        retVal.put(CartJSONTokens.JSON_ITEMS, itemsArr);

        JSONObject customer = new JSONObject();

        // Delivery orders send the user's selected address, or JSON null when none is selected;
        // other order types send a null delivery object.
        if (this.cart.getOrderType().equals(CNOrderType.DELIVERY)) {
            JSONObject deliveryObj = new JSONObject();
            Object addressObj = (usr.getSelectedAddress() == null) ? JSONObject.NULL : usr.getSelectedAddress().getJSON();

            deliveryObj.put(CartJSONTokens.JSON_ADDRESS, addressObj);

            customer.put(CartJSONTokens.JSON_DELIVERY, deliveryObj);
        } else {
            customer.put(CartJSONTokens.JSON_DELIVERY, JSONObject.NULL);
        }

        // If the order is finished, put the card and billing address on the customer
        // object...

        if (finished) {
            JSONObject billingObj = new JSONObject();

            // Cash-only restaurants send a null billing entry, so the selected card is looked up
            // only when cards are accepted.
            if(AppDataController.getInstance().isCashOnly()){
                billingObj.put(CartJSONTokens.JSON_CARD, JSONObject.NULL);
            } else {
                final CNUserCard card = usr.getSelectedCard();
                billingObj.put(CartJSONTokens.JSON_CARD, card.getJSON(isGooglePay));
            }

            if(AppDataController.getInstance().isCashOnly()){
                customer.put(CartJSONTokens.JSON_BILLING, JSONObject.NULL);
            } else {
                customer.put(CartJSONTokens.JSON_BILLING, billingObj);
            }

            // A finished order needs a selected phone, and sends the totals' validated total so
            // the charged amount can be matched to what the user last saw.
            customer.put(CartJSONTokens.JSON_PHONE, usr.getSelectedPhone().getJSON());

            retVal.put( CartJSONTokens.JSON_VALIDATED_TOTAL, cart.getTotals().getValidatedTotal() );
        }

        // Three customer cases: a user without a CN ID paying with Google Pay gets identity data
        // from the Google Pay response; a user with a CN ID uses the stored profile; anyone else
        // gets the literal text "null" in each field, which is a string, not JSON null.
        if (usr.getCnId() == null && isGooglePay && getInstance().getGooglePayObject() != null) {
            JSONObject tempGoogleObj = getInstance().getGooglePayObject();

            customer.put(CartJSONTokens.JSON_CUSTOMER_ID, "null");
            customer.put(CartJSONTokens.JSON_USER_EMAIL, PaymentsUtil.getEmailAddress(tempGoogleObj));

            String billing;

            if (PaymentsUtil.getBillingName(tempGoogleObj) != null) {
                billing = PaymentsUtil.getBillingName(tempGoogleObj);

                if (billing == null || billing.isEmpty()) {
                    billing = "";
                }
            } else {
                billing = "";
            }

            if (billing != null && !billing.isEmpty()) {
                // Splits at the first run of whitespace only: "Ann Marie Lee" gives first name
                // "Ann" and last name "Marie Lee"; a single word goes wholly to the first name
                // with last name "null".
                String[] fullName = billing.split("\\s+", 2);

                if (fullName.length > 1) {
                    customer.put(CartJSONTokens.JSON_USER_FN, fullName[0]);
                    customer.put(CartJSONTokens.JSON_USER_LN, fullName[1]);
                } else {
                    customer.put(CartJSONTokens.JSON_USER_FN, billing);
                    customer.put(CartJSONTokens.JSON_USER_LN, "null");
                }
            } else {
                // With no usable billing name, the email address stands in as the first name.
                customer.put(CartJSONTokens.JSON_USER_FN, PaymentsUtil.getEmailAddress(tempGoogleObj));
                customer.put(CartJSONTokens.JSON_USER_LN, "null");
            }

            // Changes the stored username as a side effect of building the request, so later
            // requests carry the Google Pay email.
            AppCredentialsController.getInstance().getUser().getCredentials().setUsername(PaymentsUtil.getEmailAddress(tempGoogleObj));
        } else if ( usr.getCnId() != null) {
            customer.put(CartJSONTokens.JSON_CUSTOMER_ID, usr.getCnId());
            customer.put(CartJSONTokens.JSON_USER_EMAIL, usr.getCredentials().getUsername());
            customer.put(CartJSONTokens.JSON_USER_FN, usr.getFirstName());
            customer.put(CartJSONTokens.JSON_USER_LN, usr.getLastName());
        } else {
            customer.put(CartJSONTokens.JSON_CUSTOMER_ID, "null");
            customer.put(CartJSONTokens.JSON_USER_EMAIL, "null");
            customer.put(CartJSONTokens.JSON_USER_FN, "null");
            customer.put(CartJSONTokens.JSON_USER_LN, "null");
        }

        retVal.put(CartJSONTokens.JSON_CUSTOMER, customer);
        retVal.put( CartJSONTokens.JSON_ORDER_SOURCE, "android" );
        retVal.put( CartJSONTokens.JSON_SOURCE, "android" );

        return retVal;
    }

    public CNShoppingCartItem[] getItems() {
        return cart.getItems();
    }

    public boolean hasItems() {
        return cart.hasItems();
    }

    public void setOrderTimeWindow(final CNTimeWindow newTime) {
        cart.setSelectedTimeWindow(newTime);
        invalidateCart();
    }

    public CNTimeWindow getTimeWindow() {
        return cart.getSelectedTimeWindow();
    }

    /**
     * These three totals readers require the cart to hold totals, which exist only after a server
     * validation has filled them.
     */
    public double getSubTotal() {
        return cart.getTotals().getSubTotal();
    }

    public double getFees() {
        return cart.getTotals().getTaxesAndFees();
    }

    public double getTotal() {
        return cart.getTotals().getTotal();
    }

    public CNShoppingCartTotals getTotals() {
        return cart.getTotals();
    }

    public void resolveItemValidationErrors() {
        cart.resolveItemValidationErrors();
    }

    public boolean hasItemErrors() {
        return cart.hasItemErrors();
    }

    /**
     * Replaces the selection when none is set or when its start time has already passed, and marks
     * the cart stale only in that case.
     */
    public void validateTimeWindow() {
        if (cart.getSelectedTimeWindow() == null || cart.getSelectedTimeWindow().getStartDate().getTime() < new Date().getTime()) {
            cart.setSelectedTimeWindow(AppDataController.getInstance().getNearestRelevantTimeWindow(GarreRoApplication.getAppContext()));
            invalidateCart();
        }
    }

    /**
     * Unlike validateTimeWindow, always replaces the window, passing the current one to find the
     * nearest relevant slot from it, and always marks the cart stale.
     */
    public void setToNearestTimeWindowRelativeToSelected() {
        cart.setSelectedTimeWindow( AppDataController.getInstance().getNearestRelevantTimeWindow(GarreRoApplication.getAppContext(), getTimeWindow() ) );
        invalidateCart();
    }

    public boolean isDelivery() {
        return cart.getOrderType().equals(CNOrderType.DELIVERY);
    }

    public void setCoupon(final String couponName) {
        cart.setCouponCode(couponName);
        invalidateCart();
    }

    public boolean hasCoupon() {
        return cart.getCouponCode() != null && cart.getCouponCode().length() > 0;
    }

    /**
     * Reads the last validation result, so it assumes a validation exists; the check is for errors
     * keyed by promo_code.
     */
    public boolean hasCouponError() {
        return cart.getValidation().hasError(CartJSONTokens.JSON_PROMO_CODE);
    }

    public CharSequence getCoupon() {
        return cart.getCouponCode();
    }

    public boolean hasData() {
        return cart.hasData();
    }

    /**
     * Listeners go in a plain list, so registering the same callback twice makes it fire twice per
     * amount change until clearAmountChangeListeners is called.
     */
    public void registerAmountChangeListener(final SimpleCallback amountChange) {
        amountChangeListeners.add(amountChange);
    }

    public void clearAmountChangeListeners() {
        amountChangeListeners.clear();
    }

    /**
     * Does not mark the cart stale, unlike the other cart setters here.
     */
    public void setMenuID(final String menuID) {
        cart.setMenuID(menuID);
    }

    public void setGooglePayObject(JSONObject payObject) {
        googlePayObject = payObject;
    }

    public static boolean isNull() {
        return instance == null;
    }

    /**
     * Counts array entries, so a cart holding only zero-quantity items is not empty here even
     * though createJsonObject sends no items for it.
     */
    public boolean isEmpty() {
        return cart.getItems().length == 0;
    }

    /**
     * Builds a hidden card from Google Pay billing data and makes it the user's selected card,
     * which a finished Google Pay request then serializes as the billing card.
     */
    public void setTempCard(JSONObject paymentDataObject) throws CNGWException {
        final AppCredentialsController cred = AppCredentialsController.getInstance();
        final CNUserCard card = new CNUserCard();

        card.setCardHolderName( PaymentsUtil.getBillingName( paymentDataObject ) );
        card.setZip( PaymentsUtil.getBillingZip(paymentDataObject) );
        card.setVisible(false);

        Token token = Token.fromString( PaymentsUtil.getPaymentToken(paymentDataObject) );

        // the gateway token is only set for payment processor '3'
        try {
            // Any exception inside this block, including a missing restaurant or token, is
            // rethrown as CNGWException and the selected card is left as it was.
            if( AppDataController.getInstance().getSelectedRestaurant().getPayment_processor_id().equals(PaymentsUtil.CNPaymentProcessorStripe) )
                card.setPaymentGatewayToken( token.getId() );
        } catch( Exception e ) {
            e.printStackTrace();
            throw new CNGWException( "Error getting payment token: " + e.getLocalizedMessage() + " [Returned Payment Token OBJ: " );
        }

        cred.getUser().setSelectedCard( card );
    }

    public JSONObject getGooglePayObject() {
        return googlePayObject;
    }

    /**
     * JSON_ITEM_ID, JSON_OPT_ID and JSON_CUSTOMER_ID all map to "id"; which one is meant depends
     * on the object it is written into.
     */
    public static class CartJSONTokens {
        public static final String JSON_SOURCE          = "source";
        public static final String JSON_ORDER_SOURCE    = "order_source";
        public static final String JSON_REST_ID         = "restaurant_id";
        public static final String JSON_SPECIAL_INSTRUCTIONS = "special_instructions";
        public static final String JSON_FULLFILL        = "fulfill_method";
        public static final String JSON_FINISHED        = "finished";
        public static final String JSON_TOKEN           = "token";
        public static final String JSON_WHEN            = "when";
        public static final String JSON_TIME            = "time_scheduled";
        public static final String JSON_PROMO_CODE      = "promo_code";
        public static final String JSON_TIP             = "tip";

        public static final String JSON_ITEMS           = "items";
        public static final String JSON_QTY             = "quantity";
        public static final String JSON_INSTRUCTIONS    = "instructions";
        public static final String JSON_ITEM_ID         = "id";
        public static final String JSON_CLIENT_ID       = "client_id";
        public static final String JSON_ID              = "id:";
        public static final String JSON_RECIPIENT       = "recipient";
        public static final String JSON_SIZE_ID         = "size_id";
        public static final String JSON_OPTIONS         = "options";
        public static final String JSON_MODIFIERS       = "modifiers";
        public static final String JSON_MODIFIERS_CAT   = "modifier_categories";
        public static final String JSON_OPT_ID          = "id";
        public static final String JSON_OPT_QUANTITY    = "qty";

        public static final String JSON_CUSTOMER        = "customer";
        public static final String JSON_CUSTOMER_ID     = "id";
        public static final String JSON_USER_EMAIL      = "email";
        public static final String JSON_USER_FN         = "first_name";
        public static final String JSON_USER_LN         = "last_name";
        public static final String JSON_DELIVERY        = "delivery";
        public static final String JSON_ADDRESS         = "address";
        public static final String JSON_BILLING         = "billing";
        public static final String JSON_CARD            = "card";
        public static final String JSON_DELIVERY_FLAG   = "delivery_flag";
        public static final String JSON_PHONE           = "phone";
        public static final String JSON_MENU_ID         = "menu_id";

        public static final String JSON_PUSH_NOTIFICATION   = "push_notif";
        public static final String JSON_DEVICE_TOKEN        = "device_token";

        public static final String JSON_ERRORS          = "errors";
        public static final String JSON_COUNT           = "count";
        public static final String JSON_CODE            = "code";
        public static final String JSON_VALIDATED_TOTAL = "validated_total";

        public static final String JSON_SECURITY_CODE   = "security_code";

        /**
         * Checks run in order, so "card" is matched before the prefix test; any key starting with
         * "id", such as "id" or a client ID like "id:3", reads as a cart item error. Unknown keys
         * fall through, e.g. "promo_code" becomes "promo_code error: ".
         */
        public static String toReadable( final String jsonToken ) {
            if( jsonToken.equals( JSON_CARD ) )
                return "Selected credit card error: ";
            else if( jsonToken.equals( JSON_DELIVERY_FLAG ) )
                return "Selected delivery address error: ";
            else if( jsonToken.startsWith( "id" ) )
                return "Cart item error: ";
            else if( jsonToken.equals( JSON_TIME ) )
                return "Selected time error: ";
            else
                return String.format( Locale.US, "%s error: ", jsonToken );
        }
    }

    /**
     * Held as strings, so they must be compared as text, not as numbers.
     */
    public static class CartErrorCodes {
        public static final String higherCardError = "41999";
        public static final String lowerCardError  = "41000";
        public static final String invalidTotalError = "36001";
        public static final String invalidPromoError = "35001";
    }

    public boolean hadPercentageLastTime() {
        return percentageTip > 0;
    }

    /**
     * Only stores the multiplier; the tip amount changes on the next invalidateCart, which is
     * triggered by any later cart edit or amount change.
     */
    public void setPercentageTip( final float newTip ) {
        percentageTip = newTip;
    }
}
