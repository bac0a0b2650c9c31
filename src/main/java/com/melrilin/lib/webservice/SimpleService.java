/*
 * Queries a plain HTTP endpoint, taken from the string resource service_simple_link, about
 * license, point bonus and level unlock state, and reports updates back. Each public method builds
 * a URL with getLink, downloads the body through HttpDownloader and splits it on '|'. A first
 * field of "0" means success, and the fields that follow carry the payload. Check methods parse a
 * value from those fields; update methods return only whether the first field was "0". A failed
 * download gives null, false or 0, the same as a refusal.
 */
package com.melrilin.lib.webservice;

import android.content.Context;

import com.melrilin.lib.R;
import com.melrilin.lib.applib.AppUtils;
import com.melrilin.lib.applib.DeviceInfo;
import com.melrilin.lib.applib.HttpDownloader;
import com.melrilin.lib.license.LicenseInfo;

import java.io.ByteArrayOutputStream;
import java.net.URLEncoder;
import java.util.Date;

public class SimpleService {
	/**
	 * A regex for a literal '|', since String.split takes a pattern; an unescaped '|' would split
	 * between every character.
	 */
	private final static String SEPERATOR = "\\|";
	
	/**
	 * Returns null on a failed download, a non-zero code, fewer than four fields or any exception
	 * while parsing. It returns an empty LicenseInfo when the server reports no license or the
	 * start date does not parse, and a filled one otherwise. Example: "0|x|true|<start>" has no
	 * fifth field, so the end time comes from AppUtils.getLastCenturyDate.
	 */
	public static LicenseInfo checkLicense(Context context) {
		LicenseInfo la = null;
		String link = getLink(context, "license", "check");
		HttpDownloader downloader = new HttpDownloader();
		ByteArrayOutputStream bos = downloader.downloadData(link, null);
		if (bos != null) {
			String data = new String(bos.toByteArray());
			try {
				bos.close();
			} catch (Exception ex) {
			}
				
			String[] items = data.split(SEPERATOR);
			// items[0] always exists because split returns at least one element, even for an empty
			// body.
			if ("0".equals(items[0]) && items.length >= 4) { 
				// OK
				try {
					// parseBoolean never throws; anything other than "true", ignoring case, counts
					// as unlicensed.
					boolean isLicensed = Boolean.parseBoolean(items[2]);
					if (isLicensed) {
						Date startDate = AppUtils.strToDay(items[3]);
						Date endDate = null;
						if (items.length >= 5) {
							endDate = AppUtils.strToDay(items[4]);
						}
						if (startDate != null) {
							la = new LicenseInfo();
							// The order and product IDs are built locally from the package name,
							// not read from the response.
							la.setOrderId("melrilin_" + context.getPackageName() + "_order");
							la.setPackageName(context.getPackageName());
							la.setProductId("melrilin_" + context.getPackageName() + "_id");
							la.setStartTime(startDate.getTime());
							if (endDate != null) {
								la.setEndTime(endDate.getTime());
							} else {
								la.setEndTime(AppUtils.getLastCenturyDate().getTime());
							}
							// The device ID is stored as the developer payload.
							la.setDeveloperPayload(DeviceInfo.getDeviceId(context));
						} else {
							la = createInvalidLicenseInfo();
						}
					} else {
						la = createInvalidLicenseInfo();
					}
				} catch (Exception ex) {
					la = null;
				}
			} else {
				// Error
				la = null;
			}
		}
		return la;
	}
	
	/**
	 * Reports the license update and returns true only when the reply's first field is "0"; any
	 * other fields are ignored.
	 */
	public static boolean updateLicenseStatus(Context context) {
		boolean ret = false;
		String link = getLink(context, "license", "update");
		HttpDownloader downloader = new HttpDownloader();
		ByteArrayOutputStream bos = downloader.downloadData(link, null);
		if (bos != null) {
			String data = new String(bos.toByteArray());
			String[] items = data.split(SEPERATOR);
			if ("0".equals(items[0])) {
				ret = true;
			}
			
			try {
				bos.close();
			} catch (Exception ex) {
			}
		}
		return ret;
	}
	
