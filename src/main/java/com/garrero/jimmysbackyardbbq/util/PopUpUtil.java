package com.garrero.jimmysbackyardbbq.util;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garrero.jimmysbackyardbbq.R;
import com.garrero.jimmysbackyardbbq.view.module.LayoutModule;

/**
 * Builds the small message bubbles shown under a field.
 */
public class PopUpUtil {

    private static final float TEXT_SIZE_RATIO = 0.025f;
    private static final float PADDING_RATIO = 0.025f;
    private static final float WIDTH_OF_ANCHOR = 0.8f;

    /**
     * Creates (but does not show) a popup holding the message, sized to 80%
     * of the anchor's width. Show it with showAsDropDown on the anchor.
     *
     * @param msg the message
     * @param focusable whether the popup takes the focus from the window
     * @param layoutModule sizes the text and padding; null keeps the defaults
     * @param anchor the view the popup belongs to
     * @return the popup window
     */
    public static PopupWindow getPopupWindow(String msg, boolean focusable, LayoutModule layoutModule, View anchor) {
        Context context = anchor.getContext();
        View content = LayoutInflater.from(context).inflate(R.layout.popup_message, null);

        TextView text = (TextView) content.findViewById(R.id.popup_message_text);
        text.setText(msg);

        if (layoutModule != null) {
            text.setTextSize(TypedValue.COMPLEX_UNIT_PX, layoutModule.calcHeightPixels(TEXT_SIZE_RATIO));
            int padding = layoutModule.calcWidthPixels(PADDING_RATIO);
            text.setPadding(padding, padding / 2, padding, padding / 2);
        }

        int width = Math.round(anchor.getWidth() * WIDTH_OF_ANCHOR);
        if (width <= 0) {
            width = ViewGroup.LayoutParams.WRAP_CONTENT;
        }

        return new PopupWindow(content, width, ViewGroup.LayoutParams.WRAP_CONTENT, focusable);
    }
}
