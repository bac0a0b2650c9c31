/*
 * Writes info and error messages, with or without a throwable, to the Android log under one shared
 * tag.
 */
package com.melrilin.lib.applib;

import android.util.Log;

/**
 * Class that support to logging or tracking
 *
 */
public class LogUtils {
	private static final String LOG_TAG = "MelriLin";

	public static void logInfo(String message)
	{
		Log.i(LOG_TAG, message);
	}

	public static void logInfo(String message, Throwable e)
	{
		Log.i(LOG_TAG, message, e);
	}

	public static void logError(String message)
	{
		Log.e(LOG_TAG, message);
	}

	public static void logError(String message, Throwable e)
	{
		Log.e(LOG_TAG, message, e);
	}
}
