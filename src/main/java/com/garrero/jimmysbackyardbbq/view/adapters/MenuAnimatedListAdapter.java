/*
 * Renders a menu as expandable groups. Each CNMenu is a title row with an item-count badge, and
 * its content is a vertical LinearLayout holding one row per CNMenuItem showing the name,
 * description and first serving-size price. Expanded group positions are kept in the expanded
 * list: getTitleView reads it to apply static colors, while onExpand and onCollapse update it and
 * animate the colors between the unselected and selected sets. A CNMenu with null items is drawn
 * as a disclaimer row instead. Clicking an item row hands the CNMenuItem to the
 * ChildClickDelegate, and sizes are applied as ratios through the LayoutModule once it is ready.
 */
package com.garrero.jimmysbackyardbbq.view.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.garrero.jimmysbackyardbbq.R;
import com.garrero.jimmysbackyardbbq.config.TactileColors;
import com.garrero.jimmysbackyardbbq.model.CNMenu;
import com.garrero.jimmysbackyardbbq.model.CNMenuItem;
import com.garrero.jimmysbackyardbbq.util.SimpleCallback;
import com.garrero.jimmysbackyardbbq.util.TactileUtil;
import com.garrero.jimmysbackyardbbq.util.animation.AnimUtil;
import com.garrero.jimmysbackyardbbq.view.component.PinnedHeaderListView;
import com.garrero.jimmysbackyardbbq.view.customdraw.AmountView;
import com.garrero.jimmysbackyardbbq.view.customdraw.MenuPriceTag;
import com.garrero.jimmysbackyardbbq.view.extension.CNTextView;
import com.garrero.jimmysbackyardbbq.view.module.LayoutModule;
import com.nineoldandroids.view.ViewHelper;

import java.util.ArrayList;
import java.util.Arrays;

