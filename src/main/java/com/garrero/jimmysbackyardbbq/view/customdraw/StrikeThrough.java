/*
 * Draws a horizontal stroke across the view at three quarters of its height, which can grow in
 * from the left or retract with an animation. A float fraction of the width drives the stroke
 * length. The StrikeAnimator sets that fraction on each frame, then rebuilds the path and redraws.
 * isStruck records the target state, so repeat strike or unStrike calls are ignored.
 */
package com.garrero.jimmysbackyardbbq.view.customdraw;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.garrero.jimmysbackyardbbq.R;

public class StrikeThrough extends View {
	private Paint strikePaint;
	private Path strikePath;
	private int mWidth, mHeight;
	private boolean isStruck = false;
	private StrikeAnimator strikeAnimator;
	private float strikePercentage = .0f;
	
	public StrikeThrough(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.StrikeThrough);
        try {
        	strikePaint.setColor(a.getColor(R.styleable.StrikeThrough_st_color, 0));
        	strikePaint.setStrokeWidth(a.getDimension(R.styleable.StrikeThrough_st_width, 1));
        } finally {
            a.recycle();
        }
	}

	private void init() {
		strikePaint = new Paint();
		strikePaint.setAntiAlias(true);
		strikePaint.setStyle(Style.STROKE);
		strikeAnimator = new StrikeAnimator();
		strikePath = new Path();
	}
	
	/**
	 * A zero fraction leaves the path empty, so onDraw draws nothing. The y position is mHeight/2
	 * (integer division) plus a quarter of the height, so 15 for a height of 20.
	 */
	private void setPath() {
		strikePath.reset();
		if(strikePercentage > .0f) {
			strikePath.moveTo(0, mHeight/2 + mHeight * .25f);
			strikePath.lineTo(mWidth * strikePercentage, mHeight/2 + mHeight * 0.25f);
		}
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if(!strikePath.isEmpty()) {
			canvas.drawPath(strikePath, strikePaint);
		}
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		mWidth = w;
		mHeight = h;
		setPath();
		invalidate();
	}
	
	/**
	 * isStruck flips when the animation starts, not when it ends. reset is needed so an animation
	 * that already ran can be started again.
	 */
	public void strike(long duration) {
		if(!isStruck) {
			strikeAnimator.inverse(false);
			strikeAnimator.reset();
			strikeAnimator.setDuration(duration);
			startAnimation(strikeAnimator);
			isStruck = true;
		}
	}
	
	public void unStrike(long duration) {
		if(isStruck) {	
			strikeAnimator.inverse(true);
			strikeAnimator.reset();
			strikeAnimator.setDuration(duration);
			startAnimation(strikeAnimator);
			isStruck = false;
		}
	}
	
	/**
	 * Jumps straight to fully struck or fully clear, with no animation.
	 */
	public void setIsStriked(boolean s) {
		isStruck = s;
		if(isStruck) {
			strikePercentage = 1f;
		} else {
			strikePercentage = .0f;
		}
		setPath();
		invalidate();
	}
	
	public boolean isStruck() {
		return isStruck;
	}
	
	/**
	 * interpolatedTime runs from 0 to 1; in inverse mode the fraction goes from 1 down to 0,
	 * retracting the stroke.
	 */
	public class StrikeAnimator extends Animation {
		private boolean inverse = false;
		public void inverse(boolean i) {inverse = i;}
		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t) {
			strikePercentage = 1f * interpolatedTime;
			if(inverse) {
				strikePercentage = 1f - strikePercentage;
			}
			setPath();
			invalidate();
		}
	}
}
