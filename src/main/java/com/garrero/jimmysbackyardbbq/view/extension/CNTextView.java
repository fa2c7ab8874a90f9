/*
 * A base text view that combines a font asset, letter tracking and touch-driven color feedback,
 * each handled by its own module. XML attributes configure the tactile color (app_color by
 * default), the auto and active flags, the font and the spacing; init then records the current
 * text color as the idle color. Text reads and writes pass through the tracking module, which
 * reaches the real TextView storage through explicitSetText and explicitGetText. Every touch event
 * goes to the tactile module before normal handling.
 */
package com.garrero.jimmysbackyardbbq.view.extension;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

import com.garrero.jimmysbackyardbbq.R;
import com.garrero.jimmysbackyardbbq.util.ResourceUtil;

public class CNTextView extends TextView implements AssetFontExtension, TrackingExtension, TactileTextExtension, TextSizeable {
	
	private TrackingModule trackingModule = new TrackingModule(this);
	private TactileTextModule tactileTextModule = new TactileTextModule(this);
	private AssetFontModule assetFontModule = new AssetFontModule(this);
	
	public CNTextView(Context context) {
		super(context);
		init();
	}
	
	public CNTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray attributeArray = context.obtainStyledAttributes(attrs, R.styleable.CNTextView, 0, 0);
        try {
        	tactileTextModule.setTactileColor(attributeArray.getColor(R.styleable.CNTextView_cntv_tactileColor,
        			ResourceUtil.getColor(R.color.app_color)));
        	// By default auto-tactile is off and tactile feedback is active.
        	tactileTextModule.setAutoTactile(attributeArray.getBoolean(R.styleable.CNTextView_cntv_isAutoTactile, false));
        	tactileTextModule.setActive(attributeArray.getBoolean(R.styleable.CNTextView_cntv_tactileActive, true));
        	setCustomTypeface(attributeArray.getString(R.styleable.CNTextView_cntv_font));
        	float letterSpacing = attributeArray.getDimension(R.styleable.CNTextView_cntv_letterSpacing, 0);
        	if (letterSpacing != 0) {
        		setTextTracking(letterSpacing);
        	}
        } finally {
        	attributeArray.recycle();
        }
        // init runs after the TextView constructor has applied the XML text color, so that color
        // becomes the idle color.
        init();
    }
	
	private void init() {
		setPaintFlags(getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
		// The idle color is captured once; a later setTextColor call does not update it.
		tactileTextModule.setIdleColor(getTextColor());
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
		// The TextView constructor can call getText before field initializers run; falling back to
		// super avoids dereferencing the null module.
		if (trackingModule == null) {
			return super.getText();
		}
		return trackingModule.getText();
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		if (trackingModule == null) {
			super.setText(text, type);
		} // Field comes in on constructor before tracking module is instantiated 
		else {
			trackingModule.setText(text, type);
		}
	}

	@Override
	public void explicitSetText(CharSequence text, BufferType type) {
		super.setText(text, type);
	}
	
	@Override
	public CharSequence explicitGetText() {
		return super.getText();
	}
	
	@Override
	public void setTextColor(int color) {
		super.setTextColor(color);
		
	}

	@Override
	public int getTextColor() {
		return getCurrentTextColor();
	}

	@Override
	public TactileTextModule getTactileTextModule() {
		return tactileTextModule;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The tactile module sees the event first, but the return value comes only from TextView,
		// so the module cannot consume the touch.
		tactileTextModule.onTouchEvent(event);
		return super.onTouchEvent(event);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// getFontMetricsInt(null) gives the font's recommended line spacing; if it is 40 and
		// getLineHeight is 36, the height grows by 4. With equal or larger line height, the
		// measured size is kept.
		int diffInHeight = getPaint().getFontMetricsInt(null) - getLineHeight();
		if (diffInHeight > 0) {
			setMeasuredDimension(getMeasuredWidth(), getMeasuredHeight() + diffInHeight);	
		}
	}
	
	
}
