/*
 * Builds the cart drawer from an item array: the one set with setDatasource, or else the hosting
 * activity's cart. Each item gets a row whose plus and minus buttons change the item's quantity in
 * place and redraw its price. Quantity and coupon changes are reported through the callbacks, and
 * setupSubtotalFields takes validated totals and rebuilds the totals section. Every size is
 * applied through the activity's LayoutModule once it reports ready, so each view built here
 * queues its own layout callback. The datasource and read-only settings are read only while the
 * view is built, so they must be set before onCreateView.
 */
package com.garrero.jimmysbackyardbbq.view.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrero.jimmysbackyardbbq.R;
import com.garrero.jimmysbackyardbbq.config.CustomFonts;
import com.garrero.jimmysbackyardbbq.model.CNShoppingCartTotals;
import com.garrero.jimmysbackyardbbq.model.ICNItem;
import com.garrero.jimmysbackyardbbq.model.ICNOption;
import com.garrero.jimmysbackyardbbq.util.SimpleCallback;
import com.garrero.jimmysbackyardbbq.view.customdraw.AmountView;
import com.garrero.jimmysbackyardbbq.view.customdraw.MenuPriceTag;
import com.garrero.jimmysbackyardbbq.view.customdraw.StrikeThrough;
import com.garrero.jimmysbackyardbbq.view.extension.CNEditText;
import com.garrero.jimmysbackyardbbq.view.extension.CNIcon;
import com.garrero.jimmysbackyardbbq.view.extension.CNTextView;
import com.garrero.jimmysbackyardbbq.view.mainscreens.BaseActivity;
import com.garrero.jimmysbackyardbbq.view.module.LayoutModule;

/**
 * The cart drawer of the menu screens: the cart's items with their options, quantity
 * buttons and prices, the coupon field, and once the cart has been validated the
 * subtotal, fees, tip and total with the buy buttons. BaseMenuActivity adds it to the
 * base content, slides it in and drives validation through the callbacks set here.
 */
public class MenuCartFragment extends Fragment {

    //  Dimensions:  Ratios
    private static final float SIDE_PAD_RATIO = 0.0625f;
    /**
     * Fractions handed to the LayoutModule calls below; text sizes for price tags are turned into
     * pixels with calcHeightPixels.
     */
    private static final float ITEM_MARGIN_RATIO = 0.02189781f;
    private static final float ITEM_NAME_TEXT_RATIO = 0.035f;
    private static final float ITEM_OPTIONS_TEXT_RATIO = 0.027f;
    private static final float QTY_ICON_TEXT_RATIO = 0.045f;
    private static final float QTY_TEXT_RATIO = 0.031478103f;
    private static final float QTY_WIDTH_RATIO = 0.12578125f;
    private static final float QTY_HEIGHT_RATIO = 0.052463505f;
    private static final float QTY_ICON_MARGIN_RATIO = 0.03125f;
    private static final float TAG_WIDTH_RATIO = 0.204125f;
    private static final float TAG_HEIGHT_RATIO = 0.06f;
    private static final float TAG_DOLLAR_TEXT_RATIO = 0.035f;
    private static final float TAG_CENTS_TEXT_RATIO = 0.024f;
    private static final float TAG_SIGN_TEXT_RATIO = 0.026f;
    private static final float COUPON_HEIGHT_RATIO = 0.08f;
    private static final float COUPON_TEXT_RATIO = 0.032f;
    private static final float COUPON_ICON_TEXT_RATIO = 0.04f;
    private static final float VALIDATING_HEIGHT_RATIO = 0.2f;
    private static final float TOTAL_ROW_HEIGHT_RATIO = 0.06f;
    private static final float TOTAL_TEXT_RATIO = 0.03f;
    private static final float BUY_BUTTON_HEIGHT_RATIO = 0.085f;
    private static final float BUY_BUTTON_TEXT_RATIO = 0.038f;
    private static final float BUY_BUTTON_TRACKING_RATIO = 0.0078125f;

    //  Dimensions:  Time
    private static final long STRIKE_DURATION = 200L;

    //  Callbacks
    public static interface OnCartTotalChange {
        /**
         * Fired after each accepted quantity change, before OnQuantityChange.
         */
        void onCartTotalChange();
    }

    public static interface OnQuantityChange {
        void onQuantityChange();
    }

