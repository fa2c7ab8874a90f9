/*
 * Shows the current restaurant's menus as an expandable list beside a side bar, and reacts when an
 * item is added to the cart. On each resume it either reloads restaurants when a refresh is due,
 * or builds the list from the menu data. While that data is still loading it shows a loading
 * dialog and fills the list from a callback. An isPaused flag, set in onPause and cleared in
 * onResumeFragments, stops dialogs and list changes while paused; a dialog whose callback arrives
 * during a pause is kept and dismissed on the next resume. Picking an item opens a details screen
 * for a result, and a RESULT_OK return plays a pulse animation on the cart count.
 */
package com.garrero.jimmysbackyardbbq.view.mainscreens;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.garrero.jimmysbackyardbbq.R;
import com.garrero.jimmysbackyardbbq.config.CustomFonts;
import com.garrero.jimmysbackyardbbq.controller.AnalyticHooks;
import com.garrero.jimmysbackyardbbq.controller.GarreRoApplication;
import com.garrero.jimmysbackyardbbq.controller.app.AppDataController;
import com.garrero.jimmysbackyardbbq.model.CNMenu;
import com.garrero.jimmysbackyardbbq.model.CNMenuItem;
import com.garrero.jimmysbackyardbbq.util.FailureReason;
import com.garrero.jimmysbackyardbbq.util.OnTaskCompleted;
import com.garrero.jimmysbackyardbbq.util.ResourceUtil;
import com.garrero.jimmysbackyardbbq.util.SimpleCallback;
import com.garrero.jimmysbackyardbbq.util.ViewUtil;
import com.garrero.jimmysbackyardbbq.util.animation.AnimUtil;
import com.garrero.jimmysbackyardbbq.view.adapters.ExpandableListItemAdapter;
import com.garrero.jimmysbackyardbbq.view.adapters.MenuAnimatedListAdapter;
import com.garrero.jimmysbackyardbbq.view.customdraw.MenuIcon;
import com.garrero.jimmysbackyardbbq.view.extension.CNTextView;
import com.garrero.jimmysbackyardbbq.view.modal.BaseModal;
import com.garrero.jimmysbackyardbbq.view.modal.GenericNetworkFailMessage;
import com.garrero.jimmysbackyardbbq.view.modal.GenericOopsMessage;
import com.garrero.jimmysbackyardbbq.view.modal.LoadingDialog;
import com.garrero.jimmysbackyardbbq.view.module.LayoutModule;
import com.garrero.jimmysbackyardbbq.view.module.SideBarInterface;
import com.garrero.jimmysbackyardbbq.view.module.SideBarMenuBuilder;
import com.garrero.jimmysbackyardbbq.view.module.SideBarModule;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.view.ViewHelper;

public class MenuActivity extends BaseMenuActivity implements SideBarInterface, MenuAnimatedListAdapter.ChildClickDelegate {

    protected int selectedPosition;
    /**
     * Taken from appData on each setMenuItems call; its length picks the empty-label, normal or
     * auto-expand path.
     */
    private CNMenu[] menus;
    /**
     * Loading dialog whose menu callback finished while paused; the next onResumeFragments
     * dismisses it, and waitForMenu clears it before starting a new wait.
     */
    protected DialogFragment dismissORF;
    private SideBarModule sideBarModule;
    private MenuIcon menuIcon;
    /**
     * Dialog shown during a restaurant refresh; every onResumeFragments dismisses it and clears
     * the field before deciding what to load.
     */
    private LoadingDialog loadingDialog;
    /**
     * True from onPause until the next onResumeFragments; initMenuItems and waitForMenu return
     * early while it is set.
     */
    private boolean isPaused;
    
    /**
     * Shared by the refresh dialog and the menu wait dialog.
     */
    private static final String WAIT_FOR_MENU_TAG = "WAIT_FOR_MENU_DIALOG";

    private View mPinnedHeader;

    /**
     * Non-null exactly while the empty-menu label is attached to the list's parent, so the label
     * is added at most once and removed when menus appear.
     */
    private CNTextView noItems;
    
    /**
     * Matched in onActivityResult to tell a return from the item details screen.
     */
    private static final int REQUEST_ADD_ITEM = 97;
    
    /**
     * Counts item selections for analytics, capped at 5, and reset in onCloseApp.
     */
    private int itemClicks;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts the menu download early, so initMenuItems may find it in progress or already
        // loaded.
        appData.downloadCurrentRestaurantMenus();
        getLayoutInflater().inflate(R.layout.menu_activity, baseContent);
        viewTitle.setText(R.string.menu_title);
        config.setDividerVisibility(View.INVISIBLE);
        config.setLineDividerVisibility(View.VISIBLE);
        
