/*
 * Checks the translation screen reached from a word's translate link and from the translate link
 * of a practice part. Each test saves French as the language and opens the "Meetings" word screen
 * from the main list. It then triggers a "melrilin:*n" link through the WebView's client, or a
 * bridge call from a practice page. The TranslationActivity is built from the started intent and
 * polled until its page is loaded. Expected translations carry a "[fr]" or "[de]" prefix.
 * withServerDown runs a block and returns a list whose text is searched for "/translate" requests.
 */
package com.belvenex.toeicdaily;

import static com.belvenex.toeicdaily.AppTestSupport.startMain;
import static com.belvenex.toeicdaily.AppTestSupport.waitFor;
import static com.belvenex.toeicdaily.AppTestSupport.withServerDown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.belvenex.toeicdaily.base.ConfigManager;
import com.melrilin.lib.translation.Translation;
import com.melrilin.lib.translation.TranslationEngine;
import com.melrilin.lib.translation.TranslationLanguage;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class TranslationActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final ConfigManager config = ((ToeicDailyApp) app).getConfigManager();

	/** The word screen of "Meetings" as the main list opens it, French chosen as the language. */
	private WordInfoActivity openWords() {
		// The language is saved before MainActivity starts, so every screen built afterwards reads
		// French.
		config.saveTranslatedLanguage(TranslationLanguage.FRENCH.getLanguage());
		MainActivity main = startMain();
		((ListView) main.findViewById(R.id.listViewCategory)).performItemClick(null, 1, 0);
		return Robolectric.buildActivity(WordInfoActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
	}

	/** Taps the translate link of word 1 ("agenda") and opens the translation screen it starts. */
	private TranslationActivity translateAgenda(WordInfoActivity words) {
		WebView web = (WebView) words.findViewById(R.id.idWebviewWordInfo);
		// The link is handed to the WebView client directly, as a tap on it would be; "*1" selects
		// word 1 of the page.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "melrilin:*1");
		return opened(words);
	}

	private TranslationActivity opened(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(TranslationActivity.class.getName(), intent.getComponent().getClassName());
		TranslationActivity screen = Robolectric.buildActivity(TranslationActivity.class, intent).setup().get();
		// Translation finishes asynchronously, so the page is polled until it is loaded.
		waitFor(() -> page(screen) != null);
		return screen;
	}

	private static String page(Activity screen) {
		WebView web = (WebView) screen.findViewById(R.id.idWebviewTranslation);
		return shadowOf(web).getLastLoadDataWithBaseURL() == null ? null : shadowOf(web).getLastLoadDataWithBaseURL().data;
	}

	/** Calls a method of the page's JavaScript interface, as a button of the page does. */
	private static void js(WebView web, String name, String method, Object... args) throws Exception {
		Object bridge = shadowOf(web).getJavascriptInterface(name);
		// Methods are matched by name only, not by argument count, so args must fit every overload
		// with that name.
		for (Method m : bridge.getClass().getMethods())
			if (m.getName().equals(method)) {
				m.setAccessible(true);
				m.invoke(bridge, args);
			}
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void aWordIsTranslatedAndASecondOpeningReadsTheCache() {
		WordInfoActivity words = openWords();
		String first = page(translateAgenda(words));
		// Each source text is followed by its translation, marked here with [fr]; the definition,
		// the example and the word's forms are all covered.
		assertTrue(first.contains("<b>agenda ([fr] agenda)</b>"));
		assertTrue(first.contains("A list of the topics to be discussed at a meeting. <font color='#4488bb'>([fr] A list of the topics"));
		assertTrue(first.contains("the agenda.</font>: <font color='#7e7e7e'>[fr] Please add the budget review to the agenda.</font>"));
		assertTrue(first.contains("agendas ([fr] agendas)"));
		// Translating a word leaves no practice part stored on the application.
		assertNull(((ToeicDailyApp) app).getPracticeInfoTranslation());
		// The second opening runs with the server down, must give the same page and must make no
		// translate request, which shows the cache served it.
		List<String> asked = withServerDown(() -> assertEquals(first, page(translateAgenda(words))));
		assertFalse(asked.toString(), asked.toString().contains("/translate"));
	}

	@Test
	public void everyFormOfAWordIsTranslatedWithItsExamples() {
		WordInfoActivity words = openWords();
		WebView web = (WebView) words.findViewById(R.id.idWebviewWordInfo);
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "melrilin:*3"); // attend
		String page = page(opened(words));
		assertTrue(page, page.contains("attendance ([fr] attendance)"));
		assertTrue(page, page.contains("attendee ([fr] attendee)"));
		assertTrue(page, page.contains("[fr] Each attendee received a name badge."));
	}

	@Test
	public void aTextCompletionAndAReadingPartAreTranslated() throws Exception {
		WordInfoActivity words = openWords();
		// Each pair holds a practice title and a phrase expected in the translated body of that
		// part.
		for (String[] part : new String[][] { { "Text completion", "Friday meeting" }, { "Reading comprehension", "moved to Wednesday" } }) {
			words.findViewById(R.id.idButtonToiecTest).performClick();
			ViewGroup items = (ViewGroup) shadowOf(app).getLatestPopupWindow().getContentView()
					.findViewById(com.melrilin.lib.R.id.idPopupTracks);
			for (int i = 0; i < items.getChildCount(); i++)
				if (((TextView) items.getChildAt(i).findViewById(com.melrilin.lib.R.id.idPopupTitle)).getText().toString().trim().equals(part[0]))
					items.getChildAt(i).performClick();
			ToeicTestActivity test = Robolectric.buildActivity(ToeicTestActivity.class, shadowOf(words).getNextStartedActivity()).setup().get();
			WebView web = (WebView) test.findViewById(R.id.idWebviewWordInfo);
			waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
			// Bridge part index 0 asks for a translation of the part shown on this page.
			js(web, "mToeicTest", "userTranslation", 0);
			String translated = page(opened(test));
			assertTrue(translated, translated.contains("<span style='padding-top: 5px'>" + part[0] + "</span>"));
			// (?s) lets . cross line breaks, while [^<]* requires the phrase to follow the "[fr] "
			// marker without an intervening tag.
			assertTrue(translated, translated.matches("(?s).*practice-content-translation'>\\[fr\\] [^<]*" + part[1] + ".*"));
		}
	}

	@Test
	public void choosingAnotherLanguageSavesItAndTranslatesAgain() {
		TranslationActivity screen = translateAgenda(openWords());
		Spinner spinner = (Spinner) screen.findViewById(R.id.idSpinnerLanguage);
		for (int i = 0; i < spinner.getCount(); i++)
			if (spinner.getItemAtPosition(i).equals("German"))
				spinner.setSelection(i);
		// Choosing German in the spinner is expected to translate again and save German as the
		// language.
		waitFor(() -> page(screen).contains("<b>agenda ([de] agenda)</b>"));
		assertEquals(TranslationLanguage.GERMAN, config.getTranslatedLanguage());
	}

	@Test
	public void theWebsiteLinkOpensTheEnginesPageWithTheText() throws Exception {
		TranslationActivity screen = translateAgenda(openWords());
		js((WebView) screen.findViewById(R.id.idWebviewTranslation), "mTranslation", "translateAtWebsite");
		Intent view = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		Uri link = view.getData();
		// The link is expected to open the public web translator with source en, target fr, and
		// text that starts with the word and its definition.
		assertEquals("translate.google.com", link.getHost());
		assertEquals("en", link.getQueryParameter("sl"));
		assertEquals("fr", link.getQueryParameter("tl"));
		assertTrue(link.getQueryParameter("text").startsWith("agenda\nDef: A list of the topics to be discussed at a meeting.\n"));
	}

	@Test
	public void withoutANetworkTheScreenSaysItIsNeeded() {
		WordInfoActivity words = openWords();
		// With no active network, the page is expected to show the network-required message.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertTrue(page(translateAgenda(words)).contains(app.getString(R.string.app_feature_network_required)));
	}

	@Test
	public void aFailedTranslationShowsTheErrorAndIsNotCached() {
		WordInfoActivity words = openWords();
		// Inside the block the translation fails, and the page shows the error and a link to
		// translate on the website. After the block the same word translates, which shows the
		// failure was not cached.
		withServerDown(() -> {
			String failed = page(translateAgenda(words));
			assertTrue(failed.contains(app.getString(R.string.activity_translation_error)));
			assertTrue(failed.contains("mTranslation.translateAtWebsite()"));
		});
		assertTrue(page(translateAgenda(words)).contains("<b>agenda ([fr] agenda)</b>"));
	}

	@Test
	public void theSettingsListOffersTheEnginesLanguagesAndSavesTheChoice() {
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		PreferenceFragment screen = (PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
		ListPreference pref = (ListPreference) screen.findPreference("refListTranslatedLanguage");
		pref.performClick(screen.getPreferenceScreen());
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		ListView list = dialog.getListView();
		List<String> expected = new ArrayList<String>(), shown = new ArrayList<String>();
		// The expected list is the engine's supported languages in their order, and the dialog
		// must show exactly these.
		for (TranslationLanguage lang : new Translation().getSupportedLanguage(TranslationEngine.BING_ENGINE))
			expected.add(lang.getLanguageName());
		for (int i = 0; i < list.getCount(); i++)
			shown.add(list.getItemAtPosition(i).toString());
		assertEquals(expected, shown);
		shadowOf(list).performItemClick(shown.indexOf("French"));
		dialog.dismiss(); // ListPreference posts its dismiss to the dialog's view, which Robolectric leaves pending
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(TranslationLanguage.FRENCH, config.getTranslatedLanguage());
	}
}
