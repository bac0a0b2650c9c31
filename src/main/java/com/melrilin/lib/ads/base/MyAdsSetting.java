/*
 * Persists the in-house ad list in the default SharedPreferences under one package-prefixed key,
 * as MyAdsInfo strings joined with #. A separate integer count is kept under a second key.
 * getCurrentAdsInfo combines the two: it loads the list and uses the stored count to pick one
 * entry, so saving a new count changes which entry it returns.
 */
package com.melrilin.lib.ads.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.List;

public class MyAdsSetting{
	/**
	 * An empty list stores an empty string. The method returns true after the synchronous commit.
	 */
	public static boolean saveAdsInfos(Context context, List<MyAdsInfo> adsInfos) {
		String value = "";
		for (MyAdsInfo adsInfo : adsInfos) {
			if (value.length() > 0) {
				value += "#";
			}
			value += adsInfo.toString();
		}

		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(getMyAdsSettingKey(context), value);
		editor.commit();
		return true;
	}
	
	/**
	 * Leaves an empty string in place, so getAdsInfos then returns an empty list rather than null.
	 */
	public static boolean clearAdsInfos(Context context) {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(getMyAdsSettingKey(context), "");
		editor.commit();
		return true;
	}

	/** Get my ads info  */
	public static List<MyAdsInfo> getAdsInfos(Context context) {
		// Stays null only when the key was never written.
		List<MyAdsInfo> ret = null;
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		String value = sharedPreferences.getString(getMyAdsSettingKey(context), null);
		if (value != null) {
			ret = new ArrayList<MyAdsInfo>();
			String[] arrInfoStr = value.split("#");
			for (int i = 0; i < arrInfoStr.length; i++) {
				MyAdsInfo adsInfo = MyAdsInfo.fromString(arrInfoStr[i]);
				if (adsInfo != null) ret.add(adsInfo);
			}
			return ret;
		}
		return ret;
	}

	/**
	 * Get current my ads info 
	 */
	public static MyAdsInfo getCurrentAdsInfo(Context context) {
		MyAdsInfo ret = null;
		List<MyAdsInfo> lst = getAdsInfos(context);
		int count = getAdsCount(context);
		if (lst != null && lst.size() > 0) {
			// Picks entries round robin by count: with 3 entries and a count of 7 the index is 7 %
			// 3 = 1. The count must stay non-negative, because Java's % keeps the sign and would
			// give a negative index.
			ret = lst.get(count % lst.size());
		}
		return ret;
	}

	/**
	 * Save ads count that indicate the first ads that will be shown 
	 */
	public static boolean saveAdsCount(Context context, int value) {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putInt(getMyAdsSettingCountKey(context), value);
		editor.commit();
		return true;
	}

	/** Get ads count info */
	public static int getAdsCount(Context context) {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		// Defaults to 0, so the first entry is chosen until a count is saved.
		return sharedPreferences.getInt(getMyAdsSettingCountKey(context), 0);
	}

	/** Return shared preference key */
	private static String getMyAdsSettingKey(Context context) {
		return context.getPackageName() + "_my_ads";
	}
	
	/** Return shared preference key */
	private static String getMyAdsSettingCountKey(Context context) {
		return context.getPackageName() + "_my_ads_count";
	}
}
