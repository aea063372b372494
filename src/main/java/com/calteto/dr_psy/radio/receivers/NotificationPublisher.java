/*
 * Shows the reminder notification when its alarm fires and then books the next one a day later, so
 * the alarm chain set up through ScheduleUtils keeps repeating. Tapping the notification opens the
 * launcher activity.
 */
package com.calteto.dr_psy.radio.receivers;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import com.calteto.dr_psy.radio.MainActivity;
import com.calteto.dr_psy.radio.R;
import com.calteto.dr_psy.radio.utils.NotificationUtil;
import com.calteto.dr_psy.radio.utils.ScheduleUtils;

public class NotificationPublisher extends BroadcastReceiver {

	/**
	 * Fixed id, so a new reminder replaces one still on screen instead of stacking beside it.
	 */
	public static final int REMIND_APP_NOTIFICATION_ID = 151;

	@Override
	public void onReceive(Context context, Intent intent) {
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		String title = context.getString(R.string.forgot_notification_title);
		String message = context.getString(R.string.did_you_forgot_us);

		// The shared builder gives default sound, vibration, lights and auto-cancel on tap.
		NotificationCompat.Builder builder = NotificationUtil.createNotification(context, title, message);
		builder.setContentIntent(MainActivity.createLauncherPendingIntent(context));
		Notification notification = builder.build();

		// Schedule the next reminder 1 day later
		ScheduleUtils.scheduleReminderNotificationIn1Day(context);
		notificationManager.notify(REMIND_APP_NOTIFICATION_ID, notification);
	}

}
