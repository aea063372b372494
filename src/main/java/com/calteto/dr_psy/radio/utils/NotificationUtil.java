/*
 * Builds and posts app notifications and keeps an unread-notification count in private shared
 * preferences. sendNotification puts a news message into the shared builder and links it to the
 * news detail screen. The count methods increment the stored value, read it capped at 99, and
 * reset it.
 */
package com.calteto.dr_psy.radio.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;

import androidx.core.app.NotificationCompat;

import com.calteto.dr_psy.radio.ActivityNewsDetailed;
import com.calteto.dr_psy.radio.R;
import com.calteto.dr_psy.radio.RadioApplication;

public class NotificationUtil {

	/**
	 * Its own preference file, named after the class. It is separate from SharedUtils' file even
	 * though both use the same key.
	 */
	private static final String SHARED_PREFERENCES_NAME = NotificationUtil.class.getSimpleName();
	private static final String KEY_NOTIFICATION_COUNT = "KEY_NOTIFICATION_COUNT";

	public static void sendNotification(Context context, String message, int newsId, long sentTime) {
		NotificationCompat.Builder builder = createNotification(context,
				context.getResources().getString(R.string.new_notification), message);
		builder.setContentIntent(createNewsDetailedPendingIntent(context, newsId));
		Notification notification = builder.build();
		NotificationManager notificationManager = (NotificationManager)
				context.getSystemService(Context.NOTIFICATION_SERVICE);
		// The ms timestamp is cast to int, which keeps only its low 32 bits. Each message
		// therefore usually gets its own slot instead of replacing an earlier one.
		notificationManager.notify((int) sentTime, notification);
	}

	/**
	 * Opens the news detail screen for newsId.
	 */
	private static PendingIntent createNewsDetailedPendingIntent(Context context, int newsId) {
		// The news id as request code: each item keeps its own PendingIntent, and
		// FLAG_UPDATE_CURRENT only refreshes the extras of the same item.
		int requestCode = newsId;
		int flag = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
		Intent intent = ActivityNewsDetailed.launcher(context, newsId);
		return PendingIntent.getActivity(context, requestCode, intent, flag);
	}

	public static NotificationCompat.Builder createNotification(
			Context context,
			String title,
			String message) {
		// On Android 8 and later the channel's own settings decide sound, vibration and lights.
		return new NotificationCompat.Builder(context, RadioApplication.NOTIFICATION_CHANNEL_DEFAULT)
				.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS)
				.setContentTitle(title)
				.setContentText(message)
				.setAutoCancel(true)
				.setSmallIcon(R.drawable.notification_music_icon)
				.setLargeIcon(BitmapFactory.decodeResource(
						context.getResources(),
						R.drawable.ic_notification_large));
	}

	/**
	 * The increment starts from the capped value. Example: stored 100 reads as 99 and is written
	 * back as 100, so the stored count stops at 100.
	 */
	public static void incrementNotificationCount(Context context) {
		int count = getNotificationCount(context);
		getSharedPreferences(context).edit().putInt(KEY_NOTIFICATION_COUNT, count + 1).apply();
	}

	public static int getNotificationCount(Context context) {
		int count = getSharedPreferences(context).getInt(KEY_NOTIFICATION_COUNT, 0);
		// Capped for display. Example: stored 150 reads as 99.
		return count > 99 ? 99 : count;
	}

	public static void clearNotificationCount(Context context) {
		getSharedPreferences(context).edit().putInt(KEY_NOTIFICATION_COUNT, 0).apply();
	}

	private static SharedPreferences getSharedPreferences(Context context) {
		return context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
	}
}
