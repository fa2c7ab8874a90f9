/*
 * Draws a text title centred across the view, with a horizontal line on each side at half the
 * view's height, each ending a padding's distance from the text. Text is not stored directly:
 * setText passes it to the tracking module, and explicitSetText is where the field changes and the
 * layout, text width and line paths are rebuilt. Size changes and the text, size and typeface
 * setters repeat that rebuild, because the line ends depend on both the view width and the
 * measured text width. Fonts go through the asset font module in the same way.
 */
package com.garrero.jimmysbackyardbbq.view.customdraw;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.garrero.jimmysbackyardbbq.R;
import com.garrero.jimmysbackyardbbq.view.extension.AssetFontExtension;
import com.garrero.jimmysbackyardbbq.view.extension.AssetFontModule;
import com.garrero.jimmysbackyardbbq.view.extension.TextSizeable;
import com.garrero.jimmysbackyardbbq.view.extension.TrackingExtension;
import com.garrero.jimmysbackyardbbq.view.extension.TrackingModule;

public class DashedTitle extends View implements AssetFontExtension, TrackingExtension, TextSizeable {

	private AssetFontModule assetFontModule = new AssetFontModule(this);
	private TrackingModule trackingModule = new TrackingModule(this);

	private Paint linePaint;
	private TextPaint textPaint;

	private Path leftSide;
	private Path rightSide;
	private StaticLayout textLayout;

	private int mWidth, mHeight;
	private CharSequence text = "";
	private int textHeight=0,textWidth=0;

	private int textColor, dashColor;
	private float textSize, textPadding, lineDepth;

	public DashedTitle(Context context) {
		super(context);
		init();
		setPaints();
	}

