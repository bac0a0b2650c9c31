/*
 * Drives the practice-test screen along the paths a user and its page script take. A word screen
 * for the "Meetings" category is opened from the main list, a title is picked in the QuickAction
 * popup of its practice button, and the ToeicTestActivity started by that pick is built and polled
 * until its WebView holds a page. Calls from the page script are replayed by reflection on the
 * object registered as "mToeicTest", either on the main thread or on a separate thread like the
 * WebView's bridge thread. The main looper is idled after each call so that posted work and
 * dialogs appear. Assertions then read back the loaded HTML, dialogs, toasts and the shadow
 * MediaPlayer.
 */
package com.belvenex.toeicdaily;

import static com.belvenex.toeicdaily.AppTestSupport.startMain;
import static com.belvenex.toeicdaily.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.belvenex.toeicdaily.lib.DataManager;
import com.belvenex.toeicdaily.lib.PracticePartInfo;
import com.melrilin.lib.applib.ExternalStorage;
import com.melrilin.lib.applib.ImageUtils;
import com.melrilin.ui.custom_ui.CustomConfirmDialog;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class ToeicTestActivityTest {
	private final ToeicDailyApp app = (ToeicDailyApp) RuntimeEnvironment.getApplication();

	/** The rows of the latest QuickAction popup, by their titles (indent kept). */
	private static List<View> popupRows(List<String> titles) {
		// The popup is taken from the application shadow's latest PopupWindow, so this must run
		// right after the click that opens it. rows and titles share index order, and titles keep
		// their leading spaces, which is how sub-types are told apart from the "Reading" and
		// "Listening" headers.
		ViewGroup track = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(com.melrilin.lib.R.id.idPopupTracks);
		List<View> rows = new ArrayList<View>();
		for (int i = 0; i < track.getChildCount(); i++) {
			rows.add(track.getChildAt(i));
			titles.add(((TextView) track.getChildAt(i).findViewById(com.melrilin.lib.R.id.idPopupTitle)).getText().toString());
		}
		return rows;
	}

	/** Taps the practice button of the screen and picks the popup row titled title. */
	private static void pick(Activity screen, String title) {
		screen.findViewById(R.id.idButtonToiecTest).performClick();
		List<String> titles = new ArrayList<String>();
		List<View> rows = popupRows(titles);
		// Titles are trimmed before comparing, so callers pass the plain name; every row with that
		// name is clicked, and idling afterwards lets the pick start its activity or show its
		// dialog.
		for (int i = 0; i < rows.size(); i++)
			if (titles.get(i).trim().equals(title))
				rows.get(i).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static WordInfoActivity wordScreen() {
		MainActivity main = startMain();
		((ListView) main.findViewById(R.id.listViewCategory)).performItemClick(null, 1, 0); // Meetings
		return Robolectric.buildActivity(WordInfoActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
	}

	/** Opens the word screen of "Meetings", picks title in its practice popup and waits for the page. */
	private static ToeicTestActivity openTest(String title) {
		WordInfoActivity words = wordScreen();
		pick(words, title);
		ToeicTestActivity test = Robolectric.buildActivity(ToeicTestActivity.class,
				shadowOf(words).getNextStartedActivity()).setup().get();
		// The page arrives asynchronously, so the test polls until the WebView has received HTML
		// through loadDataWithBaseURL.
		waitFor(() -> page(test) != null);
		return test;
	}

	private static String page(ToeicTestActivity test) {
		WebView web = (WebView) test.findViewById(R.id.idWebviewWordInfo);
		// Null means nothing was loaded yet, which openTest and the download test use to tell that
		// no page is shown.
		return shadowOf(web).getLastLoadDataWithBaseURL() == null ? null : shadowOf(web).getLastLoadDataWithBaseURL().data;
	}

	/** Calls a method of the object the activity registers as mToeicTest, as the page's script does. */
	private static void js(ToeicTestActivity test, String name, Object... args) {
		call(test, name, args);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void call(ToeicTestActivity test, String name, Object... args) {
		Object bridge = shadowOf((WebView) test.findViewById(R.id.idWebviewWordInfo)).getJavascriptInterface("mToeicTest");
		try {
			// Every public method with the given name and argument count is invoked; reflection
			// unboxes the boxed arguments, so an Integer passed here fits an int parameter.
			for (Method m : bridge.getClass().getMethods())
				if (m.getName().equals(name) && m.getParameterCount() == args.length) {
					m.setAccessible(true);
					m.invoke(bridge, args);
				}
		} catch (Exception e) {
			// Wrapping lets the helpers run inside lambdas and threads without checked exceptions;
			// an exception thrown by the bridge method itself arrives here wrapped in
			// InvocationTargetException.
			throw new RuntimeException(e);
		}
	}

	/** Calls the bridge method off the main thread, as the WebView's bridge thread does, then runs what it posted. */
	private static void jsFromBridgeThread(ToeicTestActivity test, String name) throws InterruptedException {
		// join() ensures the call has finished before idling, so whatever the bridge method posted
		// to the main looper is then run.
		Thread bridge = new Thread(() -> call(test, name));
		bridge.start();
		bridge.join();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	private static Dialog ok() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(com.melrilin.lib.R.id.idCustomDialogPositiveBtn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return dialog;
	}

	private static int count(String text, String part) {
		// The limit -1 keeps trailing empty pieces, so an occurrence at the very end still counts:
		// "a,b," split on "," gives three pieces, and the count is 2.
		return text.split(Pattern.quote(part), -1).length - 1;
	}

	@Test
	public void thePracticePopupListsTheCategorysTypesUnderTheirHeadersAndAPickOpensThatTest() {
		WordInfoActivity words = wordScreen();
		words.findViewById(R.id.idButtonToiecTest).performClick();
		List<String> titles = new ArrayList<String>();
		List<View> rows = popupRows(titles);
		assertEquals(Arrays.asList("Reading", "     Words in context", "     Incomplete sentences", "     Text completion",
				"     Reading comprehension", "     Closest meaning", "Listening", "     Photographs",
				"     Question and response", "     Short conversations", "     Short talks"), titles);
		// Row 8 is "Question and response", which is expected to start the test with type 6.
		rows.get(8).performClick();
		Intent intent = shadowOf(words).getNextStartedActivity();
		assertEquals(ToeicTestActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(6, intent.getIntExtra(ToeicTestActivity.TOEIC_TEST_TYPE, 0));
	}

	@Test
	public void listeningFilesAreDownloadedBeforeThePageIsShownAndAFailedDownloadOffersARetry() throws Exception {
		WordInfoActivity words = wordScreen();
		List<File> blocked = new ArrayList<File>();
		// A plain file is created at each sound folder path, so no folder can be made there and
		// the sound download fails, while image downloads still succeed.
		for (String folder : ExternalStorage.getDataFolders(app, "sounds")) { // no folder can hold the sound
			File file = new File(folder);
			file.getParentFile().mkdirs();
			assertTrue(file.createNewFile());
			blocked.add(file);
		}
		pick(words, "Photographs");
		ToeicTestActivity test = Robolectric.buildActivity(ToeicTestActivity.class,
				shadowOf(words).getNextStartedActivity()).setup().get();
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof CustomConfirmDialog);
		assertEquals(app.getString(R.string.practice_testing_redownload_data_message),
				text(ShadowDialog.getLatestDialog(), com.melrilin.lib.R.id.idCustomDialogMessage));
		// No page is shown while the retry dialog is waiting.
		assertNull(page(test));
		assertTrue(DataManager.hasImageData(app, "office_desk.png"));

		for (File file : blocked)
			file.delete();
		// Once the blocking files are gone, confirming the dialog retries the download, and the
		// page then appears.
		ok();
		waitFor(() -> page(test) != null);
		String sound = DataManager.getSoundPath(app, null, "toeic_starter_talks.wav");
		// The play call in the page carries the sound path and the part's start and end seconds,
		// here 0 and 3.
		assertTrue(page(test).contains("userPlaySound(\"" + sound + "\", 0, 3)"));
		assertTrue(DataManager.hasImageData(app, "meeting_room.png"));
		// Two embedded images are expected, and neither of them is the no-image picture.
		assertEquals(2, count(page(test), "<img src=\"data:image/png;base64,"));
		assertFalse(page(test).contains(ImageUtils.imageResourceToBase64(app.getResources(), R.drawable.img_practice_no_image)));
	}

	@Test
	public void aPictureThatCannotBeDecodedShowsTheNoImagePicture() throws Exception {
		File folder = new File(ExternalStorage.getStorageLocation(DataManager.getImageDataLocations(app)));
		folder.mkdirs();
		Files.write(new File(folder, "office_desk.png").toPath(), "not a picture".getBytes());
		// With invalid image data disallowed, decoding the text file fails as it would on a
		// device, so the page is expected to fall back to the no-image picture.
		ShadowBitmapFactory.setAllowInvalidImageData(false); // as Android decodes
		ToeicTestActivity test = openTest("Photographs");
		assertTrue(page(test).contains(ImageUtils.imageResourceToBase64(app.getResources(), R.drawable.img_practice_no_image)));
	}

	@Test
	public void finishScoresEachPartAndMarksTheAnswersAndResetGivesANewTest() throws Exception {
		ToeicTestActivity test = openTest("Reading"); // parts of types 1, 2, 3, 4, 9; 1 and 9 list words sorted
		js(test, "userSelect", 0, 0, "2"); // postponed: right
		js(test, "userSelect", 0, 1, "1"); // attend: wrong
		js(test, "userSelect", 0, 2, "1"); // attend: right
		js(test, "userSelect", 0, 2, "-1"); // "Please select" leaves the answer
		// userCheck takes the part, question, option index and checked state; option() reads the
		// index from the page by label rather than assuming a fixed position.
		js(test, "userCheck", 1, 0, option(test, 1, 0, "submit"), true);
		js(test, "userCheck", 3, 0, option(test, 3, 0, "On Monday morning"), true);
		js(test, "userCheck", 3, 2, option(test, 3, 2, "It will be held in Room B"), true);
		js(test, "userCheck", 3, 2, option(test, 3, 2, "Coffee will be available"), true);
		js(test, "userSelect", 4, 0, "1"); // delayed: right
		// finish is called off the main thread, as the page does; the submit confirmation must be
		// accepted before the results dialog appears.
		jsFromBridgeThread(test, "finish");
		assertEquals(app.getString(R.string.practice_testing_submit_message),
				text(ok(), com.melrilin.lib.R.id.idCustomDialogMessage));
		Dialog result = ShadowDialog.getLatestDialog();
		assertEquals("Results", text(result, com.melrilin.lib.R.id.idDialogCustomTitle));
		// The total 5/15 is the sum of the five part scores, 2+1+0+1+1. Percentages are truncated:
		// 2/3 shows as 66% and 5/15 as 33%.
		assertEquals("Your results:\n   Words in context: 2/3 (66%)\n   Incomplete sentences: 1/3 (33%)"
				+ "\n   Text completion: 0/3 (0%)\n   Reading comprehension: 1/3 (33%)\n   Closest meaning: 1/3 (33%)"
				+ "\nTotal: 5/15 (33%)", text(result, com.melrilin.lib.R.id.idCustomDialogMessage));
		String marked = page(test);
		// The expected marks are six correct and four incorrect image tags, and four "checked "
		// attributes for the boxes ticked above.
		assertEquals(6, count(marked, mark(R.drawable.img_practice_test_correct)));
		assertEquals(4, count(marked, mark(R.drawable.img_practice_test_incorrect)));
		assertEquals(4, count(marked, "checked "));
		assertTrue(marked.contains("the <font color=blue><u>agenda</u> (1)</font> is attached"));

		// A second finish on a finished test only shows a toast, and the results dialog stays the
		// latest dialog.
		js(test, "finish");
		assertEquals(app.getString(R.string.practice_testing_completed), ShadowToast.getTextOfLatestToast());
		assertEquals(result, ShadowDialog.getLatestDialog());

		// reset asks for confirmation; after that a new page replaces the marked one, and
		// finishing it without answers scores 0/15.
		jsFromBridgeThread(test, "reset");
		ok();
		waitFor(() -> !page(test).equals(marked));
		js(test, "finish");
		ok();
		assertTrue(text(ShadowDialog.getLatestDialog(), com.melrilin.lib.R.id.idCustomDialogMessage).endsWith("Total: 0/15 (0%)"));
	}

	/** The index k of the option that question q of part shows with text. */
	private static int option(ToeicTestActivity test, int part, int q, String text) {
		// Finds the option index in the onclick handler whose label is text. text is inserted into
		// the pattern as is, so it is read as a regex. If the page has no such option, the
		// assertion message names the missing label.
		Matcher m = Pattern.compile("userCheck\\(" + part + ", " + q + ", (\\d), obj.checked\\);\">" + text + "<").matcher(page(test));
		assertTrue(text, m.find());
		return Integer.parseInt(m.group(1));
	}

	private String mark(int drawable) {
		// The expected mark is built with the same ImageUtils calls as the page, so counting
		// compares exact strings.
		return ImageUtils.getImageTag(ImageUtils.imageResourceToBase64(app.getResources(), drawable));
	}

	@Test
	public void pickingAnotherTypeAsksWhileTheTestIsUnfinished() {
		ToeicTestActivity test = openTest("Question and response");
		// Picking the type already shown is expected only to toast. Picking another type while the
		// test is unfinished asks first, and the old page stays until the dialog is confirmed.
		pick(test, "Question and response");
		assertEquals(app.getString(R.string.practice_testing_same), ShadowToast.getTextOfLatestToast());
		pick(test, "Short talks");
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals(app.getString(R.string.practice_testing_not_completed), text(ask, com.melrilin.lib.R.id.idCustomDialogMessage));
		assertTrue(page(test).contains("A. Question and response"));
		ok();
		waitFor(() -> page(test).contains("A. Short talks"));

		js(test, "finish");
		ok();
		pick(test, "Photographs"); // a finished test is left at once
		waitFor(() -> page(test).contains("A. Photographs"));
	}

	@Test
	public void playAndStopDriveTheMediaPlayerAndAnUnplayableFileShowsAnError() {
		ToeicTestActivity test = openTest("Question and response");
		String sound = DataManager.getSoundPath(app, null, "toeic_starter_talks.wav");
		List<MediaPlayer> players = new ArrayList<MediaPlayer>();
		// The create listener collects each MediaPlayer the screen makes, so the last one
		// collected is the player in use.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		js(test, "userPlaySound", sound, 3, 6); // no media info: the file cannot be played
		assertEquals(app.getString(R.string.practice_testing_playsound_error), ShadowToast.getTextOfLatestToast());

		// This registers a 17 s file with no preparation delay, so playing from 3 s puts the
		// player at 3000 ms.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(sound), new ShadowMediaPlayer.MediaInfo(17000, 0));
		js(test, "userPlaySound", sound, 3, 6);
		MediaPlayer player = players.get(players.size() - 1);
		assertTrue(player.isPlaying());
		assertEquals(3000, player.getCurrentPosition());
		js(test, "userStopSound");
		assertFalse(player.isPlaying());

		js(test, "userPlaySound", sound, 3, 6);
		assertTrue(player.isPlaying());
		// The clock passes the app info check that MainActivity put off by 1 s: it runs in place, not past the test.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)); // the part's end
		assertFalse(player.isPlaying());

		shadowOf(player).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE); // as Android does
		// Starting at 15 s of the 17 s file reaches its end within the 3 s idled. Playing again
		// from the completed state is then expected to show no error toast.
		js(test, "userPlaySound", sound, 15, 0); // to the file's end, then once more
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(ShadowMediaPlayer.State.PLAYBACK_COMPLETED, shadowOf(player).getState());
		ShadowToast.reset();
		js(test, "userPlaySound", sound, 15, 0);
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theTranslateLinkOfATextPartOpensTheTranslationScreenWithThatPart() {
		ToeicTestActivity test = openTest("Reading"); // parts of types 1, 2, 3, 4, 9
		assertEquals(2, count(page(test), "mToeicTest.userTranslation("));
		assertTrue(page(test).contains("mToeicTest.userTranslation(2)"));
		// Part index 3 is expected to store that part, of type reading comprehension, on the
		// application for the translation screen.
		js(test, "userTranslation", 3);
		assertEquals(PracticePartInfo.READING_COMPREHENSION, app.getPracticeInfoTranslation().getType());
	}
}
