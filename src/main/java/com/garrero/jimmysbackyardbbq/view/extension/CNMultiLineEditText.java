package com.garrero.jimmysbackyardbbq.view.extension;

import android.content.Context;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

public class CNMultiLineEditText extends CNEditText {
	
	public CNMultiLineEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	
	@Override
	public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
		InputConnection inputConnection = super.onCreateInputConnection(outAttrs);
		
		int action = outAttrs.imeOptions & EditorInfo.IME_MASK_ACTION;
		
		// If the input method IME_ACTION is IME_ACTION_GO, IME_ACTION_SEARCH, etc.. 
		if ((action & EditorInfo.IME_ACTION_DONE) != 0) {
			// Remove the existing value
			outAttrs.imeOptions ^= action;
			// Add the value of IME_ACTION_DONE
			outAttrs.imeOptions |= EditorInfo.IME_ACTION_DONE;
		}
		// If IME_FLAG_NO_ENTER_ACTION is set, remove it
		if ((outAttrs.imeOptions & EditorInfo.IME_FLAG_NO_ENTER_ACTION) != 0) {
			outAttrs.imeOptions &= ~EditorInfo.IME_FLAG_NO_ENTER_ACTION;
		}
		return inputConnection;
	}
}
