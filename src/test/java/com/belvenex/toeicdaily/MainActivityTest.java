/*
 * Checks the main screen's category list, data-set switching, retry of a failed data upgrade, and
 * scheduling and posting of word notifications. Each test starts MainActivity through
 * AppTestSupport, which waits until the category list has rows, and reads results back from the
 * views, ConfigManager's stored values and Robolectric's alarm and notification shadows. Network
 * failure is imitated by routing every connection to a closed port. The notification test swaps
 * the default time zone and restores it in a finally block.
 */
package com.belvenex.toeicdaily;

import static com.belvenex.toeicdaily.AppTestSupport.rows;
import static com.belvenex.toeicdaily.AppTestSupport.startMain;
import static com.belvenex.toeicdaily.AppTestSupport.waitFor;
import static com.belvenex.toeicdaily.AppTestSupport.withServerDown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belvenex.toeicdaily.base.ConfigManager;
import com.belvenex.toeicdaily.notification.NotificationService;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void listsTheChosenDataSetsRootsAndTheirChildren() {
		MainActivity activity = startMain();
		// Roots come as "# name" and children indented by two spaces, in adapter order.
		assertEquals(Arrays.asList("# Office", "  Meetings", "  Documents", "# Travel", "  Airport", "  Hotel"),
				rows(activity));
	}

	@Test
	public void theDataSetPopupSwitchesToTheOtherSet() {
		// The popup lists the data sets; the entry whose title starts with "Business" is kept, and
		// if none matches other stays null and the click throws.
		MainActivity activity = startMain();
		activity.findViewById(R.id.idButtonSelectData).performClick();
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		ViewGroup items = (ViewGroup) popup.getContentView().findViewById(com.melrilin.lib.R.id.idPopupTracks);
		View other = null;
		for (int i = 0; i < items.getChildCount(); i++) {
			TextView title = (TextView) items.getChildAt(i).findViewById(com.melrilin.lib.R.id.idPopupTitle);
			if (title.getText().toString().startsWith("Business"))
				other = items.getChildAt(i);
		}
		other.performClick();
		// The new set loads in the background, so the test waits for its first root instead of
		// asserting at once.
		waitFor(() -> rows(activity).get(0).equals("# Finance"));
		assertEquals("  Budgets", rows(activity).get(1));
		// Switching stores data id 1 and its version 1.
		assertEquals(1, ConfigManager.getDataId(app));
		assertEquals(1, ConfigManager.getDataVersion(app, 1));
		assertFalse(popup.isShowing());
	}

	@Test
	public void anUpgradeThatCannotBeDownloadedKeepsTheOldDataAndIsTriedAgain() {
		startMain();
		int id = ConfigManager.getDataId(app);
		ConfigManager.setDataVersion(app, id, 0); // the catalog's version 1 is newer
		// With the server down the start still shows the old data's first root.
		withServerDown(() -> assertEquals("# Office", rows(startMain()).get(0)));
		// Version 0 is kept, so the next start tries the upgrade again.
		assertEquals(0, ConfigManager.getDataVersion(app, id));
		// With connections direct, that retry downloads an archive and stores version 1.
		List<String> asked = AppTestSupport.asked(() -> startMain());
		assertTrue(asked.toString(), asked.toString().contains(".zip"));
		assertEquals(1, ConfigManager.getDataVersion(app, id));
	}

	@Test
	public void notificationsAreScheduledOnceAndPostAWordAtAChosenHour() {
		startMain();
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		// The first start schedules one hourly repeating alarm; the second start must not add
		// another.
		assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
		assertEquals(AlarmManager.INTERVAL_HOUR, shadowOf(alarms).peekNextScheduledAlarm().interval);
		startMain();
		assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());

		android.app.NotificationManager notifications = (android.app.NotificationManager) app
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// The service reads the clock's hour: a zone where it is now half past an hour keeps that hour for the test.
		TimeZone zone = TimeZone.getDefault();
		// The offset is 30 minutes minus the time past the UTC hour: e.g. at 20 minutes past, the
		// offset is +10 minutes and the local clock reads half past, leaving about 30 minutes
		// before the hour can change.
		TimeZone.setDefault(new SimpleTimeZone(1800000 - (int) (System.currentTimeMillis() % 3600000), "half past"));
		int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		try {
			// (hour + 1) % 24 wraps 23 to 0; an hour other than the current one must post nothing.
			notifyAt((hour + 1) % 24);
			assertEquals(0, shadowOf(notifications).size());
			notifyAt(hour);
		} finally {
			TimeZone.setDefault(zone);
		}
		// The tap intent opens MainActivity with a keyword id above zero, and the ticker ends with
		// that word's keyword.
		Notification posted = shadowOf(notifications).getAllNotifications().get(0);
		Intent tap = shadowOf(posted.contentIntent).getSavedIntent();
		assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
		int keywordId = tap.getIntExtra("PREF_KEYWORD_ID", 0);
		assertTrue(keywordId > 0);
		String keyword = ((ToeicDailyApp) app).getDataManager().getWord(keywordId).getOriginalWord().getKeyword();
		assertTrue(posted.tickerText.toString().endsWith(keyword));
	}

	/**
	 * Stores the single hour as a string set, committing synchronously before the service reads
	 * it, then runs the posting directly.
	 */
	private void notifyAt(int hour) {
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putStringSet("refNotificationTimes", new HashSet<String>(Collections.singleton("" + hour))).commit();
		NotificationService.notifyWithBigTextStyle(app);
	}
}
