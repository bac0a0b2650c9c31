/*
 * Runs a TOEIC practice test in a WebView and keeps the test's state on the Java side. The
 * practice type comes from an intent extra or from the quick-action menu, and every load goes
 * through changePracticeTest: it stops audio, clears completion, rebuilds the part list, downloads
 * its data on an AsyncTask behind a progress dialog, and only then renders the HTML. The page
 * calls back through the JavaScript bridge "mToeicTest" to record answers, play or stop audio
 * clips, open a translation, submit or reset. practicePartInfos and isTestCompleted are the state
 * that all of these paths share.
 */
package com.belvenex.toeicdaily;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.melrilin.lib.applib.AppUtils;
import com.melrilin.lib.applib.HttpDownloader;
import com.melrilin.ui.custom_ui.GUIUtils;
import com.melrilin.ui.popupmenu.ActionItem;
import com.melrilin.ui.popupmenu.QuickAction;
import com.belvenex.toeicdaily.base.Global;
import com.belvenex.toeicdaily.lib.CatItem;
import com.belvenex.toeicdaily.lib.PracticePartInfo;

import java.util.ArrayList;

public class ToeicTestActivity extends BaseActivity {

	/**
	 * Key of the int extra that picks the first practice type; with no extras READING_ALL is kept,
	 * but extras lacking this key make Bundle.getInt return 0.
	 */
	public static final String TOEIC_TEST_TYPE = "Toeic_Test_Type";

	private WebView webView;
	private int practiceType = PracticePartInfo.READING_ALL;
	/**
	 * Set true only by onFinish after a submission and cleared by every changePracticeTest; it
	 * decides whether a switch needs confirmation and whether finish shows a toast, and it is
	 * passed to the HTML builder and the translation content.
	 */
	private boolean isTestCompleted = false;

	/**
	 * Replaced on each changePracticeTest; the partIdx values sent by the page index into this
	 * list, and both the download task and the HTML builder read it.
	 */
	private ArrayList<PracticePartInfo> practicePartInfos = null;

	/**
	 * Name of the file bound to mMediaPlayer, so a repeat request for the same file
	 * (case-insensitive) reuses the player.
	 */
	private String mOldSoundFile = null;
	
