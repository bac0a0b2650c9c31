/*
 * Checks the two home-screen widget providers through the RemoteViews that the shadow
 * AppWidgetManager inflates. Before each test, the providers' registered receiver objects are
 * removed. Every broadcast the app sends is then delivered by deliver(), which creates a fresh
 * receiver for each matching manifest entry. deliver() must follow any step that sends broadcasts,
 * such as start(), click() or sendWidgetAction. start() sets the widget category preference,
 * starts the main screen, binds widget ids 1 and 2, and sends each provider an explicit
 * APPWIDGET_UPDATE. Tests then read the widget views and follow the intents their buttons start.
 */
package com.belvenex.toeicdaily;

import static com.belvenex.toeicdaily.AppTestSupport.startMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.melrilin.lib.tts.TTSLiteService;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowTextToSpeech;

/** Widget 1 is a WidgetProvider, widget 2 a WidgetExProvider, placed on the home screen after the app's first start. */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
	private final AppWidgetManager widgets = AppWidgetManager.getInstance(app);
	/**
	 * Index of the first broadcast not yet delivered; the shadow's broadcast list grows over the
	 * test, so deliver() resumes from here and never hands an intent over twice.
	 */
	private int delivered;

	/**
	 * Robolectric keeps one object per manifest receiver (so its lastModifiedDate would hold back every reload for
	 * half an hour) and hands an explicit broadcast to every receiver whose filter takes its action too
	 * (APPWIDGET_UPDATE would reach both providers); Android makes a new receiver object per broadcast and hands an
	 * explicit one to its component only. deliver() does Android's part.
	 */
	@Before
	public void takeOverTheProvidersBroadcasts() {
		for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers())
			if (w.broadcastReceiver instanceof BaseWidgetProvider)
				app.unregisterReceiver(w.broadcastReceiver);
		// Lets bindAppWidgetIdIfAllowed succeed in start().
		shadowOf(widgets).setAllowedToBindAppWidgets(true);
	}

	private void deliver() throws Exception {
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		while (delivered < sent.size()) {
			Intent intent = sent.get(delivered++);
			// queryBroadcastReceivers matches the intent against manifest entries, so an explicit
			// intent reaches only its own provider; a new instance per receiver means no receiver
			// state carries over between broadcasts.
			for (ResolveInfo r : app.getPackageManager().queryBroadcastReceivers(intent, 0))
				((BroadcastReceiver) Class.forName(r.activityInfo.name).newInstance()).onReceive(app, intent);
		}
		// Idling runs the work the receivers posted to the main looper.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Starts the app with the widget category set, then places both widgets as the launcher does. */
	private MainActivity start(String category) throws Exception {
		prefs.edit().putString("refListWidgetCategory", category).commit();
		MainActivity main = startMain();
		// Widget 1 is bound to WidgetProvider and widget 2 to WidgetExProvider, and each update
		// carries only its own id.
		for (int id = 1; id <= 2; id++) {
			ComponentName provider = new ComponentName(app, id == 1 ? WidgetProvider.class : WidgetExProvider.class);
			widgets.bindAppWidgetIdIfAllowed(id, provider);
			app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(provider)
					.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] { id }));
		}
		deliver();
		return main;
	}

	private View view(int widget, int id) {
		return shadowOf(widgets).getViewFor(widget).findViewById(id);
	}

	private String text(int widget, int id) {
		return ((TextView) view(widget, id)).getText().toString();
	}

	private void click(int widget, int id) throws Exception {
		view(widget, id).performClick();
		deliver();
	}

	@Test
	public void anUpdateShowsAWordOfTheCategoryAndReloadGoesOnInSequence() throws Exception {
		start("2"); // Meetings: agenda, postpone, attend
		// Right after placement, widget 1 shows attend, the last word. Each reload then moves to
		// the next word in order, wrapping from attend back to agenda.
		assertEquals("attend (verb)", text(1, R.id.widgetTextViewKeyword));
		assertEquals("/əˈtend/", text(1, R.id.widgetTextViewPhonetic));
		assertEquals("To be present at an event.", text(1, R.id.widgetTextViewDescription));
		assertEquals(" - attendance (noun): The number of people present at an event.\n"
				+ " - attendee (noun): A person who is present at an event.", text(1, R.id.widgetTextViewForms));
		for (String next : new String[] { "agenda (noun)", "postpone (verb)", "attend (verb)" }) {
			click(1, R.id.idButtonReload);
			assertEquals(next, text(1, R.id.widgetTextViewKeyword));
		}
	}

	@Test
	public void randomModeShowsEveryWordOfTheCategory() throws Exception {
		prefs.edit().putString("refWidgetWordType", "1").commit();
		start("2");
		Set<String> shown = new HashSet<String>();
		// Thirty random reloads over three words are expected to show each word at least once.
		for (int i = 0; i < 30; i++) {
			click(1, R.id.idButtonReload);
			shown.add(text(1, R.id.widgetTextViewKeyword));
		}
		assertEquals(new HashSet<String>(Arrays.asList("agenda (noun)", "postpone (verb)", "attend (verb)")), shown);
	}

	@Test
	public void eachWidgetKeepsItsOwnPosition() throws Exception {
		start("2");
		// Two reloads take widget 2 from attend through agenda to postpone while widget 1 stays at
		// attend. Widget 1's next reload then gives agenda, so each widget id keeps its own
		// position.
		click(2, R.id.idButtonReload);
		click(2, R.id.idButtonReload);
		assertEquals("postpone (verb)", text(2, R.id.widgetTextViewKeyword));
		assertEquals("attend (verb)", text(1, R.id.widgetTextViewKeyword));
		click(1, R.id.idButtonReload);
		assertEquals("agenda (noun)", text(1, R.id.widgetTextViewKeyword));
	}

	@Test
	public void theStyleTransparencyAndMeaningSettingsRestyleTheShownWord() throws Exception {
		MainActivity main = start("2");
		shadowOf(main).clickMenuItem(R.id.menu_settings);
		ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, started.intent).setup().get();
		PreferenceFragment screen = (PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
		ListView rows = (ListView) screen.getView().findViewById(android.R.id.list);
		// The transparency row is found in the preference list by identity and clicked, which
		// opens a SeekBar dialog that starts at 255, fully opaque.
		for (int i = 0; i < rows.getCount(); i++)
			if (rows.getItemAtPosition(i) == screen.findPreference("prefDialogTransparentWidget"))
				rows.performItemClick(null, i, i);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		SeekBar bar = (SeekBar) shadowOf(dialog).getView();
		assertEquals(255, bar.getProgress());
		bar.setProgress(100);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Leaving settings returns a result to the main screen, which is expected to send the
		// broadcast that restyles both widgets. The background and the reload button then get
		// alpha 100.
		settings.onBackPressed();
		shadowOf(main).receiveResult(started.intent, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
		deliver();
		for (int id = 1; id <= 2; id++) {
			assertEquals(View.VISIBLE, view(id, R.id.backgroundImage).getVisibility());
			assertEquals(100, ((ImageView) view(id, R.id.backgroundImage)).getImageAlpha());
			assertEquals(100, ((ImageView) view(id, R.id.idButtonReload)).getImageAlpha());
		}

		// The "BLUE" style is expected to hide the background image and fill the layout with blue
		// at the saved alpha 100. The "refShowVietnamese" flag puts the meaning first, with the
		// English description in parentheses.
		prefs.edit().putString("refListWidgetStyle", "BLUE").putBoolean("refShowVietnamese", true).commit();
		BaseWidgetProvider.sendWidgetAction(main, BaseWidgetProvider.WIDGET_ACTION_SETTING_CHANGE_UI);
		deliver();
		assertEquals(View.GONE, view(1, R.id.backgroundImage).getVisibility());
		assertEquals(Color.argb(100, 0, 0, 255), ((ColorDrawable) view(1, R.id.widgetLayout).getBackground()).getColor());
		assertEquals(Color.rgb(100, 255, 255), ((TextView) view(1, R.id.widgetTextViewKeyword)).getCurrentTextColor());
		assertEquals("attend (verb)", text(1, R.id.widgetTextViewKeyword)); // the same word, restyled
		assertEquals("tham dự (To be present at an event.)", text(1, R.id.widgetTextViewDescription));
	}

	@Test
	public void afterACategoryChangeTheButtonsOpenTheShownWord() throws Exception {
		MainActivity main = start("2");
		prefs.edit().putString("refListWidgetCategory", "6").commit(); // Hotel
		BaseWidgetProvider.sendWidgetAction(main, BaseWidgetProvider.WIDGET_ACTION_SETTING_CHANGE_CATEGORY);
		deliver();
		String shown = text(1, R.id.widgetTextViewKeyword);
		// After a category change, the shown word may be any of the new category's words.
		assertTrue(shown, Arrays.asList("reservation (noun)", "vacancy (noun)", "amenity (noun)").contains(shown));

		click(1, R.id.idButtonViewCat);
		Intent cat = shadowOf(app).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), cat.getComponent().getClassName());
		// The button passes the shown word's id as PREF_KEYWORD_ID; looking that id up in the data
		// manager must give the shown keyword.
		int id = cat.getIntExtra("PREF_KEYWORD_ID", 0);
		String keyword = ((ToeicDailyApp) app).getDataManager().getWord(id).getOriginalWord().getKeyword();
		assertTrue(shown.startsWith(keyword + " ("));

		click(1, R.id.widgetLayout);
		Intent popup = shadowOf(app).getNextStartedActivity();
		assertEquals(WordInfoPopupActivity.class.getName(), popup.getComponent().getClassName());
		assertEquals(id, popup.getIntExtra("KeywordID", 0));

		click(1, R.id.idButtonMain);
		Intent home = shadowOf(app).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
		// The main button opens MainActivity with no extras at all.
		assertNull(home.getExtras());
	}

	@Test
	public void thePronunciationButtonSpeaksTheShownKeyword() throws Exception {
		start("2");
		click(2, R.id.idButtonReload); // agenda on widget 2, attend on widget 1
		click(2, R.id.idButtonSound);
		Intent speak = shadowOf(app).getNextStartedService();
		assertEquals(TTSLiteService.class.getName(), speak.getComponent().getClassName());
		// Locale.US is reported as available before the service starts; the service is then
		// created and started by hand with the intent the button sent.
		ShadowTextToSpeech.addLanguageAvailability(Locale.US);
		Robolectric.buildService(TTSLiteService.class, speak).create().startCommand(0, 1);
		ShadowTextToSpeech engine = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
		// Calling onInit with SUCCESS takes the place of the engine binding, after which widget
		// 2's keyword is expected to be spoken.
		engine.getOnInitListener().onInit(TextToSpeech.SUCCESS); // the engine's part: it has bound
		assertEquals("agenda", engine.getLastSpokenText());
	}

	@Test
	public void aCategoryWithoutWordsShowsThePlaceholders() throws Exception {
		// Category "99" is expected to have no words, so the widget shows the placeholder strings
		// and hides the description and forms.
		start("99");
		assertEquals(app.getString(R.string.widget_nokeyword), text(1, R.id.widgetTextViewKeyword));
		assertEquals(app.getString(R.string.widget_nodescription), text(1, R.id.widgetTextViewPhonetic));
		assertEquals(View.GONE, view(1, R.id.widgetTextViewDescription).getVisibility());
		assertEquals(View.GONE, view(1, R.id.widgetTextViewForms).getVisibility());
	}
}
