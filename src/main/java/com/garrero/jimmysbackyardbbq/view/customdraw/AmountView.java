/*
 * Draws a filled, rounded pill-shaped background with one line of text centred on it. Colours,
 * text size, text, curve depth and font come from XML attributes or setters. The two Paints are
 * created first in preInit. postInit then applies the stored values, and the background path is
 * rebuilt whenever the view's size changes.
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
import android.view.View;

import com.garrero.jimmysbackyardbbq.R;
import com.garrero.jimmysbackyardbbq.view.extension.AssetFontExtension;
import com.garrero.jimmysbackyardbbq.view.extension.AssetFontModule;
import com.garrero.jimmysbackyardbbq.view.extension.TextSizeable;

public class AmountView extends View implements AssetFontExtension, TextSizeable{

	private AssetFontModule assetFontModule = new AssetFontModule(this);
	private static final int DEFAULT_COLOR_2 = 0xFFFFFFFF;
	/**
	 * Default background when the XML does not set one; fully transparent.
	 */
	private static final int DEFAULT_COLOR_1 = 0x00000000;
	private static final float DEFAULT_SIZE = 10.0f;
	private static final float DEFAULT_CURVE = .5f;
	private int bgColor, fgColor;
	private float textSize;
	/**
	 * Fraction of the width taken by each rounded end.
	 */
	private float curveDepth;	
	private String text;
	
	private Paint bgPaint;
	private Paint textPaint;
	/**
	 * Pixel height of the current text's bounds, used to centre the baseline vertically.
	 */
	private float textHeight;
	
	private Path path;
	private float mWidth, mHeight;

	public AmountView(Context context) {
		super(context);
		// This constructor reads no attributes, so the colours, text size and curve depth stay at
		// zero and the text stays null until setters are called.
		preInit();
		postInit();
	}

	public AmountView(Context context, AttributeSet attrs) {
		super(context, attrs);
		preInit();
		TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.AmountView, 0, 0);
		try {
			bgColor = a.getColor(R.styleable.AmountView_av_bgColor, DEFAULT_COLOR_1);
			fgColor = a.getColor(R.styleable.AmountView_av_fgColor, DEFAULT_COLOR_2);
			textSize = a.getDimension(R.styleable.AmountView_av_textSize, DEFAULT_SIZE);
			// Null when the attribute is absent; drawing and measuring then skip the text.
			text = a.getString(R.styleable.AmountView_av_text);
			curveDepth = a.getFloat(R.styleable.AmountView_av_curveDepth, DEFAULT_CURVE);
			setCustomTypeface(a.getString(R.styleable.AmountView_av_font));
		} finally {
			a.recycle();
		}
		// Runs after the attributes are read so that the paints pick up those values.
		postInit();
	}

	public void preInit() {

		textPaint = new Paint();
		textPaint.setAntiAlias(true);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setFlags(textPaint.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);

		bgPaint = new Paint();
		bgPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		bgPaint.setAntiAlias(true);

	}

	public void postInit() {
		bgPaint.setColor(bgColor);
		textPaint.setColor(fgColor);
		textPaint.setTextSize(textSize);

		setPath();
		
		measureTextDimensions();

	}

	private void setPath() {
		// Example: width 200, height 60 and depth .5 give curveDist 100. The right arc spans x
		// 100–200 and the left arc spans x 0–100. They are joined by straight edges.
		float curveDist = curveDepth * mWidth;
		RectF oval = new RectF();
		path = new Path();
		oval.set(mWidth-curveDist, 0, mWidth, mHeight);
		// Sweeps from the top through the right edge to the bottom. The next arc goes from the
		// bottom through the left edge back to the top, and close() seals the shape.
		path.arcTo(oval, 270, 180);
		oval.set(0, 0, curveDist, mHeight);
		path.arcTo(oval, 90, 180);
		path.close();
	}

	private void measureTextDimensions(){
		
		
		if (text != null && text.length() > 0) {

			Rect bounds = new Rect();
			textPaint.getTextBounds(text, 0, text.length(), bounds);
			// Only updated when there is text. An old value can remain after the text is cleared,
			// but onDraw skips empty text.
			textHeight = bounds.height();

		}
	}
	
	@Override
	protected void onSizeChanged(int xNew, int yNew, int xOld, int yOld) {
		super.onSizeChanged(xNew, yNew, xOld, yOld);
		mWidth = xNew;
		mHeight = yNew;
		setPath();
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		
		// Before the first size change the width and height are 0, so the path is empty and
		// nothing is filled.
		if (path != null && !path.isEmpty()) {
			canvas.drawPath(path, bgPaint);
		}
		if (text != null && text.length() > 0) {
			// The x position is the centre because the paint aligns text to CENTER. Adding half
			// the bounds height to the mid-height puts the baseline so the glyphs sit roughly
			// centred.
			canvas.drawText(text, (mWidth / 2), (mHeight / 2) + (textHeight / 2), textPaint);
		}
		
		
	}

	public int getBgColor() {
		return bgColor;
	}

	public void setBgColor(int bgColor) {
		this.bgColor = bgColor;
		bgPaint.setColor(bgColor);
		invalidate();
	}

	public int getFgColor() {
		return fgColor;
	}

	public void setFgColor(int fgColor) {
		this.fgColor = fgColor;
		textPaint.setColor(fgColor);
		invalidate();
	}

	public float getTextSize() {
		return textSize;
	}

	public void setTextSize(float textSize) {
		this.textSize = textSize;
		textPaint.setTextSize(textSize);
		measureTextDimensions();
		invalidate();
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
		measureTextDimensions();
		invalidate();
	}
	public void setTypeface(Typeface tf) {
		textPaint.setTypeface(tf);
		// Re-measures because glyph bounds change with the typeface.
		measureTextDimensions();
		invalidate();
	}

	public Typeface getTypeface() {
		return textPaint.getTypeface();
	}

	public void setCustomTypeface(String fileName) {
		assetFontModule.setCustomTypeface(fileName);
	}
}
