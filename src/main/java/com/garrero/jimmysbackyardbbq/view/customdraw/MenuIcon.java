/*
 * Draws a menu icon as horizontal stroked lines spaced down the view, kept in one Path that is
 * rebuilt when the size or stroke width changes and painted with a single drawPath. Color and
 * stroke width come from XML attributes or setters. The TactileTextExtension methods map text
 * color onto the line color, so callers using that interface recolor the lines.
 */
package com.garrero.jimmysbackyardbbq.view.customdraw;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.garrero.jimmysbackyardbbq.R;
import com.garrero.jimmysbackyardbbq.view.extension.TactileTextExtension;
import com.garrero.jimmysbackyardbbq.view.extension.TactileTextModule;

public class MenuIcon extends View implements TactileTextExtension{
	private Paint paint;
	private Path path;
	private float strokeWidth;
	private int color;
	private int mWidth, mHeight;

	public MenuIcon(Context context) {
		super(context);
		init();
	}

	public MenuIcon(Context context, AttributeSet attrs){
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MenuIcon, 0, 0);
		try {
			strokeWidth = a.getDimension(R.styleable.MenuIcon_mi_strokeWidth, 10f);
			color = a.getColor(R.styleable.MenuIcon_mi_color, 0x00000000);
		} finally {
			a.recycle();
		}
		init();
	}

	
////////////////////
// Initialization //
////////////////////
	
	private void init(){
		paint = new Paint();
		path = new Path();
		// The module field initializer runs before any constructor body, so it is already non-null
		// here. The idle color is the color read from attributes, or transparent when none was
		// given.
		tactileTextModule.setTactileColor(getResources().getColor(R.color.app_color));
		tactileTextModule.setIdleColor(getColor());
		setPaint();
	}
	
//////////////////////////////
// Path Calculation Methods //
//////////////////////////////
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		
		mWidth = w;
		mHeight = h;
		
		setPath();
		invalidate();
	}
	
	private void setPaint(){
		paint.setColor(color);
		paint.setStrokeWidth(strokeWidth);
		paint.setStyle(Paint.Style.STROKE);
		// Square caps extend each line half a stroke past its ends, which is why setPath insets
		// both ends by the full stroke width.
		paint.setStrokeCap(Paint.Cap.SQUARE);
	}
	
	private void setPath(){
		path.reset();
		float left = 0 + strokeWidth, right = mWidth - strokeWidth, h = mHeight - (strokeWidth);
		// Lines start half a stroke down and step by half the remaining height; e.g. height 60 and
		// stroke 10 give h = 50 and lines at y = 5, 30, 55. The h > 0 check also keeps the loop
		// from never advancing when the stroke fills the height.
		for (float i = strokeWidth/2; i < mHeight && h > 0; i += (h/2)){
			path.moveTo(left, i);
			path.lineTo(right, i);
		}	
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawPath(path, paint);
	}
	
////////////////////
// Custom Getters //
////////////////////
	public float getStrokeWidth() {
		return strokeWidth;
	}

	public void setStrokeWidth(float strokeWidth) {
		this.strokeWidth = strokeWidth;
		paint.setStrokeWidth(strokeWidth);
		// Stroke width feeds the insets and spacing, so the path is rebuilt, not just the paint.
		setPath();
		invalidate();
	};
	
	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
		setPaint();
		invalidate();
	};
	
	public void setColor(ColorStateList color) {
		// Only the default color is taken; state-dependent colors are ignored.
		this.color = color.getDefaultColor();
		setPaint();
		invalidate();
	};
	

////////////////////////
// TextColor Settings //
////////////////////////
	private TactileTextModule tactileTextModule = new TactileTextModule(this);

	@Override
	public void setTextColor(int color) {
		setColor(color);
	}

	@Override
	public int getTextColor() {
		return getColor();
	}

	@Override
	public TactileTextModule getTactileTextModule() {
		return tactileTextModule;
	}
	
	
}
