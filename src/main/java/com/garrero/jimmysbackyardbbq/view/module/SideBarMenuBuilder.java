/*
 * Builds the entries of a side menu on a SideBarInterface, which is also cast to the activity
 * types it may be. buildMenu first clears the cart's amount listeners and the existing options,
 * then adds its entries in this order: cancel-order and current-order only when the cart has data,
 * settings every time, and login or logout depending on the credentials. Each entry's click
 * handler returns early while the sidebar is locked and otherwise locks it before acting. Taps
 * that arrive during a pending dialog or activity start are therefore ignored until something
 * calls unLock.
 */
package com.garrero.jimmysbackyardbbq.view.module;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.garrero.jimmysbackyardbbq.R;
import com.garrero.jimmysbackyardbbq.controller.GarreRoApplication;
import com.garrero.jimmysbackyardbbq.util.SimpleCallback;
import com.garrero.jimmysbackyardbbq.view.customdraw.AmountView;
import com.garrero.jimmysbackyardbbq.view.extension.CNIcon;
import com.garrero.jimmysbackyardbbq.view.extension.CNTextView;
import com.garrero.jimmysbackyardbbq.view.mainscreens.AccountSettingsActivity;
import com.garrero.jimmysbackyardbbq.view.mainscreens.BaseActivity;
import com.garrero.jimmysbackyardbbq.view.mainscreens.BaseMenuActivity;
import com.garrero.jimmysbackyardbbq.view.mainscreens.LoginActivity;
import com.garrero.jimmysbackyardbbq.view.mainscreens.MenuActivity;
import com.garrero.jimmysbackyardbbq.view.mainscreens.MobileHubActivity;
import com.garrero.jimmysbackyardbbq.view.modal.BaseModal;
import com.garrero.jimmysbackyardbbq.view.modal.YesNoDialog;

public class SideBarMenuBuilder {

  /** Intent extra used to identify to the MenuActivity if the cart should be opened **/
  public static final String SHOW_CART = "com.garrero.jimmysbackyardbbq.ShowCart";
  
  /** Data used for view calculations **/
  private static final float VIEW_WIDTH_RATIO = 0.16375F;
  /**
   * Fraction handed to LayoutModule.layoutHeight for the cart amount view; the width ratio above
   * goes to layoutWidth on the same view.
   */
  private static final float VIEW_HEIGHT_RATIO = 0.060182482F;
  /**
   * Fraction handed to layoutTextSize for both the quantity text and the cart icon, so they are
   * sized alike.
   */
  private static final float VIEW_TEXT_RATIO = 0.03763686F;
  /**
   * Fraction used as right padding for both the whole cart entry view and its amount text
   * container.
   */
  private static final float VIEW_RIGHT_MARGIN_RATIO = 0.053125F; // 34/640

  /**
   * Add the links to the sidebar menu
   *
   * @param sideBar    the sidebar activity
   * @param context    the context from which to build the menu
   */
  public static void buildMenu(final SideBarInterface sideBar, Context context) {
    
    // Each build registers a fresh quantity listener in addCurrentOrderOption, so without this
    // clear, listeners from earlier builds would pile up and keep updating text views from
    // discarded entries.
    sideBar.getAppCart().clearAmountChangeListeners();
    // Removing the old options lets buildMenu be called again after cart or login state changes
    // without duplicating entries.
    sideBar.clearSidebarOptions();

    /** Get the resources **/
    Resources res = context.getResources();

    /** Build the cancel order option **/
    if (sideBar.getAppCart().hasData()) {
      // Cancel and current-order are guarded by the same hasData check, so they appear together,
      // cancel added first.
      addCancelOrderOption(sideBar, context, res);
    }
    /** Build the current order option **/
    if (sideBar.getAppCart().hasData()) {
      addCurrentOrderOption(sideBar, context, res);
    }
    /** Build the settings option **/
    addSettingsOption(sideBar, context, res);
    /** Build the login/logout option **/
    if (!sideBar.getAppCreds().isLoggedIn()) {
      // Exactly one of login or logout is added, chosen from isLoggedIn at build time.
      addLoginOption(sideBar, context, res);
    } else {
     addLogoutOption(sideBar, context, res);
    }
  }

