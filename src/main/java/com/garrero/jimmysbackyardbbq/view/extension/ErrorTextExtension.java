package com.garrero.jimmysbackyardbbq.view.extension;

import android.content.Context;
import android.text.TextWatcher;

public interface ErrorTextExtension {
	
	void showError();
	
	/**
	 * Register a callback to be invoked when the display of an error changes
	 */
	void setOnErrorListener(ErrorTextListener listener);

	int getTextColor();
	
	void setTextColor(int color);
	
	ErrorTextModule getErrorTextModule();

	Context getContext();
	
	void addTextChangedListener(TextWatcher watcher);
	
	void removeTextChangedListener(TextWatcher watcher);

	void showErrorMessage(String string);
}
