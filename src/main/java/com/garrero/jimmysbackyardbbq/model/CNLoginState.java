/*
 * Enumerates exactly two login states: anonymous and logged in.
 */
package com.garrero.jimmysbackyardbbq.model;

public enum CNLoginState {
	ANONYMOUS,
	LOGGED_IN;
}
