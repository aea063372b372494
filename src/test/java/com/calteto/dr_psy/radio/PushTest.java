/*
 * Drives the app's push handling by starting its manifest messaging service with Firebase-style
 * intents, then checks the posted notifications, the unread badge, token registration and the
 * weekly reminder alarm. Each test shares the Robolectric application and its notification
 * manager, and startDevice runs before each one.
 */
package com.calteto.dr_psy.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.widget.TextView;

import com.calteto.dr_psy.radio.receivers.NotificationPublisher;
import com.calteto.dr_psy.radio.utils.NotificationUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    @Before
    public void startDevice() {
        AppTestSupport.startDevice();
    }

    @Test
    public void pushesOpenTheirNewsAndCountOnTheBadge() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView badge = activity.findViewById(R.id.badge);
        assertEquals(View.GONE, badge.getVisibility());

        // Two pushes with different ids must give two notifications; sent times 1000 and 2000
        // reach the app through RemoteMessage.getSentTime.
        push(5, 1000L);
        push(7, 2000L);
        Set<Integer> opened = new HashSet<>();
        // Ids are gathered into a set because the order of active notifications is not relied on.
        for (StatusBarNotification posted : notifications.getActiveNotifications()) {
            PendingIntent open = posted.getNotification().contentIntent;
            assertTrue(open.isImmutable());
            Intent page = shadowOf(open).getSavedIntent();
            assertEquals(ActivityNewsDetailed.class.getName(), page.getComponent().getClassName());
            // The default 0 would only appear if the extra were missing, and 0 is not among the
            // expected ids.
            opened.add(page.getIntExtra(ActivityNewsDetailed.EXTRA_NEW_ID, 0));
        }
        assertEquals(new HashSet<>(Arrays.asList(5, 7)), opened);
        assertEquals(View.VISIBLE, badge.getVisibility());
        // The two pushes above count 2 on the badge.
        assertEquals("2", badge.getText().toString());

        // Clicking the badge must both hide it and reset the stored count to 0.
        badge.performClick();
        assertEquals(View.GONE, badge.getVisibility());
        assertEquals(0, NotificationUtil.getNotificationCount(app));

        // After the reset, 100 increments and one more push make 101, yet the badge must read
        // "99", so the displayed count is capped at two digits.
        for (int i = 0; i < 100; i++) {
            NotificationUtil.incrementNotificationCount(app);
        }
        push(9, 3000L);
        assertEquals("99", badge.getText().toString());
    }

    @Test
    public void newTokenReachesTheServer() {
        // The intent keeps its NEW_TOKEN action after startMessagingService retargets it, so
        // onNewToken gets "token-after-refresh" and the app must post it to the server's token
        // map.
        startMessagingService(new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "token-after-refresh"));
        AppTestSupport.idleUntil(() -> AppTestSupport.server().tokens.containsKey("token-after-refresh"));
    }

    @Test
    public void reminderIsArmedForAWeekAndRepeatsDaily() throws PendingIntent.CanceledException {
        Robolectric.buildActivity(MainActivity.class).setup();
        AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        List<ShadowAlarmManager.ScheduledAlarm> alarms = shadowOf(alarmManager).getScheduledAlarms();
        // Opening MainActivity must arm exactly one alarm, about 7 days ahead; the 60_000 ms delta
        // allows one minute of clock drift.
        assertEquals(1, alarms.size());
        long week = TimeUnit.DAYS.toMillis(7);
        assertEquals(System.currentTimeMillis() + week, alarms.get(0).getTriggerAtMs(), 60_000);

        // Firing the alarm must post the reminder opening MainActivity and leave exactly one alarm
        // a day ahead, so the weekly alarm is replaced rather than added to.
        alarms.get(0).operation.send();
        AppTestSupport.idleFor(0);
        Notification reminder = shadowOf(notifications).getNotification(NotificationPublisher.REMIND_APP_NOTIFICATION_ID);
        assertEquals("We miss you", reminder.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(MainActivity.class.getName(), shadowOf(reminder.contentIntent).getSavedIntent().getComponent().getClassName());
        alarms = shadowOf(alarmManager).getScheduledAlarms();
        assertEquals(1, alarms.size());
        assertEquals(System.currentTimeMillis() + TimeUnit.DAYS.toMillis(1), alarms.get(0).getTriggerAtMs(), 60_000);
    }

    /** What Firebase does with a push: the manifest's messaging service gets its data and sent time. */
    private void push(int newsId, long sentTime) {
        // "message" and "identifier" are strings and show up in RemoteMessage.getData, while
        // google.sent_time is a long with the "google." prefix and is read only by getSentTime.
        startMessagingService(new Intent("com.google.firebase.MESSAGING_EVENT")
                .putExtra("message", "News " + newsId)
                .putExtra("identifier", String.valueOf(newsId))
                .putExtra("google.sent_time", sentTime));
        AppTestSupport.idleFor(0);
    }

    /**
     * Finds the service the manifest declares for MESSAGING_EVENT in this package and starts the
     * given intent explicitly on that class, keeping the intent's own action; resolveService gives
     * null when no such service is declared, which fails at serviceInfo.
     */
    private void startMessagingService(Intent intent) {
        Intent messagingEvent = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName());
        ResolveInfo service = app.getPackageManager().resolveService(messagingEvent, 0);
        app.startService(intent.setClassName(app, service.serviceInfo.name));
        AppTestSupport.deliverStartedServices();
    }
}
