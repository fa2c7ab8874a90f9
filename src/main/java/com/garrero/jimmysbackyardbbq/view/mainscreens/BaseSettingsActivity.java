/*
 * Base for settings screens: it inflates the settings layout into the inherited base content,
 * styles the title divider and title, and installs a back icon as the left button. Sizes that
 * depend on measured layout are applied in onLayoutReady or in callbacks deferred through the
 * layout module. Subclasses fill the list through addItem. Both the left button and the system
 * back key route through goBack, which finishes the activity.
 */
package com.garrero.jimmysbackyardbbq.view.mainscreens;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.garrero.jimmysbackyardbbq.R;
import com.garrero.jimmysbackyardbbq.config.Icon;
import com.garrero.jimmysbackyardbbq.util.SimpleCallback;
import com.garrero.jimmysbackyardbbq.view.customdraw.DashedTitle;
import com.garrero.jimmysbackyardbbq.view.extension.CNIcon;
import com.garrero.jimmysbackyardbbq.view.module.LayoutModule;
import com.nineoldandroids.view.ViewHelper;

public abstract class BaseSettingsActivity extends BaseActivity {
	
	/** Item text size relative to screen height */
	public static final float ITEM_TEXT_RATIO = 0.034777373F;
	
	/** Subtext text size relative to screen height */
	public static final float ITEM_SUB_TEXT_RATIO = 0.027021898F;

	/** Size of padding for the divider */
	 protected static final float WAVY_MARGIN_WIDTH = 0.0234375F;

	/**
	 * Alpha set on the title divider in onCreate; 0.15 gives it 15% opacity.
	 */
	public static final float DIVIDER_ALPHA = 0.15F;

	
	/**
	 * Fraction passed to layoutHeight for every view added through addItem.
	 */
	private static final float ITEM_HEIGHT = 0.12135036F;
	protected LinearLayout items;

	/** Subtitle for current option */
	protected DashedTitle subTitle;

	/**
	 * Fraction applied by turnListTopMarginOn; turnListTopMarginOff resets the margin to zero.
	 */
	private static final float ITEMS_TOP_MARGIN = 0.018248174F;
      
	protected ViewGroup subTitleContent;
	
	/**
	 * Kept as a field because onLayoutReady sizes and shifts it after onCreate has created it.
	 */
	private CNIcon leftIcon;

	/** Contains everything to display settings */
	protected ViewGroup optionsContent;

	protected ViewGroup bottomContent;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		// Inflate based content view onto root layout
		getLayoutInflater().inflate(R.layout.base_settings_activity, baseContent);
		
		// Get views
		subTitleContent = (ViewGroup) findViewById(R.id.ac_subtitle);
		// These lookups rely on the inflate call above having placed the settings layout in the
		// view tree.
		optionsContent = (ViewGroup) findViewById(R.id.ac_options);
		subTitle = (DashedTitle) findViewById(R.id.ac_subtitle_text);
		bottomContent = (ViewGroup) findViewById(R.id.ac_base_bottom);
        items = (LinearLayout) findViewById(R.id.ac_items);

        // The divider draws only its trim, in the shape colour, and is faded by DIVIDER_ALPHA.
        titleDivider.setDrawBg(false);
        ViewHelper.setAlpha(titleDivider, DIVIDER_ALPHA);
        titleDivider.setDrawTrim(true);
        titleDivider.setTrimColor(getResources().getColor(R.color.as_shapes));
        titleDivider.setVisibility(View.VISIBLE);
        
        leftIcon = new CNIcon(getApplicationContext());
        leftIcon.setIcon(Icon.BACK);
        leftIcon.setTextColor(getResources().getColor(R.color.as_shapes));
        config.addLeftButtonView(leftIcon);
        // Because the left button and onBackPressed both call goBack, overriding goBack changes
        // both back paths.
        config.setLeftButtonClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        
        title.setTextColor(getResources().getColor(R.color.as_text));
	}

	@Override
	protected void onLayoutReady() {
		super.onLayoutReady();
		
		LayoutModule layoutModule = getLayoutModule();
		layoutModule.layoutMarginWidth(titleDivider, WAVY_MARGIN_WIDTH);
		
		// This sizing waits for layout readiness, which is why it is not done in onCreate.
		layoutModule.layoutTextSize(leftIcon, .06f);
		// Shifts the icon down by a third of its font descent.
		ViewHelper.setTranslationY(leftIcon, leftIcon.getPaint().descent() / 3f);
	}
	
	public void turnListTopMarginOn() {
        getLayoutModule().layoutMarginTop(R.id.ac_items_wrapper, ITEMS_TOP_MARGIN);
    }
	
	public void turnListTopMarginOff() {
	    getLayoutModule().setMarginTop(R.id.ac_items_wrapper, 0);
	}
	
	@Override
	public void onBackPressed() {
	    goBack();
	}
	
	public void goBack() {
        finish();
    }
	

	/** Add option.
	 * @param insertDivider Insert divider when needed. */
    protected final void addItem(final View item, boolean insertDivider) {
        // Add divider when needed and not the 1st one //
        if (items.getChildCount() > 0 && insertDivider) {
        	
        	// A divider is only added when the list already has children, so the first item never
        	// gets one. For example, the first call leaves 1 child, and a second call with true
        	// adds a divider plus an item, giving 3.
        	final View lineView = new View(getApplicationContext());
            lineView.setBackgroundColor(getResources().getColor(R.color.ac_divider_color));
            items.addView(lineView);
            // The layout params are read only after addView, which is when the parent assigns
            // them.
            lineView.getLayoutParams().height = getResources().getDimensionPixelSize(R.dimen.as_divider_height);
            lineView.getLayoutParams().width = LinearLayout.LayoutParams.MATCH_PARENT;
            lineView.requestLayout();
            // The width margin is deferred until the layout module reports it is ready.
            getLayoutModule().onReady(new SimpleCallback() {
                public void call() {
                    getLayoutModule().layoutMarginWidth(lineView, WAVY_MARGIN_WIDTH);
                }
            });
        }
        
        // Add item to the list
        items.addView(item);
        // The item height is likewise applied only once the layout module is ready.
        getLayoutModule().onReady(new SimpleCallback() {
            public void call() {
                getLayoutModule().layoutHeight(item, ITEM_HEIGHT);
            }
        });
	}
}
