/*
 * Drives the licence, ad, about-screen and app-info flows under Robolectric against the stub
 * server, asserting on views, toasts, dialogs and started intents. Tests start MainActivity or
 * AboutActivity through AppTestSupport, then drain background work: finishTasks queues a marker
 * behind the AsyncTasks already on the serial executor, and checkAppInfo advances the main looper
 * a second so the delayed app-info check runs and appends its banner. Licence state is read from
 * the shared application, so a reward granted in one step is seen by an activity built later.
 * Values the check stores, such as the promoted app, are picked up by later starts within the same
 * test.
 */
package com.belvenex.toeicdaily;

import static com.belvenex.toeicdaily.AppTestSupport.startMain;
import static com.belvenex.toeicdaily.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.melrilin.lib.ads.base.AdsSetting;
import com.melrilin.lib.applib.CheckAppInfoTask;
import com.melrilin.lib.license.AppLicense;
import com.melrilin.ui.custom_ui.CustomConfirmDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LicenceAndAdsTest {
	/**
	 * View id of the about screen's licence text, taken from the library's resources and read by
	 * two tests.
	 */
	private static final int LICENSE_INFO = com.melrilin.lib.R.id.idLicenseInfo;
	/**
	 * The running application, cast so tests can query its licence directly.
	 */
	private final ToeicDailyApp app = (ToeicDailyApp) RuntimeEnvironment.getApplication();

	@Test
	public void aScreenStartChecksTheLicenceAndShowsTheAdsOfTheFreeApp() {
		List<MainActivity> started = new ArrayList<MainActivity>();
		// The start and the task drain both run inside the recording block, so the selector stays
		// installed until the licence check task has delivered and its request is in the list.
		List<String> asked = AppTestSupport.asked(() -> {
			started.add(startMain());
			finishTasks();
		});
		// The whole list is the failure message, so a miss shows every URL that was requested.
		assertTrue(asked.toString(), asked.stream().anyMatch(url -> url.contains("/service?fc=license&sfc=check&")));
		// The stub server leaves the licence invalid, so the free app keeps its ads; the visible
		// video button is the sign of that.
		assertEquals(AppLicense.LICENSE_INVALID, app.getAppLicense().getStatus(app));
		assertEquals(View.VISIBLE, started.get(0).findViewById(R.id.idButtonVideoAds).getVisibility());
	}

	@Test
	public void aRewardedVideoGivesTheTemporaryLicenceAndHidesTheAds() {
		MainActivity activity = startMain();
		AdView banner = checkAppInfo(activity);
		View video = activity.findViewById(R.id.idButtonVideoAds);
		RewardedVideoAd ad = MobileAds.getRewardedVideoAdInstance(activity);
		// Before any ad is loaded, a click only toasts that the video is not ready.
		video.performClick();
		assertEquals("The video is not ready yet. Please try again later.", ShadowToast.getTextOfLatestToast());
		// loadForTest marks the ad loaded, so the next click shows the offer instead; the licence
		// is granted only at the reward callback.
		ad.loadForTest();
		video.performClick();
		assertEquals("Watch a video to use the full version for 10 minutes.", ShadowToast.getTextOfLatestToast());
		assertFalse(app.hasLicense());

		// The reward grants the temporary licence, and both the video button and the banner
		// returned by checkAppInfo must then be gone.
		ad.rewardForTest();
		assertTrue(app.hasLicense());
		assertEquals(View.GONE, video.getVisibility());
		assertEquals(View.GONE, banner.getVisibility());
		Activity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		// Some seconds pass between the reward and building the about screen, so the remaining
		// time may be anything from 00:09:00 to 00:10:00, e.g. "(In 00:09:58)" or "(In 00:10:00)".
		assertTrue(text(about, LICENSE_INFO).matches("Full version\n\\(In 00:(09:[0-5]\\d|10:00)\\)"));
	}

	@Test
	public void theAboutScreenShowsTheVersionLinksTheRefusedLicenceAndSendsTheDeviceId() {
		// The shadow adapter's address becomes the device id; the dialog at the end must show it
		// uppercased.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setAddress("0a:1b:2c:3d:4e:5f");
		AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
		// Drains the licence check the about screen starts, so "Free version" is read after its
		// result.
		finishTasks();
		assertEquals("Version 1.0", text(activity, com.melrilin.lib.R.id.idAppVersion));
		assertEquals("Free version", text(activity, LICENSE_INFO));
		assertEquals("The free version shows ads.\n\nWatch a video to use the full version for 10 minutes.",
				text(activity, com.melrilin.lib.R.id.idLicenseDescription));

		// links and addresses are parallel arrays: index i of each pairs a view with the data
		// string its click must start.
		int[] links = { com.melrilin.lib.R.id.idAppWebsite, com.melrilin.lib.R.id.idAppForum, com.melrilin.lib.R.id.idAppContact };
		String[] addresses = { "http://www.example.com", "http://www.example.com/forum", "mailto:support@example.com" };
		for (int i = 0; i < links.length; i++) {
			activity.findViewById(links[i]).performClick();
			assertEquals(addresses[i], shadowOf(activity).getNextStartedActivity().getDataString());
		}

		// The device-id dialog's send button must close it and start a chooser that wraps a send
		// intent.
		activity.findViewById(com.melrilin.lib.R.id.idButtonDeviceId).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("0A:1B:2C:3D:4E:5F", text(dialog.findViewById(com.melrilin.lib.R.id.idViewDeviceId)));
		dialog.findViewById(com.melrilin.lib.R.id.idBtnSend).performClick();
		assertFalse(dialog.isShowing());
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Device information", send.getStringExtra(Intent.EXTRA_SUBJECT));
		String content = send.getStringExtra(Intent.EXTRA_TEXT);
		// Only the first and last lines of the message are pinned; the text between them is not
		// checked.
		assertTrue(content, content.startsWith("Device ID: 0A:1B:2C:3D:4E:5F\n"));
		assertTrue(content, content.endsWith("\nApp ID: com.belvenex.toeicdaily\nApp name: TOEIC Daily"));
	}

	@Test
	public void theAppInfoCheckStoresTheAdsAndOffersTheUpdateAndThePromotedApp() {
		MainActivity activity = startMain();
		// For ad types 0, 1 and 2 the stored unit id ends in 1111111111, 2222222222 and
		// 3333333333; the product is long because the last two exceed the int range.
		checkAppInfo(activity);
		for (int type = 0; type < 3; type++)
			assertEquals("ca-app-pub-0000000000000000/" + ((type + 1) * 1111111111L),
					AdsSetting.getAdsInfos(app, type, 0).get(0).getAdsUnitId());
		// Only confirm dialogs still showing are counted, and exactly one of them must be the
		// update offer.
		List<Dialog> updates = new ArrayList<Dialog>();
		for (Dialog dialog : ShadowDialog.getShownDialogs())
			if (dialog instanceof CustomConfirmDialog && dialog.isShowing())
				updates.add(dialog);
		assertEquals(1, updates.size());
		assertEquals("You have version 1.0. Version 1.1 is available.\n\nSample update notice from the stub server."
				+ "\n\nUpdate now?", text(updates.get(0).findViewById(com.melrilin.lib.R.id.idCustomDialogMessage)));
		// Accepting the update opens this app's store page.
		updates.get(0).findViewById(com.melrilin.lib.R.id.idCustomDialogPositiveBtn).performClick();
		assertEquals("market://details?id=com.belvenex.toeicdaily", shadowOf(activity).getNextStartedActivity().getDataString());

		MainActivity next = startMain(); // the stored promoted app is offered from the next start on
		// This button offers the promoted app that the earlier check stored.
		View myApp = next.findViewById(R.id.idButtonToeicMenu);
		assertEquals(View.VISIBLE, myApp.getVisibility());
		myApp.performClick();
		Dialog install = ShadowDialog.getLatestDialog();
		assertEquals("Try Sample Word Quiz", text(install.findViewById(com.melrilin.lib.R.id.idDialogCustomTitle)));
		install.findViewById(com.melrilin.lib.R.id.idCustomDialogPositiveBtn).performClick();
		assertEquals("market://details?id=com.example.stub.wordquiz", shadowOf(next).getNextStartedActivity().getDataString());

		ShareActivityTest.install("com.example.stub.wordquiz"); // once it is installed, the button opens it
		next = startMain();
		next.findViewById(R.id.idButtonToeicMenu).performClick();
		assertEquals("com.example.stub.wordquiz/.MainActivity",
				shadowOf(next).getNextStartedActivity().getComponent().flattenToShortString());
	}

	@Test
	public void anUpdateIsOfferedForAHigherVersionNumberOnly() {
		// VersionInfo is an inner class, so it needs an enclosing CheckAppInfoTask instance.
		CheckAppInfoTask.VersionInfo version = new CheckAppInfoTask(app, null).new VersionInfo();
		// The pair is chosen so that a plain string comparison, which orders "1.10" before "1.9",
		// would give the opposite answers.
		version.setCurrentVersion("1.9");
		version.setLastestVersion("1.10");
		assertTrue(version.hasNewVersion());
		version.setCurrentVersion("1.10");
		version.setLastestVersion("1.9");
		assertFalse(version.hasNewVersion());
	}

	/** Runs the app-info check that the main screen posts a second after its data opened; returns the banner added after it. */
	private static AdView checkAppInfo(MainActivity activity) {
		// Advances the main looper's clock by one second, running the delayed post that starts the
		// check.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		ViewGroup main = (ViewGroup) activity.findViewById(R.id.idMainLayout);
		// The banner is appended as the layout's last child, so the wait ends once that child is
		// an AdView.
		waitFor(() -> main.getChildAt(main.getChildCount() - 1) instanceof AdView);
		return (AdView) main.getChildAt(main.getChildCount() - 1);
	}

	/** Waits until the AsyncTasks started so far (one serial executor) have delivered their results. */
	private static void finishTasks() {
		// SERIAL_EXECUTOR runs tasks one at a time in order, so the marker runs only after every
		// task queued before it; waitFor's final idle then delivers the results those tasks posted
		// to the main looper.
		AtomicBoolean done = new AtomicBoolean();
		AsyncTask.SERIAL_EXECUTOR.execute(() -> done.set(true));
		waitFor(done::get);
	}

	/**
	 * The view must be a TextView; any other view fails the cast.
	 */
	private static String text(View view) {
		return ((TextView) view).getText().toString();
	}

	private static String text(Activity activity, int id) {
		return text(activity.findViewById(id));
	}
}
