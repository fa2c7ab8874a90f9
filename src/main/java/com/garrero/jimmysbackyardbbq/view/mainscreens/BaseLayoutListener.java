package com.garrero.jimmysbackyardbbq.view.mainscreens;

import android.view.ViewTreeObserver;

import com.garrero.jimmysbackyardbbq.util.ViewUtil;

class BaseLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener{
	
	final BaseActivity baseActivity;
	
	BaseLayoutListener(BaseActivity baseActivity) {
		this.baseActivity = baseActivity;
	}

	@Override
	public void onGlobalLayout() {
		ViewUtil.removeGlobalLayoutListener(baseActivity.base, this);
		baseActivity.getLayoutModule().initialize(baseActivity.base.getHeight());
		baseActivity.layoutElements(baseActivity.getLayoutModule());
		baseActivity.onLayoutReady();
	}
}
