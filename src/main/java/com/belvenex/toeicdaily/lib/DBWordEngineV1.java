/*
 * Reads vocabulary words, categories and practice exercises from a packaged SQLite database picked
 * by a data-type code, and returns them as model objects. The constructor opens that database
 * through the nested asset helper, whose file name and version both come from the data type. It
 * then loads the tbl_data_infos name/value pairs into a map that the link getters read.
 * Definitions, meanings, examples and practice texts pass through one shared StringEncryption
 * instance before they reach the models, while keywords, phonetics and ids are used as stored.
 * Nearly every loader catches its exceptions, logs them through Global and returns null or a
 * partial list instead of throwing.
 */
package com.belvenex.toeicdaily.lib;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.melrilin.lib.applib.AppUtils;
import com.melrilin.lib.security.StringEncryption;
import com.melrilin.lib.sqliteasset.SQLiteAssetHelper;
import com.belvenex.toeicdaily.base.ConfigManager;
import com.belvenex.toeicdaily.base.Global;

import java.util.ArrayList;
import java.util.HashMap;

public class DBWordEngineV1 {
	public static final String DB_PART_INFO_SEPERATOR = "##";
	public static final String DB_EXAMPLES_SEPERATOR = "##";
	public static final String DB_EXAMPLE_DATA_SEPERATOR = "@@";
	
	/**
	 * These codes pick the database file in getDBName and its version in getDBVersion; any other
	 * code falls back to the TOEIC file and version.
	 */
	public static final int DATA_TYPE_TOEIC 				= 0;
	public static final int DATA_TYPE_IELTS 				= 1;
	public static final int DATA_TYPE_TOEIC_3420 			= 2;
	public static final int DATA_TYPE_TOEFL_400 			= 3;
	public static final int DATA_TYPE_BUSINESS_LETTER 		= 4;
	public static final int DATA_TYPE_INTERVIEW_QUESTION	= 5;
	
 
	private static final String DB_TOEIC_WORD_NAME 				= "toeic_words";
	private static final String DB_IELTS_WORD_NAME 				= "ielts_words";

	private static final String DB_TOEIC_3420_WORD_NAME 		= "toeic_3420";
	private static final String DB_TOEFL_400_WORD_NAME 			= "toefl_words_400";
	
	private static final String DB_BUSINESS_LETTER_NAME 		= "business_letters";
	private static final String DB_INTEREVIEW_QUESTION_NAME 	= "interview_questions";
	
	/**
	 * Each version is passed to the asset helper together with the matching file name, through
	 * getDBVersion.
	 */
	private static final int DB_IELTS_CONFIG_VERSION 			= 2;
	private static final int DB_TOEIC_3420_CONFIG_VERSION 		= 1;
	private static final int DB_TOEFL_400_CONFIG_VERSION 		= 2;
	private static final int DB_TOEIC_CONFIG_VERSION 			= 5;
	
	private static final int DB_BUSINESS_LETTER_VERSION 		= 1;
	private static final int DB_INTEREVIEW_QUESTION_VERSION = 1;
	
	private static final String TABLE_WORD_NAME = "tbl_words";
	
	private static final String TABLE_CATEGORY_NAME = "tbl_categories";
	private static final String TABLE_FORM_NAME = "tbl_forms";
	
	private static final String TABLE_PRACTICE_PART = "tbl_pratice_parts";
	private static final String TABLE_PRACTICE_QUESTION = "tbl_pratice_questions";
	
	private static final String TABLE_DATA_INFO = "tbl_data_infos";
	
	/**
	 * Static, so every engine instance and every data type share one instance, created on first
	 * use in getStringEncryption.
	 */
	private static StringEncryption mStringEncryption = null;
	/**
	 * Key bytes handed to StringEncryption when the shared instance is created.
	 */
	private static final byte[] KEY_BYTES = {0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00};
	
