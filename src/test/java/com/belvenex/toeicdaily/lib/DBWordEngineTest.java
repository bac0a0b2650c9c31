/*
 * Checks the random draw behind the word notification: it fetches the catalog from the local test
 * server, downloads and unzips the first data set with DataManagerTest's helper, opens the word
 * engine and draws 300 times, expecting every one of the set's 12 word ids.
 */
package com.belvenex.toeicdaily.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DBWordEngineTest {
	@Test
	public void theNotificationsRandomWordCanBeEveryWordOfTheSet() {
		Context context = RuntimeEnvironment.getApplication();
		DataManager manager = new DataManager(context);
		assertTrue(manager.downloadDataInfo(context));
		DataInfo data = manager.getData(0);
		DataManagerTest.downloadDataSet(context, data);
		DBWordEngine engine = manager.openDBWordEngine(data);
		Set<Integer> drawn = new HashSet<Integer>();
		// With a uniform draw a given id is missed in 300 tries with chance (11/12)^300, about
		// 5e-12, so the count is effectively certain.
		for (int i = 0; i < 300; i++)
			drawn.add(engine.getRandomWordInfo().getOriginalWord().getId());
		assertEquals(12, drawn.size()); // 12 words in toeic_starter; before the mend the last one (id 12) was never drawn
	}
}
