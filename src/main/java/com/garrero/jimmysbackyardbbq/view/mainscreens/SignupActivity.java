/*
 * Runs the account sign-up screen, where the user enters first name, last name, email and
 * password. A shared FieldWatcher enables the submit button only while all four fields hold text,
 * and a keyboard listener fades the logo, texts and bottom buttons out while the keyboard is up
 * and back in when it hides. onSubmit checks the email and password locally, then fills the shared
 * AppCredentialsController and asks it to create the user, showing field errors or dialogs on
 * failure. Handlers are guarded by the lock from BaseActivity, and cameFromCart chooses which
 * analytics hook each exit reports to.
 */
package com.garrero.jimmysbackyardbbq.view.mainscreens;

import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrero.jimmysbackyardbbq.R;
import com.garrero.jimmysbackyardbbq.config.ConfigKeys;
import com.garrero.jimmysbackyardbbq.controller.AnalyticHooks;
import com.garrero.jimmysbackyardbbq.controller.GarreRoApplication;
import com.garrero.jimmysbackyardbbq.controller.app.AppCredentialsController;
import com.garrero.jimmysbackyardbbq.util.DisplayUtil;
import com.garrero.jimmysbackyardbbq.util.FailureReason;
import com.garrero.jimmysbackyardbbq.util.OnTaskCompleted;
import com.garrero.jimmysbackyardbbq.util.animation.AnimUtil;
import com.garrero.jimmysbackyardbbq.view.component.DisableableScrollView;
import com.garrero.jimmysbackyardbbq.view.extension.CNEditText;
import com.garrero.jimmysbackyardbbq.view.modal.GenericNetworkFailMessage;
import com.garrero.jimmysbackyardbbq.view.modal.GenericOopsMessage;
import com.garrero.jimmysbackyardbbq.view.modal.LoadingDialog;
import com.garrero.jimmysbackyardbbq.view.modal.MessageDialog;
import com.garrero.jimmysbackyardbbq.view.module.LayoutModule;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;

import siftscience.android.Sift;

public class SignupActivity extends BaseActivity {

  // Layout params
  private static final float LOGO_WIDTH_RATIO = .540625f;
  /**
   * Size fractions handed to LayoutModule in onLayoutReady; the logo's height is derived from its
   * width through LOGO_HEIGHT_ASPECT_RATIO rather than set on its own.
   */
  private static final float LOGO_HEIGHT_ASPECT_RATIO = .48678052f;
  private static final float LOGO_HEIGHT_MARGIN_RATIO = .025284672f;
  private static final float SIGNUP_TEXT_RATIO = .032f;
  private static final float SIGNUP_TEXT_BOTTOM_RATIO = .031021899f;
  private static final float SIGNUP_TEXT_WIDTH_RATIO = .7078125f;
  private static final float FIELD_TEXT_RATIO = .034215327f;
  private static final float FIELD_LEFT_MARGIN_RATIO = .034215327f;
  private static final float BOTTOM_TEXT_RATIO = .027f;
  private static final float BOT_MESG_LINE_SPACING = .013686131f;
  private static final float SIGNUP_BUT_TEXT_RATIO = .039917883f;
  private static final float FIELD_HEIGHT_RATIO = .082f;
  private static final float FIELD_SPACE_RATIO = .01084507f;
  private static final float FIELD_BOTTOM_RATIO = .03649635f;
  private static final float BUTTON_HEIGHT_RATIO = .104927f;
  private static final float LINE_BOTTOM_MARGIN_RATIO = .032846715f;
  private static final float BUTTON_BOTTOM_RATIO = .014372263f;

  /**
   * Alpha for the disabled submit button, 0.35 opacity; the enabled state uses 1.
   */
  private static final float BUTTON_DEACTIVED = .35f;

  /**
   * Fragment tag under which the loading dialog is shown during account creation.
   */
  private static final String SIGNING_UP = "SIGING_UP";