	private Context context;
	private DBOpenHelper dbOpenHelper;
	private SQLiteDatabase db;
	/**
	 * Name-to-decrypted-value pairs from tbl_data_infos, filled once in the constructor and only
	 * read afterwards by the link getters.
	 */
	private HashMap<String, String> dataInfos;

	/**
	 * Opens the database right away, so every other method assumes db is open. If the info query
	 * fails, the error is only logged and dataInfos stays empty or partial.
	 */
	public DBWordEngineV1(Context context, int dataType) {
		this.context = context;
		dbOpenHelper = new DBOpenHelper(this.context, dataType);
		db = dbOpenHelper.getWritableDatabase();
		
		StringEncryption stringEncryption = getStringEncryption();
		
		dataInfos = new HashMap<String, String>();
		
		try {
			String sqlQuery = "SELECT * ";
			sqlQuery += " FROM " + TABLE_DATA_INFO;
			
			Cursor c = db.rawQuery(sqlQuery, null);
			while (c.moveToNext()) {
				String key = c.getString(c.getColumnIndex("name"));
				// Only the value column is decrypted; names are kept as stored, so lookups use the
				// plain keys such as "image-base-link".
				String value = stringEncryption.decrypt(c.getString(c.getColumnIndex("value")));
				dataInfos.put(key, value);
			}
			c.close();
		}
		catch(Exception e) {
			Global.logE(e);
		}
	}
	
	/**
	 * Closes the database before its helper, and nulls both so a second call does nothing. After
	 * this, queries meet a null db inside their try blocks and return null or empty results.
	 */
	public void close() {
		if(db != null) {
			db.close();
			db = null;
		}
		if(dbOpenHelper != null) {
			dbOpenHelper.close();
			dbOpenHelper = null;
		}
	}
	
	/**
	 * Null when the key was absent or the info table could not be read.
	 */
	public String getImageLink() {
		String ret = null;
		if(dataInfos != null && dataInfos.containsKey("image-base-link"))
			ret = dataInfos.get("image-base-link");
		return ret;
	}
	
	public String getSoundLink() {
		String ret = null;
		if(dataInfos != null && dataInfos.containsKey("sound-base-link"))
			ret = dataInfos.get("sound-base-link");
		return ret;
	}

	/**
	 * A null parent selects top-level rows, those with parent_id 0. Each child keeps a reference
	 * to the given parent, so the tree can be walked upward.
	 */
	public ArrayList<CatItem> loadCategories(CatItem parent) {
		ArrayList<CatItem> lstCats = null;
		try {
			int parentId = 0;
			if(parent != null)
				parentId = parent.getId();
			
			String sqlQuery = "SELECT * ";
			sqlQuery += " FROM " + TABLE_CATEGORY_NAME;
			sqlQuery += " WHERE parent_id=" + parentId;
			sqlQuery += " ORDER BY id ASC";
			
			try {
				Cursor c = db.rawQuery(sqlQuery, null);
				
				while (c.moveToNext()) {
					CatItem cat = new CatItem();
					cat.setId(c.getInt(c.getColumnIndex("id")));
					cat.setName(c.getString(c.getColumnIndex("name")));
					cat.setDescription(c.getString(c.getColumnIndex("description")));
					cat.setParent(parent);
					
					// The list is created only on the first row, so no rows gives null rather than
					// an empty list; callers must check for null.
					if(lstCats == null)
						lstCats = new ArrayList<CatItem>();
					lstCats.add(cat);
				}
				
				c.close();
			}
			catch(Exception e) {
				lstCats = null;
				Global.logE(e);
			}
		}
		catch(Exception e) {
			lstCats = null;
			Global.logE(e);
		}
		return lstCats;
	}

