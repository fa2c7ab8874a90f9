/*
 * A checked text view that reads a font asset path from XML and passes it to its font module; the
 * single-argument constructor applies no font.
 */
package com.garrero.jimmysbackyardbbq.view.extension;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.CheckedTextView;

import com.garrero.jimmysbackyardbbq.R;

public class CNCheckedTextView extends CheckedTextView implements AssetFontExtension, TextSizeable {
	
	
	private AssetFontModule assetFontModule = new AssetFontModule(this);
	
	public CNCheckedTextView(Context context) {
		super(context);
	}
	
	public CNCheckedTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// This uses the styleable set declared for CNAutoCompleteTextView, so in layout XML this
		// view takes its font from the cnac_font attribute.
		TypedArray attributeArray = context.obtainStyledAttributes(attrs, R.styleable.CNAutoCompleteTextView, 0, 0);
        try {
        	setCustomTypeface(attributeArray.getString(R.styleable.CNAutoCompleteTextView_cnac_font));
        } finally {
        	attributeArray.recycle();
        }
	}

	@Override
	public void setCustomTypeface(String typefaceAssetPath) {
		assetFontModule.setCustomTypeface(typefaceAssetPath);
	}
	
}
