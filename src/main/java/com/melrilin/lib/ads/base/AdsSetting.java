/*
 * Stores lists of AdsInfo in the app's default SharedPreferences, one string per ad type (banner,
 * interstitial or video), plus a separate integer count for each type. Each entry is written with
 * AdsInfo.toString and the entries are joined with #. getAdsInfos splits the string on # and
 * parses each piece with AdsInfo.fromString, optionally keeping only one network.
 */
package com.melrilin.lib.ads.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.List;

public class AdsSetting {
	public static final int TYPE_ADS_BANNER = 0;
	public static final int TYPE_ADS_INTERSTITIAL = 1;
	public static final int TYPE_ADS_VIDEO = 2;
	/**
	 * Indexed by the TYPE_ADS_ constants, so its order must match their values 0, 1 and 2.
	 */
	private static final String TYPE_ADS_KEYS[] = {"banner_ads", "interstitial_ads", "video_ads"};

	/**
	 * An empty list stores an empty string. commit() writes synchronously, but its result is not
	 * passed on and the method returns true.
	 */
	public static boolean saveAdsInfos(Context context, int adsType, List<AdsInfo> adsInfos) {
		String value = "";
		for (AdsInfo adsInfo : adsInfos) {
			if (value.length() > 0) {
				value += "#";
			}
			value += adsInfo.toString();
		}

		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(getAdsSettingKey(context, adsType), value);
		editor.commit();
		return true;
	}
	
	/**
	 * Writes an empty string instead of removing the key, so a later getAdsInfos returns an empty
	 * list rather than null.
	 */
	public static boolean clearAdsInfos(Context context, int adsType) {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(getAdsSettingKey(context, adsType), "");
		editor.commit();
		return true;
	}

	/** Get ads info of specific ads network */
	public static List<AdsInfo> getAdsInfos(Context context, int adsType, int adsNetwork) {
		// Stays null only when nothing was ever saved for this type.
		List<AdsInfo> ret = null;
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		String value = sharedPreferences.getString(getAdsSettingKey(context, adsType), null);
		if (value != null) {
			ret = new ArrayList<AdsInfo>();
			String[] arrAdsStr = value.split("#");
			for (int i = 0; i < arrAdsStr.length; i++) {
				AdsInfo adsInfo = AdsInfo.fromString(arrAdsStr[i]);
				// Entries that fromString rejects with null are dropped, such as the single empty
				// piece left by a cleared value.
				if (adsInfo != null) ret.add(adsInfo);
			}
		}
		// Get info of a specific ads network
		if (adsNetwork != AdsInfo.NET_ADS_SUPPORT && ret != null) {
			List<AdsInfo> tmp = ret;
			ret = new ArrayList<AdsInfo>();
			for (AdsInfo ads : tmp) {
				if (ads.getNetType() == adsNetwork) {
					ret.add(ads);
				}
			}
			return ret;
		}
		return ret;
	}

	/**
	 * Save ads count that indicate the first ads that will be shown 
	 */
	public static boolean saveAdsCount(Context context, int adsType, int value) {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putInt(getAdsSettingCountKey(context, adsType), value);
		editor.commit();
		return true;
	}

	/** Get ads count info */
	public static int getAdsCount(Context context, int adsType) {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		// Returns 0 when no count was ever saved.
		return sharedPreferences.getInt(getAdsSettingCountKey(context, adsType), 0);
	}

	/** Return shared preference key */
	private static String getAdsSettingKey(Context context, int adsType) {
		String ret = context.getPackageName();
		// For adsType 1 and package p the key is p_interstitial_ads. An out-of-range type gives
		// just the package name.
		if (adsType >= 0 && adsType < TYPE_ADS_KEYS.length) {
			ret += "_" + TYPE_ADS_KEYS[adsType];
		}
		return ret; 
	}
	
	/** Return shared preference key */
	private static String getAdsSettingCountKey(Context context, int adsType) {
		String ret = context.getPackageName();
		if (adsType >= 0 && adsType < TYPE_ADS_KEYS.length) {
			ret += "_" + TYPE_ADS_KEYS[adsType] + "_count";
		}
		return ret; 
	}
}
