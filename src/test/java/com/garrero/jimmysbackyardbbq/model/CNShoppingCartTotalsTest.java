/*
 * Checks how CNShoppingCartTotals reads a server totals object. Each test builds one JSON through
 * totals(), may add or override keys on it, runs it through parse() and asserts on the getters.
 * The shared order's total of 25.85 is 20.00 + 1.60 + 2.00 + 0.75 + 1.50, so every derived value
 * the tests expect can be checked by hand.
 */
package com.garrero.jimmysbackyardbbq.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class CNShoppingCartTotalsTest {

    // a 20.00 order with 1.60 tax, 2.00 delivery fee, a 0.75 service fee and a 1.50 tip
    private static JSONObject totals(String fulfillMethod) throws JSONException {
        // Amounts are strings, except the misc fee's amount, which is a number inside its own
        // object with a label. The caller picks fulfill_method and may put further keys on the
        // returned object, replacing any of these.
        return new JSONObject()
                .put("subtotal", "20.00")
                .put("tax_amt", "1.60")
                .put("delivery_fee", "2.00")
                .put("misc_fee", new JSONObject().put("amount", 0.75).put("label", "Service fee"))
                .put("tip", "1.50")
                .put("total", "25.85")
                .put("fulfill_method", fulfillMethod);
    }

    /**
     * parseJson can throw JSONException; the tests let it propagate, so a parse failure fails the
     * test.
     */
    private static CNShoppingCartTotals parse(JSONObject json) throws JSONException {
        CNShoppingCartTotals totals = new CNShoppingCartTotals();
        totals.parseJson(json);
        return totals;
    }

    /**
     * Renders each fee as its name, a space and its price. The price is a double, so 2.00 comes
     * out as "2.0", and the tests match on that suffix when the fee's name is not asserted.
     */
    private static ArrayList<String> feeNames(CNShoppingCartTotals totals) {
        ArrayList<String> names = new ArrayList<String>();
        for (CNShoppingCartTotals.CNShoppingCartValidationFee fee : totals.getFees()) {
            names.add(fee.getName() + " " + fee.getPrice());
        }
        return names;
    }

    /**
     * Only id, type and amount vary between calls; description and name are derived from the id,
     * and taxed is always false.
     */
    private static JSONObject discount(String id, String type, double amount) throws JSONException {
        return new JSONObject().put("id", id).put("type", type).put("amount", amount)
                .put("description", "desc " + id).put("name", "name " + id).put("taxed", false);
    }

    @Test
    public void taxesAndFeesAreTheTotalLessTipAndSubtotal() throws JSONException {
        CNShoppingCartTotals totals = parse(totals("pickup"));

        assertEquals(20.00, totals.getSubTotal(), 0.001);
        assertEquals(1.60, totals.getSalesTax(), 0.001);
        assertEquals(1.50, totals.getAdditionalTip(), 0.001);
        assertEquals(25.85, totals.getTotal(), 0.001);
        // 4.35 is the 25.85 total less the 20.00 subtotal and the 1.50 tip, which equals tax 1.60
        // plus delivery fee 2.00 plus service fee 0.75.
        assertEquals(4.35, totals.getTaxesAndFees(), 0.001);
    }

    @Test
    public void totalDueIsWhatIsCharged() throws JSONException {
        // With total_due present, getTotal and the actual-charge string follow it (20.85), while
        // getValidatedTotal keeps the total key (25.85).
        CNShoppingCartTotals totals = parse(totals("pickup").put("total_due", "20.85"));

        assertEquals(20.85, totals.getTotal(), 0.001);
        assertEquals("20.85", totals.getValidatedTotalActualCharge());
        assertEquals("25.85", totals.getValidatedTotal());
    }

    @Test
    public void deliveryOrderListsTheDeliveryFeeInsteadOfTheServiceFee() throws JSONException {
        CNShoppingCartTotals totals = parse(totals("delivery"));

        assertTrue(totals.isDelivery());
        ArrayList<String> fees = feeNames(totals);
        // A delivery order gets two fees: the delivery fee first, then the sales tax. The 0.75
        // service fee is not among them.
        assertEquals(2, fees.size());
        assertTrue(fees.get(0).endsWith(" 2.0"));
        assertFalse(fees.contains("Service fee 0.75"));
        assertTrue(fees.get(1).endsWith(" 1.6"));
    }

    @Test
    public void pickupOrderListsTheServiceFee() throws JSONException {
        CNShoppingCartTotals totals = parse(totals("pickup"));

        assertFalse(totals.isDelivery());
        assertTrue(totals.hasMiscFee());
        ArrayList<String> fees = feeNames(totals);
        assertEquals(2, fees.size());
        // For pickup, the service fee is listed first under the label from misc_fee, and the tax
        // comes second.
        assertEquals("Service fee 0.75", fees.get(0));
        assertTrue(fees.get(1).endsWith(" 1.6"));
    }

    @Test
    public void promoCodeIsTheCouponAndOtherDiscountsAndCreditsAreDiscounts() throws JSONException {
        JSONObject json = totals("pickup")
                .put("discounts", new JSONArray()
                        .put(discount("d1", "promo_code", 2.0))
                        .put(discount("d2", "happy_hour", 1.0)))
                .put("credits", new JSONArray()
                        .put(new JSONObject().put("id", "c1").put("amount", 0.5).put("description", "Credit")));

        CNShoppingCartTotals totals = parse(json);

        // The promo_code discount becomes the coupon and is reported with type coupon. The
        // happy_hour discount and the credit make up the two discounts.
        assertTrue(totals.hasCoupon());
        assertEquals("coupon", totals.getCoupon().getType());
        assertTrue(totals.hasDiscounts());
        assertEquals(2, totals.getDiscounts().size());
        // Three items: the coupon plus the two discounts.
        assertEquals(3, totals.getItems().length);
    }

    @Test
    public void totalsWithoutDiscountsHaveNoCoupon() throws JSONException {
        CNShoppingCartTotals totals = parse(totals("pickup"));

        assertFalse(totals.hasCoupon());
        assertFalse(totals.hasDiscounts());
        // Without discounts or credits keys, the items array is empty rather than null.
        assertEquals(0, totals.getItems().length);
    }

    @Test
    public void orderIdAndMissingDeliveryFeeAreRead() throws JSONException {
        CNShoppingCartTotals totals = parse(totals("delivery").put("id", "order-42").put("delivery_fee", JSONObject.NULL));

        assertEquals("order-42", totals.getOrderId());
        // A JSON null delivery fee is read as 0.0.
        assertEquals(0.0, totals.getDeliveryFee(), 0.0);
    }
}
