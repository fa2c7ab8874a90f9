/*
 * Declares the operations a host container must expose to the side bar code: access to the
 * credentials, data and shopping-cart controllers, starting activities with or without a result
 * code, opening and closing the side bar, clearing and adding its options, and locking, unlocking
 * and querying a lock state.
 */
package com.garrero.jimmysbackyardbbq.view.module;

import android.content.Intent;
import android.view.View;

import com.garrero.jimmysbackyardbbq.controller.app.AppCredentialsController;
import com.garrero.jimmysbackyardbbq.controller.app.AppDataController;
import com.garrero.jimmysbackyardbbq.controller.app.AppShoppingCartController;

/**
 * This interface is used to cover the parent containers' methods that are used
 * by the SideBarModule.
 * 
 */
public interface SideBarInterface {
	public AppCredentialsController getAppCreds();

	public AppDataController getAppData();

	public AppShoppingCartController getAppCart();

	public void startActivity(Intent intent);

	public void startActivityForResult(Intent intent, int requestCode);

	public SideBarModule getSideBarModule();

	public void openSidebar();

	public void closeSidebar();

	public void clearSidebarOptions();

	public void addSidebarOption(String name, View.OnClickListener onClickListener, boolean selected, View customView);

	public void lockUp();

	public void unLock();

	public boolean isLocked();

}
