/*
 * Turns a whole subtree into one pressable unit. A down event is intercepted here and marks every
 * nested TactileTextExtension as touched. The rest of the gesture then comes to onTouchEvent,
 * where up or cancel releases them.
 */
package com.garrero.jimmysbackyardbbq.view.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.garrero.jimmysbackyardbbq.view.extension.TactileTextExtension;

public class TactileGroup extends RelativeLayout {

	public TactileGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Both up and cancel release the children, but only up counts as a click, so a cancelled
		// gesture never reaches the click listener.
		if (MotionEvent.ACTION_UP == event.getAction() || MotionEvent.ACTION_CANCEL == event.getAction()) {
			touchUp();
			if (MotionEvent.ACTION_UP == event.getAction()) {
				performClick();
			}
		}
		return true;
	}

	public void touchUp() {
		iterateChildren(this, false);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			iterateChildren(this, true);
			// Returning true takes the gesture away from the children, so the up or cancel that
			// releases them always arrives here.
			return true;
		}
		return false;
	}

	private void iterateChildren(ViewGroup viewgroup, boolean isPressed) {
		for (int i = 0; i < viewgroup.getChildCount(); i++) {
			View view = viewgroup.getChildAt(i);
			if (view instanceof TactileTextExtension) {
				TactileTextExtension tactileView = (TactileTextExtension) view;
				if (isPressed) {
					pressChild(tactileView);
				}
				else {
					releaseChild(tactileView);
				}
			}
			else if (view instanceof ViewGroup) {
				// A child that is itself a TactileTextExtension is not searched further, even if
				// it is also a ViewGroup.
				iterateChildren((ViewGroup) view, isPressed);
			}
		}

	}

	private void releaseChild(TactileTextExtension child) {

		child.getTactileTextModule().release();

	}

	private void pressChild(TactileTextExtension child) {
		child.getTactileTextModule().touch();
	}

}
