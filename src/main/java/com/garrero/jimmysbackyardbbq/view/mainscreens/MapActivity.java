/*
 * Shows a map for choosing a restaurant location. A swipeable pager of restaurant details sits
 * under a Google map, with a drawer of delivery or pickup hours that slides up, an address picker
 * at the top and a GPS toggle. Page swipes, GPS fixes and geocoded addresses all change
 * restaurantCurrentIndex first, then refresh the hours list, the map markers and the camera. Map
 * work waits for onMapReady, pixel sizes are computed in onLayoutReady, and every camera helper
 * rebuilds markers through resetAvailableMarkers before moving. Selecting a location returns the
 * pager's current index to the caller as a result extra and finishes the activity.
 */
package com.garrero.jimmysbackyardbbq.view.mainscreens;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.drawable.GradientDrawable;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrero.jimmysbackyardbbq.R;
import com.garrero.jimmysbackyardbbq.config.TactileColors;
import com.garrero.jimmysbackyardbbq.controller.AnalyticHooks;
import com.garrero.jimmysbackyardbbq.controller.GarreRoApplication;
import com.garrero.jimmysbackyardbbq.controller.app.AppDataController;
import com.garrero.jimmysbackyardbbq.controller.network.GarreroConnectionController;
import com.garrero.jimmysbackyardbbq.model.CNOrderType;
import com.garrero.jimmysbackyardbbq.model.CNRestaurant;
import com.garrero.jimmysbackyardbbq.model.CNRestaurantHours;
import com.garrero.jimmysbackyardbbq.model.CNUpdateTransport;
import com.garrero.jimmysbackyardbbq.model.CNUserAddress;
import com.garrero.jimmysbackyardbbq.util.DistanceMeasurer;
import com.garrero.jimmysbackyardbbq.util.DrawerState;
import com.garrero.jimmysbackyardbbq.util.ResourceUtil;
import com.garrero.jimmysbackyardbbq.util.SimpleCallback;
import com.garrero.jimmysbackyardbbq.util.TactileUtil;
import com.garrero.jimmysbackyardbbq.util.TransportOnTaskCompleted;
import com.garrero.jimmysbackyardbbq.util.ViewUtil;
import com.garrero.jimmysbackyardbbq.util.animation.AnimUtil;
import com.garrero.jimmysbackyardbbq.util.animation.HeightAnimation;
import com.garrero.jimmysbackyardbbq.view.adapters.AddressListAdapter;
import com.garrero.jimmysbackyardbbq.view.adapters.MapDetailsPager;
import com.garrero.jimmysbackyardbbq.view.adapters.MapHoursAdapter;
import com.garrero.jimmysbackyardbbq.view.component.MapDetailsTouchInterceptor;
import com.garrero.jimmysbackyardbbq.view.customdraw.MapPin;
import com.garrero.jimmysbackyardbbq.view.customdraw.PageIndicator;
import com.garrero.jimmysbackyardbbq.view.extension.CNIcon;
import com.garrero.jimmysbackyardbbq.view.modal.AddressModal;
import com.garrero.jimmysbackyardbbq.view.modal.BaseModal;
import com.garrero.jimmysbackyardbbq.view.modal.LoadingDialog;
import com.garrero.jimmysbackyardbbq.view.modal.MessageDialog;
import com.garrero.jimmysbackyardbbq.view.module.LayoutModule;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolygonOptions;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;

import java.util.List;
import java.util.Locale;

/**
 * Implements OnMapReadyCallback so that getMapAsync(this) in onCreate delivers the map to
 * onMapReady; until then googleMap stays null.
 */
public class MapActivity extends BaseActivity implements OnMapReadyCallback
{
    //region #File Constants
    public static final String REST_INDEX = "REST_INDEX";

    /**
     * Fractions handed to LayoutModule sizing calls in onLayoutReady and the address picker, so
     * each view's pixel size follows the screen rather than fixed dimensions.
     */
    private static final float PAGER_HEIGHT_RATIO = 0.1551095f;
    private static final float PAGER_MARGIN_HEIGHT_RATIO = 0.01559854f;
    private static final float DETAILS_TOP_HEIGHT_RATIO = 0.20529197f;
    private static final float BOTTOM_BUTTON_HEIGHT_RATIO = 0.09683099f;
    private static final float HOURS_HEIGHT_RATIO = 0.40052816f;
    /**
     * Written as a quotient so the ratio is exact: 56 / 896 = 0.0625.
     */
    private static final float HOUR_BUTTON_HEIGHT_RATIO = 56.0f / 896.0f;
    public static final float TITLE_TEXT_RATIO = 0.032846715f;
    public static final float DETAIL_TEXT_RATIO = 0.025072994f;
    public static final float HOURS_TEXT_RATIO = 0.02189781f;
    public static final float HOURS_BUTTON_TEXT_RATIO = 0.027372263f;
    private static final float BOTTOM_BUTTON_TEXT_RATIO = 0.03649635f;

    /**
     * Per-row height used to grow the address picker when it opens; ADDRESS_PICKER_HEIGHT_MAX
     * replaces the summed height once there are more than three addresses.
     */
    public static final float ADDRESS_ITEM_HEIGHT = 0.11861314f;
    private static final float ADDRESS_PICKER_HEIGHT = 0.105f;
    private static final float ADDRESS_PICKER_HEIGHT_MAX = 0.6021898f;
    public static final float ADDRESS_SELECTOR = 42.0f / 672.0f;
    private static final float ADDRESS_PICKER_INNER = 30.0f / 640.0f;
    public static final float ADDRESS_LINE1 = 0.032f;
    public static final float ADDRESS_LINE2 = 0.03f;
    private static final float ADDRESS_PICKER_TITLE = 0.04f;
    private static final float ADDRESS_PICKER_ICON = 0.05f;

    /**
     * GPS_BG_ALPHA is a 0–1 fraction converted to a 0–255 drawable alpha with Math.round, so 0.46
     * * 255 = 117.3 becomes 117.
     */
    private static final float GPS_WIDTH = 96.0f / 640.0f;
    private static final float GPS_SIZE = 0.055f;
    private static final float GPS_BG_ALPHA = 0.46f;

    /**
     * Durations for the drawer slide animations; GPS_FADE_TOGGLE is used to fade the GPS press
     * overlay back out.
     */
    private static final long CLOSE_DURATION = 400;
    private static final long OPEN_DURATION = 500;
    protected static final long GPS_FADE_TOGGLE = 400;
    /**
     * Default camera zoom for a restaurant, and also the upper limit applied to zoom levels
     * computed from a delivery area.
     */
    private static final int MAP_ZOOM_LEVEL = 15;
    //endregion

    //region #Layout Variables
    private TextView pickup, delivery;
    /**
     * Sliding details panel; its translationY moves between closedTranslateY (closed) and 0
     * (open), and its swipe callbacks drive the hours drawer.
     */
    private MapDetailsTouchInterceptor bottomContent;
    private ListView hours;
    private RelativeLayout picker;
    private View gmView;
    private View divider;

    private CNIcon gpsIcon;
    private View gpsToggleView;
    private RelativeLayout gpsWrapper;
    //endregion

    //region #Variables
    private enum HoursType
    {
        Delivery, PickUp
    }

    /**
     * Chooses which hours array setHoursAdapter shows. It starts as Delivery, so the first
     * showPickupHours call always switches tabs and animates.
     */
    private HoursType hoursType = HoursType.Delivery;
    /**
     * Moves CLOSED → OPENING → OPEN → CLOSING → CLOSED, and only the animator end listeners set
     * OPEN and CLOSED. Swipes are ignored in the two in-between states, and isHoursOpen treats
     * everything except CLOSED as open.
     */
    private DrawerState hoursDrawerState = DrawerState.CLOSED;
    /**
     * Set while the address list is expanded; showAddressList and closeAddressPicker both check
     * it, so repeated opens or closes do nothing.
     */
    private boolean isShowingAddressList;
    /**
     * True between turnOnGPS and turnOffGPS. onPause and onResumeFragments use it to decide
     * whether to unregister or re-register the location listener.
     */
    private boolean isGPSToggled;

