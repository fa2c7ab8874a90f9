package com.garrero.jimmysbackyardbbq.view.modal;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrero.jimmysbackyardbbq.R;
import com.garrero.jimmysbackyardbbq.config.CustomFonts;
import com.garrero.jimmysbackyardbbq.config.TactileColors;
import com.garrero.jimmysbackyardbbq.util.DisplayUtil;
import com.garrero.jimmysbackyardbbq.util.SimpleCallback;
import com.garrero.jimmysbackyardbbq.util.TactileUtil;
import com.garrero.jimmysbackyardbbq.util.ViewUtil;
import com.garrero.jimmysbackyardbbq.util.animation.AnimUtil;
import com.garrero.jimmysbackyardbbq.view.customdraw.DashedTitle;
import com.garrero.jimmysbackyardbbq.view.customdraw.WavyDivider;
import com.garrero.jimmysbackyardbbq.view.extension.CNTextView;
import com.garrero.jimmysbackyardbbq.view.extension.ErrorTextExtension;
import com.garrero.jimmysbackyardbbq.view.extension.ErrorTextListener;
import com.garrero.jimmysbackyardbbq.view.extension.TextSizeable;
import com.garrero.jimmysbackyardbbq.view.mainscreens.BaseActivity;
import com.garrero.jimmysbackyardbbq.view.module.LayoutModule;
import com.garrero.jimmysbackyardbbq.view.module.LayoutModuleInterface;
import com.nineoldandroids.view.ViewHelper;

import java.util.ArrayList;

/**
 * A modal dialog that is renderd over the top of the content view, which is
 * separated into a Title, Content, and Button area.
 *
 */
public class BaseModal extends DialogFragment implements LayoutModuleInterface {
	/**
	 * Layout ratios passed to the LayoutModule, which is initialized from the activity's base
	 * content height or else the screen height.
	 */
	private static final float TITLE_HEIGHT_RATIO = 0.09f;
	private static final float TITLE_TEXT_SIZE_RATIO = 0.045f;
	private static final float TITLE_DASH_PAD_RATIO = 0.05f;
	private static final float BUTTON_HEIGHT_RATIO = 0.09722535f;
	private static final float BUTTON_TEXT_SIZE_RATIO = 0.0385f;
	private static final float BUTTON_PAD_RATIO =  0.05f;
	private static final float BUTTON_TOP_RATIO = 0.035f;
	private static final float TITLE_BOTTOM_RATIO = 0.035f;

	// theses are meant to be used in children classes to achieve
	// the same form field look
	public static final float FIELD_HEIGHT_RATIO = 0.07299270f;
	public static final float FIELD_MARGIN_HEIGHT =  0.016423358f;
	public static final float FIELD_TEXT_RATIO = 0.033f;
	public static final float FIELD_SUB_TEXT_RATIO = 0.03f;

	// the title background drawable
	private TransitionDrawable titleBackground;

	// the dialog view
	private Dialog dialog;

	// body areas
	protected ViewGroup content;
	protected ViewGroup buttons;
	protected ViewGroup titleBar;
	protected DashedTitle title;
	protected WavyDivider titleDivider;

	// listeners
	protected OnConfirmListener onConfirmListener;
	protected OnCancelListener onCancelListener;
	protected OnResumeListener onResumeListener;
	protected OnDismissListener onDismissListener;

	// the title text
	private String titleText;

	// original title color, restored after an error
	private int titleOrigColor;
	// errors shown currently
	private int errors;

	/**
	 * Multiplies the title text ratio. It is read only in layoutComponents, so set it before the
	 * dialog is created. With 1.5 the ratio becomes 0.045 * 1.5 = 0.0675.
	 */
	private float titleModifier = 1;

	// all text views
	protected ArrayList<TextView> fields = new ArrayList<>();

	// confirm dialog is no longer clickable
	// since it is in a disabled state
	private boolean deactivatedConfirmButton = false;

	// the title string to show when there is a
	// validation error
	protected String titleErrorText = "INVALID INFO";

	// listen to any changes in the error view
	protected ErrorTextListener errorTextListener = new ErrorTextListener() {
		@Override
		public void onErrorChange(boolean isError) {
			// Keeps a running count of fields in error. Each field has to report true once when an
			// error appears and false once when it clears, or the count drifts and the title stays
			// in its error state.
			if (isError) {
				errors += 1;
				animateTitleError(true);
			} else {
				errors -= 1;
				animateTitleError(false);
			}
		}
	};

