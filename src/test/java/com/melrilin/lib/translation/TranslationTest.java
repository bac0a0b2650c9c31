package com.melrilin.lib.translation;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TranslationTest {
	@Test
	public void aKeyTheServiceRefusesIsFetchedAgainAndTheTextsTranslated() throws Exception {
		Field key = MTranslation.class.getDeclaredField("sKey");
		key.setAccessible(true);
		key.set(null, "stale"); // a key the service does not know, as after it restarted
		Translation translation = new Translation();
		assertArrayEquals(new String[] { "[de] budget", "[de] meeting" },
				translation.translate(TranslationEngine.BING_ENGINE, RuntimeEnvironment.getApplication(),
						TranslationLanguage.ENGLISH, TranslationLanguage.GERMAN, new String[] { "budget", "meeting" }));
		assertNull(translation.getErrorDescription());
		assertNotEquals("stale", key.get(null));
	}
}
