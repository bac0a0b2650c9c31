/*
 * Provides video ads through the shared weighted selection and keeps one instance per network type
 * in a static cache, so repeated calls reuse the same object. A cached instance is returned
 * whatever entry selected it, until destroyAllAds destroys and clears the cache.
 */
package com.melrilin.lib.ads;

import android.app.Activity;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.melrilin.lib.ads.base.AdsInfo;
import com.melrilin.lib.ads.base.AdsSetting;
import com.melrilin.lib.ads.video.BaseVideoAds;

public class VideoAdsManager extends BaseAdsManager {

    /**
     * Keyed by network type; only non-null ads are stored.
     */
    protected static final SparseArray<BaseVideoAds> mListAds = new SparseArray<>();

    public static BaseVideoAds getAds(Activity act) {
        // Ads type 2: video
        return (BaseVideoAds) _getAds(act, AdsSetting.TYPE_ADS_VIDEO, null, new AdsManagerListener() {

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
                BaseVideoAds ads = mListAds.valueAt(i);
                if (ads != null) ads.destroy();
            }
            mListAds.clear();
        }
    }

    private static BaseVideoAds getAds(Activity act, int adsType, AdsInfo adsInfo) {
        int adsNetType = adsInfo.getNetType();
        // A cache hit returns the existing ad without looking at the rest of adsInfo.
        BaseVideoAds ret = mListAds.get(adsNetType);
        if (ret == null) {
            ret = (BaseVideoAds) _createAds(act, adsType, adsInfo, null);
            if (ret != null) mListAds.put(adsNetType, ret);
        }
        return ret;
    }

    private static BaseVideoAds getDefaultAds(Activity act, int adsType) {
        return getAds(act, adsType, _createDefaultAdsInfo(act, adsType));
    }

}
