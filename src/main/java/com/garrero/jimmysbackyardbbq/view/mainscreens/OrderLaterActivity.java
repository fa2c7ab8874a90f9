/*
 * Lets the user pick a future date and time for an order and returns it to the caller. The time
 * picker and date carousel start from the cart's time window. When the cart is set to "now", they
 * start instead from the nearest relevant window after now plus the restaurant's lead time plus 15
 * minutes. Each change to either picker rebuilds a window from the carousel's date plus the
 * picker's hours and minutes, and appData checks it. A failing choice dims the confirm button and
 * recolours the picker numbers. Confirming puts the window in the result intent under TIME_WINDOW.
 * Both back paths log analytics and finish with a fade.
 */
package com.garrero.jimmysbackyardbbq.view.mainscreens;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrero.jimmysbackyardbbq.R;
import com.garrero.jimmysbackyardbbq.config.CustomFonts;
import com.garrero.jimmysbackyardbbq.controller.AnalyticHooks;
import com.garrero.jimmysbackyardbbq.model.CNRestaurant;
import com.garrero.jimmysbackyardbbq.model.CNTimeWindow;
import com.garrero.jimmysbackyardbbq.util.SimpleCallback;
import com.garrero.jimmysbackyardbbq.util.animation.AnimUtil;
import com.garrero.jimmysbackyardbbq.view.customdraw.DateCarousel;
import com.garrero.jimmysbackyardbbq.view.customdraw.TimePicker;
import com.garrero.jimmysbackyardbbq.view.extension.CNTextView;
import com.garrero.jimmysbackyardbbq.view.module.LayoutModule;
import com.nineoldandroids.view.ViewHelper;

import java.util.Calendar;
import java.util.Date;

public class OrderLaterActivity extends BaseActivity {
	
	/**
	 * Extra key under which pickDateTime stores the chosen CNTimeWindow in the result intent.
	 */
	public static final String TIME_WINDOW = "TIME_WINDOW";
	
	private CNTextView leftIcon;
	
	private RelativeLayout button;
	private TextView buttonText;
	/**
	 * Starts true to match the button's initial look, so the first deactivateButton call takes
	 * effect and repeated calls do nothing.
	 */
	private boolean buttonIsActive = true;
	
	/**
	 * Alpha the confirm button fades to while the chosen time fails validation.
	 */
	private static final float BUTTON_DEACTIVED = 0.35f;
	
	private int invalidColor; // like error color,the color change from normal to invalid
	
	private TimePicker timePicker;
	private DateCarousel datePicker;
	
	/**
	 * Screen-relative ratios applied in onLayoutReady; CONFIRM_HEIGHT_RATIO works out to 65/548,
	 * about 0.1186.
	 */
	private static final float TIME_PICKER_RATIO = 0.41058394f;
	private static final float DATE_PICKER_RATIO = 0.13686131f;
	private static final float DATE_PICKER_MARGIN_TOP = 0.027372263f;
	private static final float DATE_PICKER_MARGIN_BOTTOM = 0.043868612f;
	
	private static final float CONFIRM_HEIGHT_RATIO = 65f / 548;
	private static final float CONFIRM_TEXT_RATIO = 0.03763686f;
	
