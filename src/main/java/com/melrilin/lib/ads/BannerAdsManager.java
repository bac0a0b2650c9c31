/*
 * Chooses and builds a banner ad for an activity and places it into the given layout, using the
 * weighted selection in BaseAdsManager. Banners are not cached, unlike interstitial and video ads,
 * so each call builds a new view.
 */
package com.melrilin.lib.ads;

import android.app.Activity;
import android.view.ViewGroup;

import com.melrilin.lib.ads.banner.BaseBannerAds;
import com.melrilin.lib.ads.base.AdsInfo;
import com.melrilin.lib.ads.base.AdsSetting;

public class BannerAdsManager extends BaseAdsManager {

    /**
     * Returns null when no ad could be built, for example when the configured ratios add up to
     * zero.
     */
    public static BaseBannerAds getAds(Activity act, ViewGroup layout) {
        // Ads type 0: banner
        return (BaseBannerAds) _getAds(act, AdsSetting.TYPE_ADS_BANNER, layout, new AdsManagerListener() {

            @Override
            public Object onGetDefaultAds(Activity act, int adsType, ViewGroup layout) {
                return _createDefaultAds(act, adsType, layout);
            }

            @Override
            public Object onGetAds(Activity act, int adsType, AdsInfo adsInfo, ViewGroup layout) {
                return _createAds(act, adsType, adsInfo, layout);
            }
        });
    }

}
