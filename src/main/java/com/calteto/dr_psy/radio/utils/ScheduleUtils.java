/*
 * Schedules the reminder broadcast to NotificationPublisher with a one-shot wake-up alarm,
 * replacing any earlier reminder alarm. The 7-day and 1-day helpers compute the trigger time from
 * now.
 */
package com.calteto.dr_psy.radio.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.calteto.dr_psy.radio.receivers.NotificationPublisher;

import java.util.Calendar;

public class ScheduleUtils {

	public static void scheduleReminderNotificationIn7Days(Context context) {
		Calendar currentDate = Calendar.getInstance();
		// The same Calendar object, so add() moves it. Example: now plus 7 days at the same clock
		// time.
		Calendar futureDate = currentDate;
		futureDate.add(Calendar.DATE, 7);
		scheduleReminderNotification(context, futureDate.getTimeInMillis());
	}

	public static void scheduleReminderNotificationIn1Day(Context context) {
		Calendar currentDate = Calendar.getInstance();
		Calendar futureDate = currentDate;
		futureDate.add(Calendar.DATE, 1);
		scheduleReminderNotification(context, futureDate.getTimeInMillis());
	}

	/**
	 * triggerAtMillis is an absolute wall-clock time in ms, as RTC_WAKEUP expects.
	 */
	public static void scheduleReminderNotification(Context context, long triggerAtMillis) {
		Intent notificationIntent = new Intent(context, NotificationPublisher.class);
		int flag = PendingIntent.FLAG_IMMUTABLE;
		// Request code 0 and an identical intent give the same PendingIntent on every call, so
		// cancel removes the earlier alarm and only one reminder stays pending.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, notificationIntent, flag);
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(pendingIntent);
		// set() is inexact on Android 4.4 and later, so the reminder may arrive somewhat late.
		alarmManager.set(AlarmManager.RTC_WAKEUP, triggerAtMillis, pendingIntent);
	}

}
