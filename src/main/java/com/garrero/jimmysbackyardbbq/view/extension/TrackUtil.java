package com.garrero.jimmysbackyardbbq.view.extension;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ScaleXSpan;

/**
 * Helper methods when using pre-packed Spannable strings for text tracking
 */
public class TrackUtil {


    /**
     * In a pre-packed spannable, this is a trick where we take in an ratio of the total measured width, and then space them equally among the pre-defined spaces.
     * @param xRatio The total x ratio that the pre-packed spannable string should span.
     * @param preSpacedSpannable A spannable that already has spaces inserted between letters.
     */
    public static void trackPrePackedSpannable(float xRatio, SpannableString preSpacedSpannable){

        //iterate over each of the spaces and add the span
        for (int i = 1; i < preSpacedSpannable.length(); i+=2){
            // Packed strings alternate character and space, so odd indices are the spaces. Only
            // those are stretched by xRatio.
            preSpacedSpannable.setSpan(new ScaleXSpan(xRatio), i, i + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    public static String packString(String sourceString, boolean removeTrailingSpace){
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < sourceString.length(); i++){
            stringBuilder.append(sourceString.charAt(i));
            // Every character is followed by SPACE_CHAR, except that the last one skips it when
            // removeTrailingSpace is set. For example, "abc" gives "a b c" or "a b c ".
            if (i + 1< sourceString.length() || !removeTrailingSpace) { //prevent space at the end of the string
                stringBuilder.append(TrackingModule.SPACE_CHAR);
            }
        }
        return stringBuilder.toString();
    }
}