	/**
	 * Loads the words stored directly under a category. If that gives null (no rows or an error),
	 * it gathers the words of the direct children instead, one level deep. Example: category 5 has
	 * no words, children 6 and 7 do, so the result is the words of 6 followed by those of 7, each
	 * tagged with its child category. If the children have no words either, the result is an empty
	 * list rather than null. A null category loads every word.
	 */
	public ArrayList<WordInfo> loadWordInfos(CatItem catItem) {
		ArrayList<WordInfo> wordInfos = null;
		
		if(catItem == null) {
			wordInfos = _loadWordInfos(catItem);
		}
		else {
			wordInfos = _loadWordInfos(catItem);
			if(wordInfos == null) {	//get data of sub cats
				ArrayList<CatItem> childItems = loadCategories(catItem);
				if(childItems != null && childItems.size() > 0) {
					wordInfos = new ArrayList<WordInfo>();
					for(int i=0; i<childItems.size(); i++) {
						ArrayList<WordInfo> childWordInfos = _loadWordInfos(childItems.get(i));
						if(childWordInfos != null)
							wordInfos.addAll(childWordInfos);
					}
				}
			}
		}
		return wordInfos;
	}
	
	/**
	 * Returns one word with its forms, or null if no row matches or a read fails. Unlike
	 * _loadWordInfos, it sets no category on the result.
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
					wordItem.setPhonetic(c.getString(c.getColumnIndex("phonetic")));
					wordItem.setPartsOfSpeech(c.getString(c.getColumnIndex("parts_of_speech")));
					wordItem.setDefinition(stringEncryption.decrypt(c.getString(c.getColumnIndex("definition"))));
					wordItem.setMeaning(stringEncryption.decrypt(c.getString(c.getColumnIndex("meaning"))));
					String strExamples = stringEncryption.decrypt(c.getString(c.getColumnIndex("examples")));
					// Examples are parsed only when the decrypted text is non-empty; otherwise
					// setExamples is not called at all.
					if(strExamples != null && strExamples.length() > 0)
						wordItem.setExamples(stringToExamples(strExamples));
					
					wordInfo = new WordInfo();
					wordInfo.setOriginalWord(wordItem);
					wordInfo.setForms(loadWordForms(wordItem.getId()));
				}
				
				c.close();
			}
			catch(Exception e) {
				wordInfo = null;
				Global.logE(e);
			}
		}
		catch(Exception e) {
			wordInfo = null;
			Global.logE(e);
		}
		
		return wordInfo;
	}
	
	/**
	 * Collects the ids of the chosen category's words, picks one index from offset and the widget
	 * mode, copies that word into the caller's wordInfo, and returns the index so the caller can
	 * pass it back next time. A catID of zero or less uses every word. With no ids it returns 0
	 * and leaves wordInfo untouched.
	 */
	public int getWordInfo4Widget(int catID, int offset, WordInfo wordInfo, boolean isNewWord) {
		ArrayList<Integer> kwIDs = new ArrayList<Integer>();

		try {
			String sqlQuery = "SELECT id ";
			sqlQuery += " FROM " + TABLE_WORD_NAME;
			
			if(catID > 0) {
				// When catID has children, the IN list holds only the child ids, not catID itself.
				// For children 3 and 4 the clause is "WHERE cat_id IN (3, 4)", so words filed
				// directly under catID are left out.
				ArrayList<Integer> ids = _getChildCatIds(catID);
				if (ids != null && ids.size() > 0) {
					String strCatId = "(";
					for (int i = 0; i < ids.size(); i++) {
						if (i > 0)
							strCatId += ", ";
						strCatId += ids.get(i);
					}
					strCatId += ")";
					sqlQuery += " WHERE cat_id IN " + strCatId;
				}
				else
					sqlQuery += " WHERE cat_id=" + catID;
			}
			
			try {
				Cursor c = db.rawQuery(sqlQuery, null);
				
				while (c.moveToNext()) {
					kwIDs.add(c.getInt(c.getColumnIndex("id")));
				}
				
				c.close();
			}
			catch(Exception e) {
				Global.logE(e);
			}
		}
		catch(Exception e) {
			Global.logE(e);
		}
		
		if(kwIDs.size() > 0) {
			if(offset < 0)
				offset = 0;
			
			if(isNewWord) {
				// widget word type 1: pick a random word
				if(ConfigManager.getWidgetWordType(context) == ConfigManager.WORD_TYPE_RANDOM) {
					// If the random pick repeats the previous index and there is more than one id,
					// it draws once more; that second draw can still repeat.
					int oldOffset = offset;
					offset = AppUtils.randomInt(0, kwIDs.size());
					if(offset == oldOffset && kwIDs.size() > 1)
						offset = AppUtils.randomInt(0, kwIDs.size());
				}
				else
					offset = (offset + 1) % kwIDs.size();
			}
			else
				offset = offset % kwIDs.size();
			
			wordInfo.copyFrom(loadWordInfo(kwIDs.get(offset)));
		}
		else {
			offset = 0;
		}
		
		return offset;
	}
	
