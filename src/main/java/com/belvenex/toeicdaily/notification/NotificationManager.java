package com.belvenex.toeicdaily.notification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

/**
 * Schedules NotificationService every hour. The service itself decides whether the hour is one
 * of the chosen notification times.
 */
public class NotificationManager {

	/**
	 * True when the hourly schedule is already set, i.e. its PendingIntent exists.
	 */
	public static boolean hasNotified(Context context) {
		return getPendingIntent(context, PendingIntent.FLAG_NO_CREATE) != null;
	}

	/**
	 * Cancels the hourly alarm and its PendingIntent.
	 */
	public static void clearNotify(Context context) {
		PendingIntent pendingIntent = getPendingIntent(context, PendingIntent.FLAG_NO_CREATE);
		if (pendingIntent != null) {
			AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			alarmManager.cancel(pendingIntent);
			pendingIntent.cancel();
		}
	}

	/**
	 * Starts NotificationService at the next full hour and every hour after it.
	 */
	public static void startNotifyHourly(Context context) {
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.HOUR_OF_DAY, 1);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);

		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
				AlarmManager.INTERVAL_HOUR, getPendingIntent(context, PendingIntent.FLAG_UPDATE_CURRENT));
	}

	private static PendingIntent getPendingIntent(Context context, int flags) {
		Intent intent = new Intent(context, NotificationService.class);
		return PendingIntent.getService(context, 0, intent, flags);
	}
}
