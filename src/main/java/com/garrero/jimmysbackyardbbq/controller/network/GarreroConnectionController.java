/*
 * Sends the app's requests to the ordering API and reads the JSON replies into model objects the
 * caller passes in. Each public call builds a GET, POST, PUT or delete-with-body request, and send
 * queues it on a four-thread executor. perform runs it with the one lazily built client, and
 * deliver posts the cookies and the body, or a failure reason, to the main thread. There a reader
 * parses the body into the caller's objects before the OnTaskCompleted callback learns the
 * outcome. A request body that cannot be built never reaches the network: failLater reports the
 * failure through the same main-thread path.
 */
package com.garrero.jimmysbackyardbbq.controller.network;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.garrero.jimmysbackyardbbq.config.ConfigKeys;
import com.garrero.jimmysbackyardbbq.controller.GarreRoApplication;
import com.garrero.jimmysbackyardbbq.controller.app.AppCredentialsController;
import com.garrero.jimmysbackyardbbq.controller.app.AppShoppingCartController.CartErrorCodes;
import com.garrero.jimmysbackyardbbq.model.CNIdData;
import com.garrero.jimmysbackyardbbq.model.CNLoginCredentials;
import com.garrero.jimmysbackyardbbq.model.CNLoginState;
import com.garrero.jimmysbackyardbbq.model.CNMenus;
import com.garrero.jimmysbackyardbbq.model.CNRestaurants;
import com.garrero.jimmysbackyardbbq.model.CNShoppingCart;
import com.garrero.jimmysbackyardbbq.model.CNShoppingCartTotals;
import com.garrero.jimmysbackyardbbq.model.CNShoppingCartValidation;
import com.garrero.jimmysbackyardbbq.model.CNUpdateTransport;
import com.garrero.jimmysbackyardbbq.model.CNUser;
import com.garrero.jimmysbackyardbbq.model.CNUserAddress;
import com.garrero.jimmysbackyardbbq.model.CNUserCard;
import com.garrero.jimmysbackyardbbq.util.FailureReason;
import com.garrero.jimmysbackyardbbq.util.OnTaskCompleted;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpEntity;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.ssl.SSLContexts;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Talks to the GarreRo ordering API (protocol: stubs/server/PROTOCOL.md). Requests run on a background
 * executor; the readers and the callbacks run on the main thread.
 */
public class GarreroConnectionController {

    private static final String TAG = "GarreroConnection";

    /** Config key of the API's base URL, e.g. http://host:port/api */
    public static final String API_URL_KEY = "garrero_api_url";

    /**
     * Timeouts in milliseconds (15000 to connect, 30000 between reads of a reply), applied to
     * every request through the default RequestConfig built in getClient.
     */
    private static final int CONNECT_TIMEOUT = 15 * 1000;
    private static final int SOCKET_TIMEOUT = 30 * 1000;

    /**
     * Keys shared by the request bodies and the readers; "errors" is the array every reader checks
     * to decide between success and a validation failure.
     */
    private static final String JSON_ERRORS = "errors";
    private static final String JSON_CODE = "code";
    private static final String JSON_MESSAGE = "message";
    private static final String JSON_FIELD = "field";
    private static final String JSON_ID = "id";
    private static final String JSON_TOKEN = "token";
    private static final String JSON_STATUS = "status";
    private static final String JSON_AREA = "area";
    private static final String JSON_SUBTOTAL = "subtotal";

    /** Cart errors that still leave a priced cart: an unknown promo code, a changed total. */
    private static final String[] PASSABLE_CART_ERRORS = { CartErrorCodes.invalidPromoError, CartErrorCodes.invalidTotalError };

    /**
     * Created on the first getInstance call and kept for the life of the process, together with
     * its executor and client.
     */
    private static GarreroConnectionController instance = null;

    /**
     * Bound to the main looper, so every reader, deliver step and failLater callback runs on the
     * main thread, whichever worker ran the request.
     */
    private final Handler mainHandler;
    /**
     * Runs the blocking HTTP calls for send and the delayed polls for pollOrderStatus.
     */
    private final ScheduledExecutorService executor;
    /**
     * Null until the first request; getClient builds it under the instance lock and reuses it
     * afterwards.
     */
    private CloseableHttpClient client;