	/**
	 * Returns null when the table is empty or the id query failed. The upper bound passed is the
	 * number of ids (randomInt's upper bound is exclusive).
	 */
	public WordInfo getRandomWordInfo() {
		WordInfo ret = null;
		
		ArrayList<Integer> kwIDs = new ArrayList<Integer>();
		
		try {
			String sqlQuery = "SELECT id";
			sqlQuery += " FROM " + TABLE_WORD_NAME;
			
			try {
				Cursor c = db.rawQuery(sqlQuery, null);
				
				while (c.moveToNext()) {
					kwIDs.add(c.getInt(c.getColumnIndex("id")));
				}
				
				c.close();
			}
			catch(Exception e) {
				Global.logE(e);
			}
		}
		catch(Exception e) {
			Global.logE(e);
		}
		
		if(kwIDs.size() > 0) {
			int rndIdx = AppUtils.randomInt(0, kwIDs.size());
			ret = loadWordInfo(kwIDs.get(rndIdx));
		}
		
		return ret;
	}
	
	/**
	 * Returns the ids of direct children only, or null when there are none or the query fails;
	 * getWordInfo4Widget treats both cases as "no children".
	 */
	private ArrayList<Integer> _getChildCatIds(int catId) {
		ArrayList<Integer> ids = null;
		
		String sqlQuery = "SELECT id ";
		sqlQuery += " FROM " + TABLE_CATEGORY_NAME;
		sqlQuery += " WHERE parent_id=" + catId;
		
		try {
			Cursor c = db.rawQuery(sqlQuery, null);
			
			while (c.moveToNext()) {
				if(ids == null)
					ids = new ArrayList<Integer>();
				ids.add(c.getInt(c.getColumnIndex("id")));
			}
			
			c.close();
		}
		catch(Exception e) {
			ids = null;
			Global.logE(e);
		}
	
		return ids;
	}
	
	/**
	 * Every WordInfo is tagged with the category passed in, which is null when all words are
	 * loaded. Each word row triggers its own forms query, so cost grows with the number of words.
	 */
	private ArrayList<WordInfo> _loadWordInfos(CatItem catItem) {
		ArrayList<WordInfo> wordInfos = null;
		
		try {
			String sqlQuery = "SELECT * ";
			sqlQuery += " FROM " + TABLE_WORD_NAME;
			if(catItem != null)
				sqlQuery += " WHERE cat_id=" + catItem.getId();
			sqlQuery += " ORDER BY id ASC";
			
			StringEncryption stringEncryption = getStringEncryption();
			
			try {
				Cursor c = db.rawQuery(sqlQuery, null);
				
				while (c.moveToNext()) {
					WordItem wordItem = new WordItem();
					wordItem.setId(c.getInt(c.getColumnIndex("id")));
					wordItem.setKeyword(c.getString(c.getColumnIndex("keyword")));
					wordItem.setPhonetic(c.getString(c.getColumnIndex("phonetic")));
					wordItem.setPartsOfSpeech(c.getString(c.getColumnIndex("parts_of_speech")));
					wordItem.setDefinition(stringEncryption.decrypt(c.getString(c.getColumnIndex("definition"))));
					wordItem.setMeaning(stringEncryption.decrypt(c.getString(c.getColumnIndex("meaning"))));
					String strExamples = stringEncryption.decrypt(c.getString(c.getColumnIndex("examples")));
					if(strExamples != null && strExamples.length() > 0)
						wordItem.setExamples(stringToExamples(strExamples));
					
					WordInfo wordInfo = new WordInfo();
					wordInfo.setCategory(catItem);
					wordInfo.setOriginalWord(wordItem);
					wordInfo.setForms(loadWordForms(wordItem.getId()));
					
					if(wordInfos == null)
						wordInfos = new ArrayList<WordInfo>();
					wordInfos.add(wordInfo);
				}
				
				c.close();
			}
			catch(Exception e) {
				wordInfos = null;
				Global.logE(e);
			}
		}
		catch(Exception e) {
			wordInfos = null;
			Global.logE(e);
		}
		
		return wordInfos;
	}
	
