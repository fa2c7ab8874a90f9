package com.garrero.jimmysbackyardbbq.util.animation;

import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.nineoldandroids.animation.ArgbEvaluator;

/**
 * Tints a drawable by installing a new color filter each frame; the drawable's own colors are
 * replaced, not blended.
 */
public class DrawableColorAnimation extends Animation {

    private int from;
    private int to;
    private Drawable drawable;
    private ArgbEvaluator argbEvaluator;

    /**
     * Animates the color tone of a drawable. The underlying view that contains the drawable would need to invalidate itself
     * in order for the animation frames to show.
     * @param originDrawable The drawable whose color to change.
     * @param from Initial color tone.
     * @param to Final color tone.
     */
    public DrawableColorAnimation(Drawable originDrawable, int from, int to) {
        super();
        this.from = from;
        this.to = to;
        drawable = originDrawable;
        argbEvaluator = new ArgbEvaluator();
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation transformation) {

        // ArgbEvaluator returns a boxed Integer that blends each ARGB channel between from and to.
        int interpolatedColor = (Integer) argbEvaluator.evaluate(interpolatedTime, from, to);
        drawable.setColorFilter(getColorFilter(interpolatedColor));

    }

    private ColorMatrixColorFilter getColorFilter(int color) {

        // A scale of 1 on alpha keeps the drawable's own transparency, so shapes keep their
        // outline.
        float alphaFactor = 1;

        // The source colors are dropped and replaced by the given color's channels as offsets
        float rmOffset = (0x00ff0000 & color) / 0xffff;
        // Shifts green down to 0–255, e.g. 0xFF12AB34 gives 0xAB00 / 0x100 = 171.
        float gmOffset = (0x0000ff00 & color) / 0x0100;
        float bmOffset = (0x000000ff & color);

        // The zero RGB columns drop the source color, leaving each channel equal to its offset.
        float matrix[] = new float[] { 0.0f, 0.0f, 0.0f, 0.0f, rmOffset,
                                       0.0f, 0.0f, 0.0f, 0.0f, gmOffset,
                                       0.0f, 0.0f, 0.0f, 0.0f, bmOffset,
                                       0.0f, 0.0f, 0.0f, alphaFactor, 0.0f };

        return new ColorMatrixColorFilter(matrix);

    }
}
