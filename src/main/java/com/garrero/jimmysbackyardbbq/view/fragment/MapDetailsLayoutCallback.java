package com.garrero.jimmysbackyardbbq.view.fragment;

import com.garrero.jimmysbackyardbbq.util.SimpleCallback;
import com.garrero.jimmysbackyardbbq.view.mainscreens.MapActivity;
import com.garrero.jimmysbackyardbbq.view.module.LayoutModule;

class MapDetailsLayoutCallback
  implements SimpleCallback
{
  final MapDetailsFragment fragment;
  final LayoutModule module;
  
  MapDetailsLayoutCallback(MapDetailsFragment fragment, LayoutModule module)
  {
    this.fragment = fragment;
    this.module = module;
  }
  
  public void call()
  {
    module.layoutPaddingTop(fragment.view, 0.01F);
    module.layoutTextSize(fragment.location, MapActivity.TITLE_TEXT_RATIO);
    module.layoutTextSize(fragment.address, MapActivity.DETAIL_TEXT_RATIO);
    module.layoutTextSize(fragment.state, MapActivity.DETAIL_TEXT_RATIO);
    module.layoutTextSize(fragment.phoneNumber, MapActivity.DETAIL_TEXT_RATIO);
    module.layoutTextSize(fragment.distance, MapActivity.DETAIL_TEXT_RATIO);
    module.layoutTextSize(fragment.icon, 0.045F);
    module.layoutMarginLeft(fragment.icon, 0.0625F);
    module.layoutMarginRight(fragment.distance, 0.0625F);
    module.layoutMarginLeft(fragment.location, 0.03125F);
  }
}
