/*
 * Keeps process-wide helpers that are created lazily: the data manager, the word cache, config,
 * TTS and audio. Each getter builds its object on first use from the application context and
 * returns the same one until it is cleared. The TTS manager takes its language from config when it
 * is built, so resetTTSManager makes the next getTTSManager call pick up a changed setting.
 * clearResources closes what can be closed and nulls every field, so later getters create fresh
 * instances. Other methods apply the config's volume and language to the system, log errors and
 * relaunch MainActivity.
 */
package com.belvenex.toeicdaily;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.util.Log;

import com.melrilin.lib.ads.InterstitialAdsManager;
import com.melrilin.lib.ads.interstitial.BaseInterstitialAds;
import com.melrilin.lib.tts.TTSManager;
import com.melrilin.ui.BaseAppInfo;
import com.belvenex.toeicdaily.base.ConfigManager;
import com.belvenex.toeicdaily.lib.CatItem;
import com.belvenex.toeicdaily.lib.DBCacheWordEngine;
import com.belvenex.toeicdaily.lib.DataManager;
import com.belvenex.toeicdaily.lib.PracticePartInfo;
import com.belvenex.toeicdaily.lib.WordInfo;

import java.util.Locale;

public class ToeicDailyApp extends BaseAppInfo {


    private DataManager dataManager = null;
    private DBCacheWordEngine cacheWordManager = null;

    private CatItem currentCategory = null;
    private ConfigManager configManager = null;
    private TTSManager ttsManager = null;
    private AudioManager mAudioManager = null;

    private WordInfo mWordInfoTranslation = null;
    private PracticePartInfo mPracticeInfoTranslation = null;

    public ToeicDailyApp() {
    }

    /**
     * Sets the max count to 6 and turns on counter mode for each ads object the manager returns. A
     * null result is passed through unchanged.
     */
    @Override
    public BaseInterstitialAds getInterstitialAds(Activity act) {
        BaseInterstitialAds ads = InterstitialAdsManager.getAds(act);
        if (ads != null) {
            ads.setAdsMaxCount(6);
            ads.setShowAdsInCounterMode(true);
        }
        return ads;
    }

    /**
     * Lazy getter: the first call creates the manager and later calls reuse it until
     * clearResources nulls it.
     */
    public DataManager getDataManager() {
        if (dataManager == null) {
            dataManager = new DataManager(getApplicationContext());
        }
        return dataManager;
    }

    public DBCacheWordEngine getCacheWordManager() {
        if (cacheWordManager == null) {
            cacheWordManager = new DBCacheWordEngine(getApplicationContext());
        }
        return cacheWordManager;
    }

    public ConfigManager getConfigManager() {
        if (configManager == null) {
            configManager = new ConfigManager(getApplicationContext());
        }
        return configManager;
    }

    /**
     * The language is read from config only when the manager is created. Later language changes
     * need resetTTSManager first.
     */
    public TTSManager getTTSManager() {
        if (ttsManager == null) {
            ttsManager = new TTSManager(getConfigManager().getTTSLanguage());
        }

        return ttsManager;
    }

    /**
     * Closes and drops the current TTS manager so the next getTTSManager call builds a new one. It
     * does nothing if none exists.
     */
    public void resetTTSManager() {
        if (ttsManager != null) {
            ttsManager.close();
            ttsManager = null;
        }
    }

    public AudioManager getAudioManager() {
        if (mAudioManager == null) {
            mAudioManager = (AudioManager) getApplicationContext().getSystemService(
                    Context.AUDIO_SERVICE);
        }

        return mAudioManager;
    }

    /**
     * Plain slots for a current category and the latest word and practice translations. Callers
     * set them and read them back, and clearResources resets them to null.
     */
    public void setCurrentCategory(CatItem cat) {
        currentCategory = cat;
    }

    public CatItem getCurrentCategory() {
        return currentCategory;
    }

    public WordInfo getWordInfoTranslation() {
        return mWordInfoTranslation;
    }

    public void setWordInfoTranslation(WordInfo wordInfoTranslation) {
        mWordInfoTranslation = wordInfoTranslation;
    }

    public PracticePartInfo getPracticeInfoTranslation() {
        return mPracticeInfoTranslation;
    }

    public void setPracticeInfoTranslation(PracticePartInfo practiceInfoTranslation) {
        mPracticeInfoTranslation = practiceInfoTranslation;
    }

    public void updateTTSVolume() {
        int soundVolume = getConfigManager().getSoundVolume();
        AudioManager am = getAudioManager();

        // Treats the configured volume as a percentage of the stream maximum. Multiplying before
        // dividing keeps precision in integer math: a max of 15 at 60 gives 900 / 100 = 9.
        int nStreamVolume = (am.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * soundVolume) / 100;

        // Flags value 0 changes the music stream volume without showing the system volume UI.
        am.setStreamVolume(AudioManager.STREAM_MUSIC, nStreamVolume, 0);
    }

    /**
     * Exceptions print their stack trace, other objects are logged by their toString under the
     * "ToeicDaily" tag, and null is ignored.
     */
    public static void logE(Object e) {
        if (e != null) {
            if (e instanceof Exception) {
                ((Exception) e).printStackTrace();
            } else {
                Log.e("ToeicDaily", e.toString());
            }
        }
    }

    // update language
    public void updateLanguage() {
        // The configured language code becomes the default Locale and is pushed into the
        // application resources, so strings loaded afterwards use that language.
        String language = getConfigManager().getAppLanguage();

        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        Context context = getApplicationContext();
        context.getResources().updateConfiguration(config,
                context.getResources().getDisplayMetrics());
    }

    /**
     * Destroys ads first, then closes the three closeable managers before nulling them.
     * configManager and mAudioManager are only dropped, not closed.
     */
    public void clearResources() {
        destroyInterstitialAds();
        destroyVideoAds();

        if (dataManager != null) {
            dataManager.close();
            dataManager = null;
        }

        if (ttsManager != null) {
            ttsManager.close();
            ttsManager = null;
        }

        if (cacheWordManager != null) {
            cacheWordManager.close();
            cacheWordManager = null;
        }

        currentCategory = null;
        configManager = null;
        mAudioManager = null;
        mWordInfoTranslation = null;
        mPracticeInfoTranslation = null;
    }

    /**
     * Relaunches MainActivity from the application context. CLEAR_TOP removes any activities above
     * an existing MainActivity instance.
     */
    public void restartApplication() {
        Intent i = new Intent(getApplicationContext(), MainActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // NEW_TASK is needed because startActivity is called on a non-activity context here.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getApplicationContext().startActivity(i);
    }
}
