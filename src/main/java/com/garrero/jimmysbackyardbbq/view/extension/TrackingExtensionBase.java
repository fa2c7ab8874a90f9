package com.garrero.jimmysbackyardbbq.view.extension;

import android.graphics.Typeface;
import android.widget.TextView;

public interface TrackingExtensionBase {
    /**
     * @return The text that is pre-mangled for the backend
     */
    public CharSequence explicitGetText();

    /**
     * @param originalText The text before it is mangled for letter spacing
     * @param bufferType Buffer type
     */
    public void explicitSetText(CharSequence originalText, TextView.BufferType bufferType);

    /**
     * @return The typeface for the provided text
     */
    public Typeface getTypeface();

    /**
     * @return the size in pixels of the text
     */
    public float getTextSize();
}
