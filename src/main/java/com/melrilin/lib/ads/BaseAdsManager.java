/*
 * Chooses which ad network serves an ad of a given type and builds the matching ad object. _getAds
 * reads the configured entries for the type from AdsSetting and rotates through them by weight,
 * using a counter kept through AdsSetting. It hands the chosen entry to a listener supplied by the
 * type-specific manager, and with no entries it asks that listener for a default ad built from
 * AdMob string resources. _createAds dispatches on the entry's network type, and only the AdMob
 * path here returns an object. All methods are static, so the only state shared between calls is
 * what AdsSetting stores.
 */
package com.melrilin.lib.ads;

import android.app.Activity;
import android.view.ViewGroup;

import com.melrilin.lib.ads.banner.AdmobBannerAds;
import com.melrilin.lib.ads.base.AdsInfo;
import com.melrilin.lib.ads.base.AdsSetting;
import com.melrilin.lib.ads.interstitial.AdmobInterstitialAds;
import com.melrilin.lib.ads.video.AdmobVideoAds;
import com.melrilin.lib.applib.AppUtils;

import java.util.List;

public class BaseAdsManager {

    /**
     * Callback each concrete manager passes to _getAds, so the manager decides how ads are built
     * or reused; both methods return the ad object or null.
     */
    protected interface AdsManagerListener {
        Object onGetDefaultAds(Activity act, int adsType, ViewGroup layout);

        Object onGetAds(Activity act, int adsType, AdsInfo adsInfo, ViewGroup layout);
    }

    /**
     * Looks the name up as a string resource; an id of zero or less is treated as missing and
     * yields null instead of calling getString.
     */
    protected static String _getResourceValue(Activity act, String resourceName) {
        int resId = AppUtils.getStringResourceID(act, resourceName);
        return resId > 0 ? act.getString(resId) : null;
    }

    /**
     * These getters read fixed resource names and feed _createDefaultAdsInfo; any missing resource
     * leaves that field null.
     */
    protected static String _getAdmodAccountId(Activity act) {
        return _getResourceValue(act, "admob_account_id");
    }

    protected static String _getAdmodAppId(Activity act) {
        return _getResourceValue(act, "admob_app_id");
    }

    protected static String _getAdmodAdsBannerId(Activity act) {
        return _getResourceValue(act, "admob_ads_banner_id");
    }

    protected static String _getAdmodAdsInterstitialId(Activity act) {
        return _getResourceValue(act, "admob_ads_interstitial_id");
    }

    protected static String _getAdmodAdsVideoId(Activity act) {
        return _getResourceValue(act, "admob_ads_video_id");
    }

    /**
     * Returns the listener's result for the chosen entry, or null when the ratios add up to zero
     * or less. Weighted round robin: with ratios 2 and 1 (adsNum 3), counters 0 and 1 pick the
     * first entry, 2 picks the second, and the saved counter cycles 0, 1, 2, 0.
     */
    protected static Object _getAds(Activity act, int adsType, ViewGroup layout, AdsManagerListener listener) {
        Object ret = null;
        List<AdsInfo> lstAdsInfos = AdsSetting.getAdsInfos(act, adsType, AdsInfo.NET_ADS_SUPPORT);
        // No configured entries for this type, so the listener supplies the default ad.
        if (lstAdsInfos == null || lstAdsInfos.size() <= 0) {
            ret = listener.onGetDefaultAds(act, adsType, layout);
        } else {
            int adsNum = 0;
            // adsNum is the cycle length; an entry with ratio 0 adds nothing to the running sum
            // and is never picked by the loop below.
            for (AdsInfo adsInfo : lstAdsInfos) adsNum += adsInfo.getRatio();
            if (adsNum > 0) {
                // Pick the ads whose cumulative ratio range contains the stored counter
                int adsCount = AdsSetting.getAdsCount(act, adsType);
                int count = 0;
                for (AdsInfo adsInfo : lstAdsInfos) {
                    count += adsInfo.getRatio();
                    // Strict less-than gives each entry the half-open range from the previous sum
                    // up to its own sum. A counter at or beyond adsNum matches nothing and reaches
                    // the fallback below.
                    if (adsCount < count) {
                        ret = listener.onGetAds(act, adsType, adsInfo, layout);
                        break;
                    }
                }

                // Save...
                adsCount = (adsCount + 1) % adsNum;
                AdsSetting.saveAdsCount(act, adsType, adsCount);

                // If no entry matched or the listener returned null, retry with the first entry;
                // this can still return null.
                if (ret == null) {
                    AdsInfo adsInfo = lstAdsInfos.get(0);
                    ret = listener.onGetAds(act, adsType, adsInfo, layout);
                }
            }
        }
        return ret;
    }

