/*
 * Joins the text of every FontSpanInfo into one string, then marks each piece with a span that
 * applies that piece's typeface. Each span covers exactly the characters that piece added, so
 * pieces keep their own fonts side by side.
 */
package com.garrero.jimmysbackyardbbq.util;

import android.text.Spannable;
import android.text.SpannableString;

import com.garrero.jimmysbackyardbbq.view.extension.CustomTypefaceSpan;

/**
 * Utility for generating a SpannableString with custom typefaces.
 */
public class SpannableFontBuilder {

    /**
     * Builds a SpannableString with typeface changes according to the FontSpanInfo provided.
     */
    public static SpannableString getCustomFontSpannable(
            FontSpanInfo... spanInfos) {

        // Text is concatenated first because a SpannableString's content is fixed once it is
        // built. With no arguments the result is empty and has no spans.
        String builtString = "";

        for (FontSpanInfo fontSpanInfo : spanInfos) {
            builtString += fontSpanInfo.getText();
        }

        SpannableString spannableString = new SpannableString(builtString);
        int startIndex = 0;

        // The second pass walks the pieces in the same order as the first, so each range lines up
        // with its text. For example, "Hi" then "you" gives spans [0,2) and [2,5).
        for (FontSpanInfo fontSpanInfo : spanInfos) {
            spannableString.setSpan(new CustomTypefaceSpan("sans-serif", fontSpanInfo.getTypeface()),
                    startIndex, startIndex + fontSpanInfo.getText().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            startIndex += fontSpanInfo.getText().length();
        }

        return spannableString;
    }

}
