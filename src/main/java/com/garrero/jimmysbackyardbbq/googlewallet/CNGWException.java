/*
 * Checked exception that carries only a message string, passed to Exception.
 */
package com.garrero.jimmysbackyardbbq.googlewallet;

public class CNGWException extends Exception {

    public CNGWException(String message) {
        super(message);
    }
}
