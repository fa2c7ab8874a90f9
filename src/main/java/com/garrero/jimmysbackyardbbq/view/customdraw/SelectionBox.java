/*
 * Draws a rounded selection button with a label on the left and, optionally, a column of dots and
 * an icon glyph on the right. Colors, sizes, padding, border and fonts come from layout attributes
 * and are pushed into separate Paint objects. Geometry (background, inset border, dots and the
 * width left for the label) is recomputed by setPaths whenever size, text, typeface or font size
 * changes. At draw time the label is shrunk until it fits that width. While the dots are shown,
 * the view consumes touches and swaps the background color on press and release.
 */
package com.garrero.jimmysbackyardbbq.view.customdraw;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Join;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Path.Direction;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.garrero.jimmysbackyardbbq.R;
import com.garrero.jimmysbackyardbbq.config.CustomFonts;
import com.garrero.jimmysbackyardbbq.util.ResourceUtil;
import com.garrero.jimmysbackyardbbq.util.TactileUtil;
import com.garrero.jimmysbackyardbbq.view.extension.AssetFontExtension;
import com.garrero.jimmysbackyardbbq.view.extension.AssetFontExtensionBase;
import com.garrero.jimmysbackyardbbq.view.extension.AssetFontModule;
import com.garrero.jimmysbackyardbbq.view.extension.TextSizeable;

public class SelectionBox extends View implements AssetFontExtension, TextSizeable {
	private static final int DEFAULT_PADDING = 10;
	private static final int DEFAULT_RADIUS = 5; 
	private static final int DEFAULT_BORDER = 3;
	private static final int DEFAULT_TEXT_SIZE = 11; 
	/**
	 * Fraction of the height left above the first dot's center, and the same gap is left below the
	 * last one.
	 */
	private static final float DOTS_PAD_RATIO = .19130434f;
	private static final int NUM_DOTS = 5;
	
	private AssetFontModule assetFontModule = new AssetFontModule(this);
	private Paint textPaint, borderPaint, bgPaint, dotPaint, iconPaint;
	private Path borderPath, bgPath, dotPath;
	private Rect textBounds;
	private String text = "";
	private String iconText = "";
	/**
	 * Width available to the label, left of the dots; recomputed in setPaths and used by the
	 * shrink loop in onDraw.
	 */
	private float textMinWidth;
	private float textSize = DEFAULT_TEXT_SIZE;
	private float textPadding = DEFAULT_PADDING;
	private float iconSize = DEFAULT_TEXT_SIZE;
	private float cornerRadius = DEFAULT_RADIUS;
	private float borderDepth = DEFAULT_BORDER;
	private float borderStroke = DEFAULT_BORDER;
	private int mWidth, mHeight;
	private int textColor, borderColor, bgColor, bgDownColor, iconColor;
	private int iconWidth, iconHeight;
	private RectF bounds;
	private boolean drawArrowAndDots = true;
	
	public boolean isDrawArrowAndDots() {
		return drawArrowAndDots;
	}

	public void setDrawArrowAndDots(boolean drawArrowAndDots) {
		this.drawArrowAndDots = drawArrowAndDots;
	}

