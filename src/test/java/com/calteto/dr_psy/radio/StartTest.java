/*
 * Checks what application start alone does: it creates the news channel at high importance and the
 * player channel at low importance, and registers the Instance ID token with the radio server
 * under PLATFORM_ANDROID.
 */
package com.calteto.dr_psy.radio;

import static org.junit.Assert.assertEquals;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;


import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import radiostub.RadioServer;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @BeforeClass
    public static void startServer() {
        // The server starts once for the class, before any test's application exists, so the token
        // registration made at application start has a server to reach.
        AppTestSupport.server();
    }

    @Test
    public void startCreatesChannelsAndRegistersToken() {
        Context app = RuntimeEnvironment.getApplication();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationChannel news = manager.getNotificationChannel(RadioApplication.NOTIFICATION_CHANNEL_DEFAULT);
        NotificationChannel player = manager.getNotificationChannel(RadioApplication.NOTIFICATION_CHANNEL_SYSTEM);
        assertEquals("News", news.getName().toString());
        assertEquals(NotificationManager.IMPORTANCE_HIGH, news.getImportance());
        assertEquals("Player", player.getName().toString());
        assertEquals(NotificationManager.IMPORTANCE_LOW, player.getImportance());

        // getResult needs no waiting, since getInstanceId returns an already completed task.
        final String token = FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken();
        final RadioServer server = AppTestSupport.server();
        // Registration may finish off the test thread, so the test idles until the server's token
        // map holds the token, then checks the stored platform.
        AppTestSupport.idleUntil(() -> server.tokens.containsKey(token));
        assertEquals(Integer.valueOf(RadioApplication.PLATFORM_ANDROID), server.tokens.get(token));
    }
}
