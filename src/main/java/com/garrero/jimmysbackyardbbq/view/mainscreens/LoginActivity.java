/*
 * Runs the app's login screen, which offers email and password, Facebook and, when a config flag
 * is set, Google sign-in. Every path ends in loginTask, which hands credentials to the
 * AppCredentialsController singleton and closes the screen on success. onCreate inflates the form
 * and wires the listeners. onLayoutReady then sizes every view from ratio constants and computes
 * the pixel values the later animations and keyboard scrolling use: translateDistance and the two
 * scroll targets. Flags held on the activity (attemptingLogin, showingProgress,
 * isGarreRoLoginVisible, buttonIsActive, mIntentInProgress) stop overlapping attempts, dialogs and
 * resolution intents.
 */
package com.garrero.jimmysbackyardbbq.view.mainscreens;

import android.content.Intent;
import android.content.IntentSender;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrero.jimmysbackyardbbq.R;
import com.garrero.jimmysbackyardbbq.config.ConfigKeys;
import com.garrero.jimmysbackyardbbq.config.ImageKeys;
import com.garrero.jimmysbackyardbbq.config.TactileColors;
import com.garrero.jimmysbackyardbbq.controller.AnalyticHooks;
import com.garrero.jimmysbackyardbbq.controller.GarreRoApplication;
import com.garrero.jimmysbackyardbbq.controller.app.AppCredentialsController;
import com.garrero.jimmysbackyardbbq.model.CNLoginCredentials;
import com.garrero.jimmysbackyardbbq.model.Message;
import com.garrero.jimmysbackyardbbq.util.DisplayUtil;
import com.garrero.jimmysbackyardbbq.util.FailureReason;
import com.garrero.jimmysbackyardbbq.util.GoogleUtil;
import com.garrero.jimmysbackyardbbq.util.ImageHelper;
import com.garrero.jimmysbackyardbbq.util.ImageResourceDimens;
import com.garrero.jimmysbackyardbbq.util.OnTaskCompleted;
import com.garrero.jimmysbackyardbbq.util.PrefUtil;
import com.garrero.jimmysbackyardbbq.util.TactileUtil;
import com.garrero.jimmysbackyardbbq.util.ViewUtil;
import com.garrero.jimmysbackyardbbq.util.animation.AnimUtil;
import com.garrero.jimmysbackyardbbq.view.component.DisableableScrollView;
import com.garrero.jimmysbackyardbbq.view.extension.CNEditText;
import com.garrero.jimmysbackyardbbq.view.extension.CNIcon;
import com.garrero.jimmysbackyardbbq.view.extension.TextSizeable;
import com.garrero.jimmysbackyardbbq.view.extension.TrackingExtension;
import com.garrero.jimmysbackyardbbq.view.modal.GeneralDialog;
import com.garrero.jimmysbackyardbbq.view.modal.GenericNetworkFailMessage;
import com.garrero.jimmysbackyardbbq.view.modal.GenericOopsMessage;
import com.garrero.jimmysbackyardbbq.view.modal.LoadingDialog;
import com.garrero.jimmysbackyardbbq.view.modal.MessageDialog;
import com.garrero.jimmysbackyardbbq.view.module.LayoutModule;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.view.ViewHelper;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import siftscience.android.Sift;

/**
 * Implements the Google API client callbacks, so a client connection drives onConnected,
 * onConnectionFailed and onConnectionSuspended below.
 */
