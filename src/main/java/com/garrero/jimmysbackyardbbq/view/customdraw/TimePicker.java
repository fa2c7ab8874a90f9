/*
 * Draws a flip-clock style 12-hour time picker: an hours panel, a minutes panel that moves in
 * 15-minute steps, and an AM/PM circle. A vertical drag adds up in foldLocation. setFoldOffset
 * turns each full fold length into one hour or minute step. setFoldPaths builds the rotated leaf
 * and chooses which numbers sit above, below and on the leaf, and onDraw paints them through three
 * half-height offscreen bitmaps. On lift, FoldAnimator carries the leaf to the end of its turn,
 * and FoldAnimatorListener then adds one more step. onSizeChanged must run before any drawing,
 * because it makes the bitmaps and paths.
 */
package com.garrero.jimmysbackyardbbq.view.customdraw;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.garrero.jimmysbackyardbbq.R;
import com.garrero.jimmysbackyardbbq.util.CNMath;
import com.garrero.jimmysbackyardbbq.view.extension.AssetFontExtension;
import com.garrero.jimmysbackyardbbq.view.extension.AssetFontExtensionBase;
import com.garrero.jimmysbackyardbbq.view.extension.AssetFontModule;
import com.nineoldandroids.animation.ArgbEvaluator;

import java.util.Calendar;
import java.util.Date;

/**
 * Displays a clock-style time selector, can select by 15 minutes.
 * <p/>
 * Moving your finger up/down moves the page of hours/minutes up and down.  On mouse up, if you had moved up/down
 * it auto scrolls to the  next 15 minute interval.
 */
public class TimePicker extends View implements AssetFontExtension {
    /**
     * Marker value for foldHours and foldMinutes meaning "no number on the leaf".
     * drawNumbersOnClipCanvas skips drawing any value equal to it.
     */
    private final static int UN_INITIALIZED = -99;

    // the time clamps are based on 15 minute intervals so change this if you want larger/smaller intervals
    private final static int CAP_MINUTES_TO = 15;

    // do not change
    private final static int MAX_HOURS = 12;
    /**
     * incrementMinutes wraps minutes into 0..59, where 60 is the first value out of range.
     */
    private final static int MAX_MINUTES = 60;

    /**
     * These ratios scale the layout from the view size. Heights use mHeight and widths use mWidth.
     * The width ratios add up to about 0.875 (0.3359 + 0.4766 + 0.0625), which leaves about 0.0625
     * of the width for each side padding.
     */
    private final static float TOP_3D_BREATHING_RATIO = 0.05F;
    private final static float PADDING_WIDTH_RATIO = 0.0625F;

    /**
     * With a ratio of 1.0, a finger must travel the full view height to turn the leaf once, which
     * is one hour or one 15-minute step.
     */
    private final static float FOLD_LENGTH_RATIO = 1.0F;

    /**
     * The number text size is 65% of the view height, so a digit spans the divider line and is
     * split across the top and bottom halves.
     */
    private final static float NUMBER_HEIGHT_RATIO = 0.65F;
    private final static float COLON_DIAMETER_RATIO = 0.0265F;

    /**
     * This is the diameter of the AM/PM circle as a share of the width. The minutes panels are
     * notched around this circle.
     */
    private final static float AMPM_DIAMETER_RATIO = 0.17375F;
    private final static float AMPM_WIDTH_RATIO = 0.0619F;

    private final static float HOURS_WIDTH_RATIO = 0.3359F;
    private final static float MINUTES_WDITH_RATIO = 0.4765625F;

    public enum Meridiem {
        AM, PM
    }

    private enum FoldType {
        FOLD_HOURS, FOLD_MINUTES
    }

    private enum FoldDirection {
        TOP_TO_BOTTOM, BOTTOM_TO_TOP
    }

    /**
     * Receives the font path given to setCustomTypeface and applies the result to numberPaint
     * through setTypeface.
     */
    private AssetFontModule assetFontModule = new AssetFontModule(this);

    private Camera camera;
    private Path foldPath;

    private Paint colonPaint;
    private Paint numberPaint;
    private int numberHeight;

    private Paint amPmBgPaint;
    private Paint amPmTextPaint;
    private float amPmHeight;
    private float meridiemRadius;
    private float colonRadius;

    private Paint topBgPaint;
    private Paint bottomBgPaint;
    private Paint foldBgPaint;

    private Paint dividerPaint;

    private Path hoursBottomPath;
    private Path hoursTopPath;
    private Path minutesBottomPath;
    private Path minutesTopPath;

    private Matrix matrix;

    private float cornerRadius;

    private float hoursWidth;
    private float minutesWidth;
    private Meridiem meridiem;

    private float leftPadding;
    private float rightPadding;

    /**
     * These sizes are set in onSizeChanged. A zero size is replaced by 4 so the bitmap and path
     * sizes derived from them stay positive.
     */
    private int mHeight;
    private int mWidth;

    private int halfHeight;

    /**
     * This is the x-coordinate of the middle of the gap between the hours and minutes panels,
     * where the colons sit. On touch-down it decides whether a drag changes hours or minutes.
     */
    private float touchCenter;

    private Rect rect;
    private RectF rectF;

    private float innerPadding;

