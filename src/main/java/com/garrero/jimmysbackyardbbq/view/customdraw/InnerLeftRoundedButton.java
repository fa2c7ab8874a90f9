/*
 * Custom-drawn button with a filled shape whose left side is a half-ellipse and right side square,
 * and one line of text placed at the left padding and centered vertically. onSizeChanged rebuilds
 * the path, and setText re-measures the text height used for centering. Touch events toggle a
 * pressed flag that onDraw renders as a translucent white wash over the fill. XML attributes are
 * applied through the same setters used from code.
 */
package com.garrero.jimmysbackyardbbq.view.customdraw;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.garrero.jimmysbackyardbbq.R;
import com.garrero.jimmysbackyardbbq.util.TactileUtil;
import com.garrero.jimmysbackyardbbq.view.extension.AssetFontExtension;
import com.garrero.jimmysbackyardbbq.view.extension.AssetFontModule;
import com.garrero.jimmysbackyardbbq.view.extension.TextSizeable;

public class InnerLeftRoundedButton extends View implements AssetFontExtension, TextSizeable {

	/**
	 * Share of the width given to the oval the left curve comes from; only its left half is drawn,
	 * so the bulge is half as wide.
	 */
	private static final float PERCENTAGE_OF_LEFT_CURVE = 0.35f;

	private int mWidth, mHeight;

	private Paint bgPaint, textPaint;
	private Path bgPath;
	private RectF rectF;

	private String text = "";

	private Rect bounds;
	/**
	 * arcX is that oval's width; textHeight is the glyph-bounds height from the last measureText
	 * call.
	 */
	private int arcX, textHeight;

	private boolean beingPressed;

	private AssetFontModule assetFontModule;

	public InnerLeftRoundedButton(Context context) {
		super(context);
		assetFontModule = new AssetFontModule(this);
		beingPressed = false;
		init();
	}

	public InnerLeftRoundedButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The font module must exist before the styled attributes are applied, because
		// setCustomTypeface delegates to it.
		assetFontModule = new AssetFontModule(this);
		beingPressed = false;
		init();

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.InnerLeftRoundedButton, 0, 0);

		try {
			// Missing colors default to 0, which is fully transparent; a missing size defaults to
			// 10 px.
			setColor(a.getColor(R.styleable.InnerLeftRoundedButton_bgColor, 0));
			setTextColor(a.getColor(R.styleable.InnerLeftRoundedButton_textColor, 0));
			setTextSize(a.getDimension(R.styleable.InnerLeftRoundedButton_textSize, 10));
			// setText runs after setTextSize so the measured height uses the styled size.
			setText(a.hasValue(R.styleable.InnerLeftRoundedButton_text) ? a.getString(R.styleable.InnerLeftRoundedButton_text) : "");
			setCustomTypeface(a.getString(R.styleable.InnerLeftRoundedButton_fontName));
		} finally {
			// Recycling in finally releases the TypedArray even if a setter throws.
			a.recycle();
		}
	}

	private void init() {
		textPaint = new Paint();
		bgPaint = new Paint();
		bgPaint.setStyle(Paint.Style.FILL);

		bgPath = new Path();
		bgPaint.setAntiAlias(true);
		textPaint.setAntiAlias(true);

		rectF = new RectF();
		bounds = new Rect();
	}

	private void setPath() {
		arcX = (int) (mWidth * PERCENTAGE_OF_LEFT_CURVE);

		rectF.set(0, 0, arcX, mHeight);

		bgPath.reset();
		// The arc starts at the oval's top (270°) and sweeps 180° counterclockwise through its
		// left edge to the bottom; width 200 gives arcX 70, so the curve spans x 0 to 35.
		bgPath.addArc(rectF, 270, -180);
		bgPath.lineTo(mWidth, mHeight);
		bgPath.lineTo(mWidth, 0);
		bgPath.lineTo(arcX, 0);
		// After the right-hand corners the path runs back along the top, and close() joins it to
		// the arc start at half of arcX.
		bgPath.close();
	}

	private void measureText() {
		// Uses actual glyph bounds rather than font metrics, so the height depends on the
		// characters; an empty string gives 0.
		textPaint.getTextBounds(text, 0, text.length(), bounds);
		textHeight = bounds.height();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawPath(bgPath, bgPaint);

		if (beingPressed) {
			int temp = bgPaint.getColor();
			int alpha = 0x44;
			// Shifting 0x44 into the alpha byte and adding white RGB gives 0x44FFFFFF, about 27%
			// white over the fill; the saved color is restored so later draws and getColor are
			// unaffected.
			int alphaMask = (alpha << 24) + 0x00FFFFFF;
			bgPaint.setColor(alphaMask);
			canvas.drawPath(bgPath, bgPaint);
			bgPaint.setColor(temp);
		}

		// Baseline at mid-height plus half the glyph height centers the bounds: height 48 and
		// textHeight 14 give baseline 31.
		canvas.drawText(text, 0 + getPaddingLeft(), (mHeight / 2) + (textHeight / 2),
				textPaint);

	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		this.mWidth = w;
		this.mHeight = h;
		setPath();
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();

		if (action == MotionEvent.ACTION_DOWN) {
			beingPressed = true;
			invalidate();
		} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			beingPressed = false;
			invalidate();
		}
		// perform regardless as this may be a single tap
		TactileUtil.clickIfValid(this, event);

		// Returning true consumes ACTION_DOWN, which Android requires before it delivers the later
		// up and cancel events to this view.
		return true;
	}

	@SuppressWarnings("unused")
	public void setTextColor(int textColor) {
		textPaint.setColor(textColor);
		invalidate();
	}

	@SuppressWarnings("unused")
	public int getTextColor() {
		return textPaint.getColor();
	}

	@SuppressWarnings("unused")
	@Override
	public void setTextSize(float textSize) {
		textPaint.setTextSize(textSize);
		invalidate();
	}

	public float getTextSize() {
		return textPaint.getTextSize();
	}

	@SuppressWarnings("unused")
	public void setText(String text) {
		this.text = text;
		// textHeight is refreshed only here, so after a size or typeface change the centering
		// keeps the old height until the text is set again.
		measureText();
		invalidate();
	}

	public String getText() {
		return text;
	}

	public void setColor(int color) {
		bgPaint.setColor(color);
		invalidate();
	}

	@SuppressWarnings("unused")
	public int getColor() {
		return bgPaint.getColor();
	}
	
	@Override
	public void setTypeface(Typeface t) {
		textPaint.setTypeface(t);
		invalidate();
	}
	
	@SuppressWarnings("unused")
	public Typeface getTypeface() {
		return textPaint.getTypeface();
	}

	@Override
	public void setCustomTypeface(String fontName) {
		assetFontModule.setCustomTypeface(fontName);
	}
}
