/*
 * Contract for objects that look up views by id and supply a LayoutModule.
 */
package com.garrero.jimmysbackyardbbq.view.module;

import android.view.View;

public interface LayoutModuleInterface {
	/**
	 * Generic return type lets callers assign the result without an explicit cast.
	 */
	public<T extends View> T findViewById(int id);
	public LayoutModule getLayoutModule();
}
