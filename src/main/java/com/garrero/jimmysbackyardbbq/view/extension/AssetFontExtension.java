/*
 * Adds a path-based font setter on top of the host contract.
 */
package com.garrero.jimmysbackyardbbq.view.extension;

public interface AssetFontExtension extends AssetFontExtensionBase {
	
	void setCustomTypeface(String typefaceAssetPath);
}
