/*
 * Supplies the twelve keys of the tip calculator's number pad: the digits, a backspace icon, and
 * DONE. The grid reports every key as disabled, and each key handles its own presses instead: a
 * touch listener highlights the key on press, fades it back on release or cancel, and performs the
 * click on release. The click passes the key's displayed text to the OnItemClicked listener. When
 * a LayoutModule has been set, each key's text size is applied later through its onReady callback.
 */
package com.garrero.jimmysbackyardbbq.view.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.garrero.jimmysbackyardbbq.R;
import com.garrero.jimmysbackyardbbq.config.CustomFonts;
import com.garrero.jimmysbackyardbbq.config.Icon;
import com.garrero.jimmysbackyardbbq.controller.GarreRoApplication;
import com.garrero.jimmysbackyardbbq.util.SimpleCallback;
import com.garrero.jimmysbackyardbbq.util.TactileUtil;
import com.garrero.jimmysbackyardbbq.util.animation.AnimUtil;
import com.garrero.jimmysbackyardbbq.view.extension.CNTextView;
import com.garrero.jimmysbackyardbbq.view.extension.TrackingExtension;
import com.garrero.jimmysbackyardbbq.view.mainscreens.TipCalculatorActivity;
import com.garrero.jimmysbackyardbbq.view.module.LayoutModule;

public class TipCalculatorNumPadAdapter extends BaseAdapter {
	
	/**
	 * Passed as the duration to both color animations that restore a key after release.
	 */
	private static final long CLICK_DURATION = 200;
	
	private LayoutInflater inflater;
	private LayoutModule layoutModule;

	public static final String DONE = "DONE";
	/**
	 * The backspace key shows an icon glyph rather than a word, and createView draws it with the
	 * GIZMO icon font.
	 */
	public static final String BACK = Icon.BACKSPACE.getUnicode();
	
	/**
	 * The position sets the key: 0-8 are "1"-"9", 9 is BACK, 10 is "0", and 11 is DONE.
	 */
	private static final String[] NUM_BUTTONS = new String[] { "1", "2", "3",
			"4", "5", "6", "7", "8", "9", BACK, "0", DONE };

	private OnItemClicked itemClicked;
	
