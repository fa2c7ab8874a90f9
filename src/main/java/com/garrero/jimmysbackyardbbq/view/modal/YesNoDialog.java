/*
 * A yes/no modal built on BaseModal. Button labels default to string resources and can be
 * overridden through setArguments. onCreateDialog fills the inherited title, adds a centered
 * message view plus any queued extra views to the content, then sets the buttons, padding and text
 * size. showMessage sets the title and message before showing, so the texts are in place when the
 * dialog is built.
 */
package com.garrero.jimmysbackyardbbq.view.modal;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;

import com.garrero.jimmysbackyardbbq.R;
import com.garrero.jimmysbackyardbbq.config.CustomFonts;
import com.garrero.jimmysbackyardbbq.util.ResourceUtil;
import com.garrero.jimmysbackyardbbq.view.extension.CNTextView;

import java.util.ArrayList;

public class YesNoDialog extends BaseModal {

	
	/**
	 * Argument keys read in setArguments: label overrides and the message padding ratio.
	 */
	public static final String ARG_YES = "YES";
	public static final String ARG_NO = "NO";
	public static final String ARG_MESSAGE_PAD_WIDTH_RATIO = "MPWR";
	private static final float TEXT_PAD_WIDTH_RATIO = 0.06375f;
	/**
	 * Fixed id given to the message view so it can be looked up later.
	 */
	protected static final int MESSAGE_ID = 10;

	/**
	 * Views queued before the dialog is built. They are added after the message, in insertion
	 * order.
	 */
	private ArrayList<View> extraContent = new ArrayList<View>();
 
	protected CharSequence messageText = "";
	protected CharSequence titleText = "";
	private CNTextView text;
	private float textWidthRatio = TEXT_PAD_WIDTH_RATIO;
	
	/**
	 * Defaults resolved at construction. setArguments may replace them.
	 */
	private String yes = ResourceUtil.getString(R.string.modal_yes);
	private String no = ResourceUtil.getString(R.string.modal_no);
	
	public void addExtraContentView(View view) {
		this.extraContent.add(view);
	}
	
	/**
	 * Only non-null label strings replace the defaults. A missing ratio key reads as 0.0f, which
	 * fails the > 0 test and keeps the default ratio.
	 */
	@Override
	public void setArguments(Bundle args) {
		super.setArguments(args);
		String argVal = args.getString(ARG_YES);
		if (argVal != null)
			this.yes = argVal;
		argVal = args.getString(ARG_NO);
		if (argVal != null)
			this.no = argVal;
		if (args.getFloat(ARG_MESSAGE_PAD_WIDTH_RATIO) > 0.0f)
			this.textWidthRatio = args.getFloat(ARG_MESSAGE_PAD_WIDTH_RATIO);
	}	

	@Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);  
        this.title.setText(this.titleText.toString());
        this.title.setCustomTypeface(CustomFonts.BERNINOSANS_COMPRESSED_SEMI_BOLD);
        this.text = new CNTextView(this.getActivity());
        this.text.setId(MESSAGE_ID);
        this.text.setGravity(Gravity.CENTER);
        this.text.setText(this.messageText);
        this.text.setCustomTypeface(CustomFonts.BERNINOSANS_NARROW_REGULAR);
        this.text.setTextColor(ResourceUtil.getColor(R.color.modal_content_text));        
        this.content.addView(text);
        // Each extra view gets the same horizontal padding ratio as the message.
        if (this.extraContent.size() > 0) {
	        for (View v : this.extraContent) {
	        	this.content.addView(v);
	        	this.getLayoutModule().layoutPaddingWidth(v, this.textWidthRatio);
	        }
        }
        this.setYesNoButtons(this.yes, this.no);
        this.getLayoutModule().layoutPaddingWidth(this.text, this.textWidthRatio);
        // Message text size is 0.033 of the layout height, converted to pixels.
        this.text.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getLayoutModule().calcHeightPixels(0.033f));  
        return dialog;
    }
	
	/**
	 * Needs the message view, so it only works after onCreateDialog.
	 */
	public void setTextPadRatio(float ratio) {
		this.getLayoutModule().layoutPaddingWidth(this.text, ratio);
	}
		
	/**
	 * The tag doubles as the title text and the fragment tag.
	 */
	public void showMessage(FragmentManager fm, String messageText, String tag) {
		this.messageText = messageText;
		this.titleText = tag;
		this.show(fm, tag);
	}
	
	public void showMessage(FragmentActivity activity, String messageText, String tag) {
		this.showMessage(activity.getSupportFragmentManager(), messageText, tag);
	}
	
	/**
	 * Resolves both resource ids to strings before delegating.
	 */
	public void showMessage(FragmentActivity activity, int messageText, int tag) {
		String message = activity.getResources().getString(messageText);
		String tagText = activity.getResources().getString(tag);
		this.showMessage(activity.getSupportFragmentManager(), message, tagText);
	}
}
