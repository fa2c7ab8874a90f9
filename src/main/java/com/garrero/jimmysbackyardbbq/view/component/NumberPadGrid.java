/*
 * Lays out the cells of a number-pad adapter as a grid inside a RelativeLayout, using relative
 * rules between siblings, then sizes every cell from the view's own measured size. setAdapter must
 * run before adjustViewsBasedOnHeightAndWidth, which needs the column count and a finished layout.
 */
package com.garrero.jimmysbackyardbbq.view.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.garrero.jimmysbackyardbbq.view.adapters.TipCalculatorNumPadAdapter;

public class NumberPadGrid extends RelativeLayout {
    private TipCalculatorNumPadAdapter adapter;
    private float cellWidth;
    private float cellHeight;
    private int columns;

    public NumberPadGrid(Context context) {
        super(context);
    }

    public NumberPadGrid(Context context, AttributeSet attr) {
        super(context, attr);
    }

    public void setAdapter(final TipCalculatorNumPadAdapter adapter, int columns) {
        this.adapter = adapter;
        this.columns = columns;

        this.removeAllViews();

        // Each child gets id i + 1 plus rules pointing at its left neighbour and at the cell one
        // row below. Example with 12 cells and 3 columns: rows is 4, and cell 7 is in row 2,
        // column 1, so it sits right of id 7 and above id 11; cells 9 to 11 align to the bottom.
        for (int i = adapter.getCount() - 1; i >= 0; i--) {
            int rows = adapter.getCount() / columns;
            int currentRow = (int) Math.floor(i / columns);

            View child = adapter.getView(i, null, this);
            child.setId(i + 1);

            // Set layout params
            LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT);
            if (i % columns != 0) {
                // Align with previous child
                lp.addRule(RelativeLayout.RIGHT_OF, child.getId() - 1);
            }
            if (currentRow == rows - 1) {
                // Last row so align to bottom
                lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            } else {
                // Align with child at [row + 1 column].
                lp.addRule(RelativeLayout.ABOVE, child.getId() + columns);
            }
            child.setLayoutParams(lp);
            this.addView(child);
        }
    }

    public TipCalculatorNumPadAdapter getAdapter() {
        return adapter;
    }

    public void adjustViewsBasedOnHeightAndWidth() {
        // Integer division happens before the float store: a 1000 by 800 grid with 12 children in
        // 3 columns gives cells of 333 by 200. With columns still zero or no children, the
        // division throws.
        cellWidth = this.getWidth() / columns;
        cellHeight = this.getHeight() / (this.getChildCount() / columns);

        for (int i = 0; i < this.getChildCount(); i++) {
            this.getChildAt(i).getLayoutParams().height = Math
                    .round(cellHeight);
            this.getChildAt(i).getLayoutParams().width = Math.round(cellWidth);
        }

        this.requestLayout();
    }

    public float getCellHeight() {
        return cellHeight;
    }

    public float getCellWidth() {
        return cellWidth;
    }

}
