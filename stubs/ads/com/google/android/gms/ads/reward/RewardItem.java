// Stand-in for the Google Mobile Ads SDK class of this name: ads are not rebuilt.
package com.google.android.gms.ads.reward;

public interface RewardItem {
}