	/**
	 * Form rows have the same columns as word rows and get the same decryption. The list is null
	 * when a word has no forms.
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
					wordItem.setPhonetic(c.getString(c.getColumnIndex("phonetic")));
					wordItem.setPartsOfSpeech(c.getString(c.getColumnIndex("parts_of_speech")));
					wordItem.setDefinition(stringEncryption.decrypt(c.getString(c.getColumnIndex("definition"))));
					wordItem.setMeaning(stringEncryption.decrypt(c.getString(c.getColumnIndex("meaning"))));
					String strExamples = stringEncryption.decrypt(c.getString(c.getColumnIndex("examples")));
					if(strExamples != null && strExamples.length() > 0)
						wordItem.setExamples(stringToExamples(strExamples));
					
					if(forms == null)
						forms = new ArrayList<WordItem>();
					forms.add(wordItem);
				}
				
				c.close();
			}
			catch(Exception e) {
				forms = null;
				Global.logE(e);
			}
		}
		catch(Exception e) {
			forms = null;
			Global.logE(e);
		}
		
		return forms;
	}

	/**
	 * The category must not be null: its getId call throws inside the try, and the method then
	 * returns null. No matching rows gives an empty list, while an error gives null. READING_ALL
	 * and LISTENING_ALL expand into an OR of the types from PracticePartInfo.getPracticeTypes; for
	 * types 1 and 2 that is " AND (type=1 OR type=2)".
	 */
	public ArrayList<PracticePartInfo> loadPracticeParts(CatItem catItem, int partType) {
		ArrayList<PracticePartInfo> partInfos = new ArrayList<PracticePartInfo>();
		
		try {
			String sqlQuery = "SELECT * ";
			sqlQuery += " FROM " + TABLE_PRACTICE_PART;
			sqlQuery += " WHERE cat_id=" + catItem.getId();
			
			// 100: all reading types, 101: all listening types
			if(partType == PracticePartInfo.READING_ALL) {
				ArrayList<Integer> practiceReadingTypes = PracticePartInfo.getPracticeTypes(PracticePartInfo.PRACTICE_READING_TYPE);
				
				sqlQuery += " AND (";
				for(int i=0; i<practiceReadingTypes.size(); i++) {
					if(i > 0)
						sqlQuery += " OR ";
					sqlQuery += "type=" + practiceReadingTypes.get(i);
				}
				sqlQuery += ")";
			}
			else if(partType == PracticePartInfo.LISTENING_ALL) {
				ArrayList<Integer> practiceListeningTypes = PracticePartInfo.getPracticeTypes(PracticePartInfo.PRACTICE_LISTENING_TYPE);
				
				sqlQuery += " AND (";
				for(int i=0; i<practiceListeningTypes.size(); i++) {
					if(i > 0)
						sqlQuery += " OR ";
					sqlQuery += "type=" + practiceListeningTypes.get(i);
				}
				sqlQuery += ")";
			}
			else
				sqlQuery += " AND type=" + partType;
				
			sqlQuery += " ORDER BY type ASC";
			
			StringEncryption stringEncryption = getStringEncryption();
			
			try {
				Cursor c = db.rawQuery(sqlQuery, null);
				
				while (c.moveToNext()) {
					PracticePartInfo partInfo = new PracticePartInfo();
					partInfo.setId(c.getInt(c.getColumnIndex("id")));
					partInfo.setContent(stringEncryption.decrypt(c.getString(c.getColumnIndex("content"))));
					partInfo.setType(c.getInt(c.getColumnIndex("type")));
					// Sound columns are optional. If reading any of them throws, for example
					// because the column is absent and getColumnIndex returned -1, the part is
					// still kept with whatever sound fields were set before the failure.
					try {
						partInfo.setSoundFilename(stringEncryption.decrypt(c.getString(c.getColumnIndex("sound_filename"))));
						partInfo.setSoundStart(c.getInt(c.getColumnIndex("sound_start")));
						partInfo.setSoundEnd(c.getInt(c.getColumnIndex("sound_end")));
					}
					catch(Exception e) {}
					
					partInfo.setCategory(catItem);
					
					// Questions are loaded per part with one extra query each; this can set null
					// if that query failed.
					partInfo.setQuestionItems(loadQuestions(partInfo.getId()));

					partInfos.add(partInfo);
				}
				
				c.close();
			}
			catch(Exception e) {
				partInfos = null;
				Global.logE(e);
			}
		}
		catch(Exception e) {
			partInfos = null;
			Global.logE(e);
		}
		
		return partInfos;
	}

