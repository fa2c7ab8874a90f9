/*
 * Lets the user set the order's tip, either as a dollar amount or as a percentage of the cart's
 * pre-discount subtotal (or its subtotal when that is not positive), then writes the result back
 * to the shared cart totals. Each amount is kept as a digit string with an implied decimal point;
 * number-pad keys append or remove digits, and parseAmountAndSetText turns the active string into
 * a float and recomputes the other side so both displays stay in step. A switch and two tappable
 * backgrounds choose which side the keypad edits, and four quick buttons apply a preset percentage
 * and close at once. Every exit path (back arrow, system back, done key, quick button) goes
 * through complete, which stores the tip, records whether a percentage was used and finishes the
 * activity.
 */
package com.garrero.jimmysbackyardbbq.view.mainscreens;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrero.jimmysbackyardbbq.R;
import com.garrero.jimmysbackyardbbq.config.Icon;
import com.garrero.jimmysbackyardbbq.config.TactileColors;
import com.garrero.jimmysbackyardbbq.controller.AnalyticHooks;
import com.garrero.jimmysbackyardbbq.controller.app.AppDataController;
import com.garrero.jimmysbackyardbbq.controller.app.AppShoppingCartController;
import com.garrero.jimmysbackyardbbq.model.CNOrderType;
import com.garrero.jimmysbackyardbbq.model.CNShoppingCartTotals;
import com.garrero.jimmysbackyardbbq.util.DisplayUtil;
import com.garrero.jimmysbackyardbbq.util.TactileUtil;
import com.garrero.jimmysbackyardbbq.util.animation.AnimUtil;
import com.garrero.jimmysbackyardbbq.view.adapters.TipCalculatorNumPadAdapter;
import com.garrero.jimmysbackyardbbq.view.component.NumberPadGrid;
import com.garrero.jimmysbackyardbbq.view.customdraw.GridLines;
import com.garrero.jimmysbackyardbbq.view.customdraw.SwitchView;
import com.garrero.jimmysbackyardbbq.view.customdraw.WavyDivider;
import com.garrero.jimmysbackyardbbq.view.extension.CNIcon;
import com.garrero.jimmysbackyardbbq.view.extension.CNTextView;
import com.garrero.jimmysbackyardbbq.view.module.LayoutModule;
import com.nineoldandroids.view.ViewHelper;

import java.util.Locale;

public class TipCalculatorActivity extends BaseActivity {

    public static final float SYMBOL_TEXT_RATIO 		= 0.045f;
    protected static final long CLICK_DURATION = 700;
    private static final int DOLLARS_DECIMAL_PLACES     = 2;
    /**
     * Because the dollar string has two implied decimals, a value such as 5 cents only reaches the
     * float as 0.05 after dividing by 10 to the power DOLLARS_DECIMAL_PLACES.
     */
    private static final int DOLLARS_MIN_NUM_PLACES		= 1;		// min places is always 1 greater than decimal places
    private static final int PERCENTAGE_DECIMAL_PLACES  = 1;
    private static final int PERCENTAGE_MIN_NUM_PLACES  = 2;
    private static final String DECIMAL_POINT           = ".";
    /**
     * Digit entry is refused once a digit string is longer than this, so with the check in
     * setAmount a string can grow to six digits, e.g. "123456" meaning 1234.56 dollars.
     */
    private static final int MAX_NUM_PLACES = 5;
    private static final long SWITCH_DURATION = 250;

    /**
     * These ratios are passed to the LayoutModule in onLayoutReady to size views relative to the
     * screen instead of fixed pixels.
     */
    private static final float SWITCH_WIDTH = 0.234375f;
    private static final float SWITCH_HEIGHT = 0.0729927f;

    private static final float TOP_HEIGHT = 0.15237226f;
    private static final float AMOUNT_TEXT_RATIO = 0.09f;
    private static final float AMOUNT_SIGN_RATIO = 0.06f;
    private static final float SUBTITLE_TOP = 0.041970804f;
    private static final float SUBTITLE_RATIO = 0.03010949f;
    private static final float SUBTITLE_BOT = 0.03649635f;
    private static final float QUICK_WIDTH_RATIO = 0.1875f;
    private static final float QUICK_SIGN_RATIO = 0.028512774f;
    private static final float QUICK_TEXT_RATIO = 0.045620438f;
    private static final float QUICK_BOT = 0.031021899f;

    public static final float NUMBER_TEXT_RATIO = 0.05018248f;

