/*
 * Exposes the context and typeface setter a font helper needs.
 */
package com.garrero.jimmysbackyardbbq.view.extension;

import android.content.Context;
import android.graphics.Typeface;

public interface AssetFontExtensionBase {

	Context getContext();
	
	void setTypeface(Typeface typeface);
}
