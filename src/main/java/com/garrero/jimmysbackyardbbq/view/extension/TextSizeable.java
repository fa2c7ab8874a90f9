/*
 * Defines a single-method contract for objects whose text size can be set.
 */
package com.garrero.jimmysbackyardbbq.view.extension;

public interface TextSizeable {
    public void setTextSize(float textSize);
}