  private CNEditText email;
  private CNEditText password;
  private CNEditText firstName;
  private CNEditText lastName;
  private DisableableScrollView inputScrollView;
  private RelativeLayout button;
  /**
   * Mirrors the button's clickable state so activateButton and deactivateButton only animate on a
   * real change, not on every keystroke.
   */
  private boolean buttonIsActive;
  /**
   * True when the screen was opened from the cart flow; every analytics call here branches on it.
   */
  private boolean cameFromCart;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Extras may be absent, in which case cameFromCart keeps its default of false.
    Bundle extras = getIntent().getExtras();
    if (extras != null) {
      cameFromCart = extras.getBoolean(BaseMenuActivity.BEFORE_CART_LOGIN);
    }
    overridePendingTransition(R.anim.fadein, R.anim.fadeout);
    // The layout goes into baseContent from BaseActivity, and the title bar is hidden below.
    getLayoutInflater().inflate(R.layout.signup_activity, baseContent);

    titleBar.setVisibility(View.GONE);

    firstName = (CNEditText) findViewById(R.id.signup_first_name);
    lastName = (CNEditText) findViewById(R.id.signup_last_name);
    email = (CNEditText) findViewById(R.id.signup_email);
    password = (CNEditText) findViewById(R.id.signup_password);

    // The password field's editor action submits the form when the action id is R.id.login or
    // IME_NULL, the Enter key; onSubmit ignores its View argument, so null is passed.
    password.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean handled = false;
        if (actionId == R.id.login || actionId == EditorInfo.IME_NULL) {
          onSubmit(null);
          handled = true;
        }
        return handled;
      }
    });

    // A single watcher serves all four fields; any change rechecks every field, not only the one
    // edited.
    FieldWatcher watcher = new FieldWatcher();
    email.addTextChangedListener(watcher);
    password.addTextChangedListener(watcher);
    lastName.addTextChangedListener(watcher);
    firstName.addTextChangedListener(watcher);

    button = (RelativeLayout) findViewById(R.id.login_signup_wrapper);
    
    // The button starts disabled, matching buttonIsActive being false, so the first activateButton
    // call runs the fade-in.
    buttonIsActive = false;
    ViewHelper.setAlpha(button, BUTTON_DEACTIVED);
    button.setClickable(false);

    final View topLogo = findViewById(R.id.signup_logo);
    final View topMesg = findViewById(R.id.signup_text);
    final View botMesg = findViewById(R.id.signup_terms_msg);
    final View botButtons = findViewById(R.id.signup_bot_buttons);

    inputScrollView = (DisableableScrollView) findViewById(R.id.signup_scroll);
    inputScrollView.setScrollingEnabled(false);
    // Both callbacks are posted to the scroll view so they run on the UI thread after pending
    // layout work; each scrolls back to the top and fades the decorative views out or in.
    setupKeyboardListener(new BaseActivity.KeyboardListener() {

      @Override
      public void onKeyboardHide() {
        inputScrollView.post(new Runnable() {
          @Override
          public void run() {
            inputScrollView.smoothScrollTo(0, 0);
            alphaInView(topMesg);
            alphaInView(botMesg);
            alphaInView(botButtons);
            // Only the logo animator gets the end listener; all four fades share the 200 ms
            // duration, so they finish together and the focused field's error popup is
            // repositioned once the layout has settled.
            alphaInView(topLogo).addListener(new AnimatorListenerAdapter() {
              @Override
              public void onAnimationEnd(Animator animation) {
                refreshErrorPopupLocation();
              }
            });
          }
        });
      }

      @Override
      public void onKeyboardShow(int keyboardHeight, int screenHeightDifference) {
        inputScrollView.post(new Runnable() {
          @Override
          public void run() {
            inputScrollView.smoothScrollTo(0, 0);
            alphaOutView(topMesg);
            alphaOutView(botMesg);
            alphaOutView(botButtons);
            alphaOutView(topLogo).addListener(new AnimatorListenerAdapter() {
              @Override
              public void onAnimationEnd(Animator animation) {
                refreshErrorPopupLocation();
              }
            });
          }
        });
      }
    });
  }

  /**
   * Refreshes only the focused field's error popup, checking fields in form order; if no field has
   * focus nothing moves.
   */
  private void refreshErrorPopupLocation() {
    if (firstName.isFocused()) {
      firstName.getErrorTextModule().refreshPopupLocation();
    } else if (lastName.isFocused()) {
      lastName.getErrorTextModule().refreshPopupLocation();
    } else if (email.isFocused()) {
      email.getErrorTextModule().refreshPopupLocation();
    } else if (password.isFocused()) {
      password.getErrorTextModule().refreshPopupLocation();
    }
  }
  /**
   * The view is set GONE only after the fade ends, so the space it frees closes after it has
   * vanished. The animator is returned so callers can attach more listeners.
   */
  private ObjectAnimator alphaOutView(final View view) {
    ObjectAnimator animator = AnimUtil.animateAlpha(view, 0f, 200);
    animator.addListener(new AnimatorListenerAdapter() {
      @Override
      public void onAnimationEnd(Animator animation) {
        view.setVisibility(View.GONE);
      }
    });

    return animator;
  }

  /**
   * Visibility is restored before fading in, otherwise a GONE view would animate unseen.
   */
  private ObjectAnimator alphaInView(final View view) {
    view.setVisibility(View.VISIBLE);
    return AnimUtil.animateAlpha(view, 1f, 200);
  }

  /**
   * Applies the size fractions to the views once layout dimensions are known, then makes the
   * content 1.5 times the screen height, for example 1920 px becomes 2880 px.
   */
  @Override
  protected void onLayoutReady() {
    LayoutModule layout = getLayoutModule();

    layout.layoutPaddingWidth(baseContent, 0.0625f);
    layout.layoutHeightFromWidthAspectRatio(R.id.signup_logo, LOGO_HEIGHT_ASPECT_RATIO, LOGO_WIDTH_RATIO);
    layout.layoutWidth(R.id.signup_logo, LOGO_WIDTH_RATIO);
    layout.layoutMarginHeight(R.id.signup_logo, LOGO_HEIGHT_MARGIN_RATIO);
    layout.layoutMarginTop(R.id.signup_text, LINE_BOTTOM_MARGIN_RATIO);
    layout.layoutWidth(R.id.signup_text, SIGNUP_TEXT_WIDTH_RATIO);
    layout.layoutTextSize(R.id.signup_text, SIGNUP_TEXT_RATIO);
    layout.layoutMarginTop(R.id.signup_first_name_field, SIGNUP_TEXT_BOTTOM_RATIO);
    layout.layoutHeight(R.id.signup_first_name_field, FIELD_HEIGHT_RATIO);
    layout.layoutHeight(R.id.signup_last_name_field, FIELD_HEIGHT_RATIO);
    layout.layoutHeight(R.id.signup_email_field, FIELD_HEIGHT_RATIO);
    layout.layoutHeight(R.id.signup_password_field, FIELD_HEIGHT_RATIO);
    layout.layoutMarginBottom(R.id.signup_first_name_field, FIELD_SPACE_RATIO);
    layout.layoutMarginBottom(R.id.signup_last_name_field, FIELD_SPACE_RATIO);
    layout.layoutMarginBottom(R.id.signup_email_field, FIELD_SPACE_RATIO);
    layout.layoutMarginBottom(R.id.signup_password_field, FIELD_SPACE_RATIO);
    layout.layoutMarginWidth(R.id.signup_first_name, FIELD_LEFT_MARGIN_RATIO);
    layout.layoutMarginWidth(R.id.signup_last_name, FIELD_LEFT_MARGIN_RATIO);
    layout.layoutMarginWidth(R.id.signup_email, FIELD_LEFT_MARGIN_RATIO);
    layout.layoutMarginWidth(password, FIELD_LEFT_MARGIN_RATIO);
    layout.layoutTextSize(firstName, FIELD_TEXT_RATIO);
    layout.layoutTextSize(lastName, FIELD_TEXT_RATIO);
    layout.layoutTextSize(email, FIELD_TEXT_RATIO);
    layout.layoutTextSize(password, FIELD_TEXT_RATIO);
    // This second bottom margin on the password field replaces the FIELD_SPACE_RATIO set above;
    // the order matters, and swapping the two calls would drop the larger gap before the button.
    layout.layoutMarginBottom(R.id.signup_password_field, FIELD_BOTTOM_RATIO);
    layout.layoutHeight(R.id.login_signup_wrapper, BUTTON_HEIGHT_RATIO);
    layout.layoutMarginBottom(R.id.login_signup_wrapper, BUTTON_BOTTOM_RATIO);
    layout.layoutTextSize(R.id.signup_register_button, SIGNUP_BUT_TEXT_RATIO);
    layout.layoutTextSize(R.id.signup_terms_and, BOTTOM_TEXT_RATIO);
    layout.layoutTextSize(R.id.signup_terms_msg, BOTTOM_TEXT_RATIO);
    layout.layoutTextSize(R.id.signup_terms_link1, BOTTOM_TEXT_RATIO);
    layout.layoutTextSize(R.id.signup_terms_link2, BOTTOM_TEXT_RATIO);
    layout.layoutTracking(R.id.signup_register_button, 0.0078125f);
    layout.layoutMarginHeight(R.id.signup_terms_msg, BOT_MESG_LINE_SPACING);
    Point size = DisplayUtil.getScreenSize();
    findViewById(R.id.signup_content).getLayoutParams().height = Math.round((float) size.y * 1.5f);
  }

  /**
   * Drives the submit button's enabled state from the contents of all four fields; only
   * afterTextChanged does any work.
   */
  private class FieldWatcher implements TextWatcher {

    @Override
    public void afterTextChanged(Editable s) {
      String em = email.getText().toString();
      String pswd = password.getText().toString();
      String fName = firstName.getText().toString();
      String lName = lastName.getText().toString();
      // Text is not trimmed here, so a field holding only spaces counts as filled; trimming
      // happens only when onSubmit copies the values.
      if (em.length() > 0 && pswd.length() > 0 && fName.length() > 0 && lName.length() > 0) {
        activateButton();
      } else {
        deactivateButton();
      }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
  }

  /**
   * Does nothing if the button is already inactive, so repeated calls start no new animations.
   */
  public void deactivateButton() {
    if (buttonIsActive) {
      buttonIsActive = false;
      button.setClickable(false);
      AnimUtil.animateAlpha(button, BUTTON_DEACTIVED, 200);
    }
  }

  public void activateButton() {
    if (!buttonIsActive) {
      buttonIsActive = true;
      button.setClickable(true);
      AnimUtil.animateAlpha(button, 1f, 200);
    }
  }

  /**
   * Reports closing the app from this screen, choosing the cart or non-cart hook.
   */
  @Override
  protected void onCloseApp() {
    super.onCloseApp();
    if (cameFromCart) {
      AnalyticHooks.onBeforeCartCloseAppAtSignup(getActiveTime());
    } else {
      AnalyticHooks.onNotBeforeCartCloseAppAtSignup(getActiveTime());
    }
  }

  /**
   * Sends the leave-screen analytics before finishing; the transition override comes after finish
   * so the fade applies to the closing activity.
   */
  private void finished() {
    if (cameFromCart) {
      AnalyticHooks.onBeforeCartLeaveSignupScreen(getActiveTime());
    } else {
      AnalyticHooks.onNotBeforeCartLeaveSignupScreen(getActiveTime());
    }
    finish();
    overridePendingTransition(R.anim.fadein, R.anim.fadeout);
  }

  /**
   * Back goes through finished so leaving is recorded; the successful sign-up path calls finish
   * directly and sends its own signup hook instead.
   */
  @Override
  public void onBackPressed() {
    finished();
  }

  /**
   * Returns at once if another action holds the lock; otherwise the lock is taken and is released
   * either on local validation errors or in the onComplete callback.
   */
  public void onSubmit(View v) {
    if (isLocked()) {
      return;
    } else {
      lockUp();
    }

    // Clears both the error popups and the widget's own error state, so only this attempt's
    // messages show.
    password.getErrorTextModule().removeError();
    firstName.getErrorTextModule().removeError();
    lastName.getErrorTextModule().removeError();
    email.getErrorTextModule().removeError();
    password.setError(null);
    firstName.setError(null);
    lastName.setError(null);
    email.setError(null);
    // Both checks run before returning, so an invalid email and a short password are reported
    // together.
    int errorCount = 0;

    String emailString = email.getText().toString();
    // The only email check is that an @ is present, so a value like "a@" passes locally and is
    // left to server validation.
    if (!emailString.contains("@")) {
      String message = getResources().getString(R.string.error_invalid_email);
      email.showErrorMessage(message);
      errorCount++;
    }

    if (password.getText().length() < getResources().getInteger(R.integer.password_min_length)) {
      String message = getResources().getString(R.string.error_password_too_short);
      password.showErrorMessage(message);
      errorCount++;
    }

    // Releases the lock on local errors so the user can correct the fields and submit again.
    if (errorCount > 0) {
      unLock();
      return;
    }

    final AppCredentialsController creds = AppCredentialsController.getInstance();

    // The controller is a shared instance, so it is reset before the new values are written,
    // dropping any earlier user's data.
    creds.reset();
    creds.getUser().getCredentials().setFacebookLogin(false);
    creds.setEmail(email.getText().toString().trim());
    creds.setPassword(password.getText().toString().trim());
    creds.setFirstName(firstName.getText().toString().trim());
    creds.setLastName(lastName.getText().toString().trim());
    // Opt-out defaults to false and is set to true only when the restaurant country is CAN.
    creds.setIsOptOut(false);
    if (GarreRoApplication.getRestaurantCountry() == ConfigKeys.Country.CAN) {
      creds.setIsOptOut(true);
    }

    final LoadingDialog loadingDialog = new LoadingDialog();
    loadingDialog.show(getSupportFragmentManager(), SIGNING_UP);
    // Dismissing the loading dialog and unlocking happen only in onComplete, so onSuccess and
    // onFail leave both alone.
    creds.createUser(new OnTaskCompleted() {

      @Override
      public void onSuccess() {
       // Registers the new account's id with the Sift client before the signup analytics are sent.
       Sift.get().setUserId(creds.getUser().getCnId());
        if (cameFromCart) {
          AnalyticHooks.onBeforeCartSignup(getActiveTime());
        } else {
          AnalyticHooks.onNotBeforeCartSignup(getActiveTime());
        }
        finish();
      }

      @Override
      public void onFail(FailureReason reason) {
        // On server validation failure each non-empty error goes to its field; the name error is
        // shown only on firstName, and a dialog then shows the combined message.
        if (reason.equals(FailureReason.SERVER_SIDE_VALIDATION_ERROR)) {
          if (creds.getUsernameError().length() > 0) {
            email.showErrorMessage(creds.getUsernameError());
          }
          if (creds.getNameError().length() > 0) {
            firstName.showErrorMessage(creds.getNameError());
          }
          if (creds.getPasswordError().length() > 0) {
            password.showErrorMessage(creds.getPasswordError());
          }

          MessageDialog passMessage = new MessageDialog();
          passMessage.showMessage(SignupActivity.this, creds.getFullErrorMessage(),
              getResources().getString(R.string.signup_error));
        } else if (reason.equals(FailureReason.NETWORK_CONNECTION_FAILED)) {
          new GenericNetworkFailMessage().showError(SignupActivity.this);
        } else {
          new GenericOopsMessage().showError(SignupActivity.this);
        }
      }

      @Override
      public void onComplete() {
        loadingDialog.dismiss();
        unLock();
      }
    });
  }

  /**
   * Takes the lock like onSubmit, clears all field errors and opens the terms URL from resources
   * with an ACTION_VIEW intent.
   */
  public void showTerms(View v) {
    if (isLocked()) {
      return;
    } else {
      lockUp();
    }

    password.getErrorTextModule().removeError();
    firstName.getErrorTextModule().removeError();
    lastName.getErrorTextModule().removeError();
    email.getErrorTextModule().removeError();
    password.setError(null);
    firstName.setError(null);
    lastName.setError(null);
    email.setError(null);
    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.url_terms))));

  }

  /**
   * Same sequence as showTerms, but opens the privacy URL.
   */
  public void showPrivacy(View v) {
    if (isLocked()) {
      return;
    } else {
      lockUp();
    }

    password.getErrorTextModule().removeError();
    firstName.getErrorTextModule().removeError();
    lastName.getErrorTextModule().removeError();
    email.getErrorTextModule().removeError();
    password.setError(null);
    firstName.setError(null);
    lastName.setError(null);
    email.setError(null);
    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.url_privacy))));
  }

  @Override
  public String getScreenName() {
    return "sign_up_screen";
  }

}
