package com.garrero.jimmysbackyardbbq.view.module;

import android.content.Context;
import android.graphics.Point;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.TextView;

import com.garrero.jimmysbackyardbbq.controller.GarreRoApplication;
import com.garrero.jimmysbackyardbbq.util.DisplayUtil;
import com.garrero.jimmysbackyardbbq.util.SimpleCallback;
import com.garrero.jimmysbackyardbbq.view.extension.TextSizeable;
import com.garrero.jimmysbackyardbbq.view.extension.TrackingExtension;

import java.util.ArrayList;

/**
 * A module which handles all layout calculations and operation for a view.
 * It relies on a {@link LayoutModuleInterface} to access layout elements and
 * change their size.
 * 
 */
public class LayoutModule {
	/**
	 * The x value is the display width. The y value starts as the display height and is replaced
	 * by initialize(), so every height-based result depends on whether initialization has
	 * happened.
	 */
	private Point screenSize;
	private boolean isInitialized = false;
	private ArrayList<SimpleCallback> onReady;
	private LayoutModuleInterface savedParent;
	private LayoutModuleInterface parent;

	/**
	 * The width comes from the default display at construction and never changes after that. Only
	 * the height is later replaced, from a measured view.
	 */
	public LayoutModule(LayoutModuleInterface parent) {
		this.parent = parent;
		savedParent = parent;
		Display display = ((WindowManager) GarreRoApplication.getAppContext()
				.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		screenSize = DisplayUtil.getScreenSize(display);
		onReady = new ArrayList<SimpleCallback>();
	}
	
	/**
	 * Initializes the LayoutModule. The screenheight depends on the size of the
	 * given view.
	 * 
	 * @param height
	 *            of screen
	 */
	public void initialize(int height) {
		// Initialization is one-shot. A second call throws instead of silently changing the height
		// that earlier layouts were computed from.
		if (isInitialized) {
			throw new RuntimeException("Initialized LayoutModule twice.");
		}
		// From here on, height percentages refer to the given height, not the display height.
		screenSize.y = height;
		// The flag is set before the callbacks run. A callback that registers another callback
		// therefore has it called at once, rather than added to the list being iterated, which
		// would throw ConcurrentModificationException.
		isInitialized = true;
		onReady();
	}

	private void onReady() {
		for (SimpleCallback callback : onReady) {
			callback.call();
		}
		// The list is replaced so the finished callbacks are not kept. Once initialized, nothing
		// is queued again.
		onReady = new ArrayList<SimpleCallback>();
	}

	/**
	 * Callbacks registered before initialize() are queued and run in registration order. Callbacks
	 * registered afterwards run synchronously, inside this call.
	 */
	public void onReady(SimpleCallback callback) {
		if (!isInitialized) {
			onReady.add(callback);
		} else {
			callback.call();
		}
	}

	/**
	 * Returns the layout params of a view if any, if not layout params exist
	 * then a default layout param object is created, added to the view, and
	 * returned.
	 * 
	 * @param view
	 * @return new layout params if the old one is null or the old layout
	 *         params.
	 */
	public LayoutParams getLayoutParams(View view) {
		// The default is created as MarginLayoutParams so that the margin methods below can act on
		// a view that had no params.
		if (view.getLayoutParams() == null) {
			MarginLayoutParams newParams = new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			view.setLayoutParams(newParams);
			return newParams;
		} else {
			return view.getLayoutParams();
		}
	}

	/**
	 * Calculates a height equivalent to the given percentage of the original
	 * height in pixel. Note that the new height could be 0, but the original
	 * height never is, so at least 1 is returned.
	 * 
	 * @param percentage
	 * @return percentage of original height or at least 1.
	 */
	public int calcHeightPixels(float percentage) {
		// Sizes never collapse to zero. With a height of 1920, 0.05 gives 96, while 0.0002 gives
		// round(0.384) = 0 and is raised to 1. Zero or negative percentages also give 1.
		int returnValue = Math.round(screenSize.y * percentage);
		if (returnValue > 0)
			return returnValue;
		else
			return 1;
	}

	/**
	 * Calculates a width equivalent to the given percentage of the original
	 * width in pixel. Note that the new width could be 0, but the original
	 * width never is, so at least 1 is returned.
	 * 
	 * @param percentage
	 * @return percentage of original width or at least 1.
	 */
	public int calcWidthPixels(float percentage) {
		int returnValue = Math.round(screenSize.x * percentage);
		if (returnValue > 0)
			return returnValue;
		else
			return 1;
	}

	/**
	 * Gives the given percentage of the height rounded.
	 * 
	 * @param percentage
	 * @return percentage of height rounded
	 */
	public int calcHeightRatio(float percentage) {
		// Unlike calcHeightPixels, there is no floor of 1. A result of 0, or a negative result, is
		// returned as is, which suits padding and margins.
		return Math.round(screenSize.y * percentage);
	}

	/**
	 * Gives the given percentage of the width rounded.
	 * 
	 * @param percentage
	 * @return percentage of width rounded
	 */
	public int calcWidthRatio(float percentage) {
		return Math.round(screenSize.x * percentage);
	}

	public void layoutHeight(int id, float percentage) {
		// The id is resolved through the current parent, which may be a temporary one set by
		// setTemporaryParent().
		layoutHeight(parent.findViewById(id), percentage);
	}

	/**
	 * Adjusts the height of the view to a percentage of the original screen
	 * height.
	 * 
	 * @param view
	 * @param percentage
	 *            of screen height
	 */
	public void layoutHeight(View view, float percentage) {
		// Assigning a field of the params does not trigger a new layout by itself, so
		// requestLayout() is needed for the change to show.
		getLayoutParams(view).height = calcHeightPixels(percentage);
		view.requestLayout();
	}

	public void layoutHeightFromWidthAspect(int id, float ratio) {
		layoutHeightFromWidthAspect(parent.findViewById(id), ratio);
	}

	/**
	 * Changes the height of the the given view to a ratio of its width.
	 * 
	 * @param view
	 * @param ratio
	 *            (e.g. x means x * width)
	 */
	public void layoutHeightFromWidthAspect(View view, float ratio) {
		// getMeasuredWidth() is 0 until the view has been measured, so calling this too early sets
		// the height to 0.
		getLayoutParams(view).height = Math.round(view.getMeasuredWidth() * ratio);
		view.requestLayout();
	}

	public void layoutWidthFromHeightAspect(int id, float ratio) {
		layoutWidthFromHeightAspect(parent.findViewById(id), ratio);
	}

	/**
	 * Changes the width of the the given view to a ratio of its height.
	 * 
	 * @param view
	 * @param ratio
	 *            (e.g. x means x * height)
	 */
	public void layoutWidthFromHeightAspect(View view, float ratio) {
		getLayoutParams(view).width = Math.round(view.getMeasuredHeight() * ratio);
		view.requestLayout();
	}

	public void layoutHeightFromWidthAspectRatio(int id, float aspect, float ratio) {
		layoutHeightFromWidthAspectRatio(parent.findViewById(id), aspect, ratio);
	}

	/**
	 * The width is aspect times a share of the screen height. With a height of 1920, ratio 0.1
	 * gives 192, and aspect 1.5 gives a width of 288.
	 */
	public void layoutWidthFromHeightAspectRatio(View view, float aspect, float ratio) {
		int newHeight = calcHeightPixels(ratio);
		getLayoutParams(view).width = Math.round(newHeight * aspect);
		view.requestLayout();
	}

	public void layoutWidthFromHeightAspectRatio(int id, float aspect, float ratio) {
		layoutWidthFromHeightAspectRatio(parent.findViewById(id), aspect, ratio);
	}

	/**
	 * Changes the height of the given view to the given aspect of a width
	 * equivalent to the given ratio of the original screen width.
	 * 
	 * @param view
	 * @param aspect
	 *            multiplier applied to the calculated width
	 * @param ratio
	 *            ratio to original screen width
	 */
	public void layoutHeightFromWidthAspectRatio(View view, float aspect, float ratio) {
		// With a width of 1080, ratio 0.2 gives 216, and aspect 0.5 gives a height of 108.
		int newWidth = calcWidthPixels(ratio);
		getLayoutParams(view).height = Math.round(newWidth * aspect);
		view.requestLayout();
	}

	public void layoutHeightFromWidthRatio(int id, float percentage) {
		layoutHeightFromWidthRatio(parent.findViewById(id), percentage);
	}

	/**
	 * Changes the height of the given view to the height equivalent to the
	 * given percentage of the original screen width.
	 * 
	 * @param view
	 * @param percentage
	 *            of screen width
	 */
	public void layoutHeightFromWidthRatio(View view, float percentage) {
		getLayoutParams(view).height = calcWidthPixels(percentage);
		view.requestLayout();
	}

	public void layoutWidth(int id, float percentage) {
		layoutWidth(parent.findViewById(id), percentage);
	}

	public void layoutWidthFromHeightRatio(View view, float percentage) {
		// The width is derived from the screen height, which keeps proportions tied to the
		// vertical dimension.
		getLayoutParams(view).width = calcHeightPixels(percentage);
		view.requestLayout();
	}

	public void layoutWidthFromHeightRatio(int id, float percentage) {
		layoutWidthFromHeightRatio(parent.findViewById(id), percentage);
	}

	/**
	 * Adjusts the width of the view to a percentage of the width of the
	 * original screen.
	 * 
	 * @param view
	 * @param percentage
	 *            of screen width
	 */
	public void layoutWidth(View view, float percentage) {
		getLayoutParams(view).width = calcWidthPixels(percentage);
		view.requestLayout();
	}

	public void layoutPadding(int id, float percentage) {
		layoutPadding(parent.findViewById(id), percentage);
	}

	/**
	 * Sets the padding of the view to the percentage of screen width.
	 * 
	 * @param view
	 * @param percentage
	 */
	public void layoutPadding(View view, float percentage) {
		// All four sides use the width-based value, so the padding is equal in pixels on every
		// side.
		int padding = calcWidthRatio(percentage);
		view.setPadding(padding, padding, padding, padding);
		view.requestLayout();
	}

	public void layoutPaddingWidth(int id, float percentage) {
		layoutPaddingWidth(parent.findViewById(id), percentage);
	}

	/**
	 * Sets the padding of the view to the percentage of screen width.
	 * 
	 * @param view
	 * @param percentage
	 */
	public void layoutPaddingWidth(View view, float percentage) {
		int padding = calcWidthRatio(percentage);
		// Only the left and right padding change. The top and bottom padding are kept.
		view.setPadding(padding, view.getPaddingTop(), padding, view.getPaddingBottom());
		view.requestLayout();
	}

	public void layoutPaddingHeight(int id, float percentage) {
		layoutPaddingHeight(parent.findViewById(id), percentage);
	}

	/**
	 * Sets the vertical padding of the view to the percentage of screen height.
	 * 
	 * @param view
	 * @param percentage
	 */
	public void layoutPaddingHeight(View view, float percentage) {
		int padding = calcHeightRatio(percentage);
		view.setPadding(view.getPaddingLeft(), padding, view.getPaddingRight(), padding);
		view.requestLayout();
	}

	public void layoutPadding(int id, float left, float top, float right, float bottom) {
		layoutPadding(parent.findViewById(id), left, top, right, bottom);
	}

	/**
	 * Sets the horizontal padding of the view to percentages of screen width
	 * and the vertical padding to percentages of screen height.
	 * 
	 * @param view
	 * @param left
	 * @param top
	 * @param right
	 * @param bottom
	 */
	public void layoutPadding(View view, float left, float top, float right, float bottom) {
		// Horizontal sides scale with the width and vertical sides scale with the height, so the
		// same percentage can give different pixel values.
		view.setPadding(calcWidthRatio(left), calcHeightRatio(top), calcWidthRatio(right), calcHeightRatio(bottom));
		view.requestLayout();
	}

	public void layoutPaddingLeft(int id, float percentage) {
		layoutPaddingLeft(parent.findViewById(id), percentage);
	}

	/**
	 * Sets the padding of the left side of the view to the percentage of screen
	 * width.
	 * 
	 * @param view
	 * @param percentage
	 */
	public void layoutPaddingLeft(View view, float percentage) {
		view.setPadding(calcWidthRatio(percentage), view.getPaddingTop(), view.getPaddingRight(), view.getPaddingBottom());
		view.requestLayout();
	}

	public void layoutPaddingBottom(int id, float percentage) {
		layoutPaddingBottom(parent.findViewById(id), percentage);
	}

	/**
	 * Sets the padding of the bottom side of the view to the percentage of
	 * screen height.
	 * 
	 * @param view
	 * @param percentage
	 */
	public void layoutPaddingBottom(View view, float percentage) {
		view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), calcHeightRatio(percentage));
		view.requestLayout();
	}

	public void layoutPaddingBottomFromWidthRatio(int id, float percentage) {
		layoutPaddingBottomFromWidthRatio(parent.findViewById(id), percentage);
	}

	/**
	 * Sets the padding of the bottom side of the view to the percentage of
	 * screen width.
	 * 
	 * @param view
	 * @param percentage
	 */
	public void layoutPaddingBottomFromWidthRatio(View view, float percentage) {
		view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), calcWidthRatio(percentage));
		view.requestLayout();
	}

	public void layoutPaddingTop(int id, float percentage) {
		layoutPaddingTop(parent.findViewById(id), percentage);
	}

	/**
	 * Sets the padding of the top side of the view to the percentage of screen
	 * height.
	 * 
	 * @param view
	 * @param percentage
	 */
	public void layoutPaddingTop(View view, float percentage) {
		view.setPadding(view.getPaddingLeft(), calcHeightRatio(percentage), view.getPaddingRight(), view.getPaddingBottom());
		view.requestLayout();
	}

	public void layoutPaddingTopFromWidthRatio(int id, float percentage) {
		layoutPaddingTopFromWidthRatio(parent.findViewById(id), percentage);
	}

	/**
	 * Sets the padding of the top side of the view to the percentage of screen
	 * width.
	 * 
	 * @param view
	 * @param percentage
	 */
	public void layoutPaddingTopFromWidthRatio(View view, float percentage) {
		view.setPadding(view.getPaddingLeft(), calcWidthRatio(percentage), view.getPaddingRight(), view.getPaddingBottom());
		view.requestLayout();
	}

	public void layoutPaddingRight(int id, float percentage) {
		layoutPaddingRight(parent.findViewById(id), percentage);
	}

	/**
	 * Sets the padding of the right side of the view to the percentage of
	 * screen width.
	 * 
	 * @param view
	 * @param percentage
	 */
	public void layoutPaddingRight(View view, float percentage) {
		view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), calcWidthRatio(percentage), view.getPaddingBottom());
		view.requestLayout();
	}

	public void layoutMargin(int id, float percentage) {
		layoutMargin(parent.findViewById(id), percentage);
	}

	/**
	 * Sets the horizontal margins of the view to the percentage of screen width
	 * and the vertical margins to the percentage of screen height.
	 * 
	 * @param view
	 * @param percentage
	 */
	public void layoutMargin(View view, float percentage) {
		LayoutParams params = getLayoutParams(view);
		// If the params are not MarginLayoutParams, the margins are left untouched, but a layout
		// is still requested.
		if (params instanceof MarginLayoutParams) {
			MarginLayoutParams mlParams = (MarginLayoutParams) params;
			int heightPercentage = calcHeightRatio(percentage);
			int widthPercentage = calcWidthRatio(percentage);
			// The same percentage is applied to the width for the left and right margins, and to
			// the height for the top and bottom margins.
			mlParams.rightMargin = mlParams.leftMargin = widthPercentage;
			mlParams.bottomMargin = mlParams.topMargin = heightPercentage;
		}
		view.requestLayout();
	}

	public void layoutMarginWidth(int id, float percentage) {
		layoutMarginWidth(parent.findViewById(id), percentage);
	}

	/**
	 * Sets the margin of the view to the percentage of screen width.
	 * 
	 * @param view
	 * @param percentage
	 */
	public void layoutMarginWidth(View view, float percentage) {
		LayoutParams params = getLayoutParams(view);
		if (params instanceof MarginLayoutParams) {
			MarginLayoutParams mlParams = (MarginLayoutParams) params;
			int widthPercentage = calcWidthRatio(percentage);
			mlParams.rightMargin = mlParams.leftMargin = widthPercentage;
		}
		view.requestLayout();
	}

	public void layoutMarginHeight(int id, float percentage) {
		layoutMarginHeight(parent.findViewById(id), percentage);
	}

	/**
	 * Sets the margin of the view to the percentage of screen height.
	 * 
	 * @param view
	 * @param percentage
	 */
	public void layoutMarginHeight(View view, float percentage) {
		LayoutParams params = getLayoutParams(view);
		if (params instanceof MarginLayoutParams) {
			MarginLayoutParams mlParams = (MarginLayoutParams) params;
			int heightPercentage = calcHeightRatio(percentage);
			mlParams.bottomMargin = mlParams.topMargin = heightPercentage;
		}
		view.requestLayout();
	}

	public void layoutMarginLeft(int id, float percentage) {
		layoutMarginLeft(parent.findViewById(id), percentage);
	}

	/**
	 * Sets the left margin of the view to the percentage of screen width.
	 * 
	 * @param view
	 * @param percentage
	 */
	public void layoutMarginLeft(View view, float percentage) {
		LayoutParams params = getLayoutParams(view);
		if (params instanceof MarginLayoutParams) {
			MarginLayoutParams mlParams = (MarginLayoutParams) params;
			mlParams.leftMargin = calcWidthRatio(percentage);
		}
		view.requestLayout();
	}

	public void layoutMarginRight(int id, float percentage) {
		layoutMarginRight(parent.findViewById(id), percentage);
	}

	/**
	 * Sets the right margin of the view to the percentage of screen width.
	 * 
	 * @param view
	 * @param percentage
	 */
	public void layoutMarginRight(View view, float percentage) {
		LayoutParams params = getLayoutParams(view);
		if (params instanceof MarginLayoutParams) {
			MarginLayoutParams mlParams = (MarginLayoutParams) params;
			mlParams.rightMargin = calcWidthRatio(percentage);
		}
		view.requestLayout();
	}

	public void layoutMarginTop(int id, float percentage) {
		layoutMarginTop(parent.findViewById(id), percentage);
	}

	/**
	 * Sets the top margin of the view to the percentage of screen height.
	 * 
	 * @param view
	 * @param percentage
	 */
	public void layoutMarginTop(View view, float percentage) {
		LayoutParams params = getLayoutParams(view);
		if (params instanceof MarginLayoutParams) {
			MarginLayoutParams mlParams = (MarginLayoutParams) params;
			mlParams.topMargin = calcHeightRatio(percentage);
		}
		view.requestLayout();
	}

	public void layoutMarginTopFromWidthRatio(int id, float percentage) {
		layoutMarginTopFromWidthRatio(parent.findViewById(id), percentage);
	}

	/**
	 * Sets the top margin of the view to the percentage of screen width.
	 * 
	 * @param view
	 * @param percentage
	 */
	public void layoutMarginTopFromWidthRatio(View view, float percentage) {
		LayoutParams params = getLayoutParams(view);
		if (params instanceof MarginLayoutParams) {
			MarginLayoutParams mlParams = (MarginLayoutParams) params;
			mlParams.topMargin = calcWidthRatio(percentage);
		}
		view.requestLayout();
	}

	public void layoutMarginBottom(int id, float percentage) {
		layoutMarginBottom(parent.findViewById(id), percentage);
	}

	/**
	 * Sets the bottom margin of the view to the percentage of screen height.
	 * 
	 * @param view
	 * @param percentage
	 */
	public void layoutMarginBottom(View view, float percentage) {
		LayoutParams params = getLayoutParams(view);
		if (params instanceof MarginLayoutParams) {
			MarginLayoutParams mlParams = (MarginLayoutParams) params;
			mlParams.bottomMargin = calcHeightRatio(percentage);
		}
		view.requestLayout();
	}

	public void layoutMarginBottomFromWidthRatio(int id, float percentage) {
		layoutMarginBottomFromWidthRatio(parent.findViewById(id), percentage);
	}

	/**
	 * Sets the bottom margin of the view to the percentage of screen width.
	 * 
	 * @param view
	 * @param percentage
	 */
	public void layoutMarginBottomFromWidthRatio(View view, float percentage) {
		LayoutParams params = getLayoutParams(view);
		if (params instanceof MarginLayoutParams) {
			MarginLayoutParams mlParams = (MarginLayoutParams) params;
			mlParams.bottomMargin = calcWidthRatio(percentage);
		}
		view.requestLayout();
	}

	public void layoutTextSize(int id, float percentage) {
		// The found view must implement TextSizeable, otherwise the cast throws
		// ClassCastException.
		layoutTextSize((TextSizeable) parent.findViewById(id), percentage);
	}

	/**
	 * Sets the text size of the text view to a percentage of the original
	 * screen height.
	 * 
	 * @param view
	 * @param percentage
	 */
	public void layoutTextSize(TextSizeable view, float percentage) {
		// The size is a whole number of pixels and is at least 1.
		float textSize = calcHeightPixels(percentage);
		// For a TextView, the pixel-unit call that follows runs last, so it sets the final size.
		view.setTextSize(textSize);
		// TextViews also get the size applied in raw pixels
		if (view instanceof TextView) {
			((TextView) view).setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		}
	}

	public void layoutTracking(int id, float percentage) {
		// The found view must implement TrackingExtension, otherwise the cast throws
		// ClassCastException.
		layoutTracking((TrackingExtension) parent.findViewById(id), percentage);
	}
	
	/**
	 * Sets the tracking of the button to the percentage of screen width.
	 * 
	 * @param button
	 * @param percentage
	 */
	public void layoutTracking(TrackingExtension button, float percentage) {
		// The tracking scales with the screen width and is at least 1.
		button.setTextTracking(calcWidthPixels(percentage));
	}

	/**
	 * Sets the layout parameter of a list adapter view to wrap content.
	 * 
	 * @param view
	 */
	public void prepForAbsList(View view) {
		// Any existing params are replaced. AbsListView.LayoutParams are not MarginLayoutParams,
		// so the margin methods skip this view afterwards and setMarginTop/Left/Right would throw
		// ClassCastException.
		view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT));
	}

	/**
	 * Returns the height of the screen after layout has been set.
	 * 
	 * @return height
	 */
	public int getHeight() {
		// Before initialize(), this is the display height, not the view height.
		return screenSize.y;
	}

	/**
	 * Return the width of the screen.
	 * 
	 * @return width
	 */
	public int getWidth() {
		return screenSize.x;
	}

	/**
	 * Sets a temporary parent to this module, so views are looked up in the
	 * given view. The original parent can be restored by calling
	 * {@link #releaseTemporaryParent()}. This is usually needed when inflating
	 * a view from xml using this layoutModule.
	 */
	public void setTemporaryParent(final View view) {
		// A second call replaces the previous temporary parent rather than stacking it. Releasing
		// always returns to the parent given at construction.
		parent = new LayoutModuleInterface() {
			public View findViewById(int id) {
				return view.findViewById(id);
			}
			public LayoutModule getLayoutModule() {
				return LayoutModule.this;
			}
		};
	}

	/**
	 * Restores the parent given at construction.
	 */
	public void releaseTemporaryParent() {
		// This restores the constructor's parent, no matter how many temporary parents were set in
		// between.
		parent = savedParent;
	}

	/**
	 * Sets the top margin of the view with given id to an absolute value.
	 * 
	 * @param resourceId
	 *            of View.
	 * @param value
	 */
	public void setMarginTop(int resourceId, int value) {
		View view = parent.findViewById(resourceId);
		// The cast throws ClassCastException if the view already has params that are not
		// MarginLayoutParams. No layout is requested here, so the value is set directly in pixels
		// and applied on the next layout pass.
		MarginLayoutParams params = (MarginLayoutParams) getLayoutParams(view);
		params.topMargin = value;
	}

	/**
	 * Sets the left margin of the view with given id to an absolute value.
	 * 
	 * @param resourceId
	 *            of View.
	 * @param value
	 */
	public void setMarginLeft(int resourceId, int value) {
		View view = parent.findViewById(resourceId);
		MarginLayoutParams params = (MarginLayoutParams) getLayoutParams(view);
		params.leftMargin = value;
	}

	/**
	 * Sets the right margin of the view with given id to an absolute value.
	 * 
	 * @param resourceId
	 *            of View.
	 * @param value
	 */
	public void setMarginRight(int resourceId, int value) {
		View view = parent.findViewById(resourceId);
		MarginLayoutParams params = (MarginLayoutParams) getLayoutParams(view);
		params.rightMargin = value;
	}
}
