package com.garrero.jimmysbackyardbbq.util.animation;

import android.graphics.drawable.Drawable;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class DrawableAlphaAnimation extends Animation {

    private static final int MAX_ALPHA = 255;
    private Drawable drawable;
    private float from;
    private float range;

    /**
     * Animates the alpha of a drawable. The underlying view that contains the drawable would need to invalidate itself
     * in order for the animation frames to show.
     * @param originDrawable The drawable whose alpha to change.
     * @param from Initial alpha, as a fraction of full opacity.
     * @param to Final alpha, as a fraction of full opacity.
     */
    public DrawableAlphaAnimation(Drawable originDrawable, float from, float to) {
        super();
        this.from = from;
        drawable = originDrawable;
        range = to - from;
    }

    @Override
    protected void applyTransformation(float interpolatedTime,
            Transformation transformation) {
        if (drawable != null) {
            drawable.setAlpha((int) ((from + range * interpolatedTime) * MAX_ALPHA));
        }
    }
}
