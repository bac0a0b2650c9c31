/*
 * Defines the rewarded video contract: an AdsListener for loaded, rewarded and closed events, plus
 * no-op defaults for setup, loading, showing and lifecycle hooks, which a network-specific
 * subclass overrides.
 */
package com.melrilin.lib.ads.video;

import android.app.Activity;

public abstract class BaseVideoAds {
	public interface AdsListener {
		public void onVideoLoaded(BaseVideoAds pTarget);
		public void onRewarded(BaseVideoAds pTarget);		
		public void onVideoClosed(BaseVideoAds pTarget);		
	}

	// Ads Listener
	protected AdsListener mAdsListener;	
	

	/**
	 * Reports failure by default, so a subclass that does not override it reads as not
	 * initialised.
	 */
	public boolean init(Activity act, String accountId, String appId, String adsUnitId, boolean isLocationSupported) {
		return false;
	}
	
	public void loadAds() {}
	
	public void showAds() {}
	
	public boolean isAdsLoaded() {
		return false;
	}
	
	public void resume() {}
	
	public void destroy() {}
	
	public void pause() {}
	
	public void backPressed() {}
	

	public AdsListener getAdsListener() {
		return mAdsListener;
	}

	public void setAdsListener(AdsListener adsListener) {
		this.mAdsListener = adsListener;
	}
	
}
