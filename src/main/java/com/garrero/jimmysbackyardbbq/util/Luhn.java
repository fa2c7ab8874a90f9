package com.garrero.jimmysbackyardbbq.util;

/**
 * The Luhn (mod 10) check of a card number.
 */
public class Luhn {

    /**
     * @param ccNumber the card number, digits only
     * @return true if the number passes the check
     */
    public static boolean Check(String ccNumber) {
        int sum = 0;
        boolean alternate = false;
        for (int i = ccNumber.length() - 1; i >= 0; i--) {
            char c = ccNumber.charAt(i);
            if (c < '0' || c > '9') {
                return false;
            }
            int n = c - '0';
            if (alternate) {
                n *= 2;
                if (n > 9) {
                    n -= 9;
                }
            }
            sum += n;
            alternate = !alternate;
        }
        return sum % 10 == 0;
    }
}
