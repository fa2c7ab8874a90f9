/*
 * Builds the account settings screen: a notifications toggle, then rows that open other screens or
 * web pages, three of them with count badges for saved addresses, phone numbers and cards.
 * onCreate builds the rows and records each badge in amountViews under a string key. onResume
 * refreshes the login header and fills those badges from the current user, so the keys put in
 * onCreate must match the ones read there. When a logged-out user taps a row that needs an
 * account, the target screen is kept in wantedToGoto and LoginActivity is opened; the next
 * onResume opens that target if the user is now logged in. All sizes are ratios handed to the
 * LayoutModule, applied once it reports ready.
 */
package com.garrero.jimmysbackyardbbq.view.mainscreens;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrero.jimmysbackyardbbq.R;
import com.garrero.jimmysbackyardbbq.config.ConfigKeys;
import com.garrero.jimmysbackyardbbq.config.Icon;
import com.garrero.jimmysbackyardbbq.config.TactileColors;
import com.garrero.jimmysbackyardbbq.controller.GarreRoApplication;
import com.garrero.jimmysbackyardbbq.controller.app.AppCredentialsController;
import com.garrero.jimmysbackyardbbq.model.CNUser;
import com.garrero.jimmysbackyardbbq.util.ImageHelper;
import com.garrero.jimmysbackyardbbq.util.SimpleCallback;
import com.garrero.jimmysbackyardbbq.util.TactileUtil;
import com.garrero.jimmysbackyardbbq.view.customdraw.AmountView;
import com.garrero.jimmysbackyardbbq.view.customdraw.SwitchView;
import com.garrero.jimmysbackyardbbq.view.extension.CNIcon;
import com.garrero.jimmysbackyardbbq.view.extension.CNTextView;
import com.garrero.jimmysbackyardbbq.view.modal.BaseModal;
import com.garrero.jimmysbackyardbbq.view.modal.YesNoDialog;
import com.garrero.jimmysbackyardbbq.view.module.LayoutModule;
import com.facebook.internal.ImageDownloader;
import com.facebook.internal.ImageRequest;
import com.facebook.internal.ImageResponse;
import com.nineoldandroids.view.ViewHelper;

import java.util.HashMap;

import siftscience.android.Sift;

/**
 * Fields used here but not declared here, such as title, subTitle, items, optionsContent,
 * subTitleContent, appCreds and the isLocked/lockUp pair, are inherited from BaseSettingsActivity.
 */