    /**
     * Receives the coupon field and its check icon, so the receiver can read the entered code and
     * show the result on the icon.
     */
    public static interface OnCouponChange {
        void onCouponChange(CNEditText couponEditText, CNIcon couponCheckImage);
    }

    private OnCartTotalChange onCartTotalChange;
    private OnQuantityChange onQuantityChange;
    private OnCouponChange onCouponChange;
    /**
     * One-shot callback; fireOnAttached clears it before running it.
     */
    private SimpleCallback onAttached;

    //  Data References
    private ICNItem[] datasource = null;
    /**
     * Hides the quantity buttons and the coupon field; read only while the view is built.
     */
    private boolean readOnly = false;

    //  Layout Objects
    private LayoutModule layoutModule;
    /**
     * Kept from onCreateView because totals rows are inflated later, in setupSubtotalFields.
     */
    private LayoutInflater inflater;
    private LinearLayout itemsList;
    /**
     * Null until onCreateView runs, which is what setupSubtotalFields checks.
     */
    private ViewGroup totalsContainer;
    private CNEditText couponField;
    private CNIcon couponCheck;

    // Fragment Methods ======================================================

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        // The host must be a BaseActivity; it supplies the layout module and the cart.
        BaseActivity activity = (BaseActivity) getActivity();
        layoutModule = activity.getLayoutModule();

        final View view = inflater.inflate(R.layout.menu_cart_fragment, container, false);

        itemsList = (LinearLayout) view.findViewById(R.id.menu_cart_items);
        totalsContainer = (ViewGroup) view.findViewById(R.id.menu_cart_totals);
        couponField = (CNEditText) view.findViewById(R.id.menu_cart_coupon);
        couponCheck = (CNIcon) view.findViewById(R.id.menu_cart_coupon_check);

        //  The shown order, or the cart itself
        ICNItem[] items = datasource != null ? datasource : activity.getAppCart().getItems();
        // Rows are added in array order; the index picks the alternating row colour.
        for (int i = 0; i < items.length; i++) {
            itemsList.addView(createItemView(items[i], i));
        }

        setupCoupon(view, activity);

