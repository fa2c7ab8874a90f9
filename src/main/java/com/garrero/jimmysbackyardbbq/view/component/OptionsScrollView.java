/*
 * Forwards scroll changes to one optional listener, passing only the old and new vertical offsets
 * and dropping the horizontal ones.
 */
package com.garrero.jimmysbackyardbbq.view.component;

import android.content.Context;
import android.util.AttributeSet;

public class OptionsScrollView extends DisableableScrollView {

    public interface ScrollChangeListener {
        public void onScrollChanged(int oldY, int y);
    }

    private ScrollChangeListener listener;

    public OptionsScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        super.onScrollChanged(x, y, oldx, oldy);

        // Skipped until a listener is set; each call to the setter replaces the previous listener.
        if (listener != null)
            listener.onScrollChanged(oldy, y);
    }

    public void setOnScrollChangeListener(ScrollChangeListener listener) {
        this.listener = listener;
    }
}
