/*
 * Wraps the Google Mobile Ads rewarded video instance behind BaseVideoAds. init starts the SDK
 * with the app id, takes the rewarded instance, routes only the reward event to the shared
 * AdsListener, and requests the first video with the stored unit id. showAds plays a loaded video
 * and then requests another; isAdsLoaded lets callers check first. destroy clears the reference,
 * so the other methods become no-ops.
 */
package com.melrilin.lib.ads.video;

import android.app.Activity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.melrilin.lib.applib.LogUtils;

public class AdmobVideoAds extends BaseVideoAds {
	// Admob Rewarded Video Ads
	private RewardedVideoAd mVideoAds;
	
	// Ads Unit Id
	private String mAdsUnitId;
		
	public boolean init(Activity act, String accountId, String appId, String adsUnitId, boolean isLocationSupported) {
		// Kept because each loadAd call on the rewarded instance takes the unit id, unlike the
		// interstitial, whose unit is set once.
		mAdsUnitId = adsUnitId;
		
		// Initialize the Mobile Ads SDK with the app id
		MobileAds.initialize(act, appId);
		
		// Rewarded video ad.
		mVideoAds = MobileAds.getRewardedVideoAdInstance(act);
		
		// onVideoLoaded and onVideoClosed are never fired from here, and load failures are only
		// logged, so listeners hear only about rewards.
		mVideoAds.setRewardedVideoAdListener(new RewardedVideoAdListener() {
			
		    public void onRewarded(RewardItem reward) {
				if (mAdsListener != null) {
					mAdsListener.onRewarded(AdmobVideoAds.this);
				}
		    }

		    public void onRewardedVideoAdLeftApplication() {
		    }

		    public void onRewardedVideoAdClosed() {
		    }

		    public void onRewardedVideoAdFailedToLoad(int errorCode) {
				LogUtils.logError("Unable to load rewarded video (" + errorCode + ")");
		    }

		    public void onRewardedVideoAdLoaded() {
		    }

		    public void onRewardedVideoAdOpened() {
		    }

		    public void onRewardedVideoStarted() {
		    }
		});		
		
		// Load first ads
		loadAds();
		
		// accountId and isLocationSupported are not used.
		return mVideoAds != null;
	}
	

	public void showAds() {
		if (mVideoAds != null) {
			if (mVideoAds.isLoaded()) {
				mVideoAds.show();
			}
			
			// Reload ads
			loadAds();
		}
	}

	
	/**
	 * Gives false before init or after destroy instead of calling into a null instance.
	 */
	public boolean isAdsLoaded() {
		boolean ret = false;
		
		if (mVideoAds != null) {
			ret = mVideoAds.isLoaded();
		}
		
		return ret;
	}
	

	public void destroy() {
		if (mVideoAds != null) {
			mVideoAds = null;
		}
	}
	
	
	public void loadAds() {
		if (mVideoAds != null) {
			// Load Ads Request
			AdRequest adRequest = new AdRequest.Builder()
					.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
					.build();
			try {
				mVideoAds.loadAd(mAdsUnitId, adRequest);
			} catch (Exception e) {
				LogUtils.logError("Unable to load Admob Video Ads", e);
			}
		}
	}
	
}
