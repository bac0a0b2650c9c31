/*
 * Contract for a banner ad: init attaches it to a layout, then the host forwards show, hide,
 * pause, resume and destroy.
 */
package com.melrilin.lib.ads.banner;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public interface BaseBannerAds {

    boolean init(Activity act, String accountId, String appId, String adsUnitId, ViewGroup layout, boolean isLocationSupported);

    View getAdsView();

    void showAdsView();

    void hideAdsView();

    void resume();

    void destroy();

    void pause();

}
