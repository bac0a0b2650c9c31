/*
 * Shows every word of the current category as one generated HTML page in a WebView, optionally
 * scrolled to a word id passed in the launching intent. onCreate wires a rewarded video, a
 * practice-test menu and the WebView, then calls updateWebView, which loads the word list once
 * into wordInfos and builds the page; onSettingChanged rebuilds it. Links in the page come back
 * through one cached EWebViewClient: word links open the translation screen, sound links are read
 * by text-to-speech, and form links show a word form dialog looked up in the same wordInfos list.
 */
package com.belvenex.toeicdaily;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrilin.lib.ads.video.BaseVideoAds;
import com.melrilin.lib.license.AppLicense;
import com.melrilin.lib.tts.TTSManager;
import com.melrilin.ui.popupmenu.ActionItem;
import com.melrilin.ui.popupmenu.QuickAction;
import com.belvenex.toeicdaily.base.ConfigManager;
import com.belvenex.toeicdaily.base.Global;
import com.belvenex.toeicdaily.lib.CatItem;
import com.belvenex.toeicdaily.lib.EWebViewClient;
import com.belvenex.toeicdaily.lib.WordInfo;

import java.util.ArrayList;
import java.util.Iterator;

public class WordInfoActivity extends BaseActivity {

	/**
	 * Words of the current category, filled on the first updateWebView call and searched by the
	 * link handlers; it may hold null entries, which every loop skips.
	 */
	private ArrayList<WordInfo> wordInfos = null;
	private WebView webView;
	private EWebViewClient webViewClient;
	private TextView textViewHeader = null;

