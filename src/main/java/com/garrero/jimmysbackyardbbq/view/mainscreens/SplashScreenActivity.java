/*
 * Runs the launch screen: it shows the logo with a spinning loading wheel, downloads restaurant
 * data when the window first gains focus, restores the saved user and looks up the device
 * location, then opens MobileHubActivity and finishes. Two flags, userRefreshCompleted and
 * locationUpdateCompleted, are set by separate asynchronous paths, and each path calls
 * showMobileHub, which goes on only once both are true. When background blurring is on, it also
 * waits for the blur to finish. On Android M and later, location comes from a runtime permission
 * request and the fused location client; before M it comes from LocationManager's last known fix.
 * A Google token path, started from onConnected, refreshes the token in GoogleTokenRefreshTask and
 * logs in again through GoogleTokenLoginCallback.
 */
package com.garrero.jimmysbackyardbbq.view.mainscreens;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.garrero.jimmysbackyardbbq.R;
import com.garrero.jimmysbackyardbbq.config.ImageKeys;
import com.garrero.jimmysbackyardbbq.controller.AnalyticHooks;
import com.garrero.jimmysbackyardbbq.controller.GarreRoApplication;
import com.garrero.jimmysbackyardbbq.controller.app.AppCredentialsController;
import com.garrero.jimmysbackyardbbq.controller.app.AppDataController;
import com.garrero.jimmysbackyardbbq.gcm.GCMHandler;
import com.garrero.jimmysbackyardbbq.model.BaseAnalyticData;
import com.garrero.jimmysbackyardbbq.model.CNUser;
import com.garrero.jimmysbackyardbbq.util.Blend;
import com.garrero.jimmysbackyardbbq.util.BlurAppBackgroundImageHandler;
import com.garrero.jimmysbackyardbbq.util.ConnectionChecker;
import com.garrero.jimmysbackyardbbq.util.DeviceUtil;
import com.garrero.jimmysbackyardbbq.util.DistanceMeasurer;
import com.garrero.jimmysbackyardbbq.util.FailureReason;
import com.garrero.jimmysbackyardbbq.util.GoogleUtil;
import com.garrero.jimmysbackyardbbq.util.ImageHelper;
import com.garrero.jimmysbackyardbbq.util.ImageResourceDimens;
import com.garrero.jimmysbackyardbbq.util.OnTaskCompleted;
import com.garrero.jimmysbackyardbbq.util.SimpleCallback;
import com.garrero.jimmysbackyardbbq.util.ViewUtil;
import com.garrero.jimmysbackyardbbq.view.customdraw.LoadingWheel;
import com.garrero.jimmysbackyardbbq.view.modal.BaseModal;
import com.garrero.jimmysbackyardbbq.view.modal.GenericErrorMessage;
import com.garrero.jimmysbackyardbbq.view.modal.GenericNetworkFailMessage;
import com.garrero.jimmysbackyardbbq.view.modal.GenericOopsMessage;
import com.garrero.jimmysbackyardbbq.view.modal.MessageDialog;
import com.garrero.jimmysbackyardbbq.view.module.LayoutModule;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;

import java.io.IOException;

import siftscience.android.Sift;

/**
 * The ConnectionCallbacks and OnConnectionFailedListener methods implemented here drive the Google
 * token path. The location client built in setUpLocationGoogleAPIClient has its own anonymous
 * callbacks instead.
 */
public class SplashScreenActivity extends BaseActivity implements GoogleApiClient.ConnectionCallbacks,GoogleApiClient.OnConnectionFailedListener {
    /**
     * Cleared in pushMobileHub just before MobileHubActivity is started.
     */
    private boolean isLoading = true;
    public LatLng currentLocation;
    /**
     * Set true by each location outcome: a fix, no fix, denied permission, a suspended or failed
     * connection, or the pre-M lookup in getLatLng. A failed lookup therefore still lets the
     * launch continue, just without a location.
     */
    private Boolean locationUpdateCompleted = false;
    /**
     * Set true when login succeeds or is given up through userRefreshFailed. showMobileHub waits
     * for both this flag and locationUpdateCompleted.
     */
    Boolean userRefreshCompleted = false;
    /**
     * Stays null unless blurring is enabled; showMobileHub treats null as nothing to wait for.
     */
    private BlurAppBackgroundImageHandler blurHandler;
    /**
     * Preference key that is false until the first launch has gone through onCreate.
     */
    public static final String FIRST_LOAD = "hasBeenLoadedForFirstTime";

