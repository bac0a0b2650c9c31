/*
 * Wraps an AdMob banner view. init creates a standard-size banner, attaches it to the caller's
 * layout and starts loading a request that marks the emulator as a test device. The host must
 * forward pause, resume and destroy to the view. After destroy the field is null, so the other
 * methods do nothing and the getters return null.
 */
package com.melrilin.lib.ads.banner;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.melrilin.lib.applib.NetworkUtils;

public class AdmobBannerAds implements BaseBannerAds {

    private AdView mAdView = null;

    @Override
    public boolean init(Activity act, String accountId, String appId, String adsUnitId, ViewGroup layout, boolean isLocationSupported) {
        mAdView = new AdView(act);
        mAdView.setAdSize(AdSize.BANNER);
        mAdView.setAdUnitId(adsUnitId);
        // The layout must be non-null, since the view is added before the request is built.
        layout.addView(mAdView);

        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
        adRequestBuilder.addTestDevice(AdRequest.DEVICE_ID_EMULATOR);
        AdRequest request = adRequestBuilder.build();
        mAdView.loadAd(request);
        return (mAdView != null);
    }

    @Override
    public View getAdsView() {
        return mAdView;
    }

    @Override
    public void showAdsView() {
        if (mAdView != null) {
            mAdView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideAdsView() {
        if (mAdView != null) {
            mAdView.setVisibility(View.GONE);
        }
    }

    public AdView getAdView() {
        return mAdView;
    }

    @Override
    public void resume() {
        if (mAdView != null) {
            mAdView.resume();

            // Check network, if no network => hide banner
            if (!NetworkUtils.hasNetworkConnection(mAdView.getContext())) {
                hideAdsView();
            } else if (!isAdsVisible()) {
                showAdsView();
            }
        }
    }

    @Override
    public void destroy() {
        if (mAdView != null) {
            mAdView.destroy();
            // Clearing the reference lets later calls skip the destroyed view.
            mAdView = null;
        }
    }

    @Override
    public void pause() {
        if (mAdView != null) {
            mAdView.pause();
        }
    }

    protected boolean isAdsVisible() {
        return (mAdView != null) && (mAdView.getVisibility() == View.VISIBLE);
    }

}
