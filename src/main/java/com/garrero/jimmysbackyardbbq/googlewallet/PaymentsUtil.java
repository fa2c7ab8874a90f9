/*
 * Builds Google Pay API request JSON and reads fields back out of the payment data JSON that
 * Google Pay returns, with helpers that format prices as two-decimal strings. createPaymentsClient
 * supplies the client, and createPaymentDataRequest builds the request for a given total and
 * currency. The getters extract billing name, postal code, phone, email, token and description,
 * each returning an empty string when any key on its path is missing. All members are static.
 */
package com.garrero.jimmysbackyardbbq.googlewallet;

import android.app.Activity;

import com.google.android.gms.wallet.PaymentsClient;
import com.google.android.gms.wallet.Wallet;
import com.stripe.android.GooglePayConfig;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Contains helper static methods for dealing with the Payments API.
 */
public class PaymentsUtil {
    /**
     * Processor ids are strings, so comparisons need equals rather than ==.
     */
    public static final String CNPaymentProcessorBraintree = "2";
    public static final String CNPaymentProcessorStripe = "3";

    private static final BigDecimal MICROS = new BigDecimal(1000000d);

    /**
     * Private, so the class is used only through its static members.
     */
    private PaymentsUtil() {
    }

    /**
     * Stripe publishable keys.
     */
    public static final String STRIPE = "YOUR_STRIPE_PUBLISHABLE_KEY";
    public static final String STRIPE_TEST = "YOUR_STRIPE_TEST_PUBLISHABLE_KEY";

    /**
     * @return an instance of {@link PaymentsClient} used to make requests to the Google Pay API
     */
    public static PaymentsClient createPaymentsClient(Activity activity) {
        // The environment comes from GConstants rather than from the caller, so every client built
        // here targets the same one.
        Wallet.WalletOptions walletOptions = new Wallet.WalletOptions.Builder()
                .setEnvironment(GConstants.PAYMENTS_ENVIRONMENT)
                .build();

        return Wallet.getPaymentsClient(activity, walletOptions);
    }

    /**
     * Creates the PaymentDataRequest JSON for the specified price.
     *
     * @param totalPrice total price (in dollars) to charge for this request
     * @param currencyCode the currency code for the total price
     * @return PaymentDataRequest JSON object, or an empty object if it could not be built
     */
    public static JSONObject createPaymentDataRequest(String totalPrice, String currencyCode) {
        try {
            // Tokenization settings come from Stripe's GooglePayConfig. Any JSONException in this
            // block falls through to the empty object below.
            JSONObject tokenizationSpec = new GooglePayConfig().getTokenizationSpecification();
            // Requests API version 2.0 with card payments on four networks, a minimal billing
            // address with phone number, and the buyer's email. The getters below read those same
            // fields from the response.
            return new JSONObject().put("apiVersion", 2).put("apiVersionMinor", 0)
                    .put("allowedPaymentMethods", new JSONArray()
                            .put(new JSONObject()
                                    .put("type", "CARD")
                                    .put("parameters", new JSONObject()
                                            .put("allowedAuthMethods", new JSONArray()
                                                    .put("PAN_ONLY")
                                                    .put("CRYPTOGRAM_3DS"))
                                            .put("allowedCardNetworks", new JSONArray()
                                                    .put("AMEX")
                                                    .put("DISCOVER")
                                                    .put("MASTERCARD")
                                                    .put("VISA"))
                                            // Optionally, you can add billing address/phone number associated with a CARD payment method.
                                            .put("billingAddressRequired", true)
                                            .put("billingAddressParameters", new JSONObject()
                                                    .put("format", "MIN")
                                                    .put("phoneNumberRequired", true)))

                                    .put("tokenizationSpecification", tokenizationSpec)
                            ))
                    .put("transactionInfo",
                            getTransactionInfo(totalPrice, currencyCode))
                    .put("merchantInfo", new JSONObject()
                            .put("merchantName", GConstants.MERCHANT_NAME)
                        )
                    .put("emailRequired", true);
        } catch (JSONException e) {
            // ignore
        }
        // Reached only after a JSONException, so callers get an empty object rather than null.
        return new JSONObject();
    }

