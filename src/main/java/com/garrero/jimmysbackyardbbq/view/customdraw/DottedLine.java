/*
 * Draws one of two lines: a vertical column of five filled dots, or a horizontal row of short
 * round-capped dashes along the vertical middle. The orientation and colour are read once from
 * attributes in the constructor, and setup fixes the paint style to match. onSizeChanged rebuilds
 * the path for the new size.
 */
package com.garrero.jimmysbackyardbbq.view.customdraw;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.garrero.jimmysbackyardbbq.R;
import com.garrero.jimmysbackyardbbq.controller.GarreRoApplication;

public class DottedLine extends View {
	private static final float NUM_DOTS = 5.0f;
	private static final float DOTS_PAD_RATIO = 0.15130435f;
	private static final int DEFAULT_STROKE_WIDTH = 2;
	private static final int DEFAULT_WIDTH = 2;

	private Path path;
	private Paint paint;
	float mWidth, mHeight;
	private static final int DEFAULT_SPACING = 15;

	int color;
	Orientation orientation = Orientation.VERTICAL;
	private float strokeWidth = DEFAULT_STROKE_WIDTH;

	public DottedLine(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DottedLine, 0, 0);
		try {
			// If no colour is set, 0x00000000 is used, which draws nothing visible.
			color = a.getColor(R.styleable.DottedLine_color, 0x00000000);
			String orient = a.getString(R.styleable.DottedLine_orientation);
			if(orient!=null){
			// The attribute is upper-cased with the app locale and trimmed before valueOf. If no
			// attribute is given, the line stays vertical.
			orientation = Orientation.valueOf(orient.toUpperCase(GarreRoApplication.getLocale()).trim());
			}
			
		} finally {
			a.recycle();
		}
		setup();

	}

	private void init() {
		path = new Path();
		paint = new Paint();

	}

	private void setup() {
		paint.setColor(color);
		if(orientation== Orientation.HORIZONTAL){
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeWidth(strokeWidth);
		// Each dash is 2 px long with a 15 px gap after it. The round caps add half the stroke
		// width to each end.
		paint.setPathEffect(new DashPathEffect(new float[] { DEFAULT_WIDTH, DEFAULT_SPACING }, 0));
		}else{
			paint.setStyle(Paint.Style.FILL);
		}
		
	}

	@Override
	protected void onDraw(Canvas canvas) {

		super.onDraw(canvas);
		canvas.drawPath(path, paint);

	}

	@Override
	protected void onSizeChanged(int xNew, int yNew, int xOld, int yOld) {
		super.onSizeChanged(xNew, yNew, xOld, yOld);
		mWidth = xNew;
		mHeight = yNew;
		setPath();
		invalidate();
	}


	private void setPath() {
		path.reset();
		if(orientation==Orientation.VERTICAL){
			float mid  = mWidth/2;
			float y = mHeight* DOTS_PAD_RATIO;
			float radius =   1.15f*strokeWidth;
			float gap =  2.0f * radius;
			// The dots are spread so that the first sits at mHeight × DOTS_PAD_RATIO. The last
			// centre sits one gap above the same distance from the bottom. For height 200 with
			// stroke 2: y = 30.26, radius = 2.3, gap = 4.6, incY = 33.72, giving centres at 30.26,
			// 63.98, 97.70, 131.42 and 165.14.
			float incY = (mHeight - y * 2 - NUM_DOTS * gap) / (NUM_DOTS-1) + gap;
			path.reset();
			for (int i = 0 ; i < NUM_DOTS; i ++) {
				path.addCircle(mid, y, radius, Path.Direction.CW);
				y += incY;	
			}

		
		}else{
		float mid  = mHeight/2;
		path.moveTo(0, mid);
		path.lineTo(mWidth, mid);
		}
	}
	private enum Orientation {
	    VERTICAL,HORIZONTAL
	}
	

}
