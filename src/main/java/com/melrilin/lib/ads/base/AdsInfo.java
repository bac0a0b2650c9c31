/*
 * Holds the settings of one ad network entry and converts them to and from a single line of text.
 * toString writes each field as name:value and joins the pairs with $. fromString splits such a
 * line back into an object, which lets AdsSetting store several entries in one preference string.
 * Any field missing from the text keeps the constructor default: network ADMOB, ratio 1 and all
 * flags false.
 */
package com.melrilin.lib.ads.base;

import com.melrilin.lib.applib.LogUtils;

public class AdsInfo {
	public static final int NET_UNKNOWN = -1;
	public static final int NET_ALL = 0;
	public static final int NET_ADMOB = 1;
	public static final int NET_STARTAPP = 2;
	public static final int NET_MMEDIA = 3;
	public static final int NET_AMAZON = 4;
	public static final int NET_AIRPUSH = 5;
	/**
	 * Same value as NET_ALL. AdsSetting.getAdsInfos treats this network code as no filter and
	 * returns every entry.
	 */
	public static final int NET_ADS_SUPPORT = 0;

	private int netType;
	private int ratio;
	private String accountId;
	private String appId;
	private String adsUnitId;
	private boolean isLocationSupported;
	private boolean isShowAdsWhenBack;
	private boolean isShowAdsInCounterMode;

	public AdsInfo() {
		netType = NET_ADMOB;
		ratio = 1;
		isLocationSupported = false;
    	isShowAdsWhenBack = false;
    	isShowAdsInCounterMode = false;
	}

	public int getNetType() {
		return netType;
	}

	public void setNetType(int netType) {
		this.netType = netType;
	}

	/**
	 * The name is matched ignoring case, so admob and AdMob both give NET_ADMOB. Any other name
	 * sets NET_UNKNOWN instead of keeping the previous value. The argument must not be null,
	 * because toUpperCase is called on it.
	 */
	public void setNetTypeStr(String strNetType) {
		String str = strNetType.toUpperCase();
		netType = NET_UNKNOWN;
		if ("AMAZON".equals(str)) {
			netType = NET_AMAZON;
		} else if ("MMEDIA".equals(str)) {
			netType = NET_MMEDIA;
		} else if ("STARTAPP".equals(str)) {
			netType = NET_STARTAPP;
		} else if ("ADMOB".equals(str)) {
			netType = NET_ADMOB;
		} else if ("AIRPUSH".equals(str)) {
			netType = NET_AIRPUSH;
		}
	}
	
	public int getRatio() {
		return ratio;
	}

	public void setRatio(int ratio) {
		this.ratio = ratio;
	}

	public String getAccountId() {
		return accountId;
	}

	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getAdsUnitId() {
		return adsUnitId;
	}

	public void setAdsUnitId(String adsUnitId) {
		this.adsUnitId = adsUnitId;
	}

	public boolean isLocationSupported() {
		return isLocationSupported;
	}

	public void setLocationSupported(boolean isLocationSupported) {
		this.isLocationSupported = isLocationSupported;
	}

	public boolean isShowAdsWhenBack() {
		return isShowAdsWhenBack;
	}

	public void setShowAdsWhenBack(boolean isShowAdsWhenBack) {
		this.isShowAdsWhenBack = isShowAdsWhenBack;
	}

	public boolean isShowAdsInCounterMode() {
		return isShowAdsInCounterMode;
	}

	public void setShowAdsInCounterMode(boolean isShowAdsInCounterMode) {
		this.isShowAdsInCounterMode = isShowAdsInCounterMode;
	}

	/**
	 * The output always has eight $-separated parts, which is enough for fromString since it needs
	 * at least three. A value must not contain $ or #, the list separator used by AdsSetting, or
	 * the line will split wrongly when read back.
	 */
	public String toString() {
		String ret = "";
		ret += "netType:" + netType;
		ret += "$ratio:" + ratio;
		ret += "$accountId:" + accountId;
		ret += "$appId:" + appId;
		ret += "$adsUnitId:" + adsUnitId;
		ret += "$isLocationSupported:" + isLocationSupported;
    	ret += "$isShowAdsWhenBack:" + isShowAdsWhenBack;
    	ret += "$isShowAdsInCounterMode:" + isShowAdsInCounterMode;
		return ret;
	}
	
	public static AdsInfo fromString(String adsInfoStr) {
		AdsInfo ret = null;
		if (adsInfoStr != null) {
			// split takes a regex, so the $ has to be escaped.
			String[] arrAdsSettings = adsInfoStr.split("\\$");
			// Fewer than three parts returns null, so netType:1$ratio:2 is rejected.
			if (arrAdsSettings.length > 2) {
				ret = new AdsInfo();
				for (int i = 0; i < arrAdsSettings.length; i++) {
					// Only vv[1] is kept, so a:b:c yields b. An empty value such as appId: splits
					// into one part and is skipped, which leaves the default in place.
					String[] vv = arrAdsSettings[i].split(":");
					if (vv.length > 1) {
						// A bad number such as ratio:abc is logged, and only that field keeps its
						// default while the later parts are still read. Unknown names are ignored.
						try {
							if ("netType".equals(vv[0])) {
								ret.setNetType(Integer.parseInt(vv[1]));
							} else if ("ratio".equals(vv[0])) {
								ret.setRatio(Integer.parseInt(vv[1]));
							} else if ("accountId".equals(vv[0])) {
								ret.setAccountId(vv[1]);
							} else if ("appId".equals(vv[0])) {
								ret.setAppId(vv[1]);
							} else if ("adsUnitId".equals(vv[0])) {
								ret.setAdsUnitId(vv[1]);
							} else if ("isLocationSupported".equals(vv[0])) {
								ret.setLocationSupported(Boolean.parseBoolean(vv[1]));
							} else if ("isShowAdsWhenBack".equals(vv[0])) {
	        					ret.setShowAdsWhenBack(Boolean.parseBoolean(vv[1]));
	        				} else if ("isShowAdsInCounterMode".equals(vv[0])) {
	        					ret.setShowAdsInCounterMode(Boolean.parseBoolean(vv[1]));
	        				}
						} catch (Exception e) {
							LogUtils.logInfo("Unable to parse to AdsSetting", e);
						}
					}
				}
			}
		}
		return ret;
	}
}
