/*
 * A button that applies a font asset and letter tracking from XML and turns on subpixel text
 * rendering in both constructors. Once the tracking module exists, getText and setText go through
 * it, and it reaches the real TextView storage through explicitSetText and explicitGetText. The
 * font and tracking modules each hold a reference to this view.
 */
package com.garrero.jimmysbackyardbbq.view.extension;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.Button;

import com.garrero.jimmysbackyardbbq.R;

public class CNButton extends Button implements AssetFontExtension,
		TrackingExtension, TextSizeable {

	private AssetFontModule assetFontModule = new AssetFontModule(this);
	private TrackingModule trackingModule = new TrackingModule(this);

	public CNButton(Context context) {
		super(context);
		setPaintFlags(getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
	}

	public CNButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray attributeArray = context.obtainStyledAttributes(attrs,
				R.styleable.CNButton, 0, 0);
		try {
			setCustomTypeface(attributeArray.getString(R.styleable.CNButton_cnb_font));

			// A zero dimension, whether the attribute is absent or set to 0, skips
			// setTextTracking, so the tracking module keeps its initial spacing.
			float letterSpacing = attributeArray.getDimension(R.styleable.CNButton_cnb_letterSpacing, 0);
			if (letterSpacing != 0) {
				setTextTracking(letterSpacing);
			}

		} finally {
			attributeArray.recycle();
		}
		// The flag is OR-ed in after the attributes are applied, so flags already set by the
		// superclass are kept.
		setPaintFlags(getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
	}

	@Override
	public void setCustomTypeface(String typefaceAssetPath) {
		assetFontModule.setCustomTypeface(typefaceAssetPath);
	}

	@Override
	public void setTextTracking(float letterSpacing) {
		trackingModule.setLetterSpacing(letterSpacing);
	}

	@Override
	public float getTextTracking() {
		return trackingModule.getLetterSpacing();
	}

	@Override
	public CharSequence getText() {
		// Returns what the tracking module reports, not the TextView buffer directly; use
		// explicitGetText for the stored value.
		return trackingModule.getText();
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		// Java runs field initializers only after the Button constructor returns, so any setText
		// issued while that constructor runs finds trackingModule still null.
		if (trackingModule == null) {
			super.setText(text, type);
		} // Field comes in on constructor before tracking module is instantiated 
		else {
			trackingModule.setText(text, type);
		}
	}

	@Override
	public void explicitSetText(CharSequence text, BufferType type) {
		// Calls the superclass directly, so the tracking module can store text without coming back
		// through this class's setText.
		super.setText(text, type);
	}

	@Override
	public CharSequence explicitGetText() {
		return super.getText();
	}
}
