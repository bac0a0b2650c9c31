/*
 * Caches words, their forms and practice content in a local SQLite database. Each row is keyed by
 * a source id, a data type and a destination language code. The constructor opens one writable
 * handle that every method uses until close() releases it. Saves take whole objects, while lookups
 * read only ids from the caller's objects and rebuild new ones from the stored rows. Examples are
 * stored in one text column, joined with the separators defined on DBWordEngine, and
 * examplesToString and stringToExamples convert between the list and that text.
 */
package com.belvenex.toeicdaily.lib;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.belvenex.toeicdaily.base.Global;

import java.util.ArrayList;

public class DBCacheWordEngine {
	private static final String DB_CACHE_WORD_NAME = "cache_words";
	/**
	 * Changing this version makes onUpgrade drop and recreate every table, which discards all
	 * cached rows.
	 */
	private static final int DB_ACHE_WORD_VERSION = 1;

	private static final String TABLE_WORD_NAME = "tbl_words";
	private static final String TABLE_FORM_NAME = "tbl_forms";
	private static final String TABLE_PRACTICE_NAME = "tbl_pratices";
	
	private Context context;
	private DBOpenHelper dbOpenHelper;
	private SQLiteDatabase db;

	public DBCacheWordEngine(Context context) {
		this.context = context;
		dbOpenHelper = new DBOpenHelper(this.context);
		// Opening at construction runs DBOpenHelper.onCreate on first use, so the tables exist
		// before any query runs.
		db = dbOpenHelper.getWritableDatabase();
	};
	
	/**
	 * Safe to call twice because both fields are nulled. After it, the other methods hit a null
	 * handle, and their catch blocks turn that into false or null.
	 */
	public void close() {
		if (db != null) {
			db.close();
			db = null;
		}
		if (dbOpenHelper != null) {
			dbOpenHelper.close();
			dbOpenHelper = null;			
		}
	}
	
	/*
	 * For Word
	 */
	
	public boolean saveWordInfo(WordInfo wordInfo,int dataType,String dstLangCode) {
		boolean result = false;

		if (
				wordInfo != null &&
				wordInfo.getOriginalWord() != null &&
				wordInfo.getOriginalWord().getKeyword() != null &&
				wordInfo.getOriginalWord().getKeyword().length() > 0) {
			try {
				WordItem originalWord = wordInfo.getOriginalWord();
				// save keyword
				ContentValues values = new ContentValues();
				values.put("keyword", originalWord.getKeyword());
				values.put("definition", originalWord.getDefinition());
				String strExamples = examplesToString(originalWord.getExamples());
				// Leaving the column out stores NULL, which getWordInfo treats the same as no
				// examples.
				if (strExamples != null) values.put("examples", strExamples);
				values.put("dst_lang_code", dstLangCode);
				values.put("data_type", dataType);
				// Form rows go to a separate table keyed by their own word_form_id, and nothing
				// stored links them back to this word row.
				values.put("word_id", originalWord.getId());
				db.insert(TABLE_WORD_NAME, null, values);
				// save forms
				ArrayList<WordItem> forms = wordInfo.getForms();
				if (forms != null) {
					for (WordItem form : forms) {
						values = new ContentValues();
						values.put("keyword", form.getKeyword());
						values.put("definition", form.getDefinition());
						strExamples = examplesToString(form.getExamples());
						if (strExamples != null) values.put("examples", strExamples);
						values.put("dst_lang_code", dstLangCode);
						values.put("data_type", dataType);
						values.put("word_form_id", form.getId());
						db.insert(TABLE_FORM_NAME, null, values);
					}
				}

				result = true;
			} catch (Exception ex) {
				Global.logE(ex);
			}
		}
		
		return result;		
	}
	
