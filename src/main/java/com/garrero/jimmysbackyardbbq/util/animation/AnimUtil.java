/*
 * Collects static helpers that configure and start animations on views and objects. Each helper
 * returns the running animation so callers can cancel it or add listeners. Most helpers use the
 * nineoldandroids property animators, driving a named property or setter. The alpha-drawable and
 * height helpers use view animations started on the view instead.
 */
package com.garrero.jimmysbackyardbbq.util.animation;

import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.nineoldandroids.animation.ArgbEvaluator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;

public class AnimUtil {

    public static ObjectAnimator animateAlpha(View view, float alpha,
            long duration) {
        // With one target value, the animator starts from the property's current alpha, so it
        // fades from wherever the view is now.
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "alpha", alpha);
        animator.setDuration(duration);
        animator.start();
        return animator;
    }

    public static ObjectAnimator animateViewColor(String property,
            int startColor, int endColor, Object viewIn, long duration) {
        // ArgbEvaluator blends each colour channel separately, so the in-between colours are real
        // mixes of the two ends rather than an integer interpolation. The property name must match
        // a setter on viewIn that takes an int.
        ObjectAnimator colorAnim = ObjectAnimator.ofObject(viewIn, property,
                new ArgbEvaluator(), startColor, endColor);
        colorAnim.setDuration(duration);
        colorAnim.start();
        return colorAnim;
    }

    public static ObjectAnimator animateLoopViewColor(String property,
            int startColor, int endColor, Object viewIn, long duration) {
        ObjectAnimator colorAnim = ObjectAnimator.ofObject(viewIn, property,
                new ArgbEvaluator(), startColor, endColor);
        colorAnim.setDuration(duration);
        colorAnim.start();

        // The colour runs start to end and then back again forever. The caller must cancel the
        // returned animator to stop it.
        colorAnim.setRepeatMode(ValueAnimator.REVERSE);
        colorAnim.setRepeatCount(ValueAnimator.INFINITE);
        return colorAnim;
    }

    public static ObjectAnimator rotateView(int startingAngle, int endingAngle,
            View imageView, long duration) {
        ObjectAnimator rotateAnim = ObjectAnimator.ofFloat(imageView,
                "rotation", startingAngle, endingAngle);
        rotateAnim.setDuration(duration);
        rotateAnim.start();
        return rotateAnim;
    }

    /**
     * This overload differs from the float one by taking a Drawable and integer from/to values. It
     * runs as a view Animation started on the view, not as an ObjectAnimator.
     */
    public static DrawableAlphaAnimation animateAlpha(View view, Drawable originViewBackground,
            int from, int to, long duration) {
        DrawableAlphaAnimation animTransition = new DrawableAlphaAnimation(originViewBackground, from, to);
        animTransition.setDuration(duration);
        view.startAnimation(animTransition);
        return animTransition;
    }

    public static ObjectAnimator translateY(int startingY, int endingY,
            View view, long duration) {
        ObjectAnimator translateAnim = ObjectAnimator.ofFloat(view,
                "translationY", startingY, endingY);
        translateAnim.setDuration(duration);
        translateAnim.start();
        return translateAnim;
    }

    public static ObjectAnimator translateX(int startingX, int endingX,
            View view, long duration) {
        ObjectAnimator translateAnim = ObjectAnimator.ofFloat(view,
                "translationX", startingX, endingX);
        translateAnim.setDuration(duration);
        translateAnim.start();
        return translateAnim;
    }

    public static HeightAnimation animateViewHeight(float startingHeight,
            float endingHeight, View view, long duration) {
        // Heights are rounded to whole values before the animation is built, so 10.4 becomes 10
        // and 10.5 becomes 11.
        HeightAnimation animHeightTransition = new HeightAnimation(view, Math
                .round(startingHeight), Math.round(endingHeight));
        animHeightTransition.setDuration(duration);
        view.startAnimation(animHeightTransition);
        return animHeightTransition;
    }

    /**
     * This helper uses an update listener because text size is set with an explicit unit, not
     * through a single-argument property setter. Unlike the other helpers, its duration is an int.
     */
    public static ValueAnimator animateTextsize(float fromPixels, float toPixels,
            final TextView view, int duration) {
        final ValueAnimator animator = ValueAnimator.ofFloat(fromPixels, toPixels);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                // The size is applied in pixels on every frame, so animating from 12 to 24 sets 18
                // px at the halfway point of a linear run.
                view.setTextSize(TypedValue.COMPLEX_UNIT_PX, ((Float) animator.getAnimatedValue()).floatValue());
            }
        });
        animator.setDuration(duration);
        animator.start();
        return animator;
    }

}