	public DashedTitle(Context context, AttributeSet attrs) {
		// init must run before any attribute is applied, because setText and setTextTracking work
		// with the paints and paths it creates.
		super(context, attrs);
		init();
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DashedTitle, 0, 0);
		try {
			textColor = a.getColor(R.styleable.DashedTitle_dt_text_color, 0);
			dashColor = a.getColor(R.styleable.DashedTitle_dt_line_color, 0);
			textPadding = a.getDimension(R.styleable.DashedTitle_dt_text_padding, 0);
			textSize = a.getDimension(R.styleable.DashedTitle_dt_text_size, 0);
			lineDepth = a.getDimension(R.styleable.DashedTitle_dt_line_depth, 0);
			setText(a.getString(R.styleable.DashedTitle_dt_text));
			// Tracking is read only when the tracking module reports text, so a title with no
			// dt_text ignores dt_text_tracking.
			if(getText()!=null){
				setTextTracking(a.getDimension(R.styleable.DashedTitle_dt_text_tracking, 0));
				}
			setCustomTypeface(a.getString(R.styleable.DashedTitle_dt_font));
		} finally {
			a.recycle();
		}
		// The paints only receive the colours, size and line depth once every attribute has been
		// read.
		setPaints();
	}

	@Override
	protected void onSizeChanged(int xNew, int yNew, int xOld, int yOld) {
		super.onSizeChanged(xNew, yNew, xOld, yOld);
		mWidth = xNew;
		mHeight = yNew;
		// Order matters here: setPaths needs the text width from measureText, and the new width
		// must be in mWidth before either runs.
		measureText();
		setPaths();
		setTextLayout();
	}

	private void init() {
		linePaint = new Paint();
		linePaint.setAntiAlias(true);

		textPaint = new TextPaint();
		textPaint.setAntiAlias(true);
		textPaint.setFlags(textPaint.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);

		leftSide = new Path();
		rightSide = new Path();
	}

	private void setTextLayout() {
		if (text != null) {
			// The layout wraps at the full view width and centres each line horizontally. Before
			// the first size change mWidth is still 0.
			textLayout = new StaticLayout(text, textPaint, mWidth, Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, false);
			textHeight = textLayout.getHeight();
		}
	}

	private void setPaints() {
		linePaint.setColor(dashColor);
		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setStrokeWidth(lineDepth);
		textPaint.setColor(textColor);
		textPaint.setTextSize(textSize);
	}

	private void measureText() {
		if (text != null) {
			 // The width is measured on the tracking module's text, not on the stored field. With
			 // letter spacing above zero, extra width is added for each gap between characters:
			 // for 5 characters that is 4 times getXRatio() times the width of one SPACE_CHAR.
			 textWidth = Math.round(textPaint.measureText(trackingModule.getText(), 0, trackingModule.getText().length()));

	            if (trackingModule.getLetterSpacing() > 0) {
	                textWidth += (trackingModule.getXRatio() * textPaint.measureText(TrackingModule.SPACE_CHAR) * (trackingModule.getText().length() - 1));
	            }
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		if (text != null) {
			// the text's height at the width being measured, with the current text size
			textHeight = new StaticLayout(text, textPaint, MeasureSpec.getSize(widthMeasureSpec), Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, false).getHeight();
		}
		// A zero height, as with empty text, falls back to the height the parent offers.
		int viewHeight = textHeight <= 0 ? heightSize : textHeight;

		// Measure the height
		int heightSizeNew;
		if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
			// Must be this size
			heightSizeNew = heightSize;
		}
		else if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
			// Can't be bigger than...
			if (this.textHeight <= heightSize) {
				// Content fits within the limit
				heightSizeNew = viewHeight;
			}
			else {
				// Content is larger, so use the limit
				heightSizeNew = heightSize;
			}
		}
		else {
			heightSizeNew = viewHeight;
		}

		// The width is always the spec's size, whatever its mode, so the text lays out at that
		// width.
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), heightSizeNew);
	}

	private void setPaths() {
		leftSide.reset();
		rightSide.reset();
		// linePos and the inner line ends use integer division. For example, with width 400,
		// textWidth 200 and padding 10, the left line runs from 0 to 90, and the right line runs
		// from 400 inward to 310.
		float linePos = mHeight / 2;
		leftSide.moveTo(0, linePos);
		leftSide.lineTo((mWidth - textWidth) / 2 - textPadding, linePos);
		rightSide.moveTo(mWidth, linePos);
		rightSide.lineTo((mWidth - textWidth)/2+textWidth+textPadding, linePos);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawPath(leftSide, linePaint);
		canvas.drawPath(rightSide, linePaint);
		if (text != null) {
			// The layout is drawn from the top-left corner, so the lines cross the text's middle
			// only when the view is as tall as the text.
			textLayout.draw(canvas);
		}
	}

	public int getTextColor() {
		return textColor;
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
		textPaint.setColor(textColor);
	}

	/**
	 * Returns the text colour, even though setColor also sets the dash colour.
	 */
	public int getColor() {
		return textColor;
	}

	/**
	 * Sets the lines and the text to one colour in a single call.
	 */
	public void setColor(int color) {
		this.dashColor = color;
		this.textColor = color;
		textPaint.setColor(color);
		linePaint.setColor(color);
		invalidate();
	}

	public int getDashColor() {
		return dashColor;
	}

	public void setDashColor(int dashColor) {
		this.dashColor = dashColor;
		linePaint.setColor(dashColor);
		invalidate();
	}

	public float getTextPadding() {
		return textPadding;
	}

	public void setTextPadding(float textPadding) {
		this.textPadding = textPadding;
		setPaths();
		invalidate();
	}

	public float getTextSize() {
		return textSize;
	}

	public void setTextSize(float textSize) {
		this.textSize = textSize;
		textPaint.setTextSize(textSize);
		setTextLayout();
		measureText();
		setPaths();
		invalidate();
	}

	public Typeface getTypeface() {
		return textPaint.getTypeface();
	}

	public void setTypeface(Typeface tf) {
		textPaint.setTypeface(tf);
		setTextLayout();
		measureText();
		setPaths();
		invalidate();
	}

	public float getLineDepth() {
		return lineDepth;
	}

	public void setLineDepth(float lineDepth) {
		this.lineDepth = lineDepth;
		linePaint.setStrokeWidth(lineDepth);
		invalidate();
	}
	public void setCustomTypeface(String fileName) {
		assetFontModule.setCustomTypeface(fileName);
	}

	public void setText(int resid) {
		setText(getResources().getString(resid));
	}

	public void setText(String text) {
		// This only hands the text over; the stored text, layout and paths change in
		// explicitSetText.
		trackingModule.setText(text, TextView.BufferType.NORMAL);
	}

	@Override
	public CharSequence getText() {
		return trackingModule.getText();
	}

	@Override
	public void explicitSetText(CharSequence text, TextView.BufferType type) {
		// Each text change re-derives the layout, the width and the line ends, in that order, and
		// then redraws.
		this.text = text;
		setTextLayout();
        measureText();
        setPaths();
        invalidate();
		
	}

	@Override
	public CharSequence explicitGetText() {

		return text;
	}

	@Override
	public void setTextTracking(float tracking) {
		trackingModule.setLetterSpacing(tracking);
	}

	@Override
	public float getTextTracking() {
		return trackingModule.getLetterSpacing();
	}

	@Override
	public void setText(CharSequence text, TextView.BufferType type) {
		trackingModule.setText(text, type);
	}
}