	/**
	 * Matches on the caller's original word id, the data type and the language, and uses the first
	 * matching row. The rebuilt original word gets no id. Gives null when no row matches, on any
	 * error, or when wordInfo is null.
	 */
	public WordInfo getWordInfo(WordInfo wordInfo,int dataType,String dstLangCode) {
		WordInfo result = null;
		
		try {
			WordItem originalWord = wordInfo.getOriginalWord();
			// The numeric keys are concatenated into the SQL, while the language code is bound as
			// a parameter.
			String strQuery = "SELECT * FROM " +
					TABLE_WORD_NAME +
					" WHERE " +
					"word_id=" + originalWord.getId() + " AND " +
					"data_type=" + dataType + " AND " +
					"dst_lang_code=?";
			try {
				Cursor cursor = db.rawQuery(strQuery, new String[] { dstLangCode });
				
				if (cursor.moveToNext()) {
					WordItem wordItem = new WordItem();
					wordItem.setKeyword(
							cursor.getString(cursor.getColumnIndex("keyword")));
					wordItem.setDefinition(
							cursor.getString(cursor.getColumnIndex("definition")));
					// examples
					String strExamples = cursor.getString(cursor.getColumnIndex("examples"));
					if (strExamples != null && strExamples.length() > 0) {
						wordItem.setExamples(stringToExamples(strExamples));
					}

					result = new WordInfo();
					result.setOriginalWord(wordItem);
					// Forms are fetched by the ids in the caller's form list, not by anything
					// stored with the word row.
					result.setForms(loadWordForms(dataType, dstLangCode, wordInfo.getForms()));
				}
				
				cursor.close();
			} catch (Exception ex) {
				result = null;
				Global.logE(ex);
			}
		} catch (Exception ex) {
			Global.logE(ex);
		}
		return result;
	}
	
	/**
	 * Gives null when forms is null; otherwise one entry per requested form, in the same order.
	 */
	private ArrayList<WordItem> loadWordForms(int dataType,String dstLangCode,ArrayList<WordItem> forms) {
		ArrayList<WordItem> result = null;
		
		if (forms != null) {
			result = new ArrayList<WordItem>();
			try {
				for (WordItem item : forms) {
					String strSql = "SELECT *  FROM " + TABLE_FORM_NAME;
					strSql += " WHERE data_type=" + dataType;
					strSql += " AND dst_lang_code=?";
					strSql += " AND word_form_id=" + item.getId();
					// A form with no cached row is still added, as an empty WordItem.
					WordItem wordItem = new WordItem();
					try {
						Cursor cursor = db.rawQuery(strSql, new String[] { dstLangCode });
						// With several matching rows, each one overwrites the fields, so the last
						// row wins. Examples are replaced only when non-empty: a first row with
						// examples and a second without leaves the second keyword with the first
						// row's examples.
						while (cursor.moveToNext()) {
							wordItem.setId(cursor.getInt(cursor.getColumnIndex("word_form_id")));
							wordItem.setKeyword(cursor.getString(cursor.getColumnIndex("keyword")));
							wordItem.setDefinition(cursor.getString(cursor.getColumnIndex("definition")));
							// examples
							String strExamples = cursor.getString(cursor.getColumnIndex("examples"));
							if (strExamples != null && strExamples.length() > 0) {
								wordItem.setExamples(stringToExamples(strExamples));
							}
						}
						cursor.close();
					} catch (Exception ex) {
						Global.logE(ex);
					}
					result.add(wordItem);
				}
			} catch (Exception ex) {
				Global.logE(ex);
			}
		}
		
		return result;
	}
	/*
	 * For Practice
	 */
	public boolean savePracticeInfo(int dataType,String dstLangCode,PracticePartInfo practicePartInfo) {
		boolean result = false;
		
		if (
				practicePartInfo != null &&
				practicePartInfo.getContent() != null &&
				practicePartInfo.getContent().length() > 0) {
			try {
				ContentValues values = new ContentValues();
				values.put("content", practicePartInfo.getContent());
				values.put("dst_lang_code", dstLangCode);
				values.put("data_type", dataType);
				values.put("practice_id", practicePartInfo.getId());
				db.insert(TABLE_PRACTICE_NAME, null, values);

				result = true;
			} catch (Exception ex) {
				Global.logE(ex);
			}
		}
		
		return result;
	}
	
	/**
	 * Only content is filled in; the id is not copied into the result. Gives null when nothing
	 * matches or on error.
	 */
	public PracticePartInfo getPracticeInfo(int dataType,String dstLangCode,PracticePartInfo practicePartInfo) {
		PracticePartInfo result = null;
		
		try {
			String strQuery = "SELECT content FROM " + TABLE_PRACTICE_NAME;
			strQuery += " WHERE data_type=" + dataType;
			strQuery += " AND dst_lang_code=?";
			strQuery += " AND practice_id=" + practicePartInfo.getId();
			Cursor cursor;
			try {
				cursor = db.rawQuery(strQuery, new String[] { dstLangCode });
				if (cursor.moveToNext()) {
					result = new PracticePartInfo();
					result.setContent(cursor.getString(cursor.getColumnIndex("content")));
				}				
				cursor.close();
			} catch (Exception ex) {
				Global.logE(ex);
			}
		} catch (Exception ex) {
			Global.logE(ex);
		}
		
		return result;
	}
	
