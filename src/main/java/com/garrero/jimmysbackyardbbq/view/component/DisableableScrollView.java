package com.garrero.jimmysbackyardbbq.view.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * A ScrollView whose scrolling can be switched off. When it is disabled it neither intercepts its
 * children's touches nor takes the first touch of a gesture.
 */
public class DisableableScrollView extends ScrollView {
    private boolean mScrollable = true;
    
    public DisableableScrollView(Context context) {
        super(context);
    }

    public DisableableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DisableableScrollView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setScrollingEnabled(boolean enabled) {
        mScrollable = enabled;
    }

    public boolean isScrollable() {
        return mScrollable;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
        // Returning false on ACTION_DOWN means this view gets no more events from that gesture.
        // Only the down event is checked, so turning scrolling off partway through a gesture does
        // not stop that gesture.
        case MotionEvent.ACTION_DOWN:
            // if we can scroll pass the event to the superclass
            if (mScrollable)
                return super.onTouchEvent(ev);
            // only continue to handle the touch event if scrolling enabled
            return mScrollable; // mScrollable is always false at this point
        default:
            return super.onTouchEvent(ev);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Don't do anything with intercepted touch events if
        // we are not scrollable
        if (!mScrollable)
            return false;
        else
            return super.onInterceptTouchEvent(ev);
    }

}
