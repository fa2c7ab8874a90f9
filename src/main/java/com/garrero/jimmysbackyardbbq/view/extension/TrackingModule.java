package com.garrero.jimmysbackyardbbq.view.extension;

import android.graphics.Paint;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ScaleXSpan;
import android.widget.TextView;

/**
 * Module with utilities that give basic text tracking to textviews.
 */
public class TrackingModule {

    public static final String SPACE_CHAR = "\u00a0";

    //instance variables
    private TrackingExtensionBase parent;
    private float letterSpacing = 0f;
    private CharSequence originalText = "";
    private Paint measurePaint;
    private float xRatio;

    public TrackingModule(TrackingExtensionBase parent){
        this.parent = parent;
        originalText = parent.explicitGetText();
        measurePaint = new Paint();
    }

    /**
     * @return The pixels to be inserted between letters
     */
    public float getLetterSpacing() {
        return letterSpacing;
    }

    /**
     * @param letterSpacing The letter spacing in pixel
     */
    public void setLetterSpacing(float letterSpacing) {
        this.letterSpacing = letterSpacing;
        applyLetterSpacing();
    }

    /**
     * @param text The text to apply tracking to
     * @param bufferType The text buffer to use
     */
    public void setText(CharSequence text, TextView.BufferType bufferType){
        this.originalText = text;
        if(letterSpacing != 0f) {
            applyLetterSpacing();
        }else{
            parent.explicitSetText(text, bufferType);
        }
    }

    /**
     * @return The originalText
     */
    public CharSequence getText(){
        return originalText;
    }

    /**
     * Apply text spacing to a spannable
     */
    private void applyLetterSpacing(){

        if(originalText == null){
            return;
        }

        //generate string with spaces added between every character
        StringBuilder spacedText = new StringBuilder();
        for (int i = 0; i < originalText.length(); i++){
            spacedText.append(originalText.charAt(i));

            if (i + 1< originalText.length()){
                spacedText.append(SPACE_CHAR);
            }
        }


        //get x ratio of a sample space before applying the spans
        measurePaint.setTypeface(parent.getTypeface());
        measurePaint.setTextSize(parent.getTextSize());
        float spaceWidth = measurePaint.measureText(SPACE_CHAR);
        xRatio = letterSpacing/spaceWidth;
        SpannableString spannableString = new SpannableString(spacedText.toString());
        if (spacedText.toString().length() > 1) {
            //expand spaces to match letter spacing amount
            for (int i = 1; i < spacedText.toString().length(); i += 2) {
                spannableString.setSpan(new ScaleXSpan(xRatio), i, i + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        //actually set text with expanded spaces
        parent.explicitSetText(spannableString, TextView.BufferType.SPANNABLE);
    }

    /**
     * @return The ratio by which the space character was scaled
     */
    public float getXRatio(){
        return xRatio;
    }
}
