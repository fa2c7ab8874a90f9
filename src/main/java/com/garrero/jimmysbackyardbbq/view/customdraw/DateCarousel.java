/*
 * Draws a horizontal strip of day labels, starting with today and covering a configurable number
 * of selectable days, and lets the user drag or tap to pick one. Touch events feed setOffset,
 * which adds up a pixel offset and moves currentDate forward or back each time the offset passes
 * one slot width. On release, MoveAnimator moves the offset to the next slot, then commits the
 * change and notifies the OnDateChangeListener. After each offset change, calculatePaints blends
 * colours and alphas, and setPaths rebuilds the box and background shapes from the same offset.
 * onDraw paints everything into an offscreen bitmap, erases the edges with a gradient mask and
 * copies the result to the screen, using geometry that onSizeChanged derives from the view size.
 */
package com.garrero.jimmysbackyardbbq.view.customdraw;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.garrero.jimmysbackyardbbq.R;
import com.garrero.jimmysbackyardbbq.controller.GarreRoApplication;
import com.garrero.jimmysbackyardbbq.util.CNMath;
import com.garrero.jimmysbackyardbbq.util.DateUtils;
import com.garrero.jimmysbackyardbbq.view.extension.AssetFontExtension;
import com.garrero.jimmysbackyardbbq.view.extension.AssetFontExtensionBase;
import com.garrero.jimmysbackyardbbq.view.extension.AssetFontModule;
import com.nineoldandroids.animation.ArgbEvaluator;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateCarousel extends View implements AssetFontExtension {
    private static final String DATE_TEXT_FORMAT = "EEE";
    /**
     * Baselines as fractions of the view height: the day name sits at one third of the height and
     * the day number at 80%.
     */
    private static final float TEXT_Y_RATIO = 0.333f, NUM_Y_RATIO = 0.8f;
    private static final float LINE_Y_RATIO = 0.2f;
    /**
     * The selected box takes a quarter of the view width, and its neighbours are 87.5% of it in
     * both dimensions; in a 400px wide view that is 100px and 87.5px.
     */
    private static final float SELECTED_WIDTH_PORTION = .25f;
    private static final float UNSELECTED_WIDTH_RATIO = .875f, UNSELECTED_HEIGHT_RATIO = .875f;
    private static final float TEXT_SIZE_PORTION = SELECTED_WIDTH_PORTION;
    private static final float NUM_SIZE_PORTION = .5f;
    /**
     * Gradient stops for the edge fade: opaque at both outer edges and transparent from 10% to 90%
     * of the width, so the DST_OUT mask erases the ends and leaves the middle untouched.
     */
    private static final float FADE_EDGE_LEFT_START = 0;
    private static final float FADE_EDGE_LEFT_END = .1f;
    private static final float FADE_EDGE_RIGHT_START = .9f;
    private static final float FADE_EDGE_RIGHT_END = 1;
    private static final int FADE_BLACK = 0xFF000000;
    private static final int FADE_ALPHA = 0x00;
    /**
     * Number of neighbouring slots drawn on each side of the selected one; the label lists are
     * sized from these.
     */
    private static final int DATES_VISIBLE_TO_LEFT = 3;
    private static final int DATES_VISIBLE_TO_RIGHT = 3;
    private static final int INVALID_DATE_LENGTH = 3;

    private Paint seperatorPaint, invalidSeperatorPaint;
    private Paint currentDateTextPaint, dateTextPaint, invalidDateTextPaint, nextDateTextPaint;
    private Paint currentDateNumPaint, dateNumPaint, invalidDateNumPaint, nextDateNumPaint;
    private Paint drawPaint;
    private Paint invalidSquarePaint, currentSquarePaint, nextSquarePaint;
    private Paint alphaSquarePaint, fadeMaskPaint;

    /**
     * Offscreen canvas, bound to bitmap in setMeasurements; drawing here first lets the DST_OUT
     * mask erase only the carousel's own pixels rather than what the parent drew beneath it.
     */
    private Canvas canvas;
    private Bitmap bitmap;

    private ArgbEvaluator argbEvaluator;
    private LinearGradient gradient;

    private Path invalidSquarePath, alphaSquarePath, currentSquarePath, nextSquarePath;

    /**
     * How far the selected box has shrunk on each side at the current offset; written by setPaths
     * and read by onDraw, so setPaths must run after every offset change before drawing.
     */
    private float changeW, changeH;
    /**
     * Position of the selected box at rest, centred horizontally and filling the full height.
     */
    private RectF staticCenterRect;
    private RectF rectF;
    private float cornerRadius;

    private AssetFontModule assetFontModule = new AssetFontModule(this);

    /**
     * lastX is the x where the offset was last applied; amountMovedTouch is the signed total
     * movement since touch down, compared with the touch slop.
     */
    private float lastX, amountMovedTouch;
    /**
     * Extra horizontal shift that onDraw gives neighbour labels so they make room for the growing
     * next box; signed by setPaths to match the drag direction.
     */
    private float shiftModifierLeft, shiftModifierRight;

    private MoveAnimator autoMove;
    private int touchSlop;

    private float unselectedSquareWidth, unselectedSquareHeight;

    private int mHeight, mWidth;
    private float selectedSquareWidth, selectedSquareHeight;
    private float textY, numY;
    private float lineTopY, lineBottomY;

    /**
     * Selectable dates with today at index 0; currentDate indexes this list, and it holds exactly
     * days entries.
     */
    private ArrayList<Date> dates;
    /**
     * Labels for every selectable date plus three more days past the last one, which onDraw shows
     * in the invalid colours.
     */
    private ArrayList<String> dateText;
    private ArrayList<String> dateNumbers;
    /**
     * Labels for the three days before today, nearest day first, used when the left-hand slots
     * fall before index 0.
     */
    private ArrayList<String> invalidDateText;
    private ArrayList<String> invalidNumbers;

    /**
     * Pixel drag past currentDate; positive moves toward later dates, and setOffset keeps its
     * magnitude below distanceNeededToChange.
     */
    private int currentDate = 0;
    private float offset = 0, distanceNeededToChange;
    private int days;
    private int selectedTextColor;
    private int selectedBgColor;
    private int unselectedTextColor;

    private OnDateChangeListener listener;

    /**
     * Date index at touch down; the listener is called only when the settled index differs from
     * it.
     */
    private int lastDate;

    /**
     * When true, the selected box shrinks and fades with the drag and the next box is drawn
     * growing in; otherwise the centre box stays fixed.
     */
    private boolean fadeOutCenterBox = false;
    private boolean enableClicks = true;

    /**
     * init must run before the attributes are read because it creates the paints that receive the
     * colours, and postInit runs afterwards because it needs days and the selected colours.
     */
    public DateCarousel(Context context, AttributeSet attr) {
        super(context, attr);
        init();
        TypedArray a = context.obtainStyledAttributes(attr,
                R.styleable.DateCarousel, 0, 0);
        try {
            // get the text and colors specified using the names in attrs.xml
            days = a.getInt(R.styleable.DateCarousel_days, 7);
            selectedTextColor = a.getColor(
                    R.styleable.DateCarousel_selectedTextColor, 0);
            selectedBgColor = a.getColor(
                    R.styleable.DateCarousel_selectedBackgroundColor, 0);
            unselectedTextColor = a.getColor(
                    R.styleable.DateCarousel_unselectedTextColor, 0);
            dateNumPaint.setColor(a.getColor(
                    R.styleable.DateCarousel_unselectedTextColor, 0));
            dateTextPaint.setColor(a.getColor(
                    R.styleable.DateCarousel_unselectedTextColor, 0));
            alphaSquarePaint.setColor(a.getColor(
                    R.styleable.DateCarousel_unselectedBackgroundColor, 0));
            invalidDateNumPaint.setColor(a.getColor(
                    R.styleable.DateCarousel_invalidTextColor, 0));
            invalidDateTextPaint.setColor(a.getColor(
                    R.styleable.DateCarousel_invalidTextColor, 0));
            invalidSquarePaint.setColor(a.getColor(
                    R.styleable.DateCarousel_invalidBackgroundColor, 0));
            seperatorPaint.setColor(a.getColor(R.styleable.DateCarousel_middleLineColor, 0));
            invalidSeperatorPaint.setColor(a.getColor(R.styleable.DateCarousel_invalidLineColor, 0));
            setCustomTypeface(a.getString(R.styleable.DateCarousel_fontTypeface));
            setNumberCustomTypeface(a.getString(R.styleable.DateCarousel_numberFontTypeface));
        } finally {
            // TypedArray must be recycled even if a lookup throws, hence the finally.
            a.recycle();
        }
        postInit();
    }

    public boolean isEnableClicks() {
        return enableClicks;
    }

    public void setEnableClicks(boolean enableClicks) {
        this.enableClicks = enableClicks;
    }

    public boolean getFadeOutCenterBox() {
        return fadeOutCenterBox;
    }

    public void setFadeOutCenterBox(boolean fadeOutCenterBox) {
        this.fadeOutCenterBox = fadeOutCenterBox;
    }

    private void init() {
        setSoundEffectsEnabled(true);
        // Minimum movement before a gesture counts as a drag; smaller movement on release is
        // treated as a tap.
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        drawPaint = createPaint();
        canvas = new Canvas();
        argbEvaluator = new ArgbEvaluator();
        cornerRadius = getContext().getResources().getDimension(R.dimen.base_corner_radius);
        rectF = new RectF();
        seperatorPaint = createStrokePaint();
        invalidSeperatorPaint = createStrokePaint();
        fadeMaskPaint = createMaskPaint();
        alphaSquarePaint = createFillPaint();
        nextSquarePaint = createFillPaint();
        currentSquarePaint = createFillPaint();
        invalidSquarePaint = createFillPaint();
        currentDateTextPaint = createTextPaint();
        nextDateTextPaint = createTextPaint();
        dateTextPaint = createTextPaint();
        invalidDateTextPaint = createTextPaint();
        currentDateNumPaint = createTextPaint();
        nextDateNumPaint = createTextPaint();
        dateNumPaint = createTextPaint();
        invalidDateNumPaint = createTextPaint();
        invalidSquarePath = new Path();
        alphaSquarePath = new Path();
        currentSquarePath = new Path();
        nextSquarePath = new Path();
        autoMove = new MoveAnimator();
    }

    private Paint createPaint() {
        Paint p = new Paint();
        p.setAntiAlias(true);
        return p;
    }

    private Paint createMaskPaint() {
        Paint p = createFillPaint();
        // DST_OUT removes destination pixels in proportion to this paint's alpha, so the gradient
        // shader in setMeasurements turns it into an edge eraser.
        p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        return p;
    }

    private Paint createStrokePaint() {
        Paint p = createPaint();
        p.setStyle(Paint.Style.STROKE);
        return p;
    }

    private Paint createFillPaint() {
        Paint p = createPaint();
        p.setStyle(Paint.Style.FILL);
        return p;
    }

    private Paint createTextPaint() {
        Paint p = createPaint();
        // Subpixel positioning keeps centred text steady while labels slide by fractional offsets.
        p.setFlags(p.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
        p.setTextAlign(Paint.Align.CENTER);
        return p;
    }

    /**
     * Returns the current time with hour of day, minute and millisecond set to zero, used as the
     * anchor for all date arithmetic.
     */
    private Date createFlatDate() {
        Date now = new Date();
        Calendar cal = Calendar.getInstance();
        cal.setTime(now);
       
        cal.set(Calendar.HOUR_OF_DAY , 0);
        cal.set(Calendar.MINUTE , 0);
        cal.set(Calendar.MILLISECOND , 0);
       
        return cal.getTime();
    }
    
    /**
     * Builds every label list once from today. With days = 7, dates gets today through today+6 (7
     * entries), dateText and dateNumbers get 10 entries, and invalidDateText gets the three
     * previous days.
     */
    private void postInit() {
        Locale locale = GarreRoApplication.getLocale();

        dates = new ArrayList<Date>();
        dateText = new ArrayList<String>();
        dateNumbers = new ArrayList<String>();
        invalidDateText = new ArrayList<String>();
        invalidNumbers = new ArrayList<String>();
    
        Calendar cal = Calendar.getInstance();
        Date today = createFlatDate();
        dates.add(today);
        cal.setTime(today);
        // The first slot shows the localised today string instead of a weekday abbreviation.
        dateText.add( getContext().getResources().getString(R.string.ol_today));
        dateNumbers.add(cal.get(Calendar.DAY_OF_MONTH)+"");

        for (int i = 1; i < days + DATES_VISIBLE_TO_RIGHT; i++) {
            cal.setTime(today);
            cal.add(Calendar.DAY_OF_MONTH, i);
            Date d = cal.getTime();
            // Days from days up to days+2 get labels only, so they fill the right-hand slots past
            // the last selectable date.
            if (i < days) {
                dates.add(d);
            }
            dateText.add(DateUtils.formatDate(d, DATE_TEXT_FORMAT, locale).toUpperCase(locale));
            dateNumbers.add(cal.get(Calendar.DAY_OF_MONTH) + "");
        }
        for (int i = 1; i <= DATES_VISIBLE_TO_LEFT ; i++) {
            cal.setTime(today);
            cal.add(Calendar.DAY_OF_MONTH, -i);
            invalidDateText.add(DateUtils.formatDate(cal.getTime(), DATE_TEXT_FORMAT, locale).toUpperCase(locale));
            invalidNumbers.add(cal.get(Calendar.DAY_OF_MONTH) + "");
        }

        // The current paints start in the selected colours and the next paints in the unselected
        // text colour; calculatePaints blends between them while dragging.
        currentSquarePaint.setColor(selectedBgColor);
        currentDateTextPaint.setColor(selectedTextColor);
        currentDateNumPaint.setColor(selectedTextColor);

        nextSquarePaint.setColor(selectedBgColor);
        nextDateNumPaint.setColor(unselectedTextColor);
        nextDateTextPaint.setColor(unselectedTextColor);
    }

    /**
     * Derives all geometry from the view size. For a 400x100 view: the selected box is 100x100,
     * neighbours are 87.5x87.5, the day name is 25px, the number is 50px, and separators run from
     * y 20 to 80.
     */
    private void setMeasurements() {
        selectedSquareWidth = mWidth * SELECTED_WIDTH_PORTION;
        selectedSquareHeight = mHeight;
        unselectedSquareWidth = selectedSquareWidth * UNSELECTED_WIDTH_RATIO;
        unselectedSquareHeight = selectedSquareHeight * UNSELECTED_HEIGHT_RATIO;
        textY = mHeight * TEXT_Y_RATIO;
        numY = mHeight * NUM_Y_RATIO;
        setTextSize(TEXT_SIZE_PORTION * mHeight);
        setNumSize(NUM_SIZE_PORTION * mHeight);
        lineTopY = mHeight * LINE_Y_RATIO;
        lineBottomY = mHeight - lineTopY;
        // Centre-to-centre distance from the selected box to its neighbour, 50 + 43.75 = 93.75px
        // in the 400px example; dragging this far changes the date.
        distanceNeededToChange = (unselectedSquareWidth / 2) + (selectedSquareWidth / 2);
        gradient = new LinearGradient(0, mHeight / 2, mWidth, mHeight / 2, new int[] { FADE_BLACK, FADE_ALPHA,
                FADE_ALPHA, FADE_BLACK }, new float[] { FADE_EDGE_LEFT_START, FADE_EDGE_LEFT_END,
                FADE_EDGE_RIGHT_START, FADE_EDGE_RIGHT_END }, Shader.TileMode.CLAMP);
        fadeMaskPaint.setShader(gradient);
        fadeMaskPaint.setDither(true);
        fadeMaskPaint.setFilterBitmap(false);
        // A new bitmap per size change; Bitmap.createBitmap rejects a zero width or height.
        bitmap = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
        canvas.setBitmap(bitmap);
        float top = 0;
        float bottom = selectedSquareHeight;
        // mWidth / 2 is integer division, so odd widths centre half a pixel to the left.
        float left = (mWidth / 2) - (selectedSquareWidth / 2);
        float right = (mWidth / 2) + (selectedSquareWidth / 2);
        staticCenterRect = new RectF();
        staticCenterRect.set(left, top, right, bottom);
    }

    /**
     * Blends colours by how far the drag has gone: offset 46.875 with distance 93.75 gives value
     * 0.5, so the next box gets alpha 127 and both labels sit halfway between the selected and
     * unselected text colours.
     */
    private void calculatePaints() {
        if (offset != 0) {
            float value = Math.abs(offset / distanceNeededToChange);
            if (fadeOutCenterBox) {
                currentSquarePaint.setAlpha((int) (255 * (1 - value)));
            } else {
                currentSquarePaint.setAlpha(255);
            }
            currentDateTextPaint.setColor(evaluateColor(selectedTextColor, unselectedTextColor, value));
            currentDateNumPaint.setColor(evaluateColor(selectedTextColor, unselectedTextColor, value));
            nextSquarePaint.setAlpha((int) (255 * value));
            nextDateTextPaint.setColor(evaluateColor(unselectedTextColor, selectedTextColor, value));
            nextDateNumPaint.setColor(evaluateColor(unselectedTextColor, selectedTextColor, value));
        } else {
            currentSquarePaint.setAlpha(255);
            currentSquarePaint.setColor(selectedBgColor);
            currentDateTextPaint.setColor(selectedTextColor);
            currentDateNumPaint.setColor(selectedTextColor);
        }
    }

    @SuppressLint("NewApi")
	private void setPaths() {
        invalidSquarePath.reset();
        alphaSquarePath.reset();
        currentSquarePath.reset();
        nextSquarePath.reset();

        // setPaths and onDraw position shapes with this derived value rather than offset itself,
        // and its sign decides which side the next box grows on.
        float observableOffset = CNMath.inverse(offset);

        float top = 0;
        float bottom = selectedSquareHeight;
        float left = (mWidth / 2) - (selectedSquareWidth / 2) + observableOffset;
        float right = (mWidth / 2) + (selectedSquareWidth / 2) + observableOffset;
        // Background bands and the next box use the neighbour height, centred vertically.
        float rectTop = (mHeight / 2) - (unselectedSquareHeight / 2);
        float rectBottom = (mHeight / 2) + (unselectedSquareHeight / 2);

        if (observableOffset != 0) {
            // The centre box shrinks toward neighbour size as the drag progresses; at p = 0.5 in
            // the 400px example, changeW = 12.5 * 0.5 / 2 = 3.125px per side.
            float percentThroughToChanging = Math.abs(observableOffset / distanceNeededToChange);
            changeW = (selectedSquareWidth - unselectedSquareWidth) * percentThroughToChanging / 2;
            changeH = (selectedSquareHeight - unselectedSquareHeight) * percentThroughToChanging / 2;
            left = left + changeW;
            right = right - changeW;
            top = top + changeH;
            bottom = bottom - changeH;

            // The next box grows from the shrunk centre box's right edge, starting at neighbour
            // width and widening by twice changeW.
            if (observableOffset < 0) {
                shiftModifierLeft = changeW;
                shiftModifierRight = changeW;
                rectF.set(right, rectTop - changeH, right + unselectedSquareWidth + (changeW * 2), rectBottom + changeH);
                nextSquarePath.addRoundRect(rectF, cornerRadius, cornerRadius, Path.Direction.CCW);
            } else {
                shiftModifierLeft = -changeW;
                shiftModifierRight = -changeW;
                rectF.set(left - unselectedSquareWidth - (changeW * 2), rectTop - changeH, left, rectBottom + changeH);
                nextSquarePath.addRoundRect(rectF, cornerRadius, cornerRadius, Path.Direction.CCW);
            }
        } else {
            shiftModifierLeft = 0;
            shiftModifierRight = 0;
        }
        if (fadeOutCenterBox) {
            rectF.set(left, top, right, bottom);
            currentSquarePath.addRoundRect(rectF, cornerRadius, cornerRadius, Path.Direction.CCW);
        } else {
            currentSquarePath.addRoundRect(staticCenterRect, cornerRadius, cornerRadius,
                    Path.Direction.CCW);
        }
        // Splits the band row at the boundary of the valid range. At the first date the invalid
        // band lies left of the centre box; at the second date it lies one slot further left. Near
        // the last date it mirrors this on the right. The two moving cases follow the boundary
        // slot while it slides into view, and every other date shows only the valid band.
        if (currentDate == 0) {
            rectF.set(0, rectTop, left, rectBottom);
            invalidSquarePath.addRect(rectF, Path.Direction.CCW);
            rectF.set(left, rectTop, mWidth, rectBottom);
            alphaSquarePath.addRect(rectF, Path.Direction.CCW);
        } else if (currentDate == 1) {
            rectF.set(0, rectTop, left - unselectedSquareWidth, rectBottom);
            invalidSquarePath.addRect(rectF, Path.Direction.CCW);
            rectF.set(left - unselectedSquareWidth, rectTop, mWidth, rectBottom);
            alphaSquarePath.addRect(rectF, Path.Direction.CCW);
        } else if (currentDate == 2 && observableOffset > 0) {
            // The boundary sits two slots left of the shrinking box, so it stays off screen
            // (negative) until the drag brings it past x 0.
            float invalidTop = left - (changeW * 2) - (unselectedSquareWidth * 2);
            if (invalidTop > 0) {
                rectF.set(0, rectTop, invalidTop, rectBottom);
                invalidSquarePath.addRect(rectF, Path.Direction.CCW);
            }
            rectF.set(invalidTop, rectTop, mWidth, rectBottom);
            alphaSquarePath.addRect(rectF, Path.Direction.CCW);
        } else if (currentDate == dates.size() - 3 && observableOffset < 0) {
            float invalidBottom = right + (changeW * 2) + (unselectedSquareWidth * 2);
            if (invalidBottom < mWidth) {
                rectF.set(invalidBottom, rectTop, mWidth, rectBottom);
                invalidSquarePath.addRect(rectF, Path.Direction.CCW);

            }
            rectF.set(0, rectTop, invalidBottom, rectBottom);
            alphaSquarePath.addRect(rectF, Path.Direction.CCW);
        } else if (currentDate == dates.size() - 2) {
            rectF.set(unselectedSquareWidth + right, rectTop, mWidth, rectBottom);
            invalidSquarePath.addRect(rectF, Path.Direction.CCW);
            rectF.set(0, rectTop, right + unselectedSquareWidth, rectBottom);
            alphaSquarePath.addRect(rectF, Path.Direction.CCW);
        } else if (currentDate == dates.size() - 1) {
            rectF.set(right, rectTop, mWidth, rectBottom);
            invalidSquarePath.addRect(rectF, Path.Direction.CCW);
            rectF.set(0, rectTop, right, rectBottom);
            alphaSquarePath.addRect(rectF, Path.Direction.CCW);
        } else {
            rectF.set(0, rectTop, mWidth, rectBottom);
            alphaSquarePath.addRect(rectF, Path.Direction.CCW);
        }
    }

    /**
     * Draws into the offscreen bitmap in back-to-front order: bands, separators around the centre
     * box, the centre box and its labels, neighbour labels, then the next box and its blended
     * labels, and finally the edge mask.
     */
    @Override
    protected void onDraw(Canvas parent) {
        super.onDraw(parent);
        // Clears the previous frame; the bitmap is reused across draws.
        canvas.drawColor(FADE_ALPHA, PorterDuff.Mode.CLEAR);
        if (!invalidSquarePath.isEmpty()) {
            canvas.drawPath(invalidSquarePath, invalidSquarePaint);
        }
        float observableOffset = CNMath.inverse(offset);
        canvas.drawPath(alphaSquarePath, alphaSquarePaint);
        // leftLine sits at the centre box's right edge and rightLine at its left edge; each is
        // skipped at the matching end of the date range.
        float leftLine = mWidth / 2 + observableOffset + (selectedSquareWidth / 2) - changeW;
        float rightLine = mWidth / 2 + observableOffset - (selectedSquareWidth / 2) + changeW;
        if (currentDate != 0) {
            canvas.drawLine(rightLine, lineTopY, rightLine, lineBottomY, seperatorPaint);
        }
        if (currentDate != dates.size() - 1) {
            canvas.drawLine(leftLine, lineTopY, leftLine, lineBottomY, seperatorPaint);
        }
        canvas.drawPath(currentSquarePath, currentSquarePaint);
        canvas.drawText(dateText.get(currentDate), mWidth / 2 + observableOffset, textY, currentDateTextPaint);
        canvas.drawText(dateNumbers.get(currentDate), mWidth / 2 + observableOffset, numY, currentDateNumPaint);
        float left = mWidth / 2 - (selectedSquareWidth / 2);
        float right = mWidth / 2 + (selectedSquareWidth / 2);
       
        // Right-hand neighbours; indexes past the last selectable date still have labels in
        // dateText and are drawn with the invalid paints.
        for (int i = 1; i <= DATES_VISIBLE_TO_RIGHT; i++) {
            if (currentDate + i < dateText.size()) {
                boolean validDate = currentDate+i<dates.size();
                // Slot i is centred i - 0.5 neighbour widths right of the static centre box,
                // shifted by the drag and by shiftModifierRight so the growing next box does not
                // overlap it.
                float currentDateX = right + (unselectedSquareWidth / 2) + (unselectedSquareWidth * (i - 1))
                        + (observableOffset + shiftModifierRight);
                // When dragging toward later dates, the first neighbour is the growing next box
                // itself, so it keeps its plain position without the extra shift.
                if (observableOffset < 0 && i == 1) {
                    currentDateX = currentDateX - shiftModifierRight;
                }
                canvas.drawText(dateText.get(currentDate + i), currentDateX, textY, validDate ? dateTextPaint
                        : invalidDateTextPaint);
                canvas.drawText(dateNumbers.get(currentDate + i), currentDateX, numY, validDate ? dateNumPaint
                        : invalidDateNumPaint);
                if (i != DATES_VISIBLE_TO_RIGHT && currentDate + 1 < dates.size() - 1) {
                    canvas.drawLine(currentDateX + (unselectedSquareWidth / 2), lineTopY, currentDateX
                            + (unselectedSquareWidth / 2), lineBottomY, validDate ? seperatorPaint
                            : invalidSeperatorPaint);
                }
            }
        }
        // Counts slots that fall before today, so each one takes the next entry of
        // invalidDateText; at currentDate 1, slot 2 shows yesterday and slot 3 the day before.
        int invalidDateIndex = 0;
        for (int i = 1; i <= DATES_VISIBLE_TO_LEFT; i++) {
            boolean validDate = currentDate - i >= 0;
            float currentDateX = left - (unselectedSquareWidth / 2) - (unselectedSquareWidth * (i - 1))
                    + (observableOffset + shiftModifierLeft);
            if (observableOffset > 0 && i == 1) {
                currentDateX = currentDateX - shiftModifierLeft;
            }
            canvas.drawText(validDate ? dateText.get(currentDate - i) : invalidDateText.get(invalidDateIndex),
                    currentDateX, textY, validDate ? dateTextPaint : invalidDateTextPaint);
            canvas.drawText(validDate ? dateNumbers.get(currentDate - i) : invalidNumbers.get(invalidDateIndex),
                    currentDateX, numY, validDate ? dateNumPaint : invalidDateNumPaint);
            if (!validDate) {
                invalidDateIndex++;
            }
            // Separators on the left are drawn only between slots that both hold valid dates, and
            // never after the outermost slot.
            if (i != DATES_VISIBLE_TO_LEFT && currentDate - i > 0) {
                canvas.drawLine(currentDateX - (unselectedSquareWidth / 2), lineTopY, currentDateX
                        - (unselectedSquareWidth / 2), lineBottomY, validDate ? seperatorPaint : invalidSeperatorPaint);
            }
        }
        // nextSquarePath is empty at rest, so this draws only mid-drag, placing labels in the
        // blended next colours over the incoming slot.
        if (!nextSquarePath.isEmpty()) {
            if (fadeOutCenterBox) {
                canvas.drawPath(nextSquarePath, nextSquarePaint);
            }
            float nextDateX;
            if (observableOffset < 0 && currentDate < dates.size() - 1) {
                nextDateX = right + (unselectedSquareWidth / 2) + observableOffset;
                canvas.drawText(dateText.get(currentDate + 1), nextDateX, textY, nextDateTextPaint);
                canvas.drawText(dateNumbers.get(currentDate + 1), nextDateX, numY, nextDateNumPaint);
            } else if (observableOffset > 0 && currentDate > 0) {
                nextDateX = left - (unselectedSquareWidth / 2) + observableOffset;
                canvas.drawText(dateText.get(currentDate - 1), nextDateX, textY, nextDateTextPaint);
                canvas.drawText(dateNumbers.get(currentDate - 1), nextDateX, numY, nextDateNumPaint);
            }
        }
        // Covers the whole bitmap with the gradient mask to fade both ends, then copies the result
        // to the real canvas.
        rectF.set(0, 0, mWidth, mHeight);
        canvas.drawRect(rectF, fadeMaskPaint);
        parent.drawBitmap(bitmap, 0, 0, drawPaint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mHeight = h;
        mWidth = w;
        setMeasurements();
        setPaths();
    }

    private void setNumSize(float size) {
        dateNumPaint.setTextSize(size);
        invalidDateNumPaint.setTextSize(size);
        nextDateNumPaint.setTextSize(size);
        currentDateNumPaint.setTextSize(size);
    }

    private void setTextSize(float size) {
        dateTextPaint.setTextSize(size);
        invalidDateTextPaint.setTextSize(size);
        nextDateTextPaint.setTextSize(size);
        currentDateTextPaint.setTextSize(size);
    }

    /**
     * Valid only while currentDate stays within dates, which setOffset, animateToNextPosition and
     * setDate maintain.
     */
    public Date getCurrentDate() {
        return dates.get(currentDate);
    }

    @Override
    public void setTypeface(Typeface tf) {
        setTextTypeface(tf);
    }

    public void setTextTypeface(Typeface tf) {
        dateTextPaint.setTypeface(tf);
        invalidDateTextPaint.setTypeface(tf);
        nextDateTextPaint.setTypeface(tf);
        currentDateTextPaint.setTypeface(tf);
        invalidate();
    }

    public void setNumTypeface(Typeface tf) {
        dateNumPaint.setTypeface(tf);
        invalidDateNumPaint.setTypeface(tf);
        nextDateNumPaint.setTypeface(tf);
        currentDateNumPaint.setTypeface(tf);
        invalidate();
    }

    @Override
    public void setCustomTypeface (String file) {
        assetFontModule.setCustomTypeface(file);
    }

    /**
     * A separate AssetFontModule with an adapter whose setTypeface forwards to setNumTypeface, so
     * a typeface delivered to it reaches the number paints instead of the day-name paints.
     */
    public void setNumberCustomTypeface(String file) {
        new AssetFontModule(new AssetFontExtensionBase() {
                @Override
                public void setTypeface(Typeface tf) {
                    DateCarousel.this.setNumTypeface(tf);
                }
                @Override
                public Context getContext() {
                    return DateCarousel.this.getContext();
                }
        }).setCustomTypeface(file);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            amountMovedTouch = 0;
            lastX = event.getX();
            lastDate = currentDate;
            // A touch during a snap animation finishes it at once: the pending increment is
            // applied, the offset is cleared and the listener is told.
            if (autoMove.hasStarted() && !autoMove.hasEnded()) {
                clearAnimation();
                currentDate += autoMove.getIncrement();
                offset = 0;
                if (listener != null) {
                    listener.onDateChange(getCurrentDate());
                }
                lastDate = currentDate;
            }
            return true;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // Moving the finger left gives a positive delta and advances toward later dates; for
            // example lastX 200 and x 180 gives +20.
            float delta = lastX - event.getX();
            amountMovedTouch += delta;
            // Until the slot is exceeded the offset stays put; the first applied delta then
            // includes all movement since touch down, because lastX has not moved.
            if (Math.abs(amountMovedTouch) > touchSlop) {
                setOffset(delta);
                lastX = event.getX();
            }
            return true;
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            // A drag, or any release while clicks are disabled, snaps in the direction of the
            // partial offset; with no partial offset the date has already settled and the listener
            // hears of any change.
            if (Math.abs(amountMovedTouch) > touchSlop || !enableClicks) {
                if (offset != 0) {
                    if (offset < 0) {
                        animateToNextPosition(-1);
                    } else if (offset > 0) {
                        animateToNextPosition(1);
                    }
                } else {
                    playSoundEffect(SoundEffectConstants.CLICK);
                    if (listener != null) {
                        if (lastDate != currentDate) {
                            listener.onDateChange(getCurrentDate());
                        }
                    }
                }
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                if (event.getX() < (mWidth / 2 - selectedSquareWidth / 2)) {
                    animateToNextPosition(-1);
                } else if (event.getX() > (mWidth / 2 + selectedSquareWidth / 2)) {
                    animateToNextPosition(1);
                }
            }
            calculatePaints();
            setPaths();
            invalidate();
            return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Ignores moves past either end of dates. Otherwise it plays a directional sound and starts
     * MoveAnimator, which applies the increment when it finishes.
     */
    private void animateToNextPosition(int change) {
        if (currentDate + change >= 0 && currentDate + change <= dates.size() - 1) {
            if (change > 0) {
                playSoundEffect(SoundEffectConstants.NAVIGATION_RIGHT);
            } else {
                playSoundEffect(SoundEffectConstants.NAVIGATION_LEFT);
            }
            autoMove.reset();
            autoMove.setDuration(change > 0 ? true : false);
            startAnimation(autoMove);
            autoMove.setIncrement(change);
        }
    }

    /**
     * Adds a drag delta and moves currentDate by whole slots. At the first date a backward delta,
     * or at the last date a forward delta, resets the offset to 0 instead of dragging.
     */
    private void setOffset(float newOffset) {
        if (newOffset == 0) {
            return;
        }
        if(currentDate==0 && newOffset < 0){
            offset = 0;
            return;
        }
        if(currentDate==dates.size()-1 && newOffset > 0){
            offset = 0;
            return;
        }
        offset += newOffset;
        // With distance 93.75 and offset 100, shift is (int) 1.07 = 1, so currentDate advances one
        // and the offset is reduced by CNMath.modulo.
        int shift = (int) (offset / distanceNeededToChange);
        if (shift != 0) {
            offset = CNMath.modulo(offset, distanceNeededToChange);
            currentDate += shift;
            // A delta spanning several slots could overshoot the list, so the index is clamped and
            // the offset cleared.
            if(currentDate >= dates.size()){
                offset = 0;
                currentDate = dates.size()-1;
            }else if(currentDate < 0){
                offset = 0;
                currentDate = 0;
            }
        }
        calculatePaints();
        setPaths();
        invalidate();
    }

    /**
     * Add a OnDateChangeListener that will listen to date changing events from
     * the view.
     * 
     * @param listener the listener to notify, or null to remove it
     */
    public void setOnDateChangeListener(OnDateChangeListener listener) {
        this.listener = listener;
    }

    /**
     * ArgbEvaluator interpolates each ARGB channel, returning start at t = 0 and end at t = 1.
     */
    private int evaluateColor(int start, int end, float t) {
        return (Integer) argbEvaluator.evaluate(t, start, end);
    }

    /**
     * Selects the first date whose day of month equals the argument's; only that field is
     * compared. If nothing matches, currentDate is unchanged, and the listener is not called
     * either way.
     */
    public void setDate(Date date) {
        int actualDate = 0;
        for (Date d : dates) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(d);
            int dateDay = cal.get(Calendar.DAY_OF_MONTH);
            cal.setTime(date);
            int sameDate = cal.get(Calendar.DAY_OF_MONTH);
            if (dateDay == sameDate) {
                currentDate = actualDate;
                invalidate();
                break;
            }
            actualDate++;
        }
    }

    /**
     * Snap animation that drives offset from its current value to one full slot distance in the
     * chosen direction, then commits the date change.
     */
    private class MoveAnimator extends Animation {
        private static final long MOVE_AUTO_FINISH_TIME = 200;

        private float start, end, range;
        private int increment;

        private boolean hasIncremented;

        /**
         * Runs faster the further the drag already went: offset 46.875 of 93.75 gives (1 - 0.5) *
         * 200 = 100ms, and a tap from rest takes the full 200ms.
         */
        public void setDuration(boolean forward) {
            if (forward) {
                end = distanceNeededToChange;
            } else {
                end = -distanceNeededToChange;
            }
            start = offset;
            range = end - start;
            setDuration((long) ((1 - (Math.abs(offset) / distanceNeededToChange)) * MOVE_AUTO_FINISH_TIME));
        }

        public int getIncrement() {
            return increment;
        }

        public void setIncrement(int increment) {
            this.increment = increment;
        }

        /**
         * Clears the commit guard so a reused animator can apply its increment again.
         */
        @Override
        public void reset() {
            super.reset();
            hasIncremented = false;
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            offset = start + (range * interpolatedTime);
            // The last frame zeroes the offset and applies the increment once; hasIncremented
            // prevents repeat frames at time 1 from moving the date again.
            if (interpolatedTime == 1) {
                offset = 0;
                if (!hasIncremented) {
                    currentDate = currentDate + increment;
                    hasIncremented = true;
                    if (listener != null) {
                        if (lastDate != currentDate) {
                            listener.onDateChange(getCurrentDate());
                        }
                    }
                }
                calculatePaints();
                setPaths();
                invalidate();
            } else {
                calculatePaints();
                setPaths();
                invalidate();
            }
        }
    }

    /*
     * Notifies any listener of a date change.
     */
    public interface OnDateChangeListener {
        public void onDateChange(Date date);
    }

}
