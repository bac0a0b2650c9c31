/*
 * Wraps the Android TextToSpeech engine. A locale is fixed at construction, init creates the
 * engine asynchronously and reports an outcome code to a TTSManagerListener, and readText queues
 * text for speaking. After a successful init, the utterance parameters and a progress listener are
 * set so that playback start and end reach the optional TTSPlayListener. close shuts the engine
 * down and can be followed by a new init, and helpers prompt for installing TTS voice data and
 * check for a speech recognizer.
 */
package com.melrilin.lib.tts;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import com.melrilin.lib.R;
import com.melrilin.lib.applib.LogUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class TTSManager {

	/**
	 * Outcome codes passed to TTSManagerListener.onTTSResult: success, language missing or
	 * unsupported, and engine failed to initialize.
	 */
	public static final int TTS_STATUSCODE_SUCCESS = 0;
	public static final int TTS_STATUSCODE_LANGNOTSUPPORT = 1;
	public static final int TTS_STATUSCODE_NOTINSTALL = 2;
	
	public static final String PARAM_UTTERANCE_ID_VALUE = "melrilin_lib_tts_id";
	
	private Locale mLocale = null;
	private TextToSpeech mTts = null;
	private TTSPlayListener mTTSPlayListener = null;
	
	/**
	 * Speech parameters passed to every speak call; it holds only the utterance id and stays null
	 * until the first successful init.
	 */
	HashMap<String, String> mTTSParams;

	/**
	 * @param language locale as "language;country;variant", each part after the first optional
	 */
	public TTSManager(String language) {
		if (language != null && language.length() > 0) {
			String[] temp = language.split(";");
			int len = temp != null ? temp.length : 0;
			// For example "en;US" gives Locale("en","US"). String.split drops trailing empty
			// parts, so "en;US;" also yields two parts.
			if (len >= 3) {
				mLocale = new Locale(temp[0], temp[1], temp[2]);
			} else if (len >= 2) {
				mLocale = new Locale(temp[0], temp[1]);
			} else if (len >= 1) {
				mLocale = new Locale(temp[0]);
			}
		}
	}

	public void init(Context context, final TTSManagerListener listener) {
		// Closing first shuts down any engine from an earlier init before its reference is
		// replaced.
		close();
		
		mTts = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
			@Override
			public void onInit(int status) {
				// onInit runs later, after mTts has been assigned. Each branch tells the listener,
				// if one is given, at most once.
				if (status == TextToSpeech.SUCCESS) {
					if (mLocale != null) {
						int state = mTts.setLanguage(mLocale);
						if (state == TextToSpeech.LANG_MISSING_DATA
								|| state == TextToSpeech.LANG_NOT_SUPPORTED) {
							if (listener != null) {
								listener.onTTSResult(TTS_STATUSCODE_LANGNOTSUPPORT);
							}
						} else {
							if (listener != null) {
								listener.onTTSResult(TTS_STATUSCODE_SUCCESS);
							}
						}
					} else {
						// With no locale given, US English is tried first and UK English as a
						// fallback; failure is reported only when both are missing or unsupported.
						int state = mTts.setLanguage(Locale.US);
						if (state == TextToSpeech.LANG_MISSING_DATA
								|| state == TextToSpeech.LANG_NOT_SUPPORTED) {
							state = mTts.setLanguage(Locale.UK);
						}
	
						if (state == TextToSpeech.LANG_MISSING_DATA
								|| state == TextToSpeech.LANG_NOT_SUPPORTED) {
							if (listener != null) {
								listener.onTTSResult(TTS_STATUSCODE_LANGNOTSUPPORT);
							}
						} else {
							if (listener != null) {
								listener.onTTSResult(TTS_STATUSCODE_SUCCESS);
							}
						}
					}
	
					// Runs only after a successful init, whether or not the language was accepted.
					setBaseTTSPlayListener();
				} else {
					if (mTts != null) {
						close();
						if (listener != null) {
							listener.onTTSResult(TTS_STATUSCODE_NOTINSTALL);
						}
					}
				}
			}
		});
	}

	public void close() {
		if (mTts != null) {
			try {
				// stop halts the current utterance before shutdown frees the engine. Any exception
				// is logged and the reference is cleared regardless, so isInitial reports false
				// afterwards.
				mTts.stop();
				mTts.shutdown();
			} catch (Exception e) {
				LogUtils.logError("Error when shutdown TTS", e);
			}
			mTts = null;
		}
	}

	public boolean isInitial() {
		return mTts != null;
	}

	public TextToSpeech getTTSEngine() {
		return mTts;
	}

	public Locale getLocale() {
		return mLocale;
	}

	public void setTTSPlayListener(TTSPlayListener listener) {
		mTTSPlayListener = listener;
	}
	
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
	private void setBaseTTSListenerApi15AndGreater() {
		mTts.setOnUtteranceProgressListener(new UtteranceProgressListener() {

            @Override
            public void onStart(String utteranceId) {
                if (mTTSPlayListener != null) {
                	mTTSPlayListener.onStart(utteranceId);
                }
            }

            @Override
            public void onError(String utteranceId) {
                if (mTTSPlayListener != null) {
                	// Errors are passed on as onDone, so the play listener sees a failed utterance
                	// as finished.
                	mTTSPlayListener.onDone(utteranceId);
                }
            }

            @Override
            public void onDone(String utteranceId) {
                if (mTTSPlayListener != null) {
                	mTTSPlayListener.onDone(utteranceId);
                }
            }
        });
	}

	private void setBaseTTSListenerApiLessThan15() {
		mTts.setOnUtteranceCompletedListener(new TextToSpeech.OnUtteranceCompletedListener() {
			
			@Override
			public void onUtteranceCompleted(String utteranceId) {
				if (mTTSPlayListener != null) {
					mTTSPlayListener.onDone(utteranceId);
				}
			}
		});
	}
	
	private void setBaseTTSPlayListener() {
		if (mTts != null) {
			// param
			if (mTTSParams == null) {
				mTTSParams = new HashMap<String, String>();
			} else {
				mTTSParams.clear();
			}
			mTTSParams.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, PARAM_UTTERANCE_ID_VALUE);

			// listener type depends on API level
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
				setBaseTTSListenerApi15AndGreater();
			} else {
				setBaseTTSListenerApiLessThan15();
			}
		}
	}

	public boolean readText(String contentRead) {
		boolean flag = false;
		if (mTts != null && contentRead != null) {
			// Appends to the speech queue, with the utterance id that the play listener hears.
			// Returns true only when speak reports SUCCESS; a null text or closed engine gives
			// false without speaking.
			flag = (mTts.speak(contentRead, TextToSpeech.QUEUE_ADD, mTTSParams) == TextToSpeech.SUCCESS);
		}
		return flag;
	}

	public void stopReadText() {
		if (mTts != null) {
			mTts.stop();
		}
	}
	
	public void showTTSInstallConfirm(final Context context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(context.getString(R.string.tts_install_title));
		builder.setMessage(context.getString(R.string.tts_install_message));
		builder.setPositiveButton(R.string.button_ok_title,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// The dialog is dismissed before the install intent starts. If no activity
						// handles the install action, the exception is logged and nothing else
						// happens.
						installTTSEngine(context);
					}
				});
		builder.setNegativeButton(R.string.button_cancel_title,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	private void installTTSEngine(Context context) {
		try {
			Intent installTTSIntent = new Intent();
			installTTSIntent
					.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
			context.startActivity(installTTSIntent);
		} catch (Exception e) {
			LogUtils.logError("Error when install TTS Engine", e);
		}
	}
	
	public boolean isHaveRecognitionActivity(Context context) {
		PackageManager pm = context.getPackageManager();
		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		List<ResolveInfo> activities = pm.queryIntentActivities(intent, 0);

		// True when at least one installed activity answers the speech recognition intent.
		return !(activities.size() == 0);
	}

	public interface TTSManagerListener {
		public void onTTSResult(int statusCode);
	}
	
	public interface TTSPlayListener {

        public void onStart(String utteranceId);

        public void onDone(String utteranceId);
        
    }
	
}
