/*
 * Runs as a started, unbound service that speaks the keyword from each start intent through a
 * TTSManager it keeps between starts. The manager is built lazily and rebuilt when a different
 * language arrives. The first keyword is spoken from the init callback, and later ones are spoken
 * directly after stopping current speech.
 */
package com.melrilin.lib.tts;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public class TTSLiteService extends Service {
	public static final String KEYWORD_NAME = "Keyword";
	public static final String LANGUAGE_NAME = "Language";

	private TTSManager mTtsManager;
	private String mOldLanguage = null;
	
	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String keyword = null;
		String language = null;
		if (intent != null) {
			Bundle bundleInf = intent.getExtras();
			if (bundleInf != null) {
				keyword = bundleInf.getString(KEYWORD_NAME);
				language = bundleInf.getString(LANGUAGE_NAME);
			}
		}
		
		// Read the keyword, recreating the TTS manager when the language changes
		if(keyword != null) {
			// The comparison ignores case, and mOldLanguage starts null, so the first non-null
			// language forces a rebuild; a null language keeps any existing manager.
			if(language != null && !language.equalsIgnoreCase(mOldLanguage)) {
				destroyTTSManager();
			}
			
			if(mTtsManager == null) {
				final String ttsKeyword = keyword;
				initTTSManager(language, new TTSManager.TTSManagerListener() {
					
					@Override
					public void onTTSResult(int statusCode) {
						// The callback fires later for every status. The null check covers a
						// manager destroyed in between, and after a not-installed result the
						// engine is already closed, so readText returns false.
						if(mTtsManager != null) {
							mTtsManager.readText(ttsKeyword);
						}
					}
				});
			} else {
				mTtsManager.stopReadText();
				mTtsManager.readText(keyword);
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		destroyTTSManager();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	private void initTTSManager(String language, TTSManager.TTSManagerListener listener) {
		destroyTTSManager();
		if(mTtsManager == null) {
			mTtsManager = new TTSManager(language);
			
			mOldLanguage = language;
			
			mTtsManager.init(getApplicationContext(), listener);
		}
	}

	private void destroyTTSManager() {
		if(mTtsManager != null) {
			mTtsManager.close();
			mTtsManager = null;
		}
	}
	
}
