/*
 * A text view that shows a single icon glyph: an Icon enum constant supplies both the font asset
 * and the character to display. The XML constructor upper-cases the cni_icon name with the app
 * locale, trims it and looks it up in the enum; a name that matches no constant is logged and the
 * view stays without an icon. Error display goes to an owned error module, which can be linked to
 * an edit text.
 */
package com.garrero.jimmysbackyardbbq.view.extension;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;

import com.garrero.jimmysbackyardbbq.R;
import com.garrero.jimmysbackyardbbq.config.Icon;
import com.garrero.jimmysbackyardbbq.controller.GarreRoApplication;

import java.util.Locale;

public class CNIcon extends CNTextView implements ErrorTextExtension {

	private ErrorTextModule errorTextModule = new ErrorTextModule(this);
	private Icon icon;

	public CNIcon(Context context) {
		super(context);
	}

	public CNIcon(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray attributeArray = context.obtainStyledAttributes(attrs,
				R.styleable.CNIcon, 0, 0);
		String iconName = null;
		try {
			iconName = attributeArray.getString(R.styleable.CNIcon_cni_icon);
			if (iconName == null) {
				// Returning inside try still runs the finally block, so the array is recycled when
				// no icon attribute is given.
				return;
			}
			Icon icon = Icon.valueOf(iconName.toUpperCase(
					GarreRoApplication.getLocale()).trim());
			setIcon(icon);
		} catch (Exception e) {
			Log.e("ICON NOT FOUND", String.format(Locale.US, "The icon for %s was not found in Icon enum", iconName));
		} finally {
			attributeArray.recycle();
		}
	}

	public Icon getIcon() {
		return icon;
	}

	public void setIcon(Icon icon) {
		this.icon = icon;
		// The font is applied before the text, so the glyph is first rendered in the icon's font.
		// A null icon throws NullPointerException here.
		setCustomTypeface(icon.getFont());
		// This goes through CNTextView's setText and therefore through its tracking module.
		setText(icon.getUnicode());
	}

	@Override
	public void showError() {
		errorTextModule.showError();
	}

	public void linkToEditText(CNEditText editText) {
		// After linking, the error module is given the edit text as a second field.
		errorTextModule.linkToOtherField(editText);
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
		errorTextModule.setErrorMessage(message);
		errorTextModule.showError();
	}

}
