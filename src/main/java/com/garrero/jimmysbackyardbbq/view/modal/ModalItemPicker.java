/*
 * A DialogFragment base class for list pickers. It builds a dialog from the modal_picker layout,
 * sizes its parts with LayoutModule ratios, and keeps a list of selected rows as position/id
 * pairs. setSelected handles each row tap. In multi-select mode it toggles the row and enforces
 * maxSelection. In single-select mode it clears any earlier pick, selects the row and dismisses.
 * Subclasses react through onSelected/onDeSelected. Because the selection list and the views are
 * created in onCreateDialog, selection and description-box calls only work after the dialog
 * exists.
 */
package com.garrero.jimmysbackyardbbq.view.modal;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.garrero.jimmysbackyardbbq.R;
import com.garrero.jimmysbackyardbbq.config.CustomFonts;
import com.garrero.jimmysbackyardbbq.config.TactileColors;
import com.garrero.jimmysbackyardbbq.util.TactileUtil;
import com.garrero.jimmysbackyardbbq.util.animation.AnimUtil;
import com.garrero.jimmysbackyardbbq.view.customdraw.WavyDivider;
import com.garrero.jimmysbackyardbbq.view.extension.CNTextView;
import com.garrero.jimmysbackyardbbq.view.mainscreens.BaseActivity;
import com.garrero.jimmysbackyardbbq.view.module.LayoutModule;
import com.garrero.jimmysbackyardbbq.view.module.LayoutModuleInterface;
import com.nineoldandroids.view.ViewHelper;

import java.util.ArrayList;

abstract public class ModalItemPicker extends DialogFragment implements LayoutModuleInterface {

	/**
	 * Fractions handed to LayoutModule calls in onCreateDialog rather than pixel sizes.
	 */
	public static final float DONE_WIDTH = 0.2f;
	private static final float DONE_HEIGHT = 0.08941606f;
	private static final float MODAL_WIDTH = 0.903125f;
	private static final float MODAL_HEIGHT_MARGIN = 0.09947183f;
	public static final float TEXT_RATIO = 0.03620438f;
	public static final float FIELD_HEIGHT = 0.10036496f;
	public static final float TEXT_WIDTH = 0.6125f;	
	/**
	 * Duration of each background and text color animation when a row changes state.
	 */
	private static final long SELECTION_ANIM_TIME = 300;

	private LayoutModule layoutModule;
	
	protected ListView items;
	protected TextView description, title;
	private LinearLayout descriptionTitle;
	private ScrollView descriptionView;
	private WavyDivider descriptionDivider;
	private boolean isMultiSelect = false;
	private Dialog dialog;
	protected boolean isInitialized = false;
	/**
	 * Read from color resources in onCreateDialog and used as the start and end values of the row
	 * animations.
	 */
	private int unselectedBgColor, selectedBgColor, unselectedTextColor, selectedTextColor;
	private OnDismissListener onDismissListener;
	/**
	 * Consulted only in multi-select mode. At its default of 0, every attempt to add a selection
	 * shows the limit message instead.
	 */
	protected int maxSelection;
	/**
	 * Records the list position and the adapter item id captured at the moment a row was selected.
	 */
	protected class SelectedViewData {
		private int position = 0;
		private long id = 0;
		
		public SelectedViewData(int position, long id) {
			this.position = position;
			this.id = id;
		}
		
		public int getPosition() {
			return this.position;
		}
		
		public long getId() {
			return this.id;
		}
	}
	/**
	 * Null until onCreateDialog creates it, so isSelected and setSelected must not run before
	 * then.
	 */
	protected ArrayList<SelectedViewData> selectedViewData;
	

