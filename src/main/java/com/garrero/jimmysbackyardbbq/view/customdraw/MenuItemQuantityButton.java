/*
 * Draws a circular button with centered text, filled in a normal or selected color and ringed by
 * two border strokes only while unselected. Geometry lives in three Paths rebuilt from the view
 * size, and colors live in four Paints that setPaints loads from the selection state. Changes to
 * text, size or typeface remeasure the text height, which places the baseline. A touch on an
 * unselected button shows the selected colors until release.
 */
package com.garrero.jimmysbackyardbbq.view.customdraw;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.garrero.jimmysbackyardbbq.R;
import com.garrero.jimmysbackyardbbq.util.TactileUtil;
import com.garrero.jimmysbackyardbbq.view.extension.AssetFontExtension;
import com.garrero.jimmysbackyardbbq.view.extension.AssetFontModule;
import com.garrero.jimmysbackyardbbq.view.extension.TextSizeable;

public class MenuItemQuantityButton extends View implements AssetFontExtension, TextSizeable{
	private AssetFontModule assetFontModule = new AssetFontModule(this);
	
	//Default Values
	public static final String MEASURE_CHAR = "M";
	/**
	 * Picks which color pair setPaints applies and whether onDraw draws the border rings.
	 */
	private boolean isSelected = false;
	/**
	 * Pixel height of the current text's bounds, used to place the baseline so the text sits
	 * roughly centered.
	 */
	private int mTextHeight;
	
	//Layout Fields
	private float mWidth, mHeight;
	
	//Colors
	private int textColor, selectedTextColor;
	private int bgColor, selectedBgColor;
	private int outerBorderColor, innerBorderColor;
	
	//Text Characteristics
	private String text;
	private float textSize;
	
	//Painters
	private Paint textPaint, circlePaint;
	private Paint circleOuterBorderPaint, circleInnerBorderPaint;
	
	//Drawers
	private Path circlePath;
	private Path circleOuterBorderPath, circleInnerBorderPath;
	private float outerBorderDepth, innerBorderDepth;
	
	//Special Cases
	private boolean offsetText;

	
	public MenuItemQuantityButton(Context context, AttributeSet attrs){
		super(context, attrs);
		// init runs before attributes are read so the paints and paths exist for setCustomTypeface
		// and the calls after the block.
		init();
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MenuItemQuantityButton, 0, 0);

		try {
			// Missing text becomes an empty string; text must stay non-null since measureText
			// calls text.length().
			text = a.hasValue(R.styleable.MenuItemQuantityButton_qb_j_text) ? a.getString(R.styleable.MenuItemQuantityButton_qb_j_text) : "";
			textColor = a.getColor(R.styleable.MenuItemQuantityButton_qb_k_textColor, 0x00000000);
			textSize = a.getDimension(R.styleable.MenuItemQuantityButton_qb_m_textSize, 0);
			bgColor = a.getColor(R.styleable.MenuItemQuantityButton_qb_b_bgColor, 0x00000000);
			innerBorderColor = a.getColor(R.styleable.MenuItemQuantityButton_qb_c_innerBorderColor, 0x00000000);
			outerBorderColor = a.getColor(R.styleable.MenuItemQuantityButton_qb_f_outerBorderColor, 0x00000000);
			selectedTextColor = a.getColor(R.styleable.MenuItemQuantityButton_qb_i_selectedTextColor, 0x00000000);
			selectedBgColor = a.getColor(R.styleable.MenuItemQuantityButton_qb_h_selectedBgColor, 0x00000000);
			isSelected = a.getBoolean(R.styleable.MenuItemQuantityButton_qb_e_isSelected, false);
			innerBorderDepth = a.getDimension(R.styleable.MenuItemQuantityButton_qb_d_innerBorderDepth, 0);
			outerBorderDepth = a.getDimension(R.styleable.MenuItemQuantityButton_qb_g_outerBorderDepth, 0);
			setCustomTypeface(a.getString(R.styleable.MenuItemQuantityButton_qb_a_font));
		} finally {
			a.recycle();
		}
		
		/** setTextSize before calculating font bounds */
		textPaint.setTextSize(textSize);
		setPaints();
		measureText();
		setPaths();
	}
	
