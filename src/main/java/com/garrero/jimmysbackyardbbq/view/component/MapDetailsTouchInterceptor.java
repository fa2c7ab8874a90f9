/*
 * Lets touches reach its children until a drag turns clearly vertical, then takes over the gesture
 * and fires the swipe-up or swipe-down callback. Movement is summed for each gesture from the down
 * event. A swipe counts only when the vertical total exceeds both the touch slop and the
 * horizontal total.
 */
package com.garrero.jimmysbackyardbbq.view.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

import com.garrero.jimmysbackyardbbq.util.SimpleCallback;

public class MapDetailsTouchInterceptor extends RelativeLayout {
    private float lastX;
    private float lastY;
    private float amountMovedX;
    private float amountMovedY;
    private float touchSlop;
    private SimpleCallback onSwipeUpCallback;
    private SimpleCallback onSwipeDownCallback;

    public MapDetailsTouchInterceptor(Context context, AttributeSet attr) {
        super(context, attr);
        // Defaults to the system's scaled paging slop; setTouchSlop can replace it.
        touchSlop = ViewConfiguration.get(context).getScaledPagingTouchSlop();
    }

    public float getTouchSlop() {
        return this.touchSlop;
    }

    public void setTouchSlop(float touchSlop) {
        this.touchSlop = touchSlop;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // A new gesture starts the running totals from zero.
            amountMovedY = 0;
            amountMovedX = 0;
            lastX = ev.getX();
            lastY = ev.getY();
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            amountMovedY += ev.getY() - lastY;
            amountMovedX += ev.getX() - lastX;
            lastX = ev.getX();
            lastY = ev.getY();

            // Example with a slop of 30: moves of -10, -15 and -20 pixels in y and 5 in x total
            // -45 and 5. Since 45 beats both 30 and 5 and the sign is negative, the finger went up
            // and onSwipeUp fires.
            if (Math.abs(amountMovedY) > touchSlop
                    && Math.abs(amountMovedY) > Math.abs(amountMovedX)) {
                if (amountMovedY > 0) {
                    onSwipeDown();
                } else {
                    onSwipeUp();
                }
                // Intercepting sends the rest of the gesture to this view instead of its children,
                // so the callback fires at most once per gesture.
                return true;
            }
        }

        return super.onInterceptTouchEvent(ev);
    }

    public void setOnSwipeUp(SimpleCallback callback) {
        onSwipeUpCallback = callback;
    }

    public void setOnSwipeDown(SimpleCallback callback) {
        onSwipeDownCallback = callback;
    }

    private void onSwipeUp() {
        if (onSwipeUpCallback != null) {
            onSwipeUpCallback.call();
        }
    }

    private void onSwipeDown() {
        if (onSwipeDownCallback != null) {
            onSwipeDownCallback.call();
        }
    }

}
