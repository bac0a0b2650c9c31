/*
 * Opens the settings screen as a user would, changes preferences through their dialogs, and checks
 * what the opening screen does on return: widget broadcasts, rebuilding the TTS manager,
 * rescheduling notifications and showing Vietnamese meanings. openSettings stores the
 * started-for-result intent and the built SettingActivity in fields, and back reads both to hand
 * the result to the opener, so each openSettings must be followed by back before the next one.
 * click and choose tap preference rows and list items, idling the main looper so dialogs show and
 * dismiss. sent reads and clears the broadcasts, so calling it before back discards what came
 * earlier.
 */
package com.belvenex.toeicdaily;

import static com.belvenex.toeicdaily.AppTestSupport.rows;
import static com.belvenex.toeicdaily.AppTestSupport.startMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.belvenex.toeicdaily.base.ConfigManager;
import com.melrilin.lib.tts.TTSManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.TreeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

/**
 * Robolectric's TextToSpeech never calls onInit by itself: the tests call the listener the app gave it, with the
 * status an engine would send. Its isLanguageAvailable reports LANG_COUNTRY_VAR_AVAILABLE for a locale equal to a
 * registered one (variant "" included) and LANG_COUNTRY_AVAILABLE only when the variants differ, so en_US is
 * registered with a variant to be answered as a plain engine answers en_US.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
	/**
	 * The shared application, read for the TTS manager and widget settings.
	 */
	private final ToeicDailyApp app = (ToeicDailyApp) RuntimeEnvironment.getApplication();
	/**
	 * The intent that opened settings, overwritten by every openSettings.
	 */
	private ShadowActivity.IntentForResult started;
	/**
	 * The settings activity back will close; openSettings sets it, and one test replaces it with a
	 * rebuilt one.
	 */
	private SettingActivity settings;

	@Test
	public void theDrawersWidgetCategoryListShowsAllThenRootsAndChildrenAndItsChoiceReachesBothWidgets() {
		MainActivity main = startMain();
		PreferenceFragment screen = openSettings(main, true);
		// The widget category list starts with "All categories", then each root with its children
		// indented by three spaces.
		assertEquals(Arrays.asList("All categories", "Office", "   Meetings", "   Documents", "Travel", "   Airport",
				"   Hotel"), items(click(screen, "refListWidgetCategory")));
		choose(screen, "refListWidgetCategory", "3");
		assertEquals(3, ConfigManager.getWidgetCategoryID(app));
		// Clears earlier broadcasts so only those sent on return are compared.
		sent();
		back(main);
		assertEquals(Arrays.asList("UPDATE_CATEGORY>WidgetProvider", "UPDATE_CATEGORY>WidgetExProvider"), sent());
	}

	@Test
	public void theTtsLanguageListShowsTheEngineLocalesOrTheNoLanguageOrNotInstalledEntry() {
		PreferenceFragment screen = openSettings(startMain(), false);
		// With no language registered the list holds a single "No language available" entry.
		assertEquals(Arrays.asList("No language available"), items(click(screen, "refListTTSLanguage")));
		ShadowTextToSpeech.addLanguageAvailability(new Locale("en", "US", "POSIX"));
		List<String> shown = items(click(screen, "refListTTSLanguage"));
		assertTrue(shown.toString(), shown.contains("English (United States)"));
		// The entry value joins language and country with ";", here "en;US".
		assertEquals(Collections.singleton("en;US"), new HashSet<CharSequence>(
				Arrays.asList(((ListPreference) screen.findPreference("refListTTSLanguage")).getEntryValues())));
		// An engine that reports ERROR at init makes the list show the not-installed entry.
		initTts(TextToSpeech.ERROR);
		assertEquals(Arrays.asList("Text to speech is not installed"), items(click(screen, "refListTTSLanguage")));
	}

	@Test
	public void returningAfterAnotherTtsLanguageRebuildsTheTtsManagerWithIt() {
		ShadowTextToSpeech.addLanguageAvailability(new Locale("en", "US", "POSIX"));
		MainActivity main = startMain();
		TTSManager before = app.getTTSManager();
		TextToSpeech engine = before.getTTSEngine();
		choose(openSettings(main, false), "refListTTSLanguage", "en;US");
		back(main);
		// Returning with a new language builds a new manager for Locale.US, shuts the old engine
		// down and uses the newest engine instance.
		assertNotSame(before, app.getTTSManager());
		assertEquals(Locale.US, app.getTTSManager().getLocale());
		assertTrue(shadowOf(engine).isShutdown());
		assertSame(ShadowTextToSpeech.getLastTextToSpeechInstance(), app.getTTSManager().getTTSEngine());

		TTSManager rebuilt = app.getTTSManager();
		// A visit that changes nothing must keep the same manager.
		openSettings(main, false);
		back(main);
		assertSame(rebuilt, app.getTTSManager());
	}

	@Test
	public void returningTellsBothWidgetsWhatChanged() {
		MainActivity main = startMain();
		choose(openSettings(main, false), "refWidgetFontsize", "16");
		// Rebuilding with a saved-state bundle imitates rotation; the rebuilt screen's result must
		// still carry the font size change.
		settings = Robolectric.buildActivity(SettingActivity.class, started.intent).setup(new Bundle()).get(); // rotated
		sent();
		back(main);
		// A font size change sends UPDATE_UI to both widget providers.
		assertEquals(Arrays.asList("UPDATE_UI>WidgetProvider", "UPDATE_UI>WidgetExProvider"), sent());

		choose(openSettings(main, false), "refWidgetWordType", "1");
		back(main);
		// A word type change sends RELOAD_DATA instead.
		assertEquals(Arrays.asList("RELOAD_DATA>WidgetProvider", "RELOAD_DATA>WidgetExProvider"), sent());

		PreferenceFragment screen = openSettings(main, false);
		// Style and category changed in one visit send only UPDATE_CATEGORY.
		choose(screen, "refListWidgetStyle", "BLUE");
		choose(screen, "refListWidgetCategory", "5");
		back(main);
		assertEquals(Arrays.asList("UPDATE_CATEGORY>WidgetProvider", "UPDATE_CATEGORY>WidgetExProvider"), sent());
		openSettings(main, false);
		back(main);
		// A visit with no change sends nothing.
		assertEquals(0, sent().size());
	}

	@Test
	public void returningAfterOtherNotificationHoursReschedulesTheNotifications() {
		MainActivity main = startMain();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm first = alarms.peekNextScheduledAlarm();
		openSettings(main, false);
		back(main);
		// An unchanged visit leaves the very same alarm scheduled.
		assertSame(first, alarms.peekNextScheduledAlarm());

		AlertDialog hours = click(openSettings(main, false), "refNotificationTimes");
		// Position 21 is checked and confirmed; the stored hours must then be 9 and 21.
		hours.getListView().performItemClick(null, 21, 21);
		hours.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(new TreeSet<Integer>(Arrays.asList(9, 21)), ConfigManager.getNotifyTimes(app));
		back(main);
		// Returning replaces the alarm: still one, a new object, still hourly.
		assertEquals(1, alarms.getScheduledAlarms().size());
		assertNotSame(first, alarms.peekNextScheduledAlarm());
		assertEquals(AlarmManager.INTERVAL_HOUR, alarms.peekNextScheduledAlarm().interval);
	}

	@Test
	public void vietnameseMeaningsFollowTheSettingInTheMainListAndTheWordScreen() {
		MainActivity main = startMain();
		click(openSettings(main, false), "refShowVietnamese");
		back(main);
		// With Vietnamese on, each child row shows its caption after " - ".
		assertEquals("  Meetings - Planning and holding meetings", rows(main).get(1));

		((ListView) main.findViewById(R.id.listViewCategory)).performItemClick(null, 1, 1);
		// Clicking position 1, the first child row, starts the word screen, which is built from
		// that exact intent.
		WordInfoActivity word = Robolectric.buildActivity(WordInfoActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		WebView web = (WebView) word.findViewById(R.id.idWebviewWordInfo);
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("chương trình nghị sự"));
		// Turning the setting off from the word screen reloads its page with the English text
		// only.
		click(openSettings(word, false), "refShowVietnamese");
		back(word);
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("agenda"));
		assertFalse(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("chương trình nghị sự"));
	}

	@Test
	public void anEngineWithoutTheChosenLanguageShowsNoLanguageSupport() {
		ShadowTextToSpeech.addLanguageAvailability(Locale.US);
		// The stored language is German while the engine supports only US English.
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putString("refListTTSLanguage", "de;DE").commit();
		startMain();
		initTts(TextToSpeech.SUCCESS);
		// After a successful init the app toasts that German is unsupported.
		assertEquals("Text to speech does not support German on this device.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void anEngineThatIsNotInstalledShowsTheInstallPrompt() {
		MainActivity main = startMain();
		initTts(TextToSpeech.ERROR);
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Text to speech", shadowOf(prompt).getTitle());
		// The install prompt's positive button starts the engine's install-data action.
		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA, shadowOf(main).getNextStartedActivity().getAction());
	}

	private void initTts(int status) {
		// Calls the init listener of the newest engine, so it must follow the start that creates
		// the engine.
		shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(status);
	}

	/** Opens settings from the options menu or the drawer as a user would; returns its preference screen. */
	private PreferenceFragment openSettings(BaseActivity from, boolean drawer) {
		// The drawer path finds the row holding the settings menu item by identity and clicks it.
		if (drawer) {
			ListView menu = (ListView) from.mMenuDrawer.getMenuView();
			for (int i = 0; i < menu.getCount(); i++)
				if (menu.getItemAtPosition(i) == from.mMenuAdapter
						.getMenuItemFromId(BaseActivity.MENUDRAWER_SETTING_ID))
					menu.performItemClick(null, i, i);
		} else
			shadowOf(from).clickMenuItem(R.id.menu_settings);
		// Pops the started-for-result intent and builds SettingActivity from it; its preference
		// fragment sits in the content view.
		started = shadowOf(from).getNextStartedActivityForResult();
		settings = Robolectric.buildActivity(SettingActivity.class, started.intent).setup().get();
		return (PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
	}

	/** Leaves settings with back and hands its result to the screen that opened it. */
	private void back(BaseActivity from) {
		// Back sets the settings result, which receiveResult delivers to the opener under the
		// request code of the stored intent; the idle runs what the opener posts in response.
		settings.onBackPressed();
		shadowOf(from).receiveResult(started.intent, shadowOf(settings).getResultCode(),
				shadowOf(settings).getResultIntent());
		idle();
	}

	/**
	 * Taps the preference's row; returns the dialog it opens (if any), once shown: its show callback would drop
	 * a list dialog's pending dismiss of an item tapped before it ran.
	 */
	private AlertDialog click(PreferenceFragment screen, String key) {
		// The row is matched by identity against the preference the key finds.
		ListView list = (ListView) screen.getView().findViewById(android.R.id.list);
		for (int i = 0; i < list.getCount(); i++)
			if (list.getItemAtPosition(i) == screen.findPreference(key))
				list.performItemClick(null, i, i);
		idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private void choose(PreferenceFragment screen, String key, String value) {
		AlertDialog dialog = click(screen, key);
		// A list preference's entry values are in the same order as its dialog rows, so the
		// value's index is the row position to click.
		int i = Arrays.asList(((ListPreference) screen.findPreference(key)).getEntryValues()).indexOf(value);
		dialog.getListView().performItemClick(null, i, i);
		idle();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static List<String> items(AlertDialog dialog) {
		ListAdapter adapter = dialog.getListView().getAdapter();
		List<String> items = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++)
			items.add(adapter.getItem(i).toString());
		// Dismissing after reading leaves no dialog open for the next click.
		dialog.dismiss();
		idle();
		return items;
	}

	/** The widget actions sent since the last call, as "ACTION>Provider". */
	private List<String> sent() {
		// Strips the shared action prefix and the leading dot of the provider's short class name,
		// e.g. "UPDATE_UI>WidgetProvider".
		List<String> sent = new ArrayList<String>();
		for (Intent intent : shadowOf(app).getBroadcastIntents())
			sent.add(intent.getAction().replace("com.belvenex.toeictdaily.intent.action.", "") + ">"
					+ intent.getComponent().getShortClassName().substring(1));
		// Clearing makes the next call report only broadcasts sent after this one.
		shadowOf(app).clearBroadcastIntents();
		return sent;
	}
}