public class MenuAnimatedListAdapter extends ExpandableListItemAdapter<CNMenu>
								implements PinnedHeaderListView.PinnedSectionedHeaderAdapter {
	
	private static final float CHILD_MARGIN_HEIGHT_RATIO = 0.02189781f; // 30f/1370f;
	
	private static final float TITLE_HEIGHT_RATIO = 0.104927f;
	private static final float TITLE_TEXT_RATIO = 0.039724454f;
	private static final float TITLE_WIDTH_RATIO = 0.765625f;
	
	private static final float AMOUNT_TEXT_RATIO = 0.031478103f;
	private static final float AMOUNT_VIEW_WIDTH_RATIO = 0.12578125f;
	private static final float AMOUNT_VIEW_HEIGHT_RATIO = 0.052463505f;

	private static final float TAG_DOLLAR_TEXT_RATIO = 0.04710803f;
	private static final float TAG_WIDTH_RATIO = 0.204125f;
	private static final float TAG_HEIGHT_RATIO = 0.07239964f;
	private static final float TAG_CENTS_TEXT_RATIO = 0.030166514f;
	private static final float TAG_SIGN_TEXT_RATIO = 0.032708146f;
	
	private static final float DESC_TEXT_RATIO = 0.030091241f;
	
	private Context context;
	private LayoutInflater inflater;
	
	/**
	 * Holds the positions of currently expanded groups as boxed Integers. onExpand never adds a
	 * duplicate, and removal must use the Integer object so it removes by value.
	 */
	private ArrayList<Integer> expanded;
	
	private int oddColor;
	private int evenColor;
	
	private int titleSelectedColor;
	private int bgSelectedColor;
	private int amountSelectedColor;
	private int amountBgSelectedColor;
	
	private int titleUnSelectedColor;
	private int bgUnSelectedColor;
	private int amountUnSelectedColor;
	private int amountBgUnSelectedColor;
	
	private ChildClickDelegate delegate;
	private LayoutModule layoutModule;
	
	public static interface ChildClickDelegate {
		public void selectItem(CNMenuItem menuItem);
	}
	
	public MenuAnimatedListAdapter(Context context, CNMenu[] menu, LayoutModule layoutModule, ChildClickDelegate delegate) {
		// Arrays.asList gives a fixed-size list backed by the menu array.
		super(context, Arrays.asList(menu));
		this.layoutModule = layoutModule;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
		this.delegate = delegate;
		
		expanded = new ArrayList<Integer>();
		
		// Colors are resolved once here rather than on each bind. Each selected/unselected pair
		// serves as the two endpoints of the expand and collapse animations.
		evenColor = context.getResources().getColor(R.color.menu_child_even);
		oddColor = context.getResources().getColor(R.color.menu_child_odd);
		titleSelectedColor = context.getResources().getColor(R.color.menu_group_selected_text);
		bgSelectedColor = context.getResources().getColor(R.color.app_color);
		amountSelectedColor = context.getResources().getColor(R.color.app_color);
		amountBgSelectedColor = context.getResources().getColor(R.color.app_darkcolor_1);
		titleUnSelectedColor = context.getResources().getColor(R.color.menu_group_unselected_text);
		bgUnSelectedColor = context.getResources().getColor(R.color.menu_group_unselected);
		amountUnSelectedColor = context.getResources().getColor(R.color.menu_group_unselected_amount_text);
		amountBgUnSelectedColor = context.getResources().getColor(R.color.menu_group_unselected_amount_bg);
	}
	
	/**
	 * Caches a title row's subviews on its tag so that recycled rows skip findViewById.
	 */
	static class ViewHolder {
		CNTextView title;
		AmountView amount;
		View divider;
		RelativeLayout layout;
	}
	
	@Override
	public View getTitleView(int groupPosition, View convertView, ViewGroup parent) {
		
		
		ViewHolder viewHolder = null;
		ViewGroup group = null;
		boolean needsLayout = false;
		
		
		
		// A group with null items is a disclaimer. A fresh menu_disclaimer view is inflated each
		// time and is never given a tag.
		if ( getItem(groupPosition).getItems() == null ) {
			group = (ViewGroup) inflater.inflate(R.layout.menu_disclaimer, parent, false);
			
			CNTextView disclaimer = (CNTextView) group.findViewById(R.id.menu_disclaimer_text);
			disclaimer.setText(getItem(groupPosition).getName());
			
			return group;
		}
		
		// The tag check keeps a tagless disclaimer view from being reused as a category row; a new
		// category row is inflated instead.
		if ( convertView == null || convertView.getTag() == null ) {
			needsLayout = true;
			group = (ViewGroup) inflater.inflate(R.layout.menu_category, parent, false);
			
			TactileUtil.setupTactileButton(group, group, TactileColors.HIT_LIGHT, false, false, false, false);
			
			group.setClickable(true);
			
			viewHolder = new ViewHolder();
			
			viewHolder.amount = (AmountView) group.findViewById(R.id.menu_group_item_amount);
			viewHolder.layout = (RelativeLayout) group.findViewById(R.id.menu_group_layout);
			viewHolder.divider = group.findViewById(R.id.menu_group_divider);
			ViewHelper.setAlpha(viewHolder.divider, 0.8f);
			viewHolder.title = (CNTextView) group.findViewById(R.id.menu_group_title);
			
			group.setTag(viewHolder);
			
		}
		else {
			group = (ViewGroup) convertView;
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		final CNTextView title = viewHolder.title;
		title.setText(getItem(groupPosition).getName());
		
		final RelativeLayout layout = viewHolder.layout;
		final AmountView amount = viewHolder.amount;
		
		if ( getItem(groupPosition).getItems() != null ) {
			amount.setText("" + getItem(groupPosition).getItems().length);
			amount.setVisibility(View.VISIBLE);
		}
		
		final View divider = viewHolder.divider;
		
		
		// Static colors mirror the current expanded state, so a rebuilt or recycled row matches
		// without animating. The divider is hidden on expanded groups.
		if ( expanded.contains(groupPosition) ) {
			title.setTextColor(titleSelectedColor);
			layout.setBackgroundColor(bgSelectedColor);
			amount.setBgColor(amountBgSelectedColor);
			amount.setFgColor(amountSelectedColor);
			divider.setVisibility(View.GONE);
		}
		else {
			title.setTextColor(titleUnSelectedColor);
			layout.setBackgroundColor(bgUnSelectedColor);
			amount.setBgColor(amountBgUnSelectedColor);
			amount.setFgColor(amountUnSelectedColor);
			divider.setVisibility(View.VISIBLE);
		}
		
		final ViewGroup headerView = group;
		// Ratios are applied only to newly inflated rows; recycled rows keep the sizes set when
		// they were created. The callback also records titleHeight in pixels.
		if ( needsLayout ) {
			layoutModule.onReady(new SimpleCallback() {
				@Override
				public void call() {
					layoutModule.layoutWidth(title, TITLE_WIDTH_RATIO);
					layoutModule.layoutHeight(headerView, TITLE_HEIGHT_RATIO);
					titleHeight = layoutModule.calcHeightPixels(TITLE_HEIGHT_RATIO);
					layoutModule.layoutMarginLeft(title, 0.0625f);
					layoutModule.layoutMarginRight(amount, 0.0625f);
					layoutModule.layoutTextSize(title, TITLE_TEXT_RATIO);
					layoutModule.layoutHeight(amount, AMOUNT_VIEW_HEIGHT_RATIO);
					layoutModule.layoutWidth(amount, AMOUNT_VIEW_WIDTH_RATIO);
					layoutModule.layoutTextSize(amount, AMOUNT_TEXT_RATIO);
				}
			});
		}
		
		return group;
	}
	
	@Override
	protected void onExpand(View convertView, int groupPosition) {
		
		super.onExpand(convertView, groupPosition);
		
		// Position 0 with null items is the leading disclaimer, so it is neither tracked in
		// expanded nor recolored.
		if ( groupPosition == 0 && getItem(0).getItems() == null ) {
			return;
		}
		
		// The indexOf guard keeps each position in expanded only once, even if onExpand runs
		// repeatedly.
		if ( expanded.indexOf(groupPosition) == -1 ) {
			expanded.add(groupPosition);
		}
		
		CNTextView title = (CNTextView) convertView.findViewById(R.id.menu_group_title);
		RelativeLayout layout = (RelativeLayout) convertView.findViewById(R.id.menu_group_layout);
		AmountView amount = (AmountView) convertView.findViewById(R.id.menu_group_item_amount);
		View divider = convertView.findViewById(R.id.menu_group_divider);
		
		// Animates each color from its unselected value to its selected value. The property names
		// match the setters that getTitleView calls directly: setTextColor, setBackgroundColor,
		// setFgColor and setBgColor.
		AnimUtil.animateViewColor("textColor", titleUnSelectedColor, titleSelectedColor, title, 200);
		AnimUtil.animateViewColor("backgroundColor", bgUnSelectedColor, bgSelectedColor, layout, 200);
		AnimUtil.animateViewColor("fgColor", amountUnSelectedColor, amountSelectedColor, amount, 200);
		AnimUtil.animateViewColor("bgColor", amountBgUnSelectedColor, amountBgSelectedColor, amount, 200);
		
		
		divider.setVisibility(View.GONE);		
		
	}
	
	@Override
	protected void onCollapse(View convertView, int groupPosition) {
		
		super.onCollapse(convertView, groupPosition);
		
		if ( groupPosition == 0 && getItem(0).getItems() == null ) {
			return;
		}
		
		// The cast selects remove(Object); remove(int) would delete by index instead. For example,
		// collapsing group 5 with expanded [2, 5] would then throw IndexOutOfBoundsException
		// instead of removing 5.
		expanded.remove((Integer)groupPosition);
		
		// The expanded list is updated above even when no view is supplied; only the recoloring
		// needs a view.
		if ( convertView != null ) {
			CNTextView title = (CNTextView) convertView.findViewById(R.id.menu_group_title);
			
			
				RelativeLayout layout = (RelativeLayout) convertView.findViewById(R.id.menu_group_layout);
				AmountView amount = (AmountView) convertView.findViewById(R.id.menu_group_item_amount);
				View divider = convertView.findViewById(R.id.menu_group_divider);
			
				AnimUtil.animateViewColor("textColor", titleSelectedColor, titleUnSelectedColor, title, 200);
				AnimUtil.animateViewColor("backgroundColor", bgSelectedColor, bgUnSelectedColor, layout, 200);
				AnimUtil.animateViewColor("fgColor", amountSelectedColor, amountUnSelectedColor, amount, 200);
				AnimUtil.animateViewColor("bgColor", amountBgSelectedColor, amountBgUnSelectedColor, amount, 200);
				
				divider.setVisibility(View.VISIBLE);
		}	
	}
	
	
	/**
	 * Pixel height of a title row, set by the layout callback in getTitleView. It stays 0 until
	 * that callback has run.
	 */
	protected int titleHeight;
	
	@Override
	public View getContentView(int groupPosition, View convertView, ViewGroup parent) {
		
		LinearLayout layout = null;
		
		// A new content view gets one child row per item, with the last row flagged so that its
		// divider is hidden.
		if ( convertView == null ) {

			layout = new LinearLayout(context);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setBaselineAligned(false);
			
			CNMenu menu = getItem(groupPosition);
			
			if ( menu.getItems() != null ) {
				for ( int j = 0; j < menu.getItems().length; j++ ) {
					layout.addView(getChildView(groupPosition, j, null, layout, j == menu.getItems().length - 1));
				}
			}
		}
		else {
			layout = (LinearLayout) convertView;
			
			CNMenu menu = getItem(groupPosition);
			
			// A recycled content layout is fitted to this group's item count: extra rows are
			// removed from the end, existing rows are rebound in place and missing rows are
			// appended. For example, reusing 5 rows for 3 items removes indexes 4 and 3, then
			// rebinds 0 through 2.
			if ( menu.getItems() == null ) {
				layout.removeAllViews();
			}
			else {
				if ( layout.getChildCount() > menu.getItems().length ) {		
					for ( int i = layout.getChildCount() - 1; i >= menu.getItems().length; i-- ) {
						layout.removeViewAt(i);
					}
				}
				
				for ( int j = 0; j < menu.getItems().length; j++ ) {
					boolean last = ( j == (menu.getItems().length - 1) );
					if ( j < layout.getChildCount() ) {
						// Rebinding a recycled child updates it in place, so it is not added
						// again.
						getChildView(groupPosition, j, layout.getChildAt(j), layout, last);
					}
					else {
						layout.addView(getChildView(groupPosition, j, null, layout, last));
					}
				}
			}
		}
		
		return layout;
	}
	
	public int getTitleHeight(){
		return titleHeight;
	}
	static class ChildViewHolder {
		CNTextView title, desc;
        LinearLayout layout;
		MenuPriceTag priceTag;
		View divider;
		RelativeLayout titleWrapper;
		
	}
	
    /**
     * Binds one item row, where last controls whether the divider is shown. A non-null convertView
     * must be a row this method created, since its tag is cast to ChildViewHolder.
     */
    public View getChildView(final int groupPosition, final int childPosition, View convertView, ViewGroup viewGroup, boolean last) {
    
    	View row = null;
    	ChildViewHolder holder = null;
    	boolean needsLayout = false;
    	
    	// Row colors alternate by item position within the group: items 0, 2 and 4 use evenColor.
    	final int backgroundColor = childPosition % 2 == 0 ? evenColor : oddColor;

    	
		if (convertView == null) {
			row = inflater.inflate(R.layout.menu_item, viewGroup,
					false);
			
			holder = new ChildViewHolder();
			
			holder.title = (CNTextView) row.findViewById(R.id.menu_child_title);
			holder.desc = (CNTextView) row.findViewById(R.id.menu_child_description);
			holder.priceTag = (MenuPriceTag) row.findViewById(R.id.menu_child_price_tag);
			holder.layout = (LinearLayout) row.findViewById(R.id.menu_child_layout);
			holder.divider = row.findViewById(R.id.menu_child_divider);
			holder.titleWrapper = (RelativeLayout) row.findViewById(R.id.menu_child_title_wrapper);
			
			row.setTag(holder);
			
			// Touch feedback is set up once, when the row is inflated, with evenColor passed
			// alongside white.
			TactileUtil.setupTactileButtonUseBg(holder.layout, holder.layout, Color.WHITE, evenColor, false, false, false, false);
			
			needsLayout = true;
			
			
			
		}
		else {
			holder = (ChildViewHolder) convertView.getTag();
			row = convertView;
		}
		
		final CNTextView title = holder.title;
    	final CNTextView desc = holder.desc;
    	final MenuPriceTag priceTag = holder.priceTag;
    	final LinearLayout layout = holder.layout;
    	
    	if ( !last ) 
    		ViewHelper.setAlpha(holder.divider, 1);
    	else
    		ViewHelper.setAlpha(holder.divider, 0);
    	
    	layout.setBackgroundColor(backgroundColor);
    	
    	// A new listener is attached on each bind, so a recycled row reports the item it now
    	// shows. The item is looked up at click time from the positions captured here.
    	layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				delegate.selectItem(getItem(groupPosition).getItems()[childPosition]);
			}
		});
    	
    	CNMenuItem menuItem = getItem(groupPosition).getItems()[childPosition];
    	title.setText(menuItem.getName());
    	title.requestLayout();
    	
    	// A null or empty description hides the view. Otherwise, runs of whitespace, newlines
    	// included, collapse to single spaces: 'Pulled\n  pork' becomes 'Pulled pork'.
    	if ( menuItem.getDescription() == null || menuItem.getDescription().length() == 0 ) {
    		desc.setVisibility(View.GONE);
    	}
    	else {
    		desc.setVisibility(View.VISIBLE);
    		desc.setText(menuItem.getDescription().replaceAll("\\s+", " "));
    	}
    	
    	// Only the first serving size's price is shown. getServingSizes must not return null,
    	// since its length is read.
    	if ( menuItem.getServingSizes().length > 0 ) {
    		
    		priceTag.setPrice(menuItem.getServingSizes()[0].getPrice());
    		
    	}
    	
    	final ChildViewHolder finalHolder = holder;

    // Sizing runs only for newly inflated rows; recycled rows keep their earlier sizes.
    if ( needsLayout ) {
      	layoutModule.onReady(new SimpleCallback() {
			@Override
			public void call() {
				
	    		
		    	layoutModule.layoutMarginTop(finalHolder.titleWrapper, CHILD_MARGIN_HEIGHT_RATIO);
				layoutModule.layoutMarginBottom(finalHolder.titleWrapper, CHILD_MARGIN_HEIGHT_RATIO);
				layoutModule.layoutMarginBottomFromWidthRatio(desc, 0.0625f);
				
		    	layoutModule.layoutPaddingLeft(title, 0.0625f);
		    	layoutModule.layoutPaddingLeft(desc, 0.0625f);

		    	layoutModule.layoutHeight(priceTag, TAG_HEIGHT_RATIO);
				layoutModule.layoutWidth(priceTag, TAG_WIDTH_RATIO);
				// Each price-tag text size is a pixel height computed from a ratio, and the
				// separator reuses the cents ratio.
				priceTag.setDollarSignSize(layoutModule.calcHeightPixels(TAG_SIGN_TEXT_RATIO));
				priceTag.setDollarTextSize(layoutModule.calcHeightPixels(TAG_DOLLAR_TEXT_RATIO));
				priceTag.setCentsTextSize(layoutModule.calcHeightPixels(TAG_CENTS_TEXT_RATIO));
				priceTag.setDollarSeperatorSize(layoutModule.calcHeightPixels(TAG_CENTS_TEXT_RATIO));
		    	
				layoutModule.layoutWidth(title, TITLE_WIDTH_RATIO);
				layoutModule.layoutTextSize(title, TITLE_TEXT_RATIO);
				layoutModule.layoutWidth(desc, TITLE_WIDTH_RATIO);
				layoutModule.layoutTextSize(desc, DESC_TEXT_RATIO);
				
			}
		});
    }
		return row;
    }

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		// The pinned header reuses the title-row rendering, so it shows the same expanded or
		// collapsed colors.
		return getTitleView(position, convertView, parent);
	}
	
	/**
	 * Chooses collapse or expand by checking the expanded list, which onExpand and onCollapse keep
	 * in step.
	 */
	public void toggleGroup(int position) {
		if ( expanded.indexOf(position) != -1 )
			super.collapseGroup(position);
		else
			super.expandGroup(position);
	}
	
	@Override
	public int getGroupCount(int groupPosition) {
		// Returns the group's item count. For a disclaimer group, getItems is null and this throws
		// NullPointerException.
		return getItem(groupPosition).getItems().length;
	}
}