	/**
	 * Set at the end of onCreate and cleared in onResume, so the enter animation plays once per
	 * creation rather than on every resume.
	 */
	private boolean wasCreated;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.fadein, R.anim.fadeout);
		getLayoutInflater().inflate(R.layout.order_later_activity, baseContent);

		// CONFIGURE TITLE
		title.setText(R.string.ol_title);
		title.setTextColor(getResources().getColor(R.color.ol_text));
		
		// BACK BUTTON
		leftIcon = new CNTextView(getApplicationContext());
		// The offset depends on the text paint's descent, so it is applied only once the layout
		// module reports it is ready.
		getLayoutModule().onReady(new SimpleCallback() {
			@Override
			public void call() {
				ViewHelper.setTranslationY(leftIcon, leftIcon.getPaint().descent() / 5f);
			}
		});
		leftIcon.setCustomTypeface(CustomFonts.GIZMO);
		leftIcon.setTextSize(getResources().getDimension(R.dimen.base_title_icon_size));
		leftIcon.setTextColor(getResources().getColor(R.color.ol_text));
		leftIcon.setText(R.string.icon_back);
		config.addLeftButtonView(leftIcon);
		config.setLeftButtonClickListener( new View.OnClickListener() {
			@Override 
			public void onClick(View v) {
				AnalyticHooks.onBackOutOfOrderLater(getActiveTime());
				goBack();
			}
		});
		
		timePicker = (TimePicker) findViewById(R.id.ol_time_picker);
		datePicker = (DateCarousel) findViewById(R.id.ol_date_picker);
		
		CNTimeWindow cartTimeWindow = appCart.getTimeWindow();
		CNRestaurant restaurant = appData.getSelectedRestaurant();
		// Without a selected restaurant the lead time below cannot be read, so the screen closes
		// at once.
		if (restaurant == null) {
			finish();
			return;
		}
		// Example: with a 20-minute lead time for the cart's order type, the seed is now plus 35
		// minutes, which appData then maps to its nearest relevant window.
		if (cartTimeWindow.getRelivance() == CNTimeWindow.Relivance.NOW) {
			Date now = new Date();
			Calendar cal = Calendar.getInstance();
			cal.setTime(now);
			cal.add(Calendar.MINUTE, restaurant.getMinLeadTimeForOrderType(appCart.getOrderType()) + 15);
			CNTimeWindow timeWindow = appData.getNearestRelevantTimeWindow(this, cal.getTime());
			timePicker.setHours(timeWindow.getPreferredHours());
			timePicker.setMinutes(timeWindow.getPreferredMinutes());
			datePicker.setDate(timeWindow.getStartDate());
		} else {
			timePicker.setHours(cartTimeWindow.getPreferredHours());
			timePicker.setMinutes(cartTimeWindow.getPreferredMinutes());
			datePicker.setDate(cartTimeWindow.getStartDate());
		}
		
		wasCreated = true;
		// at this time
		final CNTimeWindow currentChoice = getTime();
		
		invalidColor = getResources().getColor(R.color.app_error_color);
		
		button = (RelativeLayout) findViewById(R.id.ol_confirm_wrapper);
		buttonText = (TextView) findViewById(R.id.ol_confirm);
		
		// The button starts active, so only a failing initial choice needs a change here.
		if (!validateTime(currentChoice)) deactivateButton();
		
		timePicker.setTimeChangeListener(new TimePicker.TimeChangeListener() {
			@Override
			public void onTimeChange(int hours, int minutes) {
				currentChoice.setPreferredHours(hours);
				currentChoice.setPreferredMinutes(minutes);
				// Validation uses a fresh getTime() so that it reflects the current state of both
				// pickers.
				if (!validateTime(getTime())) {
					deactivateButton();
				} else {
					activateButton();
				}
			}
		});
		
		datePicker.setOnDateChangeListener(new DateCarousel.OnDateChangeListener() {
			@Override
			public void onDateChange(Date newDate) {
				if (!validateTime(getTime())) {
					deactivateButton();
				} else {
					activateButton();
				}
			}
		});
	}
	
	/**
	 * Does nothing if the button is already inactive; otherwise blocks clicks, fades over 200 ms,
	 * colours the picker numbers with invalidColor and swaps the label.
	 */
	public void deactivateButton() {
		if (buttonIsActive) {
			buttonIsActive = false;
			button.setClickable(false);
			AnimUtil.animateAlpha(button, BUTTON_DEACTIVED, 200);
			timePicker.setNumberColor(invalidColor);
			buttonText.setText(getResources().getString(R.string.ol_confirm_deactivated));
		}
	}
	
	/**
	 * Mirror of deactivateButton: only acts when inactive, restores full alpha, the picker's
	 * normal colours and the normal label.
	 */
	public void activateButton() {
		if (!buttonIsActive) {
			buttonIsActive = true;
			button.setClickable(true);
			AnimUtil.animateAlpha(button, 1, 200);
			timePicker.resetNumberColor();
			buttonText.setText(getResources().getString(R.string.ol_confirm));
		}
	}
	
	@Override
	protected void onLayoutReady() {
		LayoutModule lm = getLayoutModule();
		lm.layoutHeight(datePicker, DATE_PICKER_RATIO);
		lm.layoutMarginTop(datePicker, DATE_PICKER_MARGIN_TOP);
		lm.layoutMarginBottom(datePicker, DATE_PICKER_MARGIN_BOTTOM);
		lm.layoutHeight(timePicker, TIME_PICKER_RATIO);
		lm.layoutHeight(R.id.ol_confirm_wrapper, CONFIRM_HEIGHT_RATIO);
		lm.layoutTextSize(R.id.ol_confirm, CONFIRM_TEXT_RATIO);
		lm.layoutTracking(R.id.ol_confirm, 0.0078125f);
		lm.layoutMarginWidth(R.id.ol_confirm_wrapper, 0.0625f);
		lm.layoutMarginWidth(R.id.ol_subtitle, 0.0625f);
		lm.layoutMarginBottomFromWidthRatio(R.id.ol_confirm_wrapper, 0.0625f);
		lm.layoutTextSize(leftIcon, 0.045f);
		lm.layoutTracking(R.id.ol_subtitle, 0.0078125f);
		lm.layoutTracking(R.id.ol_confirm, 0.0078125f);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (wasCreated) {
			wasCreated = false;
			animateContentEnterRight();
		}
	}
	
	/**
	 * Delegates to appData using the window's preferred date.
	 */
	private boolean validateTime(CNTimeWindow tw) {
		return appData.validateTime(tw.getPreferredDate());
	}
	
	/**
	 * Adds the picker's hours and minutes to the carousel's date; for a date at midnight, 18 and
	 * 30 give 18:30 that day.
	 */
	private CNTimeWindow getTime() {
		Date day = datePicker.getCurrentDate();
		Calendar cal = Calendar.getInstance();
		cal.setTime(day);
		cal.add(Calendar.HOUR_OF_DAY, timePicker.getHours());
		cal.add(Calendar.MINUTE, timePicker.getMinutes());
		return new CNTimeWindow(getApplicationContext(), cal.getTime()); 
	}
	
	@SuppressWarnings("unused")
	private CNTimeWindow getTimeMinusMinLeadTime() {
		CNRestaurant restaurant = appData.getSelectedRestaurant();
		Date day = datePicker.getCurrentDate();
		Calendar cal = Calendar.getInstance();
		cal.setTime(day);
		cal.add(Calendar.HOUR_OF_DAY, timePicker.getHours());
		cal.add(Calendar.MINUTE, timePicker.getMinutes() - restaurant.getMinLeadTimeForOrderType(appCart.getOrderType()));
		return new CNTimeWindow(getApplicationContext(), cal.getTime()); 
	}
	
	public void pickDateTime(View view) {
		// While isLocked() is true the tap is ignored, with no result set.
		if (isLocked()) { return; }
		CNTimeWindow cnTW = getTime();
		setResult(RESULT_OK, new Intent().putExtra(TIME_WINDOW, cnTW));
		AnalyticHooks.onConfirmNewTime(getActiveTime());
		goBack();
	}
	
	@SuppressLint("NewApi")
	private void goBack() {
		// The transition is overridden after finish so that the exit also uses the fade
		// animations.
		finish();
		overridePendingTransition(R.anim.fadein, R.anim.fadeout);
	}
	
	@Override
	public void onBackPressed() {
		AnalyticHooks.onBackOutOfOrderLater(getActiveTime());
		goBack();
	}
	
	@Override
	protected void onCloseApp() {
		super.onCloseApp();
		AnalyticHooks.onCloseAppAtOrderLater(getActiveTime());
	}
	
	@Override
	public String getScreenName() {
		return "order_later_screen";
	}

}
