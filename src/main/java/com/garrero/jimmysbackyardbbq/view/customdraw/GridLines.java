/*
 * Draws a light grey grid of rows by cols cells (3 by 3 by default) whose top strip fades out.
 * onSizeChanged derives the cell sizes and has setDimensions rebuild an offscreen bitmap and
 * gradient mask. Each onDraw clears that bitmap, strokes the inner lines, erases the top with the
 * mask, then copies the bitmap onto the view. setRows and setCols recompute cell size from the
 * last known size, so their results are nonzero only after onSizeChanged has run.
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
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

public class GridLines extends View {

	/** height of the top fade, as a ratio of the view height */
	private static final float GRADIENT_RATIO = 0.16077349f;

	/* GRAPH MATH STUFF */
	private Paint gridPaint;
	private int rows = 3, cols = 3;
	private float cellWidth, cellHeight;
	private Canvas mCanvas;
	private Bitmap mBitmap;
	private Paint maskPaint;
	private LinearGradient linearGradient;
	private float gradienHeight;
	private RectF rectF;
	private int mWidth;
	private int mHeight;

	public GridLines(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public GridLines(Context context) {
		super(context);
		init();
	}

	private void init() {
		// the paint is used to draw the grid
		gridPaint = new Paint();
		gridPaint.setAntiAlias(true);
		gridPaint.setStyle(Paint.Style.STROKE);
		gridPaint.setColor(0xffc6c6c6);
		gridPaint.setStrokeWidth(1f);

		// the mask paint is used with the linear gradient on the color bitmap
		maskPaint = new Paint();
		maskPaint.setAntiAlias(true);
		maskPaint.setStyle(Paint.Style.FILL);
		
		// the canvas will combine the grid lines and the vignette mask
		mCanvas = new Canvas();
		rectF = new RectF();
	}

	@SuppressWarnings("unused")
	public void setGridColor(int color) {
		gridPaint.setColor(color);
		invalidate();
	}

	@SuppressWarnings("unused")
	public void setStrokeWidth(float strokeWidth) {
		gridPaint.setStrokeWidth(strokeWidth);
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// avoid dividing by 0
		mWidth = w == 0 ? 4 : w;
		mHeight = h == 0 ? 4 : h;
		
		// Integer division truncates: a 100 px height with 3 rows gives 33 px cells, so lines fall
		// at 33 and 66 and the last row is 34 px.
		cellHeight = mHeight / rows;
		cellWidth = mWidth / cols;
		
		setDimensions();
		invalidate();
	}

	private void setDimensions() {
		// The bitmap and gradient are rebuilt on every size change because both depend on the
		// current width and height.
		mBitmap = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
		mCanvas.setBitmap(mBitmap);

		gradienHeight = GRADIENT_RATIO * mHeight;

		// lets vertically linear gradient
		linearGradient = new LinearGradient(mWidth / 2, 0, mWidth / 2, gradienHeight, Color.WHITE, 0xffffff,
				Shader.TileMode.CLAMP);

		maskPaint.setShader(linearGradient);
		// DST_OUT removes grid pixels in proportion to the shader's alpha: opaque white at y=0
		// erases fully, the 0x00ffffff end at gradienHeight erases nothing, and CLAMP leaves
		// everything below transparent.
		maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Clearing first stops lines and mask passes from earlier frames piling up in the reused
		// bitmap.
		mCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
		// draw grid, vertical lines
		for (int col = 1; col < cols; col++) {
			// Loops run from 1 to one less than the count, so only interior lines are drawn: 3
			// columns give 2 vertical lines and no border.
			mCanvas.drawLine(col * cellWidth, 0, col * cellWidth, mHeight, gridPaint);
		}

		// draw grid, horizontal lines
		for (int row = 1; row < rows; row++) {
			mCanvas.drawLine(0, row * cellHeight, mWidth, row * cellHeight, gridPaint);
		}
		
		// draw mask rect
		rectF.set(0, 0, mWidth, gradienHeight);
		// Drawing into the private bitmap confines the erase to the grid instead of whatever lies
		// beneath the view.
		mCanvas.drawRect(rectF, maskPaint);
		
		canvas.drawBitmap(mBitmap, 0, 0, gridPaint);
	}

	public float getCellWidth() {
		return cellWidth;
	}

	public float getCellHeight() {
		return cellHeight;
	}

	@SuppressWarnings("unused")
	public int getRows() {
    	return rows;
    }

	public void setRows(int rows) {
    	this.rows = rows;
    	// rows must be nonzero; before any size is known mHeight is 0, so the cell height stays 0
    	// until onSizeChanged runs.
    	cellHeight = mHeight / rows;
    	invalidate();
    }

	@SuppressWarnings("unused")
	public int getCols() {
    	return cols;
    }

	public void setCols(int cols) {
    	this.cols = cols;
    	cellWidth = mWidth / cols;
    	invalidate();
    }
}
