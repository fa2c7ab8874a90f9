/*
 * Draws a two-state switch and lets the user tap or drag it between its left and right positions.
 * The constructor reads the colours, font and flags from XML and configures the paints.
 * onSizeChanged then builds the fixed on/off backgrounds and the moving thumb from the view size.
 * The float position, from 0 (left) to 1 (right), is shared by drawing, touch handling and the
 * public setters. Each of them rebuilds the thumb path from position and then invalidates. With
 * showText set, the view draws filled labelled ovals and a round thumb instead of the outlined
 * style.
 */
package com.garrero.jimmysbackyardbbq.view.customdraw;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.garrero.jimmysbackyardbbq.R;
import com.garrero.jimmysbackyardbbq.util.TypeFacesCache;

public class SwitchView extends View {
    private static final float TEXT_RATIO = 0.41935483f;
    private static final float BIG_OVAL_TEXT_PERC = 0.5725225f;
    private static final float BIG_OVAL_PERCENTAGE = 0.7f;
    private static final float CURVE_DEPTH = 0.75f;
    private static final float CURVE_DEPTH_TEXT = 0.6f;
    private static final float SMALL_OVAL_H_PERCETNAGE = 0.85f;
    private static final float SMALL_OVAL_W_PERCENTAGE = 0.70f;
    private static final int OFF_OPACITY = 51; // 20%
    private float mHeight;
    private float mWidth;
    private Rect bounds;
    private Paint switchPaint;
    private Paint offPaint;
    private Paint onPaint;
    private Paint textPaint;
    private Path onPath;
    private Path offPath;
    private Path switchPath;
    private RectF ovalF;
    /**
     * Holds isSelected() as it was at ACTION_DOWN, so that ACTION_UP can flip it and ACTION_CANCEL
     * can restore it.
     */
    private boolean touchStartedInOffPosition;
    private float smallOvalWidth;
    private float onOvalX;
    private String on;
    private String off;

    // XML attributes
    private int switchColor;
    private int onColor;
    private int offColor;
    private int textOnColor;
    private int textOffColor;
    private float strokeWidth;
    private float touchLastX;
    /**
     * Kept in the range [0, 1]; only exactly 1 counts as selected, so a thumb that is partly
     * dragged reads as unselected.
     */
    private float position = 0;
    private boolean selectedBothSides = false;
    private boolean showText = false;

    private OnSwitchChangeListener onSwitchChangeListener;

