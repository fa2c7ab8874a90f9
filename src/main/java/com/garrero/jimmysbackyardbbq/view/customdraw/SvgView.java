/*
 * Displays an SVG picture loaded from the app's assets, stretched to fill the view. setSvg
 * normalizes a short name into the assets folder path, builds the picture and redraws; a failed
 * load is only logged. onSizeChanged keeps a bounds rectangle that onDraw scales the picture into.
 * onMeasure limits an AT_MOST size to the SVG's own extent once one is loaded.
 */
package com.garrero.jimmysbackyardbbq.view.customdraw;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.garrero.jimmysbackyardbbq.R;
import com.larvalabs.svgandroid.SVG;
import com.larvalabs.svgandroid.SVGBuilder;

@SuppressWarnings("deprecation")
public class SvgView extends View{
	private static final String SVG_FOLDER = "svg/";
	private static final String SVG_EXTENSION = ".svg";
    private Rect bounds;
    private SVG svg;
    private String svg_filename;
    
    public SvgView(Context context) {
        super(context);
        init();
    }

    /**
     * setSvg runs before init here, which is possible because it does not touch bounds.
     */
    public SvgView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SvgView, 0, 0);

        try {
            String svg_filename = a.getString(R.styleable.SvgView_svg_file);
            if (svg_filename != null) setSvg(svg_filename);
        } finally {
            a.recycle();
        }
        init();
    }


    /**
     * Software layers are only available from API level 11, hence the version check.
     */
    @SuppressLint("NewApi")
	private void init() {
        bounds = new Rect();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    /**
     * The name is remembered as passed in, before normalizing, so later calls compare against that
     * raw form. Normalizing turns "logo" into "svg/logo.svg", and a name that already has the
     * folder or extension is left alone.
     */
    public void setSvg(String filename) {
    	//check if it is the same filename;
        if (svg_filename != null && svg_filename.equals(filename)) return;
        svg_filename = filename;
        
        //check validity of name
        if(!filename.startsWith(SVG_FOLDER)) {
        	filename = SVG_FOLDER + filename;
        }
        
        if(!filename.endsWith(SVG_EXTENSION)) {
        	filename += SVG_EXTENSION;
        }
        
        try {
            SVGBuilder builder = new SVGBuilder();
            builder.readFromAsset(getContext().getAssets(), filename);
            svg = builder.build();
            invalidate();
		} catch (Exception e) {
			Log.e("SVG:" + filename,"Failed to load",e);
		}
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (svg != null) canvas.drawPicture(svg.getPicture(), bounds);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        bounds.set(0, 0, w, h);
    }
    
    /**
     * With AT_MOST 300 and an SVG 120 wide, the width becomes 120. EXACTLY and UNSPECIFIED keep
     * the spec size as given, and so does AT_MOST before any SVG loads.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec), 
        	heightSize = MeasureSpec.getSize(heightMeasureSpec), 
        	widthMeasureMode = MeasureSpec.getMode(widthMeasureSpec), 
        	heightMeasureMode = MeasureSpec.getMode(heightMeasureSpec);
        if(widthMeasureMode == MeasureSpec.AT_MOST) {
        	widthSize = (int) (svg != null ? Math.min(svg.getLimits().width(), widthSize): widthSize);
        }
        if(heightMeasureMode == MeasureSpec.AT_MOST) {
        	heightSize = (int) (svg != null ? Math.min(svg.getLimits().height(), heightSize): heightSize);
        }
        setMeasuredDimension(widthSize, heightSize);
    }
}
