/*
 * Tests the TTS service and manager against Robolectric's TextToSpeech shadow, which never binds
 * to an engine by itself. A test has to call onInit by hand before any speech is made. The service
 * keeps one engine per language string and replaces it when the language changes.
 */
package com.melrilin.lib.tts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.speech.tts.TextToSpeech;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowTextToSpeech;

@RunWith(RobolectricTestRunner.class)
public class TTSLiteServiceTest {

	private static Intent speak(String keyword, String language) {
		// The language is given as "language;COUNTRY".
		return new Intent().putExtra(TTSLiteService.KEYWORD_NAME, keyword).putExtra(TTSLiteService.LANGUAGE_NAME, language);
	}

	@Test
	public void theSameLanguageSpeaksAtOnceAndAnotherGetsANewEngine() {
		ServiceController<TTSLiteService> controller = Robolectric.buildService(TTSLiteService.class).create();
		TTSLiteService service = controller.get();
		// This start creates the engine; "agenda" has to wait because the engine is not ready yet.
		service.onStartCommand(speak("agenda", "en;US"), 0, 1);
		ShadowTextToSpeech us = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
		// After init the waiting word is spoken, and it still comes first in the list.
		us.getOnInitListener().onInit(TextToSpeech.SUCCESS); // the engine has bound
		// The language check ignores case, so "EN;us" keeps the same engine and speaks at once.
		service.onStartCommand(speak("postpone", "EN;us"), 0, 2);
		assertEquals(Arrays.asList("agenda", "postpone"), us.getSpokenTextList());

		// A new country shuts down the old engine and builds a new one, which speaks after its own
		// init.
		service.onStartCommand(speak("attend", "en;GB"), 0, 3);
		assertTrue(us.isShutdown());
		ShadowTextToSpeech gb = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
		gb.getOnInitListener().onInit(TextToSpeech.SUCCESS);
		assertEquals(new Locale("en", "GB"), gb.getCurrentLanguage());
		assertEquals("attend", gb.getLastSpokenText());
		// Destroying the service shuts down its current engine.
		controller.destroy();
		assertTrue(gb.isShutdown());
	}

	@Test
	public void aPlayListenerHearsTheStartAndTheEndOfTheText() {
		TTSManager manager = new TTSManager("en;US");
		manager.init(RuntimeEnvironment.getApplication(), null);
		// The manager is used without the service, so its engine needs the same manual init.
		shadowOf(manager.getTTSEngine()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		List<String> heard = new ArrayList<String>();
		manager.setTTSPlayListener(new TTSManager.TTSPlayListener() {
			@Override
			public void onStart(String utteranceId) {
				heard.add("start " + utteranceId);
			}

			@Override
			public void onDone(String utteranceId) {
				heard.add("done " + utteranceId);
			}
		});
		assertTrue(manager.readText("agenda"));
		// The listener's calls arrive only after the main looper runs its queued tasks.
		shadowOf(Looper.getMainLooper()).idle();
		// Both calls carry the manager's fixed utterance id, start before done.
		assertEquals(Arrays.asList("start " + TTSManager.PARAM_UTTERANCE_ID_VALUE, "done " + TTSManager.PARAM_UTTERANCE_ID_VALUE), heard);
	}
}
