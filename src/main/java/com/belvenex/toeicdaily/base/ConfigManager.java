/*
 * Reads and writes app and widget settings in the context's default SharedPreferences. Instance
 * methods use the store opened in the constructor, while static methods open the same default
 * store from a context on each call, so both kinds see the same keys; for example, getDataId and
 * getDataId(Context) read the same value. Most numeric settings are stored as strings and parsed
 * on read, with a fixed fallback when the text does not parse. Widget keyword ids, keywords and
 * indexes are kept per data set by adding '_' and the data id to the key. Each write uses commit,
 * which writes before returning.
 */
package com.belvenex.toeicdaily.base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;

import com.melrilin.lib.applib.AppUtils;
import com.melrilin.lib.translation.TranslationEngine;
import com.melrilin.lib.translation.TranslationLanguage;

import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;

public class ConfigManager {

	/**
	 * Data set ids stored under refDataType; DATA_TOEIC_ID (0) is the default when none is saved.
	 */
	public static final int DATA_TOEIC_ID = 0;
	public static final int DATA_BUSINESS_LETTER_ID = 5;
	public static final int DATA_INTERVIEW_QUESTION_ID = 6;

	/**
	 * Base key names to which the widget methods append '_' and a data id, e.g. PREF_KEYWORD_ID
	 * with data id 5 becomes PREF_KEYWORD_ID_5; WordInfoActivity also uses PREF_KEYWORD_ID as an
	 * intent extra key.
	 */
	public static final String PREF_KEYWORD_ID = "PREF_KEYWORD_ID";
	public static final String PREF_KEYWORD_EX_ID = "PREF_KEYWORD_EX_ID";
	public static final String PREF_KEYWORD = "PREF_KEYWORD";
	public static final String PREF_KEYWORD_EX = "PREF_KEYWORD_EX";

	/**
	 * The stored keys differ from the constant names: the widget index key is PREF_KEYWORD_INDEX
	 * and the ex index key is PREF_KEYWORD_INDEX_EX, so data id 5 gives PREF_KEYWORD_INDEX_EX_5.
	 */
	public static final String PREF_WIDGET_KEYWORD_INDEX = "PREF_KEYWORD_INDEX";
	public static final String PREF_WIDGETEX_KEYWORD_INDEX = "PREF_KEYWORD_INDEX_EX";
	/**
	 * Key of the 'day#count' string written by saveTranslationCounter.
	 */
	public static final String PREF_TRANSLATION_COUNTER_KEY = "PREF_TRANSLATION_COUNTER";
	public static final String PREF_SHOW_SOFT_MENU_BUTTON = "show_soft_menu_button";

	/**
	 * Values returned by getWidgetWordType; 0, the default, is sequence.
	 */
	public static final int WORD_TYPE_SEQUENCE = 0;
	public static final int WORD_TYPE_RANDOM = 1;

	SharedPreferences sharedPreferences = null;

	/**
	 * Opens the default preferences once; every instance method reads through this store.
	 */
	public ConfigManager(Context context) {
		sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(context);
	}

	public boolean isShowDefinition() {
		return sharedPreferences.getBoolean("refShowDefinition", true);
	}

	public boolean isShowSynonym() {
		return sharedPreferences.getBoolean("refShowSynonym", true);
	}

	public boolean isShowExample() {
		return sharedPreferences.getBoolean("refShowExample", true);
	}

	public boolean isShowFamiliar() {
		return sharedPreferences.getBoolean("refShowFamiliar", true);
	}

	public boolean isShowVietnamese() {
		return sharedPreferences.getBoolean("refShowVietnamese", false);
	}

	public String getTTSLanguage() {
		// An empty or missing language is returned as null.
		String language = sharedPreferences.getString("refListTTSLanguage", "");
		if (language != null && language.length() <= 0) {
			language = null;
		}
		return language;
	}

	/**
	 * Always returns English; it is not read from preferences.
	 */
	public String getAppLanguage() {
		return "en";
	}

	public TranslationEngine getTranslationEngine() {
		return TranslationEngine.BING_ENGINE;
	}