public class LoginActivity extends BaseActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
  /**
   * Static and created anew by faceBookLogin on each Facebook attempt. onActivityResult forwards
   * every result to it once it is non-null, which is how the Facebook SDK learns the outcome.
   */
  public static CallbackManager callbackmanager;

  /**
   * Paired with showingProgress, so showProgress never creates a second dialog or dismisses one
   * that was never shown.
   */
  private LoadingDialog dialog;
  
  private boolean showingProgress;
  /**
   * Set by attemptLogin and cleared only in loginTask's onComplete, so a second submit while a
   * request is in flight is ignored.
   */
  private boolean attemptingLogin = false;
  /**
   * Read from the launching intent. It picks which analytics hook fires on success, close and
   * back-out, and which exit animation finished plays.
   */
  private boolean cameFromCart = false;
  private boolean doGoogleLogin = false; 

  // Facebook auth
  private static final List<String> READ_PERMISSIONS = Arrays.asList("email");
  
  // Logo
  private ImageView logo; 
  
  /**
   * True only while both fields hold at least one character, as tracked by PassEmailWatcher.
   * garreRoLogin submits only when it is true.
   */
  private boolean buttonIsActive; 
  
  /**
   * These factors go to LayoutModule methods and to calcHeightPixels/calcWidthPixels, which turn
   * them into pixels. TOP_LOGO_HEIGHT_RATIO, TOP_LOGO_MARGIN_TOP_RATIO and EMAIL_MARGIN_TOP also
   * feed the logo centring and the email scroll target, so changing them moves more than one
   * element.
   */
  private static final float TOP_LOGO_WIDTH_RATIO = 0.7203125f;
  private static final float TOP_LOGO_HEIGHT_RATIO = 0.17974453f;
  private static final float TOP_LOGO_MARGIN_TOP_RATIO = 0.1669708f;
  private static final float EMAIL_MARGIN_TOP = 0.175f;
  private static final float BOTTOM_BUTTON_MARGIN_TOP = 0.415f;
  private static final float SVG_MARGIN_WIDTH = 0.022810219f;
  private static final float FACEBOOK_TEXT_RATIO = 0.03602190f;
  /**
   * Fragment tag under which the loading dialog is shown.
   */
  private static final String LOGIN_ATTEMPT = "LOGIN_ATTEMPT";
  private static final float SVG_WIDTH = 0.11f;
  private static final float BUTTON_HEIGHT_RATIO = 0.10310219f;
  private static final float INNER_WIDTH_RATIO = 0.21f;
  private static final float INNER_HEIGHT_RATIO = 0.054744527f;
  private static final float INNER_PAD_RATIO = 0.035f;
  private static final float FIELD_HEIGHT_RATIO = 0.09397810f;
  private static final float FIELD_SPACE_RATIO = 0.01584507f;
  private static final float FIELD_TEXT_RATIO = 0.034215327f;
  private static final float INNER_TEXT_RATIO = 0.026231753f;
  private static final float LOGIN_WIDTH_RATIO = 0.72343750f;
  private static final float PASS_WIDTH_RATIO = 0.49687500f;
  private static final float BOTTOM_MESSAGE_MARGIN = 0.045620438f;
  private static final float BOTTOM_MARG = 0.02343750f;
  private static final float BOTTOM_TEXT = 0.02700000f;
  private static final float LOGO_SPACE_RATIO = 0.02187500f;
  private static final float ELEMENT_TOP_MARGIN = 0.027372263f;
  
  

  // Form Views and Controls
  private CNEditText mEmailView;
  /**
   * Snapshot of the field text taken by attemptLogin and pushed to the controller by loginTask. It
   * starts as the stored username so the email field is prefilled.
   */
  private String mEmail;
  private CNEditText mPasswordView;
  private String mPassword;
  
  /**
   * Holds the form. User scrolling is switched off in onCreate, so only the keyboard listener's
   * smoothScrollTo calls move it.
   */
  private DisableableScrollView inputScrollView;

  /**
   * Pixel scroll offsets worked out in onLayoutReady. When the keyboard shows, the form scrolls to
   * the email offset if the email field has focus, otherwise to the password offset.
   */
  private int favourableScrollYEmail;
  private int favourableScrollYPassword;
  
  /**
   * Whether the email and password fields are revealed. garreRoLogin sets it only when the reveal
   * animation ends; onBackPressed clears it at once, before the hide animation runs.
   */
  private boolean isGarreRoLoginVisible;
  /**
   * Pixel distance the GarreRo button (and the Google button) are lifted to close the gap left by
   * the hidden fields. Computed in onLayoutReady, it must be set before garreRoLogin or
   * onBackPressed animate with it.
   */
  private int translateDistance; 
  
  // Google auth
  private GoogleApiClient mGoogleApiClient;
  /**
   * Request codes that onActivityResult uses to tell Google sign-in resolution results from
   * authorization results.
   */
  private static final int RC_SIGN_IN = 507;
  protected static final int REQUEST_AUTHORIZATION = 506;

  /* A flag indicating that a PendingIntent is in progress and prevents
   * us from starting further intents.
   */
  boolean mIntentInProgress;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // The base class creates titleBar, titleDivider and baseContent, so it has to run before they
    // are used below.
    super.onCreate(savedInstanceState);
    
    titleBar.setVisibility(View.GONE);
    titleDivider.setVisibility(View.GONE);

    // Cleared here so onResume does not act on a stale flag.
    wentToSignUp = false;
    
    // With no extras, both flags stay false: not from the cart and no forced Google login.
    Bundle extras = getIntent().getExtras();
    if (extras != null) {
      this.cameFromCart = extras.getBoolean(BaseMenuActivity.BEFORE_CART_LOGIN);
      this.doGoogleLogin = extras.getBoolean(BaseMenuActivity.FORCE_GOOGLE_LOGIN);
    }

    // Set up the login form.
    getLayoutInflater().inflate(R.layout.login_activity, baseContent);
    
    
    // The cropped logo is cached under CROPED_LOGO, so only the first creation crops the bitmap.
    // Later screens reuse it.
    this.logo = (ImageView) findViewById(R.id.login_company_logo_actual);
    
    if (this.logo != null){
      Bitmap initialCropedLogo = GarreRoApplication.getImageCache().get(ImageKeys.CROPED_LOGO);
      if (initialCropedLogo != null){
        this.logo.setImageBitmap(initialCropedLogo);
      }else if (this.logo.getDrawable() instanceof BitmapDrawable){        
        Bitmap cropedLogo = ImageHelper.cropVerticalWhitesapce(((BitmapDrawable) this.logo.getDrawable()).getBitmap());
        this.logo.setImageBitmap(cropedLogo);
        GarreRoApplication.getImageCache().put(ImageKeys.CROPED_LOGO, cropedLogo);
      }

    }
    
    // Uses a bitmap already stored under PRE_BLUR_BG as the form background. Nothing here checks
    // that the cache held one.
    if (GarreRoApplication.blurBackground()){
    	// Get container for blurred app background
        RelativeLayout loginForm = (RelativeLayout)findViewById(R.id.login_form);
        Bitmap blurredBackgroundBmp =
            GarreRoApplication.getImageCache().get(ImageKeys.PRE_BLUR_BG);
        BitmapDrawable backgroundBmpDrawable =
            new BitmapDrawable(this.getResources(), blurredBackgroundBmp);
        ViewUtil.setBackground(loginForm, backgroundBmpDrawable);
    }

    // Prefills the email field with the controller's stored username, if it has one.
    this.mEmail = AppCredentialsController.getInstance().getUsername();
    mEmailView = (CNEditText) findViewById(R.id.email);
    if (mEmail != null)
      mEmailView.setText(mEmail);

    mPasswordView = (CNEditText) findViewById(R.id.password);
    mPasswordView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
        // A press of the keyboard action with the id R.id.login, or an enter key reported as
        // IME_NULL, submits the form. Returning true consumes the event.
        if (id == R.id.login || id == EditorInfo.IME_NULL) {
          attemptLogin();
          return true;
        }
        return false;
      }
    });
    
    CNIcon emailIcon = (CNIcon) findViewById(R.id.login_email_icon);
    CNIcon passwordIcon = (CNIcon) findViewById(R.id.login_password_icon);
    emailIcon.linkToEditText(mEmailView);
    passwordIcon.linkToEditText(mPasswordView);
    // One watcher serves both fields. It re-reads both texts on each change, so the order of
    // typing does not matter.
    PassEmailWatcher passEmailWatcher = new PassEmailWatcher();
    mEmailView.addTextChangedListener(passEmailWatcher);
    mPasswordView.addTextChangedListener(passEmailWatcher);
    this.buttonIsActive = false;
    
    // Fade in only when not opened from the cart. finished plays the matching exit animation for
    // each case.
    if (!cameFromCart) {
      overridePendingTransition(R.anim.fadein, R.anim.fadeout);
    }
    
  
    RelativeLayout facebookWrapper = (RelativeLayout) findViewById(R.id.login_facebook_wrapper);
    TactileUtil.setupTactileButton(facebookWrapper, facebookWrapper, TactileColors.HIT_LIGHT, true, true, true, true);

    
    RelativeLayout garreRoWrapper = (RelativeLayout) findViewById(R.id.login_garrero_wrapper);
    TactileUtil.setupTactileButton(garreRoWrapper, garreRoWrapper, TactileColors.HIT_LIGHT, true, true, true, true);
    
    // The Google button exists only when the config flag is "true". onLayoutReady checks the same
    // flag, and the animations null-check login_google_wrapper for the case where it was never
    // inflated.
    if (hasGooglePlus()){
      ViewGroup loginContnet = (ViewGroup) findViewById(R.id.login_content);
      View googleLogin = getLayoutInflater().inflate(R.layout.login_google_plus, loginContnet);
      RelativeLayout googleWrapper = (RelativeLayout) googleLogin.findViewById(R.id.login_google_wrapper);
      TactileUtil.setupTactileButton(googleWrapper, googleWrapper, TactileColors.HIT_LIGHT3, true, true, true, true);
    }
    
    
    // Scrolling is disabled; the keyboard listener scrolls the form programmatically.
    this.inputScrollView = (DisableableScrollView) findViewById(R.id.login_scroll);
    this.inputScrollView.setScrollingEnabled(false);
    this.setupKeyboardListener(new KeyboardListener() {
	
		@Override
		public void onKeyboardShow(final int keyboardHeight, int screenHeightDifference) {
	        // Posted so the scroll runs on the view's message queue after the current layout pass,
	        // not while the keyboard resize is still in progress.
	        inputScrollView.post(new Runnable() {
				@Override
				public void run() {
			        inputScrollView.smoothScrollTo(0, mEmailView.hasFocus() ? 
			        										favourableScrollYEmail : 
			        										favourableScrollYPassword);
				}
	        });
	        
		}
		
		@Override
		public void onKeyboardHide() {
	        inputScrollView.post(new Runnable() {
				@Override
				public void run() {
			        inputScrollView.smoothScrollTo(0, 0);
				}
	        });
		}
	});

  }
  
  /**
   * Matches the config string exactly against "true": a missing key falls back to "false", and any
   * other spelling such as "TRUE" also gives false.
   */
  private Boolean hasGooglePlus() {
	  return GarreRoApplication.getConfigString(ConfigKeys.GOOGLE_PLUS, "false").equals("true");
}

