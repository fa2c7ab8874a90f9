/*
 * Draws a price tag: a filled background shape with a V-shaped notch cut into its left edge, and a
 * price split into a dollar sign, whole-dollar digits, a separator and cents, each with its own
 * paint, size and color. XML attributes and setters update fields and paints, then re-run
 * measureUpAllText, which computes an anchor point (textCenterX, textCenterY) from the view size
 * and the text widths; onDraw places every piece relative to that anchor. The anchor and the tag
 * path both read the width and height stored by onSizeChanged, so they hold real values only after
 * the first layout. A price of zero is drawn as a single free label instead of digits.
 */
package com.garrero.jimmysbackyardbbq.view.customdraw;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.garrero.jimmysbackyardbbq.R;
import com.garrero.jimmysbackyardbbq.util.ResourceUtil;
import com.garrero.jimmysbackyardbbq.view.extension.AssetFontExtension;
import com.garrero.jimmysbackyardbbq.view.extension.AssetFontExtensionBase;
import com.garrero.jimmysbackyardbbq.view.extension.AssetFontModule;

import java.util.Locale;

/**
 * Implements AssetFontExtension so a font module can hand it a typeface through setTypeface, which
 * applies it to the amount paints.
 */
public class MenuPriceTag extends View implements AssetFontExtension
{
    /**
     * Font loader for the amount text, given this view as its AssetFontExtension target.
     */
    private AssetFontModule assetFontModule = new AssetFontModule(this);

    /**
     * Rebuilt by setTagPath from tagWidth and tagHeight; it is empty until the first
     * onSizeChanged, and onDraw skips it while empty.
     */
    private Path tagPath;
    private boolean roundEdges = true;
    private boolean drawTag = true;
    /**
     * One paint per text piece so each can carry its own size, color and typeface; all are created
     * in preInit and configured in postInit and the setters.
     */
    private Paint dollarsPaint;
    private Paint centsPaint;
    private Paint seperatorPaint;
    private Paint dollarSignPaint;
    private Paint bgPaint;
    private Typeface amountTypeface;

    private float dollarTextSize = 10;
    private int dollarTextColor = 0;
    private String dollarText = "";
    private float centsTextSize = 10;
    private int centsTextColor = 0;
    private String centsText = "";
    private float dollarSignSize = 10;
    private int dollarSignColor = 0;
    private String dollarSign = "";
    private float dollarSeperatorSize = 10;
    private int dollarSeperatorColor = 0;
    private String dollarSeperator = "";

    private int bgColor = Color.RED;

    /**
     * Copied from the view size in onSizeChanged; both stay 0 until then, so measurements made
     * earlier place the anchor near the origin.
     */
    private float tagWidth;
    private float tagHeight;
    /**
     * Fraction of the width where the notch point sits, e.g. 0.1 on a 200px tag puts the point
     * 20px in from the left; it also shifts left-aligned text past the notch.
     */
    private float tagBendPercentage = 0.1f;
    /**
     * Scratch rectangle shared by every measure method; each reads the width or height right after
     * filling it, before the next measurement overwrites it.
     */
    private Rect bounds;
    /**
     * Anchor for the layout: the separator is drawn from this point on its baseline, dollars go to
     * its left and cents to its right.
     */
    private float textCenterY;
    private float textCenterX;
    /**
     * Pixel bounds of the cents text kept as ints, so the divisions by 9 and 7 in onDraw are
     * integer divisions (20/9 gives 2).
     */
    private int centsWidth;
    private int centsHeight;

    /**
     * How much taller the dollar glyphs are than the cents glyphs; onDraw lowers the dollar
     * baseline by this so both texts share a top edge.
     */
    private float measuredDollarsYOffset = 0;
    /**
     * Takes effect only with roundEdges, where it is the background stroke width and the inset of
     * the tag path.
     */
    private float strokeSize = 0;
    private float shadowRadius = 0;
    private float shadowX = 0;
    private int shadowColor = 0;
    private float shadowY = 0;
    private Typeface dollarSignTypeface;
    private float dollarSignWidth;
    private float dollarSignXOffset;
    private float dollarTextWidth;
    private int dollarSignHeight;
    private float dollarSeperatorWidth;

    /**
     * When set, the dollar sign's baseline sits at its own height from the top, and the free label
     * is drawn with the cents paint at the cents baseline.
     */
    private boolean alignDollarSignTop = false;
    private boolean alignTextRight = false;

    private boolean strikeThrough = false;