	// re-checks the fields and errors whenever a field changes
	protected TextWatcher checkFields = new TextWatcher() {
		@Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
		@Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
		@Override public void afterTextChanged(Editable s) {
			checkFieldsAndErrors();
		}
	};

	// get the inflated dialog view
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The window is transparent and untitled so only the inflated modal layout shows.
		dialog = new Dialog(getActivity());
		View view = getActivity().getLayoutInflater().inflate(R.layout.modal_layout, null);

		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(view);

		// get views
		content = (ViewGroup) view.findViewById(R.id.modal_content);
		buttons = (ViewGroup) view.findViewById(R.id.modal_buttons);
		titleBar = (ViewGroup) view.findViewById(R.id.modal_title);

		title = (DashedTitle) view.findViewById(R.id.modal_title_text);
		titleDivider = (WavyDivider) view.findViewById(R.id.modal_divider);
		ViewHelper.setTranslationY(titleDivider, 1);

		title.setText(titleText);
		// Lifts the title by a third of the divider height, e.g. a 12 px divider moves it 4 px up.
		ViewHelper.setTranslationY(title, -getResources().getDimension(R.dimen.wavy_divider_height) / 3);

		// The title bar background in modal_layout has to be a TransitionDrawable, since the error
		// animation runs it forward and back.
		titleBackground = (TransitionDrawable) titleBar.getBackground();

		layoutComponents();
		