    /**
     * Geocoded position of the selected address. It is written on the UI thread by
     * setAddressViewable's background task and set to null when the user deselects the address.
     */
    LatLng addressLocation;
    /**
     * Stays null until a GPS fix finds a restaurant in range, and turnOffGPS resets it.
     * onLocationChanged treats null as "run the full nearest-restaurant calculation" and otherwise
     * only moves the marker.
     */
    private LatLng gpsLocation;

    /**
     * Start and end heights of the address picker animation. showAddressList computes them and
     * closeAddressPicker reuses them to run the animation in reverse.
     */
    private int closedHeight;
    private int openHeight;

    /**
     * Pixel heights of the map with the hours drawer closed (big) or open (small), computed in
     * onLayoutReady; half their difference is the camera shift used when the drawer opens.
     */
    private int mapBigHeight, mapSmallHeight;
    private int bottomHeightOpen, bottomHeightClosed;
    /**
     * How far the details panel and GPS button are pushed down when the drawer is closed. It
     * equals the hours list height plus the hours tab height.
     */
    private int closedTranslateY;

    ViewPager mViewPager;
    PageIndicator mPageIndicator;
    private MapDetailsPager pagerAdapter;

    private GoogleMap googleMap;

    /**
     * Index into appData's restaurants for the restaurant currently shown. The pager, page
     * indicator, hours list, markers and camera are all kept in step with it.
     */
    int restaurantCurrentIndex;
    //endregion