    /**
     * Code construction: no attributes are read, so fields keep their defaults and postInit fills
     * in only the resource-backed sign and separator.
     */
    public MenuPriceTag(Context context)
    {
        super(context);

        preInit();
        postInit();
    }

    /**
     * Inflation path; preInit must come first because the typeface calls at the end of the
     * attribute block lead to setters that use the paints and measure text, and postInit must come
     * last so the paints pick up the attribute values.
     */
    public MenuPriceTag(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        preInit();

        // Text attributes absent from the XML come back as null from getString; the measure and
        // draw code treat null like an empty string.
        TypedArray custAttrs = context.getTheme().obtainStyledAttributes(attrs, R.styleable.MenuPriceTag, 0, 0);
        try
        {
            bgColor             = custAttrs.getColor(R.styleable.MenuPriceTag_pt_b_bgColor, Color.RED);
            dollarSeperator     = custAttrs.getString(R.styleable.MenuPriceTag_pt_k_dollarSeperator);
            dollarSeperatorColor= custAttrs.getColor(R.styleable.MenuPriceTag_pt_l_dollarSeperatorColor, 0);
            dollarSeperatorSize = custAttrs.getDimension(R.styleable.MenuPriceTag_pt_m_dollarSeperatorSize, 10);
            dollarSign          = custAttrs.getString(R.styleable.MenuPriceTag_pt_n_dollarSign);
            dollarSignColor     = custAttrs.getColor(R.styleable.MenuPriceTag_pt_o_dollarSignColor, 0);
            dollarSignSize      = custAttrs.getDimension(R.styleable.MenuPriceTag_pt_p_dollarSignSize, 10);
            dollarText          = custAttrs.getString(R.styleable.MenuPriceTag_pt_q_dollarText);
            dollarTextColor     = custAttrs.getColor(R.styleable.MenuPriceTag_pt_r_dollarTextColor, 0);
            dollarTextSize      = custAttrs.getDimension(R.styleable.MenuPriceTag_pt_s_dollarTextSize, 10);
            centsText           = custAttrs.getString(R.styleable.MenuPriceTag_pt_h_centsText);
            centsTextColor      = custAttrs.getColor(R.styleable.MenuPriceTag_pt_i_centsTextColor, 0);
            centsTextSize       = custAttrs.getDimension(R.styleable.MenuPriceTag_pt_j_centsTextSize, 10);
            strokeSize          = custAttrs.getDimension(R.styleable.MenuPriceTag_pt_g_strokeSize, 0);
            shadowColor         = custAttrs.getColor(R.styleable.MenuPriceTag_pt_c_shadowColor, 0);
            shadowRadius        = custAttrs.getDimension(R.styleable.MenuPriceTag_pt_d_shadowRadius, 0);
            shadowX             = custAttrs.getDimension(R.styleable.MenuPriceTag_pt_e_shadowX, 0);
            shadowY             = custAttrs.getDimension(R.styleable.MenuPriceTag_pt_f_shadowY, 0);
            roundEdges          = custAttrs.getBoolean(R.styleable.MenuPriceTag_pt_v_roundEdges, true);
            drawTag             = custAttrs.getBoolean(R.styleable.MenuPriceTag_pt_u_drawTag, true);
            tagBendPercentage   = custAttrs.getFloat(R.styleable.MenuPriceTag_pt_w_tagBendPercentage, 0.1f);
            setCustomTypeface(custAttrs.getString(R.styleable.MenuPriceTag_pt_a_font));
            setCustomTypefaceDollarSign(custAttrs.getString(R.styleable.MenuPriceTag_pt_t_dollarSignFont));
        }
        finally
        {
            // Being in finally, the recycle also happens if a typeface load throws.
            custAttrs.recycle();
        }
        postInit();
    }

    /**
     * Creates the paints and scratch objects only; sizes and colors are applied by postInit once
     * the attributes are known.
     */
    private void preInit()
    {
        dollarsPaint = new Paint();
        dollarsPaint.setAntiAlias(true);
        centsPaint = new Paint();
        centsPaint.setAntiAlias(true);
        seperatorPaint = new Paint();
        seperatorPaint.setAntiAlias(true);
        dollarSignPaint = new Paint();
        dollarSignPaint.setAntiAlias(true);
        // The dollar sign is centered on the x it is drawn at, while the other texts start at
        // theirs; onDraw's sign position is computed for centered drawing.
        dollarSignPaint.setTextAlign(Paint.Align.CENTER);
        bgPaint = new Paint();
        bounds = new Rect();
        tagPath = new Path();

        // setTextLocale exists only from API 17, hence the version guard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            applyTextLocale();
    }

