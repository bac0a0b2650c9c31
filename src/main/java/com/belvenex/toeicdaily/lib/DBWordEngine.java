/*
 * Reads vocabulary and practice content from a read-only SQLite file and turns rows into model
 * objects. The constructor opens the database at the path held by DataInfo and loads the decrypted
 * name/value pairs of the data-info table into a map that backs the image and sound link getters.
 * Word queries build WordItem objects, decrypting definition, meaning and examples, and then run
 * one further query per word for its forms; practice parts likewise run one query per part for
 * their questions. Every query shares the one open handle, so close() must come last: after it db
 * is null, and later queries fail inside their try blocks, are logged, and yield null, empty or
 * default results.
 */
package com.belvenex.toeicdaily.lib;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.melrilin.lib.applib.AppUtils;
import com.melrilin.lib.security.StringEncryption;
import com.belvenex.toeicdaily.base.ConfigManager;
import com.belvenex.toeicdaily.base.Global;

import java.util.ArrayList;
import java.util.HashMap;

public class DBWordEngine {
	public static final String DB_PART_INFO_SEPERATOR = "##";
	/**
	 * An examples string is split first on DB_EXAMPLES_SEPERATOR into entries, then each entry on
	 * this separator into its two fields; both are passed to String.split as regular expressions,
	 * which these characters match literally.
	 */
	public static final String DB_EXAMPLE_DATA_SEPERATOR = "@@";
	public static final String DB_EXAMPLES_SEPERATOR = "##";
	private Context context;
	private DataInfo dataInfo;
	private SQLiteDatabase db;
	private static final String TABLE_CATEGORY_NAME = "tbl_categories";
	private static final String TABLE_WORD_NAME = "tbl_words";
	private static final String TABLE_FORM_NAME = "tbl_forms";
	private static final String TABLE_PRACTICE_PART = "tbl_pratice_parts";
	private static final String TABLE_PRACTICE_QUESTION = "tbl_pratice_questions";
	private static final String TABLE_DATA_INFO = "tbl_data_infos";

	/**
	 * Filled once by the constructor; if reading the data-info table fails it stays empty and both
	 * link getters return null.
	 */
	private HashMap<String, String> dataInfos;
	
	/**
	 * Static, so every engine instance shares the one object created on the first
	 * getStringEncryption call.
	 */
	private static StringEncryption mStringEncryption;
	// placeholder key
	private static final byte[] KEY_BYTES = { 0, 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 0 };

	/**
	 * The path is resolved through updateDataPath only when it is still missing. openDatabase sits
	 * outside the try block, so a missing or unreadable file makes the constructor throw instead
	 * of logging.
	 */
	public DBWordEngine(Context context, DataInfo dataInfo) {
		this.context = context;
		this.dataInfo = dataInfo;

		if (this.dataInfo.getPath() == null) {
			this.dataInfo.updateDataPath(context);
		}
		db = SQLiteDatabase.openDatabase(this.dataInfo.getPath(), null,
				SQLiteDatabase.OPEN_READONLY);

		StringEncryption stringEncryption = getStringEncryption();
		this.dataInfos = new HashMap<String, String>();
		try {
			String sqlQuery = "SELECT * ";
			sqlQuery += " FROM " + TABLE_DATA_INFO;

			Cursor c = db.rawQuery(sqlQuery, null);
			while (c.moveToNext()) {
				String key = c.getString(c.getColumnIndex("name"));
				String value = c.getString(c.getColumnIndex("value"));
				// Only values are decrypted; keys are stored as read.
				value = stringEncryption.decrypt(value);

				dataInfos.put(key, value);
			}

			c.close();
		} catch (Exception e) {
			Global.logE(e);
		}
	}

	/**
	 * Setting db to null makes a second close a no-op.
	 */
	public void close() {
		if (db != null) {
			db.close();
			db = null;
		}
	}

	/**
	 * Returns null when the data-info table had no such key.
	 */
	public String getImageLink() {
		String ret = null;

		if (dataInfos != null && dataInfos.containsKey("image-base-link")) {
			ret = dataInfos.get("image-base-link");
		}

		return ret;
	}

	public String getSoundLink() {
		String ret = null;

		if (dataInfos != null && dataInfos.containsKey("sound-base-link")) {
			ret = dataInfos.get("sound-base-link");
		}

		return ret;
	}