	/**
	 * The LayoutModule is built at construction with this fragment as its LayoutModuleInterface,
	 * so getLayoutModule works before the dialog exists.
	 */
	public ModalItemPicker() {
		super();
		this.layoutModule = new LayoutModule(this);
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Recreated on every dialog build, so selections from an earlier dialog instance are
		// dropped.
		this.selectedViewData = new ArrayList<SelectedViewData>();
		this.dialog = new Dialog(this.getActivity());
		this.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.dialog.setCancelable(true);
		// A transparent window background lets the inflated layout's own backgrounds show instead
		// of the default dialog frame.
		this.dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		View root = this.getActivity().getLayoutInflater().inflate(R.layout.modal_picker, null);
		this.dialog.setContentView(root);
		this.items = (ListView)root.findViewById(R.id.mp_items);
		this.descriptionDivider = (WavyDivider)root.findViewById(R.id.mp_desc_divider);
		// Nudges the divider down by one pixel.
		ViewHelper.setTranslationY(this.descriptionDivider, 1);
		this.descriptionTitle = (LinearLayout)root.findViewById(R.id.mp_description_title_wrapper);
		this.descriptionView = (ScrollView)root.findViewById(R.id.mp_description);
		this.description = (TextView)root.findViewById(R.id.mp_description_text);
		this.title = (TextView)root.findViewById(R.id.mp_title);				
		CNTextView done = (CNTextView)root.findViewById(R.id.mp_button);		
		((ViewGroup)done.getParent()).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {				
				ModalItemPicker.this.dialog.dismiss();
			}
		});		
		((ViewGroup)done.getParent()).setClickable(true);
		TactileUtil.setupTactileButton((ViewGroup)done.getParent(), (ViewGroup)done.getParent(), TactileColors.HIT_LIGHT, false, true, false, false);
		Resources resource = this.getResources();
		this.unselectedBgColor = resource.getColor(R.color.mp_unselected_bg);
		this.selectedBgColor = resource.getColor(R.color.mp_selected_bg);
		this.unselectedTextColor = resource.getColor(R.color.mp_unselected_text);
		this.selectedTextColor = resource.getColor(R.color.mp_selected_text);		
		this.isInitialized = true;
		// LayoutModule is initialized with the base content height only when the host is a
		// BaseActivity.
		if(this.getActivity() instanceof BaseActivity){
			BaseActivity baseActivity = (BaseActivity)this.getActivity();
			this.layoutModule.initialize(baseActivity.getBaseContentHeight());
		}		
		this.layoutModule.layoutWidth(root, ModalItemPicker.MODAL_WIDTH);
		this.layoutModule.layoutMarginHeight(root, ModalItemPicker.MODAL_HEIGHT_MARGIN);
		this.layoutModule.layoutHeight(R.id.mp_title_wrapper, ModalItemPicker.FIELD_HEIGHT);
		this.layoutModule.layoutHeight(R.id.mp_button, ModalItemPicker.DONE_HEIGHT);		
		this.layoutModule.layoutTextSize(R.id.mp_button, ModalItemPicker.TEXT_RATIO);
		this.layoutModule.layoutTextSize(R.id.mp_title, ModalItemPicker.TEXT_RATIO);
		this.layoutModule.layoutMarginLeft(R.id.mp_title, 0.0625f);
		this.layoutModule.layoutWidth(this.title, ModalItemPicker.TEXT_WIDTH);		
	    this.layoutModule.layoutWidth(R.id.mp_button_wrapper, ModalItemPicker.DONE_WIDTH);
		return this.dialog;
	}
	
	
	/**
	 * 
	 * Deselects all of the selected items in the array
	 */
	private void deselectSelected() {		
		// Each stored entry gets its onDeSelected callback. Only rows currently on screen are
		// animated, because ListView children are indexed from the first visible row. For example,
		// with first=5 and position=7, the view is getChildAt(2).
		for (int i = 0; i < this.selectedViewData.size(); i++) {			
			SelectedViewData cur = this.selectedViewData.get(i);			
			this.onDeSelected(cur.getPosition(), cur.getId());			
			int first = this.items.getFirstVisiblePosition();
			int last = this.items.getLastVisiblePosition();
			if (cur.getPosition() >= first && cur.getPosition() <= last) {
				this.animateUnSelectedVisuals(this.items.getChildAt(cur.getPosition() - first));
			}							
		}		
		// The list is replaced only after the loop, so iteration is not disturbed by removal.
		this.selectedViewData = new ArrayList<SelectedViewData>();
	}
	
	public void setSelected(int position, View parent) {
		if (this.isMultiSelect) {
			if (this.isSelected(position)) {
				deselect(position, parent);
			} else {
				// For example, with maxSelection 3 and three rows already selected, the message
				// dialog is shown and nothing is added.
				if (this.maxSelection > this.selectedViewData.size()) {
					this.select(position, parent);
				} else {
					if (this.maxSelection <= this.selectedViewData.size()) {
						MessageDialog dialogGeneric = new MessageDialog();
						dialogGeneric.showMessage(this.getActivity(), R.string.modal_max_options,
								R.string.modal_max_options_title);
					}
				}
			}
		} else {
			// Tapping the already-selected row in single-select mode does nothing.
			if (!isSelected(position)) {
				this.deselectSelected();			
				this.select(position, parent);								
			}
		}
	}

	/**
	 * Appends the entry, animates the row, notifies the subclass, and then in single-select mode
	 * closes the picker. The close allows state loss so it still works after state has been saved.
	 */
	private void select(int position, View parent) {				
		long id = this.items.getItemIdAtPosition(position);			
		this.selectedViewData.add(new SelectedViewData(position, id));				
		animateSelectedViusals(parent);							
		this.onSelected(position, id);
		if(!this.isMultiSelect){
			this.dismissAllowingStateLoss();
		}
	}

	/**
	 * Removes the entry matching the position. The animation and the onDeSelected callback run
	 * even when no entry matched.
	 */
	private void deselect(int position, View parent) {		
		long id = this.items.getItemIdAtPosition(position);		
		SelectedViewData toRemove = null;		
		for (SelectedViewData item : this.selectedViewData) {			
			if (position == item.getPosition()) {				
				toRemove = item;
			}
		}		
		if (toRemove != null) {
			this.selectedViewData.remove(toRemove);
		}
		animateUnSelectedVisuals(parent);
		this.onDeSelected(position, id);
	}
	
	/**
	 * 
	 * Check if current position is selected
	 * 
	 * @param position
	 * @return boolean value if this position was selected
	 */
	public boolean isSelected(int position) {
		// A linear scan over the stored entries, compared by list position only.
		for (SelectedViewData d : this.selectedViewData) {
			if (d.position == position) {
				return true;
			}
		}
		return false;
	}
	
	public boolean isMultiSelect() {
		return this.isMultiSelect;
	}
	/**
	 * Has to be set before rows are tapped. Switching it later keeps whatever entries are already
	 * stored.
	 */
	public void setIsMultiSelect(boolean isMultiSelect) {
		this.isMultiSelect = isMultiSelect;	
	}
	
	/**
	 * The row view passed in must contain mp_item_price and mp_item_text children. The background
	 * fades and both texts switch to bold faces.
	 */
	private void animateSelectedViusals(View parent) {
		CNTextView cost = (CNTextView)parent.findViewById(R.id.mp_item_price);
		CNTextView item = (CNTextView)parent.findViewById(R.id.mp_item_text);		
		AnimUtil.animateViewColor("backgroundColor", this.unselectedBgColor, this.selectedBgColor, parent, SELECTION_ANIM_TIME);
		item.setCustomTypeface(CustomFonts.BERNINOSANS_NARROW_BOLD);
		cost.setCustomTypeface(CustomFonts.BERNINASANS_COMPRESSED_BOLD);
		AnimUtil.animateViewColor("textColor", this.unselectedTextColor, this.selectedTextColor, item, SELECTION_ANIM_TIME);
	}

	/**
	 * Mirrors the selected animation: colors fade back and the fonts return to their regular
	 * weights.
	 */
	private void animateUnSelectedVisuals(View parent) {
		CNTextView cost = (CNTextView)parent.findViewById(R.id.mp_item_price);
		CNTextView item = (CNTextView)parent.findViewById(R.id.mp_item_text);
		AnimUtil.animateViewColor("backgroundColor", this.selectedBgColor, this.unselectedBgColor, parent, SELECTION_ANIM_TIME);
		item.setCustomTypeface(CustomFonts.BERNINOSANS_NARROW_REGULAR);
		cost.setCustomTypeface(CustomFonts.BERNINASANS_COMPRESSED_SEMI_BOLD);
		AnimUtil.animateViewColor("textColor", this.selectedTextColor, this.unselectedTextColor, item, SELECTION_ANIM_TIME);
	}
	
	/**
	 * Empty hooks for subclasses. They are called after the selection list has been updated.
	 */
	protected void onSelected(int position, long id) {

	}
	protected void onDeSelected(int position, long id) {

	}
	
	/**
	 * Needs onCreateDialog to have run, since the three views are looked up there.
	 */
	protected final void hideDescriptionBox() {
		this.descriptionDivider.setVisibility(View.GONE);
		this.descriptionTitle.setVisibility(View.GONE);
		this.descriptionView.setVisibility(View.GONE);
	}
	
	protected final void showDescriptionBox() {
		this.descriptionDivider.setVisibility(View.VISIBLE);
		this.descriptionTitle.setVisibility(View.VISIBLE);
		this.descriptionView.setVisibility(View.VISIBLE);		
	}
	
	
	/**
	 * The superclass runs first, then the optional listener gets the same DialogInterface.
	 */
	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		if (this.onDismissListener != null) {
			this.onDismissListener.onDismiss(dialog);
		}
	}
	
	public void setOnDismissListener(OnDismissListener listener) {
		this.onDismissListener = listener;
	}
	
	public static interface OnDismissListener {
		public void onDismiss(DialogInterface dialog);
	}
	
	/**
	 * Lookups go through the dialog, so LayoutModule id-based calls resolve against the inflated
	 * picker content.
	 */
	@Override
	public View findViewById(int id) {
		return this.dialog.findViewById(id);
	}
	 
	@Override
	public LayoutModule getLayoutModule() {
		return this.layoutModule;
	}
}