    private float lastY;
    private int hours, minutes;
    /**
     * These are the numbers shown in the top half, the bottom half and on the turning leaf. While
     * no fold is in progress, top and bottom both equal the current time and the fold values hold
     * UN_INITIALIZED.
     */
    private int topHours, topMinutes, bottomHours, bottomMinutes, foldHours, foldMinutes;

    private boolean isFling;
    private int touchSlop;
    /**
     * This is the total vertical travel since the last lift. A drag only begins folding once this
     * passes touchSlop, and anything at or under touchSlop on lift counts as a tap.
     */
    private float amountMoved;

    /**
     * This is the drag length that completes one fold. It is set to mHeight times
     * FOLD_LENGTH_RATIO in onSizeChanged.
     */
    private float distanceToFold;

    /**
     * Each of the three bitmaps is half the view height. Numbers are drawn so that only their
     * upper or lower half falls inside, which gives the split flip-card look.
     */
    private Bitmap numberTopClipBitmap;
    private Canvas numberTopClipCanvas;

    private Bitmap numberBottomClipBitmap;
    private Canvas numberBottomClipCanvas;

    private Bitmap numberFoldClipBitmap;
    private Canvas numberFoldClipCanvas;
    private TimeChangeListener timeChangeListener;

    private ArgbEvaluator argbEvaluator;

    private float foldPercentage = 0F;
    /**
     * foldLocation is the signed offset of the current fold. A positive value means BOTTOM_TO_TOP
     * and a zero or negative value means TOP_TO_BOTTOM. foldPercentage is its magnitude as a share
     * of distanceToFold.
     */
    private float foldLocation = 0F;

    private FoldAnimator foldAnimator;
    private FoldAnimatorListener foldAnimatorListener;
    private FoldType foldType;
    private FoldDirection foldDirection;

    /**
     * This is the rotation share given to the camera: 1.0 means 180 degrees. For a positive
     * foldLocation it is foldLocation / distanceToFold. For a negative one it is CNMath.inverse of
     * (1 - foldLocation / distanceToFold).
     */
    private float camFoldPercentage;

    private boolean enableClicks = true;

    // colors
    private int amPmUpColor, amPmDownColor;

    private int topBgColor;
    private int bottomBgColor;
    private int foldBgColor;

    /**
     * Keeps the number color from the XML attribute so that resetNumberColor can restore it after
     * setNumberColor.
     */
    private int originNumberColor;