	private MediaPlayer mMediaPlayer = null;
	/**
	 * Created lazily on the first timed clip and then reused, so soundStop has exactly one pending
	 * stop to remove.
	 */
	private Handler mMediaHander = null;
	private Runnable mMediaRunnable = null;
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_toeictest);

		isTestCompleted = false;

		CatItem cat = appInfo.getCurrentCategory();
		// With no current category, id 0 is used to look up the types.
		int catId = cat != null ? cat.getId() : 0;
		ArrayList<Integer> types = dataManager.getPracticeTypes(catId);

		// Init toeic test from button click event
		initToeicTestButton(types, new QuickAction.OnActionItemClickListener() {
			@Override
			public void onItemClick(QuickAction source, int pos, int actionId) {
				ActionItem actionItem = source.getActionItem(pos);
				// Re-choosing the running type only shows a toast, leaving an unfinished test asks
				// for confirmation first, and a completed test switches at once.
				final int testType = getPracticeType(actionItem.getActionId());

				if (practiceType == testType) { 
					Toast.makeText(ToeicTestActivity.this, R.string.practice_testing_same, Toast.LENGTH_LONG).show();
				} else if (!isTestCompleted) { 
					Global.showConfirmDialog(ToeicTestActivity.this, R.string.app_warning,
							R.string.practice_testing_not_completed, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							changePracticeTest(testType);
						}
					});					
				} else {
					changePracticeTest(testType);
				}
			}
		});

		webView = findViewById(R.id.idWebviewWordInfo);
		WebSettings webSettings = webView.getSettings();
		// Needed for the page to call the bridge registered below, for example as
		// mToeicTest.userSelect(...).
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

		ToeicTestJavascriptInterface jsInterface = new ToeicTestJavascriptInterface();
		webView.addJavascriptInterface(jsInterface, "mToeicTest");

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			practiceType = extras.getInt(TOEIC_TEST_TYPE);
		}

		initAdsBanner((LinearLayout) findViewById(R.id.idMainLayout));
		// show interstitialAds
		showInterstitialAds();

		// The first load uses the same path as a menu switch, so it starts with sound stopped,
		// completion cleared and data downloaded.
		changePracticeTest(practiceType);
	}

	@Override
	protected void onDestroy() {
		// Releasing here frees the player's native resources; the timed stop checks for null
		// before touching it.
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		
		super.onDestroy();
	}
	
	@Override
	protected void onSettingChanged() {}

	private void changePracticeTest(int type) {
		// Audio stops before the part list is replaced; the page is redrawn only later, from the
		// task's onPostExecute.
		soundStop();

		isTestCompleted = false;
		practiceType = type;

		loadPraticePartInfos();
		downloadPracticeData();
	}

	private void loadPraticePartInfos() {
		CatItem catItem = appInfo.getCurrentCategory();
		practicePartInfos = dataManager.getPraticePartInfos(catItem, practiceType);

		if (practicePartInfos != null) {
			for (int i = 0; i < practicePartInfos.size(); i++) {
				// random() is called before updateLinkInfos for each part, and both run before the
				// download reads the list.
				practicePartInfos.get(i).random();
				practicePartInfos.get(i).updateLinkInfos(dataManager);
			}
		}
	}

	private void downloadPracticeData() {
		// An AsyncTask instance can execute only once, so each download, retries included, needs a
		// new task.
		DownloadPracticeDataTask task = new DownloadPracticeDataTask();
		task.execute();
	}

	private void updatePraticeTestHTML() {
		if (webView != null && practicePartInfos != null) {
			// get part html
			String detailHTML = getString(R.string.practice_no_data);
			// An empty list shows the "no data" text; a null list leaves the current page
			// untouched.
			if (practicePartInfos.size() > 0) {
				detailHTML = Global.getPracticePartHTML(this, appInfo.getConfigManager(), 
						practicePartInfos, isTestCompleted);
			}
			
			// get body html
			int textSize = appInfo.getConfigManager().getAppFontSize();
			String strData = Global.getHTML(detailHTML, 0, textSize);
			webView.loadDataWithBaseURL(null, strData, "text/html", "UTF-8", null);
		}
	}

	public void onUserSelect(int partIdx, int questionIdx, int options) {
		if (practicePartInfos != null) {
			PracticePartInfo practicePart = practicePartInfos.get(partIdx);
			// partIdx must be a valid index into the list, or get throws.
			practicePart.updateUserAnswerOnlyOnce(questionIdx, options);
		}
	}
	
	public void onUserCheck(int partIdx, int questionIdx, int options, boolean checked) {
		if (practicePartInfos != null) {
			PracticePartInfo practicePart = practicePartInfos.get(partIdx);
			practicePart.updateUserAnswer(questionIdx, options, checked);
		}
	}

	public void onUserTranslation(int partIdx) {
		if (practicePartInfos != null) {
			PracticePartInfo practicePart = practicePartInfos.get(partIdx);
			if (practicePart != null) {
				String strData = practicePart.getPracticeContent(isTestCompleted);
				// Translation opens only when the part has non-empty content for the current
				// completion state; the word translation is cleared so that the screen shows the
				// practice part.
				if (strData != null && strData.length() > 0) {
					appInfo.setWordInfoTranslation(null);
					appInfo.setPracticeInfoTranslation(practicePart);
					startTranslationActivity();
				}
			}
		}
	}

	private void onFinish() {
		soundStop();
		
		if (practicePartInfos != null) {
			// set completed flag
			isTestCompleted = true;
			soundStop();

			String strMessage = getString(R.string.practice_testing_result_message);

			int TotalQuestions = 0;
			int TotalCorrectAnswer = 0;

			for (int i = 0; i < practicePartInfos.size(); i++) {
				PracticePartInfo partInfo = practicePartInfos.get(i);
				strMessage += "\n   " + Global.getPracticeTitle(this, partInfo.getType());
				int questions = partInfo.getTotalQuestion();
				int corrects = partInfo.getCorrectAnswer();
				// Integer division truncates, so 7 of 10 gives 70% and 2 of 3 gives 66%.
				strMessage += ": " + corrects + "/" + questions + " (" + corrects*100/questions + "%)";
				TotalQuestions += questions;
				TotalCorrectAnswer += corrects;
			}
			strMessage += "\n" + getString(R.string.practice_testing_result_total) + " ";
			// The total uses the same arithmetic over the summed counts, for example 9 of 13 gives
			// 69%.
			strMessage += TotalCorrectAnswer + "/" + TotalQuestions + " (" + TotalCorrectAnswer*100/TotalQuestions + "%)";

			// update pratice test
			updatePraticeTestHTML();
			// show interstitialAd
			showInterstitialAdsInThread();
			
			// show message
			Global.showAlertDialog(this, getString(R.string.practice_testing_result_title), strMessage);
		}
	}

	private void onReset() {
		// Reloading the same type clears completion and rebuilds and downloads the parts again.
		changePracticeTest(practiceType);
		// show interstitialAd
		showInterstitialAdsInThread();
	}

	private class DownloadPracticeDataTask extends AsyncTask<Void, Void, Boolean> {

		private ProgressDialog mWaitingDialog = null;
		private HttpDownloader.HttpDownloaderListener mListener;
		private String mBaseMessage = null;
		private String mDownloadedInfo = null;
		/**
		 * Counts onDownloadStarted calls and labels the file in progress; mFileSize holds the
		 * current file's reported size, and mOldDownloadSize the last size shown, which is reset
		 * to 0 for each file.
		 */
		private int mFileCount = 0;
		private long mFileSize = 0;
		private long mOldDownloadSize = 0;

		@Override
		protected void onPreExecute() {
			mBaseMessage = getString(R.string.practice_testing_loading_data);
			mDownloadedInfo = getString(R.string.practice_testing_download_data_info);

			mListener = new HttpDownloader.HttpDownloaderListener() {
				@Override
				public void onDownloading(long currentSize) {
					updateMessage(currentSize);
				}

				@Override
				public void onDownloadStarted(long fileSize) {
					mFileCount++;
					mFileSize = fileSize;
					mOldDownloadSize = 0;
				}

				@Override
				public void onDownloadCompleted(int state) {
				}
			};

			// show message dialog
			mWaitingDialog = GUIUtils.showWaitingDialog(ToeicTestActivity.this, mBaseMessage);
			// While the user cannot dismiss the dialog, the page stays unusable until the task
			// ends.
			mWaitingDialog.setCancelable(false);
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// The listener goes into the download, so its progress callbacks can come from this
			// worker thread, which is why updateMessage posts its change to the UI thread.
			return Global.downloadPracticeData(ToeicTestActivity.this, practicePartInfos, mListener);
		}

		@Override
		protected void onPostExecute(Boolean isSuccess) {
			if (mWaitingDialog != null) {
				mWaitingDialog.dismiss();
				mWaitingDialog = null;
			}

			// On failure the user picks between a retry, which starts a new task, and rendering
			// the page with whatever data the parts have.
			if (isSuccess) {
				updatePraticeTestHTML();
			} else {
				String title = getString(R.string.practice_testing_redownload_data_title);
				String message = getString(R.string.practice_testing_redownload_data_message);
				GUIUtils.showConfirmDialog(ToeicTestActivity.this, title, message, 
						new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						downloadPracticeData();
					}
				},  new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						updatePraticeTestHTML();
					}
				});
			}
		}

		private void updateMessage(final long currentSize) {
			// Updates the message only after a gain of at least 20140: from 0, a callback at 10000
			// is skipped, one at 20140 updates, and the next must reach 40280.
			if (mWaitingDialog != null && mOldDownloadSize + 20140 <= currentSize) {
				mOldDownloadSize = currentSize;

				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The format string takes the file number, the displayed current size and
						// the displayed total size, in that order.
						String data = String.format(mDownloadedInfo, mFileCount, AppUtils.getSizeDisplay(currentSize), 
								AppUtils.getSizeDisplay(mFileSize));
						String strMessage = mBaseMessage + "\n" + data;
						mWaitingDialog.setMessage(strMessage);
					}
				});
			}
		}

	}

	/**
	 * Times are in seconds; it plays filename from fromSec, and when toSec is positive it stops at
	 * toSec.
	 */
	protected void soundPlay(String filename, int fromSec, int toSec) {
		soundStop();

		try {
			// A player bound to another file is released because its data source is set once; the
			// same file keeps its player, and prepare below is then needed again after soundStop's
			// stop.
			if (mMediaPlayer != null && mOldSoundFile != null && !mOldSoundFile.equalsIgnoreCase(filename)) {
				mMediaPlayer.release();
				mMediaPlayer = null;
			}

			if (mMediaPlayer == null) {
				mMediaPlayer = new MediaPlayer();
				mMediaPlayer.setDataSource(filename);
				mOldSoundFile = filename;
			}

			mMediaPlayer.prepare();

			// A negative start is clamped, so -5 seeks to 0.
			if (fromSec < 0) {
				fromSec = 0;
			}
			
			mMediaPlayer.seekTo(1000*fromSec);

			if (toSec > 0) {
				if (mMediaRunnable == null) {
					mMediaRunnable = new Runnable() {
						@Override
						public void run() {
							if (mMediaPlayer != null) {
								mMediaPlayer.stop();
							}
						}
					};
				}

				if (mMediaHander == null) {
					mMediaHander = new Handler();
				}

				// The delay counts from this call, so fromSec 10 and toSec 25 stop playback after
				// 15000 ms; toSec of 0 or less plays to the end.
				mMediaHander.postDelayed(mMediaRunnable, 1000*(toSec - fromSec));

			}
			mMediaPlayer.start();
		} catch (Exception e) {
			// Any failure discards the player, so the next call builds a new one.
			if (mMediaPlayer != null) {
				mMediaPlayer.release();
			}
			mMediaPlayer = null;
			GUIUtils.showToast(this, R.string.practice_testing_playsound_error);
		}
	}

	protected void soundStop() {
		// A player that has played to its end is stopped too, so that it can be prepared again,
		// and the pending timed stop is removed so that it cannot cut the next clip short.
		if (mMediaPlayer != null) {
			mMediaPlayer.stop();
		}
		if (mMediaHander != null) {
			mMediaHander.removeCallbacks(mMediaRunnable);
		}
	}

	private class ToeicTestJavascriptInterface {

		@android.webkit.JavascriptInterface
		public void userSelect(int partIdx, int questionIdx, String value) {
			try {
				// A non-numeric value is swallowed by the catch, and negative numbers are ignored.
				int data = Integer.parseInt(value);
				if (data >= 0) {
					onUserSelect(partIdx, questionIdx, data);				
				}
			} catch (Exception e) {
			}
		}

		@android.webkit.JavascriptInterface
		public void userPlaySound(String filename, int fromSec, int toSec) {
			soundPlay(filename, fromSec, toSec);
		}

		@android.webkit.JavascriptInterface
		public void userPauseSound(int data) {
		}

		@android.webkit.JavascriptInterface
		public void userStopSound() {
			soundStop();
		}

		@android.webkit.JavascriptInterface
		public void userCheck(int partIdx, int questionIdx, int options, boolean checked) {
			onUserCheck(partIdx, questionIdx, options, checked);
		}

		@android.webkit.JavascriptInterface
		public void userTranslation(int partIdx) {
			onUserTranslation(partIdx);
		}

		// The page calls these on the WebView's bridge thread, so the dialogs, and the page
		// reload and download that they lead to, run on the UI thread.
		@android.webkit.JavascriptInterface
		public void finish() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Once submitted, finish only reports that the test is already completed.
					if (isTestCompleted) {
						Toast.makeText(ToeicTestActivity.this, getString(R.string.practice_testing_completed), Toast.LENGTH_LONG).show();
					} else {
						Global.showConfirmDialog(ToeicTestActivity.this, 
								R.string.practice_testing_submit_title, R.string.practice_testing_submit_message, 
								new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								onFinish();
							}
						});
					}
				}
			});
		}

		@android.webkit.JavascriptInterface
		public void reset() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Reset asks for confirmation every time, whether or not the test was
					// completed.
					Global.showConfirmDialog(ToeicTestActivity.this, 
							R.string.practice_testing_reset_title, R.string.practice_testing_reset_message, 
							new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							onReset();
						}
					});
				}
			});
		}
	}
}
