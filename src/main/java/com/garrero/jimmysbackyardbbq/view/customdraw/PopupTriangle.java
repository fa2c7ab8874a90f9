/*
 * Draws a filled, anti-aliased triangle whose three corners come from layout attributes, scaled to
 * the view's current size. The constructor reads each corner as a pair of fractions of width and
 * height, plus a fill color. onSizeChanged rebuilds the path from those fractions whenever the
 * size changes, and draw paints that path.
 */
package com.garrero.jimmysbackyardbbq.view.customdraw;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.garrero.jimmysbackyardbbq.R;

public class PopupTriangle extends View {
	private Paint paint;
	private Path path;
	private float mWidth, mHeight;
	private float[] coord1 = new float[2];
	private float[] coord2 = new float[2];
	private float[] coord3 = new float[2];
	
	public PopupTriangle(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
		
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PopupTriangle);
        try {
        	parseCoord(a.getString(R.styleable.PopupTriangle_tri_coord1), coord1);
        	parseCoord(a.getString(R.styleable.PopupTriangle_tri_coord2), coord2);
        	parseCoord(a.getString(R.styleable.PopupTriangle_tri_coord3), coord3);
        	paint.setColor(a.getColor(R.styleable.PopupTriangle_tri_color, 0));
        } finally {
            a.recycle();
        }
	}

	/**
	 * Parses "x,y" into the first two slots of coordArray, so "0.5,1" gives {0.5, 1}. A null
	 * string or one with fewer than two comma-separated parts leaves the array at its default
	 * zeros, and any parts after the second are ignored.
	 */
	private void parseCoord(String c, float[] coordArray) {
		if(c != null) {
			String[] s = c.split(",");
			if(s.length >= 2) {
				for(int i = 0; i < 2; i++) { 
					coordArray[i] = Float.parseFloat(s[i]);
				}
			}
		}
	}
	private void init() {
		path = new Path();
		paint = new Paint();
		paint.setAntiAlias(true);
	}

	/**
	 * The path is built here rather than in the constructor because it depends on the laid-out
	 * size.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		mWidth = w;
		mHeight = h;
		setupPath();
		super.onSizeChanged(w, h, oldw, oldh);
	}
	
	/**
	 * Each corner is a fraction times the size: on a 100x40 view, corner (0.5,1) lands at (50,40).
	 */
	private void setupPath() {
		path.reset();
		path.moveTo(mWidth * coord1[0], mHeight * coord1[1]);
		path.lineTo(mWidth * coord2[0], mHeight * coord2[1]);
		path.lineTo(mWidth * coord3[0], mHeight * coord3[1]);
		path.close();
	}
	
	/**
	 * The triangle is painted after super.draw, so it sits on top of the view's background.
	 */
	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		canvas.drawPath(path, paint);
	}
	
	
	
	
}