	/**
	 * The language is stored as a string holding an int, which TranslationLanguage.fromInt
	 * converts; a missing, empty or non-numeric value returns UNKNOWN, e.g. '3' gives fromInt(3)
	 * while 'x' gives UNKNOWN.
	 */
	public TranslationLanguage getTranslatedLanguage() {
		TranslationLanguage translatedLanguage = TranslationLanguage.UNKNOWN;
		try {
			String language = sharedPreferences.getString(
					"refListTranslatedLanguage", null);
			if (language != null && language.length() > 0) {
				try {
					translatedLanguage = TranslationLanguage
							.fromInt(Integer.parseInt(language));
				} catch (Exception e) {
					Global.logE(e);
				}
			}
		} catch (Exception e) {
		}
		return translatedLanguage;
	}

	public void saveTranslatedLanguage(int translatedLanguage) {
		Editor edit = sharedPreferences.edit();
		// Written as a string so getTranslatedLanguage can parse it back.
		edit.putString("refListTranslatedLanguage", "" + translatedLanguage);
		edit.commit();
	}

	public int getSoundVolume() {
		int defValue = 100;
		try {
			String playSoundVolumeStr = sharedPreferences.getString(
					"refListVolume", "" + defValue);
			// The default of 100 survives a failed parse because the assignment never happens,
			// e.g. '60' gives 60 and 'abc' gives 100 with the error logged.
			defValue = Integer.parseInt(playSoundVolumeStr);
		} catch (Exception e) {
			Global.logE(e);
		}
		return defValue;
	}

	/**
	 * Get app font size
	 */
	public int getAppFontSize() {
		String strFontSize = sharedPreferences
				.getString("refAppFontsize", "16");
		// Stored as a string; text that does not parse falls back to 16.
		int fontSize = 16;
		try {
			fontSize = Integer.parseInt(strFontSize);
		} catch (Exception ex) {
		}
		return fontSize;
	}

	/**
	 * Get all word or random word
	 */
	public int getWidgetWordType() {
		String strWordType = sharedPreferences.getString("refWidgetWordType",
				"0");
		// Text that does not parse gives WORD_TYPE_SEQUENCE; any parsed int is returned as it is,
		// not only 0 or 1.
		int wordType = WORD_TYPE_SEQUENCE;
		try {
			wordType = Integer.parseInt(strWordType);
		} catch (Exception ex) {
		}
		return wordType;
	}

	/**
	 * Get widget font size
	 */
	public int getWidgetFontSize() {
		String strFontSize = sharedPreferences.getString("refWidgetFontsize",
				"12");
		// Parsed like the app font size, with 12 as the default.
		int fontSize = 12;
		try {
			fontSize = Integer.parseInt(strFontSize);
		} catch (Exception ex) {
		}
		return fontSize;
	}

	public int getDataId() {
		// Stored as an int, unlike most settings here; 0 when unset.
		return sharedPreferences.getInt("refDataType",
				DATA_TOEIC_ID);
	}

	public static int getDataId(Context context) {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		return sharedPreferences.getInt("refDataType",
				DATA_TOEIC_ID);
	}

	public static boolean isShowDefText(Context context) {
		int _dataType = getDataId(context);
		// False only for the business letter (5) and interview question (6) data sets; any other
		// id, including the default 0, gives true.
		return (_dataType != DATA_INTERVIEW_QUESTION_ID && _dataType != DATA_BUSINESS_LETTER_ID);
	}

	public void setDataType(int dataType) {
		Editor edit = sharedPreferences.edit();
		edit.putInt("refDataType", dataType);
		edit.commit();
	}

	public void saveWidgetCategoryID(int categoryID) {
		Editor edit = sharedPreferences.edit();
		// Kept as a string under refListWidgetCategory, the key that getWidgetCategoryID parses;
		// the per-data-set old category ids below are ints under a suffixed key instead.
		edit.putString("refListWidgetCategory", "" + categoryID);
		edit.commit();
	}

	public int getWidgetOldCategoryID(int dataId) {
		// Returns 0 when no category was saved for that data id.
		return sharedPreferences.getInt("refListWidgetCategory_"
				+ dataId, 0);
	}

