package com.melrilin.lib.custom_webview;

import android.os.Build;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.melrilin.lib.applib.AppUtils;

import java.net.URLDecoder;

public class MyWebViewClient extends WebViewClient {
	protected static final String SPECIAL_CHARS = "@#$"; // SPECIAL CHARS
	private static String APP_SCHEME = "melrilin:";

	@Override
	public boolean shouldOverrideUrlLoading(WebView webView, String theUrl) {
		// Null or empty URLs fall back to the WebView's default handling.
		if (theUrl == null || theUrl.length() == 0) {
			return false;
		}

		
		/**
		 * URL Decode, but for a web address, whose encoded characters and plus signs must stay
		 */
		if (!theUrl.toLowerCase().matches("(?s)(" + APP_SCHEME + ")?https?://.*")) {
			try { theUrl = URLDecoder.decode(theUrl, "UTF-8"); } catch(Exception ex){}
		}
		
		/**
		 * Truncate the APP_SCHEME flag if needed
		 */
		if (theUrl.toLowerCase().startsWith(APP_SCHEME)) {
			// Matching ignores case, removing the prefix standardLink adds.
			theUrl = theUrl.substring(APP_SCHEME.length());
		}
		
		/**
		 * Process HTTP URLs
		 */
		if (theUrl.toLowerCase().startsWith("http://") || 
			theUrl.toLowerCase().startsWith("https://")) {
			// If onWebLink declines, the link opens via AppUtils; the WebView never loads http(s)
			// itself.
			if (!onWebLink(theUrl)) {
				AppUtils.viewLink(webView.getContext(), theUrl);
			}
			return true; // HTTP url will always be processed.
		}

		/**
		 * Process with special links, starts with SPECIAL_CHARS
		 */
		if (theUrl.length() > 0 && SPECIAL_CHARS.indexOf(theUrl.charAt(0)) >= 0) {
			// The first character picks the type: "#top" gives onSpecialLink('#', "top").
			this.onSpecialLink(theUrl.charAt(0), theUrl.substring(1));
			return true;
		}
		
		/**
		 * Process text link
		 */
		this.onTextLink(theUrl);
		return true;
	}
	
	public void onTextLink(String theLink) {
		
	}
	
	public void onSpecialLink(char theType, String theUrl) {
		
	}

	public boolean onWebLink(String theUrl) {
		return false; // Not process
	}
	
	/**
	 * Only "href=" or "HREF=" directly before a quote gets the scheme prefix.
	 */
	public static final String standardLink(String theContent) {
		if (AppUtils.getSdkVersion() >= Build.VERSION_CODES.KITKAT) {
			/*
			 * In android 4.4, we need to standard the link with the scheme
			 * before using
			 */
			theContent = theContent.replaceAll("href=\"","href=\"" + APP_SCHEME);
			theContent = theContent.replaceAll("href=\'",	"href='" + APP_SCHEME);
			theContent = theContent.replaceAll("HREF=\"", "HREF=\"" + APP_SCHEME);
			theContent = theContent.replaceAll("HREF=\'", "HREF='" + APP_SCHEME);
		}
		return theContent;
	}
}