/////////////////////////////////
// Initialization and Drawing //
/////////////////////////////////
	
	private void init(){
		textPaint = new Paint();
		circlePaint = new Paint();
		circleInnerBorderPaint = new Paint();
		circleOuterBorderPaint = new Paint();
		
		textPaint.setAntiAlias(true);
		circlePaint.setAntiAlias(true);
		circleInnerBorderPaint.setAntiAlias(true);
		circleOuterBorderPaint.setAntiAlias(true);
		
		circlePath = new Path();
		circleInnerBorderPath = new Path();
		circleOuterBorderPath = new Path();
		
		circlePaint.setStyle(Paint.Style.FILL_AND_STROKE);
		circleInnerBorderPaint.setStyle(Paint.Style.STROKE);
		circleOuterBorderPaint.setStyle(Paint.Style.STROKE);
		
		textPaint.setTextAlign(Paint.Align.CENTER);
	}
	
	private void setPaints(){
		circleOuterBorderPaint.setColor(outerBorderColor);
		circleInnerBorderPaint.setColor(innerBorderColor);
		circleOuterBorderPaint.setStrokeWidth(outerBorderDepth);
		circleInnerBorderPaint.setStrokeWidth(innerBorderDepth);
		
		if (!isSelected){
			textPaint.setColor(textColor);
			circlePaint.setColor(bgColor);
		} else {
			textPaint.setColor(selectedTextColor);
			circlePaint.setColor(selectedBgColor);
		}
		
	}
	
	private void measureText(){
		Rect textMetrics = new Rect();
		textPaint.getTextBounds(MEASURE_CHAR, 0, MEASURE_CHAR.length(), textMetrics);
		textPaint.getTextBounds(text, 0, text.length(), textMetrics);
		// mTextHeight comes from the bounds of text at the paint's current size and typeface.
		mTextHeight = textMetrics.height();
	}
	
	
	private void setPaths(){
		circlePath.reset();
		circleInnerBorderPath.reset();
		circleOuterBorderPath.reset();
		
		float outterRadius = mWidth/2;
		// Radii depend only on width: with width 100, outer depth 4 and inner depth 2, the outer
		// ring's stroke is centered at 48 (covering 46–50) and the inner at 45 (44–46), so the
		// rings touch just inside the fill's edge.
		float innerRadius = outterRadius - (outerBorderDepth/2) - (innerBorderDepth/2) - (outerBorderDepth/2);

		circlePath.addCircle(mWidth/2, mHeight/2, outterRadius, Path.Direction.CW);
		circleInnerBorderPath.addCircle(mWidth/2, mHeight/2, innerRadius, Path.Direction.CW);
		// Centering the stroke half its depth inside the edge keeps the outer ring within the
		// circle.
		circleOuterBorderPath.addCircle(mWidth/2, mHeight/2, outterRadius - outerBorderDepth/2 , Path.Direction.CW);
	}
	
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		canvas.drawPath(circlePath, circlePaint);
		// A selected button shows only the filled circle.
		if (!isSelected){
			canvas.drawPath(circleOuterBorderPath, circleOuterBorderPaint);
			canvas.drawPath(circleInnerBorderPath, circleInnerBorderPaint);
		}
		
		// drawText's y is the baseline and x is the center because of Align.CENTER; e.g. height 80
		// and text height 20 put the baseline at 50. offsetText moves it down a further sixth of
		// the font descent.
		if (offsetText) {
			canvas.drawText(text, mWidth / 2, mHeight / 2 + mTextHeight / 2 + textPaint.descent() / 6, textPaint);	
		} else {
			canvas.drawText(text, mWidth / 2, mHeight / 2 + mTextHeight / 2, textPaint);
		}
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		// Until the first layout both sizes are 0, so paths built in the constructor are zero-size
		// circles; this rebuild gives them their real dimensions.
		mWidth = w;
		mHeight = h;
		
		setPaths();
		invalidate();
	}
	
	
////////////////////
// Custom Setters //
///////////////////	
	@Override
	public void setTypeface(Typeface typeface){
		textPaint.setTypeface(typeface);
		// Glyph bounds depend on the typeface, so the text height is remeasured.
		measureText();
		setPaths();
		invalidate();
	}
	
	public void setIsSelected(boolean isSelected){
		this.isSelected = isSelected;
		// Only colors change; the path geometry serves both states.
		setPaints();
		
		invalidate();
	}
	
	public boolean getQB_Selected(){
		return this.isSelected;
	}
	
	/**
	 * Returns 0 before the first layout.
	 */
	public float getQBWidth(){
		return mWidth;
	}
	
	public void setText(String text){
		this.text = text;
		measureText();
		setPaths();
		invalidate();
	}
	
	public String getText() {
		return text;
	}

	@Override
	public void setCustomTypeface(String face){
		assetFontModule.setCustomTypeface(face);
	}
	
	@Override
	public void setTextSize(float textSize) {
		this.textPaint.setTextSize(textSize);
		measureText();
		setPaths();
		invalidate();
	}

	@Override
	public  boolean onTouchEvent(MotionEvent event){
		//Change color when not selected
		if (!isSelected){
			// Pressing shows the selected colors as feedback; release or cancel restores the
			// unselected ones, while a selected button's colors are left alone.
			if (event.getAction() == MotionEvent.ACTION_DOWN){
				textPaint.setColor(selectedTextColor);
				circlePaint.setColor(selectedBgColor);
				invalidate();
			} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction()== MotionEvent.ACTION_CANCEL){
				textPaint.setColor(textColor);
				circlePaint.setColor(bgColor);
				invalidate();
			} 
		}
		TactileUtil.clickIfValid(this, event);
		// Returning true claims the gesture, so the view keeps receiving the later UP and CANCEL
		// events that restore the colors.
		return true;
	}
	
	
	public void offsetText(boolean offsetText) {
		// No invalidate here, so the change appears at the next redraw.
		this.offsetText = offsetText;
	}
	
}
