package com.belvenex.toeicdaily.lib;

import static com.belvenex.toeicdaily.AppTestSupport.withServerDown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.belvenex.toeicdaily.base.ConfigManager;
import com.melrilin.lib.applib.HttpDownloader;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;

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
		data.updateNewDataPath(context);
		HttpDownloader downloader = new HttpDownloader();
		downloader.autoDeleteWhenError(true);
		assertEquals(0, downloader.downloadDataToFile(data.getLink(), data.getPath() + ".tmp", null));
		assertTrue(DataManager.extractZipFile(data.getPath() + ".tmp", data.getPath()));
	}

	@Test
	public void downloadsTheCatalogAndOpensADownloadedDataSet() {
		DataManager manager = new DataManager(context);
		assertTrue(manager.downloadDataInfo(context));
		ArrayList<DataInfo> datas = manager.getDatas();
		assertEquals(2, datas.size());
		assertEquals(0, datas.get(0).getId()); // the catalog lists it second, with the lower priority

		DataInfo data = manager.getData(0);
		data.updateDataPath(context);
		assertNull(data.getPath());
		downloadDataSet(context, data);
		data.updateDataPath(context);
		assertNotNull(data.getPath());
		assertNotNull(manager.openDBWordEngine(data));

		ArrayList<CatItem> roots = manager.getRootCategories();
		assertEquals("Office", roots.get(0).getName());
		assertEquals("Travel", roots.get(1).getName());
		CatItem meetings = manager.getCategories(roots.get(0)).get(0);
		assertEquals("Meetings", meetings.getName());
		WordInfo agenda = manager.getWords(meetings).get(0);
		WordItem word = agenda.getOriginalWord();
		assertEquals("agenda", word.getKeyword());
		assertEquals("chương trình nghị sự", word.getMeaning());
		assertEquals("A list of the topics to be discussed at a meeting.", word.getDefinition());
		assertEquals("Please add the budget review to the agenda.", word.getExamples().get(0).getOriginalData());
		assertEquals("agendas", agenda.getForms().get(0).getKeyword());
		assertEquals("http://localhost:8089/sounds", manager.getSoundLink());
	}

	@Test
	public void opensTheLocalCatalogWhenTheServerCannotBeReachedAndRecordsVersions() {
		DataManager offline = new DataManager(context);
		withServerDown(() -> assertFalse(offline.downloadDataInfo(context)));
		assertTrue(new DataManager(context).downloadDataInfo(context));
		withServerDown(() -> assertTrue(offline.downloadDataInfo(context)));
		DataInfo data = offline.getData(1);
		assertEquals(1, data.getVersion());

		ConfigManager.setDataVersion(context, 1, 0);
		assertTrue(data.isNewVersion(context));
		ConfigManager.setDataVersion(context, 1, 1);
		assertFalse(data.isNewVersion(context));
	}

	@Test
	public void dataInfoXmlSortsByPriorityAndRefusesAMalformedFile() throws Exception {
		File file = new File(context.getCacheDir(), "catalog.xml");
		try (FileWriter writer = new FileWriter(file)) {
			writer.write("<english-vocabulary-daily><name>n</name>"
					+ "<data><id>7</id><priority>9</priority><name>late</name><version>1</version><link>x</link></data>"
					+ "<data><id>3</id><priority>2</priority><name>early</name><version>1</version><link>y</link></data>"
					+ "</english-vocabulary-daily>");
		}
		DataInfoXML xml = new DataInfoXML();
		assertTrue(xml.load(file.getPath()));
		assertEquals("early", xml.getDatas().get(0).getName());
		assertEquals("late", xml.getDatas().get(1).getName());

		try (FileWriter writer = new FileWriter(file)) {
			writer.write("<english-vocabulary-daily><data><id>3</id>");
		}
		assertFalse(xml.load(file.getPath()));
	}
}
