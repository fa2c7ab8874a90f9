/*
 * Drives the home screen. Here the user picks pickup or delivery, now or a later time window, and
 * a restaurant, then moves on to the menu. onCreate wires the views, onLayoutReady sizes them from
 * screen ratios, and onResumeFragments downloads fresh restaurant data when needed before calling
 * refreshVisibleData, which redraws the time window, location, map, order type and status bar. The
 * chosen order type and time window live in the inherited appCart, restaurants and the selected
 * index in appData, and the user and addresses in appCreds. Taps are guarded by
 * isLocked/lockUp/unLock so one action runs at a time. Results from the location, time and address
 * screens return through onActivityResult under request codes 1, 2 and 3.
 */
package com.garrero.jimmysbackyardbbq.view.mainscreens;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrero.jimmysbackyardbbq.R;
import com.garrero.jimmysbackyardbbq.config.ConfigKeys;
import com.garrero.jimmysbackyardbbq.config.CustomFonts;
import com.garrero.jimmysbackyardbbq.config.Icon;
import com.garrero.jimmysbackyardbbq.config.TactileColors;
import com.garrero.jimmysbackyardbbq.controller.GarreRoApplication;
import com.garrero.jimmysbackyardbbq.controller.app.AppDataController;
import com.garrero.jimmysbackyardbbq.controller.app.AppShoppingCartController;
import com.garrero.jimmysbackyardbbq.controller.network.GarreroConnectionController;
import com.garrero.jimmysbackyardbbq.model.CNOrderType;
import com.garrero.jimmysbackyardbbq.model.CNRestaurant;
import com.garrero.jimmysbackyardbbq.model.CNRestaurantAddress;
import com.garrero.jimmysbackyardbbq.model.CNTimeWindow;
import com.garrero.jimmysbackyardbbq.model.CNUpdateTransport;
import com.garrero.jimmysbackyardbbq.model.CNUserAddress;
import com.garrero.jimmysbackyardbbq.util.DistanceMeasurer;
import com.garrero.jimmysbackyardbbq.util.FailureMessageHandler;
import com.garrero.jimmysbackyardbbq.util.FailureReason;
import com.garrero.jimmysbackyardbbq.util.FontSpanInfo;
import com.garrero.jimmysbackyardbbq.util.OnTaskCompleted;
import com.garrero.jimmysbackyardbbq.util.ResourceUtil;
import com.garrero.jimmysbackyardbbq.util.SimpleCallback;
import com.garrero.jimmysbackyardbbq.util.SpannableFontBuilder;
import com.garrero.jimmysbackyardbbq.util.TactileUtil;
import com.garrero.jimmysbackyardbbq.util.TransportOnTaskCompleted;
import com.garrero.jimmysbackyardbbq.util.ViewUtil;
import com.garrero.jimmysbackyardbbq.util.animation.AnimUtil;
import com.garrero.jimmysbackyardbbq.view.component.TactileGroup;
import com.garrero.jimmysbackyardbbq.view.customdraw.MapPin;
import com.garrero.jimmysbackyardbbq.view.customdraw.MenuIcon;
import com.garrero.jimmysbackyardbbq.view.extension.CNIcon;
import com.garrero.jimmysbackyardbbq.view.extension.CNTextView;
import com.garrero.jimmysbackyardbbq.view.extension.TextSizeable;
import com.garrero.jimmysbackyardbbq.view.extension.TrackUtil;
import com.garrero.jimmysbackyardbbq.view.modal.AddressModal;
import com.garrero.jimmysbackyardbbq.view.modal.BaseModal;
import com.garrero.jimmysbackyardbbq.view.modal.ConfirmDeliveryModal;
import com.garrero.jimmysbackyardbbq.view.modal.GenericNetworkFailMessage;
import com.garrero.jimmysbackyardbbq.view.modal.GenericOopsMessage;
import com.garrero.jimmysbackyardbbq.view.modal.LoadingDialog;
import com.garrero.jimmysbackyardbbq.view.modal.MessageDialog;
import com.garrero.jimmysbackyardbbq.view.modal.YesNoDialog;
import com.garrero.jimmysbackyardbbq.view.module.LayoutModule;
import com.garrero.jimmysbackyardbbq.view.module.SideBarInterface;
import com.garrero.jimmysbackyardbbq.view.module.SideBarMenuBuilder;
import com.garrero.jimmysbackyardbbq.view.module.SideBarModule;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolygonOptions;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;

import java.util.Locale;

public class MobileHubActivity extends BaseActivity implements SideBarInterface, OnMapReadyCallback
{
	/**
	 * Duration in milliseconds for the now/later button swap animations started from onOrderNow
	 * and animateTimeWindowChange.
	 */
	private static final long BUTTON_CHANGE_DURATION = 200;
	/**
	 * Zero duration, so the pickup/delivery text colour change in swapOrderTypeViews takes effect
	 * at once instead of fading.
	 */
	private static final int DEL_PICK_BUTTON_CHANGE_DURATION = 0;
	/**
	 * The float ratios below are handed to the layout module, which turns them into pixel sizes
	 * for the current screen, so these values and not the XML decide the final geometry.
	 */
	private static final float LOCATION_TOPBAR_HEIGHT_RATIO = 0.06690141f;
	private static final float LOCATION_BOTTOMBAR_HEIGHT_RATIO = 0.116197184f;
	private static final float LOCATION_BOTTOMBAR_PAD_RATIO = 0.046875f;
	private static final float BUTTON_HEIGHT_RATIO = 0.101232395f;
	private static final float LOC_TEXT_WIDTH = 0.7234375f;	
	
	/**
	 * Map height used when both order-type buttons are shown; the extra ratio is added when only
	 * one order type is offered and its row is resized to the shorter time-window height.
	 */
	private static final float MAP_HEIGHT_RATIO = 0.22447184f;
  private static final float MAP_HEIGHT_EXTRA_RATIO = 0.029049296f;
	private static final float ORDER_TYPE_HEIGHT_RATIO = 0.08802817f;
	private static final float ORDER_TYPE_HEIGHT_UNSELECTED_RATIO = 0.079225354f;
	private static final float ORDER_TIME_HEIGHT_RATIO = 0.09947183f;
	private static final float ELEMENT_BOTTOM_RATIO = 0.04421127f;
  /**
   * Also reused for the single order-type button in setOrderType, so that lone button matches the
   * time window's size.
   */
  private static final float TIME_WINDOW_HEIGHT_RATIO = 0.075f;
  private static final float TIME_WINDOW_WIDTH_RATIO = 0.8125f;
  /**
   * Width of each of the two order-type buttons when both pickup and delivery are offered.
   */
  private static final float ORDER_TYPE_WIDH_RATIO = 0.40625f;
		
  private static final float ORDER_TYPE_TEXT_RATIO = 0.038777374f;
  private static final float ORDER_TIME_TEXT_RATIO = 0.054744527f;
  private static final float TIME_WINDOW_TEXT_RATIO = 0.03f;  
  private static final float LOCATION_TEXT_RATIO = 0.035f;
  private static final float ADDRESS_TEXT_RATIO = 0.025f;
  private static final float INFO_TEXT_RATIO = 0.027372263f;
  private static final float ARROW_ICON_RATIO = 0.05f;
  private static final float ONLY_TEXT_RATIO = 0.03f;
		
	private static final float WINDOWS_XRATIO = 0.4f;		
	/**
	 * Zoom used for restaurants with a street location, and the upper limit for the zoom computed
	 * for delivery-only areas in setGeo.
	 */
	private static final float  MAP_ZOOM_LEVEL = 15f;

    /////////////////////////////////////
    // Constants
    //////////////////////////////////////
    private static final String REFRESHING_RESTAURANT_DATA = "RefreshingData";
    protected static final String ADD_ADDRESS = "ADD_ADDRESS";	
				
	private RelativeLayout pickupLayout;
  private RelativeLayout deliveryLayout;
	private CNTextView pickup;
	private CNTextView delivery;
	private CNTextView timeWindow;
	private CNTextView address;
	private CNTextView location;
	private CNTextView laterText;
	private CNTextView nowText;
	private RelativeLayout now;
	private RelativeLayout later;
	private MenuIcon menuIcon;
  /**
   * Pixel heights computed in onLayoutReady and written straight into layout params by
   * setOrderTypeViews and swapOrderTypeViews; they hold 0 until onLayoutReady has run.
   */
  private float selectedOrderTypeHeight;
  private float unselectedOrderTypeHeight;
	private SideBarModule sideBarModule;
	private FailureMessageHandler failureHandler;
	/**
	 * Records whether pickup received the "selected" transition drawable in setOrderTypeViews, so
	 * swapOrderTypeViews knows whether to start or reverse both transitions.
	 */
	private boolean isPickupSelectedFirst;
    /**
     * Coordinates of the restaurant last drawn on the map; setLocation calls setGeo only when the
     * selected restaurant's coordinates differ from these, which avoids clearing and redrawing the
     * map on every refresh.
     */
    private double lastLat;
    private double lastLong;

    private AddressModal modal;
    private GoogleMap map;	
    private SupportMapFragment mapFragment;

    /////////////////////////////////////
    // State tracking
    //////////////////////////////////////
    private boolean pushedDateTimePicker;

    private BaseModal.OnConfirmListener onAddressConfirmCallback = new BaseModal.OnConfirmListener()
    {
        @Override
        public void onConfirm()
        {
            // No Op
        }
    };