	/**
	 * init runs first so that every Paint and Path exists before attributes are applied; setPaints
	 * then copies the parsed colors and sizes into the paints.
	 */
	public SelectionBox(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SelectionBox, 0, 0);
        try {
        	iconText = a.hasValue(R.styleable.SelectionBox_sel_h_iconText) ? a.getString(R.styleable.SelectionBox_sel_h_iconText) : "";
        	text = a.hasValue(R.styleable.SelectionBox_sel_k_text) ? a.getString(R.styleable.SelectionBox_sel_k_text) : "";
        	textColor = a.getColor(R.styleable.SelectionBox_sel_l_textColor, 0xFFFFFF);
        	borderColor = a.getColor(R.styleable.SelectionBox_sel_d_borderColor, 0xFFFFFF);
        	bgColor = a.getColor(R.styleable.SelectionBox_sel_b_bgColor, 0);
        	bgDownColor = a.getColor(R.styleable.SelectionBox_sel_c_bgDownColor, 0xFFFFFF);
        	iconColor = a.getColor(R.styleable.SelectionBox_sel_i_iconColor, 0);
        	textSize = a.getDimension(R.styleable.SelectionBox_sel_n_textSize, DEFAULT_TEXT_SIZE);
        	iconSize = a.getDimension(R.styleable.SelectionBox_sel_j_iconSize, DEFAULT_TEXT_SIZE);
        	cornerRadius = a.getDimension(R.styleable.SelectionBox_sel_g_cornerRadius, DEFAULT_RADIUS);
        	textPadding = a.getDimension(R.styleable.SelectionBox_sel_m_textPadding, DEFAULT_PADDING);
        	borderDepth = a.getDimension(R.styleable.SelectionBox_sel_e_borderDepth, DEFAULT_BORDER);
        	borderStroke = a.getDimension(R.styleable.SelectionBox_sel_f_borderStroke, DEFAULT_BORDER);
        	setCustomTypeface(a.getString(R.styleable.SelectionBox_sel_a_font));
        } finally {
            a.recycle();
        }
        setPaints();
        // The icon font is loaded through its own module, separate from the label's font
        // attribute.
        setIconCustomTypeface(CustomFonts.GIZMO);
	}
	
	private void init() {
		textPaint = new Paint();
		borderPaint = new Paint();
		dotPaint = new Paint();
		iconPaint = new Paint();
		bgPaint = new Paint();
		textPaint.setAntiAlias(true);
		borderPaint.setAntiAlias(true);
		dotPaint.setAntiAlias(true);
		iconPaint.setAntiAlias(true);
		bgPaint.setAntiAlias(true);
		borderPath = new Path();
		dotPath = new Path();
		bgPath = new Path();
		bounds = new RectF();
		textBounds = new Rect();
		textPaint.setTextAlign(Align.LEFT);
		iconPaint.setTextAlign(Align.CENTER);
		dotPaint.setStyle(Style.FILL_AND_STROKE);
		borderPaint.setStyle(Style.STROKE);
		bgPaint.setStyle(Style.FILL_AND_STROKE);
		bgPaint.setStrokeJoin(Join.ROUND); // set the join to round you want
		borderPaint.setStrokeJoin(Join.ROUND); // set the join to round you want
	}
	
	/**
	 * Sizes are recorded before measuring and laying out paths, since setPaths reads mWidth and
	 * mHeight.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		mWidth = w;
		mHeight = h;
		measureTexts();
		setPaths();
		invalidate();
	}

	/**
	 * Both measurements share textBounds, so only the icon's bounds survive to set iconWidth and
	 * iconHeight.
	 */
	private void measureTexts() {
		textPaint.getTextBounds(text, 0, text.length(), textBounds);
		iconPaint.getTextBounds(iconText, 0, iconText.length(), textBounds);
		iconHeight = textBounds.height();
		iconWidth = textBounds.width();
	}

	/**
	 * The background uses twice the corner radius and fills the whole view; the border is inset by
	 * borderDepth on every side. Example with a 200x100 view, iconWidth 10, textPadding 10,
	 * borderDepth 3 and borderStroke 3: dotLeft = 200 - 30 + 6 = 176, dotTop ≈ 19.13 and radius
	 * 4.05. dotSep = 100 - 38.26 - 40.5 = 21.24, so the four gaps are 5.31 each. textMinWidth =
	 * 176 - 4.05 - 20 = 151.95.
	 */
	private void setPaths() {
		bgPath.reset();
		bounds.set(0, 0, mWidth, mHeight);
		bgPath.addRoundRect(bounds,cornerRadius * 2, cornerRadius * 2, Direction.CW);
		borderPath.reset();
		bounds.set(0 + borderDepth, 0 + borderDepth, mWidth - borderDepth, mHeight - borderDepth);
		borderPath.addRoundRect(bounds, cornerRadius, cornerRadius,Direction.CW);
		float dotLeft = mWidth - (iconWidth + textPadding * 2) + borderDepth + borderStroke;
		float dotTop = mHeight * DOTS_PAD_RATIO;
		float radius = borderStroke * 1.35f;
		float dotSep = mHeight - dotTop * 2 - NUM_DOTS * radius * 2;
		float dotSepSpace = dotSep / (NUM_DOTS - 1);
		float dotY = dotTop;
		textMinWidth = dotLeft - radius - textPadding * 2;
		dotPath.reset();
		// Each circle center steps down by one diameter plus one gap, starting at dotTop.
		for (int i = 0; i < NUM_DOTS; i++) {
			dotPath.addCircle(dotLeft, dotY, radius, Direction.CW);
			dotY += radius * 2 + dotSepSpace;
		}
	}

	private void setPaints() {
		textPaint.setColor(textColor);
		textPaint.setTextSize(textSize);
		bgPaint.setColor(bgColor);
		borderPaint.setColor(borderColor);
		borderPaint.setStrokeWidth(borderStroke);
		dotPaint.setColor(borderColor);
		iconPaint.setTextSize(iconSize);
		iconPaint.setColor(iconColor);
	}
	
	/**
	 * Layers are drawn back to front: background fill, then an outline around it, then the inset
	 * border, then dots and icon, then the label.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawPath(bgPath, bgPaint);
		// bgPaint is borrowed for the outline stroke, so its color, width and style are saved here
		// and restored below for the next fill.
		int c = bgPaint.getColor();
		float sw = bgPaint.getStrokeWidth();
		Style st= bgPaint.getStyle();
		bgPaint.setColor(ResourceUtil.getColor(R.color.menu_edit_border));
		bgPaint.setStrokeWidth(borderDepth);
		bgPaint.setStyle(Style.STROKE);
		canvas.drawPath(bgPath, bgPaint);
		bgPaint.setColor(c);
		bgPaint.setStrokeWidth(sw);
		bgPaint.setStyle(st);
		canvas.drawPath(borderPath, borderPaint);
		if(drawArrowAndDots) {
			canvas.drawPath(dotPath,dotPaint);
			// The icon is centered horizontally at textPadding plus half its width from the right
			// edge; mHeight / 2 and iconWidth / 2 use integer division.
			canvas.drawText(iconText, mWidth - textPadding - iconWidth / 2, mHeight / 2 + iconHeight,iconPaint);
		}
		//measure autoshrink
		float defSize = textPaint.getTextSize();
		float size = defSize;
		// Shrinks the label one unit at a time until it fits textMinWidth or the size reaches
		// zero. The first pass sets the current size again, so each shrink applies one pass later.
		while(size > 0 && textPaint.measureText(text) > textMinWidth) {
			textPaint.setTextSize(size);
			size--;
		}
		// The baseline sits a third of the ascent below the vertical middle.
		canvas.drawText(text, textPadding, mHeight / 2 + Math.abs(textPaint.ascent()) / 3 ,textPaint);
		// The shrink is undone after drawing, so each frame starts again from the full size.
		textPaint.setTextSize(defSize); 
	}
	
	/**
	 * Changing a typeface changes measured widths, so the paths and the label width are rebuilt
	 * before redrawing.
	 */
	public void setTextTypeface(Typeface tf) {
		textPaint.setTypeface(tf);
		measureTexts();
		setPaths();
		invalidate();
	}
	public void setIconTypeface(Typeface tf) {
		iconPaint.setTypeface(tf);
		measureTexts();
		setPaths();
		invalidate();
	}
	
	public void setText(String t) {
		text = t;
		measureTexts();
		setPaths();
		invalidate();
	}
	
	/**
	 * Typefaces delivered through the AssetFontExtension interface go to the label's paint.
	 */
	@Override
	public void setTypeface(Typeface tf) {
		this.setTextTypeface(tf);
	}

	@Override
	public void setCustomTypeface(String assetFont) {
		assetFontModule.setCustomTypeface(assetFont);
	}

	/**
	 * Wraps this view in an anonymous extension so a loaded typeface reaches the icon paint rather
	 * than the label paint.
	 */
	public void setIconCustomTypeface(String assetFont) {
		new AssetFontModule(new AssetFontExtensionBase() {
			
			@Override
			public void setTypeface(Typeface tf) {
				SelectionBox.this.setIconTypeface(tf);
			}
			
			@Override
			public Context getContext() {
				return SelectionBox.this.getContext();
			}
		}).setCustomTypeface(assetFont);
	}
	
	@Override
	public void setTextSize(float size) {
		textPaint.setTextSize(size);
		measureTexts();
		setPaths();
		invalidate();
	}
	
	public void setIconSize(float size) {
		iconPaint.setTextSize(size);
		measureTexts();
		setPaths();
		invalidate();
	}
	
	/**
	 * Only stores the padding and redraws; the paths keep the values from their last rebuild.
	 */
	public void setTextPad(int newPad) {
		textPadding = newPad;
		invalidate();
	}
	
	/**
	 * When the dots are hidden, touch handling falls back to View's default. Otherwise every event
	 * is consumed, and only DOWN, UP and CANCEL change the background color.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(drawArrowAndDots) {
			if(event.getAction() == MotionEvent.ACTION_DOWN) {
				bgPaint.setColor(bgDownColor);
				invalidate();
			} else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
				bgPaint.setColor(bgColor);
				invalidate();
			}	
			TactileUtil.clickIfValid(this, event);
			return true;
		} else {
			return super.onTouchEvent(event);
		}
	}

}