	public void saveWidgetOldCategoryID(int dataId, int categoryID) {
		Editor edit = sharedPreferences.edit();
		edit.putInt("refListWidgetCategory_" + dataId, categoryID);
		edit.commit();
	}

	/**
	 * Get all word or random word
	 */
	public static int getWidgetWordType(Context context) {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		String strWordType = sharedPreferences.getString("refWidgetWordType",
				"0");
		int wordType = WORD_TYPE_SEQUENCE;
		try {
			wordType = Integer.parseInt(strWordType);
		} catch (Exception ex) {
		}
		return wordType;
	}

	/**
	 * Get widget font size
	 */
	public static int getWidgetFontSize(Context context) {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		String strFontSize = sharedPreferences.getString("refWidgetFontsize",
				"12");
		int fontSize = 12;
		try {
			fontSize = Integer.parseInt(strFontSize);
		} catch (Exception ex) {
		}
		return fontSize;
	}

	public static boolean isShowVietnamese(Context context) {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		return sharedPreferences.getBoolean("refShowVietnamese", false);
	}

	public static double getWidgetUpdateHours(Context context) {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		String strTime = sharedPreferences.getString(
				"refListWidgetUpdateHour", "0.5");
		// The default text is 0.5, but text that does not parse yields 0, because updateHour
		// starts at 0.
		double updateHour = 0;
		try {
			updateHour = Double.parseDouble(strTime);
		} catch (Exception ex) {
		}
		return updateHour;
	}

	public static int getWidgetCategoryID(Context context) {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		String strCat = sharedPreferences.getString("refListWidgetCategory",
				"0");
		int catId = 0;
		try {
			catId = Integer.parseInt(strCat);
		} catch (Exception ex) {
		}
		return catId;
	}

	public static void saveWidgetKeywordID(Context context, int dataId,
			int keywordID, String keyword) {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		Editor edit = sharedPreferences.edit();
		// The id and the keyword are written in one commit, so both change together.
		edit.putInt(PREF_KEYWORD_ID + "_" + dataId, keywordID);
		edit.putString(PREF_KEYWORD + "_" + dataId, keyword);
		edit.commit();
	}

	public static int getWidgetKeywordID(Context context, int dataId) {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		return sharedPreferences.getInt(PREF_KEYWORD_ID + "_" + dataId, 0);
	}

	public static String getWidgetKeyword(Context context, int dataId) {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		// null when nothing was saved for that data id.
		return sharedPreferences.getString(PREF_KEYWORD + "_" + dataId, null);
	}

	public static void saveWidgetExKeywordID(Context context, int dataId,
			int keywordID, String keyword) {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		Editor edit = sharedPreferences.edit();
		edit.putInt(PREF_KEYWORD_EX_ID + "_" + dataId, keywordID);
		edit.putString(PREF_KEYWORD_EX + "_" + dataId, keyword);
		edit.commit();
	}

	public static int getWidgetExKeywordID(Context context, int dataId) {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		return sharedPreferences.getInt(PREF_KEYWORD_EX_ID + "_" + dataId, 0);
	}

	public static String getWidgetExKeyword(Context context, int dataId) {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		return sharedPreferences.getString(PREF_KEYWORD_EX + "_" + dataId, null);
	}

	public static void saveWidgetKwIndex(Context context, int dataId, int kwIndex) {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		Editor edit = sharedPreferences.edit();
		edit.putInt(PREF_WIDGET_KEYWORD_INDEX + "_" + dataId, kwIndex);
		edit.commit();
	}

	public static int getWidgetKwIndex(Context context, int dataId) {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		return sharedPreferences.getInt(PREF_WIDGET_KEYWORD_INDEX + "_"
				+ dataId, 0);
	}

	public static void saveWidgetExKwIndex(Context context, int dataId,
			int kwIndex) {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		Editor edit = sharedPreferences.edit();
		edit.putInt(PREF_WIDGETEX_KEYWORD_INDEX + "_" + dataId, kwIndex);
		edit.commit();
	}

	public static int getWidgetExKwIndex(Context context, int dataId) {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		return sharedPreferences.getInt(PREF_WIDGETEX_KEYWORD_INDEX + "_"
				+ dataId, 0);
	}

