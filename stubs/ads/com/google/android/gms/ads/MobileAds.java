// Stand-in for the Google Mobile Ads SDK class of this name: ads are not rebuilt.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;

public final class MobileAds {
	private static RewardedVideoAd sRewardedVideoAd;

	private MobileAds() {
	}

	public static void initialize(Context context, String appId) {
	}

	/**
	 * One shared instance, so a test can reach the one the app uses.
	 */
	public static synchronized RewardedVideoAd getRewardedVideoAdInstance(Context context) {
		if (sRewardedVideoAd == null)
			sRewardedVideoAd = new RewardedVideoAd();
		return sRewardedVideoAd;
	}
}
