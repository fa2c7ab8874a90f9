/*
 * Builds display text for prices and phone numbers from resource strings and colours that it reads
 * through ResourceUtil. A zero price becomes a "free" label. The additive, subtractive and range
 * formatters colour that label with a span, but formatPrice returns it as a plain string. Every
 * numeric format passes Locale.US, so the decimal separator does not follow the device locale. The
 * phone formatters group 10-digit or 7-digit input and return any other length unchanged after
 * trimming.
 */
package com.garrero.jimmysbackyardbbq.config;

import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import com.garrero.jimmysbackyardbbq.R;
import com.garrero.jimmysbackyardbbq.util.ResourceUtil;

import java.util.Locale;

public class StringFormats {

    @SuppressWarnings("unused")
    public StringFormats(){}

    /**
     * The whole string is coloured by a single span that covers index 0 through its length.
     */
    public static CharSequence getFreeString(){
        final int highlight = ResourceUtil.getColor(R.color.menu_item_option_free);
        final String free = ResourceUtil.getString(R.string.mp_free);

        SpannableString freeString = new SpannableString(free);
        // A flags value of 0 gives the span no explicit inclusive or exclusive behaviour.
        freeString.setSpan(new ForegroundColorSpan(highlight), 0, free.length(), 0);
        return freeString;
    }

    public static CharSequence formatAdditivePrice(final double price) {
        CharSequence amount;

        // The double is compared exactly, so a value such as 0.0001 is not treated as free and is
        // formatted as a number.
        if (price == 0) {
            amount = getFreeString();
        }
        else {
            amount = String.format(Locale.US,
                    ResourceUtil.getString(R.string.mp_additive_price),
                    price);
        }

        return amount;
    }

    public static CharSequence formatSubtractivePrice(final double price) {
        CharSequence amount;

        if (price == 0) {
            amount = getFreeString();
        }
        else {
            amount = String.format(Locale.US,
                    ResourceUtil.getString(R.string.mp_subtractive_price),
                    price);
        }

        return amount;
    }

    /**
     * Unlike the additive and subtractive versions, a zero here yields an uncoloured String.
     */
    public static CharSequence formatPrice(final double price) {
        CharSequence amount;

        if (price == 0) {
            amount = ResourceUtil.getString(R.string.mp_free);
        }
        else
        {
            amount = String.format(Locale.US,
                    ResourceUtil.getString(R.string.mp_price),
                    price);
        }

        return amount;
    }

    /**
     * Takes a 10 digit or 7 digit numeric string and formats.
     * If a different length, returns the string w/o format
     * @param telephone any numeric string
     * @return the formatted phone number or the original string
     * if not 7 or 10 char's long
     */
    public static CharSequence getFormattedPhoneNumber(String telephone){
        // trim() runs before the length checks, so " 1234567 " counts as 7 characters. A null
        // input throws NullPointerException.
        telephone = telephone.trim();

        // For example, "1234567890" gives "(123) 456-7890" and "1234567" gives "123-4567". The
        // code does not check that the characters are digits.
        if(telephone.length() == 10)
            return String.format(Locale.US, "(%s) %s-%s",
                    telephone.substring(0,3),
                    telephone.substring(3,6),
                    telephone.substring(6,10));

        else if(telephone.length() == 7)
            return String.format(Locale.US, "%s-%s",
                    telephone.substring(0,3),
                    telephone.substring(3,7));

        return telephone;
    }

    /**
     * Takes a 10 digit or 7 digit numeric string and formats.
     * If a different length, returns the string w/o format
     * @param telephone any numeric string
     * @return the formatted phone number or the original string
     * if not 7 or 10 char's long
     */
    public static CharSequence getFormattedPhoneNumber2(String telephone){
        // Same length rules as above, but with dots: "1234567890" gives "123.456.7890".
        telephone = telephone.trim();

        if(telephone.length() == 10)
            return String.format(Locale.US, "%s.%s.%s",
                    telephone.substring(0,3),
                    telephone.substring(3,6),
                    telephone.substring(6,10));

        else if(telephone.length() == 7)
            return String.format(Locale.US, "%s.%s",
                    telephone.substring(0,3),
                    telephone.substring(3,7));

        return telephone;
    }

    public static CharSequence formatAdditivePriceRange(final double startingPrice, final double endingPrice) {
        CharSequence amount;

        // The "free" label alone is shown only when both ends are zero.
        if (startingPrice == 0.0 && endingPrice == 0.0) {
            amount = getFreeString();
        }
        else if (startingPrice == 0.0) {
            int highlight = ResourceUtil.getColor(R.color.menu_item_option_free);
            String free = ResourceUtil.getString(R.string.mp_free);
            String rangeEnd = String.format(Locale.US, ResourceUtil.getString(R.string.mp_range_end), free, endingPrice);

            SpannableString rangeEndSpannable = new SpannableString(rangeEnd);
            // indexOf finds the first occurrence, so the span covers the inserted label only if
            // the format text does not contain that word before it.
            int freeStart = rangeEnd.indexOf(free);
            rangeEndSpannable.setSpan(new ForegroundColorSpan(highlight), freeStart, freeStart + free.length(), 0);
            amount = rangeEndSpannable;
        }
        else {
            // This branch also covers a nonzero start with a zero end, which is formatted as plain
            // numbers with no free label.
            amount = String.format(Locale.US,
                    ResourceUtil.getString(R.string.mp_range),
                    startingPrice,
                    endingPrice);
        }

        return amount;
    }

}
