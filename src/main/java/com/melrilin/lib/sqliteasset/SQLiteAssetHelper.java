/*
 * Subclass that only forwards its constructor arguments and adds no fields or methods, so all its
 * behavior comes from the superclass.
 */
package com.melrilin.lib.sqliteasset;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * The served com.readystatesoftware.sqliteasset.SQLiteAssetHelper under this package's name.
 */
public class SQLiteAssetHelper extends com.readystatesoftware.sqliteasset.SQLiteAssetHelper {

	public SQLiteAssetHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}
}