    /**
     * Pins the text locale of the digit and sign paints so glyph choice does not follow the device
     * language; the separator paint keeps its default.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void applyTextLocale()
    {
        dollarsPaint.setTextLocale(Locale.US);
        centsPaint.setTextLocale(Locale.US);
        dollarSignPaint.setTextLocale(Locale.US);
    }

    private void postInit()
    {
        // Resource lookups are skipped in the layout editor, so the preview draws no default sign
        // or separator.
        if (!isInEditMode())
        {
            if (dollarSeperator == null || dollarSeperator.length() == 0)
                dollarSeperator = ResourceUtil.getString(R.string.menu_default_dollar_seperator);
            if (dollarSign == null || dollarSign.length() == 0)
                dollarSign = ResourceUtil.getString(R.string.menu_default_dollar_sign);
        }

        // Pushes the field values into the paints; after this the setters keep fields and paints
        // in step.
        dollarsPaint.setColor(dollarTextColor);
        dollarsPaint.setTextSize(dollarTextSize);

        centsPaint.setColor(centsTextColor);
        centsPaint.setTextSize(centsTextSize);

        seperatorPaint.setColor(dollarSeperatorColor);
        seperatorPaint.setTextSize(dollarSeperatorSize);

        dollarSignPaint.setColor(dollarSignColor);
        dollarSignPaint.setTextSize(dollarSignSize);

        setBgPaint();
    }

    /**
     * With roundEdges the shape is filled and also stroked with round caps and joins, which rounds
     * each corner by half the stroke width; without it the shape is a plain fill with sharp
     * corners and strokeSize is ignored.
     */
    private void setBgPaint()
    {
        bgPaint.setColor(bgColor);
        if (roundEdges)
        {
            bgPaint.setStrokeCap(Paint.Cap.ROUND);
            bgPaint.setStrokeJoin(Paint.Join.ROUND);
            bgPaint.setStrokeWidth(strokeSize);
            bgPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        }
        else
        {
            bgPaint.setStrokeCap(Paint.Cap.BUTT);
            bgPaint.setStrokeJoin(Paint.Join.MITER);
            bgPaint.setStyle(Paint.Style.FILL);
        }

        // The shadow is set in both modes; a radius of 0 draws none.
        bgPaint.setShadowLayer(shadowRadius, shadowX, shadowY, shadowColor);
        bgPaint.setAntiAlias(true);
    }



    /**
     * Traces top-left, top-right, bottom-right, bottom-left, then an inward point at the left
     * middle before closing, which cuts the notch into the left edge. Example: 200x80, bend 0.1,
     * no stroke gives the notch point (20, 40). With roundEdges the corners move inward by the
     * stroke size so the stroked outline stays inside the top, bottom and left edges.
     */
    private void setTagPath()
    {
        float workingStrokeSize = strokeSize;
        if (!roundEdges)
        {
            workingStrokeSize = 0;
        }

        // The path object is reused, so it must be cleared or the new outline would be appended to
        // the old one.
        tagPath.reset();
        tagPath.moveTo(0 + workingStrokeSize, 0 + workingStrokeSize);
        tagPath.lineTo(tagWidth + workingStrokeSize, 0 + workingStrokeSize);
        tagPath.lineTo(tagWidth + workingStrokeSize, tagHeight - workingStrokeSize);
        tagPath.lineTo(0 + workingStrokeSize, tagHeight - workingStrokeSize);
        tagPath.lineTo((tagWidth - workingStrokeSize) * tagBendPercentage, tagHeight / 2f);
        tagPath.close();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        tagWidth = w;
        tagHeight = h;

        // The path and every text anchor depend on width and height, so both are rebuilt for the
        // new size.
        setTagPath();

        measureUpAllText();

        invalidate();
    }

    /**
     * Refreshes widths and offsets first, since both anchor formulas read them. Left aligned,
     * textCenterX is the middle of the area right of the notch plus half the sign width: width
     * 200, bend 0.1 and a 10px sign give (200-20)/2 + 20 + 5 = 115. Right aligned, it is the width
     * less the cents width and two separator widths, leaving room for separator and cents at the
     * right edge.
     */
    private void measureUpAllText()
    {
        measureDollarSignText();
        measureDollarsText();
        measureSeperatorText();
        measureDollarsCentsOffset();

        if(!alignTextRight)
        {
            textCenterX = (tagWidth - (tagWidth * tagBendPercentage)) / 2.0f + (tagWidth * tagBendPercentage) + (dollarSignWidth/2.0f);
        }
        else
        {
            textCenterX = tagWidth - centsWidth - (dollarSeperatorWidth*2.0f);
        }

        // The shared baseline sits half a separator width below the vertical middle.
        textCenterY = tagHeight / 2f + (dollarSeperatorWidth/2.f);
    }