    public static String getBillingName(JSONObject jsonObject){
        String result = "";
        try {
            // Follows the path paymentMethodData.info.billingAddress.name. A missing level at any
            // point leaves the empty string.
            result = jsonObject.getJSONObject("paymentMethodData").getJSONObject("info").getJSONObject("billingAddress").getString("name");

        }catch (JSONException e){

        }
        return result;
    }

    public static String getBillingZip(JSONObject jsonObject){
        String result = "";
        try {
            // Uses the same billing address path, reading postalCode.
            result = jsonObject.getJSONObject("paymentMethodData").getJSONObject("info").getJSONObject("billingAddress").getString("postalCode");
        }catch (JSONException e){

        }
        return result;
    }

    public static String getPhoneNumber(JSONObject jsonObject){
        String result = "";
        try {
            result = jsonObject.getJSONObject("paymentMethodData").getJSONObject("info").getJSONObject("billingAddress").getString("phoneNumber");
            // Every "+1" is removed, then all non-digits. For example, "+1 (555) 123-4567" becomes
            // "5551234567".
            result = result.replace("+1", "");
            result = result.replaceAll("[^0-9]","").trim();
        }catch (JSONException e){

        }
        return result;
    }

    public static String getEmailAddress(JSONObject jsonObject){
        String result = "";
        try {
            // The email sits at the top level of the response, not under paymentMethodData.
            result = jsonObject.getString("email");
        }catch (JSONException e){

        }
        return result;
    }

    public static String getPaymentToken(JSONObject jsonObject){
        String result = "";
        try {
            // The gateway token string from tokenizationData, returned unparsed.
            result = jsonObject.getJSONObject("paymentMethodData").getJSONObject("tokenizationData").getString("token");
        }catch (JSONException e){

        }
        return result;
    }

    public static String getPaymentDescription(JSONObject jsonObject){
        String result = "";
        try {
            // Description of the chosen card, read directly under paymentMethodData.
            result = jsonObject.getJSONObject("paymentMethodData").getString("description");
        }catch (JSONException e){

        }
        return result;
    }



    /**
     * totalPrice is passed through unformatted, so it reaches Google Pay exactly as the caller
     * wrote it. The status is always FINAL.
     */
    private static JSONObject getTransactionInfo(String totalPrice, String currencyCode) throws JSONException {
        return new JSONObject()
                .put("totalPrice", totalPrice)
                .put("totalPriceStatus", "FINAL")
                .put("currencyCode", currencyCode);
    }

    /**
     * Converts an {@code amount} in micros to have decimal places.
     *
     * @param micros value of the price in micros.
     * @return a value with standard decimal precision.
     */
    private static String toDollars(long micros) {
        BigDecimal bigDecimal = new BigDecimal(micros);
        // Divides by one million, then rounds to two places half-even. For example, 1234567 micros
        // gives 1.234567 and then "1.23", and 2125000 gives 2.125, which rounds to the even
        // "2.12".
        return bigDecimal.divide(MICROS).setScale(2, RoundingMode.HALF_EVEN).toString();
    }

    public static String toDollars(double amount) {
        // -0.0 == 0 is true, so negative zero returns "0.00" instead of the "-0.00" the formatter
        // would print. Other values get two decimals in the US locale, so 12.5 gives "12.50" with
        // a dot separator.
        if (amount == 0){
            return "0.00";
        }
        return String.format(Locale.US, "%1.2f", amount);
    }

    private static String toDollars(String price) {
        double value = Double.parseDouble(price);
        if (value == 0){
            return "0.00";
        }
        return String.format(Locale.US, "%1.2f", value);
    }
}
