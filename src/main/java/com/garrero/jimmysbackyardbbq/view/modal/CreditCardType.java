/*
 * Declares an enum with no constants, so it has no values.
 */
package com.garrero.jimmysbackyardbbq.view.modal;

public enum CreditCardType {
	;
}