    /**
     * Uses glyph bounds rather than the advance, so the width covers only the inked part of the
     * sign.
     */
    private void measureDollarSignText()
    {
        if(dollarSign != null && dollarSign.length() > 0)
        {
            dollarSignPaint.getTextBounds(dollarSign, 0, dollarSign.length(), bounds);
            dollarSignWidth = bounds.width();
            dollarSignHeight = bounds.height();
        }
        else
        {
            dollarSignWidth = 0;
            dollarSignHeight = 0;
        }
    }

    private void measureDollarsText()
    {
        if(dollarText != null && dollarText.length() > 0)
        {
            dollarsPaint.getTextBounds(dollarText, 0, dollarText.length(), bounds);
            dollarTextWidth = bounds.width();
        }
        else
        {
            dollarTextWidth = 0;
        }
    }

    private void measureSeperatorText()
    {
        if(dollarSeperator != null && dollarSeperator.length() > 0)
        {
            // measureText returns the advance width, side spacing included; it sets the gaps on
            // both sides of the separator.
            dollarSeperatorWidth = seperatorPaint.measureText(dollarSeperator);
        }
        else
        {
            dollarSeperatorWidth = 0;
        }
    }

    /**
     * Runs only when both texts are non-null; otherwise the previous cents size and offset remain.
     * Dollars are measured last so bounds holds their height when the offset is taken: dollars
     * 40px high and cents 24px high give an offset of 16.
     */
    private void measureDollarsCentsOffset()
    {
        if (centsText != null && dollarText != null)
        {
            centsPaint.getTextBounds(centsText, 0, centsText.length(), bounds);
            centsHeight = bounds.height();
            centsWidth = bounds.width();
            dollarsPaint.getTextBounds(dollarText, 0, dollarText.length(), bounds);
            measuredDollarsYOffset = bounds.height() - centsHeight;
        }
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        if (drawTag && tagPath != null && !tagPath.isEmpty())
        {
            canvas.drawPath(tagPath, bgPaint);
        }

        // setPrice(0) produces "0" and "00", which selects this branch: one free label drawn at
        // the dollar sign's x, with no digits, separator or sign.
        if ("00".equals(centsText) && "0".equals(dollarText))
        {
            canvas.drawText(getResources().getString(R.string.mc_free),
                    (textCenterX - dollarTextWidth) - dollarSignWidth - dollarSignWidth/2.0f + dollarSignXOffset,
                    (alignDollarSignTop ? textCenterY : textCenterY + measuredDollarsYOffset + (centsHeight / 9)),
                    alignDollarSignTop ? centsPaint : dollarsPaint);
        }
        else
        {
            // Each piece is drawn only when non-empty, and every x is measured from textCenterX so
            // the parts keep their spacing wherever the anchor moves.
            if (dollarSeperator != null && dollarSeperator.length() > 0)
            {
                canvas.drawText(dollarSeperator,
                        textCenterX,
                        textCenterY,
                        seperatorPaint);
            }

            if (centsText != null && centsText.length() > 0)
            {
                // Cents start 1.15 separator widths right of the anchor, just past the separator
                // glyph.
                canvas.drawText(centsText,
                        (textCenterX + dollarSeperatorWidth * 1.15f),
                        textCenterY,
                        centsPaint);
            }

            if (dollarText != null && dollarText.length() > 0)
            {
                // The dollar text ends one separator width left of the anchor; its baseline drops
                // by measuredDollarsYOffset plus a ninth of the cents height so its top lines up
                // with the cents.
                canvas.drawText(dollarText,
                        (textCenterX - dollarTextWidth) - dollarSeperatorWidth,
                        textCenterY + measuredDollarsYOffset + (centsHeight / 9),
                        dollarsPaint);
            }

            if (dollarSign != null && dollarSign.length() > 0)
            {
                // The sign is centered 1.5 sign widths left of the dollar text; when not
                // top-aligned its baseline is the vertical middle plus half its height, raised by
                // a seventh of the cents height.
                canvas.drawText(dollarSign,
                        (textCenterX - dollarTextWidth) - dollarSignWidth - dollarSignWidth/2.0f + dollarSignXOffset,
                        alignDollarSignTop ? dollarSignHeight : (tagHeight / 2) + (dollarSignHeight / 2) - (centsHeight / 7),
                        dollarSignPaint);
            }

            if(strikeThrough)
            {
                // The dollars paint is borrowed for the line and its color restored afterwards, so
                // the dollar text keeps its own color on later draws.
                int color = dollarsPaint.getColor();
                dollarsPaint.setColor(getResources().getColor(R.color.menu_cart_strike_color));
                // The line runs at y = centsHeight from one sign width left of the dollar text to
                // the right edge of the tag.
                canvas.drawLine((textCenterX - dollarTextWidth) - dollarSignWidth, centsHeight, tagWidth, centsHeight, dollarsPaint);
                dollarsPaint.setColor(color);
            }
        }
    }

