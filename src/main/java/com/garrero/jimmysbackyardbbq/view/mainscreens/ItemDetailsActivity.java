/*
 * Shows one menu item so the user can set its serving size, quantity, options and special
 * instructions, and then add the result to the shopping cart. onCreate finds the views, wraps the
 * selected menu item in a new cart item, fills in the text and prices, and builds the number pad
 * and the option rows. Pixel sizing waits until layout is known: onLayoutReady and
 * onOptionsLayoutReady use the layoutReady and pendingOptions flags so the option sizing runs only
 * after the base sizing, whichever callback fires first. Every change of size, quantity or option
 * goes through priceChangeListener, which re-reads both prices from the cart item. Scroll
 * snapping, the sticky options header and the slide-up number pad all depend on
 * scrollSwitchOrigin, optionsAndSidesHeight and numberPadState.
 */
package com.garrero.jimmysbackyardbbq.view.mainscreens;

import android.annotation.SuppressLint;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.garrero.jimmysbackyardbbq.R;
import com.garrero.jimmysbackyardbbq.config.ConfigKeys;
import com.garrero.jimmysbackyardbbq.config.CustomFonts;
import com.garrero.jimmysbackyardbbq.config.Icon;
import com.garrero.jimmysbackyardbbq.config.TactileColors;
import com.garrero.jimmysbackyardbbq.controller.AnalyticHooks;
import com.garrero.jimmysbackyardbbq.controller.GarreRoApplication;
import com.garrero.jimmysbackyardbbq.controller.app.AppDataController;
import com.garrero.jimmysbackyardbbq.controller.app.AppShoppingCartController;
import com.garrero.jimmysbackyardbbq.model.CNMenuItem;
import com.garrero.jimmysbackyardbbq.model.CNMenuItemMetaCollection;
import com.garrero.jimmysbackyardbbq.model.CNMenuItemOption;
import com.garrero.jimmysbackyardbbq.model.CNShoppingCartItem;
import com.garrero.jimmysbackyardbbq.model.CNShoppingCartItemSize;
import com.garrero.jimmysbackyardbbq.util.DrawerState;
import com.garrero.jimmysbackyardbbq.util.TactileUtil;
import com.garrero.jimmysbackyardbbq.util.ViewUtil;
import com.garrero.jimmysbackyardbbq.util.animation.AnimUtil;
import com.garrero.jimmysbackyardbbq.view.adapters.ItemDetailsNumPadAdapter;
import com.garrero.jimmysbackyardbbq.view.component.ItemDetailsOption;
import com.garrero.jimmysbackyardbbq.view.component.OptionsScrollView;
import com.garrero.jimmysbackyardbbq.view.customdraw.GridLines;
import com.garrero.jimmysbackyardbbq.view.customdraw.MenuItemQuantityButton;
import com.garrero.jimmysbackyardbbq.view.customdraw.MenuPriceTag;
import com.garrero.jimmysbackyardbbq.view.customdraw.SelectionBox;
import com.garrero.jimmysbackyardbbq.view.customdraw.WavyDivider;
import com.garrero.jimmysbackyardbbq.view.extension.CNEditText;
import com.garrero.jimmysbackyardbbq.view.extension.CNTextView;
import com.garrero.jimmysbackyardbbq.view.modal.BaseModal;
import com.garrero.jimmysbackyardbbq.view.modal.MenuItemSizePicker;
import com.garrero.jimmysbackyardbbq.view.modal.MessageDialog;
import com.garrero.jimmysbackyardbbq.view.module.LayoutModule;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;

import java.util.ArrayList;

/**
 * Relies on baseContent, base, titleBar, titleDivider, cartButton, viewTitle, appData and the
 * layout module, none of which are declared in this class, so they come from BaseMenuActivity.
 */
public class ItemDetailsActivity extends BaseMenuActivity {
	
	final static private int ITEM_DETAILS = 0;
	final static private int ITEM_OPTIONS = 1;

	/**
	 * Shared by the opening and closing slides of the number pad and by the slide of its grid
	 * lines.
	 */
	final static private long NUMPAD_OPEN_DURATION_MS = 300;
	/**
	 * Each ratio below is a fraction that the layout module turns into pixels. This one sets the
	 * height of the number pad and its grid lines, and also how far both start pushed down off
	 * screen.
	 */
	public final static float NUMPAD_HEIGHT_RATIO = 0.33759123f;
	/**
	 * Height of the serving size box and also of the selection box inside every option row.
	 */
	public final static float SERVE_SIZE_HEIGHT_RATIO = 0.10036496f;
	final static private float CHECK_WIDTH_RATIO = 0.06875f;
	final static private float OPTION_TITLE_WIDTH_RATIO = 0.5f;
	private final static float OPTION_MARGIN_TOP_RATIO = 0.03649635f;
	final static private float CLOSED_OPTION_HEIGHT_RATIO = 0.13161314f;
	final static private float OPTIONS_TITLE_TEXT_RATIO = 0.035f;
	private final static float OPT_SIDES_TITLE_TEXT_RATIO = 0.035512775f;
	final static private float TAG_WIDTH_RATIO = 0.245625f;
	final static private float TAG_HEIGHT_RATIO = 0.09211679f;
	/**
	 * The common side inset. It is used for margins on nearly every element, for the gaps between
	 * the quantity buttons and for the text padding of the selection boxes.
	 */
	final static private float SERVE_SIZE_LEFT_PAD_RATIO = 0.0625f;
	final static private float SERVE_SIZE_BOT_RATIO = 0.035f;
	final static private float SERVE_SIZE_TEXT_RATIO = 0.03763686f;
	/**
	 * Height of the options title bar and of its sticky copy. It also feeds scrollSwitchOrigin,
	 * optionsAndSidesHeight and the height of the filler view.
	 */
	final static private float OPT_SIDES_HEIGHT_RATIO = 0.085693434f;
	final static private float DOLLAR_TEXT_RATIO = 0.057025548f;
	final static private float CENTS_TEXT_RATIO = 0.039917883f;
	final static private float TITLE_WIDTH_RATIO = 0.6765625f;
	final static private float MARGIN_TOP_RATIO = 0.045620438f;
	final static private float TITLE_MARGIN_LEFT_RATIO = 0.03125f;
	/**
	 * Height of the instructions box. It is subtracted from the visible height when the filler
	 * view under the options is sized.
	 */
	final static private float INSTRUCTIONS_HEIGHT_RATIO = 0.360401450f;
	final static private float INSTRUCTIONS_FIELD_RATIO = 0.23357664f;
	final static private float REQ_MARGIN_TOP_RATIO = 0.010686131f;
	final static private float TITLE_TEXT_RATIO = 0.04f;
	final static private float REQ_TEXT_RATIO = 0.027f;
	final static private float DESC_MARGIN_TOP_RATIO = 0.018248174f;
	final static private float DESC_HEIGHT_RATIO = 0.115875915f;
	final static private float DESC_TEXT_RATIO = 0.027f;
	final static private float QTY_TEXT_RATIO = 0.035198905f;
	final static private float QTY_TITLE_TRACKING_RATIO = 0.01875f;
	final static private float QTY_TITLE_BOT_RATIO = 0.018f;
	final static private float QTY_BUT_WIDTH_RATIO = 0.183125f;
	final static private float QTY_BUT_BOT_RATIO = 0.022846716f;
	final static private float QTY_BUT_TEXT_RATIO = 0.068430655f;
	/**
	 * Height of the bottom add-button bar. It is subtracted from the screen height to get the
	 * scrollable content height.
	 */
	private static final float BOT_BUT_HEIGHT_RATIO = 0.119525544f;
	private static final float BOT_BUT_TEXT_RATIO = 0.06044708f;
	private static final float BOT_BUT_LEFT_PAD_RATIO = 0.090625f;
	final static private float TOTAL_WIDTH_RATIO = 0.328125f;
	final static private float TOTAL_TEXT_RATIO = 0.07f;
	/**
	 * Horizontal padding of the instructions field. Half of this ratio is used as its top padding.
	 */
	private final static float INTSTRUCTIONS_PAD = 0.075f;
	private final static float INSTRUCTIONS_TEXT_RATIO = 0.034215327f;
	private final static float INSTRUCTIONS_MARGIN_BOTTOM = 0.007372263f;
	