	/**
	 * A null parent queries parent_id 0, meaning top-level categories. The list is created only on
	 * the first row, so no children gives null rather than an empty list, and any failure also
	 * gives null. Each child keeps a reference to the parent passed in.
	 */
	public ArrayList<CatItem> loadCategories(CatItem parent) {

		ArrayList<CatItem> lstCats = null;

		try {
			String sqlQuery = "SELECT * ";
			sqlQuery += " FROM " + TABLE_CATEGORY_NAME;
			sqlQuery += " WHERE parent_id="
					+ (parent == null ? 0 : parent.getId());
			sqlQuery += " ORDER BY id ASC";

			try {
				Cursor c = db.rawQuery(sqlQuery, null);
				while (c.moveToNext()) {
					CatItem cat = new CatItem();
					cat.setId(c.getInt(c.getColumnIndex("id")));
					cat.setName(c.getString(c.getColumnIndex("name")));
					cat.setDescription(c.getString(c
							.getColumnIndex("description")));

					cat.setParent(parent);

					if (lstCats == null) {
						lstCats = new ArrayList<CatItem>();
					}

					lstCats.add(cat);
				}

				c.close();
			} catch (Exception e) {
				lstCats = null;
				Global.logE(e);
			}
		} catch (Exception e) {
			lstCats = null;
			Global.logE(e);
		}

		return lstCats;
	}

	/**
	 * Both branches first call _loadWordInfos; a null catItem loads every word. If a category has
	 * no words of its own, its direct children are tried one level deep. For example, category 5
	 * with no words and children 6 and 7 yields the words of 6 followed by those of 7, each tagged
	 * with its child category. If the children have no words either, the result is an empty list,
	 * not null.
	 */
	public ArrayList<WordInfo> loadWordInfos(CatItem catItem) {
		ArrayList<WordInfo> wordInfos = null;
		if (catItem == null) {
			wordInfos = _loadWordInfos(catItem);
		} else {
			wordInfos = _loadWordInfos(catItem);
			if (wordInfos == null) {
				ArrayList<CatItem> childItems = loadCategories(catItem);
				if (childItems != null && childItems.size() > 0) {
					wordInfos = new ArrayList<WordInfo>();
					for (int i = 0; i < childItems.size(); i++) {
						ArrayList<WordInfo> childWordInfos = _loadWordInfos(childItems
								.get(i));
						if (childWordInfos != null) {
							wordInfos.addAll(childWordInfos);
						}
					}
				}
			}
		}

		return wordInfos;
	}

	/**
	 * Reads only the first matching row and returns null when the id is absent. Unlike
	 * _loadWordInfos it leaves the category unset.
	 */
	public WordInfo loadWordInfo(int kwID) {
		WordInfo wordInfo = null;
		try {
			StringEncryption stringEncryption = getStringEncryption();
			String sqlQuery = "SELECT * ";
			sqlQuery += " FROM " + TABLE_WORD_NAME;
			sqlQuery += " WHERE id=" + kwID;

			try {
				Cursor c = db.rawQuery(sqlQuery, null);
				if (c.moveToNext()) {
					WordItem wordItem = new WordItem();

					wordItem.setId(c.getInt(c.getColumnIndex("id")));
					wordItem.setKeyword(c.getString(c.getColumnIndex("keyword")));
					wordItem.setPhonetic(c.getString(c
							.getColumnIndex("phonetic")));
					wordItem.setPartsOfSpeech(c.getString(c
							.getColumnIndex("parts_of_speech")));
					wordItem.setDefinition(stringEncryption.decrypt((c
							.getString(c.getColumnIndex("definition")))));
					wordItem.setMeaning(stringEncryption.decrypt((c.getString(c
							.getColumnIndex("meaning")))));

					String strExamples = stringEncryption.decrypt((c.getString(c
							.getColumnIndex("examples"))));
					if (strExamples != null && strExamples.length() > 0) {
						wordItem.setExamples(stringToExamples(strExamples));
					}

					wordInfo = new WordInfo();
					wordInfo.setOriginalWord(wordItem);
					wordInfo.setForms(loadWordForms(wordItem.getId()));
				}

				c.close();
			} catch (Exception e) {
				wordInfo = null;
				Global.logE(e);
			}
		} catch (Exception e) {
			wordInfo = null;
			Global.logE(e);
		}

		return wordInfo;
	}

