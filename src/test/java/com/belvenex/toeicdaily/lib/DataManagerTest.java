/*
 * Tests the catalog and data-set downloads against the local test server. downloadDataSet follows
 * the main screen's order of steps and is shared with DBWordEngineTest. withServerDown from
 * AppTestSupport makes requests fail inside its block.
 */
package com.belvenex.toeicdaily.lib;

import static com.belvenex.toeicdaily.AppTestSupport.withServerDown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.melrilin.lib.applib.HttpDownloader;

import java.io.File;
import java.io.FileWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Runs against the stub server that the build starts (stubs/server). */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DataManagerTest {
	private final Context context = RuntimeEnvironment.getApplication();

	/** Downloads and unzips a data set as MainActivity's OpenDataTask does. */
	static void downloadDataSet(Context context, DataInfo data) {
		// This has to run first: getPath() names the target only after the new path is set, and
		// both the .tmp zip and the folder it unzips to hang off that path.
		data.updateNewDataPath(context);
		HttpDownloader downloader = new HttpDownloader();
		// A failed download then deletes its partial .tmp file.
		downloader.autoDeleteWhenError(true);
		// Zero is the downloader's success result.
		assertEquals(0, downloader.downloadDataToFile(data.getLink(), data.getPath() + ".tmp", null));
		assertTrue(DataManager.extractZipFile(data.getPath() + ".tmp", data.getPath()));
	}

	@Test
	public void opensTheLocalCatalogWhenTheServerCannotBeReached() {
		DataManager offline = new DataManager(context);
		// With no catalog stored, the lookup fails while the server is down.
		withServerDown(() -> assertFalse(offline.downloadDataInfo(context)));
		assertTrue(new DataManager(context).downloadDataInfo(context));
		// The manager made before the download still succeeds offline, so the stored catalog is
		// read on each call rather than when the manager is built.
		withServerDown(() -> assertTrue(offline.downloadDataInfo(context)));
		assertEquals(1, offline.getData(1).getVersion());
	}

	@Test
	public void dataInfoXmlSortsByPriorityAndRefusesAMalformedFile() throws Exception {
		File file = new File(context.getCacheDir(), "catalog.xml");
		try (FileWriter writer = new FileWriter(file)) {
			// Two entries written out of order: priority 9 first, then priority 2.
			writer.write("<english-vocabulary-daily><name>n</name>"
					+ "<data><id>7</id><priority>9</priority><name>late</name><version>1</version><link>x</link></data>"
					+ "<data><id>3</id><priority>2</priority><name>early</name><version>1</version><link>y</link></data>"
					+ "</english-vocabulary-daily>");
		}
		DataInfoXML xml = new DataInfoXML();
		assertTrue(xml.load(file.getPath()));
		// Sorting is by ascending priority, so 2 comes before 9 whatever the file order.
		assertEquals("early", xml.getDatas().get(0).getName());
		assertEquals("late", xml.getDatas().get(1).getName());

		try (FileWriter writer = new FileWriter(file)) {
			// A truncated document makes load() return false instead of keeping a partial list.
			writer.write("<english-vocabulary-daily><data><id>3</id>");
		}
		assertFalse(xml.load(file.getPath()));
	}
}
