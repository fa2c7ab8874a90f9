/*
 * Builds and drives one collapsible option row of an item-details screen, keeping the row's open
 * state, the shopping-cart item's selections for the option and the displayed price in step. The
 * constructor inflates the row. It opens the row at once for a required option (minimum quantity
 * above zero) or when the cart item already holds values for it; otherwise it makes the title
 * tappable to toggle the row. Opening and closing go through a CLOSED, OPENING, OPEN, CLOSING
 * state machine. Options with several values animate and report to a CellChangedListener after
 * layout, while an option with a single value adds or removes that value from the cart directly.
 * Choices made in the MenuItemOptionPicker dialog come back through OnOptionSelected to refresh
 * the selection box, price and description.
 */
package com.garrero.jimmysbackyardbbq.view.component;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrero.jimmysbackyardbbq.R;
import com.garrero.jimmysbackyardbbq.config.StringFormats;
import com.garrero.jimmysbackyardbbq.model.CNMenuItemOption;
import com.garrero.jimmysbackyardbbq.model.CNMenuItemOptionType;
import com.garrero.jimmysbackyardbbq.model.CNMenuItemOptionValue;
import com.garrero.jimmysbackyardbbq.model.CNShoppingCartItem;
import com.garrero.jimmysbackyardbbq.model.CNShoppingCartItemOption;
import com.garrero.jimmysbackyardbbq.util.DrawerState;
import com.garrero.jimmysbackyardbbq.util.ViewUtil;
import com.garrero.jimmysbackyardbbq.util.animation.AnimUtil;
import com.garrero.jimmysbackyardbbq.view.adapters.ExpandableListItemAdapter;
import com.garrero.jimmysbackyardbbq.view.customdraw.SelectionBox;
import com.garrero.jimmysbackyardbbq.view.mainscreens.ItemDetailsActivity;
import com.garrero.jimmysbackyardbbq.view.modal.MenuItemOptionPicker;
import com.garrero.jimmysbackyardbbq.view.module.LayoutModule;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;

import java.util.ArrayList;

public class ItemDetailsOption {
    /**
     * Milliseconds for both the expand and the collapse animation of the hidden content.
     */
    private static final long EXPAND_DURATION = 120;

    /**
     * Told with the row's root view once the hidden content has been laid out after an expand or
     * collapse; only options with more than one value trigger these calls.
     */
    public interface CellChangedListener {
        void onOpen(View cellView);

        void onClose(View cellView);
    }

    /**
     * Gates every transition: openHiddenContent acts only in CLOSED and closeHiddenContent only in
     * OPEN, so taps that arrive during OPENING or CLOSING are ignored.
     */
    private DrawerState optionState = DrawerState.CLOSED;

    private View view;

    private Context context;

    private CNMenuItemOption option;
    private CNShoppingCartItem cartItem;

    /**
     * True when the option's minimum quantity is above zero; such a row opens in the constructor
     * and its title is never made clickable, so a tap cannot close it.
     */
    private boolean isRequired;

    private ItemDetailsActivity.PriceChangeListener priceChangeListener;

    private int titleSelectedColor;
    private int titleUnselectedColor;

    private ViewGroup titleGroup;
    private TextView optionIcon;
    private View checkOpen;
    private TextView optionTitle;
    private TextView optionPrice;
    private TextView optionDescriptionTitle;
    private TextView optionDescription;
    private RelativeLayout optionHiddenContent;
    private SelectionBox selectBox;

    private FragmentManager fragmentManager;

    private LayoutModule m;
    private CellChangedListener cellChangedListener;

