/*
 * An abstract base for menu screens that turns the title bar's right-hand cart button into a
 * drawer that slides down over the content. While the drawer is open, it validates the cart with
 * the server, and it starts checkout through either the regular flow or Google Pay. cartState
 * moves CLOSED, OPENING, OPEN, CLOSING and back to CLOSED: toggleCart takes the UI lock, and the
 * end of each slide animation sets the final state and releases the lock. Opening adds a new
 * MenuCartFragment; once attached, it slides in and calls validateCart, whose callbacks swap the
 * validating spinner for the totals and checkout buttons. Subclasses supply the title button
 * handlers and may add a datasource, read-only mode or open and close hooks.
 */
package com.garrero.jimmysbackyardbbq.view.mainscreens;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.garrero.jimmysbackyardbbq.R;
import com.garrero.jimmysbackyardbbq.config.CustomFonts;
import com.garrero.jimmysbackyardbbq.config.Icon;
import com.garrero.jimmysbackyardbbq.controller.GarreRoApplication;
import com.garrero.jimmysbackyardbbq.controller.network.GarreroConnectionController;
import com.garrero.jimmysbackyardbbq.googlewallet.PaymentsUtil;
import com.garrero.jimmysbackyardbbq.model.CNOrderType;
import com.garrero.jimmysbackyardbbq.model.CNUpdateTransport;
import com.garrero.jimmysbackyardbbq.model.CNUser;
import com.garrero.jimmysbackyardbbq.model.CNUserAddress;
import com.garrero.jimmysbackyardbbq.model.CNUserPhone;
import com.garrero.jimmysbackyardbbq.model.ICNItem;
import com.garrero.jimmysbackyardbbq.util.DisplayUtil;
import com.garrero.jimmysbackyardbbq.util.DrawerState;
import com.garrero.jimmysbackyardbbq.util.FailureReason;
import com.garrero.jimmysbackyardbbq.util.OnTaskCompleted;
import com.garrero.jimmysbackyardbbq.util.SimpleCallback;
import com.garrero.jimmysbackyardbbq.util.TransportOnTaskCompleted;
import com.garrero.jimmysbackyardbbq.util.animation.AnimUtil;
import com.garrero.jimmysbackyardbbq.view.customdraw.LoadingWheel;
import com.garrero.jimmysbackyardbbq.view.extension.CNEditText;
import com.garrero.jimmysbackyardbbq.view.extension.CNIcon;
import com.garrero.jimmysbackyardbbq.view.extension.CNTextView;
import com.garrero.jimmysbackyardbbq.view.fragment.MenuCartCheckoutFlow;
import com.garrero.jimmysbackyardbbq.view.fragment.MenuCartFragment;
import com.garrero.jimmysbackyardbbq.view.modal.AddressModal;
import com.garrero.jimmysbackyardbbq.view.modal.BaseModal;
import com.garrero.jimmysbackyardbbq.view.modal.CartValidationErrorDialog;
import com.garrero.jimmysbackyardbbq.view.modal.GenericNetworkFailMessage;
import com.garrero.jimmysbackyardbbq.view.modal.GenericOopsMessage;
import com.garrero.jimmysbackyardbbq.view.modal.GenericSessionTimeoutMessage;
import com.garrero.jimmysbackyardbbq.view.modal.LoadingDialog;
import com.garrero.jimmysbackyardbbq.view.modal.MessageDialog;
import com.garrero.jimmysbackyardbbq.view.modal.YesNoDialog;
import com.garrero.jimmysbackyardbbq.view.module.LayoutModule;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.wallet.AutoResolveHelper;
import com.google.android.gms.wallet.IsReadyToPayRequest;
import com.google.android.gms.wallet.PaymentData;
import com.google.android.gms.wallet.PaymentDataRequest;
import com.google.android.gms.wallet.PaymentsClient;
import com.google.android.gms.wallet.WalletConstants;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Besides the drawer, it receives GoogleApiClient connection callbacks, which only hide progress,
 * release the lock or start a connection resolution.
 */
