/*
 * Resolves a font path under the assets fonts folder, loads it through the typeface cache and
 * applies it to the host.
 */
package com.garrero.jimmysbackyardbbq.view.extension;

import android.graphics.Typeface;

import com.garrero.jimmysbackyardbbq.util.TypeFacesCache;

public class AssetFontModule {
	
	private static final String FONTS_FOLDER = "fonts/";
	
	private AssetFontExtensionBase parent;
	
	public AssetFontModule(AssetFontExtensionBase parent) {
		this.parent = parent;
	}

	public void setCustomTypeface(String typefaceAssetPath) {
		// A null path leaves the current typeface unchanged.
		if (typefaceAssetPath != null) {
			// Both "a.ttf" and "fonts/a.ttf" become "fonts/a.ttf".
			if (!typefaceAssetPath.startsWith(FONTS_FOLDER)) {
				typefaceAssetPath = FONTS_FOLDER + typefaceAssetPath;
			}
			Typeface typeface = TypeFacesCache.get(parent.getContext(), typefaceAssetPath);
			parent.setTypeface(typeface);
		}
	}

}