	/**
	 * Fills the caller's wordInfo in place and returns the offset the caller should pass back on
	 * the next call. A catID of 0 or less selects every word.
	 */
	public int getWordInfo4Widget(int catID, int offset, WordInfo wordInfo,
			boolean isNewWord) {
		ArrayList<Integer> kwIDs = new ArrayList<Integer>();
		try {
			String sqlQuery = "SELECT id ";
			sqlQuery += " FROM " + TABLE_WORD_NAME;
			// A category with children selects only the words of its direct children, so its own
			// words are left out. For example, children 6 and 7 give "WHERE cat_id IN (6, 7)"; a
			// category without children matches cat_id directly.
			if (catID > 0) {
				ArrayList<Integer> ids = _getChildCatIds(catID);
				if (ids != null && ids.size() > 0) {
					String strCatId = "(";
					for (int i = 0; i < ids.size(); i++) {
						if (i > 0) {
							strCatId += ", ";
						}

						strCatId += ids.get(i);
					}
					strCatId += ")";
					sqlQuery += " WHERE cat_id IN " + strCatId;
				} else {
					sqlQuery += " WHERE cat_id=" + catID;
				}
			}

			try {
				// No ORDER BY is given, so the offset indexes the ids in whatever order SQLite
				// returns them.
				Cursor c = db.rawQuery(sqlQuery, null);
				while (c.moveToNext()) {
					int id = c.getInt(c.getColumnIndex("id"));
					kwIDs.add(id);
				}

				c.close();
			} catch (Exception e) {
				Global.logE(e);
			}
		} catch (Exception e) {
			Global.logE(e);
		}

		if (kwIDs.size() > 0) {
			if (offset < 0)
				offset = 0;
			if (isNewWord) {
				// widget word type 1 picks a random word, otherwise cycle in order
				if (ConfigManager.getWidgetWordType(context) == ConfigManager.WORD_TYPE_RANDOM) {
					int oldOffset = offset;
					offset = AppUtils.randomInt(0, kwIDs.size());
					// One redraw when the random pick repeats the previous offset lowers the
					// chance of showing the same word twice but does not rule it out.
					if (offset == oldOffset && kwIDs.size() > 1) {
						offset = AppUtils.randomInt(0, kwIDs.size());
					}
				} else {
					// Sequential mode wraps: with 10 ids and offset 9, (9 + 1) % 10 gives 0.
					offset = (offset + 1) % kwIDs.size();
				}
			} else {
				// When no new word is wanted, a stored offset is only brought back into range:
				// offset 23 with 10 ids gives 3.
				offset = offset % kwIDs.size();
			}
			wordInfo.copyFrom(loadWordInfo(kwIDs.get(offset)));
		} else {
			// With no matching words the offset resets to 0 and wordInfo is left untouched.
			offset = 0;
		}

		return offset;
	}

	/**
	 * Loads every word id and then fully loads one chosen at random; returns null when the word
	 * table is empty or unreadable.
	 */
	public WordInfo getRandomWordInfo() {
		WordInfo ret = null;
		ArrayList<Integer> kwIDs = new ArrayList<Integer>();
		try {
			String sqlQuery = "SELECT id ";
			sqlQuery += " FROM " + TABLE_WORD_NAME;

			try {
				Cursor c = db.rawQuery(sqlQuery, null);
				while (c.moveToNext()) {
					int id = c.getInt(c.getColumnIndex("id"));
					kwIDs.add(id);
				}

				c.close();
			} catch (Exception e) {
				Global.logE(e);
			}
		} catch (Exception e) {
			Global.logE(e);
		}

		if (kwIDs.size() > 0) {
			int rndIdx = 0;

			rndIdx = AppUtils.randomInt(0, kwIDs.size());
			ret = loadWordInfo(kwIDs.get(rndIdx));
		}

		return ret;
	}

	/**
	 * Looks one level down only. Returns null rather than an empty list when there are no children
	 * or the query fails, which the widget query treats as a category without children.
	 */
	private ArrayList<Integer> _getChildCatIds(int catId) {
		ArrayList<Integer> ids = null;
		String sqlQuery = "SELECT id ";
		sqlQuery += " FROM " + TABLE_CATEGORY_NAME;
		sqlQuery += " WHERE parent_id=" + catId;

		try {
			Cursor c = db.rawQuery(sqlQuery, null);
			while (c.moveToNext()) {
				if (ids == null) {
					ids = new ArrayList<Integer>();
				}

				ids.add(c.getInt(c.getColumnIndex("id")));
			}

			c.close();
		} catch (Exception e) {
			ids = null;
			Global.logE(e);
		}

		return ids;
	}

