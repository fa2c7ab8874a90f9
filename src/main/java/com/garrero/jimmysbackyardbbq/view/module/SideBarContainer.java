package com.garrero.jimmysbackyardbbq.view.module;

import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.garrero.jimmysbackyardbbq.util.DisplayUtil;

/**
 * The side bar container intercepts the touch events if an open side bar is
 * desired. It also checks if the motion is horizontal or vertical movement.
 */
public class SideBarContainer extends RelativeLayout {
	private static final float SIDE_BAR_MOVE_THRESHOLD_PRECENTAGE = 0.01f;
	private static final float SIDE_BAR_THRESHOLD_PERCENTAGE = 1.0f;
	private SideBarModule sideBarModule;
	private float movementThreshold;
	private float sideBarThreshold;
	private float xDistance, yDistance, lastX, lastY, originX;
	private boolean touchWentDownInsideThreshold;

	public SideBarModule getSideBarModule() {
		return sideBarModule;
	}

	public void setSideBarModule(SideBarModule sideBarModule) {
		this.sideBarModule = sideBarModule;
	}

	/************************************************************************************
	 * Constructors
	 ************************************************************************************/
	public SideBarContainer(Context context) {
		super(context);
		init();
	}
	public SideBarContainer(Context context, SideBarModule sidebarModule) {
		super(context);
		this.sideBarModule = sidebarModule;
		init();
	}

	/**
	 * Sets up the thresholds used throughout the rest of the class.
	 */
	private void init() {
		Display d = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		Point size = DisplayUtil.getScreenSize(d);
		sideBarThreshold = size.x
				* (SIDE_BAR_THRESHOLD_PERCENTAGE);
		ViewConfiguration vc = ViewConfiguration.get(getContext());
		movementThreshold = vc.getScaledTouchSlop();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) { 
		// Update X and Y
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			xDistance = yDistance = 0f;
			originX = ev.getX();
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			xDistance += ev.getX() - lastX;
			yDistance += ev.getY() - lastY;
		}
		lastX = ev.getX();
		lastY = ev.getY();
		
		// Determine if the event is in the screen side bar's control.
		if (sideBarModule != null) {
			// Touch went down, if inside permissible area.
			if (ev.getX() < sideBarThreshold
					|| sideBarModule.isOpen()) {
				if (ev.getAction() == MotionEvent.ACTION_DOWN) {
					originX = ev.getX();
					touchWentDownInsideThreshold = true;
				}
				// Enforce horizontal movement by breaking in.
				else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
					if(Math.abs(ev.getX() - originX) > movementThreshold && Math.abs(xDistance) > Math.abs(yDistance)) {
						return true;
					}
				}
			}
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Touch went up, reset the flag.
		if (ev.getAction() == MotionEvent.ACTION_UP) {
			touchWentDownInsideThreshold = false;
		}
		return super.onTouchEvent(ev);
	}

	public boolean touchWentDownInsideThreshold() {
		return touchWentDownInsideThreshold;
	}

	public float getMovementThreshold() {
		return movementThreshold;
	}

	public float getSidebarThreshold() {
		return sideBarThreshold;
	}
}