    /**
     * The price listener must be non-null and assigned before the open calls below, since
     * openHiddenContent notifies it without a null check.
     */
    public ItemDetailsOption(final CNMenuItemOption option,
            CNShoppingCartItem cartItem, final Context context,
            LayoutInflater inflater, ViewGroup container,
            FragmentManager fragmentManager, LayoutModule m,
            ItemDetailsActivity.PriceChangeListener priceChangeListener) {
        isRequired = false;
        this.cartItem = cartItem;
        this.context = context;
        this.option = option;
        this.fragmentManager = fragmentManager;
        this.m = m;
        this.priceChangeListener = priceChangeListener;
        titleUnselectedColor = context.getResources().getColor(
                R.color.menu_item_option_title_inactive);
        titleSelectedColor = context.getResources().getColor(
                R.color.menu_item_option_title_active);

        // Inflated with attachToRoot false: the container only supplies layout params, and the
        // caller adds getView() to its own hierarchy.
        view = inflater.inflate(R.layout.item_details_option, container, false);
        titleGroup = (ViewGroup) view
                .findViewById(R.id.menu_item_option_title_wrapper);
        optionIcon = (TextView) view.findViewById(R.id.menu_item_option_icon);
        checkOpen = view.findViewById(R.id.menu_item_check_opened);
        optionTitle = (TextView) view.findViewById(R.id.menu_item_option_title);

        optionPrice = (TextView) view
                .findViewById(R.id.menu_item_option_price);

        optionDescription = (TextView) view
                .findViewById(R.id.menu_item_option_description);

        optionDescriptionTitle = (TextView) view
                .findViewById(R.id.menu_item_option_desc_title);

        optionHiddenContent = (RelativeLayout) view
                .findViewById(R.id.menu_item_option_hidden_content);


        selectBox = (SelectionBox) view.findViewById(R.id.menu_item_option_selection_box);


        if (option.getMinQty() > 0) {
            // The leading asterisk marks a required option in the title.
            optionTitle.setText("* " + option.getCategory());
            isRequired = true;
        } else {
            optionTitle.setText(option.getCategory());
        }


        // Optional rows toggle on title taps; required rows open immediately and stay open.
        if (!isRequired) {
            titleGroup.setOnClickListener(new ContainerOnClickListener());
            titleGroup.setClickable(true);
        } else {
            titleGroup.setClickable(false);
            openHiddenContent();
        }

        // Open the option and restore its selection if the cart item already has values for it
        for (CNShoppingCartItemOption i : this.cartItem.getOptions()) {
            if (i.getParentOptionID().equals(option.getId())) {
                // Opening first matters: openHiddenContent resets the selection box through
                // initOpenData, and restoreSelectedOption then overwrites it with the stored
                // choices. For a required row opened above, this call does nothing because the
                // state is no longer CLOSED.
                openHiddenContent();
                restoreSelectedOption(this.cartItem.getOptionsWithParentId(option.getId()));
                break;
            }
        }

        // If there is only one option
        if (option.getValues().length == 1) {
            // A single value needs no picker; openHiddenContent adds that value to the cart
            // itself.
            selectBox.setVisibility(View.GONE);
        } else {
            selectBox.setOnClickListener(new SelectBoxOnClickListener());
        }

    }


    public View getView() {
        return view;
    }

    /**
     * Shows selections already stored in the cart item: null leaves the views untouched, otherwise
     * it fills the price, selection text and description the same way setSelectedOption does for
     * picker values.
     */
    private void restoreSelectedOption(final ArrayList<CNShoppingCartItemOption> options) {
        if (options == null) {
            return;
        }

        // Sum of all selected prices; for example 0.50 and 1.25 give 1.75, while an all-zero sum
        // blanks the price label instead of showing a zero surcharge.
        double additionalCost = 0;
        for (CNShoppingCartItemOption o : options) {
            additionalCost += o.getPrice();
        }

        if (additionalCost > 0) {
            optionPrice.setText(StringFormats
                    .formatAdditivePrice(additionalCost));
        } else {
            optionPrice.setText("");
        }


        selectBox.setText(MenuItemOptionPicker.joinCartOptions(options));

        // The description shows only for exactly one selection with non-empty text; several
        // selections or a blank description hide both description views.
        if (options.size() == 1
                && options.get(0).getDescription() != null
                && options.get(0).getDescription().length() > 0) {
            optionDescription.setText(options.get(0).getDescription());
            optionDescriptionTitle.setVisibility(View.VISIBLE);
            optionDescription.setVisibility(View.VISIBLE);
        } else {
            optionDescriptionTitle.setVisibility(View.GONE);
            optionDescription.setVisibility(View.GONE);
        }

    }

    /**
     * Displays values chosen in the picker; a null list is treated as empty, which blanks the
     * price and hides the description.
     */
    private void setSelectedOption(ArrayList<CNMenuItemOptionValue> values) {
        if (values == null) {
            values = new ArrayList<CNMenuItemOptionValue>();
        }

        double additionalCost = 0;
        for (CNMenuItemOptionValue v : values) {
            additionalCost += v.getPrice();
        }

        if (additionalCost > 0) {
            optionPrice.setText(StringFormats
                    .formatAdditivePrice(additionalCost));
        } else {
            optionPrice.setText("");
        }


        selectBox.setText(MenuItemOptionPicker.join(values));

        if (values.size() == 1
                && values.get(0).getDescription() != null
                && values.get(0).getDescription().length() > 0) {
            optionDescription.setText(values.get(0).getDescription());
            optionDescriptionTitle.setVisibility(View.VISIBLE);
            optionDescription.setVisibility(View.VISIBLE);
        } else {
            optionDescriptionTitle.setVisibility(View.GONE);
            optionDescription.setVisibility(View.GONE);
        }

    }