	/*
	 * Util Function
	 */
	
	private ArrayList<ExampleItem> stringToExamples(String strExample) {
		ArrayList<ExampleItem> result = null;
		
		if (strExample != null && strExample.length() != 0) {
			String[] strDatas = strExample.split(DBWordEngine.DB_EXAMPLES_SEPERATOR);
			// String.split never returns null, so this check does not fire.
			if (strDatas == null) return null;
			result = new ArrayList<ExampleItem>();
			for (int i = 0; i < strDatas.length; i++) {
				String strValues[] = strDatas[i].split(DBWordEngine.DB_EXAMPLE_DATA_SEPERATOR);
				if (strValues != null) {
					if (strValues.length > 1) {
						result.add(new ExampleItem(
								strValues[0],
								strValues[1]));
					} else if (strValues.length > 0) {
						result.add(new ExampleItem(strValues[0],null));
					} 
				}
			}
		}
		
		return result;
	}
	
	/**
	 * Skips invalid examples. If every example is invalid, the result is "" rather than null, and
	 * getWordInfo reads that back as no examples.
	 */
	private String examplesToString(ArrayList<ExampleItem> examples) {
		String result = null;
		
		if (examples == null || examples.size() == 0) return null;
		result = "";
		 
		for (int i = 0; i < examples.size(); i++) {
			ExampleItem example = examples.get(i);
			if (example.isValid()) {
				if (result.length() > 0) result += DBWordEngine.DB_EXAMPLES_SEPERATOR;
				result += example.getOriginalData();
				String strTranslated = example.getTranlatedData();
				// An empty translation is not written, so it reads back as null.
				if (strTranslated != null && strTranslated.length() > 0) {
					result += DBWordEngine.DB_EXAMPLE_DATA_SEPERATOR + strTranslated;
				}
			}
		}
		
		return result;
	}
	
	private static class DBOpenHelper extends SQLiteOpenHelper {
		DBOpenHelper(Context context) {
			super(context,DB_CACHE_WORD_NAME,null,DB_ACHE_WORD_VERSION);
		}
		
		@Override
		public void onCreate(SQLiteDatabase db) {
			createWordNameTable(db, false);
			createFormTable(db, false);
			createPracticeTable(db, false);
		}
		
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			createWordNameTable(db, true);
			createFormTable(db, true);
			createPracticeTable(db, true);
		}
		
		/**
		 * The flag adds a DROP first, which lets onUpgrade reuse the same CREATE statement.
		 */
		private void createWordNameTable(SQLiteDatabase db,boolean isAddDrop) {
			if (isAddDrop) db.execSQL("DROP TABLE IF EXISTS " + TABLE_WORD_NAME);		
			// The table has no unique constraint or index, and the autoincrement id is never read
			// by the lookups.
			db.execSQL(
					"CREATE TABLE " + 
							TABLE_WORD_NAME +
							" (" + 
							"id INTEGER PRIMARY KEY AUTOINCREMENT, " +
							"keyword TEXT, " +
							"definition TEXT, " +
							"examples TEXT, " +
							"dst_lang_code VARCHAR(20), " +
							"data_type INTEGER, " +
							"word_id INTEGER)");
		}
		
		private void createFormTable(SQLiteDatabase db,boolean isAddDrop) {
			if (isAddDrop) db.execSQL("DROP TABLE IF EXISTS " + TABLE_FORM_NAME);		
			db.execSQL(
					"CREATE TABLE " + 
							TABLE_FORM_NAME +
							" (" + 
							"id INTEGER PRIMARY KEY AUTOINCREMENT, " +
							"keyword TEXT, " +
							"definition TEXT, " +
							"examples TEXT, " +
							"dst_lang_code VARCHAR(20), " +
							"data_type INTEGER, " +
							"word_form_id INTEGER)");
		}
		
		private void createPracticeTable(SQLiteDatabase db,boolean isAddDrop) {
			if (isAddDrop) db.execSQL("DROP TABLE IF EXISTS " + TABLE_PRACTICE_NAME);		
			db.execSQL(
					"CREATE TABLE " + 
							TABLE_PRACTICE_NAME +
							" (" + 
							"id INTEGER PRIMARY KEY AUTOINCREMENT, " +
							"content TEXT, " +
							"dst_lang_code VARCHAR(20), " +
							"data_type INTEGER, " +
							"practice_id INTEGER)");
		}
	}
}