        final View couponWrapper = view.findViewById(R.id.menu_cart_coupon_wrapper);
        final View couponIcon = view.findViewById(R.id.menu_cart_coupon_icon);
        final View validating = view.findViewById(R.id.cart_validating);
        // Sizes are deferred until the module is ready, as for every other view in this fragment.
        layoutModule.onReady(new SimpleCallback() {
            @Override
            public void call() {
                layoutModule.layoutHeight(couponWrapper, COUPON_HEIGHT_RATIO);
                layoutModule.layoutPaddingLeft(couponWrapper, SIDE_PAD_RATIO);
                layoutModule.layoutPaddingRight(couponWrapper, SIDE_PAD_RATIO);
                layoutModule.layoutTextSize((CNIcon) couponIcon, COUPON_ICON_TEXT_RATIO);
                layoutModule.layoutMarginRight(couponIcon, QTY_ICON_MARGIN_RATIO);
                layoutModule.layoutTextSize(couponField, COUPON_TEXT_RATIO);
                layoutModule.layoutTextSize(couponCheck, COUPON_ICON_TEXT_RATIO);
                layoutModule.layoutHeight(validating, VALIDATING_HEIGHT_RATIO);
            }
        });

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The view exists at this point, so a callback set before creation runs here.
        fireOnAttached();
    }

    private void fireOnAttached() {
        if (onAttached != null) {
            // Cleared before the call, so the same callback never runs twice.
            SimpleCallback callback = onAttached;
            onAttached = null;
            callback.call();
        }
    }

    // Items =================================================================

    /**
     * Holds the views of one cart item row.
     */
    private static class ItemViews {
        CNTextView name;
        StrikeThrough strike;
        CNTextView options;
        AmountView quantity;
        MenuPriceTag price;
    }

    private View createItemView(final ICNItem item, int index) {
        final View row = inflater.inflate(R.layout.menu_cart_item, itemsList, false);
        // Index 0 gets the even colour, 1 the odd one, and so on.
        row.setBackgroundColor(getResources().getColor(index % 2 == 0 ? R.color.menu_child_even : R.color.menu_child_odd));

        final ItemViews views = new ItemViews();
        views.name = (CNTextView) row.findViewById(R.id.menu_cart_item_name);
        views.strike = (StrikeThrough) row.findViewById(R.id.menu_cart_item_strike);
        views.options = (CNTextView) row.findViewById(R.id.menu_cart_item_options);
        views.quantity = (AmountView) row.findViewById(R.id.menu_cart_item_qty);
        views.price = (MenuPriceTag) row.findViewById(R.id.menu_cart_item_price);
        final CNIcon minus = (CNIcon) row.findViewById(R.id.menu_cart_item_minus);
        final CNIcon plus = (CNIcon) row.findViewById(R.id.menu_cart_item_plus);
        final View text = row.findViewById(R.id.menu_cart_item_text);

        views.name.setText(item.getName());

        String options = getOptionsText(item);
        // With no size shown and no options, the options line is hidden.
        if (options.length() == 0) {
            views.options.setVisibility(View.GONE);
        } else {
            views.options.setText(options);
        }

        views.price.alignTextRight(true);
        // The initial strike state is set without animation; changeQuantity animates later
        // changes.
        views.strike.setIsStriked(item.getQuantity() == 0);
        bindQuantity(item, views);

        // In read-only mode the buttons are hidden and no listeners are attached.
        if (readOnly) {
            minus.setVisibility(View.GONE);
            plus.setVisibility(View.GONE);
        } else {
            minus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    changeQuantity(item, views, -1);
                }
            });
            plus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    changeQuantity(item, views, 1);
                }
            });
        }

        layoutModule.onReady(new SimpleCallback() {
            @Override
            public void call() {
                layoutModule.layoutPaddingLeft(row, SIDE_PAD_RATIO);
                layoutModule.layoutPaddingRight(row, SIDE_PAD_RATIO);
                layoutModule.layoutMarginTop(text, ITEM_MARGIN_RATIO);
                layoutModule.layoutMarginBottom(text, ITEM_MARGIN_RATIO);
                layoutModule.layoutTextSize(views.name, ITEM_NAME_TEXT_RATIO);
                layoutModule.layoutTextSize(views.options, ITEM_OPTIONS_TEXT_RATIO);
                layoutModule.layoutTextSize(minus, QTY_ICON_TEXT_RATIO);
                layoutModule.layoutTextSize(plus, QTY_ICON_TEXT_RATIO);
                layoutModule.layoutMarginRight(minus, QTY_ICON_MARGIN_RATIO);
                layoutModule.layoutMarginLeft(plus, QTY_ICON_MARGIN_RATIO);
                layoutModule.layoutWidth(views.quantity, QTY_WIDTH_RATIO);
                layoutModule.layoutHeight(views.quantity, QTY_HEIGHT_RATIO);
                layoutModule.layoutTextSize(views.quantity, QTY_TEXT_RATIO);
                // The price tag gets the same sizing as the totals amounts.
                layoutPriceTag(views.price);
            }
        });

        return row;
    }

    /**
     * @return the item's size (when it has several) and options, comma separated
     */
    private String getOptionsText(ICNItem item) {
        StringBuilder builder = new StringBuilder();

        // The size is listed only when the item asks for it and has one; for example, size "Large"
        // with options "Cheese" and "Bacon" gives "Large, Cheese, Bacon", and without the size
        // "Cheese, Bacon".
        if (item.needsToShowSize() && item.getSize() != null) {
            builder.append(item.getSize().getName());
        }

        ICNOption[] options = item.getOptions();
        if (options != null) {
            for (ICNOption option : options) {
                if (builder.length() > 0) {
                    builder.append(", ");
                }
                builder.append(option.getName());
            }
        }

        return builder.toString();
    }

    /**
     * @return the price of one item: its size plus its options
     */
    private double getUnitPrice(ICNItem item) {
        // With no size the base is 0, so only options count; for example, size 8.50 plus options
        // 1.00 and 0.50 gives 10.00.
        double price = item.getSize() != null ? item.getSize().getPrice() : 0.0;

        ICNOption[] options = item.getOptions();
        if (options != null) {
            for (ICNOption option : options) {
                price += option.getPrice();
            }
        }

        return price;
    }

    /**
     * Shows the item's quantity and price; an item taken down to none is struck through.
     */
    private void bindQuantity(ICNItem item, ItemViews views) {
        int quantity = item.getQuantity();

        views.quantity.setText("" + quantity);
        // For example, a unit price of 10.00 at quantity 3 shows 30.00; at quantity 0 it shows
        // 10.00, struck through, instead of zero.
        views.price.setPrice(getUnitPrice(item) * (quantity > 0 ? quantity : 1));
        views.price.setStrikeThrough(quantity == 0);
    }

    /**
     * Changes the item's quantity through the item itself, which tells the cart.
     */
    private void changeQuantity(ICNItem item, ItemViews views, int change) {
        int quantity = item.getQuantity() + change;
        // Minus at quantity 0 does nothing; no upper bound is checked here.
        if (quantity < 0) {
            return;
        }

        item.setQuantity(quantity);
        bindQuantity(item, views);

        // The strike animation runs after the price is redrawn, so both reflect the new quantity.
        if (quantity == 0) {
            views.strike.strike(STRIKE_DURATION);
        } else {
            views.strike.unStrike(STRIKE_DURATION);
        }

        // The total callback always fires before the quantity callback.
        if (onCartTotalChange != null) {
            onCartTotalChange.onCartTotalChange();
        }
        if (onQuantityChange != null) {
            onQuantityChange.onQuantityChange();
        }
    }

    // Coupon ================================================================

    private void setupCoupon(View view, BaseActivity activity) {
        // In read-only mode the coupon row is hidden and never gets a listener.
        if (readOnly) {
            view.findViewById(R.id.menu_cart_coupon_wrapper).setVisibility(View.GONE);
            return;
        }

        CharSequence coupon = activity.getAppCart().getCoupon();
        // The field starts with the cart's current coupon, if any.
        if (coupon != null) {
            couponField.setText(coupon);
        }

        couponField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Only the Done action is handled; returning false for others lets default
                // handling continue.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    InputMethodManager imm = (InputMethodManager) textView.getContext()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    // The keyboard is hidden and focus cleared before the coupon is reported.
                    imm.hideSoftInputFromWindow(textView.getWindowToken(), 0);
                    couponField.clearFocus();
                    onCouponEntered();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Reports the coupon when it differs from the cart's.
     */
    private void onCouponEntered() {
        CharSequence current = ((BaseActivity) getActivity()).getAppCart().getCoupon();
        String entered = couponField.getText().toString().trim();

        // The trimmed text is compared with the cart's coupon, null counting as empty; for
        // example, " SAVE " against a cart coupon of "SAVE" matches and reports nothing, as does
        // an empty field when the cart has no coupon.
        if (!entered.equals(current == null ? "" : current.toString()) && onCouponChange != null) {
            onCouponChange.onCouponChange(couponField, couponCheck);
        }
    }

    // Totals ================================================================

    /**
     * Shows the validated totals with the buy buttons below the items, or removes them
     * when there are none.
     */
    public void setupSubtotalFields(CNShoppingCartTotals totals) {
        // Called before the view exists, this does nothing.
        if (totalsContainer == null) {
            return;
        }

        // Earlier totals are removed first, so repeated validation never stacks them; null totals
        // leave the section empty.
        totalsContainer.removeAllViews();
        if (totals == null) {
            return;
        }

        View totalsView = inflater.inflate(R.layout.menu_cart_totals, totalsContainer, false);
        LinearLayout rows = (LinearLayout) totalsView.findViewById(R.id.mc_totals_rows);

        // Row order is subtotal, each fee in the order given, tip, and total last.
        addTotalRow(rows, getResources().getString(R.string.mc_subtotal), totals.getSubTotal(), false);
        for (CNShoppingCartTotals.CNShoppingCartValidationFee fee : totals.getFees()) {
            addTotalRow(rows, fee.getName(), fee.getPrice(), false);
        }
        // A tip of zero or less gets no row.
        if (totals.getAdditionalTip() > 0) {
            addTotalRow(rows, getResources().getString(R.string.mc_tip), totals.getAdditionalTip(), false);
        }
        addTotalRow(rows, getResources().getString(R.string.mc_total), totals.getTotal(), true);

        totalsContainer.addView(totalsView);

        final View regular = totalsView.findViewById(R.id.mc_buy_with_regular_flow);
        final CNTextView regularText = (CNTextView) totalsView.findViewById(R.id.mc_buy_regular_text);
        final View google = totalsView.findViewById(R.id.mc_buy_with_google_button);
        final CNTextView googleText = (CNTextView) totalsView.findViewById(R.id.mc_buy_google_text);
        layoutModule.onReady(new SimpleCallback() {
            @Override
            public void call() {
                layoutModule.layoutHeight(regular, BUY_BUTTON_HEIGHT_RATIO);
                layoutModule.layoutTextSize(regularText, BUY_BUTTON_TEXT_RATIO);
                layoutModule.layoutTracking(regularText, BUY_BUTTON_TRACKING_RATIO);
                layoutModule.layoutHeight(google, BUY_BUTTON_HEIGHT_RATIO);
                layoutModule.layoutTextSize(googleText, BUY_BUTTON_TEXT_RATIO);
                layoutModule.layoutTracking(googleText, BUY_BUTTON_TRACKING_RATIO);
            }
        });
    }

    private void addTotalRow(LinearLayout rows, CharSequence label, double amount, boolean isTotal) {
        final View row = inflater.inflate(R.layout.menu_cart_total_row, rows, false);
        final CNTextView labelView = (CNTextView) row.findViewById(R.id.mc_total_label);
        final MenuPriceTag amountView = (MenuPriceTag) row.findViewById(R.id.mc_total_amount);

        labelView.setText(label);
        // Only the total row uses the bold condensed font, for both label and amount.
        if (isTotal) {
            labelView.setCustomTypeface(CustomFonts.BERNINASANS_CONDENSED_BOLD);
            amountView.setCustomTypeface(CustomFonts.BERNINASANS_CONDENSED_BOLD);
        }
        amountView.alignTextRight(true);
        amountView.setPrice(amount);

        // The row is added before its sizing callback is queued, so the callback always finds it
        // attached.
        rows.addView(row);

        layoutModule.onReady(new SimpleCallback() {
            @Override
            public void call() {
                layoutModule.layoutPaddingLeft(row, SIDE_PAD_RATIO);
                layoutModule.layoutPaddingRight(row, SIDE_PAD_RATIO);
                layoutModule.layoutHeight(row, TOTAL_ROW_HEIGHT_RATIO);
                layoutModule.layoutTextSize(labelView, TOTAL_TEXT_RATIO);
                layoutPriceTag(amountView);
            }
        });
    }

    /**
     * Must run inside a layout module ready callback; the dollar separator uses the cents text
     * size.
     */
    private void layoutPriceTag(MenuPriceTag priceTag) {
        layoutModule.layoutHeight(priceTag, TAG_HEIGHT_RATIO);
        layoutModule.layoutWidth(priceTag, TAG_WIDTH_RATIO);
        priceTag.setDollarSignSize(layoutModule.calcHeightPixels(TAG_SIGN_TEXT_RATIO));
        priceTag.setDollarTextSize(layoutModule.calcHeightPixels(TAG_DOLLAR_TEXT_RATIO));
        priceTag.setCentsTextSize(layoutModule.calcHeightPixels(TAG_CENTS_TEXT_RATIO));
        priceTag.setDollarSeperatorSize(layoutModule.calcHeightPixels(TAG_CENTS_TEXT_RATIO));
    }

    // Getters & Setters =====================================================

    public void setDatasource(ICNItem[] datasource) {
        // Null means the activity's cart is shown; a later call does not change rows already
        // built.
        this.datasource = datasource;
    }

    public void setReadOnlyMode(boolean readOnly) {
        this.readOnly = readOnly;
    }

    public void setOnCartTotalChange(OnCartTotalChange onCartTotalChange) {
        this.onCartTotalChange = onCartTotalChange;
    }

    public void setOnQuantityChange(OnQuantityChange onQuantityChange) {
        this.onQuantityChange = onQuantityChange;
    }

    public void setOnCouponChange(OnCouponChange onCouponChange) {
        this.onCouponChange = onCouponChange;
    }

    /**
     * The callback runs once the fragment has its view; at once if it already has.
     */
    public void setOnAttached(SimpleCallback onAttached) {
        // Replaces any pending callback, so only the last one set before the view exists will run.
        this.onAttached = onAttached;
        if (getView() != null) {
            fireOnAttached();
        }
    }
}