	/**
	 * A null catItem drops the WHERE clause and loads every word, each then tagged with a null
	 * category. Forms cost one extra query per word, so large categories mean many queries.
	 */
	private ArrayList<WordInfo> _loadWordInfos(CatItem catItem) {
		ArrayList<WordInfo> wordInfos = null;
		try {
			String sqlQuery = "SELECT * ";
			sqlQuery += " FROM " + TABLE_WORD_NAME;
			if (catItem != null) {
				sqlQuery += " WHERE cat_id=" + catItem.getId();
			}
			sqlQuery += " ORDER BY id ASC";

			StringEncryption stringEncryption = getStringEncryption();
			try {
				Cursor c = db.rawQuery(sqlQuery, null);
				while (c.moveToNext()) {
					WordItem wordItem = new WordItem();

					wordItem.setId(c.getInt(c.getColumnIndex("id")));
					wordItem.setKeyword(c.getString(c.getColumnIndex("keyword")));
					wordItem.setPhonetic(c.getString(c
							.getColumnIndex("phonetic")));
					wordItem.setPartsOfSpeech(c.getString(c
							.getColumnIndex("parts_of_speech")));
					wordItem.setDefinition(stringEncryption.decrypt((c
							.getString(c.getColumnIndex("definition")))));
					wordItem.setMeaning(stringEncryption.decrypt((c.getString(c
							.getColumnIndex("meaning")))));

					String strExamples = stringEncryption.decrypt((c.getString(c
							.getColumnIndex("examples"))));
					if (strExamples != null && strExamples.length() > 0) {
						wordItem.setExamples(stringToExamples(strExamples));
					}

					WordInfo wordInfo = new WordInfo();
					wordInfo.setCategory(catItem);

					wordInfo.setOriginalWord(wordItem);
					wordInfo.setForms(loadWordForms(wordItem.getId()));

					if (wordInfos == null) {
						wordInfos = new ArrayList<WordInfo>();
					}

					wordInfos.add(wordInfo);
				}

				c.close();
			} catch (Exception e) {
				wordInfos = null;
				Global.logE(e);
			}
		} catch (Exception e) {
			wordInfos = null;
			Global.logE(e);
		}

		return wordInfos;
	}

	/**
	 * Forms use the same columns and decryption as words. Returns null when a word has no forms or
	 * on failure.
	 */
	private ArrayList<WordItem> loadWordForms(int wordID) {
		ArrayList<WordItem> forms = null;
		try {
			String sqlQuery = "SELECT * ";
			sqlQuery += " FROM " + TABLE_FORM_NAME;
			sqlQuery += " WHERE word_id=" + wordID;
			sqlQuery += " ORDER BY id ASC";

			StringEncryption stringEncryption = getStringEncryption();
			try {
				Cursor c = db.rawQuery(sqlQuery, null);
				while (c.moveToNext()) {
					WordItem wordItem = new WordItem();

					wordItem.setId(c.getInt(c.getColumnIndex("id")));
					wordItem.setKeyword(c.getString(c.getColumnIndex("keyword")));
					wordItem.setPhonetic(c.getString(c
							.getColumnIndex("phonetic")));
					wordItem.setPartsOfSpeech(c.getString(c
							.getColumnIndex("parts_of_speech")));
					wordItem.setDefinition(stringEncryption.decrypt((c
							.getString(c.getColumnIndex("definition")))));
					wordItem.setMeaning(stringEncryption.decrypt((c.getString(c
							.getColumnIndex("meaning")))));

					String strExamples = stringEncryption.decrypt((c.getString(c
							.getColumnIndex("examples"))));
					if (strExamples != null && strExamples.length() > 0) {
						wordItem.setExamples(stringToExamples(strExamples));
					}

					if (forms == null) {
						forms = new ArrayList<WordItem>();
					}

					forms.add(wordItem);
				}

				c.close();
			} catch (Exception e) {
				forms = null;
				Global.logE(e);
			}
		} catch (Exception e) {
			forms = null;
			Global.logE(e);
		}

		return forms;
	}

