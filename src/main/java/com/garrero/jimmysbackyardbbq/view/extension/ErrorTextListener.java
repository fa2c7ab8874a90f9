/*
 * Callback told whether an error is now shown (true) or cleared (false).
 */
package com.garrero.jimmysbackyardbbq.view.extension;

public interface ErrorTextListener {
	
	void onErrorChange(boolean isError);
	
}