@Override
  protected void onLayoutReady(){
    LayoutModule layout = getLayoutModule();
    
    // Logo
    float logoHeightWidthRatio;
    // Height-to-width ratio of the logo, taken from the shown bitmap or else from the resource's
    // decoded bounds. A 400×100 bitmap gives 0.25.
    if (logo.getDrawable() instanceof BitmapDrawable){        
      Bitmap drawableBmp =
          ((BitmapDrawable) logo.getDrawable()).getBitmap();
      logoHeightWidthRatio = (float) drawableBmp.getHeight() / (float) drawableBmp.getWidth();
    }else{
    	BitmapFactory.Options bmpOptions = ImageResourceDimens.getDimensions(R.drawable.logo);
    	logoHeightWidthRatio = (float) bmpOptions.outHeight / (float) bmpOptions.outWidth;
    }
    

    // All Ratios
    layout.layoutHeightFromWidthAspectRatio(R.id.login_company_logo_actual, logoHeightWidthRatio, TOP_LOGO_WIDTH_RATIO);
    layout.layoutWidth(R.id.login_company_logo_actual, TOP_LOGO_WIDTH_RATIO);
    layout.layoutHeight(R.id.login_company_logo, TOP_LOGO_HEIGHT_RATIO);
    layout.layoutWidth(R.id.login_company_logo, TOP_LOGO_WIDTH_RATIO);
    layout.layoutMarginTop(R.id.login_company_logo, TOP_LOGO_MARGIN_TOP_RATIO);
    
    // Pixel height of the band from the top of the screen down to where the email field starts:
    // logo box, its top margin and the email margin.
    int logoEndScreenPosition = 
    		layout.calcHeightPixels(TOP_LOGO_HEIGHT_RATIO)
    		+ layout.calcHeightPixels(TOP_LOGO_MARGIN_TOP_RATIO)
    		+ layout.calcHeightPixels(EMAIL_MARGIN_TOP);
    
    // Centres the actual logo vertically in that band. Half the band minus half the scaled logo
    // height: with a 600 px band and a 500 px wide logo at ratio 0.25, 300 − 125/2 (integer 62)
    // gives a top margin of 238.
    layout.setMarginTop(R.id.login_company_logo_actual, 
    						(logoEndScreenPosition / 2) 
    						- 			
    						(Math.round(layout.calcWidthPixels(TOP_LOGO_WIDTH_RATIO) * logoHeightWidthRatio) 
    						/ 2));
    
    View mainfbImage = findViewById(R.id.login_facebook_svg);
    View mainfbText = findViewById(R.id.login_facebook);
    View fbBackground = findViewById(R.id.login_facebook_line);
    ViewGroup fbBackgroundParent = (ViewGroup) fbBackground.getParent();

    // Removing the background line and re-adding it at index 0 makes it the first child. It is
    // drawn first and so sits beneath the icon and label.
    fbBackgroundParent.removeView(fbBackground);
    
    fbBackgroundParent.addView(fbBackground, 0);
    layout.layoutHeight(fbBackgroundParent, BUTTON_HEIGHT_RATIO);
    layout.layoutMarginWidth(fbBackgroundParent, 0.0625f);
    layout.layoutHeight(fbBackground, BUTTON_HEIGHT_RATIO);
    layout.layoutTextSize((TextSizeable) mainfbText, FACEBOOK_TEXT_RATIO);
    layout.layoutWidth(mainfbText, LOGIN_WIDTH_RATIO);
    layout.layoutTracking((TrackingExtension) mainfbText, 0.0078125f);
    layout.layoutMarginWidth(mainfbImage, SVG_MARGIN_WIDTH);
    layout.layoutWidth(mainfbImage, SVG_WIDTH);
    layout.layoutHeightFromWidthRatio(mainfbImage, SVG_WIDTH);
    layout.layoutMarginTop(fbBackgroundParent, BOTTOM_BUTTON_MARGIN_TOP);
    
    
    View communityImage = findViewById(R.id.login_garrero_svg);
    View communityText = findViewById(R.id.login_garrero);
    View communityBackground = findViewById(R.id.login_garrero_line);
    ViewGroup communityBackgroundParent = (ViewGroup) communityBackground.getParent();
    communityBackgroundParent.removeView(communityBackground);
    communityBackgroundParent.addView(communityBackground, 0);
    layout.layoutHeight(communityBackgroundParent, BUTTON_HEIGHT_RATIO);
    layout.layoutMarginWidth(communityBackgroundParent, 0.0625f);
    layout.layoutHeight(communityBackground, BUTTON_HEIGHT_RATIO);
    layout.layoutTextSize((TextSizeable) communityText, FACEBOOK_TEXT_RATIO);
    layout.layoutWidth(communityText, LOGIN_WIDTH_RATIO);
    layout.layoutTracking((TrackingExtension) communityText, 0.0078125f);
    layout.layoutMarginWidth(communityImage, SVG_MARGIN_WIDTH);
    layout.layoutWidth(communityImage, SVG_WIDTH);
    layout.layoutHeightFromWidthRatio(communityImage, SVG_WIDTH);
    layout.layoutMarginTop(communityBackgroundParent, BOTTOM_BUTTON_MARGIN_TOP);
    

    // One step of button movement: the element gap plus one button height. For example, 30 + 110 =
    // 140 px.
    translateDistance = 
		layout.calcHeightPixels(ELEMENT_TOP_MARGIN) + layout.calcHeightPixels(BUTTON_HEIGHT_RATIO);
    
    if (hasGooglePlus()){
        View mainGoogleImage = findViewById(R.id.login_google_svg);
        View mainGoogleText = findViewById(R.id.login_google);
        View googleBackground = findViewById(R.id.login_google_line);
        ViewGroup googleBackgroundParent = (ViewGroup) googleBackground.getParent();
    
        googleBackgroundParent.removeView(googleBackground);
        
        googleBackgroundParent.addView(googleBackground, 0);
        layout.layoutHeight(googleBackgroundParent, BUTTON_HEIGHT_RATIO);
        layout.layoutMarginWidth(googleBackgroundParent, 0.0625f);
        layout.layoutHeight(googleBackground, BUTTON_HEIGHT_RATIO);
        layout.layoutTextSize((TextSizeable) mainGoogleText, FACEBOOK_TEXT_RATIO);
        layout.layoutWidth(mainGoogleText, LOGIN_WIDTH_RATIO);
        layout.layoutTracking((TrackingExtension) mainGoogleText, 0.0078125f);
        layout.layoutMarginWidth(mainGoogleImage, SVG_MARGIN_WIDTH);
        layout.layoutWidth(mainGoogleImage, SVG_WIDTH);
        layout.layoutHeightFromWidthRatio(mainGoogleImage, SVG_WIDTH);
        layout.layoutMarginTop(googleBackgroundParent, BOTTOM_BUTTON_MARGIN_TOP);

        // With Google enabled, its button is lifted one step and the distance doubles, so the
        // GarreRo button below goes up two steps (140 and 280 px in the example). The reveal
        // animation then uses the doubled value.
        ViewHelper.setTranslationY(googleBackgroundParent, -translateDistance);
        translateDistance *= 2;        	
    }
    
    
    // Lifts the GarreRo button into the space the hidden email and password fields would take.
    // garreRoLogin slides it back to 0 when they appear.
    ViewHelper.setTranslationY(communityBackgroundParent, -translateDistance);
    

    layout.layoutMarginTop(R.id.login_email_wrapper, EMAIL_MARGIN_TOP);
    layout.layoutHeight(R.id.login_email_wrapper, FIELD_HEIGHT_RATIO);
    layout.layoutMarginBottom(R.id.login_email_wrapper, FIELD_SPACE_RATIO);
    layout.layoutMarginWidth(R.id.login_email_wrapper, 0.0625f);
    layout.layoutWidth(R.id.login_email_icon, SVG_WIDTH);
    layout.layoutWidth(R.id.login_password_icon, SVG_WIDTH);
    layout.layoutMarginWidth(R.id.login_email_icon, SVG_MARGIN_WIDTH);
    layout.layoutMarginWidth(R.id.login_password_icon, SVG_MARGIN_WIDTH);
    layout.layoutMarginWidth(R.id.login_password_wrapper, 0.0625f);
    layout.layoutHeight(R.id.login_password_wrapper, FIELD_HEIGHT_RATIO);
    layout.layoutHeight(R.id.login_forgot_password, INNER_HEIGHT_RATIO);
    layout.layoutWidth(R.id.login_forgot_password, INNER_WIDTH_RATIO);
    layout.layoutMarginLeft(R.id.login_company_logo, LOGO_SPACE_RATIO);
    
    layout.layoutTextSize(R.id.login_email_icon, 0.05f);
    layout.layoutTextSize(R.id.email, FIELD_TEXT_RATIO);
    layout.layoutTextSize(R.id.password, FIELD_TEXT_RATIO);
    layout.layoutTextSize(R.id.login_password_icon, 0.05f);
    layout.layoutTextSize(R.id.login_forgot_password, INNER_TEXT_RATIO);
    layout.layoutPaddingLeft(R.id.login_forgot_password, INNER_PAD_RATIO);
    layout.layoutWidth(R.id.password, PASS_WIDTH_RATIO);
    layout.layoutMarginHeight(R.id.login_bottom_message, BOTTOM_MESSAGE_MARGIN);
    layout.layoutMarginRight(R.id.login_noaccount, BOTTOM_MARG);
    layout.layoutTextSize(R.id.login_noaccount, BOTTOM_TEXT);
    layout.layoutTextSize(R.id.login_signup, BOTTOM_TEXT);

    View loginContent = findViewById(R.id.login_content);
    // Makes the content one and a half screens tall, so the scroll view has room to reach the
    // scroll targets even though the form itself is shorter.
    loginContent.getLayoutParams().height = Math.round(DisplayUtil.getScreenSize().y * 1.5f);
    loginContent.requestLayout();

    // Scrollview scroll points
    favourableScrollYEmail = 
    		layout.calcHeightPixels(TOP_LOGO_MARGIN_TOP_RATIO) + 
    		layout.calcHeightPixels(TOP_LOGO_HEIGHT_RATIO) + 
    		layout.calcHeightPixels(EMAIL_MARGIN_TOP) / 2;
    
    // Password target is the email target minus one field height and one field gap. For example,
    // 415 − 90 − 15 = 310 px.
    favourableScrollYPassword = 
    		favourableScrollYEmail - 
    		layout.calcHeightPixels(FIELD_HEIGHT_RATIO) - layout.calcHeightPixels(FIELD_SPACE_RATIO);
  }
  
  /**
   * Only flips the flag. No view state changes here.
   */
  public void deactivateButton(){
	  if (buttonIsActive){
		  buttonIsActive = false;
	  }
  }
  
  public void activateButton(){
	  if (!buttonIsActive){
		  buttonIsActive = true;
	  }
  }

  /**
   * Marks the submit button active only when both fields are non-empty. Whitespace counts as text,
   * and clearing either field deactivates it.
   */
  private class PassEmailWatcher implements TextWatcher {

	@Override
	public void afterTextChanged(Editable editable) {
		String mail = mEmailView.getText().toString();
		String pass = mPasswordView.getText().toString();
		if (mail.length() > 0 && pass.length() > 0) {
			activateButton();
		} else {
			deactivateButton();
		}
	}

	@Override
	public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {/* UNUSED */}

	@Override
	public void onTextChanged(CharSequence sequence, int start, int before, int count) {/* UNUSED */}
	}
  

  /**
   * Check main login credentials and perform login credentials async check.
   */
  public void attemptLogin() {
    // Re-entry guard. The flag is released only by loginTask's onComplete.
    if (this.attemptingLogin){
      return;
    }

    // Returns before the flag is set, so a later attempt is not blocked.
    if (mEmailView.getText() == null || mPasswordView.getText() == null) {
      return;
    }

    this.attemptingLogin = true;
    this.mEmail = mEmailView.getText().toString();
    this.mPassword = mPasswordView.getText().toString();

    // Clear the facebook and google login flags so this attempt uses email and password
    AppCredentialsController.getInstance().getUser().getCredentials().setFacebookLogin(false);
    AppCredentialsController.getInstance().getUser().getCredentials().setIsGoogleLogin(false);

    // The dialog is shown before the request, and onComplete hides it whatever the outcome.
    showProgress(true);
    loginTask();
  }

  /**
   * Shows or hides the login progress dialog.
   */
  final void showProgress(boolean enable) {
    // Shows only when not already showing and hides only when showing, so repeated calls with the
    // same argument do nothing.
    if (enable && !showingProgress){
      this.dialog = new LoadingDialog();
      this.dialog.show(getSupportFragmentManager(), LOGIN_ATTEMPT);
      this.showingProgress = true;
    }else if (!enable && showingProgress){
      this.dialog.dismiss();
      this.showingProgress = false;
    }
  }

  /////////////////////////////////////////////////////////////////////////////
  //
  // GarreRo account management
  //
  /////////////////////////////////////////////////////////////////////////////

  final void loginTask() {
    // Shared end point of the email, Facebook and Google paths. Email and password are copied into
    // the controller on each path, and the provider flags already set on the credentials decide
    // which analytics hook fires.
    AppCredentialsController creds = AppCredentialsController.getInstance();
    creds.setEmail(mEmail);
    creds.setPassword(mPassword);

    creds.login(new OnTaskCompleted(){

      @Override
      public void onSuccess(){
        // Tags the Sift session with the logged-in user's id before any analytics or navigation.
        Sift.get().setUserId(creds.getUser().getCnId());
        if (creds.getUser().getCredentials().isFacebookLogin()) {
          if (cameFromCart){
            AnalyticHooks.onBeforeCartLoginFaceBook(getActiveTime());
          }else{
            AnalyticHooks.onNotBeforeCartLoginFaceBook(getActiveTime());
          }
        } else {
          if (cameFromCart){
            AnalyticHooks.onBeforeCartLoginGarreRo(getActiveTime());
          }else{
            AnalyticHooks.onNotBeforeCartLoginGarreRo(getActiveTime());
          }
        }
        // Invalidates the cart after login so it is reloaded for this user, then closes the
        // screen.
        LoginActivity.this.appCart.invalidateCart();
        finished();
      }

      @Override
      public void onFail(FailureReason failReason){
        // Each validation error is checked separately. Both fields can be flagged, and both
        // provider message dialogs can appear from one failure.
        if (failReason == FailureReason.SERVER_SIDE_VALIDATION_ERROR){

          if (creds.hasPasswordError()) {
            mPasswordView.showError();
          }

          if (creds.hasEmailError()) {
            mEmailView.showError();
          }

          if (creds.hasFacebookError()) {
            new MessageDialog().showMessage(LoginActivity.this, creds.getFacebookError(), getResources()
                .getString(R.string.login_error));
          }

          if (creds.hasGoogleError()) {
            new MessageDialog().showMessage(LoginActivity.this, creds.getGoogleError(), getResources()
                .getString(R.string.login_error));
          }
        }else{
          // Only a network connection failure gets the network message. Every other non-validation
          // reason gets the generic one.
          boolean connectionIssue = failReason.equals(FailureReason.NETWORK_CONNECTION_FAILED);
          if (connectionIssue){
            new GenericNetworkFailMessage().showError(LoginActivity.this);
          }else{
            // show generic
            new GenericOopsMessage().showError(LoginActivity.this);
          }
        }
      }

      @Override
      public void onComplete(){
        // Runs after both success and failure. It releases the progress dialog, the re-entry flag
        // and the base-class lock taken by the Facebook path.
        showProgress(false);
        LoginActivity.this.attemptingLogin = false;
        LoginActivity.this.unLock();
      }});
  }


  /**
   * Set when leaving for the reset screen, so onResume knows to check whether the user came back
   * logged in.
   */
  private boolean wentToForgot;
  // Button onClick

  public void onForgot(View v){
    // The base-class lock stops a second tap from starting the screen twice.
    if (isLocked()){
      return;
    }
    lockUp();
    
    wentToForgot = true;
    Intent forgot = new Intent(getApplicationContext(), ResetPasswordActivity.class);
    startActivity(forgot);
  }

  private boolean wentToSignUp;
  public void onSignUp(View v){
    if (isLocked()){
      return;
    }
    lockUp();
    
    wentToSignUp = true;
    Intent signup = new Intent(getApplicationContext(), SignupActivity.class);
    // Passes the cart flag on so the signup screen can make the same analytics and animation
    // choice.
    signup.putExtra(BaseMenuActivity.BEFORE_CART_LOGIN, cameFromCart);
    startActivity(signup);
  }

  /**
   * Three states. With the form shown and both fields filled, it logs in. With the form hidden, it
   * plays the reveal. With the form shown and a field empty, it marks the empty fields with an
   * error.
   */
  public void garreRoLogin(View v){
	  if (isGarreRoLoginVisible && buttonIsActive) {
	     this.appCreds.getUser().getCredentials().setIsGarreRoLogin(true);
	     attemptLogin();
	  } else if (!isGarreRoLoginVisible) {
	      final View emailView = findViewById(R.id.login_email_wrapper);
	      final View passView = findViewById(R.id.login_password_wrapper);
	      final View ordBut = findViewById(R.id.login_garrero_wrapper);
	      TextView ordButLabel = (TextView) findViewById(R.id.login_garrero);
	      ordButLabel.setText(getResources().getString(R.string.login_garrero));
	      final View fbView = findViewById(R.id.login_facebook_wrapper);
	      final View googView = findViewById(R.id.login_google_wrapper);

	      // The button and both fields slide from the lifted offset down to their laid-out
	      // positions over 200 ms while the other buttons fade out.
	      AnimUtil.translateY(-translateDistance, 0, ordBut, 200);
	      AnimUtil.translateY(-translateDistance, 0, emailView, 200);
	      AnimUtil.translateY(-translateDistance, 0, passView, 200);
	      
	      // The fields are set to zero alpha before they become visible, so they fade in instead
	      // of flashing at full opacity.
	      ViewHelper.setAlpha(emailView, 0f);
	      ViewHelper.setAlpha(passView, 0f);
	      
	      emailView.setVisibility(View.VISIBLE);
	      passView.setVisibility(View.VISIBLE);
	      

		  AnimUtil.animateAlpha(fbView, 0f, 200);
		  if (googView != null){
			  AnimUtil.animateAlpha(googView, 0f, 200);
		  }
	      AnimUtil.animateAlpha(passView, 1f, 200);
	      AnimUtil.animateAlpha(emailView, 1f, 200).addListener(new AnimatorListenerAdapter() {
	    	  @Override
	    	  public void onAnimationEnd(Animator animation) {
	            // The form counts as visible only after the fade ends. The Facebook wrapper stays
	            // VISIBLE at zero alpha, and the Google wrapper is removed from layout.
	            isGarreRoLoginVisible = true;
		        fbView.setVisibility(View.VISIBLE);
		        if (googView != null){
		        	googView.setVisibility(View.GONE);
		        }

	          }
	      });
	  }else{
		  if (mEmailView.getText() == null || mEmailView.getText().length() == 0){
			  mEmailView.showError();
		  }
		  if (mPasswordView.getText() == null || mPasswordView.getText().length() == 0){
			  mPasswordView.showError();
		  }
	  }
  }

  /**
   * Starts a Facebook login and logs in with the returned access token.
   */
  public void faceBookLogin(View v){
    if (isLocked()){
      return;
    }
    lockUp();
    // A fresh CallbackManager is registered for each attempt. The login result reaches it through
    // onActivityResult.
    callbackmanager = CallbackManager.Factory.create();
    LoginManager.getInstance().logInWithReadPermissions(this, READ_PERMISSIONS);
    LoginManager.getInstance().registerCallback(callbackmanager,
      new FacebookCallback<LoginResult>() {
          @Override
          public void onSuccess(final LoginResult loginResult) {
              // Stores the Facebook token and marks the login as Facebook before loginTask, so the
              // controller and the analytics branch both see it.
              CNLoginCredentials creds = AppCredentialsController.getInstance().getUser().getCredentials();
              creds.setFacebookToken(loginResult.getAccessToken().getToken());
              creds.setFacebookLogin(true);
              showProgress(true);
              loginTask();
          }
      
          @Override
          public void onCancel() {}
      
          @Override
          public void onError(FacebookException error) {
        	  // The dialog is skipped once the state is saved, because a FragmentManager refuses
        	  // to commit a dialog after onSaveInstanceState.
        	  if (!calledOnSaveInstanceState()) {
                new MessageDialog().showMessage(LoginActivity.this, R.string.modal_fb_fail_msg,
                    R.string.modal_fb_fail_title);
        	  }
          }
      });
  
  }
  
