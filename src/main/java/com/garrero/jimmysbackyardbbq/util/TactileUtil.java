/*
 * Gives a view group a touch highlight and turns a touch-up inside the view into a click. Two
 * methods build a hidden rounded-rectangle view filled with the button colour, add it to the
 * parent, and show it on touch-down and fade it out on touch-up or cancel. The third method
 * instead animates the parent's background colour between two colours. Each listener tells a
 * TactileGroup parent when the touch ends, and each path reaches performClick only through a
 * touch-up whose position lies inside the view's size.
 */
package com.garrero.jimmysbackyardbbq.util;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.garrero.jimmysbackyardbbq.R;
import com.garrero.jimmysbackyardbbq.controller.GarreRoApplication;
import com.garrero.jimmysbackyardbbq.util.animation.AnimUtil;
import com.garrero.jimmysbackyardbbq.view.component.TactileGroup;
import com.nineoldandroids.view.ViewHelper;

public class TactileUtil {

    /**
     * The selection box goes behind the parent's other children and reacts to touches on the whole
     * parent, so the button must be clickable for the effect to show.
     */
    public static void setupTactileButton(final ViewGroup parentView,
            final View clickView, int buttonColor, boolean roundTopLeft,
            boolean roundTopRight, boolean roundBottomRight,
            boolean roundBottomLeft) {

        Context baseContext = GarreRoApplication.getAppContext();

        final View selectionBox = new View(baseContext);

        float radius = baseContext.getResources().getDimension(
                R.dimen.base_corner_radius);
        // RoundRectShape reads eight values, an x and y radius per corner, clockwise from
        // top-left; with radius 8 and only roundTopLeft set this gives {8,8,0,0,0,0,0,0}.
        float[] outerRadii = new float[] { roundTopLeft ? radius : 0,
                roundTopLeft ? radius : 0, roundTopRight ? radius : 0,
                roundTopRight ? radius : 0, roundBottomRight ? radius : 0,
                roundBottomRight ? radius : 0, roundBottomLeft ? radius : 0,
                roundBottomLeft ? radius : 0 };

        RoundRectShape roundRectShape = new RoundRectShape(outerRadii, null,
                null);
        ShapeDrawable shapeDrawable = new ShapeDrawable(roundRectShape);
        shapeDrawable.getPaint().setColor(buttonColor);

        ViewUtil.setBackground(selectionBox, shapeDrawable);

        // Starts invisible, so the box only shows while a touch is held.
        ViewHelper.setAlpha(selectionBox, 0.0f);

        // Index 0 puts the box first in drawing order, so it is drawn beneath the parent's
        // existing children.
        parentView.addView(selectionBox, 0);
        ViewUtil.makeLayoutFillParent(selectionBox);

        parentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View v, MotionEvent event) {
                // Returning false leaves the event unconsumed, so a non-clickable button gets no
                // highlight and no click.
                if (!clickView.isClickable()) {
                    return false;
                }

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    ViewHelper.setAlpha(selectionBox, 1.0f);
                } else if (event.getAction() == MotionEvent.ACTION_UP
                        || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    AnimUtil.animateAlpha(selectionBox, 0.0f, 200);

                    if (parentView instanceof TactileGroup) {
                        ((TactileGroup) parentView).touchUp();
                    }
                }

