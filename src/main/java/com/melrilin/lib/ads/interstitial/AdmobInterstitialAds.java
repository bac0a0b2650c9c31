/*
 * Wraps a Google Mobile Ads interstitial behind the BaseInterstitialAds contract. init creates the
 * ad for the given unit, routes its load, failure and close events to the shared AdsListener, and
 * requests the first ad. showAds shows an ad only if one has loaded, then requests the next.
 * destroy drops the reference, so later show and load calls do nothing.
 */
package com.melrilin.lib.ads.interstitial;

import android.app.Activity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.melrilin.lib.applib.LogUtils;

public class AdmobInterstitialAds extends BaseInterstitialAds {
	// Admob Interstitial Ads
	private InterstitialAd mInterstitialAds;
	
	/**
	 * Resets the counter that showAdsCounter uses. accountId, appId and isLocationSupported are
	 * not read here. Returns true once the ad object exists.
	 */
	public boolean init(Activity act, String accountId, String appId, String adsUnitId, boolean isLocationSupported) {
		// Init counter
		mAdsCounter = 0;
		
		// Create the interstitial ad
		mInterstitialAds = new InterstitialAd(act);
		mInterstitialAds.setAdUnitId(adsUnitId);

		mInterstitialAds.setAdListener(new AdListener() {
			public void onAdLoaded() {
				if (mAdsListener != null) {
					mAdsListener.onLoaded(AdmobInterstitialAds.this);
				}
			}

			public void onAdFailedToLoad(int errorCode) {
				LogUtils.logError("Unable to load Interstitial Ads (Error Code: " + errorCode + ")");
				if (mAdsListener != null) {
					mAdsListener.onError(AdmobInterstitialAds.this);
				}
			}

			public void onAdClosed() {
				if (mAdsListener != null) {
					mAdsListener.onClosed(AdmobInterstitialAds.this);
				}
			}
		});
		
		// Load first ads
		loadAds();
		
		return mInterstitialAds != null;
	}
	
	public void showAds() {
		if (mInterstitialAds != null) {
			// If nothing has loaded yet, the show is skipped silently, but a new load request
			// still follows.
			if (mInterstitialAds.isLoaded()) {
				mInterstitialAds.show();
			}
			
			// Reload new ads
			loadAds();
		}
	}
	
	public void destroy() {
		if (mInterstitialAds != null) {
			mInterstitialAds = null;
		}
	}
	
	private void loadAds() {
		if (mInterstitialAds != null) {
			// Load Ads Request
			AdRequest adRequest = new AdRequest.Builder()
					.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
					.build();
			// Errors thrown by loadAd are logged and swallowed; load failures reported later
			// arrive through onAdFailedToLoad.
			try {
				mInterstitialAds.loadAd(adRequest);
			} catch (Exception e) {
				LogUtils.logError("Unable to load Admob Interstitial Ads", e);
			}
		}
	}
	
}
