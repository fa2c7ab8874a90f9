/*
 * Drives the Google Wallet payment flow for an Android activity and reports each outcome as JSON
 * through a caller-supplied CallbackContext. Callers build line items and masked or full wallet
 * requests from JSON and the configured merchant and currency, then start an operation. Each
 * operation stores its callback in one shared field and hands doOnConnectedAPI an action to run
 * once the lazily built GoogleApiClient connects. Most actions open a wallet activity, so the host
 * activity must forward onActivityResult here, where the request code selects how the returned
 * Intent becomes JSON. The readiness check answers through a ResultCallback instead.
 */
package com.garrero.jimmysbackyardbbq.googlewallet;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.BooleanResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.identity.intents.model.UserAddress;
import com.google.android.gms.wallet.Cart;
import com.google.android.gms.wallet.FullWallet;
import com.google.android.gms.wallet.FullWalletRequest;
import com.google.android.gms.wallet.InstrumentInfo;
import com.google.android.gms.wallet.LineItem;
import com.google.android.gms.wallet.MaskedWallet;
import com.google.android.gms.wallet.MaskedWalletRequest;
import com.google.android.gms.wallet.PaymentMethodToken;
import com.google.android.gms.wallet.PaymentMethodTokenizationParameters;
import com.google.android.gms.wallet.ProxyCard;
import com.google.android.gms.wallet.Wallet;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AndroidPay implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    /**
     * Distinct request codes let onActivityResult tell which wallet activity returned. Since the
     * host activity forwards its results here, these codes must not collide with request codes it
     * uses elsewhere.
     */
    private static final int REQUEST_CODE_MASKED_WALLET = 5699807;
    private static final int REQUEST_CODE_FULL___WALLET = 5673465;
    private static final int REQUEST_CODE_CHANGE_WALLET = 5673489;
    private static final int REQUEST_CHECK_PREATUHORIZE = 5677777;

    /**
     * Built on first use by doOnConnectedAPI and then reused by every later operation.
     */
    private GoogleApiClient googleApiClient;
    private Activity activity;

    // test environment
    private int environment = 3;
    /**
     * Sent as the merchant name in masked wallet requests. The default stays in effect unless
     * setMerchant is called before getMaskedWalletRequest.
     */
    private String merchant = "NotConfigured";
    /**
     * Read each time line items or carts are built, so a change affects only requests built
     * afterwards.
     */
    private String currency = "USD";
    /**
     * Both flags are copied into the masked wallet request at the moment it is built.
     */
    private boolean requirePhoneNumber = true;
    private boolean requireShippingAddress = false;

    // light theme
    private int theme = 1;

    /**
     * Holds the action of the most recent operation. The connection callbacks dispatch to whatever
     * is stored here when the client connects or fails, and each doOnConnectedAPI call overwrites
     * it.
     */
    private OnAPIConnectionCallback connectionListener = null;

    /**
     * Target for the results of whichever operation started last. A later call replaces it even if
     * an earlier wallet activity has not yet returned. While it is null, successes and errors are
     * dropped.
     */
    private CallbackContext currentCallbackContext = null;

   // ---------------------------- public ---------------------------------

    public AndroidPay(Activity act) {
        // Only the activity is kept here; the API client is not built until the first operation
        // needs it.
        activity = act;
    }

    public boolean isPhoneNumberRequired() {
        return requirePhoneNumber;
    }

    public void setRequirePhoneNumber(boolean val) {
        requirePhoneNumber = val;
    }

    public boolean isShippingAddressRequired() {
        return requireShippingAddress;
    }

    public void setRequireShippingAddress(boolean val) {
        requireShippingAddress = val;
    }

    /**
     * Read only by createApiClient. Once the client exists, which happens on the first operation,
     * a new environment has no effect.
     */
    public void setEnvironment(int newEnvironment) {
        environment = newEnvironment;
    }

    public void setMerchant(String newMerchant) {
        merchant = newMerchant;
    }

    public void setCurrency(String newCurrency) {
        currency = newCurrency;
    }

    public String getMerchant() {
        return merchant;
    }

    public String getCurrency() {
        return currency;
    }

    public int getEnvironment() {
        return environment;
    }

    /**
     * Converts the item array and then the extras array into one list, in that order, stamping
     * each entry with the current currency. Each item needs description, unitPrice, totalPrice and
     * quantity. Each extra needs description and totalPrice and becomes a TAX line with no unit
     * price or quantity. A missing key throws JSONException. For example, one item with quantity
     * "2" and unitPrice "10.00" plus one extra with totalPrice "1.60" yields two line items, the
     * second marked TAX.
     */
    public List<LineItem> getLineItems(JSONArray items, JSONArray extras)
            throws JSONException {
        List<LineItem> result = new ArrayList<LineItem>();
        //------ normal line items --------
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            result.add(LineItem.newBuilder()
                    .setCurrencyCode(currency)
                    .setDescription(item.getString("description"))
                    .setUnitPrice(item.getString("unitPrice"))
                    .setTotalPrice(item.getString("totalPrice"))
                    .setQuantity(item.getString("quantity"))
                    .build());
        }
        //--------- extras -----------
        for (int i = 0; i < extras.length(); i++) {
            JSONObject itemExtra = extras.getJSONObject(i);
            result.add(LineItem.newBuilder()
                    .setCurrencyCode(currency)
                    .setDescription(itemExtra.getString("description"))
                    .setRole(LineItem.Role.TAX)
                    .setTotalPrice(itemExtra.getString("totalPrice"))
                    .build());
        }
        //------------ result -----------
        return result;
    }

    /**
     * The same totalPrice is used both as the estimated total and as the cart total.
     * publishableKey is passed along with the gateway name as the tokenization parameters.
     */
    public MaskedWalletRequest getMaskedWalletRequest(List<LineItem> lineItems,
                                                      String totalPrice, final String publishableKey) {

        PaymentMethodTokenizationParameters params = PaymentMethodTokenizationParameters.newBuilder()
                // --- stripe gateway
                .setPaymentMethodTokenizationType(1)
                .addParameter("gateway", "stripe")
                .addParameter("stripe:publishableKey", publishableKey)
                .build();

        return MaskedWalletRequest.newBuilder()
                .setMerchantName(merchant)
                .setPhoneNumberRequired(requirePhoneNumber)
                .setShippingAddressRequired(requireShippingAddress)
                .setCurrencyCode(currency)
                .setEstimatedTotalPrice(totalPrice)
                .setCart(Cart.newBuilder()
                        .setCurrencyCode(currency)
                        .setTotalPrice(totalPrice)
                        .setLineItems(lineItems)
                        .build())
                .setPaymentMethodTokenizationParameters(params)
                .build();
    }

    /**
     * googleTransactionId is the value respondMaskedWallet reports under that key. The cart is
     * rebuilt here with the current currency, so the line items and total are supplied again
     * rather than taken from the masked request.
     */
    public FullWalletRequest getFullWalletRequest(String googleTransactionId,
                                                  List<LineItem> lineItems, String totalPrice) {
        return FullWalletRequest.newBuilder()
                .setGoogleTransactionId(googleTransactionId)
                .setCart(Cart.newBuilder()
                        .setCurrencyCode(currency)
                        .setTotalPrice(totalPrice)
                        .setLineItems(lineItems)
                        .build())
                .build();
    }

    /**
     * The answer is a JSON object with an isReadyToPay boolean. It comes back through the
     * ResultCallback in _isReadyToPay rather than through onActivityResult. A connection failure
     * reaches the callback as an error carrying the connection's message and code.
     */
    public void isReadyToPay(final CallbackContext callbackContext) {
        currentCallbackContext = callbackContext;
        doOnConnectedAPI(new OnAPIConnectionCallback() {
                             @Override
                             public void onConnected() {
                                 _isReadyToPay(callbackContext);
                             }

                             @Override
                             public void onConnectionFail(ConnectionResult result) {
                                 errorMessage(result.getErrorMessage(), result.getErrorCode());
                             }
                         }
        );
    }

    /**
     * The answer arrives later in onActivityResult under REQUEST_CHECK_PREATUHORIZE, as an
     * isPreauthorized boolean.
     */
    public void checkForPreAuth(CallbackContext callbackContext) {
        currentCallbackContext = callbackContext;
        doOnConnectedAPI(new OnAPIConnectionCallback() {
                             @Override
                             public void onConnected() {
                                 Wallet.Payments.checkForPreAuthorization(googleApiClient,
                                         REQUEST_CHECK_PREATUHORIZE);
                             }

                             @Override
                             public void onConnectionFail(ConnectionResult result) {
                                 errorMessage(result.getErrorMessage(), result.getErrorCode());
                             }
                         }
        );
    }

    /**
     * If the client is already connected, the wallet activity is launched during this call;
     * otherwise it is launched after onConnected. The masked wallet comes back through
     * onActivityResult and respondMaskedWallet.
     */
    public void loadMaskedWallet(final MaskedWalletRequest request,
                                 CallbackContext callbackContext) {
        currentCallbackContext = callbackContext;
        doOnConnectedAPI(new OnAPIConnectionCallback() {
            @Override
            public void onConnected() {
                Wallet.Payments.loadMaskedWallet(googleApiClient, request,
                        REQUEST_CODE_MASKED_WALLET);
            }

            @Override
            public void onConnectionFail(ConnectionResult result) {
                errorMessage(result.getErrorMessage(), result.getErrorCode());
            }
        });
    }

    /**
     * The outcome arrives through onActivityResult and is turned into JSON by respondFullWallet.
     */
    public void loadFullWallet(final FullWalletRequest request,
                               CallbackContext callbackContext) {
        currentCallbackContext = callbackContext;
        doOnConnectedAPI(new OnAPIConnectionCallback() {
            @Override
            public void onConnected() {
                Wallet.Payments.loadFullWallet(googleApiClient, request,
                        REQUEST_CODE_FULL___WALLET);
            }

            @Override
            public void onConnectionFail(ConnectionResult result) {
                errorMessage(result.getErrorMessage(), result.getErrorCode());
            }
        });
    }

    /**
     * Its result is handled exactly like a masked wallet load, because onActivityResult also
     * routes REQUEST_CODE_CHANGE_WALLET to respondMaskedWallet.
     */
    public void changeMaskedWallet(final String googleTransactionId,
                                   final String merchantTransactionId, CallbackContext callbackContext) {
        currentCallbackContext = callbackContext;
        doOnConnectedAPI(new OnAPIConnectionCallback() {
            @Override
            public void onConnected() {
                Wallet.Payments.changeMaskedWallet(googleApiClient, googleTransactionId,
                        merchantTransactionId, REQUEST_CODE_CHANGE_WALLET);
            }

            @Override
            public void onConnectionFail(ConnectionResult result) {
                errorMessage(result.getErrorMessage(), result.getErrorCode());
            }
        });
    }

    // routes wallet activity results to the pending callback
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Masked and change requests share one path because both return a masked wallet in the
        // Intent. Any request code not listed here is ignored, so the host activity can forward
        // all of its results.
        if ((requestCode == REQUEST_CODE_MASKED_WALLET)
                || (requestCode == REQUEST_CODE_CHANGE_WALLET)) {
            if (resultCode == Activity.RESULT_OK) {
                respondMaskedWallet(data);
            } else {
                handleActivityResultError(resultCode);
            }
        } else if (requestCode == REQUEST_CODE_FULL___WALLET) {
            if (resultCode == Activity.RESULT_OK) {
                respondFullWallet(data);
            } else {
                handleActivityResultError(resultCode);
            }
        } else if (requestCode == REQUEST_CHECK_PREATUHORIZE) {
            if (resultCode == Activity.RESULT_OK) {
                // A missing extra counts as not preauthorized.
                boolean isPreAuthorized = data.getBooleanExtra(
                        "com.google.android.gm.wallet.EXTRA_IS_USER_PREAUTHORIZED", false);
                try {
                    JSONObject result = new JSONObject();
                    result.put("isPreauthorized", isPreAuthorized);
                    if (currentCallbackContext != null) {
                        currentCallbackContext.success(result);
                    }
                } catch (Exception e) {
                    // A failure while building this JSON is reported with code 900.
                    errorMessage(e.getMessage(), 900);
                }
            } else {
                handleActivityResultError(resultCode);
            }
        }
    }

    // -------------------------- callback interfaces --------------------------------

    public interface CallbackContext {

        /**
         * Receives the result JSON of a successful operation.
         */
        void success(JSONObject message);

        /**
         * Receives an object with message and code keys, built by errorMessage.
         */
        void error(JSONObject message);

        /**
         * Used only when the JSON error object itself cannot be built. The text then carries the
         * message, the code and the stack trace.
         */
        void error(String message);
    }

    /**
     * Action handed to doOnConnectedAPI. Only the latest one is kept, and it runs on the next
     * connect or connection failure.
     */
    private interface OnAPIConnectionCallback {

        void onConnected();

        void onConnectionFail(ConnectionResult result);
    }

    // -------------------------- private utilities --------------------------------

    private void errorMessage(String message, int errorCode) {
        // With no callback registered, the error is silently dropped.
        if (currentCallbackContext != null) {
            try {
                JSONObject result = new JSONObject();
                result.put("message", message);
                result.put("code", errorCode);
                currentCallbackContext.error(result);
            } catch (JSONException e) {
                e.printStackTrace();

                StringWriter errors = new StringWriter();
                e.printStackTrace(new PrintWriter(errors));

                currentCallbackContext.error("Original Error: " + message + " ("+
                        errorCode +")  Error Writing Error - > " +e.getMessage() +
                        "[ stack trace ]:" + errors.toString());
            }
        }
    }

    /**
     * Sets the shared callback again and asks the Payments API for readiness. A success goes
     * straight to the callbackContext captured here. A JSON failure goes through errorMessage, and
     * so to whatever callback is current at that time, with code 90499.
     */
    private void _isReadyToPay(final CallbackContext callbackContext) {
        currentCallbackContext = callbackContext;
        Wallet.Payments.isReadyToPay(googleApiClient).setResultCallback(new ResultCallback<BooleanResult>() {
            @Override
            public void onResult(@NonNull BooleanResult booleanResult) {
                try {
                    JSONObject result = new JSONObject();
                    result.put("isReadyToPay", booleanResult.getValue());
                    callbackContext.success(result);
                } catch (JSONException e) {
                    e.printStackTrace();

                    StringWriter errors = new StringWriter();
                    e.printStackTrace(new PrintWriter(errors));

                    errorMessage(e.getMessage() + "[ stack trace ]:" + errors.toString(), 90499);
                }
            }
        });
    }

    /**
     * Returns before touching the Intent when no callback is waiting. Arrays, addresses, the
     * payment token and the proxy card are added only when present. Because JSONObject.put with a
     * null value removes the key, a null transaction id or email is also left out. A JSONException
     * is reported with code 90501.
     */
    private void respondFullWallet(Intent data) {
        if (currentCallbackContext == null) {
            return;
        }

        FullWallet fullWallet = data
                .getParcelableExtra("com.google.android.gms.wallet.EXTRA_FULL_WALLET");
        try {
            JSONObject result = new JSONObject();
            result.put("googleTransactionId",
                    fullWallet.getGoogleTransactionId());
            result.put("merchantTransactionId",
                    fullWallet.getMerchantTransactionId());

            String[] paymentDescriptions = fullWallet.getPaymentDescriptions();
            if (paymentDescriptions != null) {
                JSONArray ar = new JSONArray();
                for (String paymentDescription : paymentDescriptions) {
                    ar.put(paymentDescription);
                }
                result.put("paymentDescriptions", ar);
            }

            result.put("email", fullWallet.getEmail());

            InstrumentInfo[] instrumentInfos = fullWallet.getInstrumentInfos();
            if (instrumentInfos != null) {
                JSONArray ar = new JSONArray();
                for (InstrumentInfo instrumentInfo : instrumentInfos) {
                    ar.put(instrumentInfoToJSON(instrumentInfo));
                }
                result.put("instrumentInfos", ar);
            }

            UserAddress userAddress = fullWallet.getBuyerBillingAddress();
            if (userAddress != null) {
                result.put("billingAddress", userAddressToJSON(userAddress));
            }

            userAddress = fullWallet.getBuyerShippingAddress();
            if (userAddress != null) {
                result.put("shippingAddress", userAddressToJSON(userAddress));
            }

            PaymentMethodToken paymentMethodToken = fullWallet.getPaymentMethodToken();
            if (paymentMethodToken != null) {
                // The raw token string from the configured gateway, passed through without
                // parsing.
                result.put("rawPaymentMethodToken", paymentMethodToken.getToken());
            }


            // Card fields are copied as returned; any null value is dropped by put.
            ProxyCard proxyCard = fullWallet.getProxyCard();
            if (proxyCard != null) {
                JSONObject pc = new JSONObject();
                pc.put("cvn", proxyCard.getCvn());
                pc.put("expirationMonth", proxyCard.getExpirationMonth());
                pc.put("expirationYear", proxyCard.getExpirationYear());
                pc.put("pan", proxyCard.getPan());
                result.put("proxyCard", pc);
            }

            currentCallbackContext.success(result);

        } catch (JSONException e) {
            e.printStackTrace();
            StringWriter errors = new StringWriter();
            e.printStackTrace(new PrintWriter(errors));
            errorMessage(e.getMessage() + "[ stack trace ]:" + errors.toString(), 90501);
        }
    }

    /**
     * Produces the same JSON shape as respondFullWallet but without the payment token and proxy
     * card. Failures are reported with code 90500.
     */
    private void respondMaskedWallet(Intent data) {
        if (currentCallbackContext == null) {
            return;
        }

        MaskedWallet maskedWallet = data
                .getParcelableExtra("com.google.android.gms.wallet.EXTRA_MASKED_WALLET");
        try {
            JSONObject result = new JSONObject();
            result.put("googleTransactionId",
                    maskedWallet.getGoogleTransactionId());
            result.put("merchantTransactionId",
                    maskedWallet.getMerchantTransactionId());

            String[] paymentDescriptions = maskedWallet
                    .getPaymentDescriptions();
            if (paymentDescriptions != null) {
                JSONArray ar = new JSONArray();
                for (String paymentDescription : paymentDescriptions) {
                    ar.put(paymentDescription);
                }
                result.put("paymentDescriptions", ar);
            }

            result.put("email", maskedWallet.getEmail());

            InstrumentInfo[] instrumentInfos = maskedWallet
                    .getInstrumentInfos();
            if (instrumentInfos != null) {
                JSONArray ar = new JSONArray();
                for (InstrumentInfo instrumentInfo : instrumentInfos) {
                    ar.put(instrumentInfoToJSON(instrumentInfo));
                }
                result.put("instrumentInfos", ar);
            }

            UserAddress userAddress = maskedWallet.getBuyerBillingAddress();
            if (userAddress != null) {
                result.put("billingAddress", userAddressToJSON(userAddress));
            }

            userAddress = maskedWallet.getBuyerShippingAddress();
            if (userAddress != null) {
                result.put("shippingAddress", userAddressToJSON(userAddress));
            }

            currentCallbackContext.success(result);
        } catch (JSONException e) {
            e.printStackTrace();
            StringWriter errors = new StringWriter();
            e.printStackTrace(new PrintWriter(errors));
            errorMessage(e.getMessage() + "[ stack trace ]:" + errors.toString(), 90500);
        }
    }

    /**
     * Copies the instrument's details and type; a null details string drops that key.
     */
    private JSONObject instrumentInfoToJSON(InstrumentInfo instrumentInfo)
            throws JSONException {
        JSONObject result = new JSONObject();
        result.put("instrumentDetails", instrumentInfo.getInstrumentDetails());
        result.put("instrumentType", instrumentInfo.getInstrumentType());
        return result;
    }

    /**
     * Copies every address field under its getter's name, and put leaves out any null field.
     * isPostBox is a primitive boolean, so it is always present.
     */
    private JSONObject userAddressToJSON(UserAddress userAddress)
            throws JSONException {
        JSONObject result = new JSONObject();
        result.put("address1", userAddress.getAddress1());
        result.put("address2", userAddress.getAddress2());
        result.put("address3", userAddress.getAddress3());
        result.put("address4", userAddress.getAddress4());
        result.put("address5", userAddress.getAddress5());
        result.put("administrativeArea", userAddress.getAdministrativeArea());
        result.put("companyName", userAddress.getCompanyName());
        result.put("countryCode", userAddress.getCountryCode());
        result.put("emailAddress", userAddress.getEmailAddress());
        result.put("locality", userAddress.getLocality());
        result.put("name", userAddress.getName());
        result.put("phoneNumber", userAddress.getPhoneNumber());
        result.put("postalCode", userAddress.getPostalCode());
        result.put("sortingCode", userAddress.getSortingCode());
        result.put("isPostBox", userAddress.isPostBox());
        return result;
    }

    /**
     * Turns a non-OK activity result into an error whose code is the result code unchanged. Each
     * known code gets its own message, and any other code gets a generic one. For example, 406
     * gives message "Spending limit exceeded." with code 406.
     */
    private void handleActivityResultError(int resultCode) {
        if (currentCallbackContext == null) {
            return;
        }

        switch (resultCode) {
            case Activity.RESULT_CANCELED:
                errorMessage("AndroidPay canceled.", resultCode);
                break;
            case 404:
                errorMessage("Invalid parameters.", resultCode);
                break;
            case 402:
                errorMessage("Unsupported API version",
                        resultCode);
                break;
            case 406:
                errorMessage("Spending limit exceeded.", resultCode);
                break;
            case 411:
                errorMessage("Authentication failure.", resultCode);
                break;
            case 409:
                errorMessage("Buyer account error.", resultCode);
                break;
            case 405:
                errorMessage("Merchant account error.", resultCode);
                break;
            default:
                errorMessage("AndroidPay is unavailable.", resultCode);
                break;
        }
    }

    /**
     * Forwarded to the latest pending action, which reports the failure through errorMessage.
     */
    @Override
    public void onConnectionFailed(ConnectionResult result) {
        if (connectionListener != null) {
            connectionListener.onConnectionFail(result);
        }
    }

    /**
     * Runs the pending action; the Bundle is not used.
     */
    @Override
    public void onConnected(Bundle bundle) {
        if (connectionListener != null) {
            connectionListener.onConnected();
        }
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    /**
     * Registers this object for both connection callbacks, so onConnected and onConnectionFailed
     * above drive the pending action. The environment and theme are read only once, here.
     */
    private void createApiClient() {
        googleApiClient = new GoogleApiClient.Builder(activity)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(Wallet.API, new Wallet.WalletOptions.Builder()
                        .setEnvironment(environment)
                        .setTheme(theme)
                        .build())
                .build();
    }

    /**
     * The listener is stored before connecting so that the callbacks can find it. When the client
     * is already connected, the action runs synchronously. When a connection is underway, only the
     * listener is swapped, and the newest action runs on connect. Otherwise connect starts a new
     * connection.
     */
    private void doOnConnectedAPI(OnAPIConnectionCallback listener) {
        connectionListener = listener;
        if (googleApiClient == null) {
            createApiClient();
        }

        if (googleApiClient.isConnected()) {
            listener.onConnected();
        } else {
            // Skipping connect while a connection is in progress avoids a second attempt. The
            // pending onConnected will run the listener just stored.
            if (!googleApiClient.isConnecting()) {
                googleApiClient.connect();
            }
        }
    }

}