		return dialog;
	}

	protected final void setLightTitle()
	{
		// Only usable after onCreateDialog, since titleBar is assigned there.
		titleBackground = (TransitionDrawable) getResources().getDrawable(R.drawable.modal_title_light);
		ViewUtil.setBackground(titleBar, titleBackground);
	}

	/**
	 * Animates the title to change to an error title
	 * validation message title, or change back to the
	 * original title
	 *
	 * @param isError
	 */
	protected final void animateTitleError(boolean isError)
	{
		// Only the first error (count 0 to 1) and clearing the last one (1 to 0) switch the title;
		// changes in between leave it as is.
		if (errors == 1 && isError) {
			// remember the current title to restore later
			if (title.getText() != null)
				titleText = title.getText().toString();
			else
				titleText = "";
			titleBackground.startTransition(200);
			title.setText(titleErrorText);
			// Read before the color animation starts, so the restore returns to the pre-error
			// color.
			titleOrigColor = title.getTextColor();
			AnimUtil.animateViewColor("color", titleOrigColor, Color.WHITE, title, 200);
			// The error count changed, so the confirm button state is refreshed.
			checkFieldsAndErrors();
		} else if (errors == 0 && !isError) {
			titleBackground.reverseTransition(200);
			title.setText(titleText);
			AnimUtil.animateViewColor("color", Color.WHITE, titleOrigColor, title, 200);
			checkFieldsAndErrors();
		}
	}

	/**
	 * Does any of the inputs have an error
	 */
	protected final boolean hasErrors() {
		return (errors > 0);
	}

	/**
	 * Does any of the inputs have an empty field
	 */
	protected final boolean hasEmptyField() {
		// A modal with no prepared fields counts as having none empty.
		if (fields.size() == 0)
			return false;

		for (TextView view : fields) {
			if (view.getText() == null || view.getText().length() == 0)
				return true;
		}
		return false;
	}

	/**
	 * Setup any field that might be validated
	 *
	 * @param view
	 * @param layout Layout the field as well
	 */
	protected final void prepareField(TextView view, boolean layout) {
		// A repeated call won't duplicate the list entry, but the watcher and error listener are
		// attached again.
		if (fields.indexOf(view) == -1)
			fields.add(view);

		// The check below uses confirmButton, so setOkButton or setYesNoButtons must have run
		// before any field is prepared.
		view.addTextChangedListener(checkFields);
		if (view instanceof ErrorTextExtension)
			((ErrorTextExtension) view).setOnErrorListener(errorTextListener);

		// check just in case we add a field with an error
		checkFieldsAndErrors();
		if (layout)
			layoutField(view);
	}

	protected void layoutField(TextView view)
	{
		// Text size is only set on fields that implement TextSizeable; height, margin and
		// centering apply to all.
		if (view instanceof TextSizeable)
			getLayoutModule().layoutTextSize((TextSizeable) view, FIELD_TEXT_RATIO);
		getLayoutModule().layoutHeight(view, FIELD_HEIGHT_RATIO);
		getLayoutModule().layoutMarginHeight(view, FIELD_MARGIN_HEIGHT);
		view.setGravity(Gravity.CENTER_VERTICAL);
	}

	// layout all static views
	private void layoutComponents() {
		LayoutModule layout = getLayoutModule();

		// The layout module must be initialized before any calc or layout call below.
		if (getActivity() instanceof BaseActivity)
		{
			layout.initialize(((BaseActivity) getActivity()).getBaseContentHeight());
		}
		else
		{
			layout.initialize(DisplayUtil.getScreenSize().y);
		}

		// set padding on all containers
		title.setTextPadding(layout.calcWidthPixels(TITLE_DASH_PAD_RATIO));

		layout.layoutHeight(titleBar, TITLE_HEIGHT_RATIO);
		layout.layoutPaddingWidth(titleBar, BUTTON_PAD_RATIO);
		layout.layoutPaddingWidth(buttons, BUTTON_PAD_RATIO);
		layout.layoutHeight(buttons, BUTTON_HEIGHT_RATIO);

		// The same ratio spaces the content below the title and the buttons below the content.
		layout.layoutPaddingTop(R.id.modal_content_wrapper, TITLE_BOTTOM_RATIO);
		layout.layoutMarginTop(buttons, TITLE_BOTTOM_RATIO);
		layout.layoutPaddingBottomFromWidthRatio(R.id.modal_content_wrapper, BUTTON_PAD_RATIO);

		// Message dialogs keep their content without side padding.
		if (!(this instanceof MessageDialog))
			layout.layoutPaddingWidth(R.id.modal_content, 0.0625f);

		// layout any text sizes
		title.setTextPadding(layout.calcWidthPixels(TITLE_DASH_PAD_RATIO));
		title.setTextSize(layout.calcHeightPixels(TITLE_TEXT_SIZE_RATIO * titleModifier));
		layout.layoutTracking(title, 0.0078125f);

		ViewGroup.MarginLayoutParams titleLayout = (ViewGroup.MarginLayoutParams) title.getLayoutParams();
		// Half the divider's explicit height, e.g. 12 px gives 6 px. The divider needs a fixed
		// pixel height, because wrap or match values are negative here.
		titleLayout.bottomMargin = titleDivider.getLayoutParams().height / 2;
	}

	// see if the dialog can be submitted
	private void checkFieldsAndErrors() {
		if (!isValid())
			deactivateConfirmButton();
		else
			activateConfirmButton();
	}

	protected boolean isValid()
	{
		return (!hasErrors() && !hasEmptyField());
	}

	private void activateConfirmButton() {
		// The flag keeps the fade from replaying when the state is unchanged.
		if (deactivatedConfirmButton) {
			deactivatedConfirmButton = false;
			confirmButton.setClickable(true);
			AnimUtil.animateAlpha(confirmButton, 1, 200);
		}
	}

	private void deactivateConfirmButton() {
		if (!deactivatedConfirmButton) {
			deactivatedConfirmButton = true;
			confirmButton.setClickable(false);
			// A disabled button stays visible at 20% opacity.
			AnimUtil.animateAlpha(confirmButton, 0.2f, 200);
		}
	}

	// set the title text
	public void setTitle(String title) {
		titleText = title;
	}

	private View confirmButton;

	private View.OnClickListener confirmListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			// Clicks are already blocked while invalid; this rechecks only the error count, so
			// empty fields alone are not tested here.
			if (!hasErrors()) {
				onConfirm();
			}
		}
	};

	private View.OnClickListener cancelListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			onCancel();
		}
	};

	// creates a button
	private RelativeLayout createButton(final String text, boolean isCancel) {
		RelativeLayout container = new RelativeLayout(getActivity());
		final CNTextView button = new CNTextView(getActivity());
		getLayoutModule().onReady(new SimpleCallback() {
			@Override
			public void call() {
				getLayoutModule().layoutTracking(button, 0.0078125f);
			}
		});

		Drawable background;
		if (isCancel) {
			container.setOnClickListener(cancelListener);
			background = getResources().getDrawable(R.drawable.base_cancel_button);
		} else {
			container.setOnClickListener(confirmListener);
			background = getResources().getDrawable(R.drawable.base_action_button);
		}

		button.setText(text);
		button.setCustomTypeface(CustomFonts.BERNINOSANS_COMPRESSED_BOLD);
		button.setTextSize(TypedValue.COMPLEX_UNIT_PX, getLayoutModule().calcHeightPixels(BUTTON_TEXT_SIZE_RATIO));

		ViewUtil.setBackground(container, background);
		button.setTextColor(getResources().getColor(R.color.app_color_text));

		TactileUtil.setupTactileButton(
				container,
				container,
				TactileColors.HIT_LIGHT,
				true,
				true,
				true,
				true);

		container.addView(button);
		// Layout params exist only after addView, so this must follow it.
		RelativeLayout.LayoutParams layout = (RelativeLayout.LayoutParams) button.getLayoutParams();
		layout.addRule(RelativeLayout.CENTER_IN_PARENT);
		layout.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
		layout.height = RelativeLayout.LayoutParams.WRAP_CONTENT;

		return container;
	}

	protected void setOkButton(String okText) {
		// remove all the buttons defaults
		buttons.removeAllViews();

		RelativeLayout okButton = createButton(okText, false);
		buttons.addView(okButton);
		ViewUtil.makeLayoutFillParent(okButton);
		confirmButton = okButton;
	}

	protected void setYesNoButtons(String yesText, String noText)
	{
		buttons.removeAllViews();

		RelativeLayout yesButton = createButton(yesText, false);
		RelativeLayout noButton = createButton(noText, true);

		// No is added first, so it sits before Yes. The casts below require the button area to be
		// a LinearLayout.
		buttons.addView(noButton);
		buttons.addView(yesButton);

		confirmButton = yesButton;

		LinearLayout.LayoutParams nLayout = (LinearLayout.LayoutParams) noButton.getLayoutParams();
		// Each button gets 0.0125 of the width on its inner side, a gap of 0.025 in total, and
		// half the remaining space by weight.
		nLayout.setMargins(0, 0, getLayoutModule().calcWidthPixels(0.0125f), 0);
		nLayout.weight = 0.5f;

		LinearLayout.LayoutParams yLayout = (LinearLayout.LayoutParams) yesButton.getLayoutParams();
		yLayout.setMargins(getLayoutModule().calcWidthPixels(0.0125f), 0, 0, 0);
		yLayout.weight = 0.5f;

		ViewUtil.makeLayoutFillParent(noButton);
		ViewUtil.makeLayoutFillParent(yesButton);
	}

	// handle confirming the dialog
	protected void onConfirm() {
		// default will be to hide the dialog
		dialog.dismiss();

		// Dismisses first, then notifies; subclasses that override without calling this keep the
		// dialog open.
		if (onConfirmListener != null)
			onConfirmListener.onConfirm();
	}

	// handle the modal being canceled
	protected void onCancel() {
		// default will be to hide the dialog
		dialog.cancel();

		if (onCancelListener != null)
			onCancelListener.onCancel();

	}

	// allows a class to receive confirmation when the accept button is clicked
	public interface OnConfirmListener {
		void onConfirm();
	}

	// allows a class to receive confirmation when the canceled button is clicked
	public interface OnCancelListener {
		void onCancel();
	}

	public interface OnResumeListener {
		void onResume();
	}

	public interface OnDismissListener {
		void onDismiss();
	}

	// allows a class to be notified when the modal resumes
	public void setOnResumeListener(OnResumeListener onResumeListener) {
		this.onResumeListener = onResumeListener;
	}

	public void setOnCancelListener(OnCancelListener listener) {
		this.onCancelListener = listener;
	}

	// allows a class to set an on confirm listener
	public void setOnConfirmListener(OnConfirmListener listener) {
		this.onConfirmListener = listener;
	}

	public void setOnDismissListener(OnDismissListener listener) {
		this.onDismissListener = listener;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);

		if (onDismissListener != null)
			onDismissListener.onDismiss();

		// The hosting BaseActivity is unlocked on every dismissal, whether confirmed or canceled.
		if (getActivity() instanceof BaseActivity)
			((BaseActivity) getActivity()).unLock();
	}

	@Override
	public void onResume() {
		super.onResume();

		if (onResumeListener != null)
			onResumeListener.onResume();
	}

	public float getTitleModifier() {
		return titleModifier;
	}

	public void setTitleModifier(float titleModifier) {
		this.titleModifier = titleModifier;
	}

	/**
	 * Only usable after onCreateDialog, since dialog is assigned there.
	 */
	@Override
	public View findViewById(int id)
	{
		// required, since we inflate the modal
		// it will give us the dialog view
		return dialog.findViewById(id);
	}
	// layout helper
    private LayoutModule layoutModule = new LayoutModule(this);

	@Override
	public LayoutModule getLayoutModule() {
    	return(layoutModule);
	}
}