	/**
	 * No ORDER BY, so question order is whatever SQLite returns. Content and options are
	 * decrypted, while correct_option_indexes is read as stored. Gives an empty list when there
	 * are no questions and null on error.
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
					question.setContent(stringEncryption.decrypt(c
							.getString(c.getColumnIndex("content"))));
					question.setStrQuestions(stringEncryption.decrypt(c
							.getString(c.getColumnIndex("options"))));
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
	 * If no word has this id, catID stays 0 and getCategory(0) runs, which yields null unless a
	 * category row with id 0 exists.
	 */
	public CatItem getCategoryOfKeyword(int keywordID) {
		CatItem catItem = null;
		int catID = 0;
		try{
			String sqlQuery = "SELECT cat_id ";
			sqlQuery += " FROM " + TABLE_WORD_NAME;
			sqlQuery += " WHERE id = " + keywordID;
			
			Cursor c = db.rawQuery(sqlQuery, null);
			if(c.moveToNext()){
				catID = c.getInt(c.getColumnIndex("cat_id"));
			}
			c.close();
			
			catItem = getCategory(catID);
		}
		catch(Exception e){
			Global.logE(e);
		}
		return catItem;
	}
	
	/**
	 * Builds the full ancestor chain by recursing on parent_id until it reaches 0. Category 12
	 * with parent 4, whose parent_id is 0, costs two queries. Each cursor is closed only after its
	 * recursion returns.
	 */
	public CatItem getCategory(int catID) {
		CatItem catItem = null;
		try{
			String sqlQuery = "SELECT * ";
			sqlQuery += " FROM " + TABLE_CATEGORY_NAME;
			sqlQuery += " WHERE id = " + catID;
			
			Cursor c = db.rawQuery(sqlQuery, null);
			if(c.moveToNext()){
				catItem = new CatItem();
				catItem.setId(c.getInt(c.getColumnIndex("id")));
				catItem.setName(c.getString(c.getColumnIndex("name")));
				catItem.setDescription(c.getString(c.getColumnIndex("description")));
				
				int parentID = c.getInt(c.getColumnIndex("parent_id"));
				if(parentID != 0){
					catItem.setParent(getCategory(parentID));
				}
			}
			c.close();
		}
		catch(Exception e){
			Global.logE(e);
		}
		return catItem;		
	}
	
