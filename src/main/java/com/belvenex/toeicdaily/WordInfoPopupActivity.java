/*
 * Shows a single word, chosen by the KEYWORD_ID extra, in a title-less WebView window, and closes
 * itself when no word has that id. onCreate sets up a link client in which only sound links do
 * anything, reading their text by text-to-speech. It then calls updateData, which fetches the word
 * from the data manager, wraps its HTML with the app font size and loads it.
 */
package com.belvenex.toeicdaily;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.melrilin.lib.tts.TTSManager;
import com.belvenex.toeicdaily.base.ConfigManager;
import com.belvenex.toeicdaily.base.Global;
import com.belvenex.toeicdaily.lib.DataManager;
import com.belvenex.toeicdaily.lib.EWebViewClient;
import com.belvenex.toeicdaily.lib.WordInfo;

public class WordInfoPopupActivity extends BaseActivity {

	/**
	 * Extra key for the id of the word this activity shows.
	 */
	public static final String KEYWORD_ID = "KeywordID";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Requested before setContentView, as Android requires for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_worddialog);

		WebView webView = (WebView) findViewById(R.id.idWebviewWordInfo);
		webView.setWebViewClient(new EWebViewClient() {
			@Override
			public void onWordLink(String word) {
				// nothing
			}

			@Override
			public void onSoundLink(String text) {
				TTSManager ttsManager = appInfo.getTTSManager();
				appInfo.updateTTSVolume();
				ttsManager.readText(text);
			}

			@Override
			public void onFormLink(String word) {
				// nothing
			}
		});

		// Init tts
		appInfo.getTTSManager().init(this, null);

		final LinearLayout mainLayout = ((LinearLayout) findViewById(R.id.idMainLayout));

		int kwID = 0;
		final Intent i = getIntent();
		if (i != null) {
			Bundle bundle = i.getExtras();
			if (bundle != null) {
				// A missing extra leaves kwID at 0.
				kwID = bundle.getInt(KEYWORD_ID);
			}
		}
		// The banner is set up only when the word loaded; otherwise the activity finishes.
		if (!updateData(kwID)) {
			finish();
		} else {
			initAdsBanner(mainLayout);
		}

		showInterstitialAdsCounter();
	}

	@Override
	protected void onSettingChanged() {
	}

	/**
	 * Returns false, loading nothing, when the data manager has no word for kwID.
	 */
	private boolean updateData(int kwID) {
		final DataManager dataManager = appInfo.getDataManager();
		final ConfigManager configManager = appInfo.getConfigManager();
		WordInfo wordInfo = dataManager.getWord(kwID);
		if (wordInfo == null)
			return false;

		String html = Global.getWordInfoHTML(this, configManager, wordInfo,
				false, false);
		int fontSize = appInfo.getConfigManager().getAppFontSize();
		html = Global.getHTML(html, 0, fontSize);

		WebView webView = (WebView) findViewById(R.id.idWebviewWordInfo);
		webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
		return true;
	}

}
