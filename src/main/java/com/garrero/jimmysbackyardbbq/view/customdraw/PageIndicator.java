/*
 * Draws a horizontal row of equal dots, filling the one at activeDot with activeColor and the rest
 * with inactiveColor. Dot radius and spacing are fractions of the screen height computed in init,
 * and onMeasure sizes the view to fit exactly totalNoOfDots dots, so changing the count requests a
 * new layout.
 */
package com.garrero.jimmysbackyardbbq.view.customdraw;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;

import com.garrero.jimmysbackyardbbq.R;
import com.garrero.jimmysbackyardbbq.util.DisplayUtil;

public class PageIndicator extends View{

	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float x, radius;
	private int activeDot, totalNoOfDots, activeColor, inactiveColor, mHeight, mWidth;
	private float horizontalSpace = 5;
	/**
	 * Multiplied by the screen height: on a 1600px-tall screen spacing is 17px and the radius
	 * 7.4px.
	 */
	private static final float SPACING_RATIO = 0.010625f;
	private static final float RADIUS_RATIO = 0.004625f;
	
	
	public PageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		x = 0;
		TypedArray custAttrs = context.obtainStyledAttributes(attrs, R.styleable.PageIndicator);
		try {
			activeColor = custAttrs.getColor(R.styleable.PageIndicator_pi_activeColor, 0xFF);
			inactiveColor = custAttrs.getColor(R.styleable.PageIndicator_pi_inactiveColor, 0x00);
		}
		finally {
			custAttrs.recycle();
		}
		
		init();
	}

	/**
	 * Without attributes both colors stay 0 until set.
	 */
	public PageIndicator(Context context) {
		super(context);
		
		init();
	}

	/**
	 * Dynamically set up the padding and radius for this page indicator 
	 */
	private void init() {
		Point screenSize = DisplayUtil.getScreenSize();
		radius = RADIUS_RATIO * screenSize.y;
		horizontalSpace = SPACING_RATIO * screenSize.y;
	}
	
	public int getTotalNoOfDots() {
		return totalNoOfDots;
	}



	public void setTotalNoOfDots(int totalNoOfDots) {
		this.totalNoOfDots = totalNoOfDots;
		requestLayout();
		invalidate();
	}



	public int getActiveDot() {
		return activeDot;
	}



	public void setActiveDot(int activeDot) {	
		this.activeDot = activeDot;
		invalidate();
	}

	

	public float getHorizontalSpace() {
		return horizontalSpace;
	}



	public void setHorizontalSpace(float horizontalSpace) {
		this.horizontalSpace = horizontalSpace;
		invalidate();
	}



	public float getRadius() {
		return radius;
	}



	public void setRadius(float radius) {
		this.radius = radius;
		invalidate();
	}



	public int getActiveColor() {
		return activeColor;
	}



	public void setActiveColor(int activeColor) {
		this.activeColor = activeColor;
		invalidate();
	}



	public int getInactiveColor() {
		return inactiveColor;
	}



	public void setInactiveColor(int inactiveColor) {
		this.inactiveColor = inactiveColor;
		invalidate();
	}


	@Override
	protected void onDraw(Canvas canvas) {
		drawDot(canvas);
		super.onDraw(canvas);

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The computed size replaces whatever super measured, so the parent's width and height
		// specs are not applied. Example: radius 7.4, spacing 17 and three dots give width
		// round(44.4 + 34) = 78 and height 15.
		mHeight = Math.round(radius*2);
		mWidth = Math.round(radius*2 * totalNoOfDots + ((totalNoOfDots-1)*horizontalSpace));
		setMeasuredDimension(mWidth, mHeight);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		
		// Keeps the actual laid-out size so the dots are centered on the real height.
		this.mHeight = h;
		this.mWidth = w;
	}

	private void drawDot(Canvas canvas){
		// The first dot's left edge touches x = 0 and each later center is one diameter plus the
		// spacing further right; an activeDot outside 0..totalNoOfDots-1 leaves every dot
		// inactive.
		x = radius;
				
		for (int i = 0; i < totalNoOfDots; i++) {
			if(i == activeDot){
				paint.setColor(activeColor);		
				canvas.drawCircle(x, mHeight/2, radius, paint);
			}else{
				paint.setColor(inactiveColor);		
				canvas.drawCircle(x, mHeight/2, radius, paint);
			}
			x = x + (radius*2) + horizontalSpace;
		}
	}

}
