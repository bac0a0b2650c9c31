/*
 * Provides interstitial ads through the shared weighted selection, but keeps one instance per
 * network type in a static cache, so repeated calls reuse the same object. A cached instance is
 * returned whatever entry selected it, so the display flags set at creation stay until
 * destroyAllAds clears the cache.
 */
package com.melrilin.lib.ads;

import android.app.Activity;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.melrilin.lib.ads.base.AdsInfo;
import com.melrilin.lib.ads.base.AdsSetting;
import com.melrilin.lib.ads.interstitial.BaseInterstitialAds;

public class InterstitialAdsManager extends BaseAdsManager {

    /**
     * Keyed by network type; only non-null ads are stored.
     */
    protected static final SparseArray<BaseInterstitialAds> mListAds = new SparseArray<>();

    public static BaseInterstitialAds getAds(Activity act) {
        // Ads type 1: interstitial
        return (BaseInterstitialAds) _getAds(act, AdsSetting.TYPE_ADS_INTERSTITIAL, null, new AdsManagerListener() {

            @Override
            public Object onGetDefaultAds(Activity act, int adsType, ViewGroup layout) {
                return getDefaultAds(act, adsType);
            }

            @Override
            public Object onGetAds(Activity act, int adsType, AdsInfo adsInfo, ViewGroup layout) {
                return getAds(act, adsType, adsInfo);
            }
        });
    }

    /**
     * Destroy all ads
     */
    public static void destroyAllAds() {
        // Destroys each cached ad, then empties the cache so the next getAds builds fresh
        // instances.
        if (mListAds != null) {
            for (int i = 0, num = mListAds.size(); i < num; i++) {
                BaseInterstitialAds ads = mListAds.valueAt(i);
                if (ads != null) ads.destroy();
            }
            mListAds.clear();
        }
    }

    private static BaseInterstitialAds getAds(Activity act, int adsType, AdsInfo adsInfo) {
        int adsNetType = adsInfo.getNetType();
        // A cache hit skips creation, so this entry's flags are not applied again.
        BaseInterstitialAds ret = mListAds.get(adsNetType);
        if (ret == null) {
            ret = (BaseInterstitialAds) _createAds(act, adsType, adsInfo, null);
            if (ret != null) {
                // The entry's flags are copied only when the instance is first created.
                ret.setShowAdsWhenBack(adsInfo.isShowAdsWhenBack());
                ret.setShowAdsInCounterMode(adsInfo.isShowAdsInCounterMode());
                mListAds.put(adsNetType, ret);
            }
        }
        return ret;
    }

    private static BaseInterstitialAds getDefaultAds(Activity act, int adsType) {
        return getAds(act, adsType, _createDefaultAdsInfo(act, adsType));
    }

}
