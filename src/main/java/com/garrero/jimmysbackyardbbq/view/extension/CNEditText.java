/*
 * An edit text with a font asset, error display through an owned error module, and a callback for
 * the back key. onKeyPreIme sees key events before the input method handles them, so a back
 * release reaches the listener even while the soft keyboard is open. Subpixel text rendering is
 * enabled in both constructors.
 */
package com.garrero.jimmysbackyardbbq.view.extension;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

import com.garrero.jimmysbackyardbbq.R;

public class CNEditText extends EditText implements AssetFontExtension,
		ErrorTextExtension, TextSizeable {

	private AssetFontModule assetFontModule = new AssetFontModule(this);
	private ErrorTextModule errorTextModule = new ErrorTextModule(this);
	/**
	 * Null until setOnBackListener is called; back presses are not reported before then.
	 */
	private OnBackListener onBackListener;

	public interface OnBackListener {
		public void onBack();
	}

	public CNEditText(Context context) {
		super(context);
		setPaintFlags(getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
	}

	public CNEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray attributeArray = context.obtainStyledAttributes(attrs,
				R.styleable.CNEditText, 0, 0);
		try {
			setCustomTypeface(attributeArray.getString(R.styleable.CNEditText_cnet_font));
		} finally {
			attributeArray.recycle();
		}
		setPaintFlags(getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
	}

	@Override
	public void setCustomTypeface(String typefaceAssetPath) {
		assetFontModule.setCustomTypeface(typefaceAssetPath);
	}

	@Override
	public void showError() {
		errorTextModule.showError();
	}

	@Override
	public int getTextColor() {
		return getCurrentTextColor();
	}

	@Override
	public ErrorTextModule getErrorTextModule() {
		return errorTextModule;
	}

	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {
		// Only ACTION_UP triggers the callback, so one press calls onBack once instead of once for
		// down and once for up.
		if (event.getAction() == KeyEvent.ACTION_UP) {
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				if (onBackListener != null) {
					onBackListener.onBack();
				}
			}
		}
		// The event is always passed on to super, so the listener never consumes it and the
		// default back handling still runs.
		return super.onKeyPreIme(keyCode, event);
	}

	public void setOnBackListener(OnBackListener onBackListener) {
		this.onBackListener = onBackListener;
	}

	@Override
	public void setOnErrorListener(ErrorTextListener listener) {
		errorTextModule.setOnErrorListener(listener);
	}

	@Override
	public void showErrorMessage(String message) {
		// The message is stored before showError, so the error shown uses this message.
		errorTextModule.setErrorMessage(message);
		errorTextModule.showError();
	}
}
