/*
 * Robolectric tests for the word screen: each one starts the main screen through AppTestSupport,
 * taps a category row and builds WordInfoActivity from the intent that tap recorded. It then reads
 * the HTML last loaded into the screen's WebView. Links on the page carry the prefix "melrilin:"
 * followed by "@" to speak a word, "$" to show its forms, or a web address, and the tests hand
 * them to the WebView client the way the WebView would. The Vietnamese setting is a default shared
 * preference, so a test changes it before it opens the screen again.
 */
package com.belvenex.toeicdaily;

import static com.belvenex.toeicdaily.AppTestSupport.rows;
import static com.belvenex.toeicdaily.AppTestSupport.startMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.melrilin.ui.custom_ui.HTMLDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class WordInfoActivityTest {
	/**
	 * The cast holds because this class keeps the app's own application, unlike the lib tests that
	 * configure a plain Application; spoken() and the preference edits go through it.
	 */
	private final ToeicDailyApp app = (ToeicDailyApp) RuntimeEnvironment.getApplication();

	/** Taps the main screen's row that shows the category and opens the word screen it starts. */
	private static WordInfoActivity open(MainActivity main, String row) {
		// The row text must match exactly, indent included: child categories read "  Name" and
		// root rows "# Name" in these tests.
		ListView list = (ListView) main.findViewById(R.id.listViewCategory);
		int pos = rows(main).indexOf(row);
		// Robolectric only records the activity the click starts; the adapter view is built here
		// because performItemClick needs one, and the position doubles as the id.
		list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
		// setup() runs create, start and resume, so the page is already loaded when the activity
		// is returned.
		return Robolectric.buildActivity(WordInfoActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
	}

	/** The page last loaded into the activity's or dialog's WebView, its images left out. */
	private static String page(WebView web) {
		// Inline images sit in single-quoted attributes, so the pattern cuts each base64 payload
		// up to its closing quote and the assertions compare only text and links.
		return shadowOf(web).getLastLoadDataWithBaseURL().data.replaceAll("data:image/png;base64,[^']*", "");
	}

	private static WebView web(Activity activity) {
		return (WebView) activity.findViewById(R.id.idWebviewWordInfo);
	}

	/** Follows a link of the page as the WebView hands it to its client. */
	private static void tap(WebView web, String href) {
		// The link is looked up on the page first, with the href as the message, so a test fails
		// on a link the page never offers instead of calling the client with it.
		assertTrue(href, page(web).contains("href='" + href + "'"));
		// A true result means the client handled the link itself and the WebView did not navigate.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, href));
	}

	private String spoken() {
		// The shadow keeps the last text handed to the engine that the app's TTS manager owns,
		// which is how a tap's effect is read.
		return shadowOf(app.getTTSManager().getTTSEngine()).getLastSpokenText();
	}

	@Test
	public void aTappedCategoryShowsEveryWordNumberedAndVietnameseOnlyWhenOn() {
		MainActivity main = startMain();
		String page = page(web(open(main, "  Meetings")));
		assertTrue(page.contains("1. <a href='melrilin:@agenda'><b>agenda</b></a> (<i>/əˈdʒendə/</i>) (<i>noun</i>)"));
		assertTrue(page.contains("A list of the topics to be discussed at a meeting."));
		assertTrue(page.contains("Please add the budget review to the agenda."));
		assertTrue(page.contains("<a href='melrilin:@agendas'>agendas</a>"));
		assertTrue(page.contains("2. <a href='melrilin:@postpone'>"));
		assertTrue(page.contains("3. <a href='melrilin:@attend'>"));
		assertTrue(page.contains("<a href='melrilin:@attendee'>attendee</a>"));
		assertFalse(page.contains("4. "));
		assertFalse(page.contains("chương trình nghị sự"));

		// commit() writes at once, so the page built by the next open already sees Vietnamese
		// turned on.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("refShowVietnamese", true).commit();
		page = page(web(open(main, "  Meetings")));
		assertTrue(page.contains("<div class='meaning'><font color='#4488bb'>chương trình nghị sự</font></div>"));
		assertTrue(page.contains(": <font color='#7e7e7e'>Vui lòng thêm phần xem xét ngân sách vào chương trình nghị sự.</font>"));
		assertTrue(page.contains("agendas</a></font> (<i>noun</i>): <font color='#4488bb'>các chương trình nghị sự</font>"));
	}

	@Test
	public void aRootRowShowsTheWordsOfItsChildren() {
		// A root row numbers straight through its children: Meetings gives 1 to 3, so the next
		// child's words start at 4 and run to at least 6.
		String page = page(web(open(startMain(), "# Office")));
		assertTrue(page.contains("3. <a href='melrilin:@attend'>"));
		assertTrue(page.contains("4. <a href='melrilin:@deadline'>"));
		assertTrue(page.contains("6. <a href='melrilin:@draft'>"));
	}

	@Test
	public void aStartWithAKeywordScrollsToItOnce() {
		startMain();
		// Keyword id 5 selects the category that holds the word, here Documents, where it is the
		// second entry.
		MainActivity main = startMain(new Intent(app, MainActivity.class).putExtra("PREF_KEYWORD_ID", 5));
		assertEquals("Documents", app.getCurrentCategory().getName());
		WordInfoActivity activity = Robolectric
				.buildActivity(WordInfoActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		String page = page(web(activity));
		// The anchor name is built from the keyword id, so id 5 gives word_5 just before that
		// word's entry.
		assertTrue(page.contains("<a name='word_5'></a><div class='keyword'>2. <a href='melrilin:@submit'>"));
		// The scroll call comes last in the body, after every anchor it may target.
		assertTrue(page.endsWith("<script>scrollAnchor('word_5')</script></body></html>"));

		activity.onSettingChanged(); // as on the return from the settings screen
		// A rebuilt page carries no scroll call, so the jump happens on the first load only.
		assertFalse(page(web(activity)).contains("scrollAnchor('word_"));
	}

	@Test
	public void theSoundLinkSpeaksTheWord() {
		WebView web = web(open(startMain(), "  Meetings"));
		tap(web, "melrilin:@postpone");
		assertEquals("postpone", spoken());
	}

	@Test
	public void theFormsLinkShowsTheWordsForms() {
		WebView web = web(open(startMain(), "  Meetings"));
		// "$" opens the forms dialog with its own WebView, which lists each form with its
		// definition but not the base word.
		tap(web, "melrilin:$postpone");
		HTMLDialog dialog = (HTMLDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(app.getString(R.string.webview_forms_title), ((TextView) dialog.findViewById(com.melrilin.lib.R.id.idDialogCustomTitle)).getText().toString());
		String forms = page(dialog.getWebView());
		assertTrue(forms.contains("<a href='melrilin:@postponement'><b>postponement</b></a>"));
		assertTrue(forms.contains("The act of moving an event to a later time."));
		assertTrue(forms.contains("<a href='melrilin:@postponed'><b>postponed</b></a>"));
		// The trailing quote keeps postponement and postponed from matching the check for the base
		// word.
		assertFalse(forms.contains("melrilin:@postpone'"));
	}

	@Test
	public void aWebLinkOpensAsWrittenAndAnEmptyLinkDoesNothing() {
		WordInfoActivity words = open(startMain(), "  Meetings");
		WebView web = web(words);
		// Everything after the prefix becomes the started activity's data as written, with the
		// percent escape left as it is.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "melrilin:https://www.example.com/find?q=a%26b+c"));
		assertEquals("https://www.example.com/find?q=a%26b+c", shadowOf(words).getNextStartedActivity().getDataString());
		// An empty href reaches the client as the bare prefix; it is still reported handled, and
		// nothing is started.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "melrilin:")); // href=''
		assertNull(shadowOf(words).getNextStartedActivity());
	}

	@Test
	public void thePopupShowsTheWidgetsWordAndFinishesForAnUnknownOne() {
		startMain();
		app.clearResources(); // the app was left; the data set stays on the device
		Intent intent = new Intent(app, WordInfoPopupActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		WordInfoPopupActivity popup = Robolectric
				.buildActivity(WordInfoPopupActivity.class, new Intent(intent).putExtra("KeywordID", 5)).setup().get();
		assertFalse(popup.isFinishing());
		String page = page(web(popup));
		assertTrue(page.contains("<div class='keyword'><a href='melrilin:@submit'><b>submit</b></a>"));
		assertTrue(page.contains("<a href='melrilin:@submission'>submission</a>"));
		assertFalse(page.contains("deadline"));
		tap(web(popup), "melrilin:@submit");
		assertEquals("submit", spoken());

		// Id 999 is in no category, so the popup finishes during setup.
		assertTrue(Robolectric.buildActivity(WordInfoPopupActivity.class, new Intent(intent).putExtra("KeywordID", 999))
				.setup().get().isFinishing());
	}
}