    public TimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);

        // init must run first, because it creates the Paint objects that the styled attributes are
        // written into below.
        init();

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TimePicker, 0, 0);
        try {
            // folded off
            colonPaint.setColor(a.getColor(R.styleable.TimePicker_timePickerColon, 0));
            numberPaint.setColor(a.getColor(R.styleable.TimePicker_timePickerNumber, 0));
            // Keeps the number color from the attribute for resetNumberColor.
            originNumberColor = numberPaint.getColor();

            // am pm no touch / touch
            amPmBgPaint.setColor(a.getColor(R.styleable.TimePicker_timePickerNoTouchAMPMBackground, 0));
            // The circle is drawn with amPmUpColor when it is not pressed. onTouchEvent switches
            // to amPmDownColor while a moving finger is inside the hit circle.
            amPmUpColor = amPmBgPaint.getColor();
            amPmDownColor = a.getColor(R.styleable.TimePicker_timePickerTouchAMPMBackground, 0xffffff);
            amPmTextPaint.setColor(a.getColor(R.styleable.TimePicker_timePickerAMPMTextColor, 0xff0000));

            // divider
            dividerPaint.setColor(a.getColor(R.styleable.TimePicker_timePickerDividerBackground, 0));

            // top / bottom / fold off
            topBgColor = a.getColor(R.styleable.TimePicker_timePickerTopBackground, 0);
            bottomBgColor = a.getColor(R.styleable.TimePicker_timePickerBottomBackground, 0);
            // The leaf color is not set here. setFoldPaths blends it between these three colors on
            // every fold frame.
            foldBgColor = a.getColor(R.styleable.TimePicker_timePickerFoldOffBackground, 0);

            topBgPaint.setColor(topBgColor);
            bottomBgPaint.setColor(bottomBgColor);

            // type faces
            setCustomTypeface(a.getString(R.styleable.TimePicker_timePickerTypeFaceNumbers));
            setAmPmCustomTypeface(a.getString(R.styleable.TimePicker_timePickerTypeFaceAMPM));
        }
        finally {
            a.recycle();
        }
    }

    public void setTimeChangeListener(TimeChangeListener listener) {
        this.timeChangeListener = listener;
    }

    /**
     * Makes the paints, the reusable geometry objects and the animator. It also sets the starting
     * time to the next 15-minute mark, so for example 10:07 becomes 10:15. A time already on a
     * mark still moves ahead, so 10:15 becomes 10:30.
     */
    private void init() {
        ViewConfiguration mViewConfiguration = ViewConfiguration
                .get(getContext());

        setSoundEffectsEnabled(true);

        touchSlop = mViewConfiguration.getScaledTouchSlop();

        colonPaint = createFillPaint();
        amPmBgPaint = createFillPaint();
        amPmTextPaint = createTextPaint();
        numberPaint = createTextPaint();
        topBgPaint = createFillPaint();
        bottomBgPaint = createFillPaint();
        foldBgPaint = createFillPaint();
        dividerPaint = createFillPaint();

        Calendar calendar;
        Date date;
        int time;

        date = new Date();
        calendar = Calendar.getInstance();
        calendar.setTime(date);
        // This adds between 1 and 15 minutes, so the new minute is always a multiple of 15.
        // Calendar carries any overflow into the hour and the AM/PM value.
        time = CAP_MINUTES_TO - (calendar.get(Calendar.MINUTE) % CAP_MINUTES_TO);
        calendar.add(Calendar.MINUTE, time);
        hours = calendar.get(Calendar.HOUR);
        // Calendar.HOUR gives 0 for twelve o'clock, while the picker shows 12.
        if (hours == 0) hours = MAX_HOURS;
        minutes = calendar.get(Calendar.MINUTE);

        meridiem = calendar.get(Calendar.AM_PM) == Calendar.AM ? Meridiem.AM : Meridiem.PM;

        cornerRadius = getContext().getResources().getDimension(R.dimen.base_corner_radius);

        bottomHours = topHours = hours;
        bottomMinutes = topMinutes = minutes;
        foldHours = foldMinutes = UN_INITIALIZED;

        numberTopClipCanvas = new Canvas();
        numberBottomClipCanvas = new Canvas();
        numberFoldClipCanvas = new Canvas();

        rectF = new RectF();
        rect = new Rect();
        hoursBottomPath = new Path();
        hoursTopPath = new Path();
        minutesBottomPath = new Path();
        minutesTopPath = new Path();
        foldPath = new Path();
        camera = new Camera();
        matrix = new Matrix();
        argbEvaluator = new ArgbEvaluator();

        foldAnimator = new FoldAnimator();
        foldAnimatorListener = new FoldAnimatorListener();
        // The listener is attached once here. setFoldOffset only sets its step amount before each
        // run.
        foldAnimator.setAnimationListener(foldAnimatorListener);
    }

    private Paint createPaint() {
        Paint v = new Paint();
        v.setAntiAlias(true);
        return v;
    }

    private Paint createFillPaint() {
        Paint v = createPaint();
        v.setStyle(Paint.Style.FILL);
        return v;
    }

    private Paint createTextPaint() {
        Paint v = createPaint();
        v.setTextAlign(Paint.Align.CENTER);
        return v;
    }

    /**
     * Works out the layout from the new size, then rebuilds the text metrics, the three offscreen
     * bitmaps and all paths. Example at 640 px wide: hoursWidth is about 215, minutesWidth 305,
     * innerPadding 40, each side padding about 40, and meridiemRadius about 55.6.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        mWidth = w == 0 ? 4 : w;
        mHeight = h == 0 ? 4 : h;
        halfHeight = mHeight / 2;

        hoursWidth = mWidth * HOURS_WIDTH_RATIO;
        minutesWidth = mWidth * MINUTES_WDITH_RATIO;
        innerPadding = mWidth * PADDING_WIDTH_RATIO;
        // The two side paddings are equal, so the panels are centred. mWidth - rightPadding then
        // marks the right edge of the minutes panel, which is also where the AM/PM circle's centre
        // sits.
        leftPadding = rightPadding = (mWidth - hoursWidth - minutesWidth - innerPadding) / 2;

        colonRadius = (mWidth * COLON_DIAMETER_RATIO) / 2;
        meridiemRadius = (mWidth * AMPM_DIAMETER_RATIO) / 2;

        touchCenter = (hoursWidth + leftPadding) + innerPadding / 2;

        distanceToFold = mHeight * FOLD_LENGTH_RATIO;

        measureTexts();

        numberTopClipBitmap = Bitmap.createBitmap(mWidth, halfHeight,
                Bitmap.Config.ARGB_8888);
        numberTopClipCanvas.setBitmap(numberTopClipBitmap);

        numberBottomClipBitmap = Bitmap.createBitmap(mWidth, halfHeight,
                Bitmap.Config.ARGB_8888);
        numberBottomClipCanvas.setBitmap(numberBottomClipBitmap);

        numberFoldClipBitmap = Bitmap.createBitmap(mWidth, halfHeight,
                Bitmap.Config.ARGB_8888);
        numberFoldClipCanvas.setBitmap(numberFoldClipBitmap);

        setStaticPaths();
        setFoldPaths();
    }

    /**
     * numberHeight comes from the first digit of the current hour only. amPmHeight comes from the
     * current meridiem label. Both are measured only when the size changes, and onDraw uses them
     * to centre text vertically (baseline = centre + height / 2).
     */
    private void measureTexts() {
        numberPaint.setTextSize(mHeight * NUMBER_HEIGHT_RATIO);
        amPmTextPaint.setTextSize(mWidth * AMPM_WIDTH_RATIO);

        String amPm;
        amPm = meridiem.toString();
        amPmTextPaint.getTextBounds(amPm, 0, amPm.length(), rect);
        amPmHeight = rect.height();

        String hStr = "" + hours;
        numberPaint.getTextBounds(hStr, 0, 1, rect);
        numberHeight = rect.height();
    }

    /**
     * Builds the four fixed panel backgrounds. The hours panels are round-cornered rectangles
     * above and below the centre line. The minutes panels also cut out a quarter circle around the
     * AM/PM circle, whose centre is the panel's right edge on the centre line.
     */
    private void setStaticPaths() {
        hoursTopPath.reset();
        hoursBottomPath.reset();

        minutesTopPath.reset();
        minutesBottomPath.reset();

        // hours top/bottom paths
        float topBreathingRoom = mHeight * TOP_3D_BREATHING_RATIO;
        float bottomBreathingRoom = mHeight - topBreathingRoom;

        rectF.set(leftPadding, topBreathingRoom, hoursWidth + leftPadding,
                halfHeight);
        // The radii array lists x/y pairs clockwise from top-left. The top panels round only their
        // two top corners, and the bottom panels round only their two bottom corners.
        hoursTopPath.addRoundRect(rectF, new float[]{cornerRadius,
                        cornerRadius, cornerRadius, cornerRadius, 0, 0, 0, 0}, Path.Direction.CCW
        );

        rectF.set(leftPadding, halfHeight, hoursWidth + leftPadding,
                bottomBreathingRoom);
        hoursBottomPath.addRoundRect(rectF, new float[]{0, 0, 0, 0,
                        cornerRadius, cornerRadius, cornerRadius, cornerRadius},
                Path.Direction.CCW);

        // minutes  top/bottom paths
        float minutesPathStartX;
        minutesPathStartX = leftPadding + hoursWidth + innerPadding;

        // The top minutes rectangle stops meridiemRadius above the centre line. The second contour
        // below fills the strip between its bottom and the centre line, except for the quarter
        // circle.
        rectF.set(minutesPathStartX, topBreathingRoom, minutesPathStartX
                        + minutesWidth,
                halfHeight - meridiemRadius);

        // top
        minutesTopPath.addRoundRect(rectF, new float[]{cornerRadius,
                        cornerRadius, cornerRadius, cornerRadius, 0, 0, 0, 0}, Path.Direction.CCW
        );
        minutesTopPath.moveTo(minutesPathStartX, halfHeight);
        minutesTopPath.lineTo(minutesWidth + minutesPathStartX - meridiemRadius, halfHeight);

        rectF.set(minutesPathStartX + minutesWidth - meridiemRadius, halfHeight - meridiemRadius,
                minutesPathStartX + minutesWidth + meridiemRadius, halfHeight + meridiemRadius);

        // This sweeps from the circle's left point (180 degrees) to its top (270 degrees), so the
        // strip's edge follows the upper-left quarter of the AM/PM circle.
        minutesTopPath.arcTo(rectF, 180, 90);
        minutesTopPath.lineTo(minutesPathStartX, halfHeight - meridiemRadius);
        minutesTopPath.close();

        // bottom
        rectF.set(minutesPathStartX, halfHeight + meridiemRadius, minutesPathStartX
                + minutesWidth, bottomBreathingRoom);

        minutesBottomPath.addRoundRect(rectF, new float[]{0, 0, 0, 0,
                        cornerRadius, cornerRadius, cornerRadius, cornerRadius},
                Path.Direction.CCW);

        minutesBottomPath.moveTo(minutesPathStartX, halfHeight + meridiemRadius);
        minutesBottomPath.lineTo(minutesWidth + minutesPathStartX, halfHeight + meridiemRadius);

        rectF.set(minutesPathStartX + minutesWidth - meridiemRadius, halfHeight - meridiemRadius,
                minutesPathStartX + minutesWidth + meridiemRadius, halfHeight + meridiemRadius);

        // This sweeps from the circle's bottom (90 degrees) to its left point (180 degrees),
        // following the lower-left quarter of the circle.
        minutesBottomPath.arcTo(rectF, 90, 90);
        minutesBottomPath.lineTo(minutesPathStartX, halfHeight);
        minutesBottomPath.close();
    }

    /**
     * Rebuilds the leaf from the current foldLocation. It always uses the bottom panel path of the
     * field being changed, rotated in 3D about the centre line. It also sets the top, bottom and
     * leaf numbers and blends the leaf color. When foldLocation is 0 it clears the leaf and puts
     * the shown numbers back to the current time.
     */
    private void setFoldPaths() {
        foldPath.reset();
        matrix.reset();

        if (foldLocation != 0F) {
            if (foldLocation < 0) {
                camFoldPercentage = CNMath.inverse(1 - (foldLocation / distanceToFold));
            }
            else {
                camFoldPercentage = foldLocation / distanceToFold;
            }

            camera.save();
            camera.rotateX(camFoldPercentage * 180);
            foldPercentage = Math.abs(foldLocation / distanceToFold);

            if (foldType == FoldType.FOLD_HOURS) {
                if (foldDirection == FoldDirection.BOTTOM_TO_TOP) {
                    // When folding upward, the leaf lifts off the current value and shows one step
                    // lower underneath. Before halfway the leaf still shows the current value, and
                    // after halfway it shows the lower one.
                    bottomHours = incrementHours(hours, -1);
                    topHours = hours;

                    if (foldPercentage < 0.5F) {
                        foldHours = topHours;
                    }
                    else {
                        foldHours = bottomHours;
                    }
                }
                else {
                    // When folding downward, the next value waits on top. The leaf shows the
                    // current value until halfway, then the next value.
                    topHours = incrementHours(hours, 1);
                    bottomHours = hours;

                    if (foldPercentage < 0.5F) {
                        foldHours = bottomHours;
                    }
                    else {
                        foldHours = topHours;
                    }
                }

                // The camera translate and the later postTranslate move the horizontal centre line
                // to the rotation origin and back. Without them the leaf would turn around the
                // view's top-left corner.
                camera.translate(-mWidth / 2, halfHeight, 0F);
                camera.getMatrix(matrix);
                camera.restore();

                matrix.postTranslate(mWidth / 2, halfHeight);
                foldPath.addPath(hoursBottomPath, matrix);
            }
            else if (foldType == FoldType.FOLD_MINUTES) {
                if (foldDirection == FoldDirection.BOTTOM_TO_TOP) {
                    bottomMinutes = incrementMinutes(minutes, -1);
                    topMinutes = minutes;

                    if (foldPercentage < 0.5F) {
                        foldMinutes = topMinutes;
                    }
                    else {
                        foldMinutes = bottomMinutes;
                    }
                }
                else {
                    topMinutes = incrementMinutes(minutes, 1);
                    bottomMinutes = minutes;

                    if (foldPercentage < 0.5F) {
                        foldMinutes = bottomMinutes;
                    }
                    else {
                        foldMinutes = topMinutes;
                    }
                }

                camera.translate(-mWidth / 2, halfHeight, 0F);
                camera.getMatrix(matrix);
                camera.restore();

                matrix.postTranslate(mWidth / 2, halfHeight);
                foldPath.addPath(minutesBottomPath, matrix);
            }

            // Blends the leaf color in two halves: bottom to fold color up to 50%, then fold to
            // top color. Example: foldPercentage 0.75 gives (0.75 - 0.5) / 0.5 = 0.5, which is
            // halfway between foldBgColor and topBgColor.
            if (foldPercentage >= 0.5F) {
                foldBgPaint.setColor((int) argbEvaluator.evaluate((foldPercentage - 0.5F) / 0.5F, foldBgColor, topBgColor));
            }
            else {
                foldBgPaint.setColor((int) argbEvaluator.evaluate(foldPercentage / 0.5F, bottomBgColor, foldBgColor));
            }
        }
        else {
            bottomHours = topHours = hours;
            bottomMinutes = topMinutes = minutes;
            foldHours = foldMinutes = UN_INITIALIZED;
        }
    }

    /**
     * Draws in layers from back to front: the AM/PM circle and label, the panel backgrounds with
     * their dividers, the colons, the split top and bottom numbers, and finally the rotated leaf
     * with its own half number. The leaf is drawn last so it covers the numbers underneath.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Draw circle
        canvas.drawCircle(mWidth - rightPadding, halfHeight, meridiemRadius, amPmBgPaint);

        // Draw AM/PM
        String amPmStr = meridiem.toString();
        canvas.drawText(amPmStr, mWidth - rightPadding, halfHeight + amPmHeight / 2F, amPmTextPaint);

        // Draw solid background for hours and minutes top and bottom
        canvas.drawPath(hoursTopPath, topBgPaint);
        canvas.drawPath(hoursBottomPath, bottomBgPaint);

        canvas.drawLine(leftPadding, halfHeight, leftPadding + hoursWidth, halfHeight, dividerPaint);

        canvas.drawPath(minutesTopPath, topBgPaint);
        canvas.drawPath(minutesBottomPath, bottomBgPaint);

        canvas.drawLine(leftPadding + hoursWidth + innerPadding, halfHeight,
                leftPadding + hoursWidth + innerPadding + minutesWidth - meridiemRadius,
                halfHeight, dividerPaint);

        // Draw colons
        canvas.drawCircle(leftPadding + hoursWidth + innerPadding / 2,
                halfHeight - 3 * colonRadius, colonRadius, colonPaint);

        canvas.drawCircle(leftPadding + hoursWidth + innerPadding / 2, halfHeight + 3
                * colonRadius, colonRadius, colonPaint);

        // Draw top static numbers
        drawNumbersOnClipCanvas(topHours, topMinutes, halfHeight + numberHeight / 2, numberTopClipCanvas);
        canvas.drawBitmap(numberTopClipBitmap, 0, 0, numberPaint);

        // Draw bottom static numbers
        drawNumbersOnClipCanvas(bottomHours, bottomMinutes, numberHeight / 2, numberBottomClipCanvas);
        canvas.drawBitmap(numberBottomClipBitmap, 0, halfHeight, numberPaint);

        // draw fold
        if (!foldPath.isEmpty()) {
            canvas.drawPath(foldPath, foldBgPaint);

            // The leaf bitmap shows the half of the number that faces the viewer at this stage of
            // the turn. The camera angle shrinks it towards the centre line, where the bitmap
            // flips from one half of the number to the other.
            if (foldDirection == FoldDirection.BOTTOM_TO_TOP) {
                if (foldPercentage < 0.5F) {
                    drawNumbersOnClipCanvas(foldHours, foldMinutes, numberHeight / 2, numberFoldClipCanvas);
                    camera.save();
                    camera.rotateX(foldPercentage * 180F);
                    camera.translate(-mWidth / 2, 0, 0F);
                    camera.getMatrix(matrix);
                    camera.restore();
                    matrix.postTranslate(mWidth / 2, halfHeight);
                }
                else {
                    drawNumbersOnClipCanvas(foldHours, foldMinutes, halfHeight + numberHeight / 2,
                            numberFoldClipCanvas);
                    camera.save();
                    // For foldPercentage p from 0.5 to 1, the angle 1 - (p - 0.5) gives a rotation
                    // of angle * -180 + 90. For example, p = 0.75 gives -45 degrees, and the leaf
                    // reaches 0 degrees (flat) at p = 1.
                    float angle = 1F - (foldPercentage - 0.5F);
                    camera.rotateX(angle * -180F + 90F);
                    camera.translate(-mWidth / 2, halfHeight, 0F);
                    camera.getMatrix(matrix);
                    camera.restore();
                    matrix.postTranslate(mWidth / 2, halfHeight);
                }
            }
            else {
                if (foldPercentage < 0.5F) {
                    drawNumbersOnClipCanvas(foldHours, foldMinutes, halfHeight + numberHeight / 2,
                            numberFoldClipCanvas);
                    camera.save();
                    // For p from 0 to 0.5 this gives (0.5 - p) * 180 - 90. That is 0 degrees at p
                    // = 0 and -90 degrees (edge-on) at p = 0.5, where the second half of the turn
                    // takes over.
                    float angle = 0.5F - foldPercentage;
                    camera.rotateX(angle * 180F + -90F);
                    camera.translate(-mWidth / 2, halfHeight, 0F);
                    camera.getMatrix(matrix);
                    camera.restore();
                    matrix.postTranslate(mWidth / 2, halfHeight);
                }
                else {
                    drawNumbersOnClipCanvas(foldHours, foldMinutes, numberHeight / 2, numberFoldClipCanvas);
                    camera.save();
                    camera.rotateX(180F - foldPercentage * 180F);
                    camera.translate(-mWidth / 2, 0F, 0F);
                    camera.getMatrix(matrix);
                    camera.restore();
                    matrix.postTranslate(mWidth / 2, halfHeight);
                }
            }

            canvas.drawBitmap(numberFoldClipBitmap, matrix, numberPaint);
        }
    }

    /**
     * Clears the whole bitmap to transparent before drawing, so numbers from the last frame do not
     * stay. Each number is centred horizontally on its own panel.
     */
    private void drawNumbersOnClipCanvas(int hours, int minutes, float y, Canvas canvas) {
        float hourX = leftPadding + hoursWidth / 2.0F;
        float minutesX = mWidth - rightPadding - minutesWidth / 2.0F;
        canvas.drawColor(0, PorterDuff.Mode.CLEAR);

        if (hours != UN_INITIALIZED) {
            canvas.drawText("" + hours, hourX, y, numberPaint);
        }
        if (minutes != UN_INITIALIZED) {
            canvas.drawText(formatMinutes(minutes), minutesX, y, numberPaint);
        }
    }

    // add a "0" in front of one digit minutes
    private String formatMinutes(int minutes) {
        // Pads single-digit minutes, so 0 becomes "00" and 5 becomes "05".
        if (minutes < 10) {
            return "0" + minutes;
        }
        return "" + minutes;
    }

    @Override
    public void setTypeface(Typeface typeface) {
        numberPaint.setTypeface(typeface);
    }

    @Override
    public void setCustomTypeface(String fontAssetPath) {
        assetFontModule.setCustomTypeface(fontAssetPath);
    }

    /**
     * Loads the AM/PM font through its own AssetFontModule. Its setTypeface goes to amPmTextPaint
     * rather than numberPaint.
     */
    public void setAmPmCustomTypeface(String fontAssetPath) {
        new AssetFontModule(new AssetFontExtensionBase() {
            @Override
            public void setTypeface(Typeface typeface) {
                amPmTextPaint.setTypeface(typeface);
            }

            @Override
            public Context getContext() {
                return TimePicker.this.getContext();
            }
        }).setCustomTypeface(fontAssetPath);
    }

    /**
     * Handles the whole gesture. Touch-down picks hours or minutes from the x position. A move
     * folds once past the touch slop and highlights the AM/PM circle while the finger is inside
     * it. Lift either treats the touch as a tap or lets the animator finish the fold. Actions not
     * listed here go to the base View.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x, y, cx, cy, r, mr;

        x = event.getX();
        y = event.getY();
        cx = mWidth - rightPadding;
        cy = mHeight / 2;
        // The hit circle has a radius of meridiemRadius * 1.5, which is larger than the drawn
        // circle. For example, a 40 px radius accepts touches within 60 px of the centre.
        r = meridiemRadius / 2F;
        //////////
        // DOWN //
        //////////
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Decide what the user is trying to change
            if (event.getX() < touchCenter) {
                foldType = FoldType.FOLD_HOURS;
            }
            else {
                foldType = FoldType.FOLD_MINUTES;
            }

            // Stops any running auto-fold animation before a new drag starts.
            this.clearAnimation();

            lastY = event.getY();
            isFling = false;

            //////////
            // MOVE //
            //////////
        }
        else if (event.getAction() == MotionEvent.ACTION_MOVE && !isFling) {
            // Moving the finger up gives a positive delta. That pushes foldLocation positive,
            // which is the BOTTOM_TO_TOP fold.
            float deltaY = lastY - event.getY();

            amountMoved += deltaY;

            // The movement inside the slop is only counted. Once past it, each new delta turns the
            // leaf, so the first touchSlop pixels are never applied to the fold.
            if (Math.abs(amountMoved) > touchSlop) {
                setFoldOffset(deltaY, false);
            }

            mr = meridiemRadius + r;
            if (Math.pow(x - cx, 2) + Math.pow(y - cy, 2) < Math.pow(mr, 2)) {
                amPmBgPaint.setColor(amPmDownColor);
                invalidate();
            }
            else {
                amPmBgPaint.setColor(amPmUpColor);
                invalidate();
            }

            lastY = event.getY();

            //////////
            // LIFT //
            //////////
        }
        else if ((event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP)
                && !isFling) {
            amPmBgPaint.setColor(amPmUpColor);

            // A tap on the circle toggles AM/PM. A tap elsewhere gives a tiny offset of -1 (lower
            // half) or +1 (upper half) and starts an auto-fold. For example, a tap in the lower
            // half at 45 minutes ends with incrementMinutes(45, 1), which wraps to 0.
            if (Math.abs(amountMoved) <= touchSlop && enableClicks && event.getAction() == MotionEvent.ACTION_UP) {
                mr = meridiemRadius + r;
                if (Math.pow(x - cx, 2) + Math.pow(y - cy, 2) < Math.pow(mr, 2)) {
                    onClickAmPm();
                }
                else {
                    if (y > mHeight / 2) {
                        setFoldOffset(-1F, true);
                    }
                    else {
                        setFoldOffset(+1F, true);
                    }
                }
            }
            else {
                // After a real drag, a zero offset with autoFold on lets the animator finish the
                // turn from wherever the leaf was let go.
                setFoldOffset(0F, true);
            }

            // Resets the travel count so that the next gesture's slop check starts from zero.
            amountMoved = 0F;

        }
        else {
            return super.onTouchEvent(event);
        }

        return true;
    }

    /**
     * Toggles only the meridiem, leaving the 1 to 12 hour as it is. The listener then gets the new
     * 24-hour value, for example 3 AM becomes 15.
     */
    private void onClickAmPm() {
        playSoundEffect(SoundEffectConstants.CLICK);

        meridiem = (meridiem == Meridiem.AM) ? Meridiem.PM : Meridiem.AM;
        if (timeChangeListener != null) {
            timeChangeListener.onTimeChange(getHours(), minutes);
        }

        invalidate();
    }

    public boolean getEnableClicks() {
        return enableClicks;
    }

    public void setEnableClicks(boolean enabled) {
        this.enableClicks = enabled;
    }

    /**
     * Steps the 1 to 12 hour with wrapping and reports the change. The meridiem does not change
     * when the hour wraps past 12.
     */
    private void addToHours(int i) {
        hours = incrementHours(hours, i);

        if (timeChangeListener != null) {
            timeChangeListener.onTimeChange(getHours(), minutes);
        }
    }

    private void addToMinutes(int i) {
        minutes = incrementMinutes(minutes, i);

        if (timeChangeListener != null) {
            timeChangeListener.onTimeChange(getHours(), minutes);
        }
    }

    /**
     * Adds a drag offset to foldLocation. Each time the offset reaches a full distanceToFold, it
     * plays a click, brings foldLocation back into range with CNMath.modulo, and applies one step.
     * With autoFold off it redraws right away. With autoFold on it starts FoldAnimator and gives
     * the listener the step to apply when the animation ends.
     */
    private void setFoldOffset(float deltaOffset, boolean autoFold) {
        if (deltaOffset == 0F && !autoFold) {
            return;
        }

        foldLocation += deltaOffset;

        if (foldLocation > 0) {
            foldDirection = FoldDirection.BOTTOM_TO_TOP;
        }
        else {
            foldDirection = FoldDirection.TOP_TO_BOTTOM;
        }

        if (foldLocation != 0) {
            // The cast truncates toward zero, so value becomes non-zero only once the fold has
            // covered a whole fold length. Example: distanceToFold 300 and foldLocation 320 give
            // value 1, while 299 gives 0.
            int value = (int) (foldLocation / distanceToFold);

            if (value != 0) {
                foldLocation = CNMath.modulo(foldLocation, distanceToFold);

                playSoundEffect(SoundEffectConstants.CLICK);

                if (foldType == FoldType.FOLD_HOURS) {
                    addToHours((int) CNMath.inverse(value));
                }
                else if (foldType == FoldType.FOLD_MINUTES) {
                    addToMinutes((int) CNMath.inverse(value));
                }
            }
        }

        if (autoFold) {
            // A negative fold completes with +1 and a positive fold completes with -1, so dragging
            // down or tapping the lower half moves the value forward.
            if (foldLocation < 0) {
                foldAnimatorListener.onEndAddAmount(1);
            }
            else {
                foldAnimatorListener.onEndAddAmount(-1);
            }

            foldAnimator.reset();
            foldAnimator.setDuration();

            startAnimation(foldAnimator);

            playSoundEffect(SoundEffectConstants.CLICK);
        }
        else {
            setFoldPaths();
            invalidate();
        }
    }

    /**
     * Converts the stored 1 to 12 hour and meridiem to 0 to 23. For example, 12 AM becomes 0, 5 AM
     * becomes 5, 12 PM becomes 12 and 5 PM becomes 17.
     */
    public int getHours() {
        // Convert to 24 hour
        if (meridiem == Meridiem.AM) {
            if (hours == MAX_HOURS) {
                return 0;
            }
            else {
                return hours;
            }
        }
        else {
            if (hours == MAX_HOURS) {
                return hours;
            }
            else {
                return hours + MAX_HOURS;
            }
        }
    }

    /**
     * Takes a 24-hour value and splits it into a 1 to 12 hour and a meridiem. For example, 0
     * becomes 12 AM, 11 becomes 11 AM, 12 becomes 12 PM and 17 becomes 5 PM. It cancels any fold
     * in progress and does not call the listener.
     */
    public void setHours(int newHours) {
        this.clearAnimation();

        foldLocation = 0F;

        if (newHours == 0) {
            hours = MAX_HOURS;
            meridiem = Meridiem.AM;
        }
        else if (newHours < MAX_HOURS) {
            hours = newHours;
            meridiem = Meridiem.AM;
        }
        else if (newHours == MAX_HOURS) {
            hours = newHours;
            meridiem = Meridiem.PM;
        }
        else {
            hours = newHours - MAX_HOURS;
            meridiem = Meridiem.PM;
        }

        setFoldPaths();

        invalidate();
    }

    public int getMinutes() {
        return minutes;
    }

    public void setMinutes(int newMinutes) {
        this.clearAnimation();

        foldLocation = 0F;

        // Rounds down to a 15-minute mark, so 52 becomes 45, keeping the value on the steps used
        // by incrementMinutes. Like setHours, it does not call the listener.
        minutes = newMinutes - (newMinutes % CAP_MINUTES_TO);

        setFoldPaths();

        invalidate();
    }

    public void setNumberColor(int numberColor) {
        numberPaint.setColor(numberColor);
        invalidate();
    }

    public void resetNumberColor() {
        numberPaint.setColor(originNumberColor);
        invalidate();
    }

    /**
     * Wraps into 1..12 rather than 0..11, so 12 + 1 gives 1 and 1 - 1 gives 12. The loops handle a
     * step of any size.
     */
    private int incrementHours(int original, int toAdd) {
        int newValue;

        newValue = original + toAdd;
        while (newValue > MAX_HOURS) {
            newValue -= MAX_HOURS;
        }
        while (newValue <= 0) {
            newValue += MAX_HOURS;
        }

        return newValue;
    }

    /**
     * Each unit of toAdd is 15 minutes, wrapped into 0..59. For example, 45 + 1 step gives 60,
     * which wraps to 0, and 0 - 1 step gives -15, which wraps to 45.
     */
    private int incrementMinutes(int original, int toAdd) {
        int newValue;

        newValue = original + (CAP_MINUTES_TO * toAdd);
        while (newValue >= MAX_MINUTES) {
            newValue -= MAX_MINUTES;
        }
        while (newValue < 0) {
            newValue += MAX_MINUTES;
        }

        return newValue;
    }

    //////////////////
    // CUSTOM COMPONENTS and INTERFACES
    //////////

    private class FoldAnimator extends Animation {
        private final static long FOLD_AUTO_FINISH_TIME = 300;

        private float start;
        private float end;
        private float range;

        /**
         * This overload takes no argument. It sets the animation's start and end and scales its
         * length to the distance left. It ends at +distanceToFold for a positive foldLocation and
         * at -distanceToFold otherwise. Example: foldLocation -75 with distanceToFold 300 gives (1
         * - 0.25) * 300 = 225 ms.
         */
        public void setDuration() {
            if (foldLocation > 0) {
                end = distanceToFold;
            }
            else {
                end = -distanceToFold;
            }

            start = foldLocation;
            range = end - start;

            setDuration((long) ((1 - Math.abs(foldLocation) / distanceToFold) * FOLD_AUTO_FINISH_TIME));
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation transformation) {
            // Moves foldLocation linearly from start towards end on each frame, then rebuilds the
            // leaf and redraws.
            foldLocation = start + (range * interpolatedTime);

            // On the last frame it only resets foldLocation. FoldAnimatorListener.onAnimationEnd
            // then applies the step, rebuilds the paths and redraws, so the finished value appears
            // in one frame.
            if(interpolatedTime == 1.0F) {
                foldLocation = 0F;
            }
            else {
                setFoldPaths();
                invalidate();
            }
        }
    }

    /**
     * Applies the step stored by onEndAddAmount to whichever field the gesture picked when the
     * animation ends. It then clears the fold so that the top and bottom show the new value.
     */
    private class FoldAnimatorListener implements Animation.AnimationListener {
        private int onEndAddAmount;

        @Override
        public void onAnimationEnd(Animation animation) {
            if (foldType == FoldType.FOLD_HOURS) {
                addToHours(onEndAddAmount);
            }
            else if (foldType == FoldType.FOLD_MINUTES) {
                addToMinutes(onEndAddAmount);
            }

            foldLocation = 0F;
            setFoldPaths();
            invalidate();
        }

        public void onEndAddAmount(int value) {
            onEndAddAmount = value;
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }
    }


    /**
     * Called with the hour in 24-hour form (from getHours) and the minutes after any user change:
     * a fold step or an AM/PM toggle.
     */
    public interface TimeChangeListener {
        public void onTimeChange(int hours, int minutes);
    }
}