  /**
   * Add the cancel order option to the side menu
   */
  private static void addCancelOrderOption(final SideBarInterface sideBar, 
      final Context context, 
      final Resources res) {
    
    /** Add the cancel option **/
    sideBar.addSidebarOption(res.getString(R.string.sidebar_cancel),
        new View.OnClickListener() {
          public void onClick(View v) {
            // Lock guard: a second tap while the confirmation dialog is up does nothing, because
            // lockUp below sets the lock until confirm or cancel runs.
            if (sideBar.isLocked()) {
              return;
            }
            sideBar.lockUp();
            YesNoDialog dialog = new YesNoDialog();
            dialog.setOnConfirmListener(new BaseModal.OnConfirmListener() {
              @Override
              public void onConfirm() {
                /** Clear the cart **/
                sideBar.getAppCart().emptyCart();
                // After emptying the cart, a menu activity is finished, a hub activity refreshes
                // and closes the sidebar, and any other sidebar only gets unlocked below.
                if (sideBar instanceof BaseMenuActivity) {
                  ((BaseMenuActivity) sideBar).finish();
                } else if (sideBar instanceof MobileHubActivity) {
                  ((MobileHubActivity) sideBar).refreshVisibleData();
                  sideBar.closeSidebar();
                }
                  sideBar.unLock();
              }
            });
            dialog.setOnCancelListener(new BaseModal.OnCancelListener() {
              @Override
              public void onCancel() {
                // Declining releases the lock so the menu entries respond to taps again.
                sideBar.unLock();
              }
            });
            // The sidebar must really be a FragmentActivity; any other implementation throws
            // ClassCastException here.
            dialog.showMessage((FragmentActivity) sideBar,
                R.string.modal_cancel_order_message,
                R.string.modal_cancel_order_title);
          }
        }, false, null);
  }

  /**
   * Add the current order option to the side menu
   */
  private static void addCurrentOrderOption(final SideBarInterface sideBar, 
      final Context context, 
      final Resources res) {
    
    // Inside a menu activity the entry reads as the current order; elsewhere it reads as returning
    // to the order.
    String buttonTitle = (sideBar instanceof BaseMenuActivity) ? res
        .getString(R.string.sidebar_currentOrder) : res.getString(R.string.sidebar_backToOrder);

    // Add the current order option, which has a special layout including the cart icon
    LayoutInflater inflater = (LayoutInflater) context
        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    // Inflated with no parent; it only appears once addSidebarOption attaches it as this entry's
    // extra view.
    final View cartView = inflater.inflate(R.layout.sidebar_cart_icon, null, false);
    final AmountView amtView = ((AmountView) cartView.findViewById(R.id.sb_amount_view));
    final CNTextView amount = ((CNTextView) cartView.findViewById(R.id.sb_amount));
    final CNIcon icon = ((CNIcon) cartView.findViewById(R.id.sb_icon));
    final LinearLayout text = ((LinearLayout) cartView.findViewById(R.id.sb_amount_text));
 
    /** Set the amount text **/
    amount.setText(sideBar.getAppCart().getTotalQuantity());

    /** Register the amount listener **/
    sideBar.getAppCart().registerAmountChangeListener(new SimpleCallback() {
      @Override
      public void call() {
        amount.setText(sideBar.getAppCart().getTotalQuantity());
      }
    });
    
    /** Layout the stuff **/
    if (sideBar instanceof BaseActivity) {
      // The sizing runs only for BaseActivity sidebars, and onReady defers it until the layout
      // module can compute sizes.
      final LayoutModule module = ((BaseActivity) sideBar).getLayoutModule();
      module.onReady(new SimpleCallback() {
        @Override
        public void call() {
          module.layoutTextSize(amount, VIEW_TEXT_RATIO);
          module.layoutTextSize(icon, VIEW_TEXT_RATIO);
          module.layoutWidth(amtView, VIEW_WIDTH_RATIO);
          module.layoutHeight(amtView, VIEW_HEIGHT_RATIO);
          module.layoutPaddingRight(cartView, VIEW_RIGHT_MARGIN_RATIO);
          module.layoutPaddingRight(text, VIEW_RIGHT_MARGIN_RATIO);
        }
      });
    }
    
    // The cart view is supplied only if the cart still has data, which holds when buildMenu
    // reached this method.
    sideBar.addSidebarOption(buttonTitle,
        new View.OnClickListener() {
          public void onClick(View v) {
            if (sideBar.isLocked()) {
              return;
            }
            sideBar.lockUp();          
            // Inside the menu activity the cart is toggled in place. The lock is released just
            // before toggleCart, and only when the cart was closed.
            if (sideBar instanceof BaseMenuActivity) {
              /** Close the sidebar first **/
              sideBar.closeSidebar();
              /** Then toggle the cart **/
              if (!((BaseMenuActivity) sideBar).isCartOpen()) {
                ((BaseMenuActivity) sideBar).unLock();
                ((BaseMenuActivity) sideBar).toggleCart(null);
              }
            } else {
              // Outside the menu activity, MenuActivity is started with SHOW_CART set to true so
              // it opens with the cart showing. The application context builds the intent.
              Intent i = new Intent(GarreRoApplication.getAppContext(),
                  MenuActivity.class);
              Bundle b = new Bundle();
              b.putBoolean(SHOW_CART, true);
              i.putExtras(b);
              sideBar.startActivity(i);
            }
          }
        }, true, (sideBar.getAppCart().hasData()) ? cartView : null);
  }
  
