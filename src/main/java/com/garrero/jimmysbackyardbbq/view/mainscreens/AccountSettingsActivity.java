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
import com.garrero.jimmysbackyardbbq.config.Icon;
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

public class AccountSettingsActivity
  extends BaseSettingsActivity
{
  private static final String ADDRESS_BOOK = "AddressBook";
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
  
  private HashMap<String, AmountView> amountViews;
  private ImageRequest lastRequest;
  private ImageView photo;
  protected Class<?> wantedToGoto;
  protected boolean wentToLogin = false;
  
  protected void onCreate(Bundle paramBundle)
  {
    super.onCreate(paramBundle);
    overridePendingTransition(R.anim.fadein, R.anim.fadeout);
    getLayoutInflater().inflate(R.layout.account_settings_activity, optionsContent);
    
    title.setText(R.string.as_title);
    subTitle.setText(R.string.as_subtitle);
  
    amountViews = new HashMap();
    
    // BEGIN Switch view Definition
    addItem(buildSwitchView(R.string.as_notifications, Icon.NOTIFICATION, new SwitchView.OnSwitchChangeListener()
    {
      public void onSwitchChange(boolean paramAnonymousBoolean)
      {
        if (paramAnonymousBoolean == false)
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
    
    addItem(buildItemWithAmountView(R.string.as_address_book, Icon.ADDRESS, "AddressBook", getClickListenerRequiresLogin(AddressBookActivity.class)), true);
    addItem(buildItemWithAmountView(R.string.as_phone_book, Icon.SMARTPHONE, "PhoneBook", getClickListenerRequiresLogin(PhoneBookActivity.class)), true);
    addItem(buildItemWithAmountView(R.string.as_payment_methods, Icon.CREDITCARD, "PaymentMethods", getClickListenerRequiresLogin(PaymentMethodActivity.class)), true);
    
    // BEGIN About Restaurant button Definition
    if(GarreRoApplication.getConfig().getProperty("activate_about_restaurant").equals("true")) {
      addItem(buildItemView(R.string.as_about, Icon.INFO, getClickListenerWebUrl(getResources().getString(R.string.url_restaurant_website))), true);
    }
    // END About Restaurant button Definition
    
    addItem(buildItemView(R.string.as_promotions, Icon.TAG, getClickListenerRequiresLogin(PromotionsActivity.class)), true);
    addItem(buildItemView(R.string.as_terms, Icon.DOCUMENT, getClickListenerWebUrl(getResources().getString(R.string.url_terms))), true);
    
    
  }
  
  protected void onLayoutReady()
  {
    super.onLayoutReady();
    LayoutModule localLayoutModule = getLayoutModule();
    localLayoutModule.layoutTextSize(R.id.as_login_name, 0.035547446F);
    localLayoutModule.layoutTextSize(R.id.as_login_type, 0.03919708F);
    localLayoutModule.layoutTextSize(R.id.as_logout_icon, 0.051058393F);
    localLayoutModule.layoutTracking(R.id.ac_subtitle_text, 0.0078125F);
  }
  
  public void goBack()
  {
    super.goBack();
    overridePendingTransition(R.anim.fadein, R.anim.fadeout);
  }
  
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
    
    TextView localTextView = (TextView)findViewById(R.id.as_login_type);
    if ((appCreds.getUser().getCredentials().isFacebookLogin()) && (appCreds.getUser().getCredentials().getFacebookId() != null))
    {
      setupFacebookPhoto();
      localTextView.setText(getResources().getString(R.string.as_facebook));
      getLayoutModule().layoutMarginLeft(R.id.as_account_info, 0.03125F);
    }
    else
    {
      getLayoutModule().setMarginLeft(R.id.as_account_info, 0);
      photo.setVisibility(View.GONE);
      if (appCreds.getUser().getCredentials().getIsGoogleLogin()) {
        localTextView.setText(getResources().getString(R.string.as_google));
      } else {
        localTextView.setText(getResources().getString(R.string.as_garrero));
      }
    }
    ((CNIcon)findViewById(R.id.as_logout_icon)).setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View paramAnonymousView) {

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
    subTitleContent.setVisibility(View.VISIBLE);
    optionsContent.setVisibility(View.VISIBLE);
    turnListTopMarginOff();
    
  }
  
  private void setupFacebookPhoto()
  {
    int i = getLayoutModule().calcWidthPixels(0.15625F);
    sendImageRequest(appCreds.getFacebookId(), i, i);
  }
  
  private void sendImageRequest(String paramString, int paramInt1, int paramInt2)
  {
    ImageRequest localImageRequest = new ImageRequest.Builder(getApplicationContext(), ImageRequest.getProfilePictureUri(paramString, paramInt1, paramInt2)).setAllowCachedRedirects(true).setCallerTag(this).setCallback(new ImageRequest.Callback()
    {
      public void onCompleted(ImageResponse paramAnonymousImageResponse)
      {
        AccountSettingsActivity.this.processResponse(paramAnonymousImageResponse);
      }
    }).build();
    // cancel the previous, still pending request before starting the new one
    if (lastRequest != null) {
      ImageDownloader.cancelRequest(lastRequest);
    }
    lastRequest = localImageRequest;
    ImageDownloader.downloadAsync(localImageRequest);
  }
  
  protected void processResponse(ImageResponse paramImageResponse)
  {
    Bitmap localBitmap = ImageHelper.maskOutRound(paramImageResponse.getBitmap());
    photo.setImageBitmap(localBitmap);
  }
  
  public void onResume()
  {
    super.onResume();
    setupLoginInfo();
    if (wentToLogin)
    {
      wentToLogin = false;
      if (appCreds.isLoggedIn())
      {
        Intent localIntent = new Intent(getApplicationContext(), wantedToGoto);
        startActivity(localIntent);
      }
    }
    CNUser localCNUser = AppCredentialsController.getInstance().getUser();
    
    amountViews.get("AddressBook").setText("" + localCNUser.getAddresses().length);
    amountViews.get("PhoneBook").setText("" + localCNUser.getPhoneNumbers().length);
    amountViews.get("PaymentMethods").setText("" + localCNUser.getCards().length);
  }
  
  private View buildItemWithAmountView(int paramInt, Icon paramIcon, String paramString, View.OnClickListener paramOnClickListener)
  {
    ViewGroup localViewGroup = (ViewGroup)getLayoutInflater().inflate(R.layout.account_settings_item_with_amount, items, false);
    localViewGroup.setOnClickListener(paramOnClickListener);
    final AmountView localAmountView = (AmountView)localViewGroup.findViewById(R.id.as_item_amount);
    amountViews.put(paramString, localAmountView);
    
    final CNTextView localTextView = (CNTextView)localViewGroup.findViewById(R.id.as_item_text);
    localTextView.setText(paramInt);
    final CNIcon localIcon = (CNIcon)localViewGroup.findViewById(R.id.as_icon);
    localIcon.setIcon(paramIcon);
    final CNTextView localCNTextView = (CNTextView)localViewGroup.findViewById(R.id.as_forward_icon);
    TactileUtil.setupTactileButton(localViewGroup, localViewGroup, 1157627903, false, false, false, false);
    getLayoutModule().onReady(new SimpleCallback()
    {
      public void call()
      {
        LayoutModule localLayoutModule = AccountSettingsActivity.this.getLayoutModule();
        localLayoutModule.layoutTextSize(localTextView, 0.034777373F);
        localLayoutModule.layoutTextSize(localIcon, 0.034777373F);
        localLayoutModule.layoutTextSize(localCNTextView, 0.034777373F);
        localLayoutModule.layoutMarginLeft(localIcon, 0.0625F);
        localLayoutModule.layoutTextSize(localAmountView, 0.02681022F);
        localLayoutModule.layoutHeight(localAmountView, 0.05653285F);
        localLayoutModule.layoutWidth(localAmountView, 0.1115625F);
        localLayoutModule.layoutMarginRight(localAmountView, 0.03125F);
        localLayoutModule.layoutMarginRight(localCNTextView, 0.0625F);
        ViewHelper.setTranslationY(localCNTextView, localCNTextView.getPaint().descent() / 3.0F);
      }
    });
    return localViewGroup;
  }
  
  private View buildItemView(int paramInt, Icon paramIcon, View.OnClickListener paramOnClickListener)
  {
    ViewGroup localViewGroup = (ViewGroup)getLayoutInflater().inflate(R.layout.account_settings_item, items, false);
    localViewGroup.setOnClickListener(paramOnClickListener);
    
    final CNTextView localTextView = (CNTextView)localViewGroup.findViewById(R.id.as_item_text);
    localTextView.setText(paramInt);
    final CNIcon localIcon = (CNIcon)localViewGroup.findViewById(R.id.as_icon);
    localIcon.setIcon(paramIcon);
    final CNTextView localCNTextView = (CNTextView)localViewGroup.findViewById(R.id.as_forward_icon);
    TactileUtil.setupTactileButton(localViewGroup, localViewGroup, 1157627903, false, false, false, false);
    
    getLayoutModule().onReady(new SimpleCallback()
    {
      public void call()
      {
        LayoutModule localLayoutModule = AccountSettingsActivity.this.getLayoutModule();
        
        localLayoutModule.layoutTextSize(localCNTextView, 0.034777373F);
        localLayoutModule.layoutTextSize(localTextView, 0.034777373F);
        localLayoutModule.layoutTextSize(localIcon, 0.034777373F);
        localLayoutModule.layoutMarginLeft(localIcon, 0.0625F);
        localLayoutModule.layoutMarginRight(localCNTextView, 0.0625F);
        ViewHelper.setTranslationY(localCNTextView, localCNTextView.getPaint().descent() / 3.0F);
      }
    });
    return localViewGroup;
  }
  
  /**
   Switch view definition
   */
  private View buildSwitchView(int paramInt, Icon paramIcon, SwitchView.OnSwitchChangeListener paramOnSwitchChangeListener, boolean paramBoolean)
  {
    View localView = getLayoutInflater().inflate(R.layout.account_settings_item_switch, items, false);
    final SwitchView localSwitchView = (SwitchView)localView.findViewById(R.id.as_switch);
    localSwitchView.setOnSwitchChangeListener(paramOnSwitchChangeListener);
    localSwitchView.setSwitchState(!paramBoolean);
    
    final CNTextView localTextView = (CNTextView)localView.findViewById(R.id.as_item_text);
    localTextView.setText(paramInt);
    final CNIcon localIcon = (CNIcon)localView.findViewById(R.id.as_icon);
    localIcon.setIcon(paramIcon);
    
    getLayoutModule().onReady(new SimpleCallback()
    {
      public void call()
      {
        LayoutModule localLayoutModule = AccountSettingsActivity.this.getLayoutModule();
        localLayoutModule.layoutTextSize(localTextView, 0.034777373F);
        localLayoutModule.layoutTextSize(localIcon, 0.034777373F);
        localLayoutModule.layoutMarginLeft(localIcon, 0.0625F);
        localLayoutModule.layoutMarginRight(localSwitchView, 0.0625F);
        localLayoutModule.layoutWidth(localSwitchView, 0.15525F);
        localLayoutModule.layoutHeight(localSwitchView, 0.05656934F);
      }
    });
    return localView;
  }
  
  private View.OnClickListener getClickListenerWebUrl(final String urlString)
  {
    return new View.OnClickListener()
    {
      public void onClick(View paramAnonymousView)
      {
        if (isLocked()) {
          return;
        }
        lockUp();
        Intent local2 = new Intent("android.intent.action.VIEW", Uri.parse(urlString));
        startActivity(local2);
      }
    };
  }
  
  private View.OnClickListener getClickListenerRequiresLogin(final Class<?> paramClass)
  {
    return new View.OnClickListener()
    {
      public void onClick(View paramAnonymousView)
      {
        if (isLocked()) {
          return;
        }
        
        lockUp();
        
        if (appCreds.isLoggedIn())
        {
          Intent localIntent = new Intent(getApplicationContext(), paramClass);
          startActivity(localIntent);
          return;
        }
        Intent localIntent = new Intent(getApplicationContext(), LoginActivity.class);
        startActivity(localIntent);
        wentToLogin = true;
        wantedToGoto = paramClass;
      }
    };
  }
  @Override
  public String getScreenName() {
    return "account_settings_screen";
  }
}
