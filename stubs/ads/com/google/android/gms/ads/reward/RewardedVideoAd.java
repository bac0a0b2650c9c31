// Stand-in for the Google Mobile Ads SDK class of this name: ads are not rebuilt.
// A rewarded video never loads or rewards by itself (its reward is the app's trial licence);
// only a test's own call to loadForTest() / rewardForTest() does.
package com.google.android.gms.ads.reward;

import com.google.android.gms.ads.AdRequest;

public final class RewardedVideoAd {
	private RewardedVideoAdListener mListener;
	private boolean mLoaded = false;

	public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
		mListener = listener;
	}

	public void loadAd(String adUnitId, AdRequest request) {
	}

	public boolean isLoaded() {
		return mLoaded;
	}

	public void show() {
		mLoaded = false;
	}

	/** Test only: marks the video loaded and tells the listener. */
	public void loadForTest() {
		mLoaded = true;
		if (mListener != null)
			mListener.onRewardedVideoAdLoaded();
	}

	/** Test only: tells the listener the user earned the reward. */
	public void rewardForTest() {
		if (mListener != null)
			mListener.onRewarded(new RewardItem() {
			});
	}
}