    /**
     * Request codes matched in onActivityResult. GoogleTokenRefreshTask uses REQUEST_AUTHORIZATION
     * when it starts the recovery screen.
     */
    private static final int RC_SIGN_IN = 507;
    protected static final int REQUEST_AUTHORIZATION = 506;

    /**
     * Cleared when the sign-in activity returns RESULT_OK.
     */
    private boolean mIntentInProgress;
    private GoogleApiClient mGoogleApiClient;
    /**
     * Created lazily by setUpLocationGoogleAPIClient. onStart and onStop connect and disconnect it
     * once it exists.
     */
    private GoogleApiClient mLocationGoogleApiClient;
    private LoadingWheel loading;

    @Override
    protected void onPause() {
        super.onPause();
        // Saves collected Sift data each time the screen leaves the foreground; onDestroy closes
        // Sift.
        Sift.get().save();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sift is opened, configured, then told to collect, in that order.
        Sift.open(this);
        Sift.get().setConfig(new Sift.Config.Builder()
                .withAccountId("YOUR_SIFT_ACCOUNT_ID")
                .withBeaconKey("YOUR_SIFT_BEACON_KEY")
                .build());
        Sift.collect();

        // The registration id arrives asynchronously, and only a non-null, non-empty id is posted
        // as the device token.
        GCMHandler.getGCMRegistrationKey(new GCMHandler.ApplyRegId() {
            @Override
            public void onRegIdObtained(String regId) {
                if (regId != null && !regId.isEmpty()) {
                    appCreds.postDeviceToken(regId);
                }
            }

            @Override
            public void cancelRegistration() {

            }
        });

        // Inflates into baseContent from BaseActivity, so the base chrome stays in place and is
        // hidden below.
        getLayoutInflater().inflate(R.layout.splash_screen_activity,
                baseContent);

        AppDataController.setJustOpened(true);

        // Blends the background with its mask and caches the result under PRE_BLUR_BG.
        // onWindowFocusChanged later hands this same cache to BlurAppBackgroundImageHandler.
        if (GarreRoApplication.blurBackground()) {
            // apply overlay
            Bitmap base = BitmapFactory.decodeResource(getResources(), R.drawable.garrero_background);
            Bitmap mask = BitmapFactory.decodeResource(getResources(), R.drawable.garrero_background_mask);
            Bitmap overlay = Blend.overlay(base, mask);
            GarreRoApplication.getImageCache().put(ImageKeys.PRE_BLUR_BG, overlay);

            final RelativeLayout splashContainer = (RelativeLayout) findViewById(R.id.splash_container);

            ViewUtil.setBackground(splashContainer, new BitmapDrawable(getResources(), overlay));
        }

        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.logo);
        // Caches the logo with its vertical whitespace cropped, under CROPED_LOGO.
        GarreRoApplication.getImageCache().put(ImageKeys.CROPED_LOGO, ImageHelper.cropVerticalWhitesapce(bitmap));

        titleBar.setVisibility(View.GONE);
        titleDivider.setVisibility(View.GONE);

        ViewGroup logoContainer = (ViewGroup) findViewById(R.id.logo_container);
        // The wheel is built in code and started spinning here. onLayoutReady sets its top margin,
        // and showMobileHub fades it out before leaving.
        loading = new LoadingWheel(getApplicationContext());
        loading.rotate();
        logoContainer.addView(loading);
        ViewUtil.makeLayoutWrapContent(loading);

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        // A missing key reads as false, so a fresh install takes the first-load branch.
        boolean hasBeenLoaded = pref.getBoolean(
                FIRST_LOAD, false);