/**
 * finish is called first, then overridePendingTransition replaces the default exit animation:
 * slide for the cart flow, fade otherwise.
 */
public void finished(){
    finish();
    if (cameFromCart){
      overridePendingTransition(R.anim.enter_top, R.anim.exit_bottom);
    }else{
      overridePendingTransition(R.anim.fadein, R.anim.fadeout);
    }
  }

@Override
protected void onCloseApp() {
  super.onCloseApp();
  if (cameFromCart){
    AnalyticHooks.onBeforeCartCloseAppAtLogin(getActiveTime());
  }else{
    AnalyticHooks.onNotBeforeCartCloseAppAtLogin(getActiveTime());
  }
}

@Override
public void onResume() {
  super.onResume();
  
  // When coming back from signup or password reset, the flags are cleared first so later resumes
  // skip this check. The screen closes only if the user is now logged in.
  if (this.wentToSignUp || this.wentToForgot){
    this.wentToSignUp = false;
    this.wentToForgot = false;
    if (appCreds.isLoggedIn()){
      finished();
    }
  }
  
}

  @Override
  public void onBackPressed() {
    // While the form is shown, back reverses the reveal instead of leaving. The flag is cleared at
    // once, so a second back press leaves the screen.
    if (isGarreRoLoginVisible) {
      isGarreRoLoginVisible = false;
      View ordBut = findViewById(R.id.login_garrero_wrapper);
      final View emailView = findViewById(R.id.login_email_wrapper);
      final View passView = findViewById(R.id.login_password_wrapper);
      View fbView = findViewById(R.id.login_facebook_wrapper);
      View googView = findViewById(R.id.login_google_wrapper);
      TextView ordButLabel = (TextView) findViewById(R.id.login_garrero);
      ordButLabel.setText(getResources().getString(R.string.order_garrero));
      
      // Slides the button and fields back to the lifted offset set in onLayoutReady.
      AnimUtil.translateY(0, -translateDistance, ordBut, 200);
      AnimUtil.translateY(0, -translateDistance, emailView, 200);
      AnimUtil.translateY(0, -translateDistance, passView, 200);
      
      fbView.setVisibility(View.VISIBLE);
      
      AnimUtil.animateAlpha(fbView, 1f, 200);
      if (googView != null){
    	  AnimUtil.animateAlpha(googView, 1f, 200);
          googView.setVisibility(View.VISIBLE);
      }
      AnimUtil.animateAlpha(passView, 0f, 200);
      AnimUtil.animateAlpha(emailView, 0f, 200).addListener(new AnimatorListenerAdapter() {
          @Override
          public void onAnimationEnd(Animator animation) {              	
        	  // The fields are hidden only after the fade finishes, so they are seen fading rather
        	  // than vanishing.
        	  emailView.setVisibility(View.GONE);
        	  passView.setVisibility(View.GONE);
          }
      });
    }
    else{
      backedOut();
    }
  }
  
  private void backedOut(){
    if (cameFromCart){
      AnalyticHooks.onBeforeCartLeaveLogin(getActiveTime());
    }else{
      AnalyticHooks.onNotBeforeCartLeaveLogin(getActiveTime());
    }
    finished();
  }



  @Override
  public void onConnectionFailed(ConnectionResult result) {
    // Hides any progress dialog first, so a resolution screen is not covered by it.
    if (showingProgress){
      showProgress(false);
    }
    // mIntentInProgress lets only one resolution intent run at a time. onActivityResult clears it.
    if (!mIntentInProgress && result.hasResolution()) {
      try {
        mIntentInProgress = true;
        result.startResolutionForResult(this, RC_SIGN_IN);
      } catch (IntentSender.SendIntentException e) {
        // The intent was canceled before it was sent.  Return to the default
        // state and attempt to connect to get an updated ConnectionResult.
        mIntentInProgress = false;
        mGoogleApiClient.connect();
      }
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int responseCode, Intent intent) {
    super.onActivityResult(requestCode, responseCode, intent);
    // Every result goes to the Facebook manager, including Google ones. The request codes then
    // pick the Google branch.
    if (callbackmanager != null) callbackmanager.onActivityResult(requestCode, responseCode, intent);

    // A successful sign-in resolution reconnects the client unless a connect is already under way.
    // Successful authorization reruns onConnected to fetch the token again. Any other result for
    // these two codes releases the lock and the intent flag.
    if (requestCode == RC_SIGN_IN && responseCode == RESULT_OK) {
      mIntentInProgress = false;
      
      if (!mGoogleApiClient.isConnecting()) {
        mGoogleApiClient.connect();
      }
    }
    else if (requestCode == REQUEST_AUTHORIZATION && responseCode == RESULT_OK) {
      mIntentInProgress = false;
      onConnected(null);
    }
    else if (requestCode == RC_SIGN_IN || requestCode == REQUEST_AUTHORIZATION) {
        unLock();
        mIntentInProgress = false;
    }
  }

  @Override
  public void onConnected(Bundle bundle) {
    // Keeps one progress dialog across the token fetch and the login request that follows.
    if (!showingProgress){
      showProgress(true);
    }

    new AsyncTask<Void, Void, Boolean>(){

      String authToken;
      String authErrorMessage;

      @Override
      protected Boolean doInBackground(Void... params) {

        try {
          // The token fetch does blocking I/O, so it runs in doInBackground. The token is also
          // saved to preferences under the account name.
          authToken = GoogleUtil.getAuthToken(LoginActivity.this, Plus.AccountApi.getAccountName(mGoogleApiClient));
          PrefUtil.setAuthToken(LoginActivity.this, Plus.AccountApi.getAccountName(mGoogleApiClient), authToken);
        } catch (UserRecoverableAuthException e1) {
          // Marker for the recoverable case, compared in onPostExecute. Any other exception keeps
          // its own message.
          authErrorMessage = "UserRecoverableAuth";
        } catch (GoogleAuthException e){
          authErrorMessage = e.getMessage();
        } catch (IOException e) {
          authErrorMessage = e.getMessage();
        }

        // True means an error was recorded. authToken is only used when this is false.
        return authErrorMessage != null;
      }

      @Override
      protected void onPostExecute(Boolean errorFound){
        if (errorFound){
          // A recoverable auth problem opens AuthRecoverActivity. Any other error is logged and
          // shown in a dialog, unless the state is already saved.
          if (authErrorMessage.equals("UserRecoverableAuth")) {
            Intent serviceIntent = new Intent(LoginActivity.this, AuthRecoverActivity.class);
            startActivity(serviceIntent);
          }else{
            GarreRoApplication.Log(authErrorMessage);
            Message m = new Message(getResources().getString(R.string.modal_google_auth_error),
                                    getResources().getString(R.string.modal_google_auth_title));

            if (!calledOnSaveInstanceState()){
              GeneralDialog d = new GeneralDialog();
              d.setMessage(m);

              d.show(getSupportFragmentManager(), "google error");
          }
          }
        }else{
          // Marks the credentials as a Google login with the fetched token. loginTask then sends
          // it while the progress dialog is still showing.
          CNLoginCredentials creds = AppCredentialsController.getInstance().getUser().getCredentials();
          creds.setGoogleToken(authToken);
          creds.setIsGoogleLogin(true);
          loginTask();
        }
      }

    }.execute();

  }

  @Override
  public void onConnectionSuspended(int code) {
    // Releases the lock and the progress dialog, so the user can try again after a suspended
    // connection.
    unLock();
    showProgress(false);
  }

  @Override
  public String getScreenName() {
    return "login_screen";
  }

}
