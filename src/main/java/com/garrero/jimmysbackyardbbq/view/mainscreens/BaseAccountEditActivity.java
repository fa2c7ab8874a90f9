/*
 * Base screen for account lists whose rows can be selected or, after toggling the top-bar icon,
 * edited or deleted. Subclasses inflate their content and pass one view per CNIdData to addItem.
 * addItem tags the row with its data, sets its id, routes taps to onSelected, onEdit or onDelete
 * by mode, and sizes the row through LayoutModule. submitData stores the transport in a field that
 * the subclass's onSubmitSuccess reads, and sends validation failures to handleValidationErrors.
 * Together, mode and isCardView decide both the right-icon glyph and what a row tap does.
 */
package com.garrero.jimmysbackyardbbq.view.mainscreens;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.garrero.jimmysbackyardbbq.R;
import com.garrero.jimmysbackyardbbq.config.Icon;
import com.garrero.jimmysbackyardbbq.config.TactileColors;
import com.garrero.jimmysbackyardbbq.controller.network.GarreroConnectionController;
import com.garrero.jimmysbackyardbbq.model.CNIdData;
import com.garrero.jimmysbackyardbbq.model.CNUpdateTransport;
import com.garrero.jimmysbackyardbbq.model.CNUser;
import com.garrero.jimmysbackyardbbq.util.SimpleCallback;
import com.garrero.jimmysbackyardbbq.util.TactileUtil;
import com.garrero.jimmysbackyardbbq.util.TransportOnTaskCompleted;
import com.garrero.jimmysbackyardbbq.util.animation.AnimUtil;
import com.garrero.jimmysbackyardbbq.view.extension.CNIcon;
import com.garrero.jimmysbackyardbbq.view.extension.CNTextView;
import com.garrero.jimmysbackyardbbq.view.module.LayoutModule;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.view.ViewHelper;

public abstract class BaseAccountEditActivity extends BaseSettingsActivity {

	/**
	 * Ratios handed to LayoutModule calls for the height and text size of the add and done
	 * buttons.
	 */
	private final static float ADD_BUTTON_HEIGHT_RATIO = 0.10036496f;
	private final static float ADD_BUTTON_TEXT_RATIO = .041058395f;

	protected final static float ICON_WIDTH_RATIO     = 0.078125f;
	protected final static float ICON_HEIGHT_RATIO    = .045620438f;
	protected final static float ICON_TEXT_RATIO      = .025547445f;
	
	private final static float ITEM_HEIGHT_RATIO = .11003521f;
	
	/**
	 * Used as the row view id for data still carrying CNUser.NEW_DATA, so every unsaved row shares
	 * id 1.
	 */
	private static final int NEW_DATA_IDENTIFIER = 1;
	protected static final long CLICK_DURATION = 200;
	/**
	 * The cnID of the Android Pay row, which addItem never auto-selects.
	 */
	protected static final int ANDROID_PAY = -2;
	
	public enum Mode {
		SELECT,
		EDIT
	}
	private Mode mode = Mode.SELECT;
	public Mode getMode() {return mode;}

	/**
	 * Set by changeToDeleteButton. When it is true, a tap on a row in EDIT mode calls onDelete
	 * instead of onEdit, and the right icon alternates between CHECK and DELETE.
	 */
	private boolean isCardView = false;
	protected RelativeLayout addButtonWrapper;
	protected CNTextView addButton;
	private CNTextView doneButton;
	protected CNUser user;
	private RelativeLayout androidPay;
	private ImageView androidPayImage;
	
	
	private CNIcon rightIcon;
	