    /**
     * Maps the entry's network type to a builder; a type matching no case returns null.
     */
    protected static Object _createAds(Activity act, int adsType, AdsInfo adsInfo, ViewGroup layout) {
        int adsNetType = adsInfo.getNetType();
        Object ret = null;
        switch (adsNetType) {
            case AdsInfo.NET_ADMOB: {
                ret = _createAdmobAds(act, adsType, adsInfo, layout);
                break;
            }

            case AdsInfo.NET_STARTAPP: {
                ret = _createStartAppAds(act, adsType, adsInfo, layout);
                break;
            }

            case AdsInfo.NET_MMEDIA: {
                ret = _createMMediaAds(act, adsType, adsInfo, layout);
                break;
            }

            case AdsInfo.NET_AMAZON: {
                ret = _createAmazonAds(act, adsType, adsInfo, layout);
                break;
            }

            case AdsInfo.NET_AIRPUSH: {
                ret = _createAirpushAds(act, adsType, adsInfo, layout);
                break;
            }
        }
        return ret;
    }

    /**
     * Builds the fallback entry from AdMob string resources: account and app ids always, the unit
     * id chosen by ad type, and location support off. An unknown ad type leaves the unit id unset,
     * and the network type stays at the AdsInfo default.
     */
    protected static AdsInfo _createDefaultAdsInfo(Activity act, int adsType) {
        AdsInfo adsInfo = new AdsInfo();
        adsInfo.setAccountId(_getAdmodAccountId(act));
        adsInfo.setAppId(_getAdmodAppId(act));
        switch (adsType) {
            case AdsSetting.TYPE_ADS_BANNER: {
                adsInfo.setAdsUnitId(_getAdmodAdsBannerId(act));
                break;
            }

            case AdsSetting.TYPE_ADS_INTERSTITIAL: {
                adsInfo.setAdsUnitId(_getAdmodAdsInterstitialId(act));
                break;
            }

            case AdsSetting.TYPE_ADS_VIDEO: {
                adsInfo.setAdsUnitId(_getAdmodAdsVideoId(act));
                break;
            }
        }
        adsInfo.setLocationSupported(false);
        return adsInfo;
    }

    protected static Object _createDefaultAds(Activity act, int adsType, ViewGroup layout) {
        return _createAds(act, adsType, _createDefaultAdsInfo(act, adsType), layout);
    }

    /**
     * Creates and initialises the AdMob class for the ad type; only banners receive the layout,
     * and an unknown type returns null.
     */
    protected static Object _createAdmobAds(Activity act, int adsType, AdsInfo adsInfo, ViewGroup layout) {
        Object ret = null;
        switch (adsType){
            case AdsSetting.TYPE_ADS_BANNER: {
                AdmobBannerAds ads = new AdmobBannerAds();
                ads.init(act, adsInfo.getAccountId(), adsInfo.getAppId(), adsInfo.getAdsUnitId(), layout, adsInfo.isLocationSupported());
                ret = ads;
                break;
            }

            case AdsSetting.TYPE_ADS_INTERSTITIAL: {
                AdmobInterstitialAds ads = new AdmobInterstitialAds();
                ads.init(act, adsInfo.getAccountId(), adsInfo.getAppId(), adsInfo.getAdsUnitId(), adsInfo.isLocationSupported());
                ret = ads;
                break;
            }

            case AdsSetting.TYPE_ADS_VIDEO: {
                AdmobVideoAds ads = new AdmobVideoAds();
                ads.init(act, adsInfo.getAccountId(), adsInfo.getAppId(), adsInfo.getAdsUnitId(), adsInfo.isLocationSupported());
                ret = ads;
                break;
            }
        }
        return ret;
    }

    protected static Object _createStartAppAds(Activity act, int adsType, AdsInfo adsInfo, ViewGroup layout) {
        return null;
    }

    protected static Object _createMMediaAds(Activity act, int adsType, AdsInfo adsInfo, ViewGroup layout) {
        return null;
    }

    protected static Object _createAmazonAds(Activity act, int adsType, AdsInfo adsInfo, ViewGroup layout) {
        return null;
    }

    protected static Object _createAirpushAds(Activity act, int adsType, AdsInfo adsInfo, ViewGroup layout) {
        return null;
    }

}