                // Checked apart from the branch above because CANCEL must fade the box but never
                // click.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    clickIfValid(clickView, event);
                }

                // Consuming the touch-down is what makes the later move and up events of the same
                // gesture come to this listener.
                return true;
            }
        });
    }

    public static void clickIfValid(View clickView, MotionEvent event) {
        // We only want to perform a click if the user lifts the finger while it is still within the view's bounds
        Rect localBounds = new Rect();
        clickView.getHitRect(localBounds);
        // getHitRect gives bounds in the parent's coordinates; moving the rect to the origin keeps
        // only its size, so it can be compared with event coordinates local to the touched view. A
        // hit rect of (10,20,110,70) becomes (0,0,100,50); an up at x 99.6 rounds to 100, which
        // Rect.contains treats as outside.
        localBounds.set(0, 0, localBounds.width(), localBounds.height());
        if (event.getAction() == MotionEvent.ACTION_UP
                && localBounds.contains(Math.round(event.getX()), Math.round(event
                        .getY()))) {
            clickView.performClick();
        }
    }

    /**
     * Same rounded highlight as setupTactileButton, but drawn over the children and driven by
     * touches on clickView itself, with no clickable check.
     */
    public static void setupTactileButtonOverlay(final ViewGroup parentView,
            final View clickView, int buttonColor, boolean roundTopLeft,
            boolean roundTopRight, boolean roundBottomRight,
            boolean roundBottomLeft) {

        Context baseContext = GarreRoApplication.getAppContext();

        final View selectionBox = new View(baseContext);

        float baseCornerRadius = baseContext.getResources().getDimension(
                R.dimen.base_corner_radius);
        float[] radius = new float[] { roundTopLeft ? baseCornerRadius : 0,
                roundTopLeft ? baseCornerRadius : 0,
                roundTopRight ? baseCornerRadius : 0,
                roundTopRight ? baseCornerRadius : 0,
                roundBottomRight ? baseCornerRadius : 0,
                roundBottomRight ? baseCornerRadius : 0,
                roundBottomLeft ? baseCornerRadius : 0,
                roundBottomLeft ? baseCornerRadius : 0 };

        RoundRectShape rr = new RoundRectShape(radius, null, null);
        ShapeDrawable sd = new ShapeDrawable(rr);
        sd.getPaint().setColor(buttonColor);

        ViewUtil.setBackground(selectionBox, sd);

        ViewHelper.setAlpha(selectionBox, 0.0f);

        // Adding without an index appends the box last, so it is drawn on top of the parent's
        // other children as an overlay.
        parentView.addView(selectionBox);

        ViewUtil.makeLayoutFillParent(selectionBox);

        clickView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    ViewHelper.setAlpha(selectionBox, 1.0f);
                } else if (event.getAction() == MotionEvent.ACTION_UP
                        || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    AnimUtil.animateAlpha(selectionBox, 0.0f, 200);

                    if (parentView instanceof TactileGroup) {
                        ((TactileGroup) parentView).touchUp();
                    }
                }

                // Here v is clickView, so the bounds and the event coordinates both belong to the
                // touched view.
                Rect localBounds = new Rect();
                v.getHitRect(localBounds);
                localBounds.set(0, 0, localBounds.width(), localBounds.height());
                if (event.getAction() == MotionEvent.ACTION_UP
                        && localBounds.contains(Math.round(event.getX()),
                                Math.round(event.getY()))) {
                    v.performClick();
                }

                return true;
            }
        });
    }

    /**
     * Adds no extra view; the parent's own background colour carries the feedback, moving to the
     * tactile colour in 50 on touch-down and back in 200 on touch-up or cancel.
     */
    public static void setupTactileButtonUseBg(final ViewGroup parentView,
            final View clickView, final int buttonTactileColor,
            final int originalColor, boolean roundTopLeft,
            boolean roundTopRight, boolean roundBottomRight,
            boolean roundBottomLeft) {

        parentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View v, MotionEvent event) {
                if (!clickView.isClickable()) {
                    return false;
                }

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // The animation always starts from originalColor, so a touch-down arriving mid
                    // fade-out jumps back to the original colour before changing.
                    AnimUtil.animateViewColor("backgroundColor", originalColor,
                            buttonTactileColor, parentView, 50);
                } else if (event.getAction() == MotionEvent.ACTION_UP
                        || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    AnimUtil.animateViewColor("backgroundColor",
                            buttonTactileColor, originalColor, parentView, 200);

                    if (parentView instanceof TactileGroup) {
                        ((TactileGroup) parentView).touchUp();
                    }
                }

                if (event.getAction() == MotionEvent.ACTION_UP) {
                    clickIfValid(clickView, event);
                }

                return true;
            }
        });
    }

}