    private GarreroConnectionController() {
        mainHandler = new Handler(Looper.getMainLooper());
        // Four threads, so at most four requests block at once; further requests wait in the
        // executor's queue.
        executor = Executors.newScheduledThreadPool(4, new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                final Thread thread = new Thread(runnable, TAG);
                // Daemon threads do not keep the process alive while a request is waiting.
                thread.setDaemon(true);
                return thread;
            }
        });
    }

    public static GarreroConnectionController getInstance() {
        if (instance == null)
            instance = new GarreroConnectionController();

        return instance;
    }

    //----------------------------------------------------------------------------------------------
    // Restaurants and menus

    /**
     * Loads the restaurant locations into the given list.
     */
    public void downloadRestaurants(final CNRestaurants restaurants, final OnTaskCompleted callback) {
        // The reader fills the passed list in place, so the caller should read it only after the
        // callback reports success.
        send(new HttpGet(url("/restaurants")), new AbstractInputStreamReaderReady(callback) {
            @Override
            public void onInputStreamReaderReady(String reply) {
                try {
                    restaurants.loadRestaurants(reply);
                } catch (JSONException e) {
                    Log.e(TAG, "Restaurants not readable", e);
                    // A reply that is not a readable restaurant list becomes
                    // UNANTICIPATED_SERVER_BEHAVIOUR rather than reaching deliver as an exception.
                    forceInherentFailure(FailureReason.UNANTICIPATED_SERVER_BEHAVIOUR);
                }
            }
        });
    }

    /**
     * Loads the menus (API 2) of a restaurant into the given list.
     */
    public void downloadMenus(final int restaurantId, final CNMenus menus, final OnTaskCompleted callback) {
        // The restaurant's numeric id is part of the path.
        send(new HttpGet(url("/restaurants/" + restaurantId + "/menu")), new AbstractInputStreamReaderReady(callback) {
            @Override
            public void onInputStreamReaderReady(String reply) {
                try {
                    menus.loadMenusAPI2(reply);
                } catch (JsonParseException e) {
                    Log.e(TAG, "Menu not readable", e);
                    forceInherentFailure(FailureReason.UNANTICIPATED_SERVER_BEHAVIOUR);
                }
            }
        });
    }

    //----------------------------------------------------------------------------------------------
    // Account

    /**
     * Logs in with the user's credentials (email/password, Facebook or Google token); on success the
     * user takes over the account data and the session token.
     */
    public void login(final CNUser user, final OnTaskCompleted callback) {
        final JSONObject body;
        try {
            // The body is built before anything is queued. If that throws, failLater still runs
            // the callback later on the main thread, as a network reply would.
            body = user.getCredentials().createLoginJson();
        } catch (JSONException e) {
            failLater(callback, FailureReason.RUN_TIME_EXCEPTION);
            return;
        }
        // With takeOver set to true, a successful reply replaces the user's account data and
        // token, and marks the user logged in.
        send(post("/users/login", body.toString()), new UserReader(user, true, callback));
    }

    /**
     * Creates an account from the user's credentials; on success the user is logged in to it.
     */
    public void createUser(final CNUser user, final OnTaskCompleted callback) {
        final JSONObject body;
        try {
            body = user.getCredentials().createJsonObjectForCreateUser();
        } catch (JSONException e) {
            failLater(callback, FailureReason.RUN_TIME_EXCEPTION);
            return;
        }
        // Uses the same reader as login, so a created account is also taken over and logged in.
        send(post("/users", body.toString()), new UserReader(user, true, callback));
    }

    /**
     * Sends the user's names and opt-out choice.
     */
    public void updateUser(final CNUser user, final OnTaskCompleted callback) {
        final JSONObject body;
        try {
            body = user.createJSONObjectForUpdate();
            // The session token travels in the JSON body of this request, not in a header.
            body.put(JSON_TOKEN, user.getCredentials().getToken());
        } catch (JSONException e) {
            failLater(callback, FailureReason.RUN_TIME_EXCEPTION);
            return;
        }
        // With takeOver set to false, the reply is only checked for errors and the user is saved
        // as it stands.
        send(put("/users/me", body.toString()), new UserReader(user, false, callback));
    }

    /**
     * Asks for a password reset code for the email; an unknown email is a validation error.
     */
    public void forgotPassword(final String email, final CNLoginCredentials credentials, final OnTaskCompleted callback) {
        final JSONObject body = new JSONObject();
        try {
            body.put(CNLoginCredentials.JSON_EMAIL_PROPERTY, email);
        } catch (JSONException e) {
            failLater(callback, FailureReason.RUN_TIME_EXCEPTION);
            return;
        }
        // Errors go to the credentials passed in here, not to the current user's credentials.
        send(post("/users/forgot_password", body.toString()), new CredentialsReader(credentials, callback));
    }

    /**
     * Sets the new password with the reset code (credentials prepared by setupForForgotPassword).
     */
    public void resetPassword(final CNLoginCredentials credentials, final OnTaskCompleted callback) {
        final JSONObject body;
        try {
            body = credentials.createForgotPasswordJson();
        } catch (JSONException e) {
            failLater(callback, FailureReason.RUN_TIME_EXCEPTION);
            return;
        }
        send(post("/users/reset_password", body.toString()), new CredentialsReader(credentials, callback));
    }

    /**
     * Registers the device's push token with the account; nobody waits for the answer.
     */
    public void postDeviceToken(final String token, final String deviceToken) {
        final JSONObject body = new JSONObject();
        try {
            body.put(JSON_TOKEN, token);
            body.put("device_token", deviceToken);
        } catch (JSONException e) {
            // A body that cannot be built drops the registration without any callback.
            return;
        }
        // The reply and any failure are ignored.
        send(post("/users/me/device_token", body.toString()), new InputStreamReaderReadyDoNothing());
    }

    /**
     * Checks that the restaurant delivers to the address; marks the address validated when it does.
     * An address out of range is a validation error.
     */
    public void validateAddress(final int restaurantId, final CNUserAddress address, final String token,
                                final OnTaskCompleted callback) {
        final JSONObject body = new JSONObject();
        try {
            body.put(JSON_TOKEN, token);
            body.put("address", address.getJSON());
        } catch (JSONException e) {
            failLater(callback, FailureReason.RUN_TIME_EXCEPTION);
            return;
        }
        send(post("/restaurants/" + restaurantId + "/check_address", body.toString()), new AbstractInputStreamReaderReady(callback) {
            @Override
            public void onInputStreamReaderReady(String reply) {
                try {
                    final JSONObject json = new JSONObject(reply);
                    // hasErrors needs a non-empty array, so a reply with "errors": [] counts as
                    // success.
                    if (hasErrors(json)) {
                        forceInherentFailure(FailureReason.SERVER_SIDE_VALIDATION_ERROR);
                    } else {
                        // Only the passed address object is marked; nothing else is updated.
                        address.setHasBeenValidated(true);
                    }
                } catch (JSONException e) {
                    forceInherentFailure(FailureReason.UNANTICIPATED_SERVER_BEHAVIOUR);
                }
            }
        });
    }

    /**
     * Creates, updates or deletes (by {@link CNIdData#getCnID()} and {@link CNIdData#getIsDelete()}) an
     * address, card or phone of the user. A created item gets its new id on the same data object; field
     * errors go into the transport's errors under the form keys ("token" for an expired session).
     */
    public void updateCNIdData(final CNUpdateTransport transport, final OnTaskCompleted callback) {
        final CNIdData data = transport.getData();
        final HttpRequestBase request;

        // Cleared before the request is built, so the errors of an earlier attempt are gone even
        // when this attempt fails before sending.
        transport.getErrors().clear();
        try {
            // The serializer is an inner class bound to this transport, so each call needs its own
            // Gson instance.
            final Gson gson = new GsonBuilder()
                    .registerTypeAdapter(CNUpdateTransport.class, transport.new Serializer())
                    .create();
            final JsonObject body = gson.toJsonTree(transport).getAsJsonObject();
            // The token is added after serialization; addProperty replaces any "token" the
            // serializer wrote.
            body.addProperty(JSON_TOKEN, transport.getUser().getCredentials().getToken());

            final String path = "/users/me/" + data.getTransportType();
            // The delete flag is checked first. Otherwise an id equal to NEW_DATA posts to the
            // collection path, and any other id puts to path/id.
            if (data.getIsDelete()) {
                request = withBody(new HttpDeleteWithBody(url(path + "/" + data.getCnID())), body.toString());
            } else if (data.getCnID() == CNUser.NEW_DATA) {
                request = post(path, body.toString());
            } else {
                request = put(path + "/" + data.getCnID(), body.toString());
            }
        } catch (RuntimeException e) {
            Log.e(TAG, "Could not build the update of " + data.getTransportType(), e);
            failLater(callback, FailureReason.RUN_TIME_EXCEPTION);
            return;
        }

        send(request, new AbstractInputStreamReaderReady(callback) {
            @Override
            public void onInputStreamReaderReady(String reply) {
                try {
                    final JSONObject json = new JSONObject(reply);
                    if (hasErrors(json)) {
                        final JSONArray errors = json.getJSONArray(JSON_ERRORS);
                        for (int i = 0; i < errors.length(); i++) {
                            final JSONObject error = errors.getJSONObject(i);
                            // An error without a "field" is keyed by its "code" instead. For
                            // example, an error whose code is "token" and has no field lands under
                            // "token".
                            final String key = error.has(JSON_FIELD) ? error.getString(JSON_FIELD) : error.getString(JSON_CODE);
                            transport.getErrors().put(key, error.getString(JSON_MESSAGE));
                        }
                        forceInherentFailure(FailureReason.SERVER_SIDE_VALIDATION_ERROR);
                    } else if (!data.getIsDelete()) {
                        // Both create and update read the id from the reply; a missing "id" throws
                        // JSONException and becomes UNANTICIPATED_SERVER_BEHAVIOUR.
                        data.setCnID(json.getInt(JSON_ID));
                    }
                } catch (JSONException e) {
                    forceInherentFailure(FailureReason.UNANTICIPATED_SERVER_BEHAVIOUR);
                }
            }
        });
    }

    //----------------------------------------------------------------------------------------------
    // Cart and order

    /**
     * Prices the cart on the server: totals and validation (errors, delivery area, status) go on the
     * cart. Only promo and changed-total errors are passable.
     */
    public void validateCart(final JSONObject request, final CNShoppingCart cart, final OnTaskCompleted callback) {
        // Passable errors are allowed while validating, so a cart with only promo or total errors
        // fails as SERVER_SIDE_VALIDATION_PASSABLE_ERROR.
        send(post("/orders/validate", request.toString()), new CartReader(cart, true, callback));
    }

    /**
     * Sends the finished order; the reply carries the order id (the totals' order id) and its first status.
     */
    public void completeOrder(final JSONObject request, final CNShoppingCart cart, final OnTaskCompleted callback) {
        // Passable errors are turned off here, so any error on the final order, even a promo
        // error, is a plain validation error.
        send(post("/orders", request.toString()), new CartReader(cart, false, callback));
    }

    /**
     * Waits delayMs, then reads the order's status (and its errors) into the cart's validation.
     */
    public void pollOrderStatus(final String orderId, final int delayMs, final CNShoppingCart cart,
                                final OnTaskCompleted callback) {
        // The token comes from the current user at call time, not from the cart; a null token is
        // sent as an empty value.
        String token = AppCredentialsController.getInstance().getUser().getCredentials().getToken();
        final HttpGet request;
        try {
            // The token is URL-encoded because it goes into the query string.
            request = new HttpGet(url("/orders/" + orderId + "/status?token="
                    + URLEncoder.encode(token == null ? "" : token, "UTF-8")));
        } catch (UnsupportedEncodingException | RuntimeException e) {
            failLater(callback, FailureReason.RUN_TIME_EXCEPTION);
            return;
        }

        final AbstractInputStreamReaderReady reader = new AbstractInputStreamReaderReady(callback) {
            @Override
            public void onInputStreamReaderReady(String reply) {
                try {
                    final JSONObject json = new JSONObject(reply);
                    // Unlike CartReader, this updates the cart's existing validation in place, so
                    // its totals and delivery area stay.
                    final CNShoppingCartValidation validation = cart.getValidation();
                    if (json.has(JSON_ERRORS)) {
                        validation.parseErrors(json.getJSONArray(JSON_ERRORS));
                    }
                    // A reply with a status succeeds even if it also carries errors. Without a
                    // status it fails as a validation error when errors were parsed, else as
                    // unanticipated behaviour.
                    if (json.has(JSON_STATUS)) {
                        validation.setStatus(json.getString(JSON_STATUS));
                    } else {
                        forceInherentFailure(validation.hasErrors()
                                ? FailureReason.SERVER_SIDE_VALIDATION_ERROR
                                : FailureReason.UNANTICIPATED_SERVER_BEHAVIOUR);
                    }
                } catch (JSONException e) {
                    forceInherentFailure(FailureReason.UNANTICIPATED_SERVER_BEHAVIOUR);
                }
            }
        };

        // The wait is a scheduled delay, not a sleeping worker, so the four threads stay free; a
        // delay of 0 runs as soon as a thread is free.
        executor.schedule(new Runnable() {
            @Override
            public void run() {
                perform(request, reader);
            }
        }, delayMs, TimeUnit.MILLISECONDS);
    }

    //----------------------------------------------------------------------------------------------
    // Readers

    /**
     * Reads a user reply (login mode of CNUserDeserializer). With takeOver the user takes over the
     * account and the session token; errors go to the user's credentials.
     */
    private static class UserReader extends AbstractInputStreamReaderReady {

        private final CNUser user;
        /**
         * True for login and create, false for update.
         */
        private final boolean takeOver;

        UserReader(CNUser user, boolean takeOver, OnTaskCompleted callback) {
            super(callback);
            this.user = user;
            this.takeOver = takeOver;
        }

        @Override
        public void onInputStreamReaderReady(String reply) {
            // Taken before parsing, so error messages and the token land on the user's existing
            // credentials object.
            final CNLoginCredentials credentials = user.getCredentials();
            try {
                final JSONObject json = new JSONObject(reply);

                // Tested with has() rather than hasErrors, so even an empty "errors" array is
                // treated as a failed login or update.
                if (json.has(JSON_ERRORS)) {
                    // The reply is deserialized again in LOGIN mode only to pull out the error
                    // messages; the rest of that parsed user is dropped.
                    final CNLoginCredentials errors = createUserGson(CNUser.DeserializeMode.LOGIN)
                            .fromJson(reply, CNUser.class).getCredentials();
                    credentials.setPasswordErrorMessage(errors.getPasswordErrorMessage());
                    credentials.setUsernameErrorMessage(errors.getUsernameErrorMessage());
                    credentials.setNameErrorMessage(errors.getNameErrorMessage());
                    credentials.setGenericErrorMessage(errors.getGenericErrorMessage());
                    forceInherentFailure(FailureReason.SERVER_SIDE_VALIDATION_ERROR);
                    return;
                }

                if (takeOver) {
                    // The account is taken from a fresh deserialization of the same reply.
                    user.loadFromExsistingUser(createUserGson(CNUser.DeserializeMode.LOGIN).fromJson(reply, CNUser.class));

                    String token = null;
                    // The body's token wins. Otherwise the "token" cookie is used, which deliver
                    // set on this reader before calling it. With neither, the token is set to
                    // null.
                    if (json.has(JSON_TOKEN)) {
                        token = json.getString(JSON_TOKEN);
                    } else if (getCookie(JSON_TOKEN) != null) {
                        token = getCookie(JSON_TOKEN).getCookieValue();
                    }
                    credentials.setToken(token);
                    credentials.setStatus(CNLoginState.LOGGED_IN);
                }
                // Saved in both modes, but only when the reply had no errors.
                user.saveToDisk();
            } catch (JSONException | JsonParseException e) {
                Log.e(TAG, "User not readable", e);
                forceInherentFailure(FailureReason.UNANTICIPATED_SERVER_BEHAVIOUR);
            }
        }
    }

    /**
     * Reads a reply that only matters for its errors (forgot / reset password): each error goes to
     * the credentials under its field (verify, password, ...).
     */
    private static class CredentialsReader extends AbstractInputStreamReaderReady {

        private final CNLoginCredentials credentials;

        CredentialsReader(CNLoginCredentials credentials, OnTaskCompleted callback) {
            super(callback);
            this.credentials = credentials;
        }

        @Override
        public void onInputStreamReaderReady(String reply) {
            try {
                final JSONObject json = new JSONObject(reply);
                if (hasErrors(json)) {
                    final JSONArray errors = json.getJSONArray(JSON_ERRORS);
                    for (int i = 0; i < errors.length(); i++) {
                        final JSONObject error = errors.getJSONObject(i);
                        // An error without a "field" is passed with an empty field name.
                        credentials.setErrorMessage(error.optString(JSON_FIELD, ""), error.getString(JSON_MESSAGE));
                    }
                    forceInherentFailure(FailureReason.SERVER_SIDE_VALIDATION_ERROR);
                }
            } catch (JSONException e) {
                forceInherentFailure(FailureReason.UNANTICIPATED_SERVER_BEHAVIOUR);
            }
        }
    }

    /**
     * Reads a cart result into the cart: totals, then a new validation with the errors (always parsed,
     * even when empty), the delivery area and the status.
     */
    private static class CartReader extends AbstractInputStreamReaderReady {

        private final CNShoppingCart cart;
        private final boolean allowPassable;

        CartReader(CNShoppingCart cart, boolean allowPassable, OnTaskCompleted callback) {
            super(callback);
            this.cart = cart;
            this.allowPassable = allowPassable;
        }

        @Override
        public void onInputStreamReaderReady(String reply) {
            try {
                final JSONObject json = new JSONObject(reply);
                // A new validation is built each time, so nothing from an earlier validation
                // survives except the totals.
                final CNShoppingCartValidation validation = new CNShoppingCartValidation();
                // A missing "errors" becomes an empty array, so parseErrors always runs and the
                // validation always has its error list set.
                final JSONArray errors = json.has(JSON_ERRORS) ? json.getJSONArray(JSON_ERRORS) : new JSONArray();

                // Totals are replaced only when the reply has a subtotal; otherwise the cart's
                // earlier totals are kept and attached to the new validation.
                if (json.has(JSON_SUBTOTAL)) {
                    final CNShoppingCartTotals totals = new CNShoppingCartTotals();
                    totals.parseJson(json);
                    cart.setTotals(totals);
                }
                validation.setTotals(cart.getTotals());
                validation.parseErrors(errors);
                // An explicit null area is skipped because getJSONObject would throw on it.
                if (json.has(JSON_AREA) && !json.isNull(JSON_AREA)) {
                    validation.parseDeliveryArea(json.getJSONObject(JSON_AREA));
                }
                if (json.has(JSON_STATUS)) {
                    validation.setStatus(json.getString(JSON_STATUS));
                }
                cart.setValidation(validation);

                // Failure is decided after the cart has its totals and validation, so the caller
                // can show them even when the call fails.
                if (errors.length() > 0) {
                    forceInherentFailure(allowPassable && isPassable(errors)
                            ? FailureReason.SERVER_SIDE_VALIDATION_PASSABLE_ERROR
                            : FailureReason.SERVER_SIDE_VALIDATION_ERROR);
                }
            } catch (JSONException e) {
                Log.e(TAG, "Cart result not readable", e);
                forceInherentFailure(FailureReason.UNANTICIPATED_SERVER_BEHAVIOUR);
            }
        }

        /**
         * Returns true only when every error's code is passable. For example, a promo error plus
         * any other code gives false. It is only called with a non-empty array.
         */
        private static boolean isPassable(JSONArray errors) throws JSONException {
            for (int i = 0; i < errors.length(); i++) {
                // An error without a "code" throws JSONException, which onInputStreamReaderReady
                // reports as UNANTICIPATED_SERVER_BEHAVIOUR.
                final String code = errors.getJSONObject(i).getString(JSON_CODE);
                boolean passable = false;
                for (String passableCode : PASSABLE_CART_ERRORS) {
                    if (passableCode.equals(code)) {
                        passable = true;
                    }
                }
                if (!passable) {
                    return false;
                }
            }
            return true;
        }
    }

    /**
     * True only for a present, non-empty "errors" array; getJSONArray throws JSONException if
     * "errors" is not an array.
     */
    private static boolean hasErrors(JSONObject json) throws JSONException {
        return json.has(JSON_ERRORS) && json.getJSONArray(JSON_ERRORS).length() > 0;
    }

    /**
     * A new Gson is built per call, with deserializers bound to fresh CNUser, CNUserAddress and
     * CNUserCard instances.
     */
    private static Gson createUserGson(CNUser.DeserializeMode mode) {
        return new GsonBuilder()
                .registerTypeAdapter(CNUser.class, new CNUser().new CNUserDeserializer(mode))
                .registerTypeAdapter(new TypeToken<ArrayList<CNUserAddress>>() {}.getType(), new CNUserAddress().new AddressDeserializer())
                .registerTypeAdapter(new TypeToken<ArrayList<CNUserCard>>() {}.getType(), new CNUserCard().new CreditCardDeserializer())
                .create();
    }

    //----------------------------------------------------------------------------------------------
    // HTTP

    private static String url(String path) {
        // Read on every call, so a changed config value applies to the next request.
        String base = GarreRoApplication.getConfigString(API_URL_KEY, "").trim();
        // Trailing slashes are stripped, so a base ending in "api//" joined with "/users" gives
        // "api/users". An empty config leaves just the path.
        while (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        return base + path;
    }

    private static HttpRequestBase post(String path, String body) {
        return withBody(new HttpPost(url(path)), body);
    }

    private static HttpRequestBase put(String path, String body) {
        return withBody(new HttpPut(url(path)), body);
    }

    private static HttpRequestBase withBody(HttpEntityEnclosingRequestBase request, String body) {
        // The body is sent with the JSON content type and UTF-8 charset of
        // ContentType.APPLICATION_JSON.
        request.setEntity(new StringEntity(body, ContentType.APPLICATION_JSON));
        return request;
    }

    private void send(final HttpRequestBase request, final InputStreamReaderReady reader) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                perform(request, reader);
            }
        });
    }

    /**
     * Runs the request on the calling (background) thread and hands the reply to the reader on the main
     * thread: cookies first, then the body of a 2xx, 400 or 401 reply (the reader finds any errors in
     * it) and success(); any other reply is an unanticipated failure, no reply a network failure.
     */
    private void perform(final HttpRequestBase request, final InputStreamReaderReady reader) {
        int status;
        // Starts empty, so a reply without an entity hands "" to the reader, whose JSON parsing
        // then fails.
        String body = "";
        Cookie[] cookies;

        // Set on every request just before it runs, including the scheduled status polls.
        request.setHeader("Accept", "application/json");
        try {
            final CloseableHttpResponse response = getClient().execute(request);
            try {
                status = response.getStatusLine().getStatusCode();
                // Cookies are taken from the headers before the body is read.
                cookies = Cookie.getCookies(response.getAllHeaders());
                final HttpEntity entity = response.getEntity();
                if (entity != null) {
                    body = EntityUtils.toString(entity, "UTF-8");
                }
            } finally {
                // Closing in finally releases the pooled connection, even when reading the body
                // throws.
                response.close();
            }
        } catch (IOException e) {
            Log.e(TAG, request.getMethod() + " " + request.getURI() + " failed", e);
            deliver(reader, new Cookie[0], 0, null, FailureReason.NETWORK_CONNECTION_FAILED);
            return;
        } catch (RuntimeException e) {
            Log.e(TAG, request.getMethod() + " " + request.getURI() + " failed", e);
            deliver(reader, new Cookie[0], 0, null, FailureReason.RUN_TIME_EXCEPTION);
            return;
        }

        // Status 400 and 401 replies still go to the reader, which finds the errors in the body.
        // Any other status, such as 404 or 500, discards the body.
        if ((status >= 200 && status < 300) || status == 400 || status == 401) {
            deliver(reader, cookies, status, body, null);
        } else {
            Log.e(TAG, request.getMethod() + " " + request.getURI() + " answered " + status);
            deliver(reader, cookies, status, null, FailureReason.UNANTICIPATED_SERVER_BEHAVIOUR);
        }
    }

    private void deliver(final InputStreamReaderReady reader, final Cookie[] cookies, final int status,
                         final String body, final FailureReason failure) {
        // Everything below runs on the main thread, in the order the replies arrive.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Cookies are set before both failure and parsing, so getCookie works inside the
                // reader.
                reader.setCookies(cookies);
                if (failure != null) {
                    reader.fail(failure);
                    return;
                }
                try {
                    // An unchecked exception from the reader becomes RUN_TIME_EXCEPTION, and
                    // success() is then skipped.
                    reader.onInputStreamReaderReady(body);
                } catch (RuntimeException e) {
                    Log.e(TAG, "Reply not readable (" + status + ")", e);
                    reader.fail(FailureReason.RUN_TIME_EXCEPTION);
                    return;
                }
                // Called whenever the reader returns normally, including after it called
                // forceInherentFailure.
                reader.success();
            }
        });
    }

    private void failLater(final OnTaskCompleted callback, final FailureReason reason) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // onFail comes before onComplete.
                callback.onFail(reason);
                callback.onComplete();
            }
        });
    }

    /**
     * One client for all calls. Only plain http is registered unless the API is https (the platform's
     * own copy of a few org.apache.http.conn.ssl classes clashes with HttpClient's SSL socket factory);
     * https always checks the certificate and the host name, shut_off_ssl or not.
     */
    private synchronized CloseableHttpClient getClient() {
        // The method is synchronized because several worker threads may make their first request
        // at the same time; only one client is ever built.
        if (client == null) {
            final RegistryBuilder<ConnectionSocketFactory> registry = RegistryBuilder.<ConnectionSocketFactory>create()
                    .register("http", PlainConnectionSocketFactory.getSocketFactory());

            // url("") yields the trimmed base URL, and its scheme is compared in lower case, so
            // "HTTPS" counts as https.
            if (url("").toLowerCase(Locale.US).startsWith("https")) {
                SSLConnectionSocketFactory sslFactory = SSLConnectionSocketFactory.getSocketFactory();
                // With this setting on, the factory is rebuilt from the default SSL context and
                // the default hostname verifier; if that throws, the factory from getSocketFactory
                // stays.
                if (GarreRoApplication.checkSetting(ConfigKeys.SHUT_OFF_SSL)) {
                    try {
                        sslFactory = new SSLConnectionSocketFactory(
                                SSLContexts.createDefault(),
                                SSLConnectionSocketFactory.getDefaultHostnameVerifier());
                    } catch (Exception e) {
                        Log.e(TAG, "Could not set up certificate checks", e);
                    }
                }
                registry.register("https", sslFactory);
            }

            // A pooling connection manager lets the executor's threads share the one client.
            client = HttpClientBuilder.create()
                    .setConnectionManager(new PoolingHttpClientConnectionManager(registry.build()))
                    .setDefaultRequestConfig(RequestConfig.custom()
                            .setConnectTimeout(CONNECT_TIMEOUT)
                            .setSocketTimeout(SOCKET_TIMEOUT)
                            .build())
                    .build();
        }
        return client;
    }
}