    public SwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Must run before the attributes are read, because the font branch below calls
        // textPaint.setTypeface and textPaint is created here.
        init();
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.SwitchView, 0, 0);

        try {
            strokeWidth = a.getDimension(R.styleable.SwitchView_sw_f_strokeWidth, 1f);
            switchColor = a.getColor(R.styleable.SwitchView_sw_a_switchColor, 0x000000);
            onColor = a.getColor(R.styleable.SwitchView_sw_d_onColor, 0x000000);
            // The XML flag only picks an end position; no path exists yet, because the paths are
            // built in onSizeChanged.
            position = a.getBoolean(R.styleable.SwitchView_sw_b_isRight, false) ? 1 : 0;
            selectedBothSides = a.getBoolean(R.styleable.SwitchView_sw_c_selectedBothSides, false);
            String typefaceFromAttribute = a.getString(R.styleable.SwitchView_sw_g_font);
            Typeface typeface = null;
            if (typefaceFromAttribute != null) {
                typeface = TypeFacesCache.get(getContext(), typefaceFromAttribute);
            }
            if (typeface != null) {
                textPaint.setTypeface(typeface);
            }
            offColor = a.getColor(R.styleable.SwitchView_sw_j_offColor, 0x000000);
            textOnColor = a.getColor(R.styleable.SwitchView_sw_i_textOnColor, 0x000000);
            textOffColor = a.getColor(R.styleable.SwitchView_sw_h_textOffColor, 0x000000);
            showText = a.getBoolean(R.styleable.SwitchView_sw_e_showText, false);
        } finally {
            a.recycle();
        }

        // Runs after the attributes are read, since the paints copy switchColor, onColor and
        // strokeWidth. Colours that are not set default to 0x000000, which has zero alpha and so
        // draws nothing.
        setPaints();
    }

    private void init() {
        bounds = new Rect();

        switchPath = new Path();
        onPath = new Path();
        offPath = new Path();

        switchPaint = new Paint();
        switchPaint.setAntiAlias(true);

        onPaint = new Paint();
        onPaint.setAntiAlias(true);

        offPaint = new Paint();
        offPaint.setAntiAlias(true);

        textPaint = new Paint();
        textPaint.setAntiAlias(true);

        ovalF = new RectF();

        on = getResources().getString(R.string.switch_view_on);

        off = getResources().getString(R.string.switch_view_off);
    }

    private void setSwitchPath() {
        switchPath.reset();

        float width = mWidth * BIG_OVAL_PERCENTAGE;
        if (showText) {
            width = mWidth * BIG_OVAL_TEXT_PERC;
        }
        float height = mHeight;
        // The oval's left edge slides over the free width. For example, a width of 200 without
        // text gives an oval 140 wide, so position 0.5 puts x at 30.
        float x = (mWidth - width) * position;
        float y = 0;
        float d = width * CURVE_DEPTH;
        if (showText) {
            // A circle of radius height/2 whose centre moves from height/2 to mWidth - height/2.
            // For example, width 200, height 60 and position 0.5 give a centre x of 140 * 0.5 + 30
            // = 100.
            switchPath.addCircle((mWidth - (height / 2) * 2) * position + height / 2, height / 2, height / 2, Path.Direction.CCW);
        } else {
            pathOval(x, y, width, height, switchPath, d);
        }
    }

    private void setStationaryPaths() {
        textPaint.setTextSize(mHeight * TEXT_RATIO);

        onPath.reset();
        offPath.reset();
        smallOvalWidth = mWidth * SMALL_OVAL_W_PERCENTAGE;
        float smallOvalHeight = mHeight * SMALL_OVAL_H_PERCETNAGE;
        if(showText) {
            smallOvalHeight = mHeight * 0.9f;
        }
        // Right-aligns the "on" oval. The "off" oval starts at 0, so with a width of 200 both
        // ovals are 140 wide and overlap between x 60 and 140.
        onOvalX = (mWidth) - smallOvalWidth;

        // pathOval takes its height argument as the bottom edge, so the oval runs from y to
        // smallOvalHeight. With mHeight 100 and a factor of 0.85 that is 15 to 85, which leaves an
        // equal 15 px gap above and below.
        float y = (mHeight) - smallOvalHeight;
        float curveDepth = CURVE_DEPTH;
        if(showText) {
            curveDepth = CURVE_DEPTH_TEXT;
        }
        // Width of each rounded end cap. For a 140 px oval without text it is 140 * 0.75 * 0.85 =
        // 89.25.
        float d = smallOvalWidth * curveDepth * SMALL_OVAL_H_PERCETNAGE;
        pathOval(onOvalX, y, smallOvalWidth, smallOvalHeight, onPath, d);
        pathOval(0, y, smallOvalWidth, smallOvalHeight, offPath, d);
    }

    // height is used as the bottom edge of the oval
    private void pathOval(float x, float y, float width, float height, Path thePath, float d) {
        //right half of oval
        ovalF.set(x + width - d, y, x + width, height);
        // Starts at the top (270°) and sweeps 180° clockwise through the right side, forming a
        // rounded end d wide at the right edge.
        thePath.arcTo(ovalF, 270, 180);

        //left half of oval
        ovalF.set(x, y, x + d, height);
        // Starts at the bottom (90°) and sweeps back to the top on the left. arcTo draws straight
        // lines from the previous arc's end, which gives the flat top and bottom edges, and
        // close() joins back to the first arc.
        thePath.arcTo(ovalF, 90, 180);
        thePath.close();
    }

    private void setPaints() {
        switchPaint.setColor(switchColor);
        switchPaint.setStyle(Paint.Style.FILL);

        offPaint.setStyle(Paint.Style.STROKE);
        offPaint.setColor(switchColor);
        // Must follow setColor, which replaces the alpha with the colour's own; the outline is
        // then switchColor at reduced opacity.
        offPaint.setAlpha(OFF_OPACITY);
        offPaint.setStrokeWidth(strokeWidth);

        onPaint.setColor(onColor);
        onPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onSizeChanged(int w, int h, int preW, int preH) {
        super.onSizeChanged(w, h, preW, preH);
        mWidth = w;
        mHeight = h;
        // The background ovals depend only on size, so they are rebuilt here alone; the thumb is
        // rebuilt again whenever position changes.
        setStationaryPaths();
        setSwitchPath();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (showText) {
            // The two ovals overlap in the middle, so the one drawn second shows on top there.
            // When unselected the "on" oval is on top, and when selected the "off" oval is.
            if (!isSelected()) {
                onPaint.setColor(offColor);
                canvas.drawPath(offPath, onPaint);
                onPaint.setColor(onColor);
                canvas.drawPath(onPath, onPaint);
            } else {
                onPaint.setColor(onColor);
                canvas.drawPath(onPath, onPaint);
                onPaint.setColor(offColor);
                canvas.drawPath(offPath, onPaint);
            }
            float onTextXCenter = onOvalX + smallOvalWidth / 2;
            textPaint.getTextBounds(on, 0, on.length(), bounds);
            textPaint.setColor(textOnColor);
            // The "on" label is shifted left by a fifth of its width rather than a half. The
            // baseline at mHeight/2 plus half the text height roughly centres it vertically.
            canvas.drawText(on, onTextXCenter - bounds.width() / 5, mHeight / 2 + bounds.height() / 2, textPaint);
            float offTextXCenter = (mWidth - mHeight) / 2;
            textPaint.getTextBounds(off, 0, off.length(), bounds);
            textPaint.setColor(textOffColor);
            canvas.drawText(off, offTextXCenter - bounds.width() / 2, mHeight / 2 + bounds.height() / 2, textPaint);
            // Drawn after the labels, so the round thumb covers whichever label lies beneath it.
            canvas.drawPath(switchPath, switchPaint);
        } else {
            // Outside text mode the off side is a faint outline, unless selectedBothSides fills it
            // with onColor as well.
            canvas.drawPath(offPath, selectedBothSides ? onPaint : offPaint);
            canvas.drawPath(onPath, onPaint);
            canvas.drawPath(switchPath, switchPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A drag twice the view's width moves the thumb from one end to the other.
        float rangeForScroll = mWidth * 2;
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            touchLastX = event.getX();
            touchStartedInOffPosition = isSelected();
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            float curX = event.getX();
            float movedX = curX - touchLastX;
            // touchLastX is set only on ACTION_DOWN, so movedX is the distance from the start of
            // the gesture. For example, with a width of 200, a move event 100 px from the start
            // adds 0.25.
            position += movedX / rangeForScroll;
            if (position < 0) {
                position = 0;
            }
            if (position > 1) {
                position = 1;
            }

        } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
            position = touchStartedInOffPosition ? 1 : 0;
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            // The result ignores how far the thumb was dragged: any gesture that ends in ACTION_UP
            // flips the state it had at ACTION_DOWN, so a tap toggles it.
            if (touchStartedInOffPosition) {
                position = 0;
            } else {
                position = 1;
            }

            if (onSwitchChangeListener != null) {
                // Fires only on ACTION_UP, after position has been snapped to 0 or 1, so the
                // listener always gets a final state.
                onSwitchChangeListener.onSwitchChange(isSelected());
            }
        }

        setSwitchPath();
        invalidate();

        return true;
    }

    @Override
    public boolean isSelected() {
        // Overrides View.isSelected, so the selection state comes from position and not from
        // View's own selected flag.
        return position == 1;
    }

    public void setSwitchState(boolean switchState) {
        if (switchState) {
            position = 1;
        } else {
            position = 0;
        }

        // Unlike toggle(), this does not notify the listener, so it can set the state from code
        // without causing a callback.
        setSwitchPath();
        invalidate();
    }

    public void setOnSwitchChangeListener(OnSwitchChangeListener onSwitchChangeListener) {
        this.onSwitchChangeListener = onSwitchChangeListener;
    }

    public void toggle() {
        if (position == 1) {
            position = 0;
        } else {
            position = 1;
        }

        // The listener runs before the thumb path is rebuilt and before the view is invalidated.
        if (onSwitchChangeListener != null) {
            onSwitchChangeListener.onSwitchChange(isSelected());
        }

        setSwitchPath();
        invalidate();
    }

    public interface OnSwitchChangeListener {
        void onSwitchChange(boolean switchOn);
    }
}