	/**
	 * @function Load practice parts
	 * @param partType
	 *            : 100 = reading; 101 = listening
	 */
	public ArrayList<PracticePartInfo> loadPracticeParts(CatItem catItem,
			int partType) {
		// Returns an empty list when no part matches and null on failure; a null catItem fails
		// inside the outer try and also yields null.
		ArrayList<PracticePartInfo> partInfos = new ArrayList<PracticePartInfo>();
		try {
			String sqlQuery = "SELECT * ";
			sqlQuery += " FROM " + TABLE_PRACTICE_PART;
			sqlQuery += " WHERE cat_id=" + catItem.getId();
			// READING_ALL and LISTENING_ALL expand into an OR over the types returned by
			// getPracticeTypes; if that returned 1, 2 and 3, the clause would be " AND (type=1 OR
			// type=2 OR type=3)". Any other value matches that single type.
			if (partType == PracticePartInfo.READING_ALL) {
				ArrayList<Integer> practiceReadingTypes = PracticePartInfo
						.getPracticeTypes(PracticePartInfo.PRACTICE_READING_TYPE);
				sqlQuery += " AND (";
				for (int i = 0; i < practiceReadingTypes.size(); i++) {
					if (i > 0) {
						sqlQuery += " OR ";
					}
					sqlQuery += "type=" + practiceReadingTypes.get(i);
				}
				sqlQuery += ")";
			} else if (partType == PracticePartInfo.LISTENING_ALL) {
				ArrayList<Integer> practiceListeningTypes = PracticePartInfo
						.getPracticeTypes(PracticePartInfo.PRACTICE_LISTENING_TYPE);
				sqlQuery += " AND (";
				for (int i = 0; i < practiceListeningTypes.size(); i++) {
					if (i > 0) {
						sqlQuery += " OR ";
					}
					sqlQuery += "type=" + practiceListeningTypes.get(i);
				}
				sqlQuery += ")";
			} else {
				sqlQuery += " AND type=" + partType;
			}
			sqlQuery += " ORDER BY type ASC";

			StringEncryption stringEncryption = getStringEncryption();
			try {
				Cursor c = db.rawQuery(sqlQuery, null);
				while (c.moveToNext()) {
					PracticePartInfo partInfo = new PracticePartInfo();

					partInfo.setId(c.getInt(c.getColumnIndex("id")));
					partInfo.setContent(stringEncryption.decrypt((c.getString(c
							.getColumnIndex("content")))));

					partInfo.setType(c.getInt(c.getColumnIndex("type")));

					// A failure reading the sound fields is ignored so the part still loads,
					// keeping only the sound fields set before the failure.
					try {
						partInfo.setSoundFilename(stringEncryption
								.decrypt((c.getString(c
										.getColumnIndex("sound_filename")))));
						partInfo.setSoundStart(c.getInt(c
								.getColumnIndex("sound_start")));
						partInfo.setSoundEnd(c.getInt(c
								.getColumnIndex("sound_end")));
					} catch (Exception ex) {
					}

					partInfo.setCategory(catItem);
					// Questions are loaded with one query per part.
					partInfo.setQuestionItems(loadQuestions(partInfo.getId()));
					partInfos.add(partInfo);
				}

				c.close();
			} catch (Exception e) {
				partInfos = null;
				Global.logE(e);
			}
		} catch (Exception e) {
			partInfos = null;
			Global.logE(e);
		}

		return partInfos;
	}

	/**
	 * Returns an empty list when a part has no questions and null on failure. Content and options
	 * are decrypted, but correct_option_indexes is read as stored. With no ORDER BY, questions
	 * come back in whatever order SQLite returns them.
	 */
	private ArrayList<QuestionItem> loadQuestions(int practicePartId) {
		ArrayList<QuestionItem> questions = new ArrayList<QuestionItem>();
		try {
			String sqlQuery = "SELECT * ";
			sqlQuery += " FROM " + TABLE_PRACTICE_QUESTION;
			sqlQuery += " WHERE practice_part_id=" + practicePartId;

			StringEncryption stringEncryption = getStringEncryption();
			try {
				Cursor c = db.rawQuery(sqlQuery, null);
				while (c.moveToNext()) {
					QuestionItem question = new QuestionItem();

					question.setId(c.getInt(c.getColumnIndex("id")));
					question.setContent(stringEncryption.decrypt((c.getString(c
							.getColumnIndex("content")))));
					question.setStrQuestions(stringEncryption.decrypt((c.getString(c
							.getColumnIndex("options")))));
					question.setStrCorrectOptionIndexes(c.getString(c
							.getColumnIndex("correct_option_indexes")));

					questions.add(question);
				}

				c.close();
			} catch (Exception e) {
				questions = null;
				Global.logE(e);
			}
		} catch (Exception e) {
			questions = null;
			Global.logE(e);
		}

		return questions;
	}

