/*
 * Shows an English word entry or practice passage translated into a language picked from a
 * spinner, and renders the result as HTML in a WebView. onCreate fills the spinner from the
 * configured engine's supported languages and picks up the WordInfo or PracticePartInfo handed
 * over through appInfo. It then calls translate(), which also runs again whenever a different
 * language is chosen. translate() starts a TranslateTextTask, which looks in the word cache keyed
 * by data ID and language code, calls the translation engine on a miss, stores the result and
 * builds the page on the UI thread. A translation counter in ConfigManager and the license state
 * decide whether a notice or a limit page is shown, and buttons in the generated HTML call back
 * into TranslationJavascriptInterface under the name mTranslation.
 */
package com.belvenex.toeicdaily;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.melrilin.lib.applib.AppUtils;
import com.melrilin.lib.applib.NetworkUtils;
import com.melrilin.lib.translation.Translation;
import com.melrilin.lib.translation.TranslationEngine;
import com.melrilin.lib.translation.TranslationLanguage;
import com.melrilin.ui.BaseAppInfo;
import com.melrilin.ui.custom_ui.GUIUtils;
import com.belvenex.toeicdaily.base.ConfigManager;
import com.belvenex.toeicdaily.base.Global;
import com.belvenex.toeicdaily.lib.DBCacheWordEngine;
import com.belvenex.toeicdaily.lib.ExampleItem;
import com.belvenex.toeicdaily.lib.PracticePartInfo;
import com.belvenex.toeicdaily.lib.WordInfo;
import com.belvenex.toeicdaily.lib.WordItem;

import java.util.ArrayList;
import java.util.List;

public class TranslationActivity extends BaseActivity {
	/**
	 * Cap used only when mTranslationLimit is set and the app has no license; the remaining count
	 * is this minus the stored counter, e.g. 20 - 15 = 5.
	 */
	private static final int TRANSLATION_FREE_MAX_PER_DAY = 20;
	/**
	 * Static, so the engine key is fetched by the first task that passes the network check in the
	 * process and skipped by every later task and activity instance.
	 */
	private static boolean isLoadKeyFromServer = false;
	
    private Spinner mSpinnerLanguage;
    private ArrayAdapter<String> languageAdapter;
    
    private WebView mWebView;
    private WordInfo mWordInfo;
    private PracticePartInfo mPracticeInfo;
    private DBCacheWordEngine mCacheWordManager;
    
    /**
     * When false, getTranslationRemainCount returns 999999 and neither the notice nor the limit
     * page adds any text.
     */
    private boolean mTranslationLimit = false;
    /**
     * Shared by onCreate, the JavaScript interface and the background task for language lists, key
     * loading, translation and website links.
     */
    private Translation mTranslation = new Translation();
	