    private CNShoppingCartTotals totals;
    /**
     * Decides in complete whether a percentage tip is stored on the cart; it follows the last
     * action, so entering dollars after a percentage clears it.
     */
    private boolean usedPercentage = false;

    private enum Mode {
        DOLLARS, PERCENTAGE
    }
    private Mode mode = Mode.DOLLARS;

    /**
     * Digit strings without a decimal point: "600" in dollars means 6.00 and "150" in percentage
     * means 15.0 percent.
     */
    private String dollarsAmount = "0";
    private String percentageAmount = "0";
    /**
     * The base every percentage is taken from; a value of zero switches off all percentage
     * arithmetic.
     */
    private float tipableTotal;
    /**
     * Parsed values of the digit strings; dollarsF is what complete compares with and stores as
     * the tip.
     */
    private float dollarsF;
    private float percentageF;
    private String dollarFormat;
    private String percentFormat;

    private TextView dollars;
    private TextView percentage;

    private NumberPadGrid numberPad;
    private GridLines gridLines;

    private CNIcon leftIcon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.enter_right, R.anim.exit_left);

        getLayoutInflater().inflate(R.layout.tip_calculator_activity, baseContent);

        // With the constants this gives "%1.2f" for dollars and "%2.1f" for percentages, so 6
        // prints as "6.00" and 15 as "15.0".
        dollarFormat = "%1." + DOLLARS_DECIMAL_PLACES + "f";
        percentFormat = "%" + PERCENTAGE_MIN_NUM_PLACES + "." + PERCENTAGE_DECIMAL_PLACES + "f";

        dollars = (TextView) findViewById(R.id.tc_dollars);
        percentage = (TextView) findViewById(R.id.tc_percent);

        totals = AppShoppingCartController.getInstance().getTotals();
        // A positive pre-discount subtotal is preferred so the tip is based on the amount before
        // discounts.
        if(totals.getPreDiscountSubTotal() > 0){
            tipableTotal = (float)totals.getPreDiscountSubTotal();     // convert to float
        }else{
            tipableTotal = (float)totals.getSubTotal();
        }
        // Turns the stored tip into the digit-string form: 3.5 becomes "3.50", then "350"; a zero
        // tip becomes "0.00", then "000", and the regex strips leading zeros while keeping at
        // least one character, leaving "0".
        dollarsAmount = String.format(Locale.US, dollarFormat, totals.getAdditionalTip()).replace(DECIMAL_POINT, "").replaceFirst("^0+(?=.)", "");
        // Parsing in dollar mode also fills the percentage side, so both displays show the saved
        // tip on entry.
        parseAmountAndSetText(dollarsAmount, Mode.DOLLARS);

        title.setText(R.string.tip_title);
        title.setTextColor(getResources().getColor(R.color.menu_title_dark));
        titleBar.setBackgroundColor(getResources().getColor(R.color.menu_title_light));
        titleDivider.setColor(getResources().getColor(R.color.menu_title_light));
        titleDivider.setDrawBg(true);
        titleDivider.setDrawTrim(false);
        titleDivider.setVisibility(View.VISIBLE);
        WavyDivider bottomDivider = (WavyDivider) findViewById(R.id.tc_divider);
        ViewHelper.setTranslationY(bottomDivider, 1);

        // set up back button
        leftIcon = new CNIcon(getApplicationContext());
        leftIcon.setTextColor(getResources().getColor(R.color.menu_title_dark));
        leftIcon.getTactileTextModule().setIdleColor(leftIcon.getCurrentTextColor());
        leftIcon.setIcon(Icon.BACK);
        leftIcon.setTextSize(getResources().getDimension(R.dimen.base_title_icon_size));  // save for later, call within onLayoutReady
        config.addLeftButtonView(leftIcon);
        // The back arrow saves the tip instead of discarding edits, the same as the done key.
        config.setLeftButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                complete();
            }
        });

        // Runs after each global layout pass, when the number pad has a measured height to copy
        // onto the grid lines.
        baseContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                numberPad.adjustViewsBasedOnHeightAndWidth();  // adjust specific view's heights (otherwise we get buttons that go off the screen) - call after layout ready
                // The grid lines are stretched to the number pad's height so the drawn lines cover
                // the keys.
                gridLines.getLayoutParams().height = numberPad.getHeight();
                gridLines.requestLayout();
                gridLines.setGridColor(0xFFC6C6C6);
                gridLines.setStrokeWidth(DisplayUtil.getScreenSize().y * 0);
            }});

        final TextView dollarSign = (TextView) findViewById(R.id.tc_dollar_sign);
        final TextView percentSign = (TextView) findViewById(R.id.tc_percent_sign);
        final RelativeLayout dollarBg = (RelativeLayout) findViewById(R.id.tc_selection_left);
        final RelativeLayout percentBg = (RelativeLayout) findViewById(R.id.tc_selection_right);

        final SwitchView toggler = (SwitchView) findViewById(R.id.tc_switch_percent_dollar);
        // The switch's off state means dollars and its on state means percentage; the animation
        // colors the newly chosen side as selected and the other as deselected.
        toggler.setOnSwitchChangeListener(new SwitchView.OnSwitchChangeListener() {

            @Override
            public void onSwitchChange(boolean isOn) {
                if (!isOn) {
                    mode = Mode.DOLLARS;
                    animateSwitch(dollarSign, dollars, dollarBg, percentSign, percentage, percentBg);
                    usedPercentage = false;
                }else{
                    mode = Mode.PERCENTAGE;
                    animateSwitch(percentSign, percentage, percentBg, dollarSign, dollars, dollarBg);
                    usedPercentage = true;
                }
            }
        });

        //_numpad
        numberPad = (NumberPadGrid) findViewById(R.id.tc_numpad);
        // Key presses from the adapter reach the NumPadClicked handler, which edits the digit
        // string of the current mode.
        TipCalculatorNumPadAdapter adapter = new TipCalculatorNumPadAdapter();
        adapter.setLayoutModule(getLayoutModule());
        numberPad.setAdapter(adapter, 3);
        adapter.setOnItemClicked(new NumPadClicked());

        //_grid_lines
        gridLines = (GridLines) findViewById(R.id.tc_gridlines);
        // Four rows by three columns are drawn over the keypad area.
        gridLines.setRows(4);
        gridLines.setCols(3);

        //_quick_buttons
        int [] customTipValues = new int[] {0, 0, 0, 0};
        if(AppShoppingCartController.getInstance().getOrderType() == CNOrderType.DELIVERY){
            customTipValues = AppDataController.getInstance().getSelectedRestaurant().getDeliveryCustomTipValues();
        }else if(AppShoppingCartController.getInstance().getOrderType() == CNOrderType.PICK_UP){
            customTipValues = AppDataController.getInstance().getSelectedRestaurant().getPickupCustomTipValues();
        }
        setupQuickButton((RelativeLayout) findViewById(R.id.tc_quick_10), customTipValues[0]);
        setupQuickButton((RelativeLayout) findViewById(R.id.tc_quick_15), customTipValues[1]);
        setupQuickButton((RelativeLayout) findViewById(R.id.tc_quick_20), customTipValues[2]);
        setupQuickButton((RelativeLayout) findViewById(R.id.tc_quick_25), customTipValues[3]);

        TactileUtil.setupTactileButton(dollarBg, dollarBg, TactileColors.HIT_LIGHT, false, false, false, false);
        TactileUtil.setupTactileButton(percentBg, percentBg, TactileColors.HIT_LIGHT, false, false, false, false);
        // Tapping the side already active does nothing; otherwise the switch is toggled rather
        // than setting the mode here.
        dollarBg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mode != Mode.DOLLARS) {
                    toggler.toggle();
                }
            }
        });
        percentBg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mode != Mode.PERCENTAGE) {
                    toggler.toggle();
                }
            }
        });

        // The last time they submitted a tip, if percentage was used we'll set it by default now
        if (appCart.hadPercentageLastTime()) {
            // The mode and colors are set directly, and setSwitchState only brings the switch's
            // own state in line with them.
            mode = Mode.PERCENTAGE;
            animateSwitch(percentSign, percentage, percentBg, dollarSign, dollars, dollarBg);
            toggler.setSwitchState(true);
            usedPercentage = true;
        }

    }

    @Override
    protected void onLayoutReady() {
        super.onLayoutReady();
        LayoutModule layoutModule = getLayoutModule();
        // adjust screen layout
        layoutModule.layoutTextSize(leftIcon, 0.06f);
        layoutModule.layoutHeight(R.id.tc_selection, TOP_HEIGHT);
        layoutModule.layoutTextSize(R.id.tc_dollars, AMOUNT_TEXT_RATIO);
        layoutModule.layoutTextSize(R.id.tc_dollar_sign, AMOUNT_SIGN_RATIO);
        layoutModule.layoutTextSize(R.id.tc_percent, AMOUNT_TEXT_RATIO);
        layoutModule.layoutTextSize(R.id.tc_percent_sign, AMOUNT_SIGN_RATIO);

        layoutModule.layoutWidth(R.id.tc_switch_percent_dollar, SWITCH_WIDTH);
        layoutModule.layoutHeight(R.id.tc_switch_percent_dollar, SWITCH_HEIGHT);
        layoutModule.layoutMarginTop(R.id.tc_subtitle, SUBTITLE_TOP);
        layoutModule.layoutMarginWidth(R.id.tc_subtitle, 0.0625f);
        layoutModule.layoutMarginBottom(R.id.tc_subtitle, SUBTITLE_BOT);
        layoutModule.layoutTextSize(R.id.tc_subtitle, SUBTITLE_RATIO);
        layoutModule.layoutTracking(R.id.tc_subtitle, 0.0078125f);

        layoutModule.layoutMarginLeft(R.id.tc_dollar_sign, 0.0625f);
        layoutModule.layoutMarginRight(R.id.tc_percent_sign, 0.0625f);

        // The width left after two 0.0625 side margins and four quick-button widths is split into
        // three equal gaps. If the width is 640 and the helpers give 40 and 120 pixels,
        // partialMargin is (640 - 80 - 480) / 3 = 26 after int truncation.
        int partialMargin = (int)((layoutModule.getWidth() - (2 * layoutModule.calcWidthPixels(0.0625f)) - (4 * layoutModule.calcWidthPixels(QUICK_WIDTH_RATIO))) / 3);
        layoutQuickButton(layoutModule, R.id.tc_quick_10, 0, partialMargin);
        layoutQuickButton(layoutModule, R.id.tc_quick_15, 0, partialMargin);
        layoutQuickButton(layoutModule, R.id.tc_quick_20, 0, partialMargin);
        // The last quick button gets no right margin since the three gaps only separate
        // neighbouring buttons.
        layoutQuickButton(layoutModule, R.id.tc_quick_25, 0, 0);
        layoutModule.layoutMarginBottom(R.id.tc_quick, QUICK_BOT);

    }

    /**
     * Sets margins in pixels, a square size from one width ratio, and the text sizes of the number
     * and sign inside the button.
     */
    private void layoutQuickButton(LayoutModule layoutModule, int id, int marginLeft, int marginRight) {
        layoutModule.setMarginLeft(id, marginLeft);
        layoutModule.setMarginRight(id, marginRight);
        layoutModule.layoutWidth(id, QUICK_WIDTH_RATIO);
        // Using the width ratio for the height keeps each quick button square.
        layoutModule.layoutHeightFromWidthRatio(id, QUICK_WIDTH_RATIO);
        RelativeLayout layout = (RelativeLayout) findViewById(id);
        CNTextView quickTextView = (CNTextView) layout.findViewById(R.id.tc_quick_text);
        CNTextView quickSignView = (CNTextView) layout.findViewById(R.id.tc_quick_sign);
        layoutModule.layoutTextSize(quickTextView, QUICK_TEXT_RATIO);
        layoutModule.layoutTextSize(quickSignView, QUICK_SIGN_RATIO);
    }

    /**
     * Shows the preset number on a quick button, gives it a press highlight, and on click applies
     * that value as a percentage and closes the screen.
     */
    private void setupQuickButton(RelativeLayout layout, final int amount) {
        final TextView number = (TextView) layout.findViewById(R.id.tc_quick_text);
        final TextView sign = (TextView) layout.findViewById(R.id.tc_quick_sign);
        final View bg = layout.findViewById(R.id.tc_quick_bg);
        // The highlight background starts hidden and is only shown while the button is pressed.
        ViewHelper.setAlpha(bg, 0);
        final int startTextColor = getResources().getColor(R.color.app_color_text);
        // The text color from the layout is kept so the release animation can fade back to it.
        final int endTextColor = number.getCurrentTextColor();
        number.setText("" + amount);

        // Returning true consumes every touch event, so the click listener below only runs when
        // clickIfValid fires it on ACTION_UP.
        layout.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // pressed
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    number.setTextColor(startTextColor);
                    sign.setTextColor(startTextColor);
                    ViewHelper.setAlpha(bg, 1);
                }else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    AnimUtil.animateViewColor("textColor", startTextColor, endTextColor, number, CLICK_DURATION);
                    AnimUtil.animateViewColor("textColor", startTextColor, endTextColor, sign, CLICK_DURATION);
                    AnimUtil.animateAlpha(bg, 0, CLICK_DURATION);
                }
                // potential click
                if(event.getAction() == MotionEvent.ACTION_UP){
                    TactileUtil.clickIfValid(v, event);
                }
                return true;
            }

        });

        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Appending "0" supplies the implied decimal digit, so a preset of 15 becomes
                // "150", meaning 15.0 percent.
                percentageAmount = amount + "0";
                parseAmountAndSetText(percentageAmount, Mode.PERCENTAGE);
                usedPercentage = true;
                complete();
            }
        });
    }

    /**
     * Parameters come as the sign, text and background of the newly selected side, followed by
     * those of the side being deselected.
     */
    private void animateSwitch(
            TextView selectedSign, TextView selectedText, RelativeLayout selectedBg,
            TextView deselectedSign, TextView deselectedText, RelativeLayout deselectedBg) {

        Resources res = getResources();
        int selectedSignColorStart = res.getColor(R.color.app_darkcolor_2);
        int selectedTextColorStart = res.getColor(R.color.app_color_text);
        int selectedBGColorStart = res.getColor(R.color.app_color);
        int deselectedSignColorStart = res.getColor(R.color.tip_switch_unselected_text);
        int deselectedTextColorStart = res.getColor(R.color.tip_switch_unselected_text);
        int deselectedBGColorStart = res.getColor(R.color.tip_switch_unselected_bg);

        // selectedText is for selected element
        AnimUtil.animateViewColor("textColor",
                deselectedTextColorStart, selectedTextColorStart, selectedText, SWITCH_DURATION);
        AnimUtil.animateViewColor("textColor",
                selectedTextColorStart, deselectedTextColorStart, deselectedText, SWITCH_DURATION);

        AnimUtil.animateViewColor("textColor",
                deselectedSignColorStart, selectedSignColorStart, selectedSign, SWITCH_DURATION);
        AnimUtil.animateViewColor("textColor",
                selectedSignColorStart, deselectedSignColorStart, deselectedSign, SWITCH_DURATION);

        AnimUtil.animateViewColor("backgroundColor",
                deselectedBGColorStart, selectedBGColorStart, selectedBg, SWITCH_DURATION);
        AnimUtil.animateViewColor("backgroundColor",
                selectedBGColorStart, deselectedBGColorStart, deselectedBg, SWITCH_DURATION);
    }

    /**
     * Converts one side's digit string to a float and derives the other side from it. With
     * tipableTotal 40.00 and dollar string "600", dollarsF is 6.00, percentageF is 15.0, and the
     * percentage string becomes "150".
     */
    private void parseAmountAndSetText(String amount, Mode mode) {
        if (mode == Mode.DOLLARS) {
            dollarsF = Float.parseFloat(amount);
            // Shifts the implied decimal point into place: 600 / 10^2 = 6.00.
            dollarsF = (float) (dollarsF / Math.pow(10, DOLLARS_DECIMAL_PLACES));
            if(tipableTotal == 0){
                percentageF = 0;    // prevent divide by zero error
            }else{
                percentageF = dollarsF / tipableTotal * 100;
            }
            percentageAmount = String.format(Locale.US, percentFormat, percentageF);
            // Removing the point keeps the derived percentage in the same digit-string form the
            // keypad appends to.
            percentageAmount = percentageAmount.replace(DECIMAL_POINT, "");
            usedPercentage = false;
        }else{
            // Without a positive base a percentage has no meaning, so both sides reset to zero.
            if(tipableTotal > 0){
                percentageF = Float.parseFloat(amount);
                percentageF = (float) (percentageF / Math.pow(10, PERCENTAGE_DECIMAL_PLACES));
                // With 40.00 and "150": 15.0 percent gives 40.00 * 15.0 / 100 = 6.00, stored as
                // "600".
                dollarsF = tipableTotal * percentageF / 100;
                dollarsAmount = String.format(Locale.US, dollarFormat, dollarsF);
                dollarsAmount = dollarsAmount.replace(DECIMAL_POINT, "");
                usedPercentage = true;
            }else{
                percentageF = dollarsF = 0;
                dollarsAmount = percentageAmount = "0";
            }
        }

        if (Float.isInfinite(percentageF) || Float.isNaN(percentageF)) {
            percentage.setText(String.format(Locale.US, percentFormat, 0));
        }else{
            percentage.setText(String.format(Locale.US, percentFormat, percentageF));
        }

        // Dollars are always shown with two decimals, whichever side was edited.
        dollars.setText(String.format(Locale.US, dollarFormat, dollarsF));
    }

    /**
     * Appends a keypad digit to the active digit string and reparses it; input is ignored once
     * that string is longer than MAX_NUM_PLACES.
     */
    private void setAmount(Object amount) {
        if (mode == Mode.DOLLARS && dollarsAmount.length() <= MAX_NUM_PLACES) {
            // Only a string that is exactly "0" is replaced, so typing 5 gives "5" instead of
            // "05".
            if (dollarsAmount.equals("0")) {
                dollarsAmount = amount + "";
            }else{
                dollarsAmount += amount;
            }
            parseAmountAndSetText(dollarsAmount, Mode.DOLLARS);
        }else if (mode == Mode.PERCENTAGE && percentageAmount.length() <= MAX_NUM_PLACES) {
            if (percentageAmount.equals("0")) {
                percentageAmount = amount + "";
            }else{
                percentageAmount += amount;
            }
            parseAmountAndSetText(percentageAmount, Mode.PERCENTAGE);
        }
    }

    /**
     * Drops the last digit of the active digit string; removing the only digit leaves "0", so the
     * string never becomes empty.
     */
    private void backSpace() {
        if (mode == Mode.DOLLARS && dollarsAmount.length() > 0) {
            if (dollarsAmount.length() > 1) {
                dollarsAmount = dollarsAmount.substring(0, dollarsAmount.length() - 1);
            }else{
                dollarsAmount = "0";
            }
            parseAmountAndSetText(dollarsAmount, Mode.DOLLARS);
        }else if (percentageAmount.length() > 0) {
            if (percentageAmount.length() > 1) {
                percentageAmount = percentageAmount.substring(0, percentageAmount.length() - 1);
            }else{
                percentageAmount = "0";
            }
            parseAmountAndSetText(percentageAmount, Mode.PERCENTAGE);
        }
    }

    /**
     * Routes each pad key: back removes a digit, done closes the screen, and any other value is
     * appended as a digit through string concatenation.
     */
    private class NumPadClicked implements TipCalculatorNumPadAdapter.OnItemClicked {
        @Override
        public void onClick(Object text) {
            if (text.equals(TipCalculatorNumPadAdapter.BACK)) {
                backSpace();
            }else if (text.equals(TipCalculatorNumPadAdapter.DONE)) {
                complete();
            }else{
                setAmount(text);
            }
        }
    }

    // ---------- EVENTS ----------
    @Override
    public void onBackPressed() {
        // The system back key saves the tip through complete, which also finishes the activity,
        // instead of calling the default handling.
        complete();
    }

    /**
     * Writes the tip back to the shared totals and cart and closes the screen; every exit path of
     * this screen runs through here.
     */
    private void complete() {
        // Analytics records a set tip when the amount differs from what the cart held, and a
        // back-out otherwise.
        if(totals.getAdditionalTip() != dollarsF){
            AnalyticHooks.onSetTip(getActiveTime());
        }else{
            AnalyticHooks.onBackOutOfTipScreen(getActiveTime());
        }

        if(dollarsF != totals.getAdditionalTip()){
            appCart.invalidateCart();     // returned tip changed - must invalidate cart
        }
        totals.setAdditionalTip(dollarsF);
        // The digit string is saved with the float so the same entry can be rebuilt from it.
        totals.setAdditionalTipString(dollarsAmount);
        if(usedPercentage){
            // Stored as a fraction, not a percent: 6.00 / 40.00 gives 0.15.
            appCart.setPercentageTip(dollarsF/tipableTotal);
        }else{
            appCart.setPercentageTip(0);
        }
        finish();
        // The transition mirrors the one used on entry, so the screen slides back the way it came.
        overridePendingTransition(R.anim.enter_left, R.anim.exit_right);
    }

    @Override
    protected void onCloseApp() {
        super.onCloseApp();
        // Records time spent on this screen when the app closes while it is showing.
        AnalyticHooks.onCloseAppAtTipScreen(getActiveTime());
    }

    @Override
    public String getScreenName() {
        return "tip_calculator_screen";
    }

}
