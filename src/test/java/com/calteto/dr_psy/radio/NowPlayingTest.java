/*
 * Tests the now-playing poll on a fixed server clock. Starting play triggers a poll that fills the
 * screen and the notification. Later polls wait for the server's refresh, but never less than 10
 * s. A failed poll is retried after 10 s, and pausing stops polling. A poll still in flight when
 * play is paused must not start a new round when it answers. Time is moved on the main looper's
 * clock, and real sleeps let the HTTP answers arrive.
 */
package com.calteto.dr_psy.radio;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.calteto.dr_psy.radio.playpause.RadioService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Clock;
import java.time.Instant;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import radiostub.RadioServer;

@RunWith(RobolectricTestRunner.class)
public class NowPlayingTest {

    /**
     * The shared server instance; its clock is put back after each test so later tests see real
     * time.
     */
    private final RadioServer server = AppTestSupport.server();

    @Before
    public void startDevice() {
        AppTestSupport.startDevice();
    }

    @After
    public void resetServerClock() {
        server.clock = Clock.systemUTC();
    }

    @Test
    public void pollsWhilePlayingAndShowsTheTrackOnAir() {
        // 5 s before the first track ends
        server.clock = Clock.fixed(Instant.ofEpochMilli(280_000), ZoneOffset.UTC);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final TextView artist = activity.findViewById(R.id.artistName);
        activity.findViewById(R.id.playPause).performClick();
        // The poll's answer reaches the views only after the main looper delivers it, hence the
        // wait.
        AppTestSupport.idleUntil(() -> artist.getText().toString().equals("Kino"));
        assertEquals("Gruppa krovi", ((TextView) activity.findViewById(R.id.songName)).getText().toString());
        View notification = AppTestSupport.notificationView();
        assertEquals("Kino", ((TextView) notification.findViewById(R.id.customNotificationTitle)).getText().toString());
        assertEquals("Gruppa krovi", ((TextView) notification.findViewById(R.id.customNotificationSubTitle)).getText().toString());
        assertEquals(View.VISIBLE, notification.findViewById(R.id.btnPause).getVisibility());
        // Count of polls so far; every later check is relative to it.
        int polls = server.polls.get();

        // the track changes; the next poll waits 10 s, though the server's refresh is 5 s
        server.clock = Clock.fixed(Instant.ofEpochMilli(286_000), ZoneOffset.UTC);
        // With the clock at 286 s the new track has started. Idling 9.9 s then 0.1 s shows that no
        // poll comes before the 10 s mark and that one comes at it.
        assertPollsAfter(9_900, polls);
        AppTestSupport.idleFor(100);
        AppTestSupport.idleUntil(() -> artist.getText().toString().equals("Aquarium"));

        // now the refresh, 213 s, is longer than 10 s
        assertPollsAfter(212_900, polls + 1);
        // With an empty playlist the next poll fails; the copy is kept so it can be restored.
        List<String[]> playlist = new ArrayList<>(server.playlist);
        server.playlist.clear();
        // The poll at 213 s is still counted by the server even though it fails.
        assertPollsAfter(100, polls + 2);

        // a failed poll is retried after 10 s
        server.playlist.addAll(playlist);
        assertPollsAfter(9_900, polls + 2);
        assertPollsAfter(100, polls + 3);

        activity.findViewById(R.id.playPause).performClick();
        // Paused: ten minutes pass without one poll.
        assertPollsAfter(600_000, polls + 3);

        // paused while a poll is on its way: its answer, held until then, starts no new round
        CountDownLatch paused = new CountDownLatch(1);
        Clock onAir = server.clock;
        // This clock blocks the server's answer on the latch, so the poll started by the next play
        // is held in flight until after the pause.
        server.clock = new Clock() {
            @Override
            public Instant instant() {
                try {
                    paused.await();
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
                return onAir.instant();
            }

            @Override
            public ZoneId getZone() {
                return onAir.getZone();
            }

            @Override
            public Clock withZone(ZoneId zone) {
                return onAir.withZone(zone);
            }
        };
        activity.findViewById(R.id.playPause).performClick();
        // Waits out RadioService's debounce, so the second tap is not dropped.
        AppTestSupport.idleFor(RadioService.LOCK_DELAY);
        activity.findViewById(R.id.playPause).performClick();
        AppTestSupport.idleFor(0);
        // Releases the held answer, which arrives after the pause.
        paused.countDown();
        // The held poll counts once. The ten quiet minutes after it show that its late answer
        // started no new round.
        assertPollsAfter(0, polls + 4);
        assertPollsAfter(600_000, polls + 4);
    }

    /** Lets the time pass, and the answer of any poll arrive, then counts the polls. */
    private void assertPollsAfter(long millis, int polls) {
        // Moves looper time so any due poll is sent. The real 500 ms sleep lets its answer come
        // back on the HTTP thread, and the second idle delivers the callback before counting.
        AppTestSupport.idleFor(millis);
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        AppTestSupport.idleFor(0);
        assertEquals(polls, server.polls.get());
    }
}
