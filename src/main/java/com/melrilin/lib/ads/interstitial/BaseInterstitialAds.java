/*
 * Defines the common interstitial contract: an AdsListener for load, close and error events, no-op
 * lifecycle hooks that subclasses override, and settings every network shares. showAdsCounter
 * throttles display by counting its calls and calling showAds only on every mAdsMaxCount-th call,
 * and only while counter mode is on.
 */
package com.melrilin.lib.ads.interstitial;

import android.app.Activity;

public abstract class BaseInterstitialAds {
	public interface AdsListener {
		public void onLoaded(BaseInterstitialAds pTarget);
		public void onClosed(BaseInterstitialAds pTarget);		
		public void onError(BaseInterstitialAds pTarget);		
	}

	// Ads Listener
	protected AdsListener mAdsListener;	
	
	// How many ads counter before show
	protected int mAdsMaxCount = 1;
	/**
	 * Number of showAdsCounter calls since the last show; the Admob subclass resets it in init.
	 */
	protected int mAdsCounter = 0;
	
	// Is show ads when user press back button
	protected boolean mShowAdsWhenBack = false;
	
	// Is show ads in counter mode
	protected boolean mShowAdsInCounterMode = false;
	
	
	/**
	 * The default reports that no ad was set up; subclasses override it.
	 */
	public boolean init(Activity act, String accountId, String appId, String adsUnitId, boolean isLocationSupported) {
		return false;
	}
	
	public void showAds() {}
	
	
	/**
	 * Example with mAdsMaxCount 3: the first two calls raise the counter to 1 and 2, and the third
	 * reaches 3, resets it to 0 and shows. A max of 1 or less shows on every call, since the
	 * counter is at least 1 after the increment.
	 */
	public void showAdsCounter() {
		if (mShowAdsInCounterMode) {
			mAdsCounter++;
			
			if (mAdsCounter >= mAdsMaxCount) {
				mAdsCounter = 0;
				
				showAds();
			}
		}
	}
	
	public void resume() {}
	
	public void destroy() {}
	
	public void pause() {}
	
	public void backPressed() {}

	
	public int getAdsMaxCount() {
		return mAdsMaxCount;
	}

	public void setAdsMaxCount(int adsMaxCount) {
		this.mAdsMaxCount = adsMaxCount;
	}

	public AdsListener getAdsListener() {
		return mAdsListener;
	}

	public void setAdsListener(AdsListener adsListener) {
		this.mAdsListener = adsListener;
	}

	public boolean isShowAdsWhenBack() {
		return mShowAdsWhenBack;
	}

	public void setShowAdsWhenBack(boolean showAdsWhenBack) {
		this.mShowAdsWhenBack = showAdsWhenBack;
	}

	public boolean isShowAdsInCounterMode() {
		return mShowAdsInCounterMode;
	}

	public void setShowAdsInCounterMode(boolean showAdsInCounterMode) {
		this.mShowAdsInCounterMode = showAdsInCounterMode;
	}
	
}
