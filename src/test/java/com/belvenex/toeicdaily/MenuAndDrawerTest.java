/*
 * Walks the main screen's options menu, navigation drawer and close dialog, recording what each
 * entry starts. The options menu is inflated into a RoboMenu through onCreateOptionsMenu and each
 * item is passed to onOptionsItemSelected; drawer rows are clicked through their list view.
 * describe turns every started intent into a short label, so a whole sequence is compared as one
 * list.
 */
package com.belvenex.toeicdaily;

import static com.belvenex.toeicdaily.AppTestSupport.startMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.Menu;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belvenex.toeicdaily.lib.DataManager;
import com.melrilin.ui.menudrawer.MenuItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MenuAndDrawerTest {
	private final ToeicDailyApp app = (ToeicDailyApp) RuntimeEnvironment.getApplication();

	@Test
	public void theOptionsMenuStartsSettingsShareAndTheGuide() {
		MainActivity activity = startMain();
		// RoboMenu holds the inflated items without a real menu view.
		Menu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		List<String> started = new ArrayList<String>();
		for (int i = 0; i < menu.size(); i++) {
			activity.onOptionsItemSelected(menu.getItem(i));
			// Popping the next started activity after each selection pairs every label with its
			// own item.
			started.add(menu.getItem(i).getTitle() + ": " + describe(shadowOf(activity).getNextStartedActivity()));
		}
		assertEquals(Arrays.asList("Settings: SettingActivity", "Share: ShareActivity", "Guide: GuiderActivity"), started);

		// The guide is selected once more so GuiderActivity can be built from exactly the intent
		// the menu sends.
		activity.onOptionsItemSelected(menu.findItem(R.id.menu_guide));
		GuiderActivity guide = Robolectric.buildActivity(GuiderActivity.class, shadowOf(activity).getNextStartedActivity())
				.setup().get();
		ViewGroup content = (ViewGroup) guide.findViewById(android.R.id.content);
		// The guide's text is the first child of the content view's first child.
		TextView text = (TextView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
		assertTrue(text.getText().toString().startsWith("How to use TOEIC Daily"));
	}

	@Test
	public void theDrawerStartsScreensAndViewsTheAppsAddresses() {
		MainActivity activity = startMain();
		activity.findViewById(R.id.idButtonMenuDrawer).performClick();
		ListView list = (ListView) activity.mMenuDrawer.getMenuView();
		ListAdapter adapter = list.getAdapter();
		List<String> started = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Rows the adapter reports disabled start nothing and are skipped.
			if (!adapter.isEnabled(i))
				continue;
			// Clicks go through the list view so the drawer's own item listener handles them.
			list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
			started.add(((MenuItem) adapter.getItem(i)).mTitle + ": " + describe(shadowOf(activity).getNextStartedActivity()));
		}
		assertEquals(Arrays.asList(
				"Rate this app: market://details?id=com.belvenex.toeicdaily",
				"Share this app: ShareActivity",
				"About: AboutActivity",
				"Guide: GuiderActivity",
				"Forum: http://www.example.com/forum/viewforum.php?f=20",
				"Settings: SettingActivity",
				"Other apps: market://search?q=pub:ExampleDeveloper",
				"Visit website: http://www.example.com",
				"Contact us: http://www.example.com/contact"), started);
	}

	@Test
	public void backShowsTheCloseDialogWhoseExitFinishesAndClearsTheAppsResources() {
		MainActivity activity = startMain();
		DataManager data = app.getDataManager();
		// The first back is cancelled with the negative button, leaving the activity running; the
		// second shows a new dialog whose close button must finish the activity and replace the
		// app's DataManager.
		activity.onBackPressed();
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(com.melrilin.lib.R.id.idCustomDialogNegativeBtn).performClick();
		assertFalse(dialog.isShowing());
		assertFalse(activity.isFinishing());
		activity.onBackPressed();
		dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.findViewById(com.melrilin.lib.R.id.idCloseAppDialogBtn).performClick();
		assertFalse(dialog.isShowing());
		assertTrue(activity.isFinishing());
		assertNotSame(data, app.getDataManager());
	}

	/** A started screen by its class name, a view intent by its address. */
	private static String describe(Intent intent) {
		// A short class name starts with "." for a class in the app's package, so substring(1)
		// turns ".SettingActivity" into "SettingActivity".
		if (intent.getComponent() != null)
			return intent.getComponent().getShortClassName().substring(1);
		// Intents that neither name a component nor view an address fall back to toString.
		return intent.getAction().equals(Intent.ACTION_VIEW) ? intent.getDataString() : intent.toString();
	}
}