	public TipCalculatorNumPadAdapter() {
		this.inflater = (LayoutInflater) GarreRoApplication.getAppContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public boolean areAllItemsEnabled() {
		// Returns false to match isEnabled, which disables every key.
		return false;
	}

	@Override
	public int getCount() {
		return NUM_BUTTONS.length;
	}
	
	@Override
	public Object getItem(int position) {
		
		String item = NUM_BUTTONS[position];
		
		// Digits come back as Integers and the two action keys as their Strings; for example,
		// position 4 gives Integer 5 and position 11 gives "DONE".
		return (item.equals(BACK) || item.equals(DONE)) ? item
				: Integer.parseInt(item);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean isEnabled(int position) {
		// Every key is disabled for the grid, so the grid's own item handling is bypassed, and
		// presses are handled by each key's own touch and click listeners.
		return false;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		// CHECK IF SYMBOL
		final boolean isSymbol = NUM_BUTTONS[position].equals(DONE);
		
		// Text, colors and listeners are set only when a key is first created.
		if (convertView == null)
			convertView = createView(NUM_BUTTONS[position], parent);
		
		// CHECK FOR LAYOUT
		if ( layoutModule != null ) {
			
			// DEFER LAYOUT, UNTIL LATER
			final View itemView = convertView;
			// Sizing waits until the layout module reports it is ready, so keys created before
			// that still get sized once it is.
			layoutModule.onReady( new SimpleCallback() {
				// setTemporaryParent must come before the layout calls and releaseTemporaryParent
				// after them, so that the sizes are measured against this key.
				public void call() {
					
					// USE THIS VIEW TO LAYOUT
					layoutModule.setTemporaryParent( itemView );
					
					// Only DONE counts as a symbol here, and the backspace key is sized with the
					// digits.
					if ( isSymbol ) {
						
						// DONE BUTTON IS A BIT SMALLER
						// LAYOUT TEXT SIZE (SMALLER)
						layoutModule.layoutTextSize( (CNTextView) itemView, TipCalculatorActivity.SYMBOL_TEXT_RATIO );
						// 31/3968 is exactly 1/128, which is the letter-spacing ratio for DONE.
						layoutModule.layoutTracking( (TrackingExtension) itemView, 31.0f/3968.0f );
						
					} else {
						
						// LAYOUT TEXT SIZE, DEFAULT
						layoutModule.layoutTextSize( (CNTextView) itemView, TipCalculatorActivity.NUMBER_TEXT_RATIO );
						}
					
					// DONE LAYOUT
					layoutModule.releaseTemporaryParent();
				}
			});
		}
		
		return convertView;
	}
	
	/**
	 * Creates and configures the view for number keys marked as either certain
	 * non-numeric symbols or actual digits (0-9).
	 * 
	 * @param buttonText
	 *            - Text associated with this view
	 * @return The configured view (of actual text).
	 */
	private View createView(final String buttonText, ViewGroup parent) {
		
		// Action keys get the action background and their own text color, while digits keep the
		// look from the inflated layout.
		Context context = GarreRoApplication.getAppContext();
		Resources res = context.getResources();
		CNTextView kpView = null;

		kpView = (CNTextView) inflater.inflate(R.layout.tip_numpad_opt, parent, false);

		if (buttonText.equals(BACK)) {
			kpView.setCustomTypeface( CustomFonts.GIZMO );
			kpView.setBackgroundColor(res.getColor(R.color.tip_pad_action_button_bg) );
			kpView.setTextColor(res.getColor(R.color.tip_pad_backspace));
			
		} else if (buttonText.equals(DONE)) {
			kpView.setCustomTypeface( CustomFonts.BERNINOSANS_COMPRESSED_SEMI_BOLD );
			kpView.setBackgroundColor(res.getColor(R.color.tip_pad_action_button_bg) );
			kpView.setTextColor(res.getColor(R.color.tip_pad_done));
		}

		kpView.setText(buttonText);
		
		// Press feedback is driven by hand. DOWN switches to the app highlight colors, and UP or
		// CANCEL animates back to the key's resting colors.
		kpView.setOnTouchListener(new View.OnTouchListener() {
	        public boolean onTouch(View v, MotionEvent event) {

	            final CNTextView pressedView = (CNTextView) v;
	            Context context = GarreRoApplication.getAppContext();
	            
	            if (event.getAction() == MotionEvent.ACTION_DOWN) {
	            	pressedView.setBackgroundColor(context.getResources().getColor(
	    					R.color.app_color));
	    			pressedView.setTextColor(context.getResources().getColor(R.color.app_color_text));
	    			
	            } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
	            	// The resting colors are chosen by the key's text, and they must match those
	            	// set in createView, or a key would settle on a different look after its first
	            	// press.
	            	if ( pressedView.getText().equals( BACK ) ) {
	            		animateNumPadClick( pressedView, context.getResources().getColor(
		    					R.color.tip_pad_action_button_bg),
		    					context.getResources().getColor(R.color.tip_pad_backspace) );
	            	} else if (pressedView.getText().equals(DONE)) {
	            		animateNumPadClick( pressedView, context.getResources().getColor(
		    					R.color.tip_pad_action_button_bg), context.getResources().getColor(R.color.tip_pad_done) );
	            	} else {
	            		animateNumPadClick( pressedView, context.getResources().getColor(
		    					R.color.tip_pad_bg), context.getResources().getColor(R.color.tip_pad_text) );
	            	}
	            }
	            
	            // PERFORM CLICK ON RELEASE, IF VALID
	            if (event.getAction() == MotionEvent.ACTION_UP)
	            	TactileUtil.clickIfValid(pressedView, event);
	            
	   
	            // Consuming every event stops the view's normal click detection, so clicks happen
	            // only through clickIfValid above.
	            return true;
	        }
	    });
		
		kpView.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick( View view ) {
				// Forwards the key's displayed text, so the listener gets, for example, "7" as
				// text rather than the Integer that getItem returns.
				TipCalculatorNumPadAdapter.this.onClick( ((CNTextView) view).getText() );
			}
		});
		
		return kpView;
	}

	////////////////////////////////////////////
	// CLICK LISTENER
	////////////////////////////////////////////
	
	
	public void setOnItemClicked( OnItemClicked itemClicked ) {
		this.itemClicked = itemClicked;
	}
	
	public interface OnItemClicked {
		public void onClick( Object value );
	}
	
	private void onClick( CharSequence text ) {
		
		if ( itemClicked != null ) {
			// The listener's Object argument is always a CharSequence here, and taps are dropped
			// when no listener is set.
			itemClicked.onClick( text );
		}
	}
	
	private void animateNumPadClick(CNTextView pressedView, int bgColor,
			int textColor) {
		 Context c = GarreRoApplication.getAppContext();
		 // Both animations start from the pressed highlight colors set on ACTION_DOWN, which makes
		 // the release a fade from the highlight back to the given colors.
		 AnimUtil.animateViewColor( "textColor", c.getResources().getColor(
				 R.color.app_color_text), textColor, pressedView, CLICK_DURATION );
		 AnimUtil.animateViewColor( "backgroundColor", c.getResources().getColor(
				 R.color.app_color), bgColor, pressedView, CLICK_DURATION );
	     
	}

	//////////////////////////////////////////////////
	// GETTERS & SETTERS
	//////////////////////////////////////////////////
	
	public void setLayoutModule(LayoutModule layoutModule) {
		// Only getView calls after this point schedule sizing, so it should be set before the grid
		// first draws its keys.
		this.layoutModule = layoutModule;
	}
}
