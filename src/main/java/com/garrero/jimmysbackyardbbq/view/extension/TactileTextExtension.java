package com.garrero.jimmysbackyardbbq.view.extension;

import android.view.MotionEvent;

/**
 * This Interface should be implemented by TextExtensions that want the power of a TactileModule to handle states for tactile change
 */
public interface TactileTextExtension {
    /**
     * @param motionEvent Any motion event to be sent to this extension
     * @return Whether the event was handled
     */
    public boolean onTouchEvent(MotionEvent motionEvent);

    /**
     * @param color Primary color for the text
     */
    public void setTextColor(int color);

    /**
     * @return the current primary color
     */
    public int getTextColor();

    /**
     * @return The TactileTextModule that will handle all logic
     */
    public TactileTextModule getTactileTextModule();
}
