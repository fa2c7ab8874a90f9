package com.garrero.jimmysbackyardbbq.view.extension;

import android.widget.TextView;

public interface TrackingExtension extends TrackingExtensionBase{

    /**
     * @return The text ignoring the letter spacing stuff
     */
    public CharSequence getText();

    /**
     * @param text The new text to be applied
     * @param bufferType Buffer type
     */
    public void setText(CharSequence text, TextView.BufferType bufferType);

    /**
     * @return The text tracking letter
     */
    public float getTextTracking();

    /**
     * @param letterSpacingPixels The amount of pixels to be placed between letters for text tracking.
     */
    public void setTextTracking(float letterSpacingPixels);
}