	/**
	 * If the word id is absent, catID stays 0 and the result is whatever getCategory(0) finds. The
	 * returned category carries its full parent chain.
	 */
	public CatItem getCategoryOfKeyword(int keywordID) {
		CatItem catItem = null;
		try {
			String sqlQuery = "SELECT cat_id ";
			sqlQuery += " FROM " + TABLE_WORD_NAME;
			sqlQuery += " WHERE id = " + keywordID;

			int catID = 0;
			Cursor c = db.rawQuery(sqlQuery, null);
			if (c.moveToNext()) {
				catID = c.getInt(c.getColumnIndex("cat_id"));
			}

			c.close();

			catItem = getCategory(catID);
		} catch (Exception e) {
			Global.logE(e);
		}

		return catItem;
	}

	/**
	 * Recurses through parent_id, one query per level, until a parent id of 0 ends the chain.
	 * Returns null when the id is absent or the query fails.
	 */
	public CatItem getCategory(int catID) {
		CatItem catItem = null;
		try {
			String sqlQuery = "SELECT * ";
			sqlQuery += " FROM " + TABLE_CATEGORY_NAME;
			sqlQuery += " WHERE id = " + catID;

			Cursor c = db.rawQuery(sqlQuery, null);
			if (c.moveToNext()) {
				catItem = new CatItem();

				catItem.setId(c.getInt(c.getColumnIndex("id")));
				catItem.setName(c.getString(c.getColumnIndex("name")));
				catItem.setDescription(c.getString(c
						.getColumnIndex("description")));

				int parentID = c.getInt(c.getColumnIndex("parent_id"));
				if (parentID != 0) {
					catItem.setParent(getCategory(parentID));
				}
			}

			c.close();

		} catch (Exception e) {
			Global.logE(e);
		}

		return catItem;
	}

	private ArrayList<ExampleItem> stringToExamples(String strExample) {
		ArrayList<ExampleItem> examples = null;

		if (strExample == null || strExample.length() == 0)
			return null;

		String[] datas = strExample.split(DB_EXAMPLES_SEPERATOR);
		if (datas == null) {
			return null;
		}

		examples = new ArrayList<ExampleItem>();
		for (int i = 0; i < datas.length; i++) {
			String[] values = datas[i].split(DB_EXAMPLE_DATA_SEPERATOR);
			if (values == null) {
				continue;
			}

			if (values.length > 1) {
				examples.add(new ExampleItem(values[0], values[1]));
			} else if (values.length > 0) {
				examples.add(new ExampleItem(values[0], null));
			}
		}

		return examples;
	}

	/**
	 * Returns the distinct part types of a category in ascending order, or an empty list when it
	 * has none or the query fails.
	 */
	public ArrayList<Integer> getPracticeTypes(int catId) {
		ArrayList<Integer> practiceTypes = new ArrayList<Integer>();
		try {
			String sqlQuery = "SELECT DISTINCT type ";
			sqlQuery += " FROM " + TABLE_PRACTICE_PART;
			sqlQuery += " WHERE cat_id=" + catId;
			sqlQuery += " ORDER BY type ASC";

			try {
				Cursor c = db.rawQuery(sqlQuery, null);
				while (c.moveToNext()) {
					practiceTypes.add(c.getInt(c.getColumnIndex("type")));
				}
				c.close();
			} catch (Exception e) {
				Global.logE(e);
			}
		} catch (Exception e) {
			Global.logE(e);
		}

		return practiceTypes;
	}

	/**
	 * True only when the category table has at least one row; a failed query leaves the count at
	 * 0, so the result is false.
	 */
	public boolean isValidData() {
		boolean ret = false;
		int catCount = 0;

		try {
			String sqlQuery = "SELECT count(*) ";
			sqlQuery += " FROM " + TABLE_CATEGORY_NAME;

			try {
				Cursor c = db.rawQuery(sqlQuery, null);
				if (c.moveToNext()) {
					catCount = c.getInt(0);
				}
				c.close();
			} catch (Exception e) {
				Global.logE(e);
			}
		} catch (Exception e) {
			Global.logE(e);
		}

		if (catCount > 0) {
			ret = true;
		}

		return ret;
	}

	/**
	 * Lazily builds the shared instance from KEY_BYTES; every decrypt call in this class goes
	 * through it.
	 */
	private StringEncryption getStringEncryption() {
		if (mStringEncryption == null) {
			mStringEncryption = new StringEncryption(KEY_BYTES);
		}

		return mStringEncryption;
	}
}