public abstract class BaseMenuActivity extends BaseActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    //  Layout Objects
    private LinearLayout cartLayout;
    /**
     * Optional subclass view in the left title slot; onShowCart hides it so cartUpButton takes its
     * place, and onHideCart shows it again.
     */
    protected View leftButtonView;
    /**
     * Screen title shown while the cart is closed; it fades out as the inherited title, which
     * holds the cart title text, fades in.
     */
    protected CNTextView viewTitle;
    /**
     * Badge with the cart's total quantity; set in onCreate, on fragment total changes and after
     * item validation errors are resolved.
     */
    protected CNTextView cartAmount;
    protected CNTextView cartButton;
    /**
     * Close icon for the drawer; visible only from the start of onShowCart until onHideCart
     * begins.
     */
    protected CNIcon cartUpButton;
    /**
     * ScrollView inside the current cart fragment, found when the fragment attaches; its
     * translationY is animated for the slide in and out.
     */
    private ScrollView cartView;

    //  Bundle Keys
    public static final String BEFORE_CART_LOGIN = "BEFORE-CART-LOGIN-REQUIRED";
    public static final String BEFORE_CART_DELIVERY = "BEFORE-CART-DELIVERY-REQUIRED";
    public static final String FORCE_GOOGLE_LOGIN = "LOGIN-TO-GOOGLE-ON-START";

    //  Dimensions:  Time
    private static final long BOTTOM_AMOUNT_DELAY = 400L;
    private static final long BOTTOM_BUTTON_DELAY = 200L;
    /**
     * Shared 300 ms duration for the drawer slide, the title fades and the title color animations,
     * so all of them finish together.
     */
    private static final long CART_TRANSITION_TIME = 300L;

    //  Dimensions:  Color
    private int menuTitleColorDark;
    /**
     * Read in onCreate and used to seed the four open and closed title colors below.
     */
    private int menuTitleColorLight;

    //  Cart State Objects
    private DrawerState cartState = DrawerState.CLOSED;
    /**
     * A new fragment is built on every open and removed when the close animation ends, so the
     * helpers that read its view only work while a drawer is showing.
     */
    private MenuCartFragment cartFragment;
    /**
     * Set when checkout sends a logged-out user to LoginActivity; onResume uses it to resume
     * checkout, and onResumeFragments uses it to reopen the cart and then clears it.
     */
    private boolean cameFromLogin = false;
    /**
     * Read and cleared in onResumeFragments to reopen the cart once a delivery address exists.
     */
    private boolean cameFromAddressBook;
    /**
     * True while a validation request is in flight; a second validateCart call during that time
     * only sets postReValidate.
     */
    private boolean isValidating = false;
    /**
     * Queues one more validation after the current request completes; while set, onSuccess leaves
     * the spinner up instead of showing totals.
     */
    private boolean postReValidate = false;
    /**
     * When a subclass sets this, a validation that completes with no follow-up queued runs
     * backgroundRefresh, which clears it again.
     */
    protected boolean refreshAfterValidate = false;
    /**
     * Set when the user declines the add-tip prompt; after that, checkout and checkoutGoogle stop
     * showing it for this activity instance.
     */
    private boolean confirmedNoTip = false;

    //  Data References
    private ICNItem[] datasource = null;
    /**
     * LoadingDialog created by showProgress; it is kept so the same instance can later be
     * dismissed.
     */
    private DialogFragment dialog;

    //  Cart Packages
    protected CNEditText couponField;
    /**
     * Coupon field and its status icon in the cart fragment; reassigned on fragment attach and on
     * every coupon change, and read by validateCart's callbacks.
     */
    protected CNIcon couponCheck;

    //  Reference Objects
    protected int titleTextColorClosed;
    /**
     * Endpoints for the open and close title animations: the closed state is dark text on a light
     * bar, and the open state swaps them. Subclasses can replace these after super.onCreate.
     */
    protected int titleTextColorOpen;
    protected int titleBgColorClosed;
    protected int titleBgColorOpen;

    //  State Objects
    private boolean didGoogleLogin = false;

    //  Misc Objects
    private boolean shouldHideGoogleWallet = false;
    /**
     * Set only through setIsReadOnly; it skips the empty-cart and address checks, validation and
     * the change listeners, and puts the fragment in read-only mode.
     */
    private boolean isReadOnly = false;
    /**
     * Keeps onConnectionFailed from starting a second resolution while one is running; it is reset
     * only when starting the resolution throws.
     */
    private boolean mIntentInProgress;
    /**
     * Request code passed with the connection resolution started in onConnectionFailed.
     */
    static final private int RC_SIGN_IN = 507;
    private static final int MASKED_WALLET = 9807;
    protected static final int CHANGE_WALLET = 5673489;
    public static final int REQUEST_CODE_RESOLVE_LOAD_FULL_WALLET = 567346;
    /**
     * Tracks whether the LoadingDialog is up, so showProgress ignores repeated show or hide
     * requests.
     */
    private boolean showingProgress;


    // Activity Methods ======================================================

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        menuTitleColorDark = getResources().getColor(R.color.menu_title_dark);
        menuTitleColorLight = getResources().getColor(R.color.menu_title_light);

        // The open state inverts the title bar: open text color equals closed background color,
        // and the reverse.
        titleTextColorClosed = menuTitleColorDark;
        titleBgColorClosed = menuTitleColorLight;
        titleTextColorOpen = menuTitleColorLight;
        titleBgColorOpen = menuTitleColorDark;

        // The cart button layout is inflated into the right title slot and centered in its
        // RelativeLayout parent.
        cartLayout = (LinearLayout)config.rightButtonInflateView(R.layout.menu_cart_button);
        cartButton = (CNTextView)cartLayout.findViewById(R.id.menu_cart_button);
        cartAmount = (CNTextView)cartLayout.findViewById(R.id.menu_cart_amount);
        RelativeLayout.LayoutParams cartLayoutParams = (RelativeLayout.LayoutParams)cartLayout.getLayoutParams();
        cartLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        // Built in code with the light color and the delete icon; it stays GONE until the drawer
        // opens.
        cartUpButton = new CNIcon(getApplicationContext());
        cartUpButton.setTextColor(menuTitleColorLight);
        cartUpButton.getTactileTextModule().setIdleColor(menuTitleColorLight);
        cartUpButton.setIcon(Icon.DELETE);
        cartUpButton.setTextSize(getResources().getDimension(R.dimen.menu_title_cart_icon));
        cartUpButton.setCustomTypeface(CustomFonts.GIZMO);
        cartUpButton.setVisibility(View.GONE);
        config.addLeftButtonView(cartUpButton);

        titleDivider.setVisibility(View.VISIBLE);
        titleDivider.setColor(menuTitleColorLight);
        titleBar.setBackgroundColor(menuTitleColorLight);

        title.setTextColor(menuTitleColorLight);
        title.setText(R.string.menu_cart_title);
        // The inherited title carries the cart title and starts fully transparent; onShowCart
        // fades it to 1 while viewTitle fades to 0.
        ViewHelper.setAlpha(title, 0.0f);

        viewTitle = new CNTextView(getApplicationContext());
        viewTitle.setTextColor(menuTitleColorDark);
        viewTitle.setCustomTypeface(CustomFonts.BERNINOSANS_CONDENSED_REGULAR);

        // Added before its params are read, because addView is what gives it RelativeLayout params
        // that can take the centering rule.
        titleBar.addView(viewTitle);
        RelativeLayout.LayoutParams vtLayoutParams = (RelativeLayout.LayoutParams)viewTitle.getLayoutParams();
        vtLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        viewTitle.requestLayout();

        // While the cart is open, either title button closes it; in any other state the tap goes
        // to the subclass handler.
        config.setRightButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(cartState == DrawerState.OPEN) {
                    onHideCart(view);
                } else {
                    BaseMenuActivity.this.onRightButtonClick(view);
                }
            }
        });

        // Same rule for the left title button: close if open, otherwise hand the tap to
        // onLeftButtonClick.
        config.setLeftButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(cartState == DrawerState.OPEN) {
                    onHideCart(view);
                } else {
                    BaseMenuActivity.this.onLeftButtonClick(view);
                }
            }
        });

        baseContent.setBackgroundColor(getResources().getColor(R.color.menu_group_unselected));
        // Seeds the badge from the existing cart before any drawer interaction.
        cartAmount.setText(appCart.getTotalQuantity());
        // The client must exist before isReadyToPay, which queries it immediately.
        paymentsClient = PaymentsUtil.createPaymentsClient(this);
        isReadyToPay();
    }
    /**
     * Google Pay client shared by the readiness check and by loadPaymentData in checkoutGoogle.
     */
    private PaymentsClient paymentsClient;

    //  Hide the Google Pay option when the device isn't ready to pay
