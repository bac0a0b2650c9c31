/*
 * Routes link clicks from the base web view client to three abstract callbacks, for words, sounds
 * and forms, that subclasses implement.
 */
package com.belvenex.toeicdaily.lib;

import android.webkit.WebView;

import com.melrilin.lib.custom_webview.MyWebViewClient;

public abstract class EWebViewClient extends MyWebViewClient {
	public abstract void onWordLink(String href);
	public abstract void onSoundLink(String href);
	public abstract void onFormLink(String href);
	
	@Override
	public void onTextLink(String href) {
		//text link is a word link in dictionary
		onWordLink(href);
	}
	
	@Override
	public void onReceivedError(WebView view, int errorCode,
			String description, String failingUrl) {
		super.onReceivedError(view, errorCode, description, failingUrl);
	}
	
	/**
	 * A '@' marker goes to onSoundLink and '$' to onFormLink; any other marker is ignored.
	 */
	@Override
	public void onSpecialLink(char ch, String href){
		if (ch == '@') {
			//this is sound link
			onSoundLink(href);
		} else if (ch == '$') {
			onFormLink(href);
		}
	}
}