public class AccountSettingsActivity
  extends BaseSettingsActivity
{
  private static final String ADDRESS_BOOK = "AddressBook";
  /**
   * The float constants are fractions passed to LayoutModule calls, not pixel values;
   * FACEBOOK_DIAM, for instance, becomes pixels through calcWidthPixels.
   */
  private static final float AMOUNT_HEIGHT = 0.05653285F;
  private static final float AMOUNT_TEXT = 0.02681022F;
  private static final float AMOUNT_WIDTH = 0.1115625F;
  private static final float FACEBOOK_DIAM = 0.15625F;
  private static final float LOGIN_NAME_TEXT = 0.035547446F;
  private static final float LOGIN_TYPE_TEXT = 0.03919708F;
  private static final float LOGOUT_BUTTON = 0.051058393F;
  private static final String ORDER_HISTORY = "OrderHistory";
  private static final String PAYMENT_METHODS = "PaymentMethods";
  private static final String PHONE_BOOK = "PhoneBook";
  private static final float SWITCH_HEIGHT = 0.05656934F;
  private static final float SWITCH_WIDTH = 0.15525F;
  private static final String TAG = "FBS";
  
  /**
   * Filled by buildItemWithAmountView. onResume calls get() on the three keys and uses the result
   * without a null check, so each of those rows must be built in onCreate.
   */
  private HashMap<String, AmountView> amountViews;
  /**
   * Most recent profile picture request, kept so that a newer request can cancel it before it
   * completes.
   */
  private ImageRequest lastRequest;
  private ImageView photo;
  /**
   * wantedToGoto and wentToLogin are set together when a login-only row is tapped while logged
   * out, and onResume consumes them.
   */
  protected Class<?> wantedToGoto;
  protected boolean wentToLogin = false;
  
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // Fade in on entry; goBack applies the same pair of animations on exit.
    overridePendingTransition(R.anim.fadein, R.anim.fadeout);
    getLayoutInflater().inflate(R.layout.account_settings_activity, optionsContent);
    
    title.setText(R.string.as_title);
    subTitle.setText(R.string.as_subtitle);
  
    // Must exist before the buildItemWithAmountView calls below, which put into it.
    amountViews = new HashMap();
    
    // BEGIN Switch view Definition
    addItem(buildSwitchView(R.string.as_notifications, Icon.NOTIFICATION, new SwitchView.OnSwitchChangeListener()
    {
      // The switch state is stored inverted: buildSwitchView shows !settingOn, so this listener
      // maps it back. For example, notifications stored as true show the switch as off; turning
      // the switch on stores false. Each change is saved to disk immediately.
      public void onSwitchChange(boolean switchOn)
      {
        if (switchOn == false)
        {
          AccountSettingsActivity.this.appCreds.getUser().setNotificationsOn(true);
          AccountSettingsActivity.this.appCreds.getUser().saveToDisk();
          return;
        }
        AccountSettingsActivity.this.appCreds.getUser().setNotificationsOn(false);
        AccountSettingsActivity.this.appCreds.getUser().saveToDisk();
      }
    }, appCreds.getUser().getNotificationsOn()), true);
    // END Switch view Definition
    
    addItem(buildItemWithAmountView(R.string.as_address_book, Icon.ADDRESS, ADDRESS_BOOK, getClickListenerRequiresLogin(AddressBookActivity.class)), true);
    addItem(buildItemWithAmountView(R.string.as_phone_book, Icon.SMARTPHONE, PHONE_BOOK, getClickListenerRequiresLogin(PhoneBookActivity.class)), true);
    addItem(buildItemWithAmountView(R.string.as_payment_methods, Icon.CREDITCARD, PAYMENT_METHODS, getClickListenerRequiresLogin(PaymentMethodActivity.class)), true);
    
    // BEGIN About Restaurant button Definition
    if(GarreRoApplication.getConfig().getProperty(ConfigKeys.ABOUT_REST).equals("true")) {
      // Added only when the config value ABOUT_REST is exactly the string "true"; any other value
      // leaves this row out.
      addItem(buildItemView(R.string.as_about, Icon.INFO, getClickListenerWebUrl(getResources().getString(R.string.url_restaurant_website))), true);
    }
    // END About Restaurant button Definition
    
    addItem(buildItemView(R.string.as_promotions, Icon.TAG, getClickListenerRequiresLogin(PromotionsActivity.class)), true);
    // The terms row opens the URL through an ACTION_VIEW intent and does not check login.
    addItem(buildItemView(R.string.as_terms, Icon.DOCUMENT, getClickListenerWebUrl(getResources().getString(R.string.url_terms))), true);
    
    
  }
  
  /**
   * Header text sizes are set here rather than in onCreate because they are ratios that the
   * LayoutModule resolves once layout is ready.
   */
  protected void onLayoutReady()
  {
    super.onLayoutReady();
    LayoutModule layoutModule = getLayoutModule();
    layoutModule.layoutTextSize(R.id.as_login_name, LOGIN_NAME_TEXT);
    layoutModule.layoutTextSize(R.id.as_login_type, LOGIN_TYPE_TEXT);
    layoutModule.layoutTextSize(R.id.as_logout_icon, LOGOUT_BUTTON);
    layoutModule.layoutTracking(R.id.ac_subtitle_text, 0.0078125F);
  }
  
  /**
   * Adds the same fade as on entry to the base back behaviour.
   */
  public void goBack()
  {
    super.goBack();
    overridePendingTransition(R.anim.fadein, R.anim.fadeout);
  }
  
  /**
   * Switches the screen between two states. When logged out, the subtitle and options area are
   * hidden and the list's top margin is turned on. When logged in, the header shows the name and
   * login type. It runs on every onResume and again after a confirmed logout, so the screen
   * changes state without being left.
   */
  private void setupLoginInfo()
  {
    if (!appCreds.isLoggedIn())
    {
      subTitleContent.setVisibility(View.GONE);
      optionsContent.setVisibility(View.GONE);
      turnListTopMarginOn();
      return;
    }
    photo = ((ImageView)findViewById(R.id.as_facebook_image));
    ((TextView)findViewById(R.id.as_login_name)).setText(appCreds.getUser().getCredentials().getName());
    
    TextView loginType = (TextView)findViewById(R.id.as_login_type);
    // Facebook is checked first. The photo is requested only when the login is a Facebook login
    // with a non-null id. Otherwise the photo is hidden, the account info margin is set to zero,
    // and the label reads Google or the app's own login.
    if ((appCreds.getUser().getCredentials().isFacebookLogin()) && (appCreds.getUser().getCredentials().getFacebookId() != null))
    {
      setupFacebookPhoto();
      loginType.setText(getResources().getString(R.string.as_facebook));
      getLayoutModule().layoutMarginLeft(R.id.as_account_info, 0.03125F);
    }
    else
    {
      getLayoutModule().setMarginLeft(R.id.as_account_info, 0);
      photo.setVisibility(View.GONE);
      if (appCreds.getUser().getCredentials().getIsGoogleLogin()) {
        loginType.setText(getResources().getString(R.string.as_google));
      } else {
        loginType.setText(getResources().getString(R.string.as_garrero));
      }
    }
    ((CNIcon)findViewById(R.id.as_logout_icon)).setOnClickListener(new View.OnClickListener()
    {
      // Logout happens only if the dialog is confirmed. The confirm handler logs out, clears the
      // Sift user id and reruns setupLoginInfo, which then takes the logged-out branch.
      public void onClick(View v) {

        YesNoDialog yesNoDialog = new YesNoDialog();
        yesNoDialog.showMessage(AccountSettingsActivity.this, R.string.as_logout,R.string.as_logout_title);
        yesNoDialog.setOnConfirmListener(new BaseModal.OnConfirmListener() {

          @Override
          public void onConfirm() {
            AppCredentialsController.getInstance().logout();
            Sift.get().unsetUserId();
            setupLoginInfo();
          }
        });

      }
    });
    // Reached only when logged in; this undoes what the logged-out branch hid.
    subTitleContent.setVisibility(View.VISIBLE);
    optionsContent.setVisibility(View.VISIBLE);
    turnListTopMarginOff();
    
  }
  
  /**
   * The same pixel diameter is used for width and height, so the requested picture is square
   * before processResponse masks it round.
   */
  private void setupFacebookPhoto()
  {
    int diameter = getLayoutModule().calcWidthPixels(FACEBOOK_DIAM);
    sendImageRequest(appCreds.getFacebookId(), diameter, diameter);
  }
  
  private void sendImageRequest(String facebookId, int width, int height)
  {
    // The callback sends every response to processResponse. setCallerTag(this) ties the request to
    // this activity.
    ImageRequest request = new ImageRequest.Builder(getApplicationContext(), ImageRequest.getProfilePictureUri(facebookId, width, height)).setAllowCachedRedirects(true).setCallerTag(this).setCallback(new ImageRequest.Callback()
    {
      public void onCompleted(ImageResponse response)
      {
        AccountSettingsActivity.this.processResponse(response);
      }
    }).build();
    // cancel the previous, still pending request before starting the new one
    if (lastRequest != null) {
      // Only one picture download is kept in flight. Each onResume with a Facebook login sends a
      // new request, which first cancels the previous one.
      ImageDownloader.cancelRequest(lastRequest);
    }
    lastRequest = request;
    ImageDownloader.downloadAsync(request);
  }
  
  protected void processResponse(ImageResponse response)
  {
    // The photo field was assigned in setupLoginInfo before the request was sent.
    Bitmap bitmap = ImageHelper.maskOutRound(response.getBitmap());
    photo.setImageBitmap(bitmap);
  }
  
  /**
   * Order matters. The login header is refreshed first, then any navigation pending from a login
   * detour, then the badges.
   */
  public void onResume()
  {
    super.onResume();
    setupLoginInfo();
    if (wentToLogin)
    {
      // Cleared whether or not login succeeded, so a cancelled login does not trigger a later
      // jump.
      wentToLogin = false;
      if (appCreds.isLoggedIn())
      {
        Intent intent = new Intent(getApplicationContext(), wantedToGoto);
        startActivity(intent);
      }
    }
    CNUser user = AppCredentialsController.getInstance().getUser();
    
    // Badges show array lengths; a user with 2 saved addresses shows "2". The user is fetched on
    // each resume, so changes made in the child screens appear on return.
    amountViews.get(ADDRESS_BOOK).setText("" + user.getAddresses().length);
    amountViews.get(PHONE_BOOK).setText("" + user.getPhoneNumbers().length);
    amountViews.get(PAYMENT_METHODS).setText("" + user.getCards().length);
  }
  
  private View buildItemWithAmountView(int textId, Icon icon, String amountKey, View.OnClickListener listener)
  {
    // Inflated against items but not attached (false); the caller attaches it through addItem.
    ViewGroup item = (ViewGroup)getLayoutInflater().inflate(R.layout.account_settings_item_with_amount, items, false);
    item.setOnClickListener(listener);
    final AmountView amountView = (AmountView)item.findViewById(R.id.as_item_amount);
    // Registers the badge under amountKey so onResume can update its count.
    amountViews.put(amountKey, amountView);
    
    final CNTextView textView = (CNTextView)item.findViewById(R.id.as_item_text);
    textView.setText(textId);
    final CNIcon iconView = (CNIcon)item.findViewById(R.id.as_icon);
    iconView.setIcon(icon);
    final CNTextView forwardIcon = (CNTextView)item.findViewById(R.id.as_forward_icon);
    TactileUtil.setupTactileButton(item, item, TactileColors.HIT_LIGHT, false, false, false, false);
    // Sizing is deferred through onReady because the ratios can be applied only once the
    // LayoutModule is ready.
    getLayoutModule().onReady(new SimpleCallback()
    {
      public void call()
      {
        LayoutModule layoutModule = AccountSettingsActivity.this.getLayoutModule();
        layoutModule.layoutTextSize(textView, ITEM_TEXT_RATIO);
        layoutModule.layoutTextSize(iconView, ITEM_TEXT_RATIO);
        layoutModule.layoutTextSize(forwardIcon, ITEM_TEXT_RATIO);
        layoutModule.layoutMarginLeft(iconView, 0.0625F);
        layoutModule.layoutTextSize(amountView, AMOUNT_TEXT);
        layoutModule.layoutHeight(amountView, AMOUNT_HEIGHT);
        layoutModule.layoutWidth(amountView, AMOUNT_WIDTH);
        layoutModule.layoutMarginRight(amountView, 0.03125F);
        layoutModule.layoutMarginRight(forwardIcon, 0.0625F);
        // Moves the forward glyph down by a third of its font descent, lining it up vertically
        // with the row text.
        ViewHelper.setTranslationY(forwardIcon, forwardIcon.getPaint().descent() / 3.0F);
      }
    });
    return item;
  }
  
  /**
   * Same row as buildItemWithAmountView but without a badge, using a different layout.
   */
  private View buildItemView(int textId, Icon icon, View.OnClickListener listener)
  {
    ViewGroup item = (ViewGroup)getLayoutInflater().inflate(R.layout.account_settings_item, items, false);
    item.setOnClickListener(listener);
    
    final CNTextView textView = (CNTextView)item.findViewById(R.id.as_item_text);
    textView.setText(textId);
    final CNIcon iconView = (CNIcon)item.findViewById(R.id.as_icon);
    iconView.setIcon(icon);
    final CNTextView forwardIcon = (CNTextView)item.findViewById(R.id.as_forward_icon);
    TactileUtil.setupTactileButton(item, item, TactileColors.HIT_LIGHT, false, false, false, false);
    
    getLayoutModule().onReady(new SimpleCallback()
    {
      public void call()
      {
        LayoutModule layoutModule = AccountSettingsActivity.this.getLayoutModule();
        
        layoutModule.layoutTextSize(forwardIcon, ITEM_TEXT_RATIO);
        layoutModule.layoutTextSize(textView, ITEM_TEXT_RATIO);
        layoutModule.layoutTextSize(iconView, ITEM_TEXT_RATIO);
        layoutModule.layoutMarginLeft(iconView, 0.0625F);
        layoutModule.layoutMarginRight(forwardIcon, 0.0625F);
        ViewHelper.setTranslationY(forwardIcon, forwardIcon.getPaint().descent() / 3.0F);
      }
    });
    return item;
  }
  
  /**
   Switch view definition
   */
  private View buildSwitchView(int textId, Icon icon, SwitchView.OnSwitchChangeListener listener, boolean settingOn)
  {
    View item = getLayoutInflater().inflate(R.layout.account_settings_item_switch, items, false);
    final SwitchView switchView = (SwitchView)item.findViewById(R.id.as_switch);
    switchView.setOnSwitchChangeListener(listener);
    // The stored setting is shown inverted; the listener built in onCreate inverts it back when
    // saving.
    switchView.setSwitchState(!settingOn);
    
    final CNTextView textView = (CNTextView)item.findViewById(R.id.as_item_text);
    textView.setText(textId);
    final CNIcon iconView = (CNIcon)item.findViewById(R.id.as_icon);
    iconView.setIcon(icon);
    
    getLayoutModule().onReady(new SimpleCallback()
    {
      public void call()
      {
        LayoutModule layoutModule = AccountSettingsActivity.this.getLayoutModule();
        layoutModule.layoutTextSize(textView, ITEM_TEXT_RATIO);
        layoutModule.layoutTextSize(iconView, ITEM_TEXT_RATIO);
        layoutModule.layoutMarginLeft(iconView, 0.0625F);
        layoutModule.layoutMarginRight(switchView, 0.0625F);
        layoutModule.layoutWidth(switchView, SWITCH_WIDTH);
        layoutModule.layoutHeight(switchView, SWITCH_HEIGHT);
      }
    });
    return item;
  }
  
  private View.OnClickListener getClickListenerWebUrl(final String urlString)
  {
    return new View.OnClickListener()
    {
      public void onClick(View v)
      {
        // Taps are ignored while locked. lockUp runs before the browser starts, so a second quick
        // tap starts nothing until the lock is released.
        if (isLocked()) {
          return;
        }
        lockUp();
        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(urlString));
        startActivity(intent);
      }
    };
  }
  
  private View.OnClickListener getClickListenerRequiresLogin(final Class<?> screen)
  {
    return new View.OnClickListener()
    {
      public void onClick(View v)
      {
        // Uses the same lock as the web rows, shared across all rows, so one tap blocks the others
        // too.
        if (isLocked()) {
          return;
        }
        
        lockUp();
        
        if (appCreds.isLoggedIn())
        {
          Intent intent = new Intent(getApplicationContext(), screen);
          startActivity(intent);
          return;
        }
        Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
        startActivity(intent);
        // Set after the login screen is started; onResume reads them when the user comes back.
        wentToLogin = true;
        wantedToGoto = screen;
      }
    };
  }
  @Override
  public String getScreenName() {
    return "account_settings_screen";
  }
}
