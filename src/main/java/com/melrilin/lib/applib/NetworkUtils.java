/*
 * Wraps HttpDownloader for one-call string and JSON downloads, and checks whether a network
 * connection is active. Every downloadString overload creates a new HttpDownloader and passes null
 * as its last argument.
 */
package com.melrilin.lib.applib;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.Map;

import org.json.JSONObject;

/**
 * Helper class for network
 *
 */
public class NetworkUtils {
	public static String downloadString(String link) {
		HttpDownloader downloader = new HttpDownloader();
        return downloader.downloadString(link, null);
	}

	public static String downloadString(String link, String parameters) {
		HttpDownloader downloader = new HttpDownloader();
        return downloader.downloadString(link, parameters, null);
	}

	public static String downloadString(String link, Map<String, String> requestProperties, String parameters) {
		HttpDownloader downloader = new HttpDownloader();
        return downloader.downloadString(link, requestProperties, parameters, null);
	}

	/**
	 * Returns null when the download gives null or the text is not a JSON object; parse errors are
	 * logged.
	 */
	protected static JSONObject downloadJSON(String link, String parameters) {
		JSONObject ret = null;

		String data = downloadString(link, parameters);
		if (data != null) {
			try {
				ret = new JSONObject(data);
			} catch(Exception e) {
				LogUtils.logError("Unable to parse to JSON Object", e);
			}
		}

		return ret;
	}

	public static JSONObject downloadJSON(String link) {
		return downloadJSON(link, null);
	}

	public static boolean hasNetworkConnection(Context context) {
		boolean hasConnection = false;
		try {
			ConnectivityManager cMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo netInfo = cMgr.getActiveNetworkInfo();
			// Counts only the CONNECTED state. With no active network, the info is null, the call
			// on it throws, and the empty catch leaves false.
			if (netInfo.getState().toString().equals("CONNECTED"))
				hasConnection = true;
			else
				hasConnection = false;
		} catch (Exception e) { }
		return hasConnection;
	}
}
