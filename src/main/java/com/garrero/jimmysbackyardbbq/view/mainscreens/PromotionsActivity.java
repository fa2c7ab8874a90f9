/*
 * Builds a promotions opt-out screen on top of the title bar that BaseActivity provides. onCreate
 * styles the inherited divider and title and adds a back icon. It then inflates the promotions
 * layout into baseContent and wires a switch that writes the user's opt-out flag and sends the
 * user through AppCredentialsController. onLayoutReady then sizes the divider and icon through the
 * LayoutModule, so it depends on leftIcon having been created in onCreate.
 */
package com.garrero.jimmysbackyardbbq.view.mainscreens;

import android.os.Bundle;
import android.view.View;

import com.garrero.jimmysbackyardbbq.R;
import com.garrero.jimmysbackyardbbq.config.Icon;
import com.garrero.jimmysbackyardbbq.controller.app.AppCredentialsController;
import com.garrero.jimmysbackyardbbq.util.FailureReason;
import com.garrero.jimmysbackyardbbq.util.OnTaskCompleted;
import com.garrero.jimmysbackyardbbq.view.customdraw.SwitchView;
import com.garrero.jimmysbackyardbbq.view.extension.CNIcon;
import com.garrero.jimmysbackyardbbq.view.module.LayoutModule;
import com.nineoldandroids.view.ViewHelper;

public class PromotionsActivity extends BaseActivity {
	/**
	 * Opacity applied to the title divider so it shows only as a faint line.
	 */
	public final static float 	DIVIDER_ALPHA 	   = 0.15f;
	private final static float  SWITCH_WIDTH 	   = 0.15525f;
	private final static float  SWITCH_HEIGHT 	   = 0.05656934f;
	/**
	 * Fraction handed to layoutMarginWidth for the divider's side margins.
	 */
	protected final static float WAVY_MARGIN_WIDTH = 0.0234375f;

	private SwitchView 			optOutSwitch;
	private CNIcon              leftIcon;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Same fade pair that goBack uses on exit, so the screen fades in and out symmetrically.
		overridePendingTransition(R.anim.fadein, R.anim.fadeout);
		
		titleDivider.setDrawBg(false);
		ViewHelper.setAlpha(titleDivider, DIVIDER_ALPHA);
		titleDivider.setDrawTrim(true);
		titleDivider.setTrimColor(getResources().getColor(R.color.as_shapes));
		titleDivider.setVisibility(View.VISIBLE);

		leftIcon = new CNIcon(getApplicationContext());
		leftIcon.setIcon(Icon.BACK);
		leftIcon.setTextColor(getResources().getColor(R.color.as_shapes));
		config.addLeftButtonView(leftIcon);
		config.setLeftButtonClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				goBack();
			}
		});
		title.setTextColor(getResources().getColor(R.color.as_text));
		title.setText(R.string.pms_title);
		
		View view = getLayoutInflater().inflate(R.layout.promotions_activity, baseContent);
		optOutSwitch = (SwitchView) view.findViewById(R.id.pms_switch);
		optOutSwitch.setOnSwitchChangeListener(new SwitchView.OnSwitchChangeListener() {
			@Override
			public void onSwitchChange(boolean selected) {
				// The flag is changed on the in-memory user before updateUser runs, so the update
				// carries the new value. All three callbacks are empty, so a failed update is not
				// shown and the local flag keeps the new value.
				appCreds.getUser().setIsOptOut(selected);
				AppCredentialsController.getInstance().updateUser(new OnTaskCompleted() {
					@Override
					public void onFail(FailureReason reason) {}
					@Override
					public void onComplete() {}
					@Override
					public void onSuccess() {}
				});
			}
		});
		// The switch starts from the stored flag.
		optOutSwitch.setSwitchState(appCreds.getUser().getIsOptOut());
	}

	@Override
	protected void onLayoutReady() {
		super.onLayoutReady();

		LayoutModule layoutModule = getLayoutModule();
		layoutModule.layoutMarginWidth(titleDivider, WAVY_MARGIN_WIDTH);
		layoutModule.layoutTextSize(leftIcon, 0.06f);
		// Shifts the icon down by a third of its font descent; this reads the paint after
		// layoutTextSize, so it must stay below that call.
		ViewHelper.setTranslationY(leftIcon, ((leftIcon.getPaint().descent() / 3)));
	}

	public void goBack() {
		finish();
		overridePendingTransition(R.anim.fadein, R.anim.fadeout);
	}

	@Override
	public String getScreenName() {
		return "promotions_screen";
	}
}