	/**
	 * Returns the integer in the third field, e.g. "0|x|25" gives 25. A failed download, short
	 * reply or non-numeric value gives 0, the same as no bonus.
	 */
	public static int getTipPointBonus(Context context) {
		int ret = 0;
		String link = getLink(context, "point_bonus", "check");
		HttpDownloader downloader = new HttpDownloader();
		ByteArrayOutputStream bos = downloader.downloadData(link, null);
		if (bos != null) {
			String data = new String(bos.toByteArray());
			String[] items = data.split(SEPERATOR);
			if ("0".equals(items[0]) && items.length >= 3) {
				try {
					ret = Integer.parseInt(items[2]);
				} catch (Exception ex) {
					ret = 0;
				}
			}
		}
		return ret;
	}
	
	public static boolean updateTipPointStatus(Context context) {
		boolean ret = false;
		String link = getLink(context, "point_bonus", "update");
		HttpDownloader downloader = new HttpDownloader();
		ByteArrayOutputStream bos = downloader.downloadData(link, null);
		if (bos != null) {
			String data = new String(bos.toByteArray());
			String[] items = data.split(SEPERATOR);
			if ("0".equals(items[0])) {
				ret = true;
			}
			
			try {
				bos.close();
			} catch (Exception ex) {
			}
		}
		return ret;
	}
	
	/**
	 * Same reply layout and fallbacks as getTipPointBonus.
	 */
	public static int getLevelUnlock(Context context) {
		int ret = 0;
		String link = getLink(context, "level_unlock", "check");
		HttpDownloader downloader = new HttpDownloader();
		ByteArrayOutputStream bos = downloader.downloadData(link, null);
		if (bos != null) {
			String data = new String(bos.toByteArray());
			String[] items = data.split(SEPERATOR);
			if ("0".equals(items[0]) && items.length >= 3) {
				try {
					ret = Integer.parseInt(items[2]);
				} catch (Exception ex) {
					ret = 0;
				}
			} else {
				try {
					bos.close();
				} catch (Exception ex) {
				}
			}
		}
		return ret;
	}
	
	public static boolean updateLevelUnlock(Context context) {
		boolean ret = false;
		String link = getLink(context, "level_unlock", "update");
		HttpDownloader downloader = new HttpDownloader();
		ByteArrayOutputStream bos = downloader.downloadData(link, null);
		if (bos != null) {
			String data = new String(bos.toByteArray());
			String[] items = data.split(SEPERATOR);
			if ("0".equals(items[0])) {
				ret = true;
			}
			
			try {
				bos.close();
			} catch (Exception ex) {
			}
		}
		return ret;
	}
	
	/**
	 * Appends a query string of function, sub-function, device ID, package name, os=ANDROID, OS
	 * version and device name; only the device name is URL-encoded. If building the parameters
	 * throws, params stays empty and the URL ends with a bare '?'.
	 */
	private static String getLink(Context context, String functionInfo, String subFunctionInfo) {
		String link = context.getString(R.string.service_simple_link);
		String params = "";
		try {
			params = 
					"fc="+functionInfo+
					"&sfc="+subFunctionInfo+
					"&devid="+DeviceInfo.getDeviceId(context)+
					"&appid="+context.getPackageName()+
					"&os=ANDROID"+
					"&osv="+AppUtils.getOsVersion()+
					"&devname="+URLEncoder.encode(DeviceInfo.getDeviceName());
		} catch (Exception ex) {
		}
		link += "?" + params;
		return link;
	}
	
	/**
	 * An empty LicenseInfo stands for a definite "not licensed", unlike null, which checkLicense
	 * returns when the check itself failed.
	 */
	private static LicenseInfo createInvalidLicenseInfo() {
		return new LicenseInfo();
	}
}