    /**
     * Resets the selection box to the default prompt each time the row opens; in the
     * multi-selection branch, setSelectedOption with an empty list also clears the price and hides
     * the description.
     */
    private void initOpenData() {
        if (option.getType() == CNMenuItemOptionType.SINGLE_SELECTION) {
            selectBox.setText(context.getResources().getString(R.string.mp_multi_default));
            optionDescription.setVisibility(View.GONE);
            optionDescriptionTitle.setVisibility(View.GONE);
        } else { // Multi-selection
            selectBox.setText(context.getResources().getString(R.string.mp_multi_default));
            setSelectedOption(new ArrayList<CNMenuItemOptionValue>());
        }
    }

    /**
     * Runs only from CLOSED. With several values the content expands and the state reaches OPEN
     * when the animation ends; with zero or one value the state becomes OPEN at once.
     */
    private void openHiddenContent() {
        if (optionState == DrawerState.CLOSED) {
            optionState = DrawerState.OPENING;

            initOpenData();

            AnimUtil.animateViewColor("textColor", titleUnselectedColor,
                    titleSelectedColor, optionTitle, 200);

            optionState = DrawerState.OPENING;

            if (option.getValues().length > 1) {
                optionHiddenContent.setVisibility(View.VISIBLE);
                // Undoes the fade to zero applied by closeHiddenContent, or a reopened row would
                // show an invisible selection box.
                ViewHelper.setAlpha(selectBox, 1f);
                ValueAnimator valueAnim = ExpandableListItemAdapter.ExpandCollapseHelper
                        .animateExpanding(optionHiddenContent);
                valueAnim.setDuration(EXPAND_DURATION);
                valueAnim.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        optionState = DrawerState.OPEN;
                        selectBox.getLayoutParams().height = m.calcHeightPixels(0.10036496f);
                        selectBox.requestLayout();
                        // Back to WRAP_CONTENT after the animation, so later changes to the
                        // description or selection text can resize the content.
                        optionHiddenContent.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        optionHiddenContent.requestLayout();
                        // One-shot listener: it removes itself on the first layout pass, so onOpen
                        // fires once and only after the new sizes are known.
                        optionHiddenContent.getViewTreeObserver()
                                .addOnGlobalLayoutListener(
                                        new ViewTreeObserver.OnGlobalLayoutListener() {
                                            @Override
                                            public void onGlobalLayout() {
                                                ViewUtil.removeGlobalLayoutListener(optionHiddenContent, this);
                                                if (cellChangedListener != null) {
                                                    cellChangedListener.onOpen(view);
                                                }
                                            }
                                        });
                    }
                });
            } else {
                optionState = DrawerState.OPEN;

                if (option.getValues().length == 1) {
                    // With exactly one value there is nothing to choose, so that value goes
                    // straight into the cart and its name replaces the category in the title; its
                    // price is shown only when above zero.
                    cartItem.addOption(option.getValues()[0], option);
                    double additionalCost = option.getValues()[0].getPrice();
                    if (additionalCost > 0) {
                        optionPrice.setText(StringFormats
                                .formatAdditivePrice(additionalCost));
                    }

                    optionTitle.setText(option.getValues()[0].getName());
                }
            }

            // Called on every open, so the total reflects any value added just above.
            priceChangeListener.onPriceChange();

            optionIcon.setText(context.getResources().getString(
                    R.string.icon_check));
            toggleIcon(true);
        }
    }

    /**
     * Runs only from OPEN, so a row still opening cannot be closed. Both branches remove every
     * cart value for this option and clear the price before notifying the price listener; with
     * several values this waits until the collapse animation ends.
     */
    private void closeHiddenContent() {
        if (optionState == DrawerState.OPEN) {
            optionState = DrawerState.CLOSING;

            AnimUtil.animateViewColor("textColor", titleSelectedColor,
                    titleUnselectedColor, optionTitle, 200);

            optionIcon.setText("");
            toggleIcon(false);


            if (option.getValues().length > 1) {
                // Fades the selection box over 125 ms while the content collapses over
                // EXPAND_DURATION.
                AnimUtil.animateAlpha(selectBox, 0f, 125);
                ValueAnimator valueAnim = ExpandableListItemAdapter.ExpandCollapseHelper
                        .animateCollapsing(optionHiddenContent);
                valueAnim.setDuration(EXPAND_DURATION);
                valueAnim.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        optionHiddenContent.setVisibility(View.GONE);
                        optionState = DrawerState.CLOSED;

                        cartItem.removeAllOptionsFor(option);
                        optionPrice.setText("");
                        priceChangeListener.onPriceChange();

                        // Same one-shot pattern as on opening, reporting onClose after the
                        // collapsed layout.
                        optionHiddenContent.getViewTreeObserver()
                                .addOnGlobalLayoutListener(
                                        new ViewTreeObserver.OnGlobalLayoutListener() {
                                            @Override
                                            public void onGlobalLayout() {
                                                ViewUtil.removeGlobalLayoutListener(optionHiddenContent, this);
                                                if (cellChangedListener != null) {
                                                    cellChangedListener.onClose(view);
                                                }
                                            }
                                        });
                    }
                });
            } else {
                optionHiddenContent.setVisibility(View.GONE);
                optionState = DrawerState.CLOSED;

                cartItem.removeAllOptionsFor(option);
                optionPrice.setText("");
                // Undoes the title swap to the single value's name made on opening.
                optionTitle.setText(option.getCategory());

                priceChangeListener.onPriceChange();
            }

        }
    }

    /**
     * Showing resets both views to transparent and fades them in over 200 ms; hiding only fades
     * them out, leaving them VISIBLE at zero alpha.
     */
    public void toggleIcon(boolean show) {
        if (show) {
            optionIcon.setVisibility(View.VISIBLE);
            ViewHelper.setAlpha(optionIcon, 0);
            AnimUtil.animateAlpha(optionIcon, 1, 200);

            checkOpen.setVisibility(View.VISIBLE);
            ViewHelper.setAlpha(checkOpen, 0);
            AnimUtil.animateAlpha(checkOpen, 1, 200);
        } else {
            AnimUtil.animateAlpha(optionIcon, 0, 200);
            AnimUtil.animateAlpha(checkOpen, 0, 200);
        }
    }

    public void setPriceChangeListener(ItemDetailsActivity.PriceChangeListener priceChangeListener) {
        this.priceChangeListener = priceChangeListener;
    }

    public void setCellOpenedListener(CellChangedListener cellOpenedListener) {
        this.cellChangedListener = cellOpenedListener;
    }

    /**
     * Picker callback: refreshes the box, price and description from the chosen values, then asks
     * the price listener, if one is set, to recompute the total.
     */
    private class OnOptionSelected implements
            MenuItemOptionPicker.OnOptionSelected {
        public OnOptionSelected() {
        }

        @Override
        public void setData(ArrayList<CNMenuItemOptionValue> values) {
            setSelectedOption(values);
            if (priceChangeListener != null) {
                priceChangeListener.onPriceChange();
            }
        }
    }

    /**
     * Attached only to optional rows; a tap while a transition is animating matches neither check
     * and does nothing.
     */
    private class ContainerOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (optionState == DrawerState.CLOSED) {
                openHiddenContent();
            } else if (optionState == DrawerState.OPEN) {
                closeHiddenContent();
            }
        }
    }

    /**
     * Each tap builds a new picker dialog preloaded with the current cart selections for this
     * option.
     */
    private class SelectBoxOnClickListener implements View.OnClickListener {
        public static final String SHOW_OPTIONS = "ShowOptions";
        /**
         * Reused across taps and cleared before each fill, so selections from an earlier tap do
         * not carry into the next picker.
         */
        private ArrayList<CNMenuItemOptionValue> selectionBuffer;

        public SelectBoxOnClickListener() {
            selectionBuffer = new ArrayList<CNMenuItemOptionValue>();
        }

        @Override
        public void onClick(View view) {
            MenuItemOptionPicker optionPicker = new MenuItemOptionPicker();
            optionPicker.setOptions(option);

            selectionBuffer.clear();
            cartItem.getSelectedOptionFor(option, selectionBuffer);

            optionPicker.setOnOptionSelected(new OnOptionSelected());
            optionPicker.setSelected(selectionBuffer);
            optionPicker.setCartItem(cartItem);
            // SHOW_OPTIONS is the fragment tag for the dialog.
            optionPicker.show(fragmentManager, SHOW_OPTIONS);
        }
    }
}