	/**
	 * Fragment tag under which the serving size picker is shown.
	 */
	final protected static String SELECT_SIZE = "TAG_SELECT_SIZE";
	
	/**
	 * Used in two ways: the touch listener stores the net drag direction here (DOWN means the
	 * finger moved down the screen), and scrollPosition records whether the sticky header is shown
	 * (UP) or hidden (NONE).
	 */
	protected final static int SCROLL_DOWN = -1;
	protected final static int SCROLL_NONE = 0;
	protected final static int SCROLL_UP = 1;
	
	/**
	 * Menu item picked in AppDataController. onSizeChanged replaces it with the cart item's
	 * current base item.
	 */
	private CNMenuItem item;
	/**
	 * Collects size, quantity, chosen options and instructions. It is the object handed to the
	 * cart.
	 */
	private CNShoppingCartItem cartItem;
	/**
	 * Background for the instructions box and the filler view. initializeOptions sets it to the
	 * color the next striped row would get.
	 */
	private int instructionsBgColor;
	private AppShoppingCartController shoppingCart;
	private AppDataController data;
	private CNTextView leftIcon;
	/**
	 * Scroll offset used when the number pad opens: the options title height plus the top margin.
	 */
	private int optionsAndSidesHeight;
	/**
	 * scrollSwitchOrigin stays 0 until onLayoutReady computes it. It is the scroll Y where the
	 * sticky header turns on and where the snap logic stops.
	 */
	private int scrollPosition = 0,
			scrollSwitchOrigin;
	private GridView numberPad;
	private WavyDivider numberPadCap,optionsCap;
	private LinearLayout optionsList;
	private CNTextView name, description, requiredOptions;
	private OptionsScrollView scroll;
	private ArrayList<MenuItemQuantityButton> qtyButtons;
	private MenuItemQuantityButton qtyButtonMore, lastSelectedQtyButton;
	private SelectionBox sizeSelection;
	private MenuPriceTag priceTotal, priceSize;
	private GridLines lines;
	/**
	 * Kept in a field so setQty can cancel a slide that is still opening.
	 */
	private ObjectAnimator numPadMoveUpAnimator;
	/**
	 * Non-null only when the selected item is a meta collection. The size picker then takes its
	 * sizes from this object.
	 */
	private CNMenuItemMetaCollection meta = null;
	private CNEditText instructions;
	private RelativeLayout instructionsView;
	/**
	 * Moves CLOSED, OPENING, OPEN, CLOSING and back to CLOSED. setQtyMore and the number pad taps
	 * act only in CLOSED or OPEN.
	 */
	private DrawerState numberPadState = DrawerState.CLOSED;
	private int baseContentHeight;
	/**
	 * layoutReady lets option sizing proceed. pendingOptions records an option layout that arrived
	 * too early. initialized turns on the sticky header listener.
	 */
	private boolean layoutReady = false;
	private boolean pendingOptions = false;
	private boolean initialized = false;
	/**
	 * Used only to measure option titles in layoutOption, so the text size can shrink until a
	 * title fits on one line.
	 */
	private Paint testPainter;
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Initialze the paint object for text measurement
		testPainter = new Paint();
		
		// Shared singletons for the cart and the app data. The item comes from whatever the
		// previous screen selected.
		shoppingCart = AppShoppingCartController.getInstance();
		data = AppDataController.getInstance();
		item = data.getSelectedItem();
		// A fresh cart item for each screen. Its default size is shown in the size box below.
		cartItem = new CNShoppingCartItem(item);

		// Inflate the structural layout for this screen
		getLayoutInflater().inflate(R.layout.item_details_activity, baseContent);
		
		optionsList = (LinearLayout) findViewById(R.id.menu_item_options_list);
		// The details block is inflated into the options list, so it scrolls as the first child,
		// ahead of the option rows added later.
		getLayoutInflater().inflate(R.layout.item_details_main_content, optionsList);

		/****************
		 * OPTIONS LAYOUT
		 ****************/
		
		// Configure required options label
		requiredOptions = (CNTextView) findViewById(R.id.menu_item_required);
		// The "required" label appears only for items that have required options.
		if (!item.hasRequiredOptions()) {
			requiredOptions.setVisibility(View.GONE);
		}

			// Inherited title bar text.
			viewTitle.setText(R.string.menu_item_title);
		
		name = (CNTextView) findViewById(R.id.menu_item_name);
		
		description = (CNTextView) findViewById(R.id.menu_item_description);
		
		qtyButtons = new ArrayList<MenuItemQuantityButton>();
		// The 1 button starts as the remembered selection. The list order 1, 2, 3, More matters
		// because onLayoutReady reaches buttons 2 and 3 by index.
		lastSelectedQtyButton = (MenuItemQuantityButton) findViewById(R.id.menu_item_qty_1);
		qtyButtons.add(lastSelectedQtyButton);
		
		qtyButtons.add((MenuItemQuantityButton) findViewById(R.id.menu_item_qty_2));
		qtyButtons.add((MenuItemQuantityButton) findViewById(R.id.menu_item_qty_3));
		qtyButtonMore = (MenuItemQuantityButton) findViewById(R.id.menu_item_qty_more);
		qtyButtons.add(qtyButtonMore);
		
		sizeSelection = (SelectionBox) findViewById(R.id.menu_item_size_selection_box);
		
		numberPad = (GridView) findViewById(R.id.menu_item_numpad);
		
		numberPadCap = (WavyDivider) findViewById(R.id.menu_item_wavey_divider_numpad);
		
		optionsCap = (WavyDivider) findViewById(R.id.menu_item_wavey_divider_options);
		
		// Configure price tags
		priceTotal  = (MenuPriceTag) findViewById(R.id.menu_item_price_total);
		priceSize = (MenuPriceTag) findViewById(R.id.menu_item_size_price_tag);
		
		// Show the default serving size
		sizeSelection.setText(cartItem.getSize().getName());
		
		// If the item is a meta item than cast it as meta item
		if (item instanceof CNMenuItemMetaCollection) meta = (CNMenuItemMetaCollection) item;
		
		// If the item has just one serving size then hide the dropdown selection
		if (item.getServingSizes().length > 1) {
			sizeSelection.setOnClickListener(sizePickListener);
		} else {
			sizeSelection.setDrawArrowAndDots(false);
			sizeSelection.setVisibility(View.INVISIBLE);
		}
		