	public static boolean isShowSoftMenuButton(Context context) {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		return sharedPreferences.getBoolean(PREF_SHOW_SOFT_MENU_BUTTON, false);
	}

	public static String getTTSLanguage(Context context) {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		String language = sharedPreferences.getString("refListTTSLanguage", "");
		if (language != null && language.length() <= 0) {
			language = null;
		}
		return language;
	}

	/**
	 * Get data version
	 */
	public static int getDataVersion(Context context, int type) {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		// One version is kept per data type under dataVersion_<type>, 0 when unset.
		return sharedPreferences.getInt("dataVersion_" + type, 0);
	}

	/**
	 * Set data version
	 */
	public static void setDataVersion(Context context, int type, int version) {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		Editor edit = sharedPreferences.edit();
		edit.putInt("dataVersion_" + type, version);
		edit.commit();
	}

	public static int getTranslationCounter(Context context) {
		int counter = 0;
		SharedPreferences sharedPrefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		String counterAndDateStr = sharedPrefs.getString(
				PREF_TRANSLATION_COUNTER_KEY, null);
		if (counterAndDateStr != null) {
			// Counts are kept per day: the count is returned only when the stored day part matches
			// AppUtils.getCurrentDayStr, ignoring case; a string from another day, one without '#'
			// or one with a non-numeric count gives 0.
			String temp[] = counterAndDateStr.split("#");
			if (temp.length > 1) {
				String currentDayStr = AppUtils.getCurrentDayStr();

				if (currentDayStr.equalsIgnoreCase(temp[0])) {
					try {
						counter = Integer.parseInt(temp[1]);
					} catch (Exception e) {
						counter = 0;
					}
				}
			}
		}
		return counter;
	}

	public static void saveTranslationCounter(Context context, int counter) {
		SharedPreferences sharedPrefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		Editor edit = sharedPrefs.edit();
		String currentDayStr = AppUtils.getCurrentDayStr();
		// Stamps the count with today's day string, e.g. day string D and count 3 give 'D#3'.
		String counterWithDayStr = currentDayStr + "#" + counter;
		edit.putString(PREF_TRANSLATION_COUNTER_KEY, counterWithDayStr);
		edit.commit();
	}

	// Widget transparency
	public static int getWidgetTransparency(Context context) {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		// Defaults to 255 when unset.
		return sharedPreferences.getInt("prefDialogTransparentWidget", 255);
	}

	// Widget style
	public static String getWidgetStyle(Context context) {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		// The default style name is NOTE.
		return sharedPreferences.getString("refListWidgetStyle", "NOTE");
	}

	/**
	 * Whether to notify a new word daily
	 */
	public static boolean isNotifyNewWord(Context context) {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		return sharedPreferences.getBoolean("refNotifyNewWordDaily", true);
	}
	
	/**
	 * getStringSet needs API level 11, which is why the lint warning is suppressed.
	 */
	@SuppressLint("NewApi")
	public static Set<Integer> getNotifyTimes(Context context){
		Set<Integer> ret = null;
		try {
			SharedPreferences sharedPreferences = PreferenceManager
					.getDefaultSharedPreferences(context);
			// The default set holds only '9'.
			Set<String> defSet = new HashSet<String>();
			defSet.add("9");
			Set<String> set = sharedPreferences.getStringSet("refNotificationTimes", defSet);
			// A TreeSet gives the parsed values in ascending order, e.g. {'21', '9'} gives [9,
			// 21]; if an entry does not parse, the set built so far is returned, or null if the
			// failure came before it was created.
			ret = new TreeSet<Integer>();
			for(String it : set) {
				ret.add(Integer.parseInt(it));
			}
			return ret;
		}
		catch(Exception ex){
			return ret;
		}
	}

	/**
	 * Should show new word form or not
	 */
	public static boolean isNotifyShowForm(Context context) {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		return sharedPreferences.getBoolean("refNotifyShowForm", true);
	}
	
	public static boolean isNotifyShowExample(Context context) {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		return sharedPreferences.getBoolean("refNotifyShowExample", true);
	}
}
