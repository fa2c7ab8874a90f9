/*
 * Draws a horizontal divider whose edge is a wave, optionally with a stroked trim line along that
 * wave. The constructor reads the colours, wave count, orientation and trim settings from XML.
 * onSizeChanged then builds the paints and two paths: a filled shape and a trim curve that follows
 * its wavy edge. For TOP orientation both paths are rotated 180° about the view centre. onDraw
 * draws the fill and the trim according to the drawBg and drawTrim flags, and the setters rebuild
 * the paint or the path before invalidating.
 */
package com.garrero.jimmysbackyardbbq.view.customdraw;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.garrero.jimmysbackyardbbq.R;

import java.util.Locale;

public class WavyDivider extends View {

    private int color;
    /**
     * Number of wave segments across the width. The path loop draws one more than this so the wave
     * reaches past the left edge.
     */
    private int frequency = 10;
    private int trimColor;
    private float trimWidth;
    private boolean drawBg = true;
    private boolean drawTrim = false;
    private Orientation orientation = Orientation.BOTTOM;

    private Paint paint;
    private Matrix matrix;
    private Path path;
    private int mWidth;
    private float mHeight;
    private Paint trimPaint;
    private Path trimPath;

    public WavyDivider(Context context) {
        super(context);
        init();
    }

    public WavyDivider(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.WavyDivider, 0, 0);

        try {
            color = a.getColor(R.styleable.WavyDivider_wd_color, 0x000000);
            frequency = a.getInt(R.styleable.WavyDivider_wd_frequency, 10);
            String orientation = a.getString(R.styleable.WavyDivider_wd_orientation);
            if (orientation != null) {
                // Enum.valueOf throws IllegalArgumentException for any value other than TOP or
                // BOTTOM after trimming and upper-casing.
                this.orientation = Orientation.valueOf(orientation.trim().toUpperCase(Locale.US));
            }
            drawTrim = a.getBoolean(R.styleable.WavyDivider_wd_drawTrim, false);
            drawBg = a.getBoolean(R.styleable.WavyDivider_wd_drawBg, true);
            trimWidth = a.getDimension(R.styleable.WavyDivider_wd_trimWidth, 1f);
            trimColor = a.getColor(R.styleable.WavyDivider_wd_trimColor, 0);
        } finally {
            a.recycle();
        }

        init();
    }

    private void init() {
        paint = new Paint();
        matrix = new Matrix();
        path = new Path();
        trimPaint = new Paint();
        trimPath = new Path();
    }

    @Override
    protected void onSizeChanged(int w, int h, int preW, int preH) {
        super.onSizeChanged(w, h, preW, preH);
        mWidth = w;
        mHeight = h;
        // Both are built here because the paths need the size. The paint is built here too, so
        // colours read from XML take effect before the first draw.
        setPaint();
        setPath();
    }

    private void setPaint() {
        this.paint.setColor(color);
        this.paint.setStyle(Paint.Style.FILL_AND_STROKE);
        this.paint.setAntiAlias(true);

        this.trimPaint.setColor(trimColor);
        this.trimPaint.setStyle(Paint.Style.STROKE);
        this.trimPaint.setAntiAlias(true);

        this.trimPaint.setStrokeWidth(this.trimWidth);
    }

    private void setPath() {
        // For a height of 100 the wave swings between control points at y 30 and 90 around a
        // centre line at 60, and 90 to 100 stays empty below the lowest point.
        float d = mHeight * 0.3f;
        float fromY = d;
        float midY = 2 * d;
        float toY = d * 3;
        float x2 = mWidth;
        // mWidth is an int, so the division truncates: 1005 px with frequency 10 gives 100. The
        // extra loop pass keeps the covered width of (frequency+1) * segmentWidth, here 1100, at
        // least the full width.
        float segmentWidth = mWidth / Math.max(frequency, 1);   // a frequency of 0 draws one wave across the width

        float quarterWidth = segmentWidth / 4;
        float x1 = x2 - segmentWidth;

        // Y values for the trim Path, shifted up by half its stroke width
        float trimFromY = fromY - trimWidth / 2;
        float trimMidY = midY - trimWidth / 2;
        float trimToY = toY - trimWidth / 2;

        trimPath.reset();
        path.reset();
        path.moveTo(0, 0);
        path.lineTo(x2, 0);
        path.lineTo(x2, midY);
        trimPath.moveTo(x2, trimMidY);
        // Each pass adds one cubic from x2 to x1 that starts and ends on midY. The toggle bends
        // the curves alternately down and up, and the last curve ends left of x 0.
        boolean toggle = true;
        // Waves are drawn from right to left, alternating down and up
        for (int i = 0; i <= frequency; i++) {
            if (toggle) {
                // With both control points at toY, the curve's middle lies at midY + 0.75 * (toY -
                // midY), so a height of 100 gives a low point at 82.5.
                path.cubicTo(x2 - quarterWidth, toY, x1 + quarterWidth, toY, x1, midY);
                trimPath.cubicTo(x2 - quarterWidth, trimToY, x1 + quarterWidth, trimToY, x1, trimMidY);
            } else {
                path.cubicTo(x2 - quarterWidth, fromY, x1 + quarterWidth, fromY, x1, midY);
                trimPath.cubicTo(x2 - quarterWidth, trimFromY, x1 + quarterWidth, trimFromY, x1, trimMidY);
            }
            x2 = x1;
            x1 = x1 - segmentWidth;
            toggle = !toggle;
        }
        // Closes from the wave's left end back to (0, 0). The fill therefore covers the area from
        // the top edge down to the wave.
        path.close();
        if (orientation == Orientation.TOP) {
            matrix.reset();
            // Rotating 180° about the centre moves the fill to the bottom edge with the wave
            // facing upward; the trim is rotated the same way so it stays on the edge.
            matrix.setRotate(180, mWidth / 2, mHeight / 2);
            path.transform(matrix);
            trimPath.transform(matrix);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (drawBg) {
            // The fill paint uses FILL_AND_STROKE with the default stroke width.
            canvas.drawPath(path, paint);
        }

        if (drawTrim) {
            canvas.drawPath(trimPath, trimPaint);
        }
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
        // Only the paint needs to change; the path does not depend on colour.
        setPaint();
        invalidate();
    }

    public int getFrequency() {
        return frequency;
    }

    public void setFrequency(int frequency) {
        this.frequency = frequency;
        // Rebuilds the path from the current mWidth and mHeight, which stay 0 until the first
        // onSizeChanged.
        setPath();
        invalidate();
    }

    public void setTrimColor(int trimColor) {
        this.trimColor = trimColor;
        setPaint();
        invalidate();
    }

    public void setDrawBg(boolean drawBg) {
        this.drawBg = drawBg;
        // Only the flag changes, because onDraw reads it on each draw.
        invalidate();
    }

    public void setDrawTrim(boolean drawTrim) {
        this.drawTrim = drawTrim;
        invalidate();
    }

    public void setTrimWidth(float trimWidth) {
        this.trimWidth = trimWidth;
        setPaint();
        invalidate();
    }

    public int getTrimColor() {
        return trimColor;
    }

    public float getTrimWidth() {
        return trimWidth;
    }

    public static enum Orientation {TOP, BOTTOM}
}
