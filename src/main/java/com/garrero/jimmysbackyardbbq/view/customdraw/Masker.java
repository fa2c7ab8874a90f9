/*
 * Covers its area with a color that fades horizontally, invisible at the left edge and full at the
 * right. It paints the color into an offscreen bitmap, then erases it with a white-to-transparent
 * gradient using DST_OUT before copying it onto the view. The default color has zero alpha, so
 * nothing shows until setColor is called.
 */
package com.garrero.jimmysbackyardbbq.view.customdraw;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

public class Masker extends View {
	private Canvas mCanvas;
	private Bitmap mBitmap;
	private Paint colorPaint, maskPaint;
	private LinearGradient linearGradient;
	
	private Rect mRect;
	
	private int mWidth, mHeight;
	
	public Masker(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public Masker(Context context) {
		super(context);
		init();
	}
	
	@SuppressWarnings("unused")
	public void setColor(int color) {
		// Nothing invalidates here, so the new color appears on the next draw.
		colorPaint.setColor(color);
	}

	private void init() {
		maskPaint = new Paint();
		colorPaint = new Paint();
		colorPaint.setStyle(Paint.Style.FILL);
		maskPaint.setStyle(Paint.Style.FILL);
		maskPaint.setColor(Color.TRANSPARENT);
		colorPaint.setColor(0x00ffffff);
		mCanvas = new Canvas();
	}

	private void setDimensions() {
		mBitmap = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
		mCanvas.setBitmap(mBitmap);
		
		// horizontal gradient, fully masked on the left fading to unmasked on the right
		linearGradient = new LinearGradient(0, mHeight / 2, mWidth, mHeight / 2, Color.WHITE, 0x00ffffff,
				Shader.TileMode.CLAMP);
		
		maskPaint.setShader(linearGradient);
		// DST_OUT erases the fill where the gradient is opaque: fully at x=0, not at all at
		// mWidth, linearly in between.
		maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
	}
		
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		mWidth = w;
		mHeight = h;
		mRect = new Rect(0, 0, mWidth, mHeight);
		setDimensions();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Cleared each frame so the erase acts on a fresh fill, not on what earlier frames left.
		mCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		mCanvas.drawRect(mRect, colorPaint);
		mCanvas.drawRect(mRect, maskPaint);

		// Drawing through colorPaint also applies that paint's alpha, so a half-transparent color
		// is faded once in the fill and again here.
		canvas.drawBitmap(mBitmap, 0, 0, colorPaint);
	}
}