private void isReadyToPay() {
    // Card and tokenized-card methods are asked for. The answer arrives asynchronously, and only
    // an explicit false sets shouldHideGoogleWallet; a pending check or an ApiException leaves the
    // Google button enabled.
    IsReadyToPayRequest request =
            IsReadyToPayRequest.newBuilder()
                    .addAllowedPaymentMethod(WalletConstants.PAYMENT_METHOD_CARD)
                    .addAllowedPaymentMethod(WalletConstants.PAYMENT_METHOD_TOKENIZED_CARD)
                    .build();

    Task<Boolean> task = paymentsClient.isReadyToPay(request);
    task.addOnCompleteListener(
            new OnCompleteListener<Boolean>() {
                public void onComplete(@NonNull Task<Boolean> task) {
                    try {
                        boolean result = task.getResult(ApiException.class);
                        if(result == false){
                            shouldHideGoogleWallet = true;
                        }
                    } catch (ApiException exception) {
                        Log.d("Google Pay", "exception");
                    }
                }
            });
}

    @Override
    protected void onLayoutReady() {
        // Text sizes go through LayoutModule with factors 0.045 for the titles, amount and icon,
        // and 0.05 for the cart button.
        LayoutModule layoutModule = getLayoutModule();
        layoutModule.layoutTextSize(viewTitle, 0.045f);
        layoutModule.layoutTextSize(cartAmount, 0.045f);
        layoutModule.layoutTextSize(cartButton, 0.05f);
        layoutModule.layoutTextSize(cartUpButton, 0.045f);
        // Moves the cart button down by a third of its font's descent, e.g. a 9-pixel descent
        // gives a 3-pixel shift.
        ViewHelper.setTranslationY(cartButton, cartButton.getPaint().descent() / 3.0f);
    }

    /**
     * Keeps a reference so the drawer can hide and restore the view, and places it in the left
     * title slot.
     */
    protected void setLeftButtonView(View leftButtonView) {
        this.leftButtonView = leftButtonView;
        config.addLeftButtonView(leftButtonView);
    }

    /**
     * Every resume marks the cart for validation. After a login that started from checkout, either
     * the tip prompt reappears (delivery order, restaurant expects a tip, tip is 0 and not yet
     * declined) or checkout continues. cameFromLogin is cleared here only when checkout proceeds.
     */
    @Override
    protected void onResume() {
        //  Ensure cart has been fully validated on resume
        appCart.setNeedsValidation();

        //  If returning from login
        if(appCreds.isLoggedIn() && cameFromLogin) {
            //  If an add tip Modal is needed
            if(appData.getSelectedRestaurant().isDeliveryHasTip() &&
                    appCart.getTotals().getAdditionalTip() == 0 && !confirmedNoTip &&
                    appCart.getOrderType() == CNOrderType.DELIVERY) {

                displayAddTipModal();
            } else {
                cameFromLogin = false;
                // The user is now logged in, so checkout goes straight to the checkout flow.
                new MenuCartCheckoutFlow(this).checkOut();
            }
        }

        super.onResume();
    }

    @Override
    protected void onResumeFragments() {
        // Runs after onResume; restores the drawer for whichever flow the user is returning from,
        // then clears all return flags.
        super.onResumeFragments();

        //  If returning from login
        if(cameFromLogin) {
            cameFromLogin = false;
            if(appCreds.isLoggedIn() && !isCartOpen()) {
                // Uses toggleCart rather than onShowCart, so a delivery cart still passes the
                // empty and address checks.
                toggleCart(null);
            }
        } else if(cameFromAddressBook) {
            //  If the user was adding an address
            cameFromAddressBook = false;
            if(appCreds.hasDeliveryAddress() && !isCartOpen()) {
                // The address was just added, so the cart opens directly without the toggle
                // checks.
                onShowCart(null);
            }
        }

        // Continues Google Pay checkout once a Google login has completed.
        if(didGoogleLogin && appCreds.getUser().getCredentials().getIsGoogleLogin()) {
            didGoogleLogin = false;
            checkoutGoogle(null);
        }

        //  Largely, a fail safe for cart validation on resume
        if(isCartOpen() && !GarreRoApplication.needsRefresh()) {
            // An already open cart is revalidated, since its contents may be stale after
            // returning.
            validateCart();
        } else if(isCartOpen() && GarreRoApplication.needsRefresh()) {
            // When the app needs a refresh, the open cart is emptied and then closed through
            // toggleCart.
            appCart.emptyCart();
            toggleCart(null);
        }

        // Cleared unconditionally so each return is handled at most once.
        didGoogleLogin = false;
        cameFromLogin = false;
        cameFromAddressBook = false;
    }

    /**
     * Shows AddressModal for a new or existing address. On confirm, the address is sent with
     * updateCNIdData; on success, the returned address is updated or added according to isUpdate,
     * becomes the selected one, the modal closes and onSuccess runs. Server validation failures go
     * back to the modal through setOnValidationFailHandler.
     */
    private void showAddAddress(final CNUserAddress address, final CNUpdateTransport lastUpdateTransport, final SimpleCallback onSuccess) {
        // Releases the lock toggleCart took, because the modal now takes the user's input.
        unLock();

        // NEW_DATA marks an address without a server id; any other id means the call edits an
        // existing entry.
        final boolean isUpdate = address.getCnID() != CNUser.NEW_DATA;
        final AddressModal modal = new AddressModal();
        modal.setTitle(getResources().getString(R.string.modal_dr_title));
        modal.setAddress(address);
        modal.show(getSupportFragmentManager(), "ADD ADDRESS");

        // Errors from an earlier transport are replayed only after the modal reports that it is
        // ready.
        modal.setOnReadyCallback(new SimpleCallback() {
            @Override
            public void call() {
                if(lastUpdateTransport != null) {
                    modal.onValidationError(lastUpdateTransport);
                }
            }
        });
        modal.setOnConfirmListener(new BaseModal.OnConfirmListener() {
            @Override
            public void onConfirm() {
                final CNUpdateTransport ut = new CNUpdateTransport(appCreds.getUser(), address);
                final GarreroConnectionController controller = GarreroConnectionController.getInstance();
                controller.updateCNIdData(ut, new TransportOnTaskCompleted(BaseMenuActivity.this, ut) {
                    @Override
                    public void onSuccess() {
                        // The transport's data now holds the address returned by the server, which
                        // replaces the local copy.
                        CNUserAddress returnedCnUserAddress = (CNUserAddress)ut.getData();
                        if(isUpdate) {
                            appCreds.getUser().updateAddress(returnedCnUserAddress);
                        } else {
                            appCreds.getUser().addAddress(returnedCnUserAddress);
                        }
                        appCreds.getUser().setSelectedAddress(returnedCnUserAddress);
                        super.onSuccess();
                        modal.dismiss();
                        if(onSuccess != null) {
                            onSuccess.call();
                        }
                    }
                }.setOnValidationFailHandler(modal));
            }
        });

    }

    /**
     * Entry point for opening and closing the drawer. It returns while locked; otherwise it locks
     * until an animation end, a dialog dismissal or showAddAddress releases the lock. In OPENING
     * or CLOSING, nothing starts after lockUp. An empty cart shows a message, and a delivery cart
     * may first need an address.
     */
    @SuppressWarnings("unused")
    public void toggleCart(final View view) {
        if(isLocked()) {
            return;
        }

        lockUp();

        if(cartState == DrawerState.OPEN) {
            onHideCart(view);
        } else if(cartState == DrawerState.CLOSED) {
            // An empty cart cannot open outside read-only mode; the lock is held until the message
            // is dismissed.
            if(appCart.isEmpty() && !isReadOnly) {
                final MessageDialog dialog = new MessageDialog();
                dialog.showMessage(this, R.string.modal_mc_empty, R.string.modal_mc_empty_title);
                dialog.setOnDismissListener(new BaseModal.OnDismissListener() {
                    @Override
                        public void onDismiss() {
                        unLock();
                    }
                });
            } else if(!isReadOnly && appCart.isDelivery() &&
                    (!appCreds.hasDeliveryAddress() || appCreds.getUser().getSelectedAddress() != null)) {
                // Reached for a delivery cart when the user has no delivery address or has a
                // selected one; a user with addresses but no selection opens the cart directly.
                SimpleCallback callback = new SimpleCallback() {
                    @Override
                    public void call() {
                        unLock();
                        // After a successful save the lock is released and the toggle retried, now
                        // with the updated selected address.
                        toggleCart(view);
                    }
                };

                // A selected address still marked NEW_DATA, for a user with a server id, is saved
                // first; a saved selected address opens the cart.
                if (appCreds.getUser().getSelectedAddress() != null) {
                    if(appCreds.getUser().getSelectedAddress().getCnID() == CNUser.NEW_DATA &&
                            (appCreds.getUser().getCnId() != null)) {
                        showAddAddress(appCreds.getUser().getSelectedAddress(), null, callback);
                    } else {
                        onShowCart(view);
                    }
                } else {
                    // No selected address: a blank CNUserAddress is collected, and on success it
                    // becomes the selection.
                    showAddAddress(new CNUserAddress(), null, callback);
                }
            } else {
                onShowCart(view);
            }
        }
    }

    /**
     * Works only from OPEN. Resets the validation flags, sets CLOSING, reverses the title bar
     * colors and visibility, and slides cartView up by one screen height. When the slide ends, it
     * sets CLOSED, unlocks and removes the fragment.
     */
    private void onHideCart(final View view) {
        //  Ensure cart is currently open
        if(cartState != DrawerState.OPEN) {
            return;
        }

        // Clearing both stops any queued follow-up validation; onComplete also drops them once it
        // sees the cart is no longer open.
        isValidating = false;
        postReValidate = false;
        cartState = DrawerState.CLOSING;

        // Subclass hook; runs after the state becomes CLOSING and before any animation starts.
        onHidingCart();

        //  Remove validation error state on coupon field
        couponField.getErrorTextModule().removeError();

        //  Animate:  Titlebar
        AnimUtil.animateAlpha(viewTitle, 1, CART_TRANSITION_TIME);
        AnimUtil.animateAlpha(title, 0, CART_TRANSITION_TIME);
        cartUpButton.setVisibility(View.GONE);
        if(leftButtonView != null) {
            leftButtonView.setVisibility(View.VISIBLE);
        }
        AnimUtil.animateViewColor("color", titleBgColorOpen, titleBgColorClosed, titleDivider, CART_TRANSITION_TIME);
        AnimUtil.animateViewColor("backgroundColor", titleBgColorOpen, titleBgColorClosed, titleBar, CART_TRANSITION_TIME);
        if(cartButton.getVisibility() == View.VISIBLE) {
            AnimUtil.animateViewColor("textColor", titleTextColorOpen, titleTextColorClosed, cartButton, CART_TRANSITION_TIME);
        }
        if(cartAmount.getVisibility() == View.VISIBLE) {
            AnimUtil.animateViewColor("textColor", titleTextColorOpen, titleTextColorClosed, cartAmount, CART_TRANSITION_TIME);
        }

        //  Animate:  Cart Fragment Off
        Point screenSize = DisplayUtil.getScreenSize(getWindowManager().getDefaultDisplay());
        // The target is minus the screen height, which moves the cart fully above view; e.g. on a
        // 1920-pixel-tall display it ends at -1920.
        final ObjectAnimator animator = ObjectAnimator.ofFloat(cartView, "translationY", -screenSize.y);
        animator.setDuration(CART_TRANSITION_TIME);
        animator.start();
        animator.setStartDelay(BOTTOM_AMOUNT_DELAY);
        // Clears the subtotal fields and fades out the checkout buttons while the cart slides
        // away.
        hideTotals();

        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) { /* no-op */ }
            @Override
            public void onAnimationEnd(Animator animation) {
                // The state becomes CLOSED only here, so onShowCart refuses to start until the
                // slide has finished.
                cartState = DrawerState.CLOSED;
                unLock();

                //  Remove the cart fragment, this ensures there is no need to keep track of child/parent relationship
                FragmentManager fm = getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                // Removing the fragment means each open starts from a new instance with freshly
                // wired callbacks.
                ft.remove(cartFragment);
                ft.commit();
            }
            @Override
            public void onAnimationCancel(Animator animation) { /* no-op */ }
            @Override
            public void onAnimationRepeat(Animator animation) { /* no-op */ }
        });
    }

    /**
     * Works only from CLOSED. Sets OPENING, inverts the title bar, builds a new MenuCartFragment
     * with the optional datasource and read-only flag, adds it to base_content, wires its change
     * callbacks unless read-only, and slides it in once it has attached.
     */
    private void onShowCart(final View view) {
        //  Ensure cart is currently closed
        if(cartState != DrawerState.CLOSED) {
            return;
        }

        cartState = DrawerState.OPENING;

        // Subclass hook; the state is already OPENING when it runs.
        onShowingCart();

        /****   Animations   ****/

        //  Animate:  Title Color
        AnimUtil.animateAlpha(viewTitle, 0, CART_TRANSITION_TIME);
        AnimUtil.animateAlpha(title, 1, CART_TRANSITION_TIME);
        cartUpButton.setVisibility(View.VISIBLE);
        if(leftButtonView != null) {
            leftButtonView.setVisibility(View.GONE);
        }
        AnimUtil.animateViewColor("color", titleBgColorClosed, titleBgColorOpen, titleDivider, CART_TRANSITION_TIME);
        AnimUtil.animateViewColor("backgroundColor", titleBgColorClosed, titleBgColorOpen, titleBar, CART_TRANSITION_TIME);
        if(cartButton.getVisibility() == View.VISIBLE) {
            AnimUtil.animateViewColor("textColor", titleTextColorClosed, titleTextColorOpen, cartButton, CART_TRANSITION_TIME);
        }
        if(cartAmount.getVisibility() == View.VISIBLE) {
            AnimUtil.animateViewColor("textColor", titleTextColorClosed, titleTextColorOpen, cartAmount, CART_TRANSITION_TIME);
        }

        //  The cart contents live in a fragment here
        //  Also, we need to pass a couple of callbacks to be called as well
        cartFragment = new MenuCartFragment();
        if(datasource != null) {
            cartFragment.setDatasource(datasource);
        }
        if(isReadOnly) {
            cartFragment.setReadOnlyMode(true);
        }
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // The fragment is placed in base_content, over the menu content.
        ft.add(R.id.base_content, cartFragment);
        ft.commit();

        if(!isReadOnly) {
            // A total change only refreshes the quantity badge.
            cartFragment.setOnCartTotalChange(new MenuCartFragment.OnCartTotalChange() {
                @Override
                public void onCartTotalChange() {
                    cartAmount.setText(appCart.getTotalQuantity());
                }
            });

            // A quantity change invalidates the cart and revalidates; if a request is already
            // running, validateCart just queues one follow-up.
            cartFragment.setOnQuantityChange(new MenuCartFragment.OnQuantityChange() {
                @Override
                public void onQuantityChange() {
                    appCart.invalidateCart();
                    validateCart();
                }
            });

            // Stores the typed coupon on the cart and refreshes the coupon view references before
            // revalidating.
            cartFragment.setOnCouponChange(new MenuCartFragment.OnCouponChange() {
                @Override
                public void onCouponChange(CNEditText couponEditText, CNIcon couponCheckImage) {
                    appCart.setCoupon(couponEditText.getText().toString());
                    couponCheck = couponCheckImage;
                    couponField = couponEditText;
                    validateCart();
                }
            });
        }

        // Views are looked up only after the fragment has attached, because getView has nothing to
        // return before that.
        cartFragment.setOnAttached(new SimpleCallback() {
            @Override
            public void call() {
                Point screenSize = DisplayUtil.getScreenSize(getWindowManager().getDefaultDisplay());

                View cartRoot = cartFragment.getView();
                cartView = (ScrollView)cartRoot.findViewById(R.id.menu_cart_scroll);
                // Any touch on the cart hides the coupon error message; returning false lets the
                // ScrollView still scroll.
                cartView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        couponField.getErrorTextModule().hideErrorMessage();
                        return false;
                    }
                });

                couponCheck = (CNIcon)cartRoot.findViewById(R.id.menu_cart_coupon_check);
                couponField = (CNEditText)cartRoot.findViewById(R.id.menu_cart_coupon);

                // Animates from minus the screen height to 0, the reverse of the close slide.
                final ObjectAnimator animator = ObjectAnimator.ofFloat(cartView, "translationY", -screenSize.y, 0);
                animator.setDuration(CART_TRANSITION_TIME);
                animator.start();
                animator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) { /* no-op */ }
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The state becomes OPEN and the lock is released only after the slide
                        // ends, and the first validation for this opening starts here.
                        cartState = DrawerState.OPEN;
                        unLock();
                        validateCart();
                    }
                    @Override
                    public void onAnimationCancel(Animator animation) { /* no-op */ }
                    @Override
                    public void onAnimationRepeat(Animator animation) { /* no-op */ }
                });
            }
        });
    }


    /****   Cart Logic   ****/

    private void validateCart() {
        //  No Validation is necessary in read only mode
        if(isReadOnly) {
            return;
        }

        //  Check to see if currently validating or
        //  if the cart doesn't need to be (or doesn't need to be after completing)
        if(!appCart.needsValidation()) {
            // Nothing to validate: make sure the spinner is gone and the totals and checkout
            // buttons are showing.
            ensureValidatingGone();
            ensureTotalsOut();
            return;
        } else if(isValidating) {
            // Coalesces calls: while a request is in flight, any number of further calls collapse
            // into a single follow-up run.
            postReValidate = true;
            return;
        }

        isValidating = true;

        //  Only hide the totals and show validating if its an actual validation
        if(!postReValidate) {
            // Only a fresh run hides the totals and shows the spinner; a follow-up run keeps
            // whatever the first run left on screen.
            hideTotals();
            showValidating();
        }

        //  Call to the cart to validate updated cart state
        appCart.validateCart(new OnTaskCompleted() {
            @Override
            public void onSuccess() {
                //  Cart should still be open by the time we get here
                if(isCartOpen() && !postReValidate) {
                    hideValidating();
                    showTotals();
                }

                // Coupon feedback: an accepted coupon gets a green check, a rejected one a red
                // delete icon and a field error, and no coupon hides the icon and clears errors.
                if(appCart.hasCoupon()) {
                    if(appCart.getValidation().getTotals().hasCoupon()) {
                        couponCheck.setVisibility(View.VISIBLE);

                        couponField.getErrorTextModule().removeError();
                        baseContent.setOnClickListener(null);
                        couponCheck.setIcon(Icon.CHECK);
                        couponCheck.setTextColor(getResources().getColor(R.color.app_green));
                    } else {
                        couponCheck.setIcon(Icon.DELETE);
                        couponCheck.setTextColor(getResources().getColor(R.color.app_error_color));
                        couponCheck.setVisibility(View.VISIBLE);

                        couponField.showError();
                    }
                } else {
                    couponCheck.setVisibility(View.GONE);

                    baseContent.setOnClickListener(null);
                    couponCheck.setVisibility(View.GONE);
                    couponField.getErrorTextModule().removeError();
                }
            }
            @Override
            public void onFail(FailureReason reason) {
                //  Cart should still be open by the time we get here
                if(isCartOpen()) {
                    // A network failure only shows a message; like the other non-passable
                    // failures, it then falls through to hide totals and spinner.
                    if(FailureReason.NETWORK_CONNECTION_FAILED.equals(reason)) {
                        new GenericNetworkFailMessage().showError(BaseMenuActivity.this);
                    } else if(FailureReason.SERVER_SIDE_VALIDATION_PASSABLE_ERROR.equals(reason)) {
                        //  Bubble up Total Changes
                        hideValidating();
                        // A passable error still leaves usable totals, so they are shown along
                        // with the coupon state and an error dialog.
                        showTotals();
                        
                        //  Coupon changes
                        if(appCart.hasCoupon() && appCart.hasCouponError()) {
                            couponCheck.setVisibility(View.GONE);
                            couponField.showError();
                        }

                        //  Modal Display
                        CartValidationErrorDialog dialog = new CartValidationErrorDialog();
                        dialog.showError(BaseMenuActivity.this, appCart.getValidation());
                        // Returning here skips the hideTotals and hideValidating that every other
                        // open-cart failure ends with.
                        return;
                    }  else if(FailureReason.SERVER_SIDE_VALIDATION_ERROR.equals(reason)) {
                        // An error on the token field is treated as a session timeout: the user is
                        // told and the drawer closes.
                        if(appCart.getValidation().hasError("token")) {
                            new GenericSessionTimeoutMessage().showError(BaseMenuActivity.this);
                            onHideCart(null);
                        } else {
                            // For other server errors, a coupon on the cart gets its field error
                            // (when the coupon itself failed) and a dialog with the validation
                            // details.
                            if(appCart.hasCoupon()) {
                                if(appCart.hasCouponError()) {
                                    couponCheck.setVisibility(View.GONE);
                                    couponField.showError();
                                }
                                CartValidationErrorDialog dialog = new CartValidationErrorDialog();
                                dialog.showError(BaseMenuActivity.this, appCart.getValidation());
                            }

                            // Item errors: they are resolved, the badge is updated, the cart is
                            // emptied and closed, and the activity finishes once the error dialog
                            // is dismissed.
                            if(appCart.hasItemErrors()) {
                                appCart.resolveItemValidationErrors();
                                cartAmount.setText(appCart.getTotalQuantity());
                                appCart.emptyCart();
                                onHideCart(null);
                                CartValidationErrorDialog dialog = new CartValidationErrorDialog();
                                dialog.showError(BaseMenuActivity.this, appCart.getValidation()).setOnDismissListener(new BaseModal.OnDismissListener() {
                                    @Override
                                    public void onDismiss() {
                                        finish();
                                    }
                                });
                            }
                        }
                    } else {
                        // Any unrecognised failure reason gets the generic error message.
                        new GenericOopsMessage().showError(BaseMenuActivity.this);
                    }

                    // Leaves the open cart with neither totals nor a checkout button until a later
                    // validation succeeds.
                    hideTotals();
                    hideValidating();
                }
            }
            @Override
            public void onComplete() {
                //  Cart has been hidden by the time we get here
                if(!isCartOpen()) {
                    isValidating = false;
                    postReValidate = false;
                } else {
                    isValidating = false;

                    //  Do we need to validate again?
                    if(postReValidate) {
                        appCart.setNeedsValidation();
                        validateCart();
                    } else if(refreshAfterValidate) {
                        backgroundRefresh();
                    }
                    postReValidate = false;
                }
            }
        });
    }

    /**
     * Clears the flag first, so each request triggers one refresh. On success it invalidates the
     * cart, checks the time window, starts the menu download and resets the refresh timer; a
     * MenuActivity also rebuilds its items once menus load. Failures are passed only to
     * MenuActivity.onFail.
     */
    protected void backgroundRefresh() {
        refreshAfterValidate = false;
        appData.downloadRestaurants(new OnTaskCompleted() {
            @Override
            public void onSuccess() {
                appCart.invalidateCart();
                appCart.validateTimeWindow();
                appData.downloadCurrentRestaurantMenus();
                if(BaseMenuActivity.this instanceof MenuActivity) {
                    final MenuActivity activity = (MenuActivity)BaseMenuActivity.this;
                    appData.attachMenuLoadedCallback(new SimpleCallback() {
                        @Override
                        public void call() {
                            if(activity != null) {
                                activity.initMenuItems();
                            }
                        }
                    });
                }
                GarreRoApplication.resetRefreshTime();
            }
            @Override
            public void onFail(FailureReason reason) {
                if(BaseMenuActivity.this instanceof MenuActivity) {
                    MenuActivity activity = (MenuActivity)BaseMenuActivity.this;
                    activity.onFail(reason);
                }
            }
            @Override
            public void onComplete() { /* no-op */ }
        });
    }


    /****   Layout Logic   ****/

    private void showValidating() {
        // Starts the wheel spinning, makes the overlay visible and fades it in over 400 ms; it
        // needs the cart fragment's view to exist.
        View fragmentView = cartFragment.getView();
        final RelativeLayout validating = (RelativeLayout)fragmentView.findViewById(R.id.cart_validating);
        LoadingWheel wheel = (LoadingWheel)validating.findViewById(R.id.menu_cart_validation_wheel);
        wheel.rotate();
        validating.setVisibility(View.VISIBLE);
        AnimUtil.animateAlpha(validating, 1, 400);
    }

    /**
     * Fades the wheel out over 300 ms alongside the overlay.
     */
    private void hideValidating() {
        View fragmentView = cartFragment.getView();
        final RelativeLayout validating = (RelativeLayout)fragmentView.findViewById(R.id.cart_validating);
        LoadingWheel wheel = (LoadingWheel)validating.findViewById(R.id.menu_cart_validation_wheel);
        wheel.fadeOut(300, null);

        // A showing overlay fades to 0 over 400 ms and becomes GONE at the end; otherwise it is
        // hidden at once and its alpha forced to 0, so the next fade-in starts from zero.
        if(validating.getAlpha() != 0 && validating.getVisibility() != View.GONE) {
            Animator validateAnimation = AnimUtil.animateAlpha(validating, 0, 400);
            validateAnimation.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) { /* no-op */ }
                @Override
                public void onAnimationEnd(Animator animation) {
                    validating.setVisibility(View.GONE);
                }
                @Override
                public void onAnimationCancel(Animator animation) { /* no-op */ }
                @Override
                public void onAnimationRepeat(Animator animation) { /* no-op */ }
            });
        } else {
            validating.setVisibility(View.GONE);
            validating.setAlpha(0);
        }
    }

    /**
     * Hides the overlay without animation, for the case where no request is made.
     */
    private void ensureValidatingGone() {
        View fragmentView = cartFragment.getView();
        RelativeLayout validating = (RelativeLayout)fragmentView.findViewById(R.id.cart_validating);
        validating.setVisibility(View.GONE);
    }

    /**
     * If hasTotals finds no regular checkout button, the totals are rebuilt; otherwise only the
     * buttons are re-enabled.
     */
    private void ensureTotalsOut() {
        if(!hasTotals()) {
            showTotals();
        } else {
            showCheckoutButton();
        }
    }

    /**
     * Fills the subtotal fields from the cart's current totals, then enables the checkout buttons.
     */
    public void showTotals() {
        cartFragment.setupSubtotalFields(appCart.getTotals());
        showCheckoutButton();
    }

    /**
     * Passing null clears the subtotal fields before the buttons are disabled.
     */
    private void hideTotals() {
        cartFragment.setupSubtotalFields(null);
        hideCheckOutButton();
    }

    /**
     * True when the fragment's layout contains the regular checkout button view.
     */
    private boolean hasTotals() {
        View fragmentView = cartFragment.getView();
        RelativeLayout checkoutButton = (RelativeLayout)fragmentView.findViewById(R.id.mc_buy_with_regular_flow);
        return checkoutButton != null;
    }

    /**
     * Removes listeners and clickability from both checkout buttons and fades them out (400 ms for
     * Google, 500 ms for regular); each is checked for null before use.
     */
    private void hideCheckOutButton() {
        View fragmentView = cartFragment.getView();
        RelativeLayout checkOutGoogleButton = (RelativeLayout)fragmentView.findViewById(R.id.mc_buy_with_google);
        RelativeLayout checkOutButton = (RelativeLayout)fragmentView.findViewById(R.id.mc_buy_with_regular_flow);

        if(checkOutGoogleButton != null) {
            checkOutGoogleButton.setOnClickListener(null);
            checkOutGoogleButton.setClickable(false);
            AnimUtil.animateAlpha(checkOutGoogleButton, 0, 400);
        }
        if(checkOutButton != null) {
            checkOutButton.setOnClickListener(null);
            checkOutButton.setClickable(false);
            AnimUtil.animateAlpha(checkOutButton, 0, 500);
        }
    }

    /**
     * Cash-only mode hides the Google button and relabels the regular one as a confirm; a device
     * not ready to pay only hides the Google button. Otherwise the Google button is wired to
     * checkoutGoogle and faded in. The regular button is always wired to checkout and faded in
     * when not fully opaque.
     */
    private void showCheckoutButton() {
        View fragmentView = cartFragment.getView();
        RelativeLayout checkoutButton = (RelativeLayout)fragmentView.findViewById(R.id.mc_buy_with_regular_flow);
        RelativeLayout checkOutGoogleButton = (RelativeLayout)fragmentView.findViewById(R.id.mc_buy_with_google_button);



        if(appData.isCashOnly() || shouldHideGoogleWallet) {
            //  No wallet in cash only mode
            if(appData.isCashOnly()) {
                checkOutGoogleButton.setVisibility(View.GONE);
                TextView confirmText = (TextView)checkoutButton.findViewById(R.id.mc_buy_regular_text);
                confirmText.setText(getResources().getString(R.string.mc_confirm));
            } else {
                checkOutGoogleButton.setVisibility(View.GONE);
            }
        } else {
            checkOutGoogleButton.setClickable(true);
            checkOutGoogleButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    checkoutGoogle(view);
                }
            });
            if(checkOutGoogleButton.getAlpha() != 1) {
                AnimUtil.animateAlpha(checkOutGoogleButton, 1, 400);
            }
        }

        checkoutButton.setClickable(true);
        checkoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkout(view);
            }
        });

        if(checkoutButton.getAlpha() != 1) {
            AnimUtil.animateAlpha(checkoutButton, 1, 500);
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer instead of leaving; while opening or closing, it falls
        // through to the default behavior.
        if(cartState == DrawerState.OPEN) {
            onHideCart(null);
        } else {
            super.onBackPressed();
        }
    }


    /****   Cart checkout methods   ****/

    public final boolean isCartOpen(){
        return cartState == DrawerState.OPEN;
    }

    public final boolean isCartClosed(){
        return cartState == DrawerState.CLOSED;
    }

    /**
     * Receives right title button taps whenever the cart is not OPEN.
     */
    protected abstract void onRightButtonClick(View v);

    /**
     * Receives left title button taps whenever the cart is not OPEN.
     */
    @SuppressWarnings("unused")
    protected abstract void onLeftButtonClick(View v);

    /**
     * A logged-out user is sent to LoginActivity with BEFORE_CART_LOGIN, and cameFromLogin lets
     * onResume pick checkout back up. A logged-in user gets the tip prompt when it applies, or
     * else MenuCartCheckoutFlow.checkOut.
     */
    public void checkout(View view) {
        if(!appCreds.isLoggedIn()) {
            cameFromLogin = true;
            Intent loginIntent = new Intent(getApplicationContext(), LoginActivity.class);
            Bundle bundle = new Bundle();
            bundle.putBoolean(BEFORE_CART_LOGIN, true);
            loginIntent.putExtras(bundle);
            startActivity(loginIntent);
        } else {
            if(appData.getSelectedRestaurant().isDeliveryHasTip() &&
                    appCart.getTotals().getAdditionalTip() == 0 && !confirmedNoTip &&
                    appCart.getOrderType() == CNOrderType.DELIVERY) {
                displayAddTipModal();
            } else {
                new MenuCartCheckoutFlow(this).checkOut();
            }
        }
    }

    /**
     * Applies the same tip check, then needs a validated actual charge. It builds a
     * PaymentDataRequest from that charge and the restaurant currency, then hands loadPaymentData
     * to AutoResolveHelper; the result returns in onActivityResult under
     * LOAD_PAYMENT_DATA_REQUEST_CODE, with progress shown and the UI locked until then.
     */
    public void checkoutGoogle(View v) {
        if(appData.getSelectedRestaurant().isDeliveryHasTip() &&
                appCart.getTotals().getAdditionalTip() == 0 && !confirmedNoTip &&
                appCart.getOrderType() == CNOrderType.DELIVERY) {
            displayAddTipModal();
        } else {
            if(appCart.getTotals() != null && appCart.getTotals().getValidatedTotalActualCharge() != null) {
                // Create a progressDialog and show it
                showProgress(true);


                // PaymentsUtil builds the request as JSON, which PaymentDataRequest.fromJson
                // parses into the request object.
                JSONObject object = PaymentsUtil.createPaymentDataRequest(appCart.getTotals().getValidatedTotalActualCharge(),GarreRoApplication.getRestaurantCurrency().toString());
                PaymentDataRequest request = PaymentDataRequest.fromJson(object.toString());

                AutoResolveHelper.resolveTask(
                        paymentsClient.loadPaymentData(request), this, LOAD_PAYMENT_DATA_REQUEST_CODE);
                lockUp();
            } else {
                //  Cart cant be processed.  Force Re-validation and end call
                new MessageDialog().showMessage(this, getString(R.string.oopsie), getString(R.string.cart_validation_fail));
                appCart.setNeedsValidation();
                validateCart();
            }
        }
    }

    /**
     * Yes opens TipCalculatorActivity; cancel sets confirmedNoTip, so later checkouts skip the
     * prompt.
     */
    public void displayAddTipModal() {
        final YesNoDialog dialog = new YesNoDialog();
        dialog.showMessage(this, R.string.add_tip_message, R.string.add_tip_title);
        dialog.setOnConfirmListener(new BaseModal.OnConfirmListener() {
            @Override
            public void onConfirm() {
                Intent addTipIntent = new Intent(getApplicationContext(), TipCalculatorActivity.class);
                startActivity(addTipIntent);
            }
        });
        dialog.setOnCancelListener(new BaseModal.OnCancelListener() {
            @Override
            public void onCancel() {
                confirmedNoTip = true;
            }
        });
    }


    /****   Wallet Methods   ****/

    private static final int LOAD_PAYMENT_DATA_REQUEST_CODE = 53;

    /**
     * A spending-limit error gets its own toast with the code; every other code gets the generic
     * unavailable toast.
     */
    protected void handleError(int statusCode) {
        switch(statusCode) {
            case WalletConstants.ERROR_CODE_SPENDING_LIMIT_EXCEEDED:
                Toast.makeText(this, getString(R.string.spending_limit_exceeded, statusCode), Toast.LENGTH_LONG).show();
                break;
            default:
                // Unexpected error, show it to the user.
                displayGoogleWalletErrorToast(statusCode);
                break;
        }
    }

    /**
     * Two lines: the unavailable message, then the formatted error code.
     */
    private void displayGoogleWalletErrorToast(int errorCode) {
        String toastMessage = getString(R.string.google_wallet_unavailable) + "\n"
                + getString(R.string.error_code, errorCode);
        Toast.makeText(this, toastMessage, Toast.LENGTH_LONG).show();
    }

    /**
     * Parses the payment JSON and stores the phone number taken from it as the user's selected
     * phone, then passes the JSON to MenuCartCheckoutFlow.checkOutGoogle. A null JSON string or a
     * parse error makes it return without checking out.
     */
    private void handlePaymentSuccess(PaymentData paymentData) {
        final String paymentInfo = paymentData.toJson();
        if (paymentInfo == null) {
            return;
        }

        try {
            JSONObject paymentMethodData = new JSONObject(paymentInfo);


            CNUserPhone phone = new CNUserPhone();
            phone.setPhoneNumber(PaymentsUtil.getPhoneNumber(paymentMethodData));
            appCreds.getUser().setSelectedPhone(phone);
            new MenuCartCheckoutFlow(this).checkOutGoogle(paymentMethodData);
        } catch (JSONException e) {
            Log.e("handlePaymentSuccess", "Error: " + e.toString());
            return;
        }
    }


    @Override
    public void onConnected(Bundle bundle) {
        if(appData.getSelectedRestaurant().getPayment_processor_id().equals(PaymentsUtil.CNPaymentProcessorBraintree)) {
        } else {
            return;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only LOAD_PAYMENT_DATA_REQUEST_CODE is handled: progress is hidden first, then OK goes
        // to payment handling while cancel or error releases the lock. Other result codes leave
        // the lock as it is.
        super.onActivityResult(requestCode, resultCode, data);
            // value passed in AutoResolveHelper
            switch (requestCode) {
                case LOAD_PAYMENT_DATA_REQUEST_CODE:
                    if (showingProgress) {
                        showProgress(false);
                    }
                    switch (resultCode) {
                        case Activity.RESULT_OK:
                            PaymentData paymentData = PaymentData.getFromIntent(data);
                            handlePaymentSuccess(paymentData);
                            break;
                        case Activity.RESULT_CANCELED:
                            // The user canceled the operation
                            unLock();
                            break;
                        case AutoResolveHelper.RESULT_ERROR:
                            AutoResolveHelper.getStatusFromIntent(data);
                            unLock();
                            break;
                    }
                    break;
            }
    }

    @Override
    public void onConnectionSuspended(int i) {
        // A suspended connection releases the lock and closes any progress dialog.
        unLock();
        if(showingProgress) {
            showProgress(false);
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Progress is hidden first; then, if no resolution is running and the result offers one,
        // it is started with RC_SIGN_IN. A failed send clears the flag so a later failure can try
        // again.
        if (showingProgress) {
            showProgress(false);
        }
        if (!mIntentInProgress) {
            if (connectionResult.hasResolution()) {
                try {
                    mIntentInProgress = true;
                    connectionResult.startResolutionForResult(BaseMenuActivity.this, RC_SIGN_IN);
                } catch (IntentSender.SendIntentException e) {
                    mIntentInProgress = false;
                }
            }
        }
    }


    /****   Wallet Support Methods   ****/

    public void showProgress(boolean show){
        // Shows only when hidden and dismisses only when shown, so dialog is always the instance
        // on screen.
        if(show && !showingProgress){
            dialog = new LoadingDialog();
            dialog.show(getSupportFragmentManager(), "BUSY");
            showingProgress = true;
        }
        else if(!show && showingProgress){
            dialog.dismiss();
            showingProgress = false;
        }
    }

    /**
     * Static, so it is shared by every instance; onRequestGoogleWalletChange runs it only when it
     * has been set.
     */
    private static SimpleCallback onRequestGoogleWalletChange;

    public static void onRequestGoogleWalletChange() {
        if(onRequestGoogleWalletChange != null) {
            onRequestGoogleWalletChange.call();
        }
    }


    /**
     * Default is empty; subclasses can react just before the open animations start.
     */
    protected void onShowingCart(){

    }

    /**
     * Default is empty; subclasses can react just before the close animations start.
     */
    protected void onHidingCart(){

    }

    /**
     * Lets subclasses see whether a validation request is in flight.
     */
    protected final boolean isValidating() {
        return isValidating;
    }

    /**
     * Takes effect the next time the cart opens, when onShowCart passes it to the new fragment.
     */
    protected final void setDatasource(ICNItem[] datasource) {
        this.datasource = datasource;
    }

    /**
     * One-way switch; no method here clears read-only mode.
     */
    protected final void setIsReadOnly() {
        this.isReadOnly = true;
    }
}