		// Same view as optionsCap, moved down one pixel.
		ViewHelper.setTranslationY((WavyDivider) findViewById(R.id.menu_item_wavey_divider_options), 1);
		
		// Must come after the name, description and price tag lookups above, because setData
		// writes into them.
		setData();
		
		initializeNumPad();
		
		initializeOptions();

		/**************
		 * TITLE BAR UI
		 **************/
        
		// Set the left button with a custom icon
		leftIcon = new CNTextView(getApplicationContext());
		leftIcon.setCustomTypeface(CustomFonts.GIZMO);
		leftIcon.setTextColor(cartButton.getTextColors());
		leftIcon.getTactileTextModule().setIdleColor(cartButton.getCurrentTextColor());
		leftIcon.setText(Icon.BACK.getUnicode());
		setLeftButtonView(leftIcon);
		((RelativeLayout.LayoutParams)leftIcon.getLayoutParams()).addRule(RelativeLayout.CENTER_VERTICAL);
		leftIcon.requestLayout();
		
		// Draw the trim on the divider below the title
		titleDivider.setTrimColor(getResources().getColor(R.color.menu_item_divider_trim));
		titleDivider.setDrawTrim(true);
		// Sticky copy of the options title. It starts fully transparent and the scroll listener
		// shows it once the scroll passes scrollSwitchOrigin.
		View stickyHeader = findViewById(R.id.menu_item_options_title_stuck_container);
		
		/*******************
		 * SCROLLING ELEMENTS
		 *******************/
		scroll = (OptionsScrollView) findViewById(R.id.menu_item_scroll);
		
