/*
 * Checks how CNShoppingCartValidation reads a server errors array, and how CNShoppingCart and
 * CNShoppingCartItem act on it. Errors are built by error() as code and message objects and parsed
 * through validation(). The cart tests hand the parsed validation to a cart with setValidation
 * before asking about item errors or resolving them.
 */
package com.garrero.jimmysbackyardbbq.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.garrero.jimmysbackyardbbq.util.SimpleCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CNShoppingCartValidationTest {

    private static JSONObject error(String code, String message) throws JSONException {
        return new JSONObject().put("code", code).put("message", message);
    }

    /**
     * Varargs: zero errors gives an empty array, which is still parsed.
     */
    private static CNShoppingCartValidation validation(JSONObject... errors) throws JSONException {
        JSONArray array = new JSONArray();
        for (JSONObject error : errors) {
            array.put(error);
        }
        CNShoppingCartValidation validation = new CNShoppingCartValidation();
        validation.parseErrors(array);
        return validation;
    }

    /**
     * An anonymous menu item that overrides only the id and the name, both captured from the
     * arguments; every other getter keeps CNMenuItem's behaviour.
     */
    private static CNMenuItem menuItem(String id, String name) {
        return new CNMenuItem() {
            @Override
            public String getId() {
                return id;
            }

            @Override
            public String getName() {
                return name;
            }
        };
    }

    @Test
    public void cardErrorsAreFoundByTheirCodeRange() throws JSONException {
        // Codes are checked against the range given by the two strings. 41001 lies inside 41000 to
        // 41999, while 35001 and 42000 lie outside it.
        assertTrue(validation(error("20921", "Check your order"), error("41001", "Card declined"))
                .hasErrorInRange("41000", "41999"));
        assertFalse(validation(error("35001", "Unknown promo code"), error("42000", "Other"))
                .hasErrorInRange("41000", "41999"));
    }

    @Test
    public void errorIsFoundByItsFieldOrCode() throws JSONException {
        CNShoppingCartValidation validation = validation(
                error("10001", "Your session has expired.").put("field", "token"));

        // The same error is found by its field, token, and by its code, 10001; a field it does not
        // carry is not matched.
        assertTrue(validation.hasError("token"));
        assertTrue(validation.hasError("10001"));
        assertFalse(validation.hasError("promo_code"));
    }

    @Test
    public void itemErrorsAreKeyedById() throws JSONException {
        CNShoppingCart cart = new CNShoppingCart("menu-3");

        // A code of the form id:N counts as an item error and a plain numeric code does not. Each
        // setValidation replaces the earlier result.
        cart.setValidation(validation(error("id:1", "Item unavailable")));
        assertTrue(cart.hasItemErrors());

        cart.setValidation(validation(error("20921", "Check your order")));
        assertFalse(cart.hasItemErrors());
    }

    @Test
    public void itemErrorRemovesThatItemFromTheCart() throws JSONException {
        CNShoppingCart cart = new CNShoppingCart("menu-3");
        // An empty amount-changed listener is set before any item is added; the test asserts
        // nothing about it.
        cart.setAmountChangedListener(new SimpleCallback() {
            @Override
            public void call() {
            }
        });
        cart.addItem(new CNShoppingCartItem(menuItem("brisket", "Brisket Sandwich")));
        cart.addItem(new CNShoppingCartItem(menuItem("ribs", "Ribs")));
        cart.setValidation(validation(error("id:1", "Item unavailable")));

        // id:1 names the second item added, the ribs, so resolving leaves only the brisket.
        cart.resolveItemValidationErrors();

        assertEquals(1, cart.getItems().length);
        assertEquals("brisket", cart.getItems()[0].getId());
    }

    @Test
    public void invalidCouponAtCheckoutNeedsBothCouponErrors() throws JSONException {
        // Only 35001 together with 36001 counts as an invalid coupon at checkout; 35001 alone does
        // not.
        assertTrue(validation(error("35001", "Unknown promo code"), error("36001", "Total changed"))
                .hasInvalidCouponAtCheckout());
        assertFalse(validation(error("35001", "Unknown promo code")).hasInvalidCouponAtCheckout());
        // a cart that has not been validated yet
        assertFalse(new CNShoppingCartValidation().hasInvalidCouponAtCheckout());
        // A validation never given errors reports an empty message, not null.
        assertEquals("", new CNShoppingCartValidation().getErrorMessage());
    }

    @Test
    public void itemWithoutServingSizesShowsNoSizeAndCanBeChangedTo() {
        CNShoppingCartItem item = new CNShoppingCartItem(menuItem("brisket", "Brisket Sandwich"));
        assertFalse(item.needsToShowSize());

        item.changeItem(menuItem("ribs", "Ribs"));
        // After changeItem, the size takes the new menu item's id, and the item still needs no
        // size shown.
        assertEquals("ribs", item.getSize().getId());
        assertFalse(item.needsToShowSize());
    }
}
