/*
 * Describes one in-house ad for another app: its text, weight and priority, plus the package and
 * activity to launch. The package name drives both isAppInstalled and openTOEICApp through
 * AppUtils. Like AdsInfo, the ad is written by toString as $-joined name:value parts and rebuilt
 * by fromString. MyAdsSetting uses these strings to persist the list joined with #.
 */
package com.melrilin.lib.ads.base;

import android.content.Context;

import com.melrilin.lib.applib.AppUtils;
import com.melrilin.lib.applib.LogUtils;

public class MyAdsInfo {
	private String title;
	private String description;
	private int ratio;
	private boolean highPriority;
	private String appName;
	private String packageName;
	private String mainActivity;
	
	/**
	 * ratio defaults to 1 and highPriority to false. The string fields stay null until they are
	 * set or parsed.
	 */
	public MyAdsInfo() {
		highPriority = false;
		ratio = 1;
	}

	public int getRatio() {
		return ratio;
	}

	public void setRatio(int ratio) {
		this.ratio = ratio;
	}
	
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public boolean isHighPriority() {
		return highPriority;
	}

	public void setHighPriority(boolean highPriority) {
		this.highPriority = highPriority;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getMainActivity() {
		return mainActivity;
	}

	public void setMainActivity(String mainActivity) {
		this.mainActivity = mainActivity;
	}

	/** Return true if app for ads is installed */
	public boolean isAppInstalled(Context context) {
		return AppUtils.isAppInstalled(context, packageName);
	}
	
	/** Open app */
	public boolean openTOEICApp(Context context) {
		return AppUtils.openApp(context, packageName, mainActivity);
	}

	/**
	 * The output always has seven parts, so fromString accepts it. title and description must not
	 * contain $, # or a colon, or they will be split or cut off when read back.
	 */
	public String toString() {
		String ret = "";
		ret += "appName:" + appName;
		ret += "$packageName:" + packageName;
		ret += "$mainActivity:" + mainActivity;
		ret += "$ratio:" + ratio;
		ret += "$highPriority:" + highPriority;
		ret += "$title:" + title;
		ret += "$description:" + description;
		return ret;
	}
	
	public static MyAdsInfo fromString(String adsInfoStr) {
		MyAdsInfo ret = null;
		if (adsInfoStr != null) {
			String[] arrAdsInfos = adsInfoStr.split("\\$");
			// Needs at least three $-separated parts, otherwise it returns null.
			if (arrAdsInfos.length > 2) {
				ret = new MyAdsInfo();
				for (int i = 0; i < arrAdsInfos.length; i++) {
					String[] vv = arrAdsInfos[i].split(":");
					if (vv.length > 1) {
						// A bad ratio such as ratio:x is logged and leaves the default of 1, while
						// the other parts are still read. Unknown names are skipped.
						try {
							if ("appName".equals(vv[0])) {
								ret.setAppName(vv[1]);
							} else if ("packageName".equals(vv[0])) {
								ret.setPackageName(vv[1]);
	        				} else if ("mainActivity".equals(vv[0])) {
	        					ret.setMainActivity(vv[1]);
							} else if ("ratio".equals(vv[0])) {
								ret.setRatio(Integer.parseInt(vv[1]));
							} else if ("highPriority".equals(vv[0])) {
								ret.setHighPriority(Boolean.parseBoolean(vv[1]));
							} else if ("title".equals(vv[0])) {
								ret.setTitle(vv[1]);
							} else if ("description".equals(vv[0])) {
								ret.setDescription(vv[1]);
							}
						} catch (Exception e) {
							LogUtils.logInfo("Unable to parse to MyAdsSetting", e);
						}
					}
				}
			}
		}
		return ret;
	}
}