    public Typeface getAmountTypeface()
    {
        return amountTypeface;
    }

    public void setAmountTypeface(Typeface amountTypeface)
    {
        // Applies to dollars, cents and separator but not the sign; widths change with the face,
        // so the anchors are re-measured.
        this.amountTypeface = amountTypeface;
        dollarsPaint.setTypeface(this.amountTypeface);
        centsPaint.setTypeface(this.amountTypeface);
        seperatorPaint.setTypeface(this.amountTypeface);
        measureUpAllText();
        invalidate();
    }

    public Typeface getDollarSignTypeface()
    {
        return dollarSignTypeface;
    }

    public void setDollarSignTypeface(Typeface dollarSignTypeface)
    {
        this.dollarSignTypeface = dollarSignTypeface;
        dollarSignPaint.setTypeface(this.dollarSignTypeface);
        measureUpAllText();
        invalidate();
    }

    public float getDollarTextSize()
    {
        return dollarTextSize;
    }

    public void setDollarTextSize(float dollarTextSize)
    {
        this.dollarTextSize = dollarTextSize;
        dollarsPaint.setTextSize(this.dollarTextSize);
        measureUpAllText();
        invalidate();
    }

    public int getDollarTextColor()
    {
        return dollarTextColor;
    }

    public void setDollarTextColor(int dollarTextColor)
    {
        // Color does not affect sizes, so a redraw is enough without re-measuring.
        this.dollarTextColor = dollarTextColor;
        dollarsPaint.setColor(this.dollarTextColor);
        invalidate();
    }

    public String getDollarText()
    {
        return dollarText;
    }

    public void setDollarText(String dollarText)
    {
        // Re-measures because the dollar width and the dollar/cents offset depend on this text.
        this.dollarText = dollarText;
        measureUpAllText();
        invalidate();
    }

    public float getCentsTextSize()
    {
        return centsTextSize;
    }

    public void setCentsTextSize(float centsTextSize)
    {
        this.centsTextSize = centsTextSize;
        centsPaint.setTextSize(this.centsTextSize);
        measureUpAllText();
        invalidate();
    }

    public int getCentsTextColor()
    {
        return centsTextColor;
    }

    public void setCentsTextColor(int centsTextColor)
    {
        this.centsTextColor = centsTextColor;
        centsPaint.setColor(this.centsTextColor);
        invalidate();
    }

    public String getCentsText()
    {
        return centsText;
    }

    public void setCentsText(String centsText)
    {
        this.centsText = centsText;
        measureUpAllText();
        invalidate();
    }

    public float getDollarSignSize()
    {
        return dollarSignSize;
    }

    public void setDollarSignSize(float dollarSignSize)
    {
        this.dollarSignSize = dollarSignSize;
        dollarSignPaint.setTextSize(this.dollarSignSize);
        measureUpAllText();
        invalidate();
    }

    public int getDollarSignColor()
    {
        return dollarSignColor;
    }

    public void setDollarSignColor(int dollarSignColor)
    {
        this.dollarSignColor = dollarSignColor;
        dollarSignPaint.setColor(this.dollarSignColor);
        invalidate();
    }

    public String getDollarSign()
    {
        return dollarSign;
    }

    public void setDollarSign(String dollarSign)
    {
        this.dollarSign = dollarSign;
        measureUpAllText();
        invalidate();
    }

    public float getDollarSeperatorSize()
    {
        return dollarSeperatorSize;
    }