  /**
   * Add the login option to the sidebar
   */
  private static void addLoginOption(final SideBarInterface sideBar, 
      final Context context, 
      final Resources res) {
    
    /** Create the option listener **/
    View.OnClickListener optionListener = new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (sideBar.isLocked()) {
          return;
        }
        // The lock is not released here; it stays set while the login screen is started.
        sideBar.lockUp();          
        Intent loginIntent = new Intent(context, LoginActivity.class);
        sideBar.startActivity(loginIntent);
      }
    };
    
    /** Add the sidebar model **/
    sideBar.addSidebarOption(res.getString(R.string.sidebar_login), optionListener, false, null);
  }

  
  /**
   * Add the logout option to the sidebar
   */
  private static void addLogoutOption(final SideBarInterface sideBar, 
      final Context context, 
      final Resources res) {
    
    /** Create the option listener **/
    View.OnClickListener optionListener = new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (sideBar.isLocked()) {
          return;
        }
        sideBar.lockUp();          
        YesNoDialog dialog = new YesNoDialog();
        // Confirming logs out and then opens the login screen; this path leaves the lock set,
        // unlike the cancel path below.
        dialog.setOnConfirmListener(new BaseModal.OnConfirmListener() {
          @Override
          public void onConfirm() {
            /** Log out of the credentials **/
            sideBar.getAppCreds().logout();
            Intent loginIntent = new Intent(context, LoginActivity.class);
            sideBar.startActivity(loginIntent);
          }
        });
        dialog.setOnCancelListener(new BaseModal.OnCancelListener() {
          @Override
          public void onCancel() {
            sideBar.unLock();
          }
        });
        dialog.showMessage((FragmentActivity) sideBar,
            R.string.as_logout,
            R.string.as_logout_title);
      }
    };
    
    /** Add the sidebar model **/
    sideBar.addSidebarOption(res.getString(R.string.sidebar_logout), optionListener, false, null);
  }

  /**
   * Add the settings option to the sidebar
   */
  private static void addSettingsOption(final SideBarInterface sideBar, 
      final Context context, 
      final Resources res) {
    
    /** Create the option listener **/
    View.OnClickListener optionListener = new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        /** Check the lock **/
        if (sideBar.isLocked()) {
          return;
        }
        sideBar.lockUp();          
        // Same lock-then-start pattern as the login entry; the lock is left set while the settings
        // screen opens.
        Intent settingsIntent = new Intent(context, AccountSettingsActivity.class);
        sideBar.startActivity(settingsIntent);
      }
      
    };
    
    /** Add the sidebar model **/
    sideBar.addSidebarOption(res.getString(R.string.sidebar_settings), optionListener, false, null);
  }
  
}