	/**
	 * Word id to scroll to once: read from the intent extra, 0 means no scroll, and it is reset
	 * after the scroll script is injected.
	 */
	private int keywordIdToScroll = 0;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_wordinfo);

		BaseVideoAds videoAds = appInfo.getVideoAds(this);
		if (videoAds != null) {
			videoAds.setAdsListener(new com.melrilin.lib.ads.video.BaseVideoAds.AdsListener() {

				@Override
				public void onVideoLoaded(BaseVideoAds adapter) {
				}

				@Override
				public void onRewarded(BaseVideoAds adapter) {
					// A finished rewarded video sets a temporary license of 10 and then calls
					// checkLicense to re-evaluate it; nothing happens when there is no license
					// object.
					AppLicense appLicense = appInfo.getAppLicense();
					if (appLicense != null) {
						long temporaryLicense = 10;
						appLicense.setTemporaryLicense(temporaryLicense);
						checkLicense();
					}
				}

				@Override
				public void onVideoClosed(BaseVideoAds adapter) {
				}
			});
		}

		final CatItem cat = appInfo.getCurrentCategory();
		final ArrayList<Integer> typeList;
		// Without a current category, the practice types are requested for category id 0.
		int cateID = 0;
		if (cat != null) {
			cateID = cat.getId();
		}
		typeList = dataManager.getPracticeTypes(cateID);
		initToeicTestButton(typeList, new QuickAction.OnActionItemClickListener() {

			@Override
			public void onItemClick(QuickAction source, int pos, int actionId) {
				ActionItem actionItem = source.getActionItem(pos);
				Intent intent = new Intent(WordInfoActivity.this,
						ToeicTestActivity.class);
				Bundle b = new Bundle();
				// The chosen menu item's action id is mapped through getPracticeType to the test
				// type that ToeicTestActivity reads from its extras.
				b.putInt(ToeicTestActivity.TOEIC_TEST_TYPE,
						getPracticeType(actionItem.getActionId()));
				intent.putExtras(b);
				startActivity(intent);
			}

		});

		// Load word
		webView = (WebView) findViewById(R.id.idWebviewWordInfo);
		WebSettings settings = webView.getSettings();
		// JavaScript is needed because updateWebView may inject a call to scrollAnchor into the
		// page.
		settings.setJavaScriptEnabled(true); // enable JavaScript
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		// Uses the shared client from getMyWebViewClient, so the form dialog gets the same link
		// handlers.
		webView.setWebViewClient(getMyWebViewClient());

		textViewHeader = (TextView) findViewById(R.id.idTextViewHeader);

		Bundle b = null;
		if (getIntent() != null) {
			b = getIntent().getExtras();
		}
		if (b != null) {
			// getInt returns 0 when the extra is missing, which leaves scrolling off.
			keywordIdToScroll = b.getInt(ConfigManager.PREF_KEYWORD_ID);
		}

		// Must run after webView and textViewHeader are assigned, because updateWebView uses both.
		updateWebView();

		initAdsBanner((LinearLayout) findViewById(R.id.idMainLayout));

		showInterstitialAds();
	}

	/**
	 * Sets the header to the category name and loads HTML for all words into the WebView; returns
	 * without loading a page when there is no current category or the word list can't be loaded.
	 */
	protected void updateWebView() {
		final CatItem cat = appInfo.getCurrentCategory();
		if (cat == null) {
			return;
		}
		String title = cat.getName();
		textViewHeader.setText(title);

		// The list is queried only once; later rebuilds, such as after a setting change, reuse it.
		if (wordInfos == null) {
			wordInfos = dataManager.getWords(cat);
		}
		if (wordInfos == null) {
			return;
		}

		String html = "";
		WordInfo wordInfo = null;
		int index = 0;
		for (int i = 0; i < wordInfos.size(); i++) {
			wordInfo = wordInfos.get(i);
			if (wordInfo == null) {
				continue;
			}
			// Numbering counts only non-null words, so a list [a, null, b] gets indices 1 and 2.
			index++;
			wordInfo.setIndex(index);
			html += Global.getWordInfoHTML(this, appInfo.getConfigManager(),
					wordInfo, true, true);
		}
		int fontSize = appInfo.getConfigManager().getAppFontSize();
		// Wraps the word fragments in a full page sized by the app font setting.
		html = Global.getHTML(html, 0, fontSize);

		if (keywordIdToScroll > 0) {
			// Inserts a script before the closing body tag, e.g. id 42 gives
			// scrollAnchor('word_42'); if the page has no closing body tag, nothing is added.
			html = html.replace("</body>", "<script>scrollAnchor('"
					+ "word_" + keywordIdToScroll
					+ "')</script></body>");

			// Cleared so a rebuild from onSettingChanged doesn't jump back to the word.
			keywordIdToScroll = 0;
		}

		webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
	}

	/***
	 * Show word form information
	 */
	private void showWordFormDialog(String keyword) {
		// Without a loaded list or a keyword, no dialog is shown.
		if (wordInfos == null) {
			return;
		}
		if (keyword == null) {
			return;
		}

		WordInfo wordInfo = null;
		for (int i = 0; i < wordInfos.size(); i++) {
			// The first word whose keyword matches wins, null gaps skipped. If none matches,
			// wordInfo stays null and is still passed on.
			if (wordInfos.get(i) != null && keyword.equals(wordInfos.get(i).getOriginalWord().getKeyword())) {
				wordInfo = wordInfos.get(i);
				break;
			}
		}
		Global.showWordFormDialog(this, appInfo.getConfigManager(), wordInfo,
				getMyWebViewClient());
	}

	@Override
	protected void onSettingChanged() {
		updateWebView();
	}

	/**
	 * Creates the link client on the first call and returns the same instance afterwards, so
	 * onCreate and showWordFormDialog share it.
	 */
	protected EWebViewClient getMyWebViewClient() {
		if (webViewClient != null) {
			return webViewClient;
		}
		webViewClient = new EWebViewClient() {
			@Override
			public void onWordLink(String keyword) {

				// Only keywords of the form '*<id>' are handled, e.g. '*17' looks up the word
				// whose original word id is 17; other links are ignored.
				if (keyword.length() <= 0 || keyword.charAt(0) != '*') {
					return;
				}

				int wordId = Integer.parseInt(keyword.substring(1));
				if (wordInfos == null) {
					return;
				}

				WordInfo wordInfo = null;
				for (Iterator iterator = wordInfos.iterator(); iterator
						.hasNext();) {
					WordInfo item = (WordInfo) iterator.next();
					if (item != null && item.getOriginalWord().getId() == wordId) {
						wordInfo = item;
						break;
					}
				}
				if (wordInfo == null) {
					return;
				}

				// Hands the found word to the translation screen through appInfo, clearing any
				// practice item set earlier.
				appInfo.setWordInfoTranslation(wordInfo);
				appInfo.setPracticeInfoTranslation(null);
				startTranslationActivity();
			}

			@Override
			public void onSoundLink(String text) {
				// Read sound
				TTSManager ttsManager = appInfo.getTTSManager();
				// The volume is updated before each read.
				appInfo.updateTTSVolume();
				ttsManager.readText(text);
			}

			@Override
			public void onFormLink(String word) {
				showWordFormDialog(word);
			}
		};
		return webViewClient;
	}
}