        if (!hasBeenLoaded) {

            SharedPreferences.Editor editor = pref.edit();
            editor.putBoolean(FIRST_LOAD, true);
            // commit writes synchronously, so the flag is stored before the install analytics are
            // sent.
            editor.commit();

            AnalyticHooks.handleAnalyticData(new BaseAnalyticData("version_number_installs", DeviceUtil.getVersionNumber(), null, 1L));
            AnalyticHooks.handleAnalyticData(new BaseAnalyticData("app_loaded", DeviceUtil.getDeviceName(), null, 1L));
            // Recorded for the rest of the activity; the shown code only sets it.
            applicationFirstLoad = true;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {


                // If either location permission is denied, the prompt asks for
                // ACCESS_FINE_LOCATION with request code 0. onRequestPermissionsResult reads only
                // the first result.
                if (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.ACCESS_FINE_LOCATION)
                        == PackageManager.PERMISSION_DENIED ||
                        ContextCompat.checkSelfPermission(this,
                                Manifest.permission.ACCESS_COARSE_LOCATION)
                                == PackageManager.PERMISSION_DENIED) {


                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                            0);
                } else {
                    // Both permissions are already granted, so it goes straight to the fused
                    // location client.
                    setUpLocationGoogleAPIClient();
                }

            } else {
                // Before M there is no runtime prompt. getLatLng reads the last known fix
                // synchronously and also sets locationUpdateCompleted.
                currentLocation = getLatLng();
            }
        } else {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                // Later launches skip the prompt. onConnected checks the permissions itself and
                // marks location complete whether or not access is granted.
                setUpLocationGoogleAPIClient();

            } else {
                currentLocation = getLatLng();
            }
        }

        // Sent on every launch with value 0; the timed "app_loaded" event is sent in
        // pushMobileHub.
        AnalyticHooks.handleAnalyticData(new BaseAnalyticData("app_started", DeviceUtil.getDeviceName() + " " + DeviceUtil.getVersionNumber(), null, 0L));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Sift.close();
    }

    @Override
    protected void onLayoutReady() {
        LayoutModule layout = getLayoutModule();
        final BitmapFactory.Options options = ImageResourceDimens.getDimensions(R.drawable.logo);
        // Height over width of the logo resource. For example, a logo 800 wide and 400 high gives
        // 0.5, which layoutHeightFromWidthAspectRatio uses to derive the height from the width set
        // by LOGO_WIDTH_RATIO.
        final float homeLogoRatio = (float) options.outHeight / (float) options.outWidth;

        layout.layoutMarginTop(R.id.splashscreen_logo, LOGO_TOP_MARGIN);
        layout.layoutHeightFromWidthAspectRatio(R.id.splashscreen_logo, homeLogoRatio, LOGO_WIDTH_RATIO);
        layout.layoutWidth(R.id.splashscreen_logo, LOGO_WIDTH_RATIO);

        layout.layoutMarginTop(loading, LOADING_MARGIN_TOP_RATIO);

        layout.layoutMarginBottom(R.id.splashscreen_branding, BRANDING_MARGIN_BOTTOM_RATIO);
        // The branding image uses the fixed BRANDING_HEIGHT_RATIO as its aspect ratio instead of
        // measuring a resource.
        layout.layoutHeightFromWidthAspectRatio(R.id.ss_vert_logo, BRANDING_HEIGHT_RATIO, BRANDING_WIDTH_RATIO);
        layout.layoutWidth(R.id.ss_vert_logo, BRANDING_WIDTH_RATIO);

    }

    /**
     * Fractions passed to LayoutModule. What each one is a fraction of is decided inside
     * LayoutModule.
     */
    private static float LOGO_TOP_MARGIN = 0.09f;
    private static float LOADING_MARGIN_TOP_RATIO = 0.03f;
    private static float BRANDING_MARGIN_BOTTOM_RATIO = 0.045829512f;
    private static float BRANDING_HEIGHT_RATIO = 0.235f;
    private static float BRANDING_WIDTH_RATIO = 0.8f;
    private static float LOGO_WIDTH_RATIO = 0.625f;
    private Boolean applicationFirstLoad = false;
    /**
     * Ensures the download and blur start on the first focus only, not each time focus comes back.
     */
    private boolean restaurantsRequested = false;

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (hasFocus && !restaurantsRequested) {
            restaurantsRequested = true;
            this.downloadRestaurantData();

            // The blur runs alongside the download; showMobileHub waits on it through blurHandler.
            if (GarreRoApplication.blurBackground()) {
                blurHandler = new BlurAppBackgroundImageHandler(getApplicationContext(), GarreRoApplication.getImageCache());
                blurHandler.blurBgImage();
            }
        }
    }

    @Override
    public String getScreenName() {
        return "loading_screen";
    }

    private void downloadRestaurantData() {
        // Without a connection, it shows an error whose confirm button closes the screen, and
        // nothing is downloaded.
        if (!ConnectionChecker.hasInternet()) {
            showError(new GenericNetworkFailMessage());
            return;
        }

        AppDataController.getInstance().downloadRestaurants(new OnTaskCompleted() {
            @Override
            public void onSuccess() {
                // With zero restaurants, refreshUser is not called and userRefreshCompleted stays
                // false, so showMobileHub never gets past its check from this path.
                if (appData.getRestaurantCount() > 0) {
                    refreshUser();
                }
            }

            @Override
            public void onFail(FailureReason reason) {
                // A network failure gets the network message; every other failure reason gets the
                // generic one.
                if (reason.equals(FailureReason.NETWORK_CONNECTION_FAILED)) {
                    showError(new GenericNetworkFailMessage());
                } else {
                    showError(new GenericOopsMessage());
                }
            }

            @Override
            public void onComplete() {
                // If no restaurant ends up selected, a dialog is shown and dismissing it ends the
                // process with System.exit(0).
                if (appData.getSelectedRestaurant() == null) {
                    MessageDialog dialog = new MessageDialog();
                    dialog.setOnDismissListener(new BaseModal.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            System.exit(0);
                        }
                    });
                    dialog.showMessage(SplashScreenActivity.this, R.string.modal_no_restaurants_message,
                            R.string.modal_no_restaurants_title);
                }
            }
        });
    }

    private void showError(GenericErrorMessage msg) {
        // Confirming any error closes this activity.
        msg.showError(this).setOnConfirmListener(new BaseModal.OnConfirmListener() {
            @Override
            public void onConfirm() {
                SplashScreenActivity.this.finish();
            }
        });
    }

    /**
     * Three cases. No saved user, or a user who is not logged in, falls through to
     * userRefreshFailed. A non-Google login logs in again. A Google login also goes to
     * userRefreshFailed here, because its token refresh runs through onConnected instead.
     */
    private void refreshUser() {
        CNUser user = AppCredentialsController.getInstance().getUser();
        if (!user.loadFromDisk() || !user.isLoggedIn()) {
            userRefreshFailed();
            return;
        }

        if (!user.getCredentials().getIsGoogleLogin()) {
            AppCredentialsController.getInstance().login(new OnTaskCompleted() {
                @Override
                public void onSuccess() {
                    // Ties Sift events to the user's id before the hand-off.
                    Sift.get().setUserId(appCreds.getUser().getCnId());
                    userRefreshCompleted = true;
                    showMobileHub();
                }

                @Override
                public void onFail(FailureReason reason) {
                    userRefreshFailed();
                }

                @Override
                public void onComplete() { /* intentionally blank */ }
            });
        } else {
            userRefreshFailed();
        }
    }

    /**
     * Resets the stored credentials and still marks the refresh complete, so the launch carries on
     * as a logged-out user. It is called from the nested classes as well.
     */
    final void userRefreshFailed() {
        AppCredentialsController.getInstance().reset();
        userRefreshCompleted = true;

        showMobileHub();
    }

    protected void startTransitionAnimation() {
        final ImageView logo = (ImageView) findViewById(R.id.splashscreen_logo);

        // Scales the logo to 60 percent on both axes over 300 ms. Only the X animation has a
        // listener, and its end starts part 2; the Y animation has the same duration, so both
        // finish together.
        ValueAnimator countAnimation = ObjectAnimator.ofFloat(logo, "scaleX", 1f, 0.6f);
        ValueAnimator countAnimation2 = ObjectAnimator.ofFloat(logo, "scaleY", 1f, 0.6f);
        countAnimation.setDuration(300);
        countAnimation2.setDuration(300);
        countAnimation.start();
        countAnimation2.start();
        countAnimation.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                startTransitionAnimationPart2();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    protected void startTransitionAnimationPart2() {
        final ImageView logo = (ImageView) findViewById(R.id.splashscreen_logo);

        // Animates the logo's y to minus its height, which puts its bottom edge at the parent's
        // top, over 500 ms. pushMobileHub runs when it ends.
        ValueAnimator countAnimation = ObjectAnimator.ofFloat(logo, "y", -logo.getHeight());
        countAnimation.setDuration(500);
        countAnimation.start();
        countAnimation.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                pushMobileHub();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }


    // Location
    @TargetApi(Build.VERSION_CODES.M)
    private void setUpLocationGoogleAPIClient() {
        // Builds the client once and reuses it, but calls connect on each call. Each callback
        // outcome sets locationUpdateCompleted and calls showMobileHub.
        if (mLocationGoogleApiClient == null) {
            mLocationGoogleApiClient = new GoogleApiClient.Builder(this)
                    .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                        @Override
                        public void onConnected(Bundle bundle) {


                            // Either permission is enough. getLastLocation may return null when no
                            // fix exists, which leaves currentLocation null.
                            if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                                    checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

                                Location mLastLocation = LocationServices.FusedLocationApi.getLastLocation(
                                        mLocationGoogleApiClient);

                                if (mLastLocation != null) {

                                    currentLocation = new LatLng(mLastLocation.getLatitude(), mLastLocation.getLongitude());

                                }

                                locationUpdateCompleted = true;
                                showMobileHub();

                            } else {
                                locationUpdateCompleted = true;
                                showMobileHub();

                            }

                        }

                        @Override
                        public void onConnectionSuspended(int i) {
                            locationUpdateCompleted = true;
                            showMobileHub();

                        }
                    })
                    .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                        @Override
                        public void onConnectionFailed(ConnectionResult connectionResult) {
                            locationUpdateCompleted = true;
                            showMobileHub();
                        }
                    })
                    .addApi(LocationServices.API)
                    .build();
        }
        mLocationGoogleApiClient.connect();

    }

    /**
     * Picks the best enabled provider with no accuracy or power requirement. It returns null when
     * there is no provider or no last fix, and it marks location complete in both cases.
     */
    private LatLng getLatLng() {
        LatLng loc = null;

        LocationManager locationManager = (LocationManager) this.getSystemService(LOCATION_SERVICE);
        // Create a criteria object to retrieve provider
        Criteria criteria = new Criteria();

        criteria.setAccuracy(Criteria.NO_REQUIREMENT);
        criteria.setPowerRequirement(Criteria.NO_REQUIREMENT);

        // Get the name of the best provider
        String provider = locationManager.getBestProvider(criteria, true);
        Location location = null;
        // Reads only below M. On M and later, location stays null here.
        if (provider != null && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            location = locationManager.getLastKnownLocation(provider);
        }

        locationUpdateCompleted = true;

        if (location != null) {
            loc = new LatLng(location.getLatitude(), location.getLongitude());
        }
        return loc;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.v("LOG", "Request Result");
        switch (requestCode) {
            case 0: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setUpLocationGoogleAPIClient();
                } else {
                    locationUpdateCompleted = true;
                    showMobileHub();
                }

                return;
            }

        }
    }

    private void pushMobileHub() {
        // Resets the refresh time kept by GarreRoApplication before the hub opens.
        GarreRoApplication.resetRefreshTime();

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            currentLocation = getLatLng();
        }

        // For a logged-out user with a fix, it selects the nearest restaurant, and an index of -1
        // keeps the current selection. Logged-in users keep the selection they already have.
        if (currentLocation != null && !appCreds.isLoggedIn()) {
            int closestRest = DistanceMeasurer.indexOfClosestRestaurant(currentLocation);
            if (closestRest != -1) {
                appData.setCurrentSelectedRestaurantIndex(closestRest);
            }
        }

        // With no selected restaurant, the hub is not opened and the activity just finishes.
        if (appData.getSelectedRestaurant() != null) {
            Intent mainIntent = new Intent(getApplicationContext(),
                    MobileHubActivity.class);

            // Reports load time from getActiveTime together with device name and version.
            AnalyticHooks.handleAnalyticData(new BaseAnalyticData("app_loaded", DeviceUtil.getDeviceName() + " " + DeviceUtil.getVersionNumber(), "time_in_seconds_to_load", getActiveTime()));

            isLoading = false;

            startActivity(mainIntent);
        }

        // Finishes in both cases, so Back from the hub does not return to the splash screen.
        finish();
    }

    /**
     * Whichever path finishes last gets past the check. For example, if location completes first,
     * this returns early; when login later succeeds and sets userRefreshCompleted, the next call
     * fades the wheel out over 200 ms and then calls pushMobileHub.
     */
    protected void showMobileHub() {
        Log.v("LOG", "SHOW HUB");
        if (userRefreshCompleted && locationUpdateCompleted) {
            // If the blur is still running, the fade and hand-off are queued on its completion
            // instead.
            if (blurHandler == null || blurHandler.isComplete()) {
                loading.fadeOut(200, new SimpleCallback() {
                    @Override
                    public void call() {
                        pushMobileHub();
                    }
                });
            } else {
                blurHandler.setOnComplete(new SimpleCallback() {
                    @Override
                    public void call() {
                        loading.fadeOut(200, new SimpleCallback() {
                            @Override
                            public void call() {
                                pushMobileHub();
                            }
                        });
                    }
                });
            }
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        // A failed sign-in connection is handled like a failed refresh.
        userRefreshFailed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // When sign-in succeeds, it reconnects unless a connection attempt is already under way.
        if (requestCode == RC_SIGN_IN && resultCode == RESULT_OK) {
            mIntentInProgress = false;

            if (!mGoogleApiClient.isConnecting()) {
                mGoogleApiClient.connect();
            }
        } else if (requestCode == REQUEST_AUTHORIZATION && resultCode == RESULT_OK) {
            // After authorization is recovered, this reruns the token refresh. The bundle is not
            // used.
            onConnected(null);
        } else if (requestCode == RC_SIGN_IN || requestCode == REQUEST_AUTHORIZATION) {
            userRefreshFailed();
        }
    }

    @Override
    protected void onStart() {
        // Connects the clients that exist; onStop disconnects the same ones.
        if (mGoogleApiClient != null)
            mGoogleApiClient.connect();
        if (mLocationGoogleApiClient != null)
            mLocationGoogleApiClient.connect();

        super.onStart();
    }

    @Override
    protected void onStop() {
        if (mGoogleApiClient != null)
            mGoogleApiClient.disconnect();

        if (mLocationGoogleApiClient != null)
            mLocationGoogleApiClient.disconnect();

        super.onStop();
    }

    @Override
    public void onConnected(final Bundle bundle) {
        // Fetches a fresh Google token off the main thread.
        new GoogleTokenRefreshTask(this).execute();
    }

    @Override
    public void onConnectionSuspended(int i) {
        userRefreshFailed();
    }

    /**
     * Refreshes the Google token of a Google user on the splash screen, then
     * logs the user in again.
     */
    static class GoogleTokenRefreshTask extends AsyncTask<Void, Void, String> {
        /**
         * The task reads appCreds from this activity and reports its result back to it on the UI
         * thread.
         */
        final SplashScreenActivity activity;

        /**
         * Set when the failure can be fixed by the user; other auth and IO failures only keep
         * their message.
         */
        private boolean needsRecovery;
        private String authErrorMessage;

        GoogleTokenRefreshTask(SplashScreenActivity activity) {
            this.activity = activity;
        }

        @Override
        protected String doInBackground(Void... params) {
            CNUser user = this.activity.appCreds.getUser();
            try {
                return GoogleUtil.getAuthToken(this.activity, user.getGooglePlusAccountName());
            } catch (UserRecoverableAuthException e) {
                this.needsRecovery = true;
            } catch (GoogleAuthException e) {
                this.authErrorMessage = e.getMessage();
            } catch (IOException e) {
                this.authErrorMessage = e.getMessage();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String authToken) {
            if (authToken != null) {
                this.activity.appCreds.getUser().setGoogleLoginToken(authToken);
                this.activity.appCreds.login(new GoogleTokenLoginCallback(this));
            } else if (this.needsRecovery) {
                Intent intent = new Intent(this.activity, AuthRecoverActivity.class);
                this.activity.startActivityForResult(intent, SplashScreenActivity.REQUEST_AUTHORIZATION);
            } else {
                GarreRoApplication.Log(this.authErrorMessage);
                this.activity.userRefreshFailed();
            }
        }
    }

    /**
     * Handles the login after a token refresh. On success it does what a password login does in
     * refreshUser; on failure it resets to a logged-out user.
     */
    static class GoogleTokenLoginCallback implements OnTaskCompleted {
        final GoogleTokenRefreshTask task;

        GoogleTokenLoginCallback(GoogleTokenRefreshTask task) {
            this.task = task;
        }

        public void onComplete() {
        }

        public void onFail(FailureReason reason) {
            this.task.activity.userRefreshFailed();
        }

        public void onSuccess() {
            Sift.get().setUserId(this.task.activity.appCreds.getUser().getCnId());
            this.task.activity.userRefreshCompleted = true;
            this.task.activity.showMobileHub();
        }
    }
}
