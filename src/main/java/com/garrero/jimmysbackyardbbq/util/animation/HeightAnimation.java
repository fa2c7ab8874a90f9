/*
 * Animates a view's layout height frame by frame, writing each new height into its layout params.
 * One constructor starts from the view's current height, one takes both heights, and the
 * open/close form measures the view's wrap-content height as the range and later snaps to
 * WRAP_CONTENT or 0. willChangeBounds returns true because the view's size changes.
 */
package com.garrero.jimmysbackyardbbq.util.animation;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class HeightAnimation extends Animation {

    private final int targetHeight;
    private final int startHeight;
    private int range;

    private final View view;

    /**
     * Marks the open/close form, where the start or target is WRAP_CONTENT rather than a pixel
     * height.
     */
    private boolean heightless = false;
    private boolean opening = true;

    /**
     * @param targetHeight
     *            the target view's height
     */
    public HeightAnimation(View view, int targetHeight) {
        this.view = view;
        this.targetHeight = targetHeight;
        // getHeight is the laid-out height, so the view should already be laid out; shrinking from
        // 300 to 100 gives a range of -200.
        startHeight = view.getHeight();
        range = this.targetHeight - startHeight;
    }

    /**
     * @param view
     *            the target view.
     * @param startHeight
     *            the start height of the view.
     * @param targetHeight
     *            the target view's height
     */
    public HeightAnimation(View view, int startHeight, int targetHeight) {
        this.view = view;
        this.targetHeight = targetHeight;
        this.startHeight = startHeight;
        range = this.targetHeight - this.startHeight;
    }

    /**
     * @param view
     *            the target view.
     * @param opening
     *            if false the animation closes the view.
     */
    public HeightAnimation(View view, boolean opening) {
        this.view = view;
        this.targetHeight = opening ? ViewGroup.LayoutParams.WRAP_CONTENT : 0;
        this.startHeight = opening ? 0 : ViewGroup.LayoutParams.WRAP_CONTENT;
        this.opening = opening;
        heightless = true;

        // The view must already have a parent, whose measured size is passed when measuring the
        // child.
        View parent = (View) view.getParent();

        // Wrap content is set only long enough to measure the natural height; then the height is
        // set to startHeight, so an opening view begins at 0.
        view.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        view.measure(parent.getMeasuredWidth(), parent.getMeasuredHeight());

        range = view.getMeasuredHeight();
        view.getLayoutParams().height = startHeight;
    }

    public int getRange() {
        return range;
    }

    @Override
    protected void applyTransformation(float interpolatedTime,
            Transformation transformation) {

        // Needed for heightless animations since the heights will not be known
        // from the beginning
        int newHeight;
        // In this form range is the measured height, so closing a 240-pixel view at time 0.25
        // gives 240 × 0.75 = 180.
        if (heightless == true) {
            if (opening == true) {
                newHeight = (int) (range * interpolatedTime);
            } else {
                newHeight = (int) (range * (1 - interpolatedTime));
            }
        } else {
            // Start 100 and target 150 give 125 at time 0.5.
            newHeight = startHeight + (int) (range * interpolatedTime);
        }

        // The endpoints use the stored values, so an open/close run ends at WRAP_CONTENT or 0
        // rather than a fixed pixel height, and integer truncation leaves no gap.
        if (interpolatedTime == 1) {
            newHeight = targetHeight;
        } else if (interpolatedTime == 0) {
            newHeight = startHeight;
        }

        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.height = newHeight;
        view.setLayoutParams(params);
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