	/**
	 * Holds the last transport passed to submitData; subclasses read its data in onSubmitSuccess.
	 */
	protected CNUpdateTransport transport;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getLayoutInflater().inflate(R.layout.base_account_edit_activity, bottomContent);
		addButton = (CNTextView)findViewById(R.id.ac_add_button);
		doneButton = (CNTextView)findViewById(R.id.ac_done_button);
		((View)doneButton.getParent()).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}	
		});
		addButtonWrapper = (RelativeLayout)findViewById(R.id.ac_add_button_wrapper);
		addButtonWrapper.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				onSubmit();
			}			
		});
		
		androidPay = (RelativeLayout)findViewById(R.id.ac_androidpay_button_wrapper);
		androidPayImage = (ImageView)findViewById(R.id.ac_androidpay_button);
		
		// Subclasses use user right after super.onCreate, so it must be assigned here before they
		// run.
		user = super.appCreds.getUser(); 
		
		/*
		 * for the add and done buttons
		 */
		TactileUtil.setupTactileButton(addButtonWrapper, addButtonWrapper, TactileColors.HIT_LIGHT, true,true,true, true);
		TactileUtil.setupTactileButton( (ViewGroup) doneButton.getParent(), (ViewGroup) doneButton.getParent(), TactileColors.HIT_LIGHT,true,true,true,true);
		
		/*
		 * top bar right icon
		 */
		rightIcon = new CNIcon(getApplicationContext());
		rightIcon.setIcon(Icon.EDIT);
		rightIcon.setTextColor(getResources().getColor(R.color.as_shapes));
		config.addRightButtonView(rightIcon);
		
		config.setRightButtonClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each tap toggles the mode, picks the icon glyph for the next tap according to
				// isCardView, and switches every row between its icon group and its edit group.
				if (getMode().equals(Mode.SELECT)) {					
					//######## Change to Edit mode #########
					mode = Mode.EDIT;
					if(!isCardView)
						rightIcon.setIcon(Icon.UNEDIT);
					else{
						rightIcon.setIcon(Icon.CHECK);
					}
					setIconsToEdit();					
				}
				else {					
					//######## Change to Select mode #########
					mode = Mode.SELECT;
					if(!isCardView)
						rightIcon.setIcon(Icon.EDIT);
					else{
						rightIcon.setIcon(Icon.DELETE);
					}
					setIconsToNonEdit();
				}				
			}			
		});
	}
	
	/**
	 * Hides the right icon and drops its listener, so mode can no longer be toggled from the top
	 * bar.
	 */
	protected void changeToDeleteButton(){
		
		rightIcon.setVisibility(View.GONE);
		config.setRightButtonClickListener(null);
		
		isCardView = true;
	}
	
	/**
	 * Rows that lack either group are skipped for that group instead of failing.
	 */
	protected void setIconsToNonEdit() {
		for (int i = 0; i < items.getChildCount(); i++) {
			View item = items.getChildAt(i);
			
			View iconGroup = item.findViewById(R.id.ac_item_icon_group);
			if (iconGroup != null) {
				iconGroup.setVisibility(View.VISIBLE);
			}
			
			View iconEdit = item.findViewById(R.id.ac_item_edit_group);
			if (iconEdit != null) {
				iconEdit.setVisibility(View.GONE);
			}
		}
	 }

	protected void setIconsToEdit() {
		for (int i = 0; i < items.getChildCount(); i++) {
			setIconToEdit(items.getChildAt(i));
		}
	}
	
	private void setIconToEdit(View item) {
		
		View iconGroup = item.findViewById(R.id.ac_item_icon_group);
		if (iconGroup != null) {
			iconGroup.setVisibility(View.GONE);
		}
		
		View iconEdit = item.findViewById(R.id.ac_item_edit_group);
		if (iconEdit != null) {
			iconEdit.setVisibility(View.VISIBLE);
		}
		
		
	}

	@Override
	protected void onLayoutReady() {
		super.onLayoutReady();
		
		LayoutModule m = getLayoutModule();
		
		m.layoutMarginWidth(androidPay,   .0625f);
		m.layoutHeight(androidPay, ADD_BUTTON_HEIGHT_RATIO);
		
		m.layoutMarginTop(addButtonWrapper,    .013686132f);
		m.layoutMarginWidth(addButtonWrapper,  .0625f);
		m.layoutHeight(addButtonWrapper,       ADD_BUTTON_HEIGHT_RATIO);
		
		m.layoutTextSize(addButton,   ADD_BUTTON_TEXT_RATIO);
		m.layoutTracking(addButton, .0078125f);
		
		m.layoutMarginTop((View)doneButton.getParent(),  .013686132f);
		m.layoutMarginWidth((View)doneButton.getParent(),  .0625f);
		m.layoutHeight((View)doneButton.getParent(), ADD_BUTTON_HEIGHT_RATIO);
		
		m.layoutTextSize(doneButton,   ADD_BUTTON_TEXT_RATIO);
		m.layoutTracking(doneButton, .0078125f);
		
		m.layoutTextSize(rightIcon, .05f);

		// A bottom margin of two button heights keeps the list clear of the add and done buttons.
		m.layoutMarginBottom(R.id.ac_items_wrapper, ADD_BUTTON_HEIGHT_RATIO * 2);
 	}
	
	protected final void addItem(final View view, final CNIdData item) {
		
		view.setTag(item);
		view.setId(item.getCnID() == CNUser.NEW_DATA ? NEW_DATA_IDENTIFIER : item.getCnID());
		view.setClickable(true);
		
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View clicked) {
				// In SELECT mode, tapping the already selected row does nothing. The handler
				// passes the row's current tag, which a subclass may replace after an update,
				// while the id comparison uses the item captured here.
				if (getMode().equals(Mode.SELECT) && item.getCnID() != getSelectedCNId())
					onSelected((CNIdData)clicked.getTag());
				else if (getMode().equals(Mode.EDIT)) {
					if(!isCardView)
						onEdit((CNIdData)clicked.getTag());
					else
						onDelete((CNIdData)clicked.getTag());
				}
			}
		});
		
		addItem(view, false);
		
		// A row is auto-selected if its id equals the selected id, or if nothing is selected (id
		// 0) and it is the first row. For example, with selected id 0, the first row added makes
		// the child count 1, so that row is selected.
		if (item.getCnID() != ANDROID_PAY && (item.getCnID() == getSelectedCNId() || (getSelectedCNId() == 0 && items.getChildCount() == 1))) {
			view.findViewById(R.id.ac_item_icon_bg).setVisibility(View.VISIBLE);
			onSelected(item);
		}
		
		final CNIcon icon = (CNIcon)view.findViewById(R.id.ac_item_icon);
		
		// Rows added while in EDIT mode start with the edit group showing, to match the existing
		// rows.
		if (getMode() == Mode.EDIT) {
			setIconToEdit(view);
		}

		getLayoutModule().layoutHeight(view, ITEM_HEIGHT_RATIO);
		final LayoutModule m = getLayoutModule();
		m.onReady(new SimpleCallback() {
			@Override
			public void call() {
				m.setTemporaryParent(view);
				m.layoutMarginRight(R.id.ac_item_icon_group, .0625f);
				m.layoutMarginRight(R.id.ac_item_edit_group, .0625f);
				
				m.layoutWidth(R.id.ac_item_icon_group, ICON_WIDTH_RATIO);
				m.layoutHeightFromWidthRatio(R.id.ac_item_icon_group, ICON_WIDTH_RATIO);
				m.layoutTextSize(icon,                 ICON_TEXT_RATIO);
				m.layoutWidth(R.id.ac_item_edit_group, ICON_WIDTH_RATIO);
				m.layoutHeightFromWidthRatio(R.id.ac_item_edit_group, ICON_WIDTH_RATIO);
				m.layoutTextSize(R.id.ac_edit_mode,    .027021898f);
				
				CNIcon icon = (CNIcon)view.findViewById(R.id.ac_item_icon);	
				// Shifts the glyph down by a third of its font descent; for example, a descent of
				// 6px gives a 2px shift.
				float descent = icon.getPaint().descent();
				ViewHelper.setTranslationY(icon, descent / 3f);
				m.releaseTemporaryParent();		   		
				
		   }
		});
		view.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
		
		// This requires the items' parent to be a ScrollView. Posting the call defers the scroll
		// until the new row has been laid out, so the list reaches the bottom.
		final ScrollView scroll = (ScrollView)items.getParent();
		scroll.post(new Runnable() {
			@Override
			public void run() {
				scroll.scrollTo(0, items.getHeight());
			}
		});
	}
	
	/**
	 * Tags are compared by reference. Every other row whose selector background is visible fades
	 * it to 0 over CLICK_DURATION ms and then hides it, and the text of those rows' icons is
	 * cleared. The matching row's selector is made visible at alpha 0 and faded up to 1.
	 */
	protected void setSelector(Object tag) {
		View selected = null;
		for (int i = 0; i < items.getChildCount(); i++) {
			final View child = items.getChildAt(i);
			if (child != null && child.getTag() != tag) {
				final View selector = child.findViewById(R.id.ac_item_icon_bg);
				if (selector != null && selector.getVisibility() == View.VISIBLE) {
					AnimUtil.animateAlpha(selector, 0, CLICK_DURATION).addListener(new Animator.AnimatorListener() {		
						@Override
						public void onAnimationStart(Animator animator) {}					
						@Override
						public void onAnimationRepeat(Animator animator) {}			
						@Override
						public void onAnimationEnd(Animator animator) {
							selector.setVisibility(View.GONE);
						}			
						@Override
						public void onAnimationCancel(Animator animator) {}
					});
				}
				if(child.getTag() != tag){
					CNIcon icon = (CNIcon)child.findViewById(R.id.ac_item_icon);
					if(icon != null)
						icon.setText("");
				}
			} else if (child.getTag() == tag)
				selected = child;
		}
		
		if (selected != null) {
			View selector = selected.findViewById(R.id.ac_item_icon_bg);
			selector.setVisibility(View.VISIBLE);
			ViewHelper.setAlpha(selector, 0);
			AnimUtil.animateAlpha(selector, 1.0f, CLICK_DURATION);
		}
	}
	
	/**
	 * Returns the first row whose tag is the same object, or null if none is.
	 */
	protected View getItemByTag(Object tag) {
		for (int i = 0; i < items.getChildCount(); i++) {
			if (items.getChildAt(i).getTag() == tag)
				return items.getChildAt(i);
		}
		return null;
	}
	
	protected void onSelected(CNIdData data) {
		setSelector(data);
	}
	
	/**
	 * Matches by cnID among rows tagged with CNIdData and returns the first match, or null if
	 * there is none.
	 */
	public View itemsFindViewById(int id) {
		for (int i = 0; i < items.getChildCount(); i++) {
			if (items.getChildAt(i).getTag() instanceof CNIdData) {
				if (((CNIdData)items.getChildAt(i).getTag()).getCnID() == id)
					return items.getChildAt(i);
			}
		}
		return null;
	}
	
	protected final void submitData(CNUpdateTransport transport) {
		this.transport = transport;
		
		GarreroConnectionController.getInstance().updateCNIdData(transport, new TransportOnTaskCompleted(this, transport) {		
			@Override
			public void onSuccess() {
				// The subclass updates its model and views before the base success handling runs.
				BaseAccountEditActivity.this.onSubmitSuccess();
				super.onSuccess();
			}
		}.setOnValidationFailHandler(new TransportOnTaskCompleted.TransportValidationHandler() {
			@Override
			public boolean onValidationError(CNUpdateTransport data) {
				return handleValidationErrors(data);
			}
		}));
	}
	
	/**
	 * Sends the data in the background with an empty success handler and leaves the transport
	 * field untouched, so it cannot disturb a pending onSubmitSuccess.
	 */
	protected final void submitDataSilent(CNIdData data) {
		CNUpdateTransport trans = new CNUpdateTransport(user, data);
		GarreroConnectionController.getInstance().updateCNIdData(trans, new TransportOnTaskCompleted(this, trans) {		
			@Override
			public void onSuccess() {
				
			}	
		});
	}
	
	@Override
	public void onBackPressed() {
		goBack();
	}
	
	@Override
	public void goBack() {
		// Always returns the app credentials with RESULT_OK, so the caller receives any changes
		// made to the user here. The back button takes the same path.
		setResult(RESULT_OK, new Intent().putExtra("APP_CRED_HOLDER", appCreds));
		finish();
	}
	
	protected abstract boolean handleValidationErrors(CNUpdateTransport data);
	protected abstract void onEdit(CNIdData data);
	protected abstract void onDelete(CNIdData data);
	protected abstract void onSubmit();
	protected abstract int getSelectedCNId();
	protected abstract void onSubmitSuccess();
	
}
