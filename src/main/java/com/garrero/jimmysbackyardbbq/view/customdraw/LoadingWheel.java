/*
 * Draws a 285-degree round-capped arc into an offscreen bitmap, then erases a gradient-shaped
 * strip at its start so the arc fades into a tail, and copies the bitmap to the screen each frame.
 * onMeasure picks a size from the screen width unless the parent fixes one. onSizeChanged then
 * rebuilds the stroke, bitmap, gradient mask and path, so onDraw needs it to have run first.
 * rotate spins the whole view through a repeating rotation animator, stopRotating cancels it, and
 * fadeOut animates alpha to zero and then calls back.
 */
package com.garrero.jimmysbackyardbbq.view.customdraw;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.garrero.jimmysbackyardbbq.R;
import com.garrero.jimmysbackyardbbq.util.DisplayUtil;
import com.garrero.jimmysbackyardbbq.util.SimpleCallback;
import com.garrero.jimmysbackyardbbq.util.animation.AnimUtil;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;

public class LoadingWheel extends View {

	/** ratio of the with of the display that will determine the view's width */
	public static final float RADIUS_RATIO = 0.1171875f;
	/** ratio of the with of the display that will determine the arc's stoke width */
	public static final float STROKE_RATIO = 100f / 600f;
	/** color of the arc */
	public static final int COLOR = Color.WHITE;
	/** ratio of tail of strip */
	public static final float GRADIENT_RATIO = 0.35f;

	/** the time it takes for the arc to return back to its original position */
	private static final long SPIN_TIME = 600;
	/** delay before the arc starts to spin */
	private static final long SPIN_DELAY = 50;
	/**
	 * Values above one make each turn slow down more sharply toward its end.
	 */
	private static final float SPIN_DECELERATE_FACTOR = 1.5f;

	private Point screenSize;	// screen size in pixels
	
	private Canvas mCanvas;
	private Bitmap mBitmap;
	private Paint paint;
	private LinearGradient linearGradient;
	private Paint maskPaint;

	private Path path;
	private RectF rectF;
	private int stroke;
	
	private ObjectAnimator animator;

	
	/**
	 * Vertical length of the fade mask, as a fraction of the view height.
	 */
	private float gradienHeight;

	private int mWidth;

	private int mHeight;
	
	/**
	 * The arcColor attribute overrides the white default; the path is built later, when
	 * onSizeChanged runs.
	 */
	public LoadingWheel(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LoadingWheel);
		try {
			paint.setColor(a.getColor(R.styleable.LoadingWheel_arcColor, COLOR));
		} finally {
			a.recycle();
		}
	}

	public LoadingWheel(Context context) {
		super(context);
		init();
		setPath();
	}

	private void init() {
		screenSize = DisplayUtil.getScreenSize();
		paint = new Paint();
		paint.setAntiAlias(true);
		
		path = new Path();
		rectF = new RectF();
		
		mCanvas = new Canvas();
		maskPaint = new Paint();
		
		// stroke width from the screen width
		stroke = (int) (screenSize.x * STROKE_RATIO);

		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(COLOR);
		paint.setStrokeWidth(stroke);
		paint.setStrokeCap(Paint.Cap.ROUND);
	}

	private void setDimensions() {
		stroke = Math.round(mWidth * STROKE_RATIO);
		paint.setStrokeWidth(stroke);
		
		// A new bitmap is made on each size change so the offscreen canvas always matches the
		// view.
		mBitmap = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
		mCanvas.setBitmap(mBitmap);
		
		gradienHeight = GRADIENT_RATIO * mHeight;
		
		// The gradient runs down the arc's start at the right edge, from just above centre to half
		// the gradient height below it, going from opaque to transparent; for a 150 px view,
		// stroke is 25, so it runs from y 63 to y 101.25.
		linearGradient = new LinearGradient(mWidth - (stroke / 2), (mHeight/2) - (stroke/2),
				mWidth - (stroke / 2), (mHeight/2) + (gradienHeight/2),
				COLOR, Color.WHITE & 0x00ffffff, Shader.TileMode.CLAMP);
		
		maskPaint.setShader(linearGradient);
		// DST_OUT erases the arc where the mask is opaque, so the arc's start vanishes and
		// reappears gradually further down.
		maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
		setPath();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Zero sizes become 1 because Bitmap.createBitmap rejects zero width or height.
		mWidth = (w == 0) ? 1 : w;
		mHeight = (h == 0) ? 1 : h;
		setDimensions();
	}

	private void setPath() {
		path.reset();
		// Insetting by half the stroke keeps the thick stroke inside the view bounds.
		rectF.set(stroke / 2 + 0, stroke / 2 + 0, mWidth - (stroke / 2), mHeight - (stroke / 2));
		// Zero degrees is the 3 o'clock point and the sweep runs clockwise, leaving a 75-degree
		// gap.
		path.addArc(rectF, 0f, 285f);
		invalidate();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		// Clears last frame's pixels before redrawing.
		mCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		
		mCanvas.drawPath(path, paint);
		// The mask spans two strokes in from the right edge and the same vertical range as the
		// gradient.
		rectF.set(mWidth - (stroke * 2) , (mHeight/2)-(stroke/2), mWidth, (mHeight/2) + (gradienHeight/2));
		
	    mCanvas.drawRect(rectF, maskPaint);
		
		canvas.drawBitmap(mBitmap, 0, 0, paint);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// Default diameter is twice the ratio times screen width, e.g. 253 px on a 1080 px screen;
		// UNSPECIFIED specs keep it.
		mWidth = (int) (RADIUS_RATIO * screenSize.x * 2);
		mHeight = mWidth;

		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);

		switch (widthMode) {
		case MeasureSpec.AT_MOST:
			mWidth = Math.min(mWidth, widthSize);
			break;
		case MeasureSpec.EXACTLY:
			mWidth = widthSize;
			break;
		}

		switch (heightMode) {
		case MeasureSpec.AT_MOST:
			mHeight = Math.min(mHeight, heightSize);
			break;
		case MeasureSpec.EXACTLY:
			mHeight = heightSize;
			break;
		}

		setMeasuredDimension(mWidth, mHeight);
	}
	
	public void rotate() {		
		// Restores visibility in case an earlier fadeOut left alpha at zero.
		setAlpha(1.0f);
		
		// Animates the view's own rotation property, so the whole bitmap spins.
		animator = ObjectAnimator.ofFloat(this, "rotation", 0, 360);
		animator.setInterpolator(new DecelerateInterpolator(SPIN_DECELERATE_FACTOR));
		animator.setDuration(SPIN_TIME);
		animator.setRepeatCount(ValueAnimator.INFINITE);
		animator.setStartDelay(SPIN_DELAY);
		animator.start();
			
	}

	public void stopRotating() {
		if (animator != null) {
			// Cancel leaves the view at whatever angle it had reached.
			animator.cancel();
		}
	}

	public void fadeOut(long duration, final SimpleCallback onComplete) {
		// A cancelled fade also reaches onAnimationEnd, so the callback runs then as well.
		AnimUtil.animateAlpha(this, 0f, duration).addListener(new Animator.AnimatorListener() {
			public void onAnimationCancel(Animator animation) {
			}
			public void onAnimationRepeat(Animator animation) {
			}
			public void onAnimationStart(Animator animation) {
			}
			public void onAnimationEnd(Animator animation) {
				if (onComplete != null) {
					onComplete.call();
				}
			}
		});
	}
}
