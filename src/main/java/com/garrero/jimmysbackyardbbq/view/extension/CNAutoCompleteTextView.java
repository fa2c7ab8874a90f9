/*
 * An autocomplete text field that reads a font asset path from its XML attributes and hands font
 * and error display to two modules it owns. Only the constructor that takes attributes applies a
 * font; the single-argument constructor leaves the default typeface. Error calls are forwarded
 * unchanged to the error module, which is created with the view and kept for its whole life.
 */
package com.garrero.jimmysbackyardbbq.view.extension;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

import com.garrero.jimmysbackyardbbq.R;

public class CNAutoCompleteTextView extends AutoCompleteTextView implements AssetFontExtension, TextSizeable, ErrorTextExtension {
	
	private ErrorTextModule errorTextModule = new ErrorTextModule(this);
	private AssetFontModule assetFontModule = new AssetFontModule(this);
	
	public CNAutoCompleteTextView(Context context) {
		super(context);
	}
	
	public CNAutoCompleteTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray attributeArray = context.obtainStyledAttributes(attrs, R.styleable.CNAutoCompleteTextView, 0, 0);
        try {
        	setCustomTypeface(attributeArray.getString(R.styleable.CNAutoCompleteTextView_cnac_font));
        } finally {
        	// Recycling sits in finally so the TypedArray is returned even if applying the font
        	// throws.
        	attributeArray.recycle();
        }
	}

	@Override
	public void setCustomTypeface(String typefaceAssetPath) {
		assetFontModule.setCustomTypeface(typefaceAssetPath);
	}
	
	@Override
	public void showError() {
		errorTextModule.showError();
	}

	@Override
	public int getTextColor() {
		return getCurrentTextColor();
	}

	@Override
	public ErrorTextModule getErrorTextModule() {
		return errorTextModule;
	}
	
	@Override
	public void setOnErrorListener(ErrorTextListener listener) {
		errorTextModule.setOnErrorListener(listener);
	}

	@Override
	public void showErrorMessage(String message) {
		// The message is handed to the module before showError runs, so the display step works
		// with the new message rather than the previous one.
		errorTextModule.setErrorMessage(message);
		errorTextModule.showError();
	}

}