  /**
   * Inflates the hub layout into the base content, sets up the sidebar and the title-bar menu
   * button, asks for the map asynchronously, caches view references and attaches touch feedback.
   * It also seeds the cart with a time window when it has none. Sizing waits for onLayoutReady,
   * and data-driven state waits for onResumeFragments.
   */
  @Override
  @SuppressLint("NewApi")
  protected void onCreate(final Bundle savedInstanceState) 
  {
    super.onCreate(savedInstanceState);
    failureHandler = new FailureMessageHandler(this);
		
    // Fills the cache that setGeo and its camera listener read the restaurant pin bitmap from;
    // onResumeFragments fills it again in case it was emptied while the screen was away.
    MapPin.fillCache();
    //Setup CN Base Activity
    getLayoutInflater().inflate(R.layout.mobile_hub_activity, baseContent);
    
    // Uses the fade-in/fade-out pair for the transition into this screen on API levels that
    // support it.
    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) 
    {
      overridePendingTransition(R.anim.fadein, R.anim.fadeout);
    }
    
    // Initialize the sidebar module
    sideBarModule = new SideBarModule(getApplicationContext(), getLayoutInflater(), getLayoutModule(), base, false);
    sideBarModule.setBufferMainScreenOnSideBarPullOut(false);
         
    mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mh_map);
    // The map arrives later through onMapReady. Until then map is null, so a refresh that reaches
    // setGeo first takes its fallback branch and shows the error image; onMapReady then calls
    // setLocation again, and because lastLat/lastLong still differ, the real map replaces it.
    mapFragment.getMapAsync(this);
    
    //Reference the pickup and delivery views
    pickup = (CNTextView) findViewById(R.id.mh_order_type_pickup);
    delivery = (CNTextView) findViewById(R.id.mh_order_type_delivery);
    
    pickupLayout = (RelativeLayout) findViewById(R.id.mh_order_type_pickup_wrapper);
    deliveryLayout = (RelativeLayout) findViewById(R.id.mh_order_type_delivery_wrapper);
    
    //Reference Time Windows
    timeWindow = (CNTextView) findViewById(R.id.mh_order_time_window);
    now = (RelativeLayout) findViewById(R.id.mh_time_now);
    later = (RelativeLayout) findViewById(R.id.mh_time_later);
    nowText = (CNTextView) findViewById(R.id.mh_time_now_text);
    laterText = (CNTextView) findViewById(R.id.mh_time_later_text); 
    
    // The sidebar icon goes into the title bar's left slot, and a tap on it opens the sidebar.
    menuIcon = (MenuIcon) config.leftButtonInflateView(R.layout.sidebar_icon);
    menuIcon.setColor(getResources().getColor(R.color.mh_title));
    config.setLeftButtonClickListener(new View.OnClickListener() 
    {
      @Override
      public void onClick(View v) 
      {
      	openSidebar();
		}
    });
    config.setTitleColor(getResources().getColor(R.color.mh_title));
    
    // Later code such as setTimeWindow, onOrderNow and notifyIfCurrentlyUnavailable dereferences
    // the cart's time window without a null check, so the cart is seeded here with the nearest
    // relevant window for the current context.
    if(appCart.getTimeWindow() == null)
    {
      CNTimeWindow orderTimeWindow = appData.getNearestRelevantTimeWindow(getApplicationContext());
      appCart.setOrderTimeWindow(orderTimeWindow);
    }
    
    ///Location Selector References
    address = (CNTextView) findViewById(R.id.mh_location_address);
    location = (CNTextView) findViewById(R.id.mh_location_name);
    // The name and address text sit inside the location selector group, which carries the click
    // and tactile feedback itself, so their own tactile modules are switched off.
    address.getTactileTextModule().setActive(false);
    location.getTactileTextModule().setActive(false);
    
    // The sidebar menu is built here and again in onResume, so its entries reflect state that may
    // have changed while another screen was in front.
    SideBarMenuBuilder.buildMenu(this, getApplicationContext());
    
    TactileGroup locationSelector = (TactileGroup) findViewById(R.id.mh_location_selector);
    // A tap anywhere on the location selector goes through onSelectLocation, which applies the
    // same lock as the other actions.
    locationSelector.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) 
		{
			onSelectLocation(v);	
		}
	});
    
    TactileUtil.setupTactileButton(deliveryLayout, deliveryLayout, TactileColors.HIT_LIGHT, false, false,true, true);    
    TactileUtil.setupTactileButton(pickupLayout, pickupLayout, TactileColors.HIT_LIGHT, false, false,true, true);
    
    TactileUtil.setupTactileButton(locationSelector, locationSelector, TactileColors.HIT_LIGHT3, false, false,true, true);
    
    TactileUtil.setupTactileButton(later, later, TactileColors.HIT_LIGHT3, false, true,true, false);
    TactileUtil.setupTactileButton(now, now, TactileColors.HIT_LIGHT3, true, false,false, true);
    
    TactileUtil.setupTactileButton((ViewGroup)findViewById(R.id.mh_choose_items_wrapper), (ViewGroup)findViewById(R.id.mh_choose_items_wrapper), TactileColors.HIT_LIGHT, true, true,true, true);
    
  }
  
  /**
   * Runs once the layout module can measure the screen. It converts the ratio constants into
   * paddings, heights, widths, text sizes and letter tracking for the fixed parts of the screen.
   * Order-type button sizes are not set here: setOrderType sizes them through
   * layoutModule.onReady, because which buttons appear depends on the selected restaurant.
   */
  @Override
	protected void onLayoutReady() 
	{
	  LayoutModule layoutModule = getLayoutModule();
	  layoutModule.layoutPaddingWidth(R.id.mh_main_layout, 0.0625f);
     
	  layoutModule.layoutHeight(R.id.mh_choose_items_wrapper, BUTTON_HEIGHT_RATIO);
	  layoutModule.layoutMarginBottomFromWidthRatio(R.id.mh_choose_items_wrapper, 0.0625f);
	  
	  layoutModule.layoutHeight(timeWindow, TIME_WINDOW_HEIGHT_RATIO);
     layoutModule.layoutWidth(timeWindow, TIME_WINDOW_WIDTH_RATIO);
     layoutModule.layoutMarginBottom(timeWindow, ELEMENT_BOTTOM_RATIO);
	  
	  layoutModule.layoutHeight(now, ORDER_TIME_HEIGHT_RATIO);
     layoutModule.layoutHeight(later, ORDER_TIME_HEIGHT_RATIO);
	  
     layoutModule.layoutMarginBottom(R.id.mh_order_type_buttons, ELEMENT_BOTTOM_RATIO);
     
    layoutModule.layoutHeight(R.id.mh_location_selector, LOCATION_BOTTOMBAR_HEIGHT_RATIO);
    layoutModule.layoutPaddingLeft(R.id.mh_location_name_text, LOCATION_BOTTOMBAR_PAD_RATIO);
    layoutModule.layoutPaddingLeft(R.id.mh_delivery_status_icon, LOCATION_BOTTOMBAR_PAD_RATIO);
    layoutModule.layoutPaddingRight(R.id.mh_delivery_status_icon, LOCATION_BOTTOMBAR_PAD_RATIO/2);
    layoutModule.layoutPaddingRight(R.id.mh_location_arrow, LOCATION_BOTTOMBAR_PAD_RATIO);
    layoutModule.layoutHeight(R.id.mh_delivery_status_bar, LOCATION_TOPBAR_HEIGHT_RATIO);
    
    // Stored as pixel floats rather than applied here, because the selected and unselected
    // order-type buttons trade heights whenever the user switches type.
    selectedOrderTypeHeight = layoutModule.calcHeightPixels(ORDER_TYPE_HEIGHT_RATIO);
    unselectedOrderTypeHeight = layoutModule.calcHeightPixels(ORDER_TYPE_HEIGHT_UNSELECTED_RATIO);
    layoutModule.layoutWidth(menuIcon, 0.078125f);
    layoutModule.layoutHeight(menuIcon, 0.037846714f);
    // The menu icon's stroke scales with screen height, so the drawn icon keeps its proportions on
    // different screens.
    menuIcon.setStrokeWidth(layoutModule.calcHeightPixels(0.004474453f));
    
    layoutModule.layoutWidth(R.id.mh_location_address, LOC_TEXT_WIDTH);
    layoutModule.layoutWidth(R.id.mh_location_name, LOC_TEXT_WIDTH);
      
    layoutModule.layoutTextSize(R.id.mh_time_now_text, ORDER_TIME_TEXT_RATIO);
    layoutModule.layoutTextSize(R.id.mh_time_later_text, ORDER_TIME_TEXT_RATIO);
    layoutModule.layoutTextSize(timeWindow, TIME_WINDOW_TEXT_RATIO);
    
    layoutModule.layoutTextSize(R.id.mh_choose_items, ORDER_TYPE_TEXT_RATIO);
    layoutModule.layoutTextSize(R.id.mh_location_address, ADDRESS_TEXT_RATIO);
    layoutModule.layoutTextSize(R.id.mh_location_name, LOCATION_TEXT_RATIO);
	  layoutModule.layoutTextSize(R.id.mh_delivery_status_icon, INFO_TEXT_RATIO);
	  layoutModule.layoutTextSize(R.id.mh_delivery_status, INFO_TEXT_RATIO);  
    
    layoutModule.layoutTracking(R.id.mh_time_now_text, 0.0078125f);
    layoutModule.layoutTracking(R.id.mh_time_later_text, 0.0078125f);
    layoutModule.layoutTracking(R.id.mh_choose_items, 0.0078125f);
    
    TextView arrow = (TextView) findViewById(R.id.mh_location_arrow);
    layoutModule.layoutTextSize((TextSizeable) arrow, ARROW_ICON_RATIO);
    
    // Shifts each icon glyph down by a third of its font's descent. The shift is applied after the
    // text size is set because descent depends on that size.
    ViewHelper.setTranslationY(arrow, arrow.getPaint().descent()/3.0f);
    TextView status = (TextView) findViewById(R.id.mh_delivery_status_icon);
    ViewHelper.setTranslationY(status, status.getPaint().descent()/3.0f);
    
	}
    
    
    //Map fragment set ready
    @Override
    public void onMapReady(GoogleMap map)
    {
        // Keeps the ready map and draws the selected restaurant right away, since a refresh may
        // already have run without a map.
        this.map = map;
        setLocation();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        
        // Only the return from OrderLaterActivity sets this flag, so other resumes skip the bottom
        // entry animation.
        if(pushedDateTimePicker)
        {
            pushedDateTimePicker = false;
            animateContentEnterBottom();
        }
        
        SideBarMenuBuilder.buildMenu(this, getApplicationContext());
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);

    }

    /**
     * Decides between a full data reload and a plain redraw each time fragments resume. When
     * GarreRoApplication reports stale data, it shows a loading dialog, downloads restaurants,
     * resets the refresh timer, revalidates the cart's time window against the new data and
     * redraws. On failure the screen keeps what it showed before, with a network or generic error
     * message. The dialog is closed in onComplete.
     */
    @Override
    protected void onResumeFragments()
    {
        super.onResumeFragments();
        MapPin.fillCache();
        
        if(GarreRoApplication.needsRefresh())
        {
            final LoadingDialog dialog = new LoadingDialog();
            dialog.show(getSupportFragmentManager(), REFRESHING_RESTAURANT_DATA);

            // Because onActivityResult runs before the activity resumes, selections made on the
            // location, time and address screens are already in the cart or app data when this
            // refresh runs.
            appData.downloadRestaurants(new OnTaskCompleted()
            {
                @Override
                public void onSuccess()
                {
                    GarreRoApplication.resetRefreshTime();
                    AppShoppingCartController.getInstance().validateTimeWindow();
                    refreshVisibleData();
                }

                @Override
                public void onFail(FailureReason reason)
                {
                    if(reason.equals(FailureReason.NETWORK_CONNECTION_FAILED))
                    {
                        (new GenericNetworkFailMessage()).showError(MobileHubActivity.this);
                    } else
                    {
                        (new GenericOopsMessage()).showError(MobileHubActivity.this);
                    }
                }

                @Override
                public void onComplete()
                {
                    // dismissAllowingStateLoss lets the dialog close even if the download finishes
                    // after the activity's state has been saved, which a plain dismiss would
                    // reject.
                    dialog.dismissAllowingStateLoss();
                }
            });

        } else
        {
            refreshVisibleData();
        }
    }

    // refresh the state of what's presented on the screen if the data has been modified by a network update etc
    public void refreshVisibleData()
    {
        config.setTitle(getResources().getString(R.string.mh_title));
        setTimeWindow();
        setLocation();
        
        setOrderType();
        setLocationInfoText();
    }

    /**
     * Shown at most once per app opening, on the first attempt to open the menu, and only when the
     * cart's window is a LATER one and the restaurant allows ordering ahead. It asks whether to
     * continue with that later time. The "no" button is labelled with the window's formatted start
     * and leads to onOrderLater. Returns true when the dialog was shown, and showMenu then stops.
     * The just-opened flag is cleared on both paths.
     */
    private boolean notifyIfCurrentlyUnavailable()
    {
        if(   AppDataController.isJustOpened()
            && appCart.getTimeWindow().getRelivance() ==  CNTimeWindow.Relivance.LATER
            && isOrderAheadAvailable())
        {
            final YesNoDialog dialog = new YesNoDialog();
            String message = getResources().getString(R.string.modal_currently_unavailable_msg);
            String message2 = getResources().getString(R.string.modal_currently_unavailable_msg_2);
            String message3 = getResources().getString(R.string.modal_currently_unavailable_msg_3);
            String title = getResources().getString(R.string.modal_currently_unavailable_title);

            String asap = getResources().getString(R.string.time_window_p_format);
            final CNTimeWindow timeWindow = appCart.getTimeWindow();
            // The window's start date is formatted through a string resource pattern, and the
            // result doubles as message text and as the "no" button label.
            asap = String.format(Locale.US, asap, timeWindow.getStartDate());

            String orderType;
            if(appCart.getOrderType() == CNOrderType.PICK_UP)
            {
                orderType = getResources().getString(R.string.mh_pickup_lowercase);
            } else
            {
                orderType = getResources().getString(R.string.mh_delviery_lowercase);
            }

            String relivance = timeWindow.getRelivance().toString();
            // Turns the enum name into title case before it goes into the message: LATER becomes
            // "L" + "ATER".toLowerCase(), which is "Later".
            relivance = relivance.substring(0,1).toUpperCase(Locale.US) + relivance.substring(1).toLowerCase(Locale.US);
            message2 = String.format(Locale.US, message2, relivance,  asap);
            message3 = String.format(Locale.US, message3, orderType );

            CNTextView mainMessage = new CNTextView(this);
            CNTextView subMessage = new CNTextView(this);

            mainMessage.setTextColor(ResourceUtil.getColor(R.color.app_color));
            mainMessage.setText(message2);
            subMessage.setText(message3);

            mainMessage.setCustomTypeface(CustomFonts.BERNINASANS_COMPRESSED_SEMI_BOLD);
            subMessage.setCustomTypeface(CustomFonts.BERNINOSANS_NARROW_REGULAR);

            mainMessage.setGravity(Gravity.CENTER);
            subMessage.setGravity(Gravity.CENTER);
            subMessage.setTextColor(ResourceUtil.getColor(R.color.modal_content_text));

            // Message text sizes scale with screen height; the main line is twice the size of the
            // sub line.
            mainMessage.setTextSize(TypedValue.COMPLEX_UNIT_PX, getLayoutModule().calcHeightPixels(.066F));
            subMessage.setTextSize(TypedValue.COMPLEX_UNIT_PX, getLayoutModule().calcHeightPixels(.033F));

            dialog.addExtraContentView(mainMessage);
            dialog.addExtraContentView(subMessage);
            dialog.setTitleModifier(0.75f);

            dialog.setOnConfirmListener(new BaseModal.OnConfirmListener()
            {
                @Override
                public void onConfirm()
                {
                    // No Op.
                }
            });

            dialog.setOnCancelListener(new BaseModal.OnCancelListener()
            {
                @Override
                public void onCancel()
                {
                    // Proceed to choosing a later order time
                    onOrderLater(null);
                }
            });

            Bundle args = new Bundle();
            args.putString(YesNoDialog.ARG_YES, getResources().getString(R.string.modal_currently_unavailable_yes));
            // The "no" button shows the formatted start time itself, so declining reads as keeping
            // that time slot.
            args.putString(YesNoDialog.ARG_NO, asap);
            dialog.setArguments(args);


            dialog.showMessage(this, message, title);
            // Cleared here as well as below, so the question is asked at most once whichever
            // branch runs.
            AppDataController.setJustOpened(false);

            return true;
        }
        AppDataController.setJustOpened(false);
        return false;
    }
    
    /**
     * First makes the cart's order type consistent with the restaurant: with no delivery available
     * a DELIVERY cart becomes PICK_UP, and at a delivery-only restaurant a PICK_UP cart becomes
     * DELIVERY, each time with a fresh nearest time window. It then styles the selected and
     * unselected buttons. Finally it lays out one of three modes: pickup only, delivery only, or
     * both buttons side by side.
     */
    private void setOrderType()
    {
    	
    	if(!appData.hasDelivery() && appCart.getOrderType() == CNOrderType.DELIVERY )
    	{
    	  appCart.setOrderType(CNOrderType.PICK_UP);
      	appCart.setOrderTimeWindow(appData.getNearestRelevantTimeWindow(getApplicationContext()));
    	} else if (appData.getSelectedRestaurant().getDeliveryOnly() > 0 && appCart.getOrderType() == CNOrderType.PICK_UP )
    	{
    	  appCart.setOrderType(CNOrderType.DELIVERY);
    	  appCart.setOrderTimeWindow(appData.getNearestRelevantTimeWindow(getApplicationContext()));
    	}
    	 
    	if(appCart.getOrderType() == CNOrderType.PICK_UP)
    	{
        setOrderTypeViews(pickup, delivery);
      } else if(appCart.getOrderType() == CNOrderType.DELIVERY)
      {
        setOrderTypeViews(delivery, pickup);
      }
    	
    	// The sizing steps below are wrapped in layoutModule.onReady callbacks, so they run once
    	// the layout module can compute pixels and do not rely on onLayoutReady having already
    	// run.
    	final LayoutModule layoutModule = getLayoutModule();
    	final Resources resources = getResources();
    	
    	// With the delivery-redirect setting on, the delivery button stays visible even when the
    	// restaurant has no delivery; tapping it then offers the external redirect from
    	// setOrderTypeDelivery.
    	if(!appData.hasDelivery() && !GarreRoApplication.checkSetting(ConfigKeys.DELIVERY_REDIRECT))
    	{
        	  deliveryLayout.setVisibility(View.GONE);
        	  // The lone button is made non-clickable and given the time-window background, so it
        	  // reads as a label saying the location offers only this order type.
        	  pickupLayout.setClickable(false);
            ViewUtil.setBackground(pickupLayout, getResources().getDrawable(R.drawable.mh_order_time_window));
      		String onlySpan = TrackUtil.packString(resources.getString(R.string.mh_this_location_is), false);
      		String orderSpan = TrackUtil.packString(" " + resources.getString(R.string.mh_pickup) + " ", false);
      		String onlySpan2 = TrackUtil.packString(resources.getString(R.string.mh_only), true);

      		FontSpanInfo regFont = new FontSpanInfo(CustomFonts.BERNINOSANS_CONDENSED_SEMIBOLD, onlySpan);
      		FontSpanInfo lightFont = new FontSpanInfo(CustomFonts.BERNINOSANS_CONDENSED_SEMIBOLD, orderSpan);
      		FontSpanInfo lightFont2 = new FontSpanInfo(CustomFonts.BERNINOSANS_CONDENSED_SEMIBOLD, onlySpan2);

      		// Three spans are joined into one line, and trackPrePackedSpannable applies 0.4
      		// tracking across the packed text.
      		SpannableString span = SpannableFontBuilder.getCustomFontSpannable(regFont,lightFont,lightFont2);
            TrackUtil.trackPrePackedSpannable(0.4f, span);
        	  pickup.setText(span);
        	  
        	  getLayoutModule().onReady(
        			  new SimpleCallback() 
        			  {
	
						@Override
						public void call() 
						{
              layoutModule.layoutTextSize(pickup, TIME_WINDOW_TEXT_RATIO);
              layoutModule.layoutHeight(pickupLayout, TIME_WINDOW_HEIGHT_RATIO);
              layoutModule.layoutWidth(pickupLayout, TIME_WINDOW_WIDTH_RATIO);
							// The map grows by the extra ratio to use the height freed when the
							// order-type row is a single, shorter bar.
							layoutModule.layoutHeight(mapFragment.getView(), MAP_HEIGHT_RATIO + MAP_HEIGHT_EXTRA_RATIO);
            layoutModule.layoutHeight(R.id.mh_map_container, MAP_HEIGHT_RATIO + MAP_HEIGHT_EXTRA_RATIO);
						}
        			 
        			  });
    	} else if(appData.getSelectedRestaurant().getDeliveryOnly() > 0)
    	{
    	  // Mirror of the pickup-only branch for restaurants with a positive delivery-only value:
    	  // pickup is hidden and the delivery button becomes a fixed label.
    	  pickupLayout.setVisibility(View.GONE);
        deliveryLayout.setClickable(false);
        ViewUtil.setBackground(deliveryLayout, getResources().getDrawable(R.drawable.mh_order_time_window));
      String onlySpan = TrackUtil.packString(resources.getString(R.string.mh_this_location_is), false);
      String orderSpan = TrackUtil.packString(" " + resources.getString(R.string.mh_delivery) + " ", false);
      String onlySpan2 = TrackUtil.packString(resources.getString(R.string.mh_only), true);

      FontSpanInfo regFont = new FontSpanInfo(CustomFonts.BERNINOSANS_CONDENSED_SEMIBOLD, onlySpan);
      FontSpanInfo lightFont = new FontSpanInfo(CustomFonts.BERNINOSANS_CONDENSED_SEMIBOLD, orderSpan);
      FontSpanInfo lightFont2 = new FontSpanInfo(CustomFonts.BERNINOSANS_CONDENSED_SEMIBOLD, onlySpan2);

      SpannableString span = SpannableFontBuilder.getCustomFontSpannable(regFont,lightFont,lightFont2);
          TrackUtil.trackPrePackedSpannable(0.4f, span);
        delivery.setText(span);
        
        layoutModule.onReady(
              new SimpleCallback() 
              {

          @Override
          public void call() 
          {
            layoutModule.layoutTextSize(delivery, TIME_WINDOW_TEXT_RATIO);
            layoutModule.layoutHeight(deliveryLayout, TIME_WINDOW_HEIGHT_RATIO);
            layoutModule.layoutWidth(deliveryLayout, TIME_WINDOW_WIDTH_RATIO);
            layoutModule.layoutHeight(mapFragment.getView(), MAP_HEIGHT_RATIO + MAP_HEIGHT_EXTRA_RATIO);
          layoutModule.layoutHeight(R.id.mh_map_container, MAP_HEIGHT_RATIO + MAP_HEIGHT_EXTRA_RATIO);
          }
              
            });
    	} else
    	{
          // Both order types are offered. Heights are chosen from the cart at the moment the
          // callback runs: the button matching the cart's type gets ORDER_TYPE_HEIGHT_RATIO and
          // the other the shorter unselected ratio, and the map returns to its base height.
          layoutModule.onReady(new SimpleCallback(){

              @Override
              public void call() {
                layoutModule.layoutTextSize(delivery, ORDER_TYPE_TEXT_RATIO);
                layoutModule.layoutTextSize(pickup, ORDER_TYPE_TEXT_RATIO);
                
                layoutModule.layoutHeight(deliveryLayout,  (appCart.getOrderType() == CNOrderType.DELIVERY ) ? ORDER_TYPE_HEIGHT_RATIO :ORDER_TYPE_HEIGHT_UNSELECTED_RATIO );
                layoutModule.layoutWidth(deliveryLayout, ORDER_TYPE_WIDH_RATIO);
                layoutModule.layoutHeight(pickupLayout, (appCart.getOrderType() != CNOrderType.PICK_UP ) ? ORDER_TYPE_HEIGHT_UNSELECTED_RATIO : ORDER_TYPE_HEIGHT_RATIO );
                layoutModule.layoutWidth(pickupLayout, ORDER_TYPE_WIDH_RATIO);
                
                layoutModule.layoutHeight(mapFragment.getView(), MAP_HEIGHT_RATIO);
                
                layoutModule.layoutHeight(R.id.mh_map_container, MAP_HEIGHT_RATIO);
              }
            
          });

          // Visibility, clickability and plain labels are restored here, because an earlier
          // refresh for a different restaurant may have hidden one button or replaced its text
          // with the "only" message.
          deliveryLayout.setVisibility(View.VISIBLE);
        	pickupLayout.setVisibility(View.VISIBLE);
        	pickupLayout.setClickable(true);
        	deliveryLayout.setClickable(true);
        	
        	pickup.setText(getResources().getString(R.string.mh_order_type_pickup));
        	delivery.setText(getResources().getString(R.string.mh_order_type_delivery));
    	}
    }
    
    /**
     * Returns the point distances are measured from: the user's selected delivery address when
     * there is one, otherwise the last known device location from the best enabled provider, with
     * no accuracy or power requirement. Returns null when no provider is enabled or none has a
     * last location; setLocationInfoText then shows the plain nearest text.
     */
    private LatLng getRelativeLatLng()
    {
        if(appCreds.getUser().getSelectedAddress() != null)
        {
            return appCreds.getUser().getSelectedAddress().getLatLng();
        }

        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.NO_REQUIREMENT);
        criteria.setPowerRequirement(Criteria.NO_REQUIREMENT);
        String bestProvider = locationManager.getBestProvider(criteria, true);
        Location lastLocation = null;
        if (bestProvider != null)
        {
            lastLocation = locationManager.getLastKnownLocation(bestProvider);
        }

        if(lastLocation != null)
        {
            return new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
        } else
        {
            return null;
        }
    }

    /**
     * Fills the status bar above the location selector. It starts from a thumbs-up and the
     * "nearest" text with no click action, then may switch to an error state. Without Google Play
     * services it links to the Play store. If a closer restaurant exists, tapping switches to it.
     * Otherwise the distance to the selected restaurant is appended.
     */
    private void setLocationInfoText()
    {
        CNIcon image = (CNIcon) findViewById(R.id.mh_delivery_status_icon);
        CNTextView text = (CNTextView) findViewById(R.id.mh_delivery_status);
        RelativeLayout wrapper = (RelativeLayout) findViewById(R.id.mh_delivery_status_bar);

        TactileUtil.setupTactileButton(wrapper, wrapper, TactileColors.HIT_LIGHT3, true, true,false, false);

        // Click state and listener are reset on every call, so a link set by an earlier call does
        // not survive once its condition no longer holds.
        wrapper.setClickable(false);
        wrapper.setOnClickListener(null);
        image.setTextColor(getResources().getColor(R.color.app_color));
        image.setIcon(Icon.THUMBSUP);
        text.setTextColor(getResources().getColor(R.color.mh_delivery_info));
        String nearest = getResources().getString(R.string.mh_nearest);

        final LatLng latLng = getRelativeLatLng();
        final CNRestaurant selectedRestaurant = appData.getSelectedRestaurant();
        if(!hasGooglePlay())
        {
            image.setTextColor(getResources().getColor(R.color.app_error_color));
            image.setIcon(Icon.ERROR2);
            nearest = getResources().getString(R.string.mh_google_play_missing);
            wrapper.setClickable(true);
            wrapper.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    String url = getResources().getString(R.string.mh_google_play_url);
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(i);
                }
            });
        } else if(latLng != null && selectedRestaurant != null)
        {
            // Compares the reference point against the currently selected restaurant's index; the
            // tap handler below recomputes the closest index when tapped rather than capturing it
            // now.
            boolean isClosest = DistanceMeasurer.isClosestRestaurant(latLng, appData.getCurrentSelectedRestaurantIndex());
            if(!isClosest)
            {
                image.setTextColor(getResources().getColor(R.color.app_error_color));
                image.setIcon(Icon.ERROR2);
                nearest = getResources().getString(R.string.mh_closer_restaurants);
                wrapper.setClickable(true);
                wrapper.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        setSelectedLocation(DistanceMeasurer.indexOfClosestRestaurant(latLng));
                        // setSelectedLocation only changes app data and the cart, so a full
                        // refresh is needed to redraw the map, order type and this bar for the new
                        // restaurant.
                        refreshVisibleData();
                    }
                });

            } else
            {        		
                double distance = DistanceMeasurer.distFrom(latLng.latitude, latLng.longitude, selectedRestaurant.getAddress().getLatitude(), selectedRestaurant.getAddress().getLongitude());
                // Distances below 1.0 use a fixed "less than one" string; anything else is
                // formatted with Locale.US through the distance pattern resource, so 1.0 itself
                // takes the formatted branch.
                if(distance <1.0)
                {
                    nearest += " " + getResources().getString(R.string.mh_miles_away_less1);
                } else
                {
                    String distString = ResourceUtil.getString(R.string.mh_miles_away);
                    nearest += " " + String.format(Locale.US, distString, distance);
                }
            }
        }

        text.setText(nearest);
    }
    
    /**
     * Shows the selected restaurant's name, and its street address when it has a physical location
     * (delivery-only value 0). For delivery-only restaurants the address text is left as it was.
     * The map is redrawn only when the restaurant's coordinates differ from the last drawn ones.
     * Returns quietly when no restaurant is selected.
     */
    private void setLocation(){
      final CNRestaurant selectedRestaurant = appData.getSelectedRestaurant();
      if (selectedRestaurant == null){ return;}

      location.setText(selectedRestaurant.getName());

      if(selectedRestaurant.getDeliveryOnly() == 0)
      {
        address.setText( String.format(Locale.US, "%s, %s %s", selectedRestaurant.getAddress().getStreetAddress1(), selectedRestaurant.getAddress().getCity(), selectedRestaurant.getAddress().getState()));
      }

      if(selectedRestaurant.getAddress() != null) {
    	  if(lastLat != selectedRestaurant.getAddress().getLatitude() || lastLong != selectedRestaurant.getAddress().getLongitude())
    	  {
            setGeo(selectedRestaurant.getAddress(), selectedRestaurant);
    	  }
      }
    	
     }
    
    /**
     * Needs a ready map, a fragment view and Google Play services. When any is missing, it shows
     * the error image sized to the map area, makes the map container open the Play store URL and
     * hides the map. Otherwise it clears the map and draws a pin for each restaurant with a
     * location and a shaded zone for each delivery-only one. It then centres the camera on the
     * selected restaurant with a zoom that fits its zone and disables gestures.
     */
    @SuppressWarnings("deprecation")
    private void setGeo(CNRestaurantAddress address, CNRestaurant selectedRestaurant)
    {
        if(map != null && mapFragment != null && mapFragment.getView() != null && hasGooglePlay())
        {
            mapFragment.getView().setVisibility(View.VISIBLE);

            map.clear();

            CNRestaurant[] restaurants = appData.getRestaurants();
            for(CNRestaurant restaurant: restaurants)
            {
                if(restaurant.getDeliveryOnly() == 0)
                {
                    map.addMarker(new MarkerOptions()
                            .position(restaurant.getLatLng())
                            .icon(BitmapDescriptorFactory.fromBitmap(GarreRoApplication.getImageCache().get(MapPin.RESTAURANT_PIN))));
                } else if(restaurant.getDeliveryOnly() == 1)
                {
                    // Layout of the delivery-only array as read here: element 0 picks the shape
                    // (1.0 circle, 2.0 polygon). A circle is followed by radius, centre latitude
                    // and centre longitude; a polygon is followed by latitude/longitude pairs
                    // starting at index 1.
                    double[] array = restaurant.getDeliveryOnlyArray();

                    if(array[0] == 1.0) // Circle
                    {
                        CircleOptions circle = new CircleOptions();
                        // radius is given in miles, the map expects meters
                        circle.radius(array[1]*1609.344);
                        circle.center(new LatLng(array[2], array[3]));
                        // ANDing with 0x8FFFFFFF keeps the RGB and caps the alpha byte: an opaque
                        // colour with alpha 0xFF becomes alpha 0x8F, about 56% opacity, so the map
                        // shows through the zone.
                        circle.fillColor(ResourceUtil.getColor(R.color.app_color) & 0x8FFFFFFF);
                        circle.strokeColor(ResourceUtil.getColor(R.color.app_darkcolor_3) & 0x8FFFFFFF);

                        map.addCircle(circle);

                    } else if (array[0] == 2.0) // Polygon
                    {
                        PolygonOptions polygon = new PolygonOptions();
                        // Steps two at a time from index 1, reading array[index] as latitude and
                        // array[index+1] as longitude, so the array after element 0 must hold an
                        // even number of values.
                        for(int index = 1; index < array.length; index += 2)
                        {
                            polygon.add(new LatLng(array[index], array[index+1]));
                        }

                        polygon.fillColor(ResourceUtil.getColor(R.color.app_color) & 0x8FFFFFFF);
                        polygon.strokeColor(ResourceUtil.getColor(R.color.app_darkcolor_3) & 0x8FFFFFFF);
                        map.addPolygon(polygon);

                    }
                }
            }

            map.getUiSettings().setZoomControlsEnabled(false);
            // hide the error image if it's still visible
            findViewById(R.id.mh_google_play_error_svg).setVisibility(View.GONE);


            // Recorded before the camera moves, so the next setLocation for the same coordinates
            // skips this redraw.
            lastLat = address.getLatitude();
            lastLong = address.getLongitude();

            float zoomLevel = MAP_ZOOM_LEVEL;

            final LatLng restLatLng = new LatLng(address.getLatitude(), address.getLongitude());

            // Registered before moveCamera so that it fires for that move. It removes itself
            // before scrolling, otherwise the scroll's own camera change would trigger it again
            // without end. Scrolling by minus half the pin bitmap height moves the view up, so the
            // marked point sits that far below the map centre.
            map.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
                @Override
                public void onCameraChange(CameraPosition cameraPosition)
                {
                    if(mapFragment != null && map != null)
                    {
                        GoogleMap tempMap = map;
                        int offset = -GarreRoApplication.getImageCache().get(MapPin.RESTAURANT_PIN).getHeight()/2;
                        tempMap.setOnCameraChangeListener(null);
                        tempMap.animateCamera(CameraUpdateFactory.scrollBy(0, offset));
                    }
                }
            });

            if(selectedRestaurant.getDeliveryOnly() == 0)
            {
                // A restaurant with a street location is always shown at the fixed zoom.
                map.moveCamera(CameraUpdateFactory.newLatLngZoom(restLatLng, MAP_ZOOM_LEVEL));

            } else
            {
                double[] array = selectedRestaurant.getDeliveryOnlyArray();
                if(array[0] == 1.0) // Circle
                {
                    // Zoom comes from the zone's size: extent is the radius in meters times 1.5,
                    // and zoom is 16 minus log2(extent / 500), truncated to an int. A 2 mile
                    // radius gives 4828.032 / 500 = 9.656, log2 about 3.27, so 16 - 3.27 = 12.73
                    // and zoom 12.
                    double extent = array[1]*1609.344*1.5;
                    int displayWidth = 500;
                    zoomLevel = (int) (16 - Math.log( extent /(double) displayWidth) / Math.log(2));

                } else if (array[0] == 2.0) // Polygon
                {
                    // Tracks the indices of the highest and lowest latitude among the pairs (odd
                    // indices). Both start at the first pair, which is why an else-if is enough.
                    // The matching longitudes sit one slot later, at maxLat+1 and minLat+1.
                    int maxLat = 1;
                    int minLat = 1;
                    for(int a = 1; a < array.length; a+=2)
                    {
                        if(array[a] > array[maxLat])
                        {
                            maxLat = a;
                        } else if(array[a] < array[minLat])
                        {
                            minLat = a;
                        }
                    }

                    // longitudes of the northernmost and southernmost points
                    double latDif = Math.abs(array[maxLat] - array[minLat]);
                    double longDif = Math.abs(array[maxLat+1] - array[minLat+1]);

                    double diagDist = Math.sqrt(latDif*latDif + longDif*longDif);

                    // Worked example: a latitude difference of 0.03 and a longitude difference of
                    // 0.04 give a diagonal of 0.05; 0.05 * 110600 = 5530, and 5530 / 1000 = 5.53
                    // with log2 about 2.47, so the zoom is (int) 13.53, which is 13.
                    double mileage = diagDist * 110600.0;
                    int displayWidth = 1000;
                    zoomLevel = (int) (16 - Math.log( mileage /(double) displayWidth) / Math.log(2));
                }

                // Small zones would zoom in past the street-level default: a 0.1 mile radius gives
                // (int) 17.05, which is 17, and it is capped here to 15.
                if(zoomLevel > MAP_ZOOM_LEVEL)
                {
                    zoomLevel = MAP_ZOOM_LEVEL;
                }
                map.moveCamera(CameraUpdateFactory.newLatLngZoom(restLatLng, zoomLevel));

            }

            // The map serves as a static preview; tapping the location selector next to it is how
            // the user changes restaurant.
            map.getUiSettings().setAllGesturesEnabled(false);
        } else
        {
            final View svg = findViewById(R.id.mh_google_play_error_svg);
            svg.setVisibility(View.VISIBLE);

            getLayoutModule().onReady(new SimpleCallback()
            {

                @Override
                public void call()
                {
                    // The error image's width is derived from the same height ratio as its height,
                    // keeping it in proportion within the map slot.
                    getLayoutModule().layoutWidthFromHeightRatio(svg, MAP_HEIGHT_RATIO);
                    getLayoutModule().layoutHeight(svg, MAP_HEIGHT_RATIO);
                }
            });

            findViewById(R.id.mh_map_container).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    String url = getResources().getString(R.string.mh_google_play_url);
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(i);
                }
            });

            // The map is hidden rather than removed, so a later successful setGeo can make it
            // visible again and hide the error image.
            mapFragment.getView().setVisibility(View.GONE);
        }

    }
    
    /**
     * Updates the cart's time window for the current time, then sets the now/later buttons. The
     * later button is shown when ordering ahead is allowed, except for delivery at a restaurant
     * with managed delivery. A LATER window without ordering ahead leaves only a greyed "Ordering
     * Unavailable" button. A NOW window selects the now button; a LATER window selects later and
     * shows now only if a NOW window exists.
     */
    private void setTimeWindow(){
      CNTimeWindow orderTimeWindow = appCart.getTimeWindow();
      orderTimeWindow.updateContext();
      if (isOrderAheadAvailable() && !(appCart.getOrderType() == CNOrderType.DELIVERY && appData.getSelectedRestaurant().hasManagedDelivery())){
      later.setVisibility(View.VISIBLE);}
      else {
        later.setVisibility(View.GONE);
      }    
      
      // This case overrides the visibility chosen above, so when ordering ahead is disabled a
      // stored later window never leaves the later button visible.
      if(orderTimeWindow.getRelivance() == CNTimeWindow.Relivance.LATER && !isOrderAheadAvailable())   
      {
        later.setVisibility(View.GONE);
        now.setVisibility(View.VISIBLE);
        nowText.setCustomTypeface(CustomFonts.BERNINOSANS_COMPRESSED_LIGHT);
        laterText.setCustomTypeface(CustomFonts.BERNINOSANS_COMPRESSED_LIGHT);
        nowText.setTextColor(getResources().getColor(R.color.mh_order_time_unselected_text));
        laterText.setTextColor(getResources().getColor(R.color.mh_order_time_unselected_text));
        nowText.setText("Ordering Unavailable");
        ViewUtil.setBackground(now, null);
        ViewUtil.setBackground(later, null);
        setTimeWindowText();

      
      }else
      {
        if(orderTimeWindow.getRelivance() == CNTimeWindow.Relivance.NOW) 
        {
          now.setVisibility(View.VISIBLE);
          nowText.setText("NOW");       
          nowText.setCustomTypeface(CustomFonts.BERNINOSANS_COMPRESSED_BOLD);
          laterText.setCustomTypeface(CustomFonts.BERNINOSANS_COMPRESSED_LIGHT);
          nowText.setTextColor(getResources().getColor(R.color.mh_order_time_selected_text));
          laterText.setTextColor(getResources().getColor(R.color.mh_order_time_unselected_text));
          
          // The now button takes the full-width selected background when it stands alone and the
          // half background when the later button sits beside it.
          if(later.getVisibility() == View.GONE)
          {
            ViewUtil.setBackground(now, getResources().getDrawable(R.drawable.mh_order_time_now_selected_full));
          } else
          {
            ViewUtil.setBackground(now, getResources().getDrawable(R.drawable.mh_order_time_now_selected));
          }
          ViewUtil.setBackground(later, null);
          setTimeWindowText();
        } else
        {
          laterText.setCustomTypeface(CustomFonts.BERNINOSANS_COMPRESSED_BOLD);
          nowText.setCustomTypeface(CustomFonts.BERNINOSANS_COMPRESSED_LIGHT);
          laterText.setTextColor(getResources().getColor(R.color.mh_order_time_selected_text));
          nowText.setTextColor(getResources().getColor(R.color.mh_order_time_unselected_text));
          ViewUtil.setBackground(now, null);
          ViewUtil.setBackground(later, getResources().getDrawable(R.drawable.mh_order_time_now_selected_full));

          // In the later case, the now button is offered only if switching to now is currently
          // possible, the same test onOrderNow makes.
          CNTimeWindow nextWindow = appData.getNearestRelevantTimeWindow(getApplicationContext());

          if(nextWindow.getRelivance() == CNTimeWindow.Relivance.NOW) 
          {
            now.setVisibility(View.VISIBLE);
          } else 
          {
            now.setVisibility(View.GONE);
          }
          setTimeWindowText();
        }
       }
    }

    /**
     * Writes the time-window line in two spans: the order-type word plus "now" and "ASAP" for NOW
     * windows, or the order-type word plus a formatted time for later ones. Later text is then
     * shrunk to fit the box.
     */
    private void setTimeWindowText()
    {
      Resources resources = getResources();
      String orderType;
      if(appCart.getOrderType() == CNOrderType.PICK_UP)
      {
          orderType = resources.getString(R.string.mh_pickup);
      } else
      {
          orderType = resources.getString(R.string.mh_deliver);
      }
      CNTimeWindow cnTimeWindow = appCart.getTimeWindow();

      // The text size is reset to the ratio on every call, so shrinking done for a long earlier
      // string does not carry over to a shorter one.
      getLayoutModule().layoutTextSize(timeWindow, TIME_WINDOW_TEXT_RATIO);

      if(cnTimeWindow.getRelivance() == CNTimeWindow.Relivance.NOW)
      {
        String  relNow= resources.getString(R.string.mh_relivance_now);
        String orderSpan = TrackUtil.packString(orderType + " " + relNow + " ", false);
        String relAsap= TrackUtil.packString(resources.getString(R.string.mh_asap), true);

        FontSpanInfo regFont = new FontSpanInfo(CustomFonts.BERNINOSANS_CONDENSED_SEMIBOLD, orderSpan);
        FontSpanInfo lightFont = new FontSpanInfo(CustomFonts.BERNINOSANS_CONDENSED_SEMIBOLD, relAsap);

        SpannableString span = SpannableFontBuilder.getCustomFontSpannable(regFont,lightFont);
        TrackUtil.trackPrePackedSpannable(0.4f, span);
        timeWindow.setText(span);

      } else
      {
        String p = getResources().getString(R.string.mh_time);
        
        String orderSpan = TrackUtil.packString(orderType + " ", false); 
        // The pattern receives the window's time context and the window object itself; the window
        // fills a %s slot through its toString.
        String timeSpan = TrackUtil.packString(String.format(Locale.US, p, cnTimeWindow.getTimeContext(), cnTimeWindow), true);

        FontSpanInfo regFont = new FontSpanInfo(CustomFonts.BERNINOSANS_CONDENSED_SEMIBOLD, orderSpan);
        FontSpanInfo lightFont = new FontSpanInfo(CustomFonts.BERNINOSANS_CONDENSED_SEMIBOLD, timeSpan);

        SpannableString span = SpannableFontBuilder.getCustomFontSpannable(regFont,lightFont);
        TrackUtil.trackPrePackedSpannable(0.4f, span);
        timeWindow.setText(span);

        // shrink the text until it fits inside the time window
        int maxWidth = getLayoutModule().calcWidthPixels(TIME_WINDOW_WIDTH_RATIO) - getLayoutModule().calcWidthPixels(0.03125f);
        int currentWidth = Math.round(timeWindow.getPaint().measureText(span, 0, span.length()));

        while (currentWidth > maxWidth)
        {
            timeWindow.setTextSize(TypedValue.COMPLEX_UNIT_PX, timeWindow.getTextSize()-1.0f);
            currentWidth = Math.round(timeWindow.getPaint().measureText(span, 0, span.length()));
        }
      }
    }

    /**
     * Boxed Boolean, unboxed wherever it is used in a condition; true unless the selected
     * restaurant forbids ordering ahead.
     */
    private Boolean isOrderAheadAvailable()
    {
        return !appData.getSelectedRestaurant().getNoOrderAhead();
    }

    /**
     * Handles results by request code: 1 from MapActivity with the chosen restaurant index, 2 from
     * OrderLaterActivity with the chosen time window, 3 from AddressAutocompleteActivity with an
     * address string. Results other than RESULT_OK are ignored. Screen redraw is left to the
     * refresh in onResumeFragments that follows.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1) // SELECTED LOCATION
        {
            if (resultCode == Activity.RESULT_OK)
            {
                // A missing index extra falls back to 0, the first restaurant.
                setSelectedLocation(data.getIntExtra(MapActivity.REST_INDEX, 0));
            }
        } else if(requestCode == 2) // TIME WINDOW SELECTION
        {
            if (resultCode == Activity.RESULT_OK)
            {
                CNTimeWindow window = (CNTimeWindow) data.getParcelableExtra(OrderLaterActivity.TIME_WINDOW);
                appCart.setOrderTimeWindow(window);
            }
        } else if (requestCode == 3) //delivery address selection
        {
            if(resultCode== Activity.RESULT_OK)
            {
                Bundle extras = data.getExtras();
                // The autocomplete result is trimmed and parsed into an address. Only complete
                // addresses reach the address dialog; others get an error message.
                String selectedAddress = extras.getString("selectedAddress");
                selectedAddress = selectedAddress.trim();
                CNUserAddress address = new CNUserAddress(selectedAddress);
                if(address.isComplete())
                {
                    showAddressDialog(address);

                } else
                {
                    (new MessageDialog()).showMessage(this, R.string.mh_error_autocomplete, R.string.mh_delivery_error_title);
                }
            }
        }
    }

    /**
     * Changing restaurant also invalidates the user's stored addresses and moves the cart to the
     * nearest time window for the newly selected restaurant.
     */
    private void setSelectedLocation(int index)
    {
        appData.setCurrentSelectedRestaurantIndex(index);
        appCreds.invalidateAddresses();
        appCart.setToNearestTimeWindowRelativeToSelected();
    }

    /**
     * Present a list of available locations to the user for selection
     *
     * @param view The view that was clicked
     */
    public void onSelectLocation(View view)
    {
        // Without Google Play services a plain single-choice list of location names replaces the
        // map screen. The lock is released right after the dialog is shown because the dialog does
        // not block. A choice applies the restaurant and redraws the name, address and map through
        // setLocation.
        if(isLocked()) return; lockUp();
        if(hasGooglePlay())
        {
            startActivityForResult(new Intent(this, MapActivity.class), 1);

        } else
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.mh_location_dialog_title);
            builder.setSingleChoiceItems(appData.getLocationNames(), appData.getCurrentSelectedRestaurantIndex(), new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    setSelectedLocation(which);
                    setLocation();
                    dialog.cancel();
                }
            });

            AlertDialog alertDialog = builder.create();
            alertDialog.show();
            unLock();
        }
    }
    
    /**
     * Any result other than SUCCESS, including services that are present but need an update,
     * counts as missing.
     */
    private boolean hasGooglePlay()
    {
        int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getApplicationContext());
        return status == ConnectionResult.SUCCESS;
    }

    /**
     * The sidebar interface methods below forward straight to the sidebar module created in
     * onCreate.
     */
    @Override
    public void addSidebarOption(String text, View.OnClickListener listener, boolean changeColor, View target)
    {
        sideBarModule.addSidebarOption(text, listener, changeColor, target);
    }

    @Override
    public void clearSidebarOptions()
    {
        sideBarModule.clearSidebarOptions();
    }

    @Override
    public void openSidebar()
    {
        sideBarModule.openSideBar();
    }

    @Override
    public SideBarModule getSideBarModule()
    {
        return sideBarModule;
    }

    @Override
    public void closeSidebar()
    {
        sideBarModule.closeSideBar();
    }

    /////////////////////////////
    //pickup and delivery click actions
    ////////////////////////////
	public void setOrderTypePickUp(View view)
	{
	  // Only checks the lock without taking it, since switching is quick and shows no further
	  // screen. Delivery-only restaurants get an error message, and a tap on the already selected
	  // type does nothing.
	  if(isLocked()) return;
    if(appData.getSelectedRestaurant().getDeliveryOnly() > 0)
    {
        (new MessageDialog()).showMessage(this, R.string.mh_pickup_unavailable, R.string.mh_order_type_error_title);
    } else if (appCart.getOrderType() != CNOrderType.PICK_UP)
    {
      setOrderTypePickUp();
    }
	}

  /**
   * With the redirect setting on, delivery always goes through a confirm dialog that opens an
   * external URL, even when the restaurant has delivery. Otherwise it shows an error when delivery
   * is unavailable, or switches the cart to delivery.
   */
  public void setOrderTypeDelivery(View view)
	{
    if(isLocked()) return;
    if(GarreRoApplication.checkSetting(ConfigKeys.DELIVERY_REDIRECT))
    {
      Bundle args = new Bundle();
      args.putString(YesNoDialog.ARG_YES, getResources().getString(R.string.modal_proceed));
      args.putString(YesNoDialog.ARG_NO, getResources().getString(R.string.modal_cancel));
      args.putFloat(YesNoDialog.ARG_MESSAGE_PAD_WIDTH_RATIO, 0.03f);
      YesNoDialog dialog = new YesNoDialog();
      dialog.setArguments(args);
      dialog.showMessage(MobileHubActivity.this, R.string.delivery_redirect_message, R.string.delivery_redirect_title);
      dialog.setOnConfirmListener(new BaseModal.OnConfirmListener(){

        @Override
        public void onConfirm() {
				String url = getResources().getString(R.string.delivery_redirect_url);
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				startActivity(i);
        }

      });
    } else if(!appData.hasDelivery())
    {
        (new MessageDialog()).showMessage(this, R.string.mh_delivery_unavailable, R.string.mh_order_type_error_title);
    } else
    {
      setOrderTypeDelivery();
    }
	}
	
	/**
	 * Switches the cart to pickup, refreshes the status bar, animates the buttons and picks a
	 * fresh nearest time window, then redraws the time buttons and text. The private overloads are
	 * reached only through the click handlers above.
	 */
	private void setOrderTypePickUp()
	{	
    if(appCart.getOrderType() != CNOrderType.PICK_UP)
    {
      appCart.setOrderType(CNOrderType.PICK_UP);
      setLocationInfoText();
      swapOrderTypeViews(pickup, delivery);

      CNTimeWindow cnTimeWindow = appCart.getTimeWindow();
      appCart.setOrderTimeWindow(appData.getNearestRelevantTimeWindow(getApplicationContext()));
      setTimeWindow();
      setTimeWindowText();
    }
	}
	
	private void setOrderTypeDelivery()
	{
    if(appCart.getOrderType() != CNOrderType.DELIVERY)
    {
      appCart.setOrderType(CNOrderType.DELIVERY);
      setLocationInfoText();
      swapOrderTypeViews(delivery, pickup);

      CNTimeWindow cnTimeWindow = appCart.getTimeWindow();
      appCart.setOrderTimeWindow(appData.getNearestRelevantTimeWindow(getApplicationContext()));
      setTimeWindow();
      setTimeWindowText();
    }
	}
	
	/**
	 * Runs only when the user has a selected address. On success it opens the menu. On failure the
	 * handler shows an out-of-range message and the lock is released. The loading dialog is
	 * dismissed in onComplete in either case.
	 */
	private void validateChosenDeliveryAddress()
    {
        if(appCreds.getUser().getSelectedAddress() != null)
        {
            final LoadingDialog dialog = new LoadingDialog();
            dialog.show(getSupportFragmentManager(), "VALIDATING_DELIVERY_ADDRESS");
            appCreds.validateChosenAddress(new OnTaskCompleted()
            {
                @Override
                public void onSuccess()
                {
                    presentMenu();
                }

                @Override
                public void onFail(FailureReason reason)
                {
                    failureHandler.handleFailure(reason,  R.string.modal_dr_outofrange, R.string.modal_dr_outofrange_title, null);
                    unLock();
                }

                @Override
                public void onComplete()
                {
                    dialog.dismiss();
                }
            });
        }
    }
		
	/**
	 * Confirming calls the given callback, or validates the chosen address when the callback is
	 * null, so both paths end in validateChosenDeliveryAddress.
	 */
	private void confirmDeliveryDialog(final SimpleCallback success)
    {
        final ConfirmDeliveryModal modal = new ConfirmDeliveryModal();
        modal.show(getSupportFragmentManager(), "CONFIRM ADDRESS");
        modal.setOnConfirmListener(new BaseModal.OnConfirmListener()
        {
            @Override
            public void onConfirm()
            {
                if(success != null)
                {
                    success.call();
                } else
                {
                    validateChosenDeliveryAddress();
                }
            }
        });
    }

    private void showAddressAutocomplete()
    {
        startActivityForResult(new Intent(getApplicationContext(), AddressAutocompleteActivity.class), 3);
    }

    /**
     * Shows the parsed address in an editable dialog; dismissing it releases the lock taken by
     * showMenu. For a logged-in user, confirming uploads the address and, on success, stores and
     * selects the address the server returned. Upload validation failures go back to the dialog. A
     * guest's address is only selected locally. Both then ask for delivery confirmation.
     */
    private void showAddressDialog(CNUserAddress address)
    {
        final AddressModal modal = new AddressModal();

        modal.setAddress(address);
        modal.setTitle(getResources().getString(R.string.modal_dr_title));
        modal.show(getSupportFragmentManager(), "ADD ADDRESS");
        modal.setOnDismissListener(new BaseModal.OnDismissListener()
        {
            @Override
            public void onDismiss()
            {
                unLock();
            }
        });

        modal.setOnConfirmListener(new BaseModal.OnConfirmListener()
        {
            @Override
            public void onConfirm()
            {
                final CNUpdateTransport transport = new CNUpdateTransport(appCreds.getUser(), (CNUserAddress) modal.getAddress());
                if(appCreds.isLoggedIn())
                {
                    GarreroConnectionController.getInstance().updateCNIdData(transport, new TransportOnTaskCompleted(MobileHubActivity.this, transport)
                    {

                        @Override
                        public void onSuccess()
                        {
                            CNUserAddress address = (CNUserAddress) transport.getData();
                            appCreds.getUser().addAddress(address);
                            appCreds.getUser().setSelectedAddress(address);
                            super.onSuccess();
                            modal.dismiss();
                            confirmDeliveryDialog(null);
                        }
                    }.setOnValidationFailHandler(modal));
                } else
                {
                    appCreds.getUser().setSelectedAddress((CNUserAddress) modal.getAddress());
                    modal.dismiss();
                    confirmDeliveryDialog(null);
                }
            }
        });
    }


    ////////////////////
	//TimeWindows Click Actions
    ////////////////////
	public void onOrderNow(final View view)
	{ 
    // Already NOW means no change. Otherwise the cart switches only when the nearest window is
    // NOW; the buttons animate and the lock stays until the last colour animation ends. If no NOW
    // window exists, a message explains it and confirming it releases the lock.
    if(isLocked()) return; lockUp();
    // Is the current order time already "now"?
    CNTimeWindow cnTimeWindow = appCart.getTimeWindow();
    if (cnTimeWindow.getRelivance() == CNTimeWindow.Relivance.NOW)
    {
        unLock();
        return; // No action taken
    } else
    {
        CNTimeWindow nearestRelevantTimeWindow = appData.getNearestRelevantTimeWindow(getApplicationContext());
        if(nearestRelevantTimeWindow.getRelivance() == CNTimeWindow.Relivance.NOW)
        {
            appCart.setOrderTimeWindow(nearestRelevantTimeWindow);
            ObjectAnimator anim = swapOrderTimeViews(
                    nowText,
                    laterText,
                    now,
                    later,
                    getResources().getDrawable(R.drawable.mh_order_time_now_selected),
                    BUTTON_CHANGE_DURATION);

            anim.addListener(new AnimatorListenerAdapter()
            {
                @Override
                public void onAnimationEnd(Animator animation)
                {
                    unLock();
                }
            });
            setTimeWindowText();

        } else
        {	
            final MessageDialog messageDialog = new MessageDialog();
            messageDialog.setOnConfirmListener(new BaseModal.OnConfirmListener()
            {
                @Override
                public void onConfirm()
                {
                    unLock();
                }
            });
            messageDialog.showMessage(this, getResources().getString(R.string.mh_order_now_unavailable), getResources().getString(R.string.mh_order_time_error_title));
        }
    }
  }
	
  /**
   * A NOW selection first animates the later button into the selected look. The just-opened flag
   * is cleared so the unavailable question does not appear later. The time picker then opens with
   * the lock still held.
   */
  public void onOrderLater(final View view)
  {
    if(isLocked()) return; lockUp();
    CNTimeWindow cnTimeWindow = appCart.getTimeWindow();
      if (cnTimeWindow.getRelivance() == CNTimeWindow.Relivance.NOW)
      {

          swapOrderTimeViews(
              laterText,
              nowText,
              later,
              now,
              getResources().getDrawable(R.drawable.mh_order_time_later_selected),
              100);
      }
      AppDataController.setJustOpened(false);

      pushDateTimePicker();
  }
	
	@SuppressLint("NewApi")
	private void pushDateTimePicker()
  {
      // Flag set before the activity starts, so onResume on return runs the entry animation.
      pushedDateTimePicker = true;
      Intent intent = new Intent(getApplicationContext(), OrderLaterActivity.class);
      startActivityForResult(intent, 2);
  }

    /**
     * Animates the now/later buttons only when the relevance actually changed between the two
     * windows; the text is rewritten in both cases.
     */
    private void animateTimeWindowChange(CNTimeWindow prev, CNTimeWindow cur)
    {
        if(!prev.getRelivance().equals(cur.getRelivance()))
        {
            if(cur.getRelivance().equals(CNTimeWindow.Relivance.NOW))
            {
                swapOrderTimeViews(
                        nowText,
                        laterText,
                        now,
                        later,
                        getResources().getDrawable(R.drawable.mh_order_time_now_selected),
                        BUTTON_CHANGE_DURATION);
            } else
            {
                swapOrderTimeViews(
                        laterText,
                        nowText,
                        later,
                        now,
                        getResources().getDrawable(R.drawable.mh_order_time_later_selected),
                        BUTTON_CHANGE_DURATION);
            }
        }
        setTimeWindowText();
    }

    ///////////////////////////////
    //Animate Views
    //////////////////////////////
	@SuppressWarnings("deprecation")
	private void setOrderTypeViews(CNTextView selectedView, CNTextView deselectedView)
	{
		
		// Applies order-type styling with no animation: colours, new cross-fade transition
		// drawables for both parents, pixel heights and bold versus regular typefaces. Each call
		// installs new drawables, which resets their transition state, and records in
		// isPickupSelectedFirst which view got the "selected" drawable.
		deselectedView.getTactileTextModule().setTactileColor(getResources().getColor(R.color.app_color_text));
		selectedView.getTactileTextModule().setTactileColor(getResources().getColor(R.color.app_darkcolor_2));
			
		
		int deselectedColor = getResources().getColor(R.color.mh_order_type_text_unselected);
		selectedView.setTextColor(getResources().getColor(R.color.mh_order_type_text_selected));
		deselectedView.setTextColor(deselectedColor);
	
		TransitionDrawable selected = (TransitionDrawable) getResources().getDrawable(R.drawable.mh_order_type_transition);
  		TransitionDrawable unselected = (TransitionDrawable) getResources().getDrawable(R.drawable.mh_order_type_transition2);
  		
  		selected.setCrossFadeEnabled(true);
  		unselected.setCrossFadeEnabled(true);
		
		ViewUtil.setBackground((View)selectedView.getParent(), selected);
    ViewUtil.setBackground((View)deselectedView.getParent(), unselected);
    
    if(selectedView.equals(pickup))
    {
    	isPickupSelectedFirst = true;
    } else
    {
    	isPickupSelectedFirst = false;
    }
    
    ((View)deselectedView.getParent()).getLayoutParams().height = Math.round(unselectedOrderTypeHeight);
    ((View)deselectedView.getParent()).requestLayout();
    ((View)selectedView.getParent()).getLayoutParams().height = Math.round(selectedOrderTypeHeight);
    ((View)selectedView.getParent()).requestLayout();

    selectedView.setCustomTypeface(CustomFonts.BERNINOSANS_COMPRESSED_BOLD);
    deselectedView.setCustomTypeface(CustomFonts.BERNINOSANS_COMPRESSED_REGULAR);	

	}
  
	private void swapOrderTypeViews(CNTextView selectedView, CNTextView deselectedView)
	{	
		// Switches the selected order type in place, using the transition drawables installed by
		// setOrderTypeViews, so it must run after that method has set the parents' backgrounds.
		deselectedView.getTactileTextModule().setTactileColor(getResources().getColor(R.color.app_color_text));
		selectedView.getTactileTextModule().setTactileColor(getResources().getColor(R.color.app_darkcolor_2));
    
    int deselectedTextOrigin = getResources().getColor(R.color.mh_order_type_text_unselected);
    int selectedTextOrigin = getResources().getColor(R.color.mh_order_type_text_selected);
    
    TransitionDrawable selectDraw = (TransitionDrawable) ((View)selectedView.getParent()).getBackground();
    TransitionDrawable unselectDraw = (TransitionDrawable) ((View)deselectedView.getParent()).getBackground();
    
    // Both drawables flip together with zero duration. With pickup first, selecting delivery calls
    // startTransition on both and selecting pickup reverses them; with delivery first, the roles
    // are swapped.
    if(isPickupSelectedFirst)
    {
    	if(selectedView.equals(delivery))
      {
    		selectDraw.startTransition(0);
    		unselectDraw.startTransition(0);
      } else
      {
        selectDraw.reverseTransition(0);
    	  unselectDraw.reverseTransition(0);
          
    	}
    } else
    {
    	if(selectedView.equals(pickup))
      {
    		selectDraw.startTransition(0);
    		unselectDraw.startTransition(0);
      } else
      {
    		selectDraw.reverseTransition(0);
    		unselectDraw.reverseTransition(0);
          
    	}
    }
    
    ((View)deselectedView.getParent()).getLayoutParams().height = Math.round(unselectedOrderTypeHeight);
    ((View)deselectedView.getParent()).requestLayout();
    ((View)selectedView.getParent()).getLayoutParams().height = Math.round(selectedOrderTypeHeight);
    ((View)selectedView.getParent()).requestLayout();
    
    // Typefaces are swapped rather than set, so the bold face moves from the old selected view to
    // the new one.
    Typeface temp = selectedView.getTypeface();
    selectedView.setTypeface(deselectedView.getTypeface());
    deselectedView.setTypeface(temp);
    
    AnimUtil.animateViewColor("textColor", deselectedTextOrigin, selectedTextOrigin, selectedView, DEL_PICK_BUTTON_CHANGE_DURATION);   
		AnimUtil.animateViewColor("textColor", selectedTextOrigin, deselectedTextOrigin, deselectedView, DEL_PICK_BUTTON_CHANGE_DURATION);
    
	}

  /**
   * Puts the new selected background on the selected parent and fades it in while the other
   * parent's background fades out. It animates both text colours and swaps the typefaces. It
   * returns the deselected view's colour animator so a caller can act when the swap finishes, as
   * onOrderNow does to release its lock.
   */
  private ObjectAnimator swapOrderTimeViews(TextView selectedView, TextView deselectedView, RelativeLayout selectedParent, RelativeLayout deselectedParent, Drawable selectedBackground, long duration)
  {
    int selectedTextOrigin = getResources().getColor(R.color.mh_order_time_selected_text);
    int deselectedTextOrigin = getResources().getColor(R.color.mh_order_time_unselected_text);
    
    ViewUtil.setBackground(selectedParent, selectedBackground);
    
    Drawable selectDraw = selectedParent.getBackground();
    Drawable unselectDraw = deselectedParent.getBackground();
    
    AnimUtil.animateAlpha(selectedParent, selectDraw, 0, 1, duration);
    AnimUtil.animateAlpha(deselectedParent, unselectDraw, 1, 0, duration);      
    AnimUtil.animateViewColor("textColor", deselectedTextOrigin, selectedTextOrigin, selectedView, duration);
    
    Typeface temp = selectedView.getTypeface();
    selectedView.setTypeface(deselectedView.getTypeface());
    deselectedView.setTypeface(temp);
    
    return AnimUtil.animateViewColor("textColor", selectedTextOrigin, deselectedTextOrigin, deselectedView, duration);
  }

    @Override
    public String getScreenName()
    {
        return "home_screen";
    }
    
    /////////////////////
    //Menu Click
    /////////////////////
    
    public void showMenu(View view)
    {
    	showMenu();
    }

    /**
     * Entry point for the "choose items" action. It stops, releasing the lock, when the
     * unavailable question is shown or when a later window cannot be ordered ahead. Pickup goes
     * straight to the menu. Delivery for a logged-in user with a selected address asks for
     * confirmation and then validates the address; any other delivery case opens address
     * autocomplete.
     */
    public void showMenu()
    {
        if(isLocked()) return; lockUp();
        if(notifyIfCurrentlyUnavailable())
        {
            unLock();
            return;
        }
        CNTimeWindow cnTimeWindow = appCart.getTimeWindow();
        if (cnTimeWindow.getRelivance() == CNTimeWindow.Relivance.LATER && !isOrderAheadAvailable())
        {
            unLock();
            return; // No Action
        }

        if( appCart.getOrderType() == CNOrderType.DELIVERY)
        {
            if(appCreds.getUser().getSelectedAddress() != null && appCreds.isLoggedIn())
            {
                // Released before the confirm dialog because the validation that follows does not
                // check or take the lock.
                unLock();
                confirmDeliveryDialog(new SimpleCallback()
                {
                    @Override
                    public void call()
                    {
                        validateChosenDeliveryAddress();
                    }
                });

            } else
            {
                showAddressAutocomplete();
            }
        } else
        {
            presentMenu();
        }
    }

    public void presentMenu()
    {
        // Starts the menu screen on top of this one, without waiting for a result.
        Intent intent = new Intent(this, MenuActivity.class);
        startActivity(intent);
    }

}