    //region #Activity Lifecycle
    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );

        // Fills the pin bitmaps that resetAvailableMarkers, the camera offsets and the padding
        // read from the image cache; onResume fills it again.
        MapPin.fillCache();

        // Inflates into the base activity's content container, so the views found below only exist
        // after this call.
        getLayoutInflater().inflate( R.layout.map_activity, baseContent );

        // Always part of flow, close by default
        titleBar.setVisibility( View.GONE );
        titleDivider.setVisibility( View.GONE );

        // Initialize pager
        pagerAdapter = new MapDetailsPager( getSupportFragmentManager(), appData.getRestaurants() );
        mViewPager = ( ViewPager ) findViewById( R.id.pager );
        mViewPager.setAdapter( pagerAdapter );
        mPageIndicator = ( PageIndicator ) findViewById( R.id.map_page_indicator );

        // One dot per pager page; the active dot starts at the app's current selected restaurant.
        mPageIndicator.setTotalNoOfDots( pagerAdapter.getCount() );
        mPageIndicator.setActiveDot( AppDataController.getInstance().getCurrentSelectedRestaurantIndex() );

        // With only one restaurant there is nothing to swipe to, so the indicator is hidden.
        if( appData.getRestaurantCount() == 1)
        {
            mPageIndicator.setVisibility( View.GONE );
        }

        mViewPager.setOnPageChangeListener( new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrollStateChanged( int state )
            {
                // Do not update until user acknowledged swipe
                if( state == ViewPager.SCROLL_STATE_IDLE )
                {
                   // Reacts only once the pager comes to rest and only if the page really changed,
                   // so a drag that snaps back to the same page does not refresh hours or move the
                   // camera.
                   if( restaurantCurrentIndex != mViewPager.getCurrentItem() )
                   {
                       restaurantCurrentIndex = mViewPager.getCurrentItem();
                       setHoursAdapter();
                       animateToMarker();
                       mPageIndicator.setActiveDot( mViewPager.getCurrentItem() );
                   }
               }
            }

            @Override
            public void onPageScrolled( int position, float positionOffset, int positionOffsetPixels ){ /* */ }

            @Override
            public void onPageSelected( int position ){ /* */ }
        } );

        // Hours
        hours = ( ListView ) findViewById( R.id.map_hours );
        pickup = ( TextView ) findViewById( R.id.map_pickup_hours );
        delivery = ( TextView ) findViewById( R.id.map_delviery_hours );

        // Seeds the shared index before the first setHoursAdapter call, which reads it.
        restaurantCurrentIndex = appData.getRestaurantIndex();
        hoursType = HoursType.Delivery;
        setHoursAdapter();

        // Google Map
        SupportMapFragment mapFragment = ( SupportMapFragment ) getSupportFragmentManager().findFragmentById( R.id.map );
        // The map arrives later through onMapReady, so no marker or camera call here can use
        // googleMap yet.
        mapFragment.getMapAsync( this );
        // The fragment's view is kept so onLayoutReady can set the map height directly.
        gmView = mapFragment.getView();

        // Details Details Management
        bottomContent = ( MapDetailsTouchInterceptor ) findViewById( R.id.map_layout_bottom );
        bottomContent.setOnSwipeUp( new SimpleCallback()
        {
            @Override
            public void call()
            {
                // Opens only from the fully closed state; a swipe during a running animation is
                // dropped.
                if( hoursDrawerState.equals( DrawerState.CLOSED ) )
                {
                    openHoursDrawer();
                }
            }
        } );

        bottomContent.setOnSwipeDown( new SimpleCallback()
        {
            @Override
            public void call()
            {
                if( hoursDrawerState.equals( DrawerState.OPEN ) )
                {
                    closeHoursDrawer();
                }
            }
        } );

        divider = findViewById( R.id.map_divider );
        ViewHelper.setTranslationY( divider, 1 );

        // Content switchers
        RelativeLayout useLocationWrapper = ( RelativeLayout ) findViewById( R.id.map_use_location_wrapper );
        TactileUtil.setupTactileButton( useLocationWrapper, useLocationWrapper, TactileColors.HIT_LIGHT, false, false, false, false );
        RelativeLayout deliveryWrapper = ( RelativeLayout ) findViewById( R.id.map_delviery_hours_wrapper );
        TactileUtil.setupTactileButton( deliveryWrapper, deliveryWrapper, TactileColors.HIT_LIGHT, false, false, false, false );
        RelativeLayout pickupWrapper = ( RelativeLayout ) findViewById( R.id.map_pickup_hours_wrapper );
        TactileUtil.setupTactileButton( pickupWrapper, pickupWrapper, TactileColors.HIT_LIGHT, false, false, false, false );

        // Address stuff
        RelativeLayout closedTitle = ( RelativeLayout ) findViewById( R.id.map_address_title_closed );
        TactileUtil.setupTactileButton( closedTitle, closedTitle, TactileColors.HIT_LIGHT3, true, true, true, true );
        RelativeLayout openTitle = ( RelativeLayout ) findViewById( R.id.map_address_title_open );
        TactileUtil.setupTactileButton( openTitle, openTitle, TactileColors.HIT_LIGHT, true, true, true, true );

        // Only the collapsed title opens the list; the expanded title gets its close handler in
        // showAddressList.
        closedTitle.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick( View v )
            {
                showAddressList( v );
            }
        } );

        picker = ( RelativeLayout ) findViewById( R.id.map_address_picker );

        // Set up text
        setAddressViewable();
    }
    //endregion

    //region #Layout Management
    /**
     Google map is ready.
     */
    @Override
    public void onMapReady( GoogleMap googleMap )
    {
        // Stored for every later marker and camera call; the methods that run before this point
        // check it for null.
        this.googleMap = googleMap;

        // Remove zoom buttons
        googleMap.getUiSettings().setZoomControlsEnabled( false );
        googleMap.getUiSettings().setCompassEnabled( false );

        // Frames the restaurant first, then animateToMarker may replace that move with one that
        // also fits the address or GPS pin.
        zoomToSelectedRestaurant();
        animateToMarker();
    }

    final void resetAvailableMarkers()
    {
        // Guards calls from onResume and the location callbacks that can run before the map is
        // ready.
        if( googleMap != null )
        {
            // Removes every marker and shape, so each caller can redraw the full set without
            // creating duplicates.
            googleMap.clear();

            // A value of 0 draws point pins: the restaurant always, plus the GPS and address pins
            // when those positions are known. A value of 1 draws only the delivery area, and any
            // other value leaves the map empty.
            if( appData.getRestaurant( restaurantCurrentIndex ).getDeliveryOnly() == 0 )
            {
                // Normal info
                googleMap.addMarker( new MarkerOptions()
                        .position( appData.getRestaurant( restaurantCurrentIndex ).getLatLng() )
                        .icon( BitmapDescriptorFactory.fromBitmap( GarreRoApplication.getImageCache().get( MapPin.RESTAURANT_PIN ) ) ) );

                if( gpsLocation != null )
                {
                    googleMap.addMarker( new MarkerOptions()
                            .position( gpsLocation )
                            .icon( BitmapDescriptorFactory.fromBitmap( GarreRoApplication.getImageCache().get( MapPin.GPS_PIN ) ) ) );
                }
                if( addressLocation != null )
                {
                    googleMap.addMarker( new MarkerOptions()
                            .position( addressLocation )
                            .icon( BitmapDescriptorFactory.fromBitmap( GarreRoApplication.getImageCache().get( MapPin.ADDRESS_PIN ) ) ) );
                }
            }
            else if( appData.getRestaurant( restaurantCurrentIndex ).getDeliveryOnly() == 1 )
            {
                // Check if we are polygon or circle
                double[] deliveryOnly = appData.getRestaurant( restaurantCurrentIndex ).getDeliveryOnlyArray();

                // The array's first slot picks the shape. For 1 (a circle), slot 1 is the radius
                // and slots 2 and 3 are the centre latitude and longitude; for 2 (a polygon), the
                // latitude/longitude pairs start at slot 1.
                if( deliveryOnly[0] == 1 )
                {
                    // Is circle, COmpute radius
                    CircleOptions circleOptions = new CircleOptions();

                    // CircleOptions.radius takes meters, so the stored radius is multiplied by
                    // 1609.344.
                    circleOptions.radius( deliveryOnly[1] * 1609.344 );
                    circleOptions.center( new LatLng( deliveryOnly[2], deliveryOnly[3] ) );
                    // Masking with 0x8fffffff keeps the RGB bits and clips the alpha byte, so an
                    // opaque colour (alpha 0xff) is drawn at alpha 0x8f.
                    circleOptions.fillColor( ResourceUtil.getColor( R.color.app_color ) & 0x8fffffff );
                    circleOptions.strokeColor( ResourceUtil.getColor( R.color.app_darkcolor_3 ) & 0x8fffffff );

                    googleMap.addCircle( circleOptions );
                }
                else if( deliveryOnly[0] == 2 )
                {
                    PolygonOptions polygonOptions = new PolygonOptions();

                    // Walks the values in pairs: [2, a, b, c, d, e, f] gives the vertices (a,b),
                    // (c,d) and (e,f).
                    for( int i = 1; i < deliveryOnly.length; i += 2 )
                    {
                        polygonOptions.add( new LatLng( deliveryOnly[i], deliveryOnly[i + 1] ) );
                    }

                    polygonOptions.fillColor( ResourceUtil.getColor( R.color.app_color ) & 0x8fffffff );
                    polygonOptions.strokeColor( ResourceUtil.getColor( R.color.app_darkcolor_3 ) & 0x8fffffff );

                    googleMap.addPolygon( polygonOptions );
                }
            }
        }
    }

    /**
     Do sizing.
     */
    @Override
    protected void onLayoutReady()
    {
        // Runs once view sizes are known. Every pixel value derived here (drawer heights,
        // translations, touch slop) depends on LayoutModule and the measured indicator and divider
        // heights.
        LayoutModule lm = getLayoutModule();

        // Calculate dims
        lm.layoutHeight( mViewPager, PAGER_HEIGHT_RATIO );
        lm.layoutTextSize( R.id.map_delviery_hours, HOURS_BUTTON_TEXT_RATIO );
        lm.layoutTextSize( R.id.map_pickup_hours, HOURS_BUTTON_TEXT_RATIO );
        lm.layoutHeight( R.id.pager_group, DETAILS_TOP_HEIGHT_RATIO );
        lm.layoutHeight( R.id.map_delviery_hours_wrapper, HOUR_BUTTON_HEIGHT_RATIO );
        lm.layoutHeight( R.id.map_pickup_hours_wrapper, HOUR_BUTTON_HEIGHT_RATIO );
        lm.layoutHeight( hours, HOURS_HEIGHT_RATIO );
        lm.layoutHeight( R.id.map_use_location_wrapper, BOTTOM_BUTTON_HEIGHT_RATIO );
        lm.layoutMarginHeight( mPageIndicator, PAGER_MARGIN_HEIGHT_RATIO );

        lm.layoutTextSize( R.id.map_use_location, BOTTOM_BUTTON_TEXT_RATIO );
        lm.layoutTracking( R.id.map_use_location, 0.0078125f );

        // Open panel height = details top + indicator + two pager margins + divider + hours list +
        // hours tab row.
        bottomHeightOpen = lm.calcHeightPixels( DETAILS_TOP_HEIGHT_RATIO ) + mPageIndicator.getHeight() + ( lm.calcHeightPixels( PAGER_MARGIN_HEIGHT_RATIO ) ) * 2 + divider.getHeight() + lm.calcHeightPixels( HOURS_HEIGHT_RATIO ) + lm.calcHeightPixels( HOUR_BUTTON_HEIGHT_RATIO );
        // Closed panel height is the open height without the hours list and the hours tab row.
        bottomHeightClosed = lm.calcHeightPixels( DETAILS_TOP_HEIGHT_RATIO ) + mPageIndicator.getHeight() + ( lm.calcHeightPixels( PAGER_MARGIN_HEIGHT_RATIO ) ) * 2 + divider.getHeight();

        // Set to closed height
        mapBigHeight = base.getHeight() - ( bottomHeightClosed + lm.calcHeightPixels( BOTTOM_BUTTON_HEIGHT_RATIO ) - divider.getHeight() - mPageIndicator.getHeight() - ( lm.calcHeightPixels( PAGER_MARGIN_HEIGHT_RATIO ) ) * 2 );
        // The subtractions cancel the divider, indicator and margin terms inside the panel
        // heights. The big map is base height minus (details top + bottom button), and the small
        // map also subtracts the hours list and tab row.
        mapSmallHeight = base.getHeight() - ( bottomHeightOpen + lm.calcHeightPixels( BOTTOM_BUTTON_HEIGHT_RATIO ) - divider.getHeight() - mPageIndicator.getHeight() - ( lm.calcHeightPixels( PAGER_MARGIN_HEIGHT_RATIO ) ) * 2 );
        // The map starts at its big height to match the drawer, which starts closed.
        gmView.getLayoutParams().height = mapBigHeight;
        gmView.requestLayout();

        // Get closed translation amount.
        closedTranslateY = bottomHeightOpen - bottomHeightClosed;

        // Starts the panel pushed down by the hidden hours section; openHoursDrawer animates it
        // from here to 0.
        ViewHelper.setTranslationY( bottomContent, closedTranslateY );
        // A third of the closed panel height; for a 300 px panel a drag has to pass about 100 px
        // to count as a swipe.
        bottomContent.setTouchSlop( bottomHeightClosed * 0.33333333333f );

        // Address stuff
        lm.layoutHeight( R.id.map_address_picker, ADDRESS_PICKER_HEIGHT );
        lm.layoutHeight( R.id.map_address_title_open, ADDRESS_PICKER_HEIGHT );
        lm.layoutMarginWidth( R.id.map_address_picker, ADDRESS_SELECTOR );
        lm.layoutMarginTopFromWidthRatio( R.id.map_address_picker, ADDRESS_SELECTOR );
        lm.layoutMarginLeft( R.id.map_address_selection, ADDRESS_PICKER_INNER );
        lm.layoutMarginLeft( R.id.map_address_no_selection, ADDRESS_PICKER_INNER );
        TextView addressIcon = ( TextView ) findViewById( R.id.map_address_icon );
        lm.layoutMarginRight( addressIcon, ADDRESS_PICKER_INNER );
        lm.layoutMarginLeft( R.id.map_address_selecting, ADDRESS_PICKER_INNER );
        lm.layoutPaddingWidth( R.id.map_address_selecting_done, ADDRESS_PICKER_INNER );

        lm.layoutTextSize( R.id.map_address_selection_line1, ADDRESS_LINE1 );
        lm.layoutTextSize( R.id.map_address_selection_line2, ADDRESS_LINE2 );
        lm.layoutTextSize( R.id.map_address_no_selection, ADDRESS_PICKER_TITLE );
        lm.layoutTextSize( R.id.map_address_selecting, ADDRESS_PICKER_TITLE );
        lm.layoutTextSize( R.id.map_address_selecting_done, ADDRESS_PICKER_TITLE );
        lm.layoutTextSize( R.id.map_address_icon, ADDRESS_PICKER_ICON );

        lm.layoutMarginWidth( R.id.map_address_picker_list, ADDRESS_PICKER_INNER );

        // GPS stuff
        gpsToggleView = findViewById( R.id.map_gps_click );
        gpsWrapper = ( RelativeLayout ) findViewById( R.id.map_gps_wrapper );
        gpsIcon = ( CNIcon ) findViewById( R.id.map_gps );
        lm.layoutMarginRight( gpsWrapper, ADDRESS_SELECTOR );
        lm.layoutMarginBottomFromWidthRatio( gpsWrapper, ADDRESS_SELECTOR );

        lm.layoutTextSize( gpsIcon, GPS_SIZE );
        lm.layoutWidth( gpsWrapper, GPS_WIDTH );
        lm.layoutHeightFromWidthRatio( gpsWrapper, GPS_WIDTH );
        lm.layoutWidth( gpsToggleView, GPS_WIDTH );
        lm.layoutHeightFromWidthRatio( gpsToggleView, GPS_WIDTH );
        // Shifted by the same amount as the details panel so the GPS button stays aligned with the
        // closed drawer.
        ViewHelper.setTranslationY( gpsWrapper, closedTranslateY );

        // Moves the icon glyph down by a third of its font descent.
        ViewHelper.setTranslationY( gpsIcon, gpsIcon.getPaint().descent() / 3 );
        GradientDrawable gradientDrawable = ( GradientDrawable ) gpsWrapper.getBackground();
        // Sets the resting, untoggled background alpha; turnOffGPS restores the same value.
        gradientDrawable.setAlpha( Math.round( GPS_BG_ALPHA * 255 ) );

        // The press overlay starts invisible and only shows while a finger is down on the GPS
        // button.
        ViewHelper.setAlpha( gpsToggleView, 0 );
        gpsWrapper.setOnTouchListener( new View.OnTouchListener()
        {
            @Override
            public boolean onTouch( View v, MotionEvent event )
            {
                // Down shows the overlay at once, and up, cancel or outside fade it out over
                // GPS_FADE_TOGGLE.
                if( event.getAction() == MotionEvent.ACTION_DOWN )
                {
                    ViewHelper.setAlpha( gpsToggleView, 1 );
                }
                else if( event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_OUTSIDE || event.getAction() == MotionEvent.ACTION_UP )
                {
                    AnimUtil.animateAlpha( gpsToggleView, 0, GPS_FADE_TOGGLE );
                }

                // Only a release triggers the click, and clickIfValid decides whether the release
                // still counts.
                if( event.getAction() == MotionEvent.ACTION_UP )
                    TactileUtil.clickIfValid( v, event );

                // Consumes every event so the wrapper keeps receiving the whole gesture through to
                // the release.
                return true;
            }
        } );

        ViewHelper.setTranslationY( addressIcon, addressIcon.getPaint().descent() / 3 );

        // See if we are checking out for pickup
        if( appCart.getOrderType() == CNOrderType.PICK_UP )
        {
            // When the cart is a pickup order the drawer starts on pickup hours; a null view is
            // passed because no tab was tapped.
            showPickupHours( null );
        }
    }
    //endregion

    //region #Lifecycle
    @Override
    protected void onPause()
    {
        // Stops location updates while paused when the GPS toggle is on; the listener keeps its
        // manager and provider for resuming.
        super.onPause();
        if( isGPSToggled && listener.getLm() != null )
        {
            listener.getLm().removeUpdates( listener );
        }
    }

    @Override
    protected void onResumeFragments()
    {
        super.onResumeFragments();
        // Re-registers with the provider saved by turnOnGPS, using the same interval and distance
        // turnOnGPS uses: 1000 ms and 1.0 m.
        if( isGPSToggled && listener.getLm() != null )
        {
            listener.getLm().requestLocationUpdates( listener.getProvider(), 1000, 1.0f, listener );
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        MapPin.fillCache();


        // Resets the pager to the app's selected restaurant on every resume. Because the page
        // change is only handled when scrolling goes idle, the camera and markers are refreshed
        // directly below.
        mViewPager.setCurrentItem( appData.getCurrentSelectedRestaurantIndex() );
        resetAvailableMarkers();
        animateToMarker();
    }
    //endregion

    //region #Animations
    private boolean isHoursOpen()
    {
        // True while opening, open or closing; onLocationChanged uses it to ignore fixes whenever
        // the drawer is not fully closed.
        return ! hoursDrawerState.equals( DrawerState.CLOSED );
    }

    protected void closeHoursDrawer()
    {
        // The state stays CLOSING until the animator ends, so swipes and location updates are
        // ignored while the drawer moves.
        hoursDrawerState = DrawerState.CLOSING;

        smallMapMoveToSelectedRestaurant( false );

        // Slides the panel from 0 back to closedTranslateY, accelerating, while the camera is
        // re-centred for the big map.
        ObjectAnimator objectAnimator = AnimUtil.translateY( 0, closedTranslateY, bottomContent, CLOSE_DURATION );
        objectAnimator.setInterpolator( new AccelerateInterpolator() );
        objectAnimator.addListener( new AnimatorListenerAdapter()
        {
            @Override
            public void onAnimationEnd( Animator animation )
            {
                hoursDrawerState = DrawerState.CLOSED;
            }
        } );

        // The GPS icon and picker were set to GONE at the end of the opening animation, so they
        // are made visible before fading back in.
        View sub = findViewById( R.id.map_gps );
        sub.setVisibility( View.VISIBLE );

        picker.setVisibility( View.VISIBLE );
        AnimUtil.animateAlpha( picker, 1, 200 );
        AnimUtil.animateAlpha( sub, 1, 200 );
    }

    protected void openHoursDrawer()
    {
        // The state stays OPENING until the end listener sets OPEN; animateToMarker only takes the
        // small-map path once the state is OPEN.
        hoursDrawerState = DrawerState.OPENING;

        smallMapMoveToSelectedRestaurant( true );

        // Slides the panel up from closedTranslateY to 0, decelerating, which reveals the hours
        // list over the lower part of the map.
        ObjectAnimator objectAnimator = AnimUtil.translateY( closedTranslateY, 0, bottomContent, OPEN_DURATION );
        objectAnimator.setInterpolator( new DecelerateInterpolator() );
        objectAnimator.addListener( new AnimatorListenerAdapter()
        {
            @Override
            public void onAnimationEnd( Animator animation )
            {
                hoursDrawerState = DrawerState.OPEN;
            }
        } );

        View sub = findViewById( R.id.map_gps );
        AnimUtil.animateAlpha( sub, 0, 200 );

        // Once faded out, the picker and GPS icon are set to GONE so they cannot be tapped while
        // the drawer is open.
        AnimUtil.animateAlpha( picker, 0, 200 ).addListener( new Animator.AnimatorListener()
        {
            @Override
            public void onAnimationStart( Animator animation )
            {
            }

            @Override
            public void onAnimationEnd( Animator animation )
            {
                picker.setVisibility( View.GONE );

                findViewById( R.id.map_gps ).setVisibility( View.GONE );
            }

            @Override
            public void onAnimationCancel( Animator animation )
            {
            }

            @Override
            public void onAnimationRepeat( Animator animation )
            {
            }
        } );
    }
    //endregion

    //region #Mapping
    final void zoomToSelectedRestaurant()
    {
        // Redraws markers first; unlike the other camera helpers, googleMap is used below without
        // a null check, so callers must run after onMapReady.
        resetAvailableMarkers();
        CNRestaurant restaurant = appData.getRestaurant( restaurantCurrentIndex );

        // Starts at the default zoom; only delivery-area restaurants recompute it.
        float zoomLevel = MAP_ZOOM_LEVEL;

        // Coverage zoom fit
        if( restaurant.getDeliveryOnly() == 0 )
        {
            // Just restrict to a particular zoom
            googleMap.animateCamera( CameraUpdateFactory.newLatLngZoom( restaurant.getLatLng(), MAP_ZOOM_LEVEL ) );
        }
        else
        {
            // Calculate zoom fit based on polygon / circle
            double[] deliveryOnly = restaurant.getDeliveryOnlyArray();

            // We need to make sure the pins and chosen bounds fit.
            if( deliveryOnly[0] == 1 )
            {
                // Circle
                double diameter = deliveryOnly[1] * 1609.344;
                // The zoom drops one level for each doubling of size over 500 m. For a stored
                // value of 2: 2 * 1609.344 = 3218.7, and log2(3218.7 / 500) ≈ 2.69, so the zoom is
                // (int) 13.31 = 13.
                zoomLevel = ( int ) ( 16 - Math.log( diameter / 500 ) / Math.log( 2.0 ) );
            }
            else if( deliveryOnly[0] == 2 )
            {
                // Picks the vertices with the largest and smallest first coordinate (slots 1, 3, 5
                // …) as the two ends used to size the polygon.
                int max = 1;
                int min = 1;
                for( int i = 1; i < deliveryOnly.length; i += 2 )
                {
                    if( deliveryOnly[i] > deliveryOnly[max] )
                    {
                        max = i;
                    }
                    else if( deliveryOnly[i] < deliveryOnly[min] )
                    {
                        min = i;
                    }
                }

                // Straight-line distance between those two vertices in coordinate units, scaled by
                // 110600.0.
                double maxMinDrivingDistance = Math.sqrt( Math.abs( deliveryOnly[max] - deliveryOnly[min] ) * Math.abs( deliveryOnly[max] - deliveryOnly[min] ) + Math.abs( deliveryOnly[max + 1] - deliveryOnly[min + 1] ) * Math.abs( deliveryOnly[max + 1] - deliveryOnly[min + 1] ) ) * 110600.0;
                // The zoom drops one level for each doubling of size over 1000 m; a distance of
                // 4000 gives 16 − 2 = 14.
                zoomLevel = ( int ) ( 16 - Math.log( maxMinDrivingDistance / 1000 ) / Math.log( 2.0 ) );
            }

            // Caps small areas at the default zoom: a tiny circle of 0.1 gives (int) 17.64 = 17,
            // which is lowered to 15.
            if( zoomLevel > MAP_ZOOM_LEVEL )
                zoomLevel = MAP_ZOOM_LEVEL;

            googleMap.animateCamera( CameraUpdateFactory.newLatLngZoom( restaurant.getLatLng(), zoomLevel ) );
        }

        // After the first camera move, shift the view by half a pin height
        googleMap.setOnCameraChangeListener( new GoogleMap.OnCameraChangeListener()
        {
            @Override
            public void onCameraChange( CameraPosition position )
            {
                // The listener removes itself before scrolling, so the scroll's own camera change
                // does not trigger another scroll.
                googleMap.setOnCameraChangeListener( null );
                // Scrolls by half the restaurant pin's height in screen pixels, with a negative y.
                googleMap.animateCamera( CameraUpdateFactory.scrollBy( 0, -GarreRoApplication.getImageCache().get( MapPin.RESTAURANT_PIN ).getHeight() / 2 ) );
            }
        } );
    }

    /**
     * Keeps the restaurant in view while the map area shrinks or grows behind the sliding drawer,
     * by moving the camera centre a computed number of screen pixels away from the restaurant.
     */
    private void smallMapMoveToSelectedRestaurant( final boolean isAnimatingOpen )
    {
        resetAvailableMarkers();
        if( googleMap != null )
        {
            // Move camera to pop the selected restaurant to the top of the window
            Projection prj = googleMap.getProjection();
            // The restaurant's current screen position is the starting point; moving the camera
            // centre below it pushes the restaurant up the screen.
            Point pt = prj.toScreenLocation( appData.getRestaurant( restaurantCurrentIndex ).getLatLng() );

            // Half the difference between the two map heights, which equals half of the hours list
            // plus tab row. For heights of 1000 and 600 the offset is 200.
            float offset = mapBigHeight / 2f - mapSmallHeight / 2f;

            if( isAnimatingOpen )
            {
                // When opening, the centre moves down by the offset less half a pin height
                // (integer division). With a 60 px pin this is 200 − 30 = 170 px.
                pt.y += offset - GarreRoApplication.getImageCache().get( MapPin.RESTAURANT_PIN ).getHeight() / 2;
            }
            else
            {
                // When closing there is no offset, only the half-pin shift, which moves the centre
                // up.
                pt.y -= ( GarreRoApplication.getImageCache().get( MapPin.RESTAURANT_PIN ).getHeight() / 2 );
            }
            // The adjusted pixel is converted back to a coordinate with the same projection, so
            // the result depends on the camera at the moment of the call.
            LatLng newPt = prj.fromScreenLocation( pt );

            googleMap.animateCamera( CameraUpdateFactory.newLatLng( newPt ) );
        }
    }
    //endregion

    //region #Actions
    public void onSelectLocation( View v )
    {
        // Select currently viewed location and exit
        int index = mViewPager.getCurrentItem();

        // The returned index is the pager's page, which may differ from restaurantCurrentIndex if
        // the pager has not yet come to rest.
        setResult( RESULT_OK, new Intent().putExtra( REST_INDEX, index ) );

        // Analytics separates picking a different restaurant from confirming the one already
        // selected.
        if( index != appData.getCurrentSelectedRestaurantIndex() )
        {
            // New location
            AnalyticHooks.onSelectNewLocation( getActiveTime() );
        }
        else
        {
            // Same location
            AnalyticHooks.onSelectSameLocation( getActiveTime() );
        }

        // Finishes right after setting the result, so the caller receives REST_INDEX with
        // RESULT_OK.
        finish();
    }
    //endregion

    //region #Analytic Lifecycle Hooks
    @Override
    protected void onCloseApp()
    {
        super.onCloseApp();
        // Records the time spent on this screen when the app closes from the map.
        AnalyticHooks.onCloseAppAtMap( getActiveTime() );
    }

    @Override
    public void onBackPressed()
    {
        // The base class handles the back press first, and the analytics hook then logs leaving
        // the map.
        super.onBackPressed();
        AnalyticHooks.onBackOutOfMap( getActiveTime() );
    }
    //endregion

    //region #Tabs
    public void showPickupHours( View v )
    {
        // Does nothing if pickup hours are already shown, so repeated taps do not replay the
        // colour animation.
        if( hoursType != HoursType.PickUp )
        {
            hoursType = HoursType.PickUp;
            setHoursAdapter();

            // Animate
            swapHoursType( pickup, delivery );
        }
    }

    public void showDeliveryHours( View v )
    {
        if( hoursType != HoursType.Delivery )
        {
            hoursType = HoursType.Delivery;
            setHoursAdapter();

            // Animate
            swapHoursType( delivery, pickup );
        }
    }

    /**
     * Rebuilds the hours list for restaurantCurrentIndex and hoursType; if the restaurant lookup
     * returns null, the current adapter is left in place.
     */
    private void setHoursAdapter()
    {
        CNRestaurant r = appData.getRestaurant( restaurantCurrentIndex );

        if( r != null )
        {
            CNRestaurantHours[] hourses = null;
            if( hoursType.equals( HoursType.Delivery ) )
            {
                hourses = r.getDeliveryHours();
            }
            else if( hoursType.equals( HoursType.PickUp ) )
            {
                hourses = r.getPickUpHours();
            }

            // A new adapter is built on every call instead of updating the existing one, so the
            // list always shows the selected restaurant's array.
            MapHoursAdapter mapHoursAdapter = new MapHoursAdapter( hourses, getLayoutModule() );
            hours.setAdapter( mapHoursAdapter );
        }
    }

    /**
     * Animates the two tabs in opposite directions: text colour on the tab views themselves and
     * background colour on their parent wrappers, all over 200.
     */
    private void swapHoursType( View show, View hide )
    {
        Resources r = getResources();

        int selectedTxt = r.getColor( R.color.map_hours_tab_selected_text );
        int selectedBg = r.getColor( R.color.map_hours_tab_selected_bg );
        int unselectedTxt = r.getColor( R.color.map_hours_tab_unselected_text );
        int unselectedBg = r.getColor( R.color.map_hours_tab_unselected_bg );

        long duration = 200;
        // The property names are passed as strings, so they must match setters on the target
        // views.
        AnimUtil.animateViewColor( "textColor", selectedTxt, unselectedTxt, hide, duration );
        AnimUtil.animateViewColor( "textColor", unselectedTxt, selectedTxt, show, duration );

        AnimUtil.animateViewColor( "backgroundColor", selectedBg, unselectedBg, hide.getParent(), duration );
        AnimUtil.animateViewColor( "backgroundColor", unselectedBg, selectedBg, show.getParent(), duration );
    }
    //endregion

    //region #Address Picker
    public void showAddressList( View v )
    {
        // Logged-in users choose from their saved addresses, and guests go straight to the address
        // modal.
        if( appCreds.isLoggedIn() )
        {
            if( ! isShowingAddressList )
            {
                // With no saved addresses there is no list to show, so the modal opens with an
                // empty address.
                if( appCreds.getUser().getAddresses().length == 0 )
                {
                    showAddAddress(new CNUserAddress());
                }
                else
                {
                    // Scroll up
                    isShowingAddressList = true;
                    // The collapsed height is recomputed each time the list opens, and
                    // closeAddressPicker animates back to this value.
                    closedHeight = getLayoutModule().calcHeightPixels( ADDRESS_PICKER_HEIGHT );

                    CNUserAddress[] addresses = appCreds.getUser().getAddresses();
                    // More than three addresses uses the fixed maximum height, and the list
                    // scrolls inside it.
                    if( addresses.length > 3 )
                    {
                        openHeight = getLayoutModule().calcHeightPixels( ADDRESS_PICKER_HEIGHT_MAX );
                    }
                    else
                    {
                        openHeight = closedHeight;
                        // Adds one row per address plus one extra row (position 0, used to add an
                        // address). Two addresses give closedHeight + 3 × item height.
                        for( int i = 0; i < addresses.length + 1; i++ )
                        {
                            openHeight += getLayoutModule().calcHeightPixels( ADDRESS_ITEM_HEIGHT );
                        }
                    }

                    final RelativeLayout closedTitle = ( RelativeLayout ) findViewById( R.id.map_address_title_closed );
                    final RelativeLayout openTitle =  ( RelativeLayout ) findViewById( R.id.map_address_title_open );
                    final ListView listView =  ( ListView ) findViewById( R.id.map_address_picker_list );

                    // A fresh adapter is built on each open, so the rows reflect the user's
                    // current addresses.
                    listView.setAdapter( new AddressListAdapter( getLayoutModule() )  );
                    listView.setOnItemClickListener( new AdapterView.OnItemClickListener()
                    {
                        @Override
                        public void onItemClick( AdapterView<?> parent, View view, int position, long id )
                        {
                            // Position 0 is the add-address row. Its item is cast to CNUserAddress
                            // and passed to the modal unchanged.
                            if( position == 0 )
                            {
                                // Add address
                                CNUserAddress address = ( CNUserAddress ) listView.getAdapter().getItem( position );
                                showAddAddress( address );
                            }
                            else
                            {
                                // Select address
                                if( listView.getAdapter().getItem( position ).equals( appCreds.getUser().getSelectedAddress() ) )
                                {
                                    // remove address
                                    if( isGPSToggled )
                                    {
                                        // Turns GPS off before the deselect, so the reset below
                                        // frames the restaurant alone.
                                        turnOffGPS();
                                    }
                                    // Clears both the marker position and the user's selection,
                                    // then shows the "no selection" row in place of the address
                                    // lines.
                                    addressLocation = null;
                                    appCreds.getUser().setSelectedAddress( null );
                                    closeAddressPicker();
                                    zoomToSelectedRestaurant();

                                    findViewById( R.id.map_address_no_selection ).setVisibility( View.VISIBLE );
                                    findViewById( R.id.map_address_selection ).setVisibility( View.GONE );
                                }
                                else
                                {
                                    // Pick address
                                    appCreds.getUser().setSelectedAddress( ( CNUserAddress ) listView.getAdapter().getItem( position ) );
                                    closeAddressPicker();
                                    setAddressViewable();
                                }
                            }
                        }
                    } );

                    // The expanded title and list are made visible, and the title's alpha set to
                    // 0, before the fades start, so they fade in rather than pop in.
                    openTitle.setVisibility( View.VISIBLE );
                    listView.setVisibility( View.VISIBLE );

                    ViewHelper.setAlpha( openTitle, 0 );
                    AnimUtil.animateAlpha( closedTitle, 0, 200 );
                    AnimUtil.animateAlpha( openTitle, 1, 200 );

                    // Grows the picker from the collapsed height to openHeight; the collapsed
                    // title is hidden only once the height animation ends.
                    HeightAnimation ha = new HeightAnimation( picker, closedHeight, openHeight );
                    picker.startAnimation( ha );
                    ha.setDuration( 200 );
                    ha.setAnimationListener( new Animation.AnimationListener()
                    {
                        @Override
                        public void onAnimationStart( Animation animation )
                        {

                        }

                        @Override
                        public void onAnimationEnd( Animation animation )
                        {
                            closedTitle.setVisibility( View.GONE );
                        }

                        @Override
                        public void onAnimationRepeat( Animation animation )
                        {

                        }
                    } );

                    // The mask fades in over the map, and tapping it or the expanded title
                    // collapses the picker.
                    final View mask = findViewById( R.id.map_address_mask );
                    mask.setVisibility( View.VISIBLE );
                    ViewHelper.setAlpha( mask, 0 );
                    AnimUtil.animateAlpha( mask, 1, 200 );

                    mask.setOnClickListener( new View.OnClickListener()
                    {
                        @Override
                        public void onClick( View v )
                        {
                            closeAddressPicker();
                        }
                    } );

                    openTitle.setOnClickListener( new View.OnClickListener()
                    {
                        @Override
                        public void onClick( View v )
                        {
                            closeAddressPicker();
                        }
                    } );
                }
            }
        }
        else
        {
            // Guest checkout needs an enter address
            if( appCreds.getUser().getSelectedAddress() == null )
            {
                // A guest with no address gets an empty one to fill in; otherwise the current
                // selection is reopened for editing.
                CNUserAddress add = new CNUserAddress();
                showAddAddress( add );
            }
            else
            {
                CNUserAddress add = appCreds.getUser().getSelectedAddress();
                showAddAddress( add );
            }
        }
    }

    /**
     * Shows the address form and, on confirm, makes that address the selection. Logged-in users
     * save it through a network update first, while guests apply it locally at once.
     */
    private void showAddAddress( final CNUserAddress add )
    {
        final AddressModal modal = new AddressModal();
        modal.setTitle( getResources().getString( R.string.ma_add_title ) );
        modal.setAddress( add );
        // The confirm listener is attached after show, and the modal stays open until the update
        // succeeds or, for a guest, the confirm runs.
        modal.show( getSupportFragmentManager(), "ADD ADDRESS" );

        modal.setOnConfirmListener( new BaseModal.OnConfirmListener()
        {
            @Override
            public void onConfirm()
            {
                // If we are logged in, we need to submit an update in the background.
                if( appCreds.isLoggedIn() )
                {
                    // The address is sent with the user; the address stored locally is the one
                    // read back from the transport, not the form's object.
                    final CNUpdateTransport updateTransport = new CNUpdateTransport( appCreds.getUser(), add );
                    GarreroConnectionController.getInstance().updateCNIdData( updateTransport, new TransportOnTaskCompleted( MapActivity.this, updateTransport )
                    {
                        @Override
                        public void onSuccess()
                        {
                            // The returned address is appended to the user's list and selected
                            // before the base success handling runs. The picker then closes and
                            // setAddressViewable geocodes the new selection.
                            CNUserAddress address = ( CNUserAddress ) updateTransport.getData();
                            appCreds.getUser().addAddress( address );
                            appCreds.getUser().setSelectedAddress( address );
                            super.onSuccess();

                            modal.dismiss();
                            closeAddressPicker();
                            setAddressViewable();
                        }
                    }.setOnValidationFailHandler( modal ) );
                }
                else
                {
                    // The guest path skips the network, so the form's own object becomes the
                    // selected address.
                    modal.dismiss();
                    appCreds.getUser().setSelectedAddress( add );
                    closeAddressPicker();
                    setAddressViewable();
                }
            }
        } );
    }

    /**
     * Extends LocationListener with storage for the LocationManager and provider, so onPause,
     * onResumeFragments and turnOffGPS can unregister and re-register the same listener.
     */
    private interface MapLocationListener extends LocationListener
    {
        void setProvider( String provider );

        void setLm( LocationManager lm );

        LocationManager getLm();

        String getProvider();
    }

    /**
     * A single listener instance is reused for every registration; setLm and setProvider are
     * called by turnOnGPS before each requestLocationUpdates.
     */
    private MapLocationListener listener = new MapLocationListener()
                                                {
                                                    private LocationManager lm;
                                                    private String provider;

                                                    @Override
                                                    public void setProvider( String provider )
                                                    {
                                                        this.provider = provider;
                                                    }

                                                    @Override
                                                    public void setLm( LocationManager lm )
                                                    {
                                                        this.lm = lm;
                                                    }

                                                    @Override
                                                    public LocationManager getLm()
                                                    {
                                                        return this.lm;
                                                    }

                                                    @Override
                                                    public String getProvider()
                                                    {
                                                        return this.provider;
                                                    }

                                                    // Turns GPS off when the provider goes away, and
                                                    // re-frames the camera only while the activity is in
                                                    // the foreground.
                                                    public void onProviderDisabled( String provider )
                                                    {
                                                        // Did user turn OFF the provider?
                                                        turnOffGPS();
                                                        if( !isInBackground() )
                                                        {
                                                            animateToMarker();
                                                        }
                                                    }

                                                    // Restarts updates with the stored manager, which is
                                                    // null if GPS was never turned on; the enabled
                                                    // provider's name replaces the stored one.
                                                    public void onProviderEnabled( String provider )
                                                    {
                                                        // Did user turned ON the provider?
                                                        if( lm != null )
                                                        {
                                                            turnOnGPS( lm, provider );
                                                        }
                                                    }

                                                    public void onStatusChanged( String provider, int status, Bundle extras )
                                                    {
                                                    }

                                                    // Fixes are ignored while the drawer is anywhere but
                                                    // fully closed, so the camera does not fight the
                                                    // drawer's own camera moves.
                                                    public void onLocationChanged( Location location )
                                                    {
                                                        // Did location change?
                                                        if( !isHoursOpen() )
                                                        {
                                                            // The first usable fix picks the nearest restaurant
                                                            // and frames both points; later fixes only move the
                                                            // GPS pin without moving the camera.
                                                            if( gpsLocation == null )
                                                            {
                                                                doGpsCalculations( location );
                                                            }
                                                            else
                                                            {
                                                                updateGPSMarker( new LatLng( location.getLatitude(), location.getLongitude() ) );
                                                            }
                                                        }
                                                    }
                                                };

    /**
     * Toggles GPS. Turning it off re-frames the camera without the GPS pin; turning it on needs an
     * enabled provider.
     */
    public void onGps( View v )
    {
        if( isGPSToggled )
        {
            turnOffGPS();
            animateToMarker();
        }
        else
        {
            // Use criteria to find an available provider.
            Criteria c = new Criteria();
            c.setAccuracy( Criteria.NO_REQUIREMENT );
            c.setPowerRequirement( Criteria.NO_REQUIREMENT );
            LocationManager lm = ( LocationManager ) getSystemService( Context.LOCATION_SERVICE );

            String provider = lm.getBestProvider( c, true ); // Zips through GPS, Network, Passive providers...
            // With no enabled provider a message asks the user to turn location on, and GPS stays
            // off.
            if( provider == null )
            {
                // Prompt to turn on GPS
                MessageDialog send = new MessageDialog();
                send.showMessage( this, R.string.ma_gps_mesg1, R.string.ma_gps_title );
            }
            else
            {
                // The last known fix, read before updates start, lets the map jump to a nearby
                // restaurant at once instead of waiting for the first update.
                Location l = lm.getLastKnownLocation( provider );

                turnOnGPS( lm, provider );

                if( l != null )
                {
                    doGpsCalculations( l );
                }
            }
        }
    }

    /**
     * Moves the whole screen to the restaurant nearest to a fix: the index, hours, pager, dots,
     * GPS pin and camera.
     */
    private void doGpsCalculations( Location l )
    {
        // Calculate closest index of target / restaurant from location
        if( l != null )
        {
            LatLng lng = new LatLng( l.getLatitude(), l.getLongitude() );
            int index = DistanceMeasurer.indexOfClosestRestaurant( lng );
            // A negative index means no restaurant qualified. Nothing changes and gpsLocation
            // stays null, so the next fix runs this calculation again.
            if( index > -1 )
            {
                // Set user to target closest index here - since its within range
                restaurantCurrentIndex = index;
                setHoursAdapter();

                // Trigger async move of location of gps / restaurant - NEW / Animate
                mViewPager.setCurrentItem( restaurantCurrentIndex );
                mPageIndicator.setActiveDot( restaurantCurrentIndex );
                // gpsLocation is set before the camera call because animateCameraIncludeLatLng
                // redraws markers from it.
                gpsLocation = lng;
                animateCameraIncludeLatLng( gpsLocation );
            }
        }
    }

    /**
     * Picks one camera target by priority. With the drawer fully open the small-map move applies;
     * otherwise the address wins when GPS is off, the GPS fix when GPS is on, and the restaurant
     * alone when neither is known.
     */
    private void animateToMarker()
    {
        if( googleMap != null )
        {
            if( hoursDrawerState.equals( DrawerState.OPEN ) )
            {
                smallMapMoveToSelectedRestaurant( true );
            }
            else
            {
                // Send user to the most important marker
                if( ( !isGPSToggled && addressLocation != null ) )
                {
                    animateCameraIncludeLatLng( addressLocation );
                }
                else if( ( isGPSToggled && gpsLocation != null ) )
                {
                    animateCameraIncludeLatLng( gpsLocation );
                }
                else
                {
                    zoomToSelectedRestaurant();
                }
            }
        }
    }

    /**
     * Stores the new fix and redraws every marker without moving the camera.
     */
    private void updateGPSMarker( LatLng l )
    {
        gpsLocation = l;
        resetAvailableMarkers();
    }

    /**
     * Fits the camera to a bounds built from the given point and the current restaurant, so both
     * pins stay visible.
     */
    final void animateCameraIncludeLatLng( LatLng lng )
    {
        // Give space for pins and make sure they are both visible on the map
        resetAvailableMarkers();
        // Include both points
        LatLngBounds.Builder builder = LatLngBounds.builder();
        builder.include( lng );
        builder.include( appData.getRestaurant( restaurantCurrentIndex ).getLatLng() );
        LatLngBounds bounds = builder.build();

        // One padding value is applied on all sides. It adds two selector widths, the picker
        // height and the address pin height; for example 40 + 119 + 60 + 40 = 259 px.
        int padding =
                getLayoutModule().calcWidthPixels( ADDRESS_SELECTOR ) + // Left padding
                        getLayoutModule().calcHeightPixels( ADDRESS_PICKER_HEIGHT ) + // Where gps pin ends
                        GarreRoApplication.getImageCache().get( MapPin.ADDRESS_PIN ).getHeight() + // Height to gps pin
                        getLayoutModule().calcWidthPixels( ADDRESS_SELECTOR ); // Height padding

        // Markers are redrawn before this check, but the camera only moves once the map exists.
        if( googleMap != null )
        {
            googleMap.animateCamera( CameraUpdateFactory.newLatLngBounds( bounds, padding ) );
        }
    }

    /**
     * Shows the selected address in the picker and geocodes it on a background task; if it
     * resolves near a restaurant, the screen moves to that restaurant with the address pin.
     */
    protected void setAddressViewable()
    {
        // Assert that address exists as selected
        if( appCreds.getUser().getSelectedAddress() == null )
        {
            // With no selection the "no selection" row stays visible and no geocoding starts.
            return;
        }

        // An address selection replaces GPS framing, so GPS is turned off first.
        if( isGPSToggled )
        {
            turnOffGPS();
        }

        findViewById( R.id.map_address_no_selection ).setVisibility( View.GONE );
        findViewById( R.id.map_address_selection ).setVisibility( View.VISIBLE );
        TextView line1 = ( TextView ) findViewById( R.id.map_address_selection_line1 );
        TextView line2 = ( TextView ) findViewById( R.id.map_address_selection_line2 );
        final CNUserAddress address = appCreds.getUser().getSelectedAddress();

        // Update user text
        line1.setText( address.getStreetAddress1() );
        // Formatted with Locale.US, so the line layout does not change with the device locale.
        line2.setText( String.format( Locale.US, "%s,  %s %s", address.getCity(), address.getState(), address.getZip() ) );

        // Calculate user location
        final LoadingDialog dialog = new LoadingDialog();
        // The loading dialog is dismissed by a runnable posted at the end of the background task
        // whether geocoding succeeds or not.
        dialog.show( getSupportFragmentManager(), "GEOCODE" );

        new AsyncTask<Void, Void, Void>()
        {
            @Override
            protected Void doInBackground( Void... params )
            {
                // Get address to geocode
                Geocoder geo = new Geocoder( MapActivity.this );
                String addressString = address.getStreetAddress1() + ", " + address.getCity() + ", " + address.getState() + " " + address.getZip();
                List<Address> results = null;

                try
                {
                    // Asks for at most one match. Any exception leaves results null, and only the
                    // dialog dismissal follows.
                    results = geo.getFromLocationName( addressString, 1 );
                }
                catch( Exception e )
                {
                    // Contingency
                }

                // An empty or missing result leaves addressLocation and the selected restaurant
                // unchanged.
                if( ( results != null ) && ( ! results.isEmpty() ) )
                {
                    // Extract lng && lat
                    double lat = results.get( 0 ).getLatitude();
                    double lng = results.get( 0 ).getLongitude();
                    final LatLng location = new LatLng( lat, lng );

                    // Computed off the UI thread; only the resulting index and position are handed
                    // to the UI runnable.
                    final int index = DistanceMeasurer.indexOfClosestRestaurant( location );

                    // All view and field changes are posted to the UI thread. They are posted
                    // before the dismissal runnable below, so they run first.
                    if( index > -1 )
                    {
                        // Trigger async move of location of gps / restaurant - NEW / Animate
                        MapActivity.this.runOnUiThread( new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                // Set user to target closest index here - since its within range
                                addressLocation = location;
                                restaurantCurrentIndex = index;
                                setHoursAdapter();
                                mViewPager.setCurrentItem( index );
                                mPageIndicator.setActiveDot( index );
                                animateCameraIncludeLatLng( addressLocation );
                            }
                        } );
                    }
                }

                MapActivity.this.runOnUiThread( new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // dismissAllowingStateLoss lets the dialog close even if the activity has
                        // already saved its state by the time the geocode returns.
                        dialog.dismissAllowingStateLoss();
                    }
                } );
                return null;
            }
        }.execute();
    }

    /**
     * Collapses the address list if it is open, in the reverse order of showAddressList. The list,
     * mask and expanded title are set to GONE only after the height animation ends.
     */
    private void closeAddressPicker()
    {
        if( isShowingAddressList )
        {
            // Scroll down
            isShowingAddressList = false;

            final RelativeLayout closedTitle = ( RelativeLayout ) findViewById( R.id.map_address_title_closed );
            final RelativeLayout openTitle =  ( RelativeLayout ) findViewById( R.id.map_address_title_open );
            final ListView listView =  ( ListView ) findViewById( R.id.map_address_picker_list );
            final View mask = findViewById( R.id.map_address_mask );

            // The collapsed title must be visible before its fade-in, since the opening animation
            // left it GONE.
            closedTitle.setVisibility( View.VISIBLE );

            AnimUtil.animateAlpha( mask, 0, 200 );
            AnimUtil.animateAlpha( openTitle, 0, 200 );
            AnimUtil.animateAlpha( closedTitle, 1, 200 );

            // Reuses the heights stored when the list opened, so the picker returns to exactly the
            // collapsed height.
            HeightAnimation ha = new HeightAnimation( picker, openHeight, closedHeight );
            picker.startAnimation( ha );
            ha.setDuration( 200 );
            ha.setAnimationListener( new Animation.AnimationListener()
            {
                @Override
                public void onAnimationStart( Animation animation )
                {

                }

                @Override
                public void onAnimationEnd( Animation animation )
                {
                    openTitle.setVisibility( View.GONE );
                    mask.setVisibility( View.GONE );
                    listView.setVisibility( View.GONE );
                }

                @Override
                public void onAnimationRepeat( Animation animation )
                {

                }
            } );
        }
    }

    /**
     * Swaps the GPS button to its toggled background at full alpha, then registers the shared
     * listener for updates every 1000 ms or 1.0 m.
     */
    private void turnOnGPS( LocationManager lm, String provider )
    {
        // Toggle   View
        ViewUtil.setBackground( gpsWrapper, getResources().getDrawable( R.drawable.gps_background_toggled ) );
        GradientDrawable gradientDrawable = ( GradientDrawable ) gpsWrapper.getBackground();
        gradientDrawable.setAlpha( 255 );

        // Schedule a provider
        isGPSToggled = true;
        // The manager and provider are stored on the listener before registering, so pause, resume
        // and turnOffGPS use the same pair.
        listener.setLm( lm );
        listener.setProvider( provider );
        lm.requestLocationUpdates( provider, 1000, 1.0f, listener );
    }

    /**
     * Restores the untoggled background at its reduced alpha, stops updates, and clears the GPS
     * position and flag.
     */
    private void turnOffGPS()
    {
        ViewUtil.setBackground( gpsWrapper, getResources().getDrawable( R.drawable.gps_background ) );

        GradientDrawable gradientDrawable = ( GradientDrawable ) gpsWrapper.getBackground();
        gradientDrawable.setAlpha( Math.round( GPS_BG_ALPHA * 255 ) );

        // The manager is null only if GPS was never turned on; it is not cleared here, so
        // isGPSToggled is what keeps onPause from unregistering a second time.
        if( listener.getLm() != null )
        {
            listener.getLm().removeUpdates( listener );
        }
        // Clearing the position removes the GPS pin on the next marker redraw, and the next fix
        // after re-enabling runs the full nearest-restaurant calculation again.
        gpsLocation = null;
        isGPSToggled = false;

        gpsIcon.setTextColor( getResources().getColor( R.color.app_color_text ) );
    }
    //endregion

    @Override
    public String getScreenName()
    {
        return "map_screen" ;
    }
}