    @SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_translation);
		
		mCacheWordManager = appInfo.getCacheWordManager();
	    
		mWebView = (WebView) findViewById(R.id.idWebviewTranslation);
		
		// Enable JavaScript for WebView
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

		// Expose the interface so the page's buttons can call back into Java
		TranslationJavascriptInterface jsInterface = new TranslationJavascriptInterface();
		// The name mTranslation must match the onclick handlers built in getTranslationNoticeLimit
		// and getTranslationError.
		mWebView.addJavascriptInterface(jsInterface, "mTranslation");
		
	    // Spinner language
		mSpinnerLanguage = (Spinner) findViewById(R.id.idSpinnerLanguage);
		
		// Get list of languages
		List<TranslationLanguage> arrLanguages = mTranslation.getSupportedLanguage(appInfo.getConfigManager().getTranslationEngine());
		// Copy to string array
		ArrayList<String> arrLanguageNames = new ArrayList<String>();
		// Names are added in engine order, so a spinner position maps back to a language by name
		// through TranslationLanguage.fromName.
		for (TranslationLanguage lang : arrLanguages) {
			arrLanguageNames.add(lang.getLanguageName());
		}
		languageAdapter = new ArrayAdapter<String>(this, R.layout.spinner_language_item, arrLanguageNames);
		mSpinnerLanguage.setAdapter(languageAdapter);
		
		// select current language
		TranslationLanguage cfgTranslatedLanguage = appInfo.getConfigManager().getTranslatedLanguage();
		if (cfgTranslatedLanguage != null) {
			int idx = arrLanguageNames.indexOf(cfgTranslatedLanguage.getLanguageName());
			// If the saved language is not in the engine's list, fall back to the first entry
			// instead of leaving the selection unset, and save it, so that the spinner's first
			// callback does not start a second translation.
			if (idx < 0) {
				idx = 0;
				appInfo.getConfigManager().saveTranslatedLanguage(arrLanguages.get(0).getLanguage());
			}
			mSpinnerLanguage.setSelection(idx);
		}
		
		mSpinnerLanguage.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				TranslationLanguage selectedLanguage = TranslationLanguage.fromName((String) mSpinnerLanguage.getItemAtPosition(position));
				// Only a change from the saved language saves and retranslates; when the saved
				// language is the one already selected, the spinner's first callback matches it
				// and does nothing.
				if (selectedLanguage != appInfo.getConfigManager().getTranslatedLanguage()) {
					appInfo.getConfigManager().saveTranslatedLanguage(selectedLanguage.getLanguage());
					translate();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
        });
		
		initAdsBanner((LinearLayout) findViewById(R.id.idMainLayout));
		showInterstitialAds();
		
	    // data info
	    mWordInfo = appInfo.getWordInfoTranslation();
	    // A word entry takes precedence; the practice passage is read only when no word was handed
	    // over.
	    if (mWordInfo == null)
	    	mPracticeInfo = appInfo.getPracticeInfoTranslation();
	    
	    // translate
	    translate();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Clears the items handed over through appInfo so that the next opening of this activity
		// does not pick up this one.
		appInfo.setWordInfoTranslation(null);
		appInfo.setPracticeInfoTranslation(null);
	}
	
	//----------------------------------------------------------------------------------------------------------------------
	// TRANSLATION

	protected void translate() {
    	TranslationLanguage dstLang = getSelectedLanguage();
    	// UNKNOWN means no language could be resolved from the spinner, and the page then asks the
    	// user to pick one.
    	if (dstLang == TranslationLanguage.UNKNOWN) {
    		this.updateWebView(this.getString(R.string.activity_toeictest_translation_language_select_message));
    	} else if (getTranslationRemainCount() > 0) {
    		// task translate
    		TranslateTextTask translateTask = new TranslateTextTask(TranslationActivity.this, dstLang);
    		// If neither item was handed over, no task is started and nothing is loaded into the
    		// WebView.
    		if (mWordInfo != null) {
    			translateTask.execute(mWordInfo);
    		} else if (mPracticeInfo != null) {
    			translateTask.execute(mPracticeInfo);
    		}
    	} else {
	    	// notice
			String body = getTranslationNoticeLimit();
			this.updateWebView(body);
    	}
	}

	protected void updateWebView(String content) {
		if (mWebView != null) {
			int fontSize = appInfo.getConfigManager().getAppFontSize();
			String html = Global.getHTML(content, 5, fontSize);
			mWebView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
		}   		
	}

	@Override
	protected void onSettingChanged() {
	}

	private int getTranslationRemainCount() {
		BaseAppInfo appInfo = this.getBaseAppInfo();
		// Example: limit on, no license, stored counter 15 gives 5; a counter of 20 or more gives
		// 0 or less, and translate() shows the limit page.
		boolean limitFeature = mTranslationLimit && !appInfo.hasLicense();
		int maxCounter = TRANSLATION_FREE_MAX_PER_DAY;
		return limitFeature ? maxCounter - ConfigManager.getTranslationCounter(this) : 999999;
	}

	private void increaseTranslaterCount() {
		// Called from onPostExecute for every non-null result, including results served from the
		// cache.
		int newCount = ConfigManager.getTranslationCounter(this) + 1;
		ConfigManager.saveTranslationCounter(this, newCount);
	}

	private String getTranslationNotice() {
		int remainCounter = getTranslationRemainCount();
		
		// notice
		String htmlNoticeFmt = "";
		int maxCounter = 0;
		// Without the limit the format string stays empty, so the notice is an empty wordnote div
		// with no counts in it.
		if (mTranslationLimit && !appInfo.hasLicense()) {
			htmlNoticeFmt = this.getString(R.string.activity_translation_free_notice);
			maxCounter = TRANSLATION_FREE_MAX_PER_DAY;
		}
		String htmlNotice = "<div class='wordnote'>" + String.format(htmlNoticeFmt, maxCounter, remainCounter) + "</div>";
		return htmlNotice;
	}

	private String getTranslationNoticeLimit() {
		StringBuffer noticeLimit = new StringBuffer();
		noticeLimit.append("<div class='wordnote'>");
		if (mTranslationLimit && !appInfo.hasLicense()) {
			String htmlNoticeFmt = this.getString(R.string.activity_translation_free_limit);
			noticeLimit.append(String.format(htmlNoticeFmt, TRANSLATION_FREE_MAX_PER_DAY));
			noticeLimit.append("<div style='text-align:center; padding:5px;'>");
			// Calls TranslationJavascriptInterface.buyProVersion through the name registered in
			// onCreate.
			noticeLimit.append("<input type='button' class='small-button' value='Buy pro version' onclick='if (mTranslation!=null) mTranslation.buyProVersion();' />");
			noticeLimit.append("</div>");
			noticeLimit.append("<div style='text-align:center;'>");
			noticeLimit.append("<input type='button' class='small-button' value='Website translation' onclick='if (mTranslation!=null) mTranslation.translateAtWebsite();' />");
			noticeLimit.append("</div>");
		}
		noticeLimit.append("</div>");
		return noticeLimit.toString();
	}

	private String getTranslationError() {
		StringBuffer noticeLimit = new StringBuffer();
		noticeLimit.append("<div class='wordnote'>");
		noticeLimit.append(this.getString(R.string.activity_translation_error));
		noticeLimit.append("<div style='text-align:center; padding:5px;'>");
		// Calls translateAtWebsite, which opens the text on a translation website instead of using
		// the in-app engine.
		noticeLimit.append("<input type='button' class='button' value='Website translation' onclick='if (mTranslation!=null) mTranslation.translateAtWebsite();' />");
		noticeLimit.append("</div>");
		noticeLimit.append("</div>");
		return noticeLimit.toString();
	}
	
    private TranslationLanguage getSelectedLanguage() {
    	TranslationLanguage dstLang = TranslationLanguage.UNKNOWN;
    	if (mSpinnerLanguage != null) {
			String languageName = (String)mSpinnerLanguage.getSelectedItem();
			dstLang = TranslationLanguage.fromName(languageName);
    	}
    	
    	return dstLang;
    }

    // ***************************************************** Private Class **********************************************************************

	private class TranslationJavascriptInterface {
		/**
		 * Methods on this interface are invoked from the WebView's JavaScript bridge thread, not
		 * the UI thread, so each hands its UI work to runOnUiThread.
		 */
		@JavascriptInterface
	    public void buyProVersion()
		{
			TranslationActivity.this.runOnUiThread(new Runnable() {
                  @Override
                  public void run() {
				        TranslationActivity.this.startAboutActivity();
                  }
            });
		}

		@JavascriptInterface
	    public void translateAtWebsite()
		{
	    	final TranslationLanguage dstLangEx = getSelectedLanguage();
	    	if (dstLangEx != TranslationLanguage.UNKNOWN) {
  				String text = null; 
  				// Practice content is stripped of HTML before it goes into the link; a word entry
  				// uses its plain text.
  				if (mPracticeInfo != null)
	  				text = AppUtils.htmlToText(mPracticeInfo.getContent());
  				else
  					if (mWordInfo != null) 
  						text = mWordInfo.getText();

	  			if (text != null) {
	  				final String textEx = text;
					TranslationActivity.this.runOnUiThread(new Runnable() {
		                  @Override
		                  public void run() {
		                	  // The website link always uses the Google engine with English as the
		                	  // source, whatever engine is configured.
		                	  TranslationEngine engine = TranslationEngine.GOOGLE_ENGINE;
		                	  String link = mTranslation.getTranslateLink(engine, TranslationActivity.this, TranslationLanguage.ENGLISH, dstLangEx, textEx);
		                	  AppUtils.viewLink(TranslationActivity.this, link);
		                  }
		            });
	  			}
	    	}			
		}
	}
	
	/**
	 * Runs one translation: the waiting dialog opens on the UI thread, the lookup and translation
	 * run in doInBackground, and onPostExecute closes the dialog and renders. The result is a
	 * WordInfo or PracticePartInfo of the same type as the object passed to execute, or null.
	 */
	public class TranslateTextTask extends AsyncTask<Object, Void, Object> {
		private Context mContext ;
		private ProgressDialog mWaitingDialog;
		
		private Object mSrcObj;
		private TranslationLanguage mDstLanguage = TranslationLanguage.UNKNOWN;
		private boolean mFromCache = false;
		
		public TranslateTextTask(Context context, TranslationLanguage dstLang) {
			mContext = context;
			mDstLanguage = dstLang;
			mFromCache = false;
		}
		
		@Override
	    protected void onPreExecute() {
			mWaitingDialog = GUIUtils.showWaitingDialog(mContext, getString(R.string.activity_toeictest_translating));
	    }
		
		@Override
		protected Object doInBackground(Object...params) {
			// Without a network the task returns null before the cache is read, and onPostExecute
			// shows the network-required message.
			if (!NetworkUtils.hasNetworkConnection(TranslationActivity.this)) return null;
			
			// Load key from server once
			if (!isLoadKeyFromServer) {
				TranslationEngine translatorEngine = appInfo.getConfigManager().getTranslationEngine();
				// Runs before any translate call on this task so the engine has its key info.
				mTranslation.updateKeyInfo(translatorEngine);
				isLoadKeyFromServer = true;
			}
			
			Object dstObj = null;
			TranslationLanguage fromLanguage = TranslationLanguage.ENGLISH;
	    	// Kept in a field because onPostExecute builds the page from both the source and its
	    	// translation.
	    	mSrcObj = params[0];

	    	// Get data ID
	    	int dataId = appInfo.getConfigManager().getDataId();
			// Turned into a string because the cache is looked up and saved by data ID plus this
			// language code.
			String dstLanguageCode = "" + mDstLanguage.getLanguage();
	    	
	    	// Check kind of object
	    	if (mSrcObj instanceof WordInfo) {
	    		// Load data from cache
	    		WordInfo srcWordInfo = (WordInfo) mSrcObj;
	    		// A cache hit skips the engine entirely; only freshly translated results are
	    		// saved.
	    		WordInfo dstWordInfo = mCacheWordManager.getWordInfo(srcWordInfo, dataId, dstLanguageCode);
	    		if (dstWordInfo == null) {
	    			if (!NetworkUtils.hasNetworkConnection(TranslationActivity.this)) return null;
	    			
	    			dstWordInfo = translateWordInfo(srcWordInfo, fromLanguage, mDstLanguage);
	    			if (dstWordInfo != null) {
		    			mCacheWordManager.saveWordInfo(dstWordInfo, dataId, dstLanguageCode);
	    			}
	    		} else {
	    			mFromCache = true;
	    		}

	    		// Cast data
	    		dstObj = dstWordInfo;
	    	} else  if (mSrcObj instanceof PracticePartInfo) {
	    		// Load data from cache
	    		PracticePartInfo srcPracticeInfo = (PracticePartInfo) mSrcObj;
	    		PracticePartInfo practiceInfoDst = mCacheWordManager.getPracticeInfo(dataId, dstLanguageCode, srcPracticeInfo);
	    		if (practiceInfoDst == null) {
	    			if (!NetworkUtils.hasNetworkConnection(TranslationActivity.this)) return null;
	    			
	    			practiceInfoDst = translatePracticePartInfo(srcPracticeInfo, fromLanguage, mDstLanguage);
	    			if (practiceInfoDst != null) {
	        			// The translated object is built new without an ID, so it takes the
	        			// source's ID before it is cached.
	        			practiceInfoDst.setId(srcPracticeInfo.getId());
		    			mCacheWordManager.savePracticeInfo(dataId, dstLanguageCode, practiceInfoDst);
	    			}
	    		} else {
	    			mFromCache = true;
	    		}
	    		
	    		// Cast data
	    		dstObj = practiceInfoDst;
	    	}

	    	return dstObj;
		}

		@Override
	    protected void onPostExecute(Object dstData) {
			// Dismissed first so that the dialog closes on every outcome, errors included.
			if (mWaitingDialog != null) {
				mWaitingDialog.dismiss();
				mWaitingDialog = null;
			}
			
	        if (dstData == null) {
	        	// error
	        	boolean hasNetwork = NetworkUtils.hasNetworkConnection(TranslationActivity.this);
	    		if (!hasNetwork)
	    			TranslationActivity.this.updateWebView(TranslationActivity.this.getString(R.string.app_feature_network_required));
	        } else {
	        	// Save counter
	    		increaseTranslaterCount();
	    		
		    	// update webview
		        String body = "";
		        if (dstData instanceof WordInfo) {
		        	// mSrcObj is cast to the same type as dstData, which holds because
		        	// doInBackground builds the result from a source of that type.
		        	body = Global.getTranslationWordInfoHTML(TranslationActivity.this, (WordInfo)mSrcObj, (WordInfo)dstData);
		        } else if (dstData instanceof PracticePartInfo) {
		        	body = Global.getTranslationPracticePartInfoHTML(TranslationActivity.this, (PracticePartInfo)mSrcObj, (PracticePartInfo)dstData);
		        }

	        	// A null or empty body from the HTML builders shows the error page with its
	        	// website-translation button instead.
	        	boolean hasData = body != null && body.length() > 0;
	        	if (hasData) {
	    			// Apply notice
			    	if (mTranslationLimit && !appInfo.hasLicense())
			    		body += "<hr />" + getTranslationNotice();
	    		}
			    	
	    		if (!hasData) {
	    			body = getTranslationError();
	    			updateWebView(body);
	    		} else
	    			updateWebView(body);
	            
			    // show interstitial ad (for counter)
			    showInterstitialAdsCounter();
	        }
	    }

		/**
		 * Builds a new WordInfo holding only the translated original word and forms, with one
		 * engine call for each item.
		 */
		private WordInfo translateWordInfo(WordInfo wordInfo, TranslationLanguage srcLang, TranslationLanguage dstLang) {
			WordInfo ret = null;
			if (wordInfo == null) return ret;
			
			// create return word info
			ret = new WordInfo();
			
			// translate original word
			WordItem srcOriginalWord = wordInfo.getOriginalWord();
			WordItem dstOriginalWord = translateWordItem(srcOriginalWord, srcLang, dstLang);
			
			ret.setOriginalWord(dstOriginalWord);
			
			// translate forms
			ArrayList<WordItem> forms = wordInfo.getForms();
			if (forms != null) {
				ArrayList<WordItem> newForms = new ArrayList<WordItem>();
				for (WordItem form : forms) {
					// A form whose translation fails is added as null, so newForms keeps the same
					// length and order as forms.
					newForms.add(translateWordItem(form, srcLang, dstLang));
				}
				ret.setForms(newForms);
			}
			
			return ret;
		}

		/**
		 * Sends the keyword, the optional definition and each example in one batch, then reads the
		 * results back by position.
		 */
		private WordItem translateWordItem(WordItem wordItem, TranslationLanguage srcLang, TranslationLanguage dstLang) {
			WordItem ret = null;
			if (wordItem == null) return ret;
			
			// get source text array
			ArrayList<String> srcTrans = new ArrayList<String>();
			// The order here sets how dstTrans is read below: keyword, then the definition if
			// present, then the examples. E.g. a keyword, a definition and two examples give four
			// strings, and if the engine returns only three, the second example is dropped.
			srcTrans.add(wordItem.getKeyword());
			if (wordItem.getDefinition() != null) {
				srcTrans.add(wordItem.getDefinition());
			}
			
			ArrayList<ExampleItem> examples = wordItem.getExamples();
			if (examples != null) {
				for (ExampleItem example : examples)
					srcTrans.add(AppUtils.htmlToText(example.getOriginalData()));	// added parser for html
			}
			
			TranslationEngine translatorEngine = appInfo.getConfigManager().getTranslationEngine();
			String[] dstTrans = mTranslation.translate(translatorEngine, TranslationActivity.this, srcLang, dstLang, srcTrans.toArray(new String[srcTrans.size()]));
			// With no results the whole item fails, and null goes back to the caller.
			if (dstTrans == null || dstTrans.length == 0) return null;
			
			// create return word item
			ret = new WordItem();
			ret.setId(wordItem.getId());
			
			int idx = 0;
			ret.setKeyword(dstTrans[idx++]);
			// The definition slot is read only if one was sent; otherwise the next entry is the
			// first example.
			if (idx < dstTrans.length && wordItem.getDefinition() != null)
				ret.setDefinition(dstTrans[idx++]);
			if (examples != null) {
				ArrayList<ExampleItem> newExamples = new ArrayList<ExampleItem>();
				int srcNum = examples.size();
				for (int i = 0; i < srcNum; i++) {
					// Stops when results run out, so the new list can be shorter than the source
					// examples.
					if (idx >= dstTrans.length) break;
					ExampleItem newExample = new ExampleItem();
					newExample.setOriginalData(dstTrans[idx++]);
					newExamples.add(newExample);
				}
				ret.setExamples(newExamples);
			}
			
			return ret;
		}
		
		private PracticePartInfo translatePracticePartInfo(PracticePartInfo practicePartInfo, TranslationLanguage srcLang, TranslationLanguage dstLang) {
			PracticePartInfo ret = null;
			if (practicePartInfo == null) return ret;
			
			// create return practice info
			ret = new PracticePartInfo();
			// A null content leaves the result's content unset; otherwise the passage is stripped
			// of HTML and sent as one string.
			if (practicePartInfo.getContent() != null) {
				TranslationEngine engine = appInfo.getConfigManager().getTranslationEngine();
				ret.setContent(mTranslation.translate(engine, TranslationActivity.this, srcLang, dstLang, AppUtils.htmlToText(practicePartInfo.getContent())));				
			}
			
			return ret;
		}
	}
}