		// Resolve the conflict between scrollviews
		final ScrollView descScroll = (ScrollView) findViewById(R.id.menu_item_description_scroll);
		// Stops ancestors from taking touches while the description is being scrolled. Returning
		// false lets the description ScrollView still handle the event. The outer listener clears
		// this request again on its next event.
		descScroll.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				v.getParent().requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});
		
		// Snap the scroll to the top or to the options title on release
		scroll.setOnTouchListener(new View.OnTouchListener() {
			
			private float lastY;
			private float distance;
			private int scrollDirection;
			
			private void resetValues(MotionEvent event) {
				// Log the starting Y value
				lastY = event.getY();
				distance = 0;
				scrollDirection = SCROLL_NONE;
			}
			
			private void logValues(MotionEvent event) {
				// Signed total of all moves since the finger went down. A positive value means the
				// finger moved down overall.
				distance += ((event.getY() - lastY));
				lastY = event.getY();
				// Zero distance leaves the direction as SCROLL_NONE after a reset, so a tap with
				// no movement causes no snap.
				if (distance > 0) scrollDirection = SCROLL_DOWN;
				else if (distance < 0) scrollDirection = SCROLL_UP; 
			}

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				descScroll.getParent().requestDisallowInterceptTouchEvent(false);

				// Record the starting Y on touch down
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					
					resetValues(event);
					
				} else if (event.getAction() ==  MotionEvent.ACTION_MOVE) {

					logValues(event);
					
				} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
					
					logValues(event);
					
					if (scrollDirection == SCROLL_DOWN) {
						// IF if the scroll y is less than origin the scroll to top
						if (scroll.getScrollY() < scrollSwitchOrigin && scroll.getScrollY() != 0) {
							// Move to the top
							scroll.post(new Runnable() {
								@Override
								public void run() {
									scroll.smoothScrollTo(0, 0);
								}
							});
						}
					} else if (scrollDirection == SCROLL_UP) {
						
						if (scroll.getScrollY() < scrollSwitchOrigin) {
							scroll.post(new Runnable() {
								
								@Override
								public void run() {
									scroll.smoothScrollTo(0, scrollSwitchOrigin);
								}
							});
						}
					}
					
					// Clears the totals so the next gesture starts from zero.
					resetValues(event);
					
				}
				
				return false;
			}
		});

		ViewHelper.setAlpha(stickyHeader, 0f);

		// Add the scroll listener
		scroll.setOnScrollChangeListener(new OptionsScrollView.ScrollChangeListener() {

			@Override
			public void onScrollChanged(int x, int y) {
				
				// Prevent flickering scrolls on entrance transitions
				if (initialized) {
					
					if (y >= scrollSwitchOrigin  && scrollPosition == SCROLL_NONE) {
					   ViewHelper.setAlpha(stickyHeader, 1f);
					   scrollPosition = SCROLL_UP;
				    } else if (y < scrollSwitchOrigin && scrollPosition == SCROLL_UP) {
					   ViewHelper.setAlpha(stickyHeader, 0f);
					   scrollPosition = SCROLL_NONE;
				    }
				}
			}
		});

		// Dim and disable the add button for now
		final RelativeLayout bottomButtonLayout = (RelativeLayout) findViewById(R.id.menu_item_add_button_wrapper);
		bottomButtonLayout.setClickable(false);
		for (int i = 0; i < bottomButtonLayout.getChildCount(); i++) {
			// Start the alphas at .5
			ViewHelper.setAlpha(bottomButtonLayout.getChildAt(i), 0.5f);
		}
		ViewHelper.setAlpha(priceTotal, 0.5f);
		
		// Re-enable the add button after a short delay
		(new Handler()).postDelayed(new Runnable() {
			
			@Override
			public void run() {
		        for (int i = 0; i < bottomButtonLayout.getChildCount(); i++) {
		        	// Animate all to 1f over 200 milliseconds
	            	AnimUtil.animateAlpha(bottomButtonLayout.getChildAt(i), 1f, 200);
	            }	
		        AnimUtil.animateAlpha(priceTotal, 1f, 200);
				
				bottomButtonLayout.setClickable(true);
				TactileUtil.setupTactileButton(bottomButtonLayout, bottomButtonLayout, TactileColors.HIT_LIGHT, false, false, false, false);
			}
			
		}, 500);
	}

	// Called at the end of layout activity
	@Override
	protected void onLayoutReady() {
		super.onLayoutReady();
		
		// Set before the pendingOptions check, so the deferred call to onOptionsLayoutReady passes
		// its own layoutReady guard.
		layoutReady = true;

		// This flag cached the current state in case options layout is called
		// prior to this method being called
		if (pendingOptions) onOptionsLayoutReady();
		
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.menu_item_base_details);
		LayoutModule layoutModule = getLayoutModule();
		
		// Layout the name
		layoutModule.layoutWidth(name, TITLE_WIDTH_RATIO);

		// Layout the left icon
		layoutModule.layoutTextSize(leftIcon, 0.06f);
		// Moves the icon down a third of its font's descent. This runs after the text size is set
		// so the descent matches the new size.
		ViewHelper.setTranslationY(leftIcon, leftIcon.getPaint().descent() / 3f);
		
		// Layout the title container
		layoutModule.layoutMarginTop(R.id.menu_item_title_container, MARGIN_TOP_RATIO);
		layoutModule.layoutMarginLeft(R.id.menu_item_title_container, SERVE_SIZE_LEFT_PAD_RATIO);
		layoutModule.layoutTextSize(R.id.menu_item_name, TITLE_TEXT_RATIO);
		
		/*************************
		 * LAYOUT THE PRICE AND SIZE TAGS
		 *************************/
		
		// Layout the price size tag
		layoutModule.layoutHeight(R.id.menu_item_size_price_tag, TAG_HEIGHT_RATIO);
		layoutModule.layoutWidth(R.id.menu_item_size_price_tag, TAG_WIDTH_RATIO);
		// The cents size is reused for the separator, and the dollar sign is the cents size
		// divided by 1.25. Example: cents 40 px gives a separator of 40 px and a sign of 32 px.
		priceSize.setDollarTextSize(layoutModule.calcHeightPixels(DOLLAR_TEXT_RATIO));
		int centsSize = layoutModule.calcHeightPixels(CENTS_TEXT_RATIO);
		priceSize.setCentsTextSize(centsSize);
		priceSize.setDollarSeperatorSize(centsSize);
		priceSize.setDollarSignSize((float) centsSize / 1.25f);
		
		// Layout the required options label
		layoutModule.layoutTextSize(requiredOptions, REQ_TEXT_RATIO);
		layoutModule.layoutPaddingTop(requiredOptions, REQ_MARGIN_TOP_RATIO);
		// Layout the description
		layoutModule.layoutTextSize(description, DESC_TEXT_RATIO);
		layoutModule.layoutMarginTop(R.id.menu_item_description_scroll, DESC_MARGIN_TOP_RATIO);
		layoutModule.layoutHeight(R.id.menu_item_description_scroll, DESC_HEIGHT_RATIO);
		layoutModule.layoutMarginWidth(description, SERVE_SIZE_LEFT_PAD_RATIO);
		
		// Layout the qty title
		layoutModule.layoutTextSize(R.id.menu_item_qty_title, QTY_TEXT_RATIO);
		layoutModule.layoutMarginBottom(R.id.menu_item_qty_title, QTY_TITLE_BOT_RATIO);
		layoutModule.layoutMarginWidth(R.id.menu_item_qty_title, SERVE_SIZE_LEFT_PAD_RATIO);
		layoutModule.layoutTracking(R.id.menu_item_qty_title, QTY_TITLE_TRACKING_RATIO);
		
		// Layout the qty buttons container and each button
		int parentSidePad = layoutModule.calcWidthPixels(SERVE_SIZE_LEFT_PAD_RATIO);
		int childSpace = (baseContent.getWidth() - (parentSidePad * 2)) - (layoutModule.calcWidthPixels(QTY_BUT_WIDTH_RATIO) * 4);
		int childPad = childSpace / 3;
		((ViewGroup.MarginLayoutParams)qtyButtons.get(1).getLayoutParams()).leftMargin = childPad;
		((ViewGroup.MarginLayoutParams)qtyButtons.get(2).getLayoutParams()).rightMargin = childPad;
		for (MenuItemQuantityButton button : qtyButtons) {
			layoutModule.layoutTextSize(button, QTY_BUT_TEXT_RATIO);
			layoutModule.layoutHeightFromWidthRatio(button, QTY_BUT_WIDTH_RATIO);
			layoutModule.layoutWidth(button, QTY_BUT_WIDTH_RATIO);
		}
		layoutModule.layoutMarginWidth(R.id.menu_item_qty_buttons, SERVE_SIZE_LEFT_PAD_RATIO);
		layoutModule.layoutMarginBottom(R.id.menu_item_qty_buttons, QTY_BUT_BOT_RATIO);
		
		// Layout the options title
		layoutModule.layoutMarginWidth(R.id.menu_item_options_title,SERVE_SIZE_LEFT_PAD_RATIO);
		layoutModule.layoutHeight(R.id.menu_item_options_title_container, OPT_SIDES_HEIGHT_RATIO);
		layoutModule.layoutTextSize(R.id.menu_item_options_title, OPT_SIDES_TITLE_TEXT_RATIO);
		layoutModule.layoutTracking(R.id.menu_item_options_title, 0.0078125f);
		// openNumPad scrolls to this offset: the options title height plus the top margin.
		optionsAndSidesHeight = layoutModule.calcHeightPixels(OPT_SIDES_HEIGHT_RATIO);
		optionsAndSidesHeight +=layoutModule.calcHeightPixels(MARGIN_TOP_RATIO);

		// Layour the sticky title which gets triggered after scroll
		layoutModule.layoutMarginWidth(R.id.menu_item_options_title_stuck,
				SERVE_SIZE_LEFT_PAD_RATIO);
		layoutModule.layoutHeight(R.id.menu_item_options_title_stuck_container,
				OPT_SIDES_HEIGHT_RATIO);
		layoutModule.layoutTextSize(R.id.menu_item_options_title_stuck,
				OPT_SIDES_TITLE_TEXT_RATIO);
		layoutModule.layoutTracking(R.id.menu_item_options_title_stuck, 0.0078125f);
		
		// Layout the graphical size selection box
		layoutModule.layoutMarginBottom(R.id.menu_item_size_selection_box, SERVE_SIZE_BOT_RATIO);
		layoutModule.layoutHeight(R.id.menu_item_size_selection_box, SERVE_SIZE_HEIGHT_RATIO);
		layoutModule.layoutMarginWidth(R.id.menu_item_size_selection_box, SERVE_SIZE_LEFT_PAD_RATIO);
		layoutModule.layoutTextSize(R.id.menu_item_size_selection_box, SERVE_SIZE_TEXT_RATIO);
		sizeSelection.setIconSize(layoutModule.calcHeightPixels(0.05f));
		
		// Layout the main content container
		int bottomButtonHeight = layoutModule.calcHeightPixels(BOT_BUT_HEIGHT_RATIO);
		// Visible height between the title bar and the add-button bar, less the rounded wavy
		// divider height, plus one. Example: 1920 - 200 - 229 - 24 + 1 = 1468.
		baseContentHeight = base.getHeight()
				- titleBar.getHeight()
				- bottomButtonHeight
				- (int) Math.round((double) getResources().getDimension(R.dimen.wavy_divider_height)) + 1;
		
		// The sticky header appears at this scroll Y, and the snap and error dismiss scroll to it.
		// Example: 1468 - 165 - 20 = 1283.
		scrollSwitchOrigin = baseContentHeight - layoutModule.calcHeightPixels(OPT_SIDES_HEIGHT_RATIO) - optionsCap.getHeight();
		View stickyTitle = findViewById(R.id.menu_item_options_title_stuck_container);
		// The sticky container is also as tall as the cap, and its title is moved down by half the
		// cap height.
		stickyTitle.getLayoutParams().height = layoutModule.calcHeightPixels(OPT_SIDES_HEIGHT_RATIO) + optionsCap.getHeight();
		ViewHelper.setTranslationY(stickyTitle.findViewById(R.id.menu_item_options_title_stuck), optionsCap.getHeight() / 2);
		
		// The details block is fixed at the visible content height, so on entry it fills the area
		// above the add button.
		layout.getLayoutParams().height = baseContentHeight;
		layout.requestLayout();
		
		// Layout the bottom button container and all children elements
		layoutModule.layoutHeight(R.id.menu_item_add_button_wrapper, BOT_BUT_HEIGHT_RATIO);
		layoutModule.layoutHeight(R.id.menu_item_price_total, BOT_BUT_HEIGHT_RATIO);
		layoutModule.layoutWidth(R.id.menu_item_price_total, TOTAL_WIDTH_RATIO);
		priceTotal.setDollarTextSize(layoutModule.calcHeightPixels(TOTAL_TEXT_RATIO));
		int totalSize = layoutModule.calcHeightPixels(0.046666667f);
		priceTotal.setCentsTextSize(totalSize);
		priceTotal.setDollarSeperatorSize(totalSize);
		priceTotal.setDollarSignSize((float) totalSize / 1.25f);
		layoutModule.layoutTextSize(R.id.menu_item_add_button, BOT_BUT_TEXT_RATIO);
		layoutModule.layoutPaddingLeft(R.id.menu_item_add_button, BOT_BUT_LEFT_PAD_RATIO);
		layoutModule.layoutTracking(R.id.menu_item_add_button, 0.0078125f);
		
		sizeSelection.setTextPad(layoutModule.calcWidthPixels(SERVE_SIZE_LEFT_PAD_RATIO));
		
		// Layout the numpad and gridlines
		layoutModule.layoutHeight(numberPad, NUMPAD_HEIGHT_RATIO);
		layoutModule.layoutHeight(lines, NUMPAD_HEIGHT_RATIO);
		
		// Turns on the sticky header logic now that scrollSwitchOrigin is known.
		initialized = true;
		
		// Set the qty more text before transitions
		setQtyMoreText(0);
		
		// Set the start the number pad off page
		int numPadTransY = layoutModule.calcHeightPixels(NUMPAD_HEIGHT_RATIO);
		ViewHelper.setTranslationY(numberPadCap, numPadTransY);
		ViewHelper.setTranslationY(numberPad, numPadTransY);
		ViewHelper.setTranslationY(lines, numPadTransY);
		
		// Be sure to start with scroll on top
		scroll.smoothScrollTo(0, 0);
	}
	
	private void onOptionsLayoutReady() {
		
		// Option rows can finish layout before onLayoutReady has run. In that case this call is
		// remembered and repeated from onLayoutReady.
		if (!layoutReady) {
			pendingOptions = true;
			return;
		}
		
		LayoutModule layoutModule = getLayoutModule();
		
		// Add a filler view after the options
		View flexSpace = new View(getApplicationContext());
		flexSpace.setBackgroundColor(instructionsBgColor);
		optionsList.addView(flexSpace);
		
		// Allow for the option title to scroll and maintain same bg fill
		int parent = base.getHeight()
				- titleBar.getHeight()
				- layoutModule.calcHeightPixels(BOT_BUT_HEIGHT_RATIO)
				- titleDivider.getHeight() + 1;
		int instructionsHeight = layoutModule.calcHeightPixels(INSTRUCTIONS_HEIGHT_RATIO);
		int sub = layoutModule.calcHeightPixels(OPT_SIDES_HEIGHT_RATIO);
		int accom = parent - instructionsHeight + sub;
		
		flexSpace.getLayoutParams().height = accom;
		flexSpace.requestLayout();
		
		// Layout the instruction view
		if (instructions != null) {
			
			TextView iconView = (TextView) findViewById(R.id.menu_item_instructions_icon);
			ViewHelper.setTranslationY(iconView, iconView.getPaint().descent() / 3f);
			
			layoutModule.layoutHeight(R.id.menu_item_instructions_box, INSTRUCTIONS_HEIGHT_RATIO);
			layoutModule.layoutHeight(R.id.menu_item_instructions_field, INSTRUCTIONS_FIELD_RATIO);
			layoutModule.layoutMarginWidth(R.id.menu_item_instructions_field, SERVE_SIZE_LEFT_PAD_RATIO);
			layoutModule.layoutMarginLeft(R.id.menu_item_instructions_icon, SERVE_SIZE_LEFT_PAD_RATIO);
			layoutModule.layoutMarginTop(R.id.menu_item_instructions_icon, OPTION_MARGIN_TOP_RATIO);
			layoutModule.layoutMarginLeft(R.id.menu_item_instructions_title, TITLE_MARGIN_LEFT_RATIO);
			layoutModule.layoutMarginTop(R.id.menu_item_instructions_title_wrapper, INSTRUCTIONS_MARGIN_BOTTOM);
			layoutModule.layoutTextSize(R.id.menu_item_instructions_title, OPTIONS_TITLE_TEXT_RATIO);
			layoutModule.layoutTextSize(R.id.menu_item_instructions_icon, OPTIONS_TITLE_TEXT_RATIO);
			layoutModule.layoutTextSize(R.id.menu_item_instructions_field, INSTRUCTIONS_TEXT_RATIO);
			layoutModule.layoutMarginTop(R.id.menu_item_instructions_field, INSTRUCTIONS_MARGIN_BOTTOM);
			layoutModule.layoutPaddingTop(R.id.menu_item_instructions_field, INTSTRUCTIONS_PAD / 2f);
			layoutModule.layoutPaddingWidth(R.id.menu_item_instructions_field, INTSTRUCTIONS_PAD);
		}
		
		// Manually layout the text size for the options to prevent textview from
		// changing size after transition
		for (int i = 0; i < optionsList.getChildCount()  ; i++) {
			View option = optionsList.getChildAt(i);
			if (option.getTag() != null
					&& option.getTag().equals(getResources().getString(R.string.menu_item_option_tag))) {
				layoutOption(option, layoutModule);
			}
		}
	}
	
	/**
	 * Sizes the views inside one option row, found by id within that row. Sizes are set in pixels
	 * so the text does not change after the entry transition.
	 */
	private void layoutOption(View option, LayoutModule layoutModule) {
		
		CNTextView collapsedIcon = (CNTextView) option.findViewById(R.id.menu_item_option_icon);
		CNTextView title = (CNTextView) option.findViewById(R.id.menu_item_option_title);
		CNTextView price = (CNTextView) option.findViewById(R.id.menu_item_option_price);
		RelativeLayout titleWapper = (RelativeLayout) option.findViewById(R.id.menu_item_option_title_wrapper);
		CNTextView descTitle = (CNTextView) option.findViewById(R.id.menu_item_option_desc_title);
		CNTextView description = (CNTextView) option.findViewById(R.id.menu_item_option_description);
		SelectionBox selection =(SelectionBox) option.findViewById(R.id.menu_item_option_selection_box);
		RelativeLayout hiddenLayout = (RelativeLayout)  option.findViewById(R.id.menu_item_option_hidden_content);
		View checkClosed =  option.findViewById(R.id.menu_item_check_closed);
		View checkOpened =  option.findViewById(R.id.menu_item_check_opened);
		
		// Layout the main title
		layoutModule.layoutWidth(title, OPTION_TITLE_WIDTH_RATIO);
		
		layoutModule.layoutPaddingBottom(hiddenLayout, OPTION_MARGIN_TOP_RATIO);

		// Layout the title for the header
		layoutModule.layoutHeight(titleWapper, CLOSED_OPTION_HEIGHT_RATIO);

		// Option Info
		layoutModule.layoutMarginLeft(collapsedIcon, SERVE_SIZE_LEFT_PAD_RATIO);
		layoutModule.layoutMarginLeft(checkClosed, SERVE_SIZE_LEFT_PAD_RATIO);
		layoutModule.layoutMarginLeft(checkOpened, SERVE_SIZE_LEFT_PAD_RATIO);
		layoutModule.layoutMarginRight(price, SERVE_SIZE_LEFT_PAD_RATIO);

		// Layout the select box and buttons
		layoutModule.layoutMarginWidth(selection, SERVE_SIZE_LEFT_PAD_RATIO);
		layoutModule.layoutHeight(selection, SERVE_SIZE_HEIGHT_RATIO);
		layoutModule.layoutMarginBottom(selection, SERVE_SIZE_BOT_RATIO);
		layoutModule.layoutTextSize(selection, SERVE_SIZE_TEXT_RATIO);
		
		layoutModule.layoutWidth(checkClosed, CHECK_WIDTH_RATIO);
		layoutModule.layoutHeightFromWidthRatio(checkClosed, CHECK_WIDTH_RATIO);
		layoutModule.layoutWidth(checkOpened, CHECK_WIDTH_RATIO);
		layoutModule.layoutHeightFromWidthRatio(checkOpened, CHECK_WIDTH_RATIO);
		
		layoutModule.layoutWidth(collapsedIcon, CHECK_WIDTH_RATIO);
		
		// Set tactile feedback on option selections rows
		TactileUtil.setupTactileButton(titleWapper, titleWapper, TactileColors.HIT_LIGHT, false, false, false, false);
		
		selection.setIconSize(layoutModule.calcHeightPixels(0.05f));
		selection.setTextPad(layoutModule.calcWidthPixels(SERVE_SIZE_LEFT_PAD_RATIO));
		
		// Layout the description
		layoutModule.layoutMarginWidth(description, SERVE_SIZE_LEFT_PAD_RATIO);
		layoutModule.layoutMarginBottom(descTitle, SERVE_SIZE_BOT_RATIO);
		layoutModule.layoutMarginWidth(descTitle, SERVE_SIZE_LEFT_PAD_RATIO);
		
		// Adjust the positon due to size change
		layoutModule.layoutTextSize(collapsedIcon, 0.025925925f);
		ViewHelper.setTranslationY(collapsedIcon, collapsedIcon.getPaint().descent() / 3f);
		
		// Adjust the size of text to make them fit on a single line
		int titleSize = layoutModule.calcHeightPixels(OPTIONS_TITLE_TEXT_RATIO);
		int maxTitleWidth = layoutModule.calcWidthPixels(OPTION_TITLE_WIDTH_RATIO);
		testPainter.setTypeface(title.getTypeface());
		testPainter.setTextSize(titleSize);
		String strToMeasure = title.getText().toString();
		while (testPainter.measureText(strToMeasure, 0, strToMeasure.length()) > maxTitleWidth) {
			titleSize--;
			testPainter.setTextSize(titleSize);
		}
		
		// Set the text to the revised size
		title.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);
		
		layoutModule.layoutTextSize(price, 0.04025f);
		layoutModule.layoutMarginLeft(title, TITLE_MARGIN_LEFT_RATIO);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onLeftButtonClick(View v) {
		// Leaves the screen first and then reports the time spent on it.
		goBack();
		
		// Analytics
		AnalyticHooks.onLeaveItemDetails(getActiveTime());
	}
	
	@Override
	protected void onRightButtonClick(View v) {
		toggleCart(v);
	}
	
	/**
	 * Opens the size picker on the cart item's current size. On a pick, onSizeChanged runs first
	 * so the item and options are updated, then both prices are refreshed, then the box shows the
	 * new size name.
	 */
	private View.OnClickListener sizePickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			
			MenuItemSizePicker picker = new MenuItemSizePicker();
			picker.setSelected(cartItem.getSize());
			picker.setSizes(meta != null ? meta.getServingSizes() : item.getServingSizes());
			picker.setCartItem(cartItem);
			picker.setOnOptionSelected(new MenuItemSizePicker.OnOptionSelected() {
				
				@Override
				public void setData(CNShoppingCartItemSize size, CNMenuItem item) {
					
					onSizeChanged(item);
					// Be sure to call the price change listener
					priceChangeListener.onPriceChange();
					sizeSelection.setText(size.getName());
				}
			}); 
			
			picker.show(getSupportFragmentManager(), SELECT_SIZE);
		}
	};

	// Refresh both price tags from the cart item
	private PriceChangeListener priceChangeListener = new PriceChangeListener() {
		@Override
		public void onPriceChange() {
			priceTotal.setPrice(cartItem.getPrice());
			priceSize.setPrice(cartItem.getSize().getPrice());
		}
	};

	/**
	 * With a null item the views keep their layout defaults.
	 */
	private void setData() {
		if (item != null) {
			
			name.setText(item.getName());
			
			if (item.getDescription() != null && item.getDescription().length() > 0) {
				// Runs of whitespace collapse to one space, so "Smoked\n\n  brisket" shows as
				// "Smoked brisket". An empty or null description hides the description's parent
				// container instead.
				description.setText(item.getDescription().replaceAll("\\s+", " "));
				description.setVisibility(View.VISIBLE);
			} else {
				((View) description.getParent()).setVisibility(View.GONE);
			}
			
			priceSize.setPrice(cartItem.getSize().getPrice());
			priceTotal.setPrice(cartItem.getPrice());
		}

	}

	/**
	 * The adapter maps grid positions to Integer quantities. The grid lines are drawn as 2 rows by
	 * 3 columns at 0.3 alpha, in the cap's trim color and width.
	 */
	private void initializeNumPad() {
		final ItemDetailsNumPadAdapter numPadAdapter = new ItemDetailsNumPadAdapter(
				getApplicationContext(), getLayoutInflater(), numberPad, getLayoutModule());
		setQtyMoreText(0);

		lines = (GridLines) findViewById(R.id.menu_item_numpad_lines);
		lines.setGridColor(numberPadCap.getTrimColor());
		lines.setStrokeWidth(numberPadCap.getTrimWidth());
		lines.setRows(2);
		lines.setCols(3);
		// The height is 0 before the first layout, so onLayoutReady sets the real starting offset
		// later.
		ViewHelper.setTranslationY(lines, lines.getHeight());
		ViewHelper.setAlpha(lines, 0.3f);

		numberPad.setAdapter(numPadAdapter);

		// Pick the quantity from the number pad
		numberPad.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Taps are ignored while the pad is still sliding. A picked quantity closes the
				// pad through the More button, so values above 3 show on that button.
				if (numberPadState == DrawerState.OPEN) {
					resetAllNumPadChildrenTextColor();
					int quantity = (Integer) numPadAdapter.getItem(position);
					cartItem.setQuantity(quantity);
					if (priceChangeListener != null)
						priceChangeListener.onPriceChange();
					closeNumPad(qtyButtonMore);
				}
			}
		});
	}

	/**
	 * Resets the text color of every number pad cell that currently exists as a child view.
	 */
	private void resetAllNumPadChildrenTextColor() {
		for (int i = 0; i < numberPad.getChildCount(); i++) {
			TextView tv = (TextView) numberPad.getChildAt(i).findViewById(
					R.id.menu_item_numpad_item);
			tv.setTextColor(this.getResources().getColor(R.color.menu_item_numpad_text));
		}
	}

	/**
	 * Marks layout as ready so that, when the rebuilt list next lays out, the option sizing runs
	 * at once instead of being deferred.
	 */
	private void rebuildOptionsLayout() {
		layoutReady = true;
		optionsList.removeAllViews();
		initializeOptions();
	}

	/**
	 * Skips options with no values. Rows alternate even and odd colors by how many rows were
	 * added, and bgColor ends as the color of the next row. Example: three rows get even, odd,
	 * even, so bgColor is odd. With no rows it stays even.
	 */
	private void initializeOptions() {

		int evenColor =  getResources().getColor(R.color.menu_item_option_bg_even);
		int oddColor = getResources().getColor(R.color.menu_item_option_bg_odd);

		View cellView;
		int cnt = 0, bgColor = evenColor;
		for (CNMenuItemOption myOption : item.getOptions()) {
			if (myOption.getValues().length != 0) {
				cellView = new ItemDetailsOption(myOption, cartItem,
						getApplicationContext(), getLayoutInflater(),
						optionsList, getSupportFragmentManager(), getLayoutModule(),
						priceChangeListener).getView();
				optionsList.addView(cellView);
				cellView.setBackgroundColor((cnt++ % 2 == 0 ? evenColor : oddColor));
				bgColor = (cnt % 2 == 0 ? evenColor : oddColor);
				instructionsBgColor = bgColor;
			}
		}

		// If instructions are visible than add them
		if (GarreRoApplication.checkSetting(ConfigKeys.SHOW_INSTRUCTIONS)
				&& appData.getSelectedRestaurant().getSpecialInstructionsBoolean()) {
			getLayoutInflater().inflate(R.layout.item_details_instructions,	optionsList);
			instructionsView = (RelativeLayout) optionsList.findViewById(R.id.menu_item_instructions_box);
			instructionsView.setBackgroundColor(bgColor);
			instructionsBgColor = bgColor;
			instructions = (CNEditText) findViewById(R.id.menu_item_instructions_field);
			if (!appData.getSelectedRestaurant().getSpecialInstructions().equals("")) {
				instructions.setHint(appData.getSelectedRestaurant().getSpecialInstructions());
			} else {
				instructions.setHint("e.g. No Salt. (Add food items via options above.)");
			}
		}
		
		
		// One-shot listener. It removes itself on the first global layout, so sizing runs once per
		// build of the list.
		optionsList.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				ViewUtil.removeGlobalLayoutListener(optionsList, this);
				
				// Optimize layout as soon as list registers it's layout
				onOptionsLayoutReady();
			}
		});
				
	}

	/**
	 * Implemented by priceChangeListener and passed to every ItemDetailsOption so that option
	 * changes refresh the prices.
	 */
	public interface PriceChangeListener {
		public void onPriceChange();
	}
	
	/**
	 * Scrolls an opened option into view when it extends below the add button.
	 */
	private ItemDetailsOption.CellChangedListener cellChangedListener = new ItemDetailsOption.CellChangedListener() {

		@Override
		public void onOpen(final View option) {

			int[] coord = new int[2];
			int[] btnCord = new int[2];
			option.getLocationOnScreen(coord);
			final int titleHeight = option.getHeight();
			findViewById(R.id.menu_item_add_button_wrapper).getLocationOnScreen(btnCord);
			
			if ((coord[1] + titleHeight) >  btnCord[1]) {
				
				final int adjust = titleHeight + coord[1] - btnCord[1];
				scroll.post(new Runnable() {
					
					@Override
					public void run() {
						scroll.smoothScrollBy(0, adjust);
					}
				});
				
			} 
		}

		@Override
		public void onClose(View option) {
			
		}
	};
	
	/**
	 * Selects the button, sets the quantity, refreshes the prices and puts the More label back. An
	 * open pad is closed. A pad that is still opening has its slide cancelled first, so the
	 * closing slide does not run against it.
	 */
	private void setQty(View button, int qty) {
		setSelectedQtyButton(button);
		cartItem.setQuantity(qty);
		if (priceChangeListener != null)
			priceChangeListener.onPriceChange();
		setQtyMoreText(0);
		if (numberPadState == DrawerState.OPEN) {
			closeNumPad(qtyButtonMore);
		} else if (numberPadState == DrawerState.OPENING) {
			numPadMoveUpAnimator.cancel();
			closeNumPad(qtyButtonMore);
		}
	}
	
	/**
	 * 0 means show the "more" label, offset and at a larger size. Any other value shows the number
	 * at the normal button size, so 7 shows as "7".
	 */
	private void setQtyMoreText(int qty) {
		if (qty == 0) {
			qtyButtonMore.setText(getResources().getString(R.string.menu_item_qty_button_more));
			// Different to offset the + icon
			qtyButtonMore.offsetText(true);
			getLayoutModule().layoutTextSize(qtyButtonMore, 0.09238139f);
		} else {
			qtyButtonMore.setText("" + qty);
			qtyButtonMore.offsetText(false);
			getLayoutModule().layoutTextSize(qtyButtonMore, QTY_BUT_TEXT_RATIO);
		}
	}
	
	/**
	 * Before changing the selection, remembers the numbered button that is currently selected
	 * (never More). setQtyMore uses it to restore that selection when the pad closes without a
	 * pick. The selection is shown by a flag and a regular instead of light font.
	 */
	private void setSelectedQtyButton(View button) {
		for (MenuItemQuantityButton myButton : qtyButtons) {
			if (myButton.getQB_Selected() && myButton != qtyButtonMore) {
				lastSelectedQtyButton = myButton;
			}
		}
		MenuItemQuantityButton selectedButton = (MenuItemQuantityButton) button;
		selectedButton.setIsSelected(true);
		selectedButton.setCustomTypeface(CustomFonts.BERNINOSANS_NARROW_REGULAR);
		for (MenuItemQuantityButton myButton : qtyButtons) {
			if (myButton != button) {
				myButton.setIsSelected(false);
				myButton.setCustomTypeface(CustomFonts.BERNINOSANS_NARROW_LIGHT);
			}
		}
	}
	
	/* 
	 * QTY BUTTON LISTENTERS
	 */
	public void setQty1(View button) {
		setQty(button, 1);
	}

	public void setQty2(View button) {
		setQty(button, 2);
	}

	public void setQty3(View button) {
		setQty(button, 3);
	}
	
	/**
	 * When CLOSED, opens the pad, first clearing any number on the More button. When OPEN,
	 * restores the earlier numbered button if the quantity is 3 or less, then closes.
	 * onBackPressed passes null only while the pad is OPEN.
	 */
	public void setQtyMore(View button) {

		String moreStr = (String) qtyButtonMore.getText();

		if (numberPadState == DrawerState.CLOSED) {
			if (moreStr.equals(getResources().getString(R.string.menu_item_qty_button_more))) {
				openNumPad(button, true);
			} else {
				setQtyMoreText(0);
				openNumPad(button, true);
			}
		} else if (numberPadState == DrawerState.OPEN) {
			if (cartItem.getQuantity() <= 3) setSelectedQtyButton(lastSelectedQtyButton);
			closeNumPad(button);
		}
	}
	
	/**
	 * Scrolls the options up and freezes scrolling, then selects More and makes the pad, cap and
	 * lines visible. It rotates the More label 45 degrees and slides all three into place. The
	 * state becomes OPEN only when the pad's own slide ends.
	 */
	private void openNumPad(View button, boolean setQtySelected) {

		// Snap opetions to top
		scroll.smoothScrollTo(0, optionsAndSidesHeight);

		numberPadState = DrawerState.OPENING;

		scroll.setScrollingEnabled(false);
		setSelectedQtyButton(button);

		// Animation Set
		numberPad.setVisibility(View.VISIBLE);
		numberPadCap.setVisibility(View.VISIBLE);
		lines.setVisibility(View.VISIBLE);

		if (setQtySelected)
			AnimUtil.rotateView(0, 45, qtyButtonMore, 200);

		// Slide the grid lines up with the number pad
		AnimUtil.translateY(numberPad.getHeight(), 0, lines,
				NUMPAD_OPEN_DURATION_MS);

		numPadMoveUpAnimator = ObjectAnimator.ofFloat(numberPad,
				"translationY", 0f);
		numPadMoveUpAnimator.setDuration(NUMPAD_OPEN_DURATION_MS);
		numPadMoveUpAnimator.start();
		
		ObjectAnimator numPadCapAnimator = ObjectAnimator.ofFloat(numberPadCap,
				"translationY", 1f);
		numPadCapAnimator.setDuration(NUMPAD_OPEN_DURATION_MS);
		numPadCapAnimator.start();

		numPadMoveUpAnimator.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) {
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				numberPadState = DrawerState.OPEN;
			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}
		});
	}
	
	/**
	 * For quantities above 3, More shows the number and its rotation is cleared at once. Otherwise
	 * the label rotates back from 45 degrees. Scrolling comes back immediately, but the pad is
	 * hidden and the state reaches CLOSED only when the downward slide ends.
	 */
	private void closeNumPad(View button) {
		
		// Post the scroll so it runs after the current event
		scroll.post(new Runnable() {
			
			@Override
			public void run() {
				scroll.smoothScrollTo(0, 0);
			}
		});

		if (cartItem.getQuantity() > 3) {
			setQtyMoreText(cartItem.getQuantity());
			ViewHelper.setRotation(qtyButtonMore, 0);
		} else {
			AnimUtil.rotateView(45, 0, qtyButtonMore, 200);
		}

		AnimUtil.translateY(0, numberPad.getHeight(), lines,
				NUMPAD_OPEN_DURATION_MS);

		numberPadState = DrawerState.CLOSING;

		scroll.setScrollingEnabled(true);

		ObjectAnimator numberPadMoveDownAnimator = ObjectAnimator
				.ofFloat(numberPad, "translationY",
						numberPad.getHeight());
		numberPadMoveDownAnimator.setDuration(NUMPAD_OPEN_DURATION_MS);
		numberPadMoveDownAnimator.start();
		
		ObjectAnimator numberPadMoveDownCapAnimator = ObjectAnimator
				.ofFloat(numberPadCap, "translationY",
						numberPad.getHeight());
		numberPadMoveDownCapAnimator.setDuration(NUMPAD_OPEN_DURATION_MS);
		numberPadMoveDownCapAnimator.start();

		numberPadMoveDownAnimator.addListener(new Animator.AnimatorListener() {
			
			@Override
			public void onAnimationStart(Animator animation) {
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				numberPad.setVisibility(View.GONE);
				numberPadCap.setVisibility(View.GONE);
				lines.setVisibility(View.GONE);
				numberPadState = DrawerState.CLOSED;
				
			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}
		});
	}

	/**
	 * The lock blocks double taps. On success the screen stays locked because it finishes. If
	 * required options are missing, a dialog lists them joined by ", ": ["Sauce", "Side"] gives
	 * the message plus " Sauce, Side". Closing that dialog unlocks the screen and scrolls to the
	 * options.
	 */
	public void addToOrder(View addButton) {
		
		// Lock ui to prevent a double click
		if (isLocked()) return;
		lockUp();

		// Check to see if the item has all the required options
		if (cartItem.hasAllRequiredOptions()) {
			if (item.hasRequiredOptions()) {
				AnalyticHooks.onAddToCartWithOptionRequirements(getActiveTime());
			} else {
				AnalyticHooks.onAddToCartNoOptionRequirements(getActiveTime());
			}
			
			// Instructions are copied into the cart item only when the field exists, right before
			// the item is added.
			if (instructions != null)
				cartItem.setInstructions(instructions.getText().toString());
				
			shoppingCart.addToCart(cartItem);
			setResult(RESULT_OK); // inform the previous activity that an item was added to
									// the cart.
			
			// Close this screen
			goBack();
			
		} else {
			// This will produce an error modal
			MessageDialog dialog = new MessageDialog();
			String title = getResources().getString(R.string.menu_item_missing_title);
			String message = getResources().getString(R.string.menu_item_missing_message) + " ";
			String[] missingTitles = cartItem.getMissingReqOptionTitles();
			for (int i = 0; i < missingTitles.length; i++) {
				message += missingTitles[i];
				if (i < missingTitles.length - 1) message += ", ";
			}
			
			dialog.showMessage(this, message, title);
			
			// Be sure to unlock the screen when the modal gets dismissed
			dialog.setOnDismissListener(new BaseModal.OnDismissListener() {

				@Override
				public void onDismiss() {
					unLock();
					
					scroll.smoothScrollTo(0, scrollSwitchOrigin);
				}
			});
		}
		
	}
	
	// Track closing the app from this screen
	@Override
	protected void onCloseApp() {
		super.onCloseApp();
		AnalyticHooks.onCloseAppAtItemDetails(getActiveTime());
	}
	
	@SuppressLint("NewApi")
	private void goBack() {
		finish();
	}

	/**
	 * An open cart is left to the base class. An OPEN pad is closed through setQtyMore. In any
	 * other state, including a pad that is still sliding, the screen closes and the analytics hook
	 * records the time spent.
	 */
	@Override
	public void onBackPressed() {

		if (isCartOpen()) {
			super.onBackPressed();
		} else if (numberPadState == DrawerState.OPEN) {
			setQtyMore(null);
		} else {
			goBack();
			AnalyticHooks.onLeaveItemDetails(getActiveTime());
		}
	}

	/**
	 * Called when the user picks a new serving size. Pulls the cart item's
	 * current base item, refreshes the name and description, and rebuilds the
	 * options layout if the options differ.
	 */
	private void onSizeChanged(CNMenuItem newItem) {
		
		// newItem is the picker's item. The item field is reloaded from the cart item, and the
		// name and description are set only when their text differs. The option rows are rebuilt
		// only when newItem and the cart's item do not compare as having the same options.
		item = cartItem.getItem();

		String optionName = null, optionDesc = null;
		if (name != null) optionName = name.getText() == null ? "" : name.getText().toString();
		if (description != null) optionDesc = description.getText() == null ? "" : description.getText().toString();

		if (optionName != null && !optionName.equals(cartItem.getName())) 
			name.setText(cartItem.getName());
			
		if (optionDesc != null &&  !optionDesc.equals(cartItem.getItem().getDescription()))
			description.setText(cartItem.getItem().getDescription());
		
		// Compare the options and rebuild layout if different
		if (!newItem.compareOptions(cartItem.getItem())) rebuildOptionsLayout();
	}

	@Override
	public String getScreenName() {
		return "item_details_screen";
	}
}