    public void setDollarSeperatorSize(float dollarSeperatorSize)
    {
        this.dollarSeperatorSize = dollarSeperatorSize;
        seperatorPaint.setTextSize(this.dollarSeperatorSize);
        measureUpAllText();
        invalidate();
    }

    public int getDollarSeperatorColor()
    {
        return dollarSeperatorColor;
    }

    public void setDollarSeperatorColor(int dollarSeperatorColor)
    {
        this.dollarSeperatorColor = dollarSeperatorColor;
        seperatorPaint.setColor(this.dollarSeperatorColor);
        invalidate();
    }

    public String getDollarSeperator()
    {
        return dollarSeperator;
    }

    public void setDollarSeperator(String dollarSeperator)
    {
        this.dollarSeperator = dollarSeperator;
        measureUpAllText();
        invalidate();
    }

    public float getTagWidth()
    {
        return tagWidth;
    }

    public float getTagHeight()
    {
        return tagHeight;
    }

    public float getTagBendPercentage()
    {
        return tagBendPercentage;
    }

    public void setTagBendPercentage(float tagBendPercentage)
    {
        // Rebuilds the path from the stored size; before the first layout that size is 0.
        this.tagBendPercentage = tagBendPercentage;
        setTagPath();
        invalidate();
    }

    public boolean isRoundEdges()
    {
        return roundEdges;
    }

    public void setRoundEdges(boolean roundEdges)
    {
        // Switches the background paint between the rounded stroke-and-fill style and a plain
        // fill.
        this.roundEdges = roundEdges;
        setBgPaint();
        invalidate();
    }

    public boolean isDrawTag()
    {
        return drawTag;
    }

    public void setDrawTag(boolean drawTag)
    {
        this.drawTag = drawTag;
        invalidate();
    }

    @Override
    public void setCustomTypeface(String typefaceName)
    {
        assetFontModule.setCustomTypeface(typefaceName);
    }

    @Override
    public void setTypeface(Typeface typeface)
    {
        // Typefaces delivered through the AssetFontExtension interface go to the amount paints.
        setAmountTypeface(typeface);
    }

    /**
     * Uses a separate module whose callback routes any typeface it delivers to
     * setDollarSignTypeface, so the sign can use a different font from the amount.
     */
    public void setCustomTypefaceDollarSign(String typefaceName)
    {
        new AssetFontModule(new AssetFontExtensionBase()
        {
            @Override
            public void setTypeface(Typeface typeface)
            {
                setDollarSignTypeface(typeface);
            }

            @Override
            public Context getContext()
            {
                return MenuPriceTag.this.getContext();
            }
        }).setCustomTypeface(typefaceName);
    }


    public void setPrice(double priceDouble)
    {
        // Both parts come from the same two-decimal rounding, so a carry shows in both: 9.999
        // gives dollars "10" and cents "00".
        setDollarText(getDollars(priceDouble));
        setCentsText(getCents(priceDouble));
    }

    private String getDollars(double priceDouble)
    {
        // Drops everything from the first dot: 12.5 formats as "12.50" and yields "12"; Locale.US
        // makes the decimal mark a dot.
        return String.format(Locale.US, "%.2f", priceDouble).replaceFirst("\\..*$", "");
    }

    private String getCents(double priceDouble)
    {
        // Removes the leading run of characters other than '.' and '/' plus the next character,
        // the dot: "12.50" yields "50" and "-3.25" yields "25".
        return (String.format(Locale.US, "%.2f", priceDouble).replaceFirst("^[^.//]+.", ""));
    }

    public void alignDollarSignTop(boolean alignDollarSignTop)
    {
        // Only stores the flag; the new placement appears on the next draw.
        this.alignDollarSignTop = alignDollarSignTop;
    }

    /**
     * Set if the text should be aligned to the left or right.
     * @param alignRight Will align the text to the right of the tag. Left otherwise.
     */
    public void alignTextRight(boolean alignRight)
    {
        this.alignTextRight = alignRight;
        // Only the x anchor depends on this flag, but all text is re-measured.
        measureUpAllText();
        invalidate();
    }

    public void setStrikeThrough(boolean strikeThrough)
    {
        this.strikeThrough = strikeThrough;
        invalidate();
    }

    public void setTextColor(int color)
    {
        // One color for sign, dollars, cents and separator; the background color is unchanged.
        setDollarSignColor(color);
        setDollarTextColor(color);
        setCentsTextColor(color);
        setDollarSeperatorColor(color);
    }

    public boolean getStrikeThrough()
    {
        return this.strikeThrough;
    }
}