	private ArrayList<ExampleItem> stringToExamples(String strExample){
    	ArrayList<ExampleItem> examples = null;
    	if(strExample == null || strExample.length() == 0)
    		return examples;
    	
    	String[] datas = strExample.split(DB_EXAMPLES_SEPERATOR);
    	if(datas == null)
    		return examples;

    	examples = new ArrayList<ExampleItem>();
    	for(int i=0; i<datas.length; i++) {
    		String[] values = datas[i].split(DB_EXAMPLE_DATA_SEPERATOR);
    		if(values == null)
    			continue;
    		
    		if(values.length > 1)
    			examples.add(new ExampleItem(values[0], values[1]));
    		else if(values.length > 0)
    			examples.add(new ExampleItem(values[0], null));
    		else
    			continue;
		}

    	return examples;
    }

	/**
	 * Distinct practice types for the category in ascending order; gives an empty list both when
	 * there are none and when the query fails.
	 */
	public ArrayList<Integer> getPracticeTypes(int catId) {
		ArrayList<Integer> practiceTypes = new ArrayList<Integer>();
		try{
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
			}
			catch(Exception e) {
				Global.logE(e);
			}
		}
		catch(Exception e){
			Global.logE(e);
		}
		return practiceTypes;
	}
	
	/**
	 * Unknown data types fall back to the TOEIC word database.
	 */
	private static String getDBName(int dataType) {
		String dbName = null;
		
		if(dataType == DATA_TYPE_BUSINESS_LETTER)
			dbName = DB_BUSINESS_LETTER_NAME;
		else if(dataType == DATA_TYPE_INTERVIEW_QUESTION)
			dbName = DB_INTEREVIEW_QUESTION_NAME;
		else if(dataType == DATA_TYPE_TOEIC)
			dbName = DB_TOEIC_WORD_NAME;
		else if(dataType == DATA_TYPE_IELTS)
			dbName = DB_IELTS_WORD_NAME;
		else if(dataType == DATA_TYPE_TOEIC_3420)
			dbName = DB_TOEIC_3420_WORD_NAME;
		else if(dataType == DATA_TYPE_TOEFL_400)
			dbName = DB_TOEFL_400_WORD_NAME;
		else
			dbName = DB_TOEIC_WORD_NAME;
		
		return dbName;
	}
	
	/**
	 * Mirrors getDBName; unknown data types fall back to the TOEIC version.
	 */
	private static int getDBVersion(int dataType) {
		int dbVersion = 1;
		
		if(dataType == DATA_TYPE_BUSINESS_LETTER)
			dbVersion = DB_BUSINESS_LETTER_VERSION;
		else if(dataType == DATA_TYPE_INTERVIEW_QUESTION)
			dbVersion = DB_INTEREVIEW_QUESTION_VERSION;
		else if(dataType == DATA_TYPE_TOEIC)
			dbVersion = DB_TOEIC_CONFIG_VERSION;
		else if(dataType == DATA_TYPE_IELTS)
			dbVersion = DB_IELTS_CONFIG_VERSION;
		else if(dataType == DATA_TYPE_TOEIC_3420)
			dbVersion = DB_TOEIC_3420_CONFIG_VERSION;
		else if(dataType == DATA_TYPE_TOEIC_3420)
			dbVersion = DB_TOEIC_3420_CONFIG_VERSION;
		else if(dataType == DATA_TYPE_TOEFL_400)
			dbVersion = DB_TOEFL_400_CONFIG_VERSION;
		else
			dbVersion = DB_TOEIC_CONFIG_VERSION;
		
		return dbVersion;
	}
	
	/**
	 * Creates the shared instance on the first call from any engine and then reuses it.
	 */
	private StringEncryption getStringEncryption(){
		if(mStringEncryption == null)
			mStringEncryption = new StringEncryption(KEY_BYTES);
		return mStringEncryption;
	}
	
	/**
	 * Binds the asset helper to the file name and version chosen by the data type; it adds no
	 * behaviour of its own.
	 */
	private static class DBOpenHelper extends SQLiteAssetHelper {
		DBOpenHelper(Context context, int dataType) {
			super(context, getDBName(dataType), null, getDBVersion(dataType));
		}
	}
}