        sideBarModule = new SideBarModule(getApplicationContext(), getLayoutInflater(), getLayoutModule(), base, true);
        sideBarModule.setAlphaOut(false);
        sideBarModule.setBufferMainScreenOnSideBarPullOut(false);
        
        // Inflated against leftButton for layout params but not attached; setLeftButtonView places
        // it.
        menuIcon = (MenuIcon) getLayoutInflater().inflate(R.layout.sidebar_icon, leftButton, false);
        setLeftButtonView(menuIcon);
        // Takes the cart button's text colours so both header buttons match, including the idle
        // touch colour.
        menuIcon.setColor(cartButton.getTextColors());
        menuIcon.getTactileTextModule().setIdleColor(menuIcon.getColor());
        
        ViewHelper.setTranslationY(titleDivider, -1f);
        
        cartAmount.setText(appCart.getTotalQuantity());
    }

    @Override
    protected void onLayoutReady() {
        super.onLayoutReady();
        
        LayoutModule layoutModule = getLayoutModule();
        // Sizing uses the layout module, which is only usable once layout is ready, not in
        // onCreate.
        layoutModule.layoutWidth(menuIcon, 0.078125f);
        layoutModule.layoutHeight(menuIcon, 0.037846714f);
        menuIcon.setStrokeWidth(layoutModule.calcHeightPixels(0.004474453f));
        
        Bundle extras = getIntent().getExtras();
		// A SHOW_CART extra opens the cart as soon as the screen is laid out.
		if(extras != null && extras.getBoolean(SideBarMenuBuilder.SHOW_CART)) {
			toggleCart(null);
		}
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
    
    @Override
    protected void onResumeFragments() {
        // Dialog show and dismiss run here, after the fragments have resumed, so these fragment
        // transactions do not run while the activity's state is still restored.
        super.onResumeFragments();
                
        // Dismisses a dialog left behind by a menu callback that fired while paused.
        if(dismissORF != null) dismissORF.dismiss();
        if(loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        isPaused = false;
        
        SideBarMenuBuilder.buildMenu(this, getApplicationContext());
        // Three cases: refresh due with the cart closed blocks on a restaurant reload; refresh due
        // with the cart open defers or refreshes in the background; otherwise the list is built
        // from current data.
        if(GarreRoApplication.needsRefresh() && !isCartOpen()) {
            // The local copy lets onComplete dismiss this exact dialog even after the
            // loadingDialog field is cleared or replaced.
            final LoadingDialog refreshDialog = loadingDialog = new LoadingDialog();
            loadingDialog.show(getSupportFragmentManager(), WAIT_FOR_MENU_TAG);
            appData.downloadRestaurants(new OnTaskCompleted() {
                @Override
                public void onSuccess() {
                    // Each callback skips UI work once the state has been saved, because fragment
                    // transactions after onSaveInstanceState throw.
                    if (!calledOnSaveInstanceState()) {
                        // Order matters: the cart is checked against the fresh restaurant data,
                        // then a menu download starts, so initMenuItems sees it in progress and
                        // waits for it; the refresh timer resets last.
                        appCart.validateTimeWindow();
                        appData.downloadCurrentRestaurantMenus();
                        initMenuItems();
                        GarreRoApplication.resetRefreshTime();
                    }
                }

                @Override
                public void onFail(FailureReason reason) {
                    if (!calledOnSaveInstanceState()) {
                        MenuActivity.this.onFail(reason);
                    }
                }

                @Override
                public void onComplete() {
                    if (!calledOnSaveInstanceState()) {
                        refreshDialog.dismiss();
                    }
                }
            });
        } else if(GarreRoApplication.needsRefresh() && isCartOpen()) {
			if (isValidating()) {
				// cart is open and cart is being validated, don't refresh until cart is closed or validation is finished
				refreshAfterValidate = true;
			} else {
				backgroundRefresh();
			}
        } else {
        	initMenuItems();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        isPaused = true;
    }

    public void initMenuItems() {
        // NOT_LOADED and FAILED start a download and wait, IN_PROGRESS only waits, LOADED fills
        // the list at once; any other state does nothing.
        if (isPaused) return;
        if(appData.getMenuState() == AppDataController.MenuState.NOT_LOADED){
            appData.downloadCurrentRestaurantMenus();
            waitForMenu();
        }
        else if(appData.getMenuState() == AppDataController.MenuState.LOADED){
            setMenuItems();
        }
        else if(appData.getMenuState() == AppDataController.MenuState.IN_PROGRESS) {
            waitForMenu();
        }
        else if(appData.getMenuState() == AppDataController.MenuState.FAILED){
            appData.downloadCurrentRestaurantMenus();
            waitForMenu();
        }
    }

    private void setMenuItems() {
        menus = appData.getMenus();
        final ListView listView = (ListView) findViewById(R.id.menu_expandable_list);

        // With no menus the label is shown and the method returns before any adapter is set,
        // leaving the list's old adapter in place.
        if (menus.length == 0) {
            if (noItems != null) return;
            noItems = new CNTextView(getApplicationContext());
            noItems.setCustomTypeface(CustomFonts.BERNINASANS_CONDENSED_BOLD);
            noItems.setText(ResourceUtil.getString(R.string.menu_empty));
            noItems.setGravity(Gravity.CENTER);
            // Text size is a fraction of the layout height, so it scales with the screen.
            noItems.setTextSize(getLayoutModule().calcHeightPixels(0.024f));

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            noItems.setLayoutParams(params);
            getLayoutModule().layoutWidth(noItems, 0.7f);

            ((ViewGroup) listView.getParent()).addView(noItems);
            
            return;
        } else if (noItems != null) {
            ((ViewGroup) listView.getParent()).removeView(noItems);
            noItems = null;
        }
        
        // A fresh adapter is built on every call, so the expansion state is lost when menus
        // reload.
        final MenuAnimatedListAdapter adapter = new MenuAnimatedListAdapter(getApplicationContext(), menus, getLayoutModule(), this);
        adapter.setLimit(1);
        listView.setAdapter(adapter);
        adapter.setOnExpandListener(new ExpandableListItemAdapter.OnExpandListener() {
            @Override
            public void onExpandFinish(final int position) {
                // Posting defers the scroll until after the layout pass that follows the
                // expansion.
                listView.post(new Runnable() {
                    @SuppressLint("NewApi")
                    @Override
                    public void run() {
                        // smoothScrollToPositionFromTop needs Honeycomb; older versions jump with
                        // setSelection in onExpand instead.
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                            listView.smoothScrollToPositionFromTop(position, 0, 100);
                        }
                    }
                });
            }
            
            @SuppressLint("NewApi")
            @Override
            public void onExpand(int position) {
                if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                    listView.setSelection(position);
                }
            }
            
        });
        listView.setDividerHeight(0);
        // A lone menu is expanded automatically after the first layout; the listener removes
        // itself first so it runs only once.
        if(menus.length == 1) {
            listView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    ViewUtil.removeGlobalLayoutListener(listView, this);
                    adapter.toggleGroup(0);
                }
            });
        }
    }
    
    public void selectItem(CNMenuItem item) {
        // The lock keeps a fast double tap from opening two detail screens.
        if (isLocked()) return;
        lockUp();
        
        // The chosen item goes through appData rather than the intent extras.
        appData.setSelectedItem(item);

        Intent intent = new Intent(MenuActivity.this, ItemDetailsActivity.class);
        startActivityForResult(intent, REQUEST_ADD_ITEM);
        
        // Only the first five clicks are reported: a sixth click still opens the details, but
        // nothing is logged and the counter stays at 5.
        if(itemClicks < 5) {
            AnalyticHooks.onClickOnItem(getActiveTime());
            itemClicks++;
        }
    }
    
    @Override
    protected void onCloseApp() {
        super.onCloseApp();
        
        // Zero clicks, clicks with an empty cart, and a cart holding data are reported as three
        // distinct close events.
        if(itemClicks == 0) {
            AnalyticHooks.onCloseAppAtMenuNeverClickedItem(getActiveTime());
        } else if (itemClicks > 0 && !appCart.hasData()) {
            AnalyticHooks.onCloseAppAtMenuClickedItemButNoneInCart(getActiveTime());
        } else {
            AnalyticHooks.onCloseAppAtMenuHadCartItems(getActiveTime());
        }
        itemClicks = 0;
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        switch(requestCode) {
            case REQUEST_ADD_ITEM:
                if(resultCode == android.app.Activity.RESULT_OK) {
                    playItemAddedAnimation();
                }
                break;
        }
    }
    
    private void playItemAddedAnimation() {
        // Starting sizes and colours are captured so the second phase returns exactly to them.
        final float cartAmountSizePixels = cartAmount.getTextSize();
        final float cartButtonSizePixels = cartButton.getTextSize();
        final int color = cartAmount.getTextColor();
        final int toColor = ResourceUtil.getColor(R.color.app_color);
        
        // Colours move to the app colour over 250 ms after a 200 ms delay, while the sizes grow
        // 1.5 times over 250 ms with no delay, for example 20 px text growing to 30 px.
        AnimUtil.animateViewColor("textColor", color, toColor, cartAmount, 250).setStartDelay(200);
        AnimUtil.animateViewColor("textColor", color, toColor, cartButton, 250).setStartDelay(200);
        
        AnimUtil.animateTextsize(cartAmountSizePixels, 1.5f * cartAmountSizePixels, cartAmount, 250);
        // Only the cart button's size animation drives the second phase; when it ends, both views
        // shrink back and return to their colour over 450 ms.
        AnimUtil.animateTextsize(cartButtonSizePixels, 1.5f * cartButtonSizePixels, cartButton, 250).addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The count is updated at the peak, so the new quantity appears while the text is
                // enlarged.
                cartAmount.setText(appCart.getTotalQuantity());
                AnimUtil.animateViewColor("textColor", toColor, color, cartAmount, 450);
                AnimUtil.animateViewColor("textColor", toColor, color, cartButton, 450);
                
                AnimUtil.animateTextsize(1.5f * cartAmountSizePixels, cartAmountSizePixels, cartAmount, 450);
                AnimUtil.animateTextsize(1.5f * cartButtonSizePixels, cartButtonSizePixels, cartButton, 450);
            }
        });
    }
    
    public void waitForMenu() {
        // Cleared before the pause check, so a wait started while paused also drops any pending
        // deferred dialog.
        dismissORF = null;
        if (isPaused) return;
        
        final DialogFragment dialog = new LoadingDialog();
        dialog.show(getSupportFragmentManager(), WAIT_FOR_MENU_TAG);
        appData.attachMenuLoadedCallback(new SimpleCallback() {
            public void call() {
                // On LOADED the list is filled even while paused; only the dialog's dismissal is
                // deferred, to the next resume.
                if (appData.getMenuState() == AppDataController.MenuState.LOADED) {
                    setMenuItems();
                    
                    if (isPaused) {
                        dismissORF = dialog;
                    } else {
                        dialog.dismiss();
                        dismissORF = null;
                    }
                } else if (appData.getMenuState() == AppDataController.MenuState.FAILED){
                    onFail(appData.getMenuFailureReason());
                }
            }
        });
    }
    
    public void onFail(final FailureReason reason) {
        BaseModal.OnConfirmListener listener = new BaseModal.OnConfirmListener() {
            
            @Override
            public void onConfirm() {
                finish();
            }
        };
        
        // A network failure gets the network message and any other reason the generic one;
        // confirming either one finishes the activity.
        if (reason.equals(FailureReason.NETWORK_CONNECTION_FAILED)) {
            new GenericNetworkFailMessage().showError(this).setOnConfirmListener(listener);
        } else {
            new GenericOopsMessage().showError(this).setOnConfirmListener(listener);
        }
    }
    
    @Override
    protected void onLeftButtonClick(View view) {
        openSidebar();
    }
    
    @Override
    protected void onRightButtonClick(View view) {
        toggleCart(view);
    }
    
    @Override
    public void addSidebarOption(String text, View.OnClickListener onClickListener, boolean selected, View view) {
        sideBarModule.addSidebarOption(text, onClickListener, selected, view);
    }

    @Override
    public void clearSidebarOptions() {
        sideBarModule.clearSidebarOptions();
    }

    @Override
    public void openSidebar() {
        sideBarModule.openSideBar();
    }

    @Override
    public void closeSidebar() {
        sideBarModule.closeSideBar();
    }
    
    @Override
    protected void onHidingCart() {
        super.onHidingCart();
        // The side bar is unlocked when the cart hides and locked while it shows, so it cannot be
        // pulled out over the open cart.
        sideBarModule.setLocked(false);
    }
    
    @Override
    protected void onShowingCart() {
        super.onShowingCart();
        sideBarModule.setLocked(true);
    }
    
    @Override
    public SideBarModule getSideBarModule() {
        return sideBarModule;
    }
    
    @Override
    public String getScreenName() {
        return "menu_screen";
    }
}
