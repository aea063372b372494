/*
 * Tests playback end to end against the stub stream endpoints. Each test opens the main screen,
 * acts through the screen, the notification's buttons, the volume dial, audio-focus changes or
 * connectivity broadcasts, and then checks the stub's listener counts. Those counts show whether a
 * stream is actually being read. Taps wait out RadioService's debounce first, and the app's
 * service starts are delivered by AppTestSupport. After each test playback is paused and both
 * streams must drop to zero listeners, so tests do not leak into each other.
 */
package com.calteto.dr_psy.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.calteto.dr_psy.radio.playpause.RadioService;
import com.calteto.dr_psy.radio.receivers.ConnectivityBroadcast;
import com.calteto.dr_psy.radio.services.RefreshingService;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity activity;

    @Before
    public void openMainScreen() {
        AppTestSupport.startDevice();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void stopPlayback() {
        // Lets the debounce pass first, so the final pause is not ignored as too soon after the
        // test's last command.
        AppTestSupport.idleFor(RadioService.LOCK_DELAY);
        RadioService.notify(app, RadioService.ACTION_NOTIFY_PAUSE);
        AppTestSupport.deliverStartedServices();
        // Both streams must reach zero, whichever one the test used.
        awaitListeners("/stream_64", 0);
        awaitListeners("/stream_128", 0);
    }

    @Test
    public void playAndPauseFromScreenAndNotification() {
        tap(R.id.playPause);
        awaitListeners("/stream_128", 1);
        assertTrue(visible(R.id.btnPause));
        assertEquals(R.drawable.pause, shadowOf(((ImageButton) activity.findViewById(R.id.playPause)).getDrawable()).getCreatedFromResId());
        FirebaseAnalytics.Event start = lastEvent();
        assertEquals("play_start", start.name);
        // The played URL must be the 128k one from the test's configuration property.
        assertEquals(System.getProperty("remoteconfig.stream_128"), start.params.getString("url"));

        tap(R.id.playPause);
        awaitListeners("/stream_128", 0);
        assertTrue(visible(R.id.btnPlay));
        assertEquals(R.drawable.play, shadowOf(((ImageButton) activity.findViewById(R.id.playPause)).getDrawable()).getCreatedFromResId());

        tapInNotification(R.id.btnPlay);
        awaitListeners("/stream_128", 1);
        tapInNotification(R.id.btnPause);
        awaitListeners("/stream_128", 0);
        tapInNotification(R.id.btnPlay);
        awaitListeners("/stream_128", 1);
        awaitNowPlaying();
        String artist = text(AppTestSupport.notificationView(), R.id.customNotificationTitle);
        // Sent without an extra. The notification's title must stay as the last poll left it.
        RadioService.notify(app, RefreshingService.ACTION_NOTIFY_ARTIST);
        AppTestSupport.deliverStartedServices();
        assertEquals(artist, text(AppTestSupport.notificationView(), R.id.customNotificationTitle));
        tapInNotification(R.id.btnClose);
        // Close both leaves the foreground and clears the playing state.
        assertTrue(shadowOf(AppTestSupport.service(RadioService.class)).isForegroundStopped());
        assertFalse(RadioService.isPlaying(app));
        awaitListeners("/stream_128", 0);
    }

    @Test
    public void choosing64kWhilePlayingRestartsOnIt() {
        tap(R.id.playPause);
        awaitListeners("/stream_128", 1);
        tap(R.id.stream_64_radio_button);
        // The restart on the new stream runs after the debounce, so the wait comes before checking
        // the listeners.
        AppTestSupport.idleFor(RadioService.LOCK_DELAY);
        awaitListeners("/stream_64", 1);
        awaitListeners("/stream_128", 0);
        tap(R.id.playPause);
        awaitListeners("/stream_64", 0);
    }

    @Test
    public void dialSetsVolumeAtBothEndsAndInTheMiddle() {
        AudioManager audioManager = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        View dial = activity.findViewById(R.id.volumeView);
        // Touch points on the dial's ring: the left point just below centre, the bottom point, and
        // the right point just below centre. By MainActivity's mapping these give volume 0, half
        // of max and max.
        int w = dial.getWidth(), cy = dial.getHeight() / 2, ring = w / 2 - w / 25;
        touch(dial, w / 2 - ring, cy + 1);
        assertEquals(0, audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        touch(dial, w / 2, cy + ring);
        // The tolerance of 0.5 allows for rounding when max is odd.
        assertEquals(max / 2f, audioManager.getStreamVolume(AudioManager.STREAM_MUSIC), 0.5f);
        touch(dial, w / 2 + ring, cy + 1);
        assertEquals(max, audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void audioFocusLossStopsDucksAndResumes() {
        tap(R.id.playPause);
        awaitListeners("/stream_128", 1);
        RadioService service = AppTestSupport.service(RadioService.class);
        AudioManager audioManager = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);

        // A transient loss stops the stream but keeps the playing state, so gaining focus again
        // restarts it.
        service.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        awaitListeners("/stream_128", 0);
        assertTrue(RadioService.isPlaying(app));
        service.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        awaitListeners("/stream_128", 1);

        // Ducking mutes the music stream instead of stopping it.
        service.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        assertTrue(audioManager.isStreamMute(AudioManager.STREAM_MUSIC));
        service.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        // Unmuting is expected only after some time has passed, so the looper runs on 1 s before
        // the check.
        AppTestSupport.idleFor(1000);
        assertFalse(audioManager.isStreamMute(AudioManager.STREAM_MUSIC));

        AppTestSupport.idleFor(RadioService.LOCK_DELAY);
        // A permanent loss stops the stream and clears the playing state.
        service.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        awaitListeners("/stream_128", 0);
        assertFalse(RadioService.isPlaying(app));
    }

    @Test
    public void networkLossShowsCautionAndReturnPlays() {
        tap(R.id.playPause);
        awaitListeners("/stream_128", 1);
        awaitNowPlaying();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo network = connectivity.getActiveNetworkInfo();

        // A null active network is how the app sees no connection when the broadcast arrives.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppTestSupport.idleFor(RadioService.LOCK_DELAY);
        assertEquals("Caution!", ((TextView) activity.findViewById(R.id.artistName)).getText().toString());
        // While offline, the screen and the notification both show the warning in place of the
        // track.
        assertEquals("No network connection", text(AppTestSupport.notificationView(), R.id.customNotificationSubTitle));

        shadowOf(connectivity).setActiveNetworkInfo(network);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppTestSupport.idleFor(RadioService.LOCK_DELAY);
        // With the network back, playing resumes, so the notification shows Pause again.
        assertTrue(visible(R.id.btnPause));

        tap(R.id.playPause);
        // The receiver is called directly while paused. It must start no service.
        new ConnectivityBroadcast().onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertEquals(null, shadowOf(app).getNextStartedService());
    }

    @Test
    public void refusedFocusLeavesReceiverOffAndPollingPaused() {
        AudioManager audioManager = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // The next focus request is refused, so play must not start.
        shadowOf(audioManager).setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_FAILED);
        activity.findViewById(R.id.playPause).performClick();
        Intent play = shadowOf(app).getNextStartedService();
        // Built and started by hand, outside AppTestSupport, so only this one start command runs.
        Robolectric.buildService(RadioService.class, play).create().startCommand(0, 1);

        assertFalse(RadioService.isPlaying(app));
        // With playing refused, the connectivity receiver stays disabled in the package manager.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, app.getPackageManager()
                .getComponentEnabledSetting(new ComponentName(app, ConnectivityBroadcast.class)));
        Intent polling = null;
        // Drains every queued start and keeps the last one aimed at RefreshingService; that one
        // must be a pause.
        for (Intent next; (next = shadowOf(app).getNextStartedService()) != null; ) {
            if (next.getComponent().getClassName().equals(RefreshingService.class.getName())) {
                polling = next;
            }
        }
        assertEquals(RefreshingService.ACTION_PAUSE, polling.getAction());
    }

    @Test
    public void stopBeforeAnyStartReportsNoPlayTime() {
        // Pause with nothing ever started: the reported play time is about zero, within a 5 s
        // tolerance.
        RadioService.notify(app, RadioService.ACTION_NOTIFY_PAUSE);
        AppTestSupport.deliverStartedServices();
        FirebaseAnalytics.Event stop = lastEvent();
        assertEquals("play_time", stop.name);
        assertEquals(0f, stop.params.getFloat("value"), 5f);
    }

    private void tap(int id) {
        tap(activity.findViewById(id));
    }

    private static void tapInNotification(int id) {
        tap(AppTestSupport.notificationView().findViewById(id));
    }

    /** A user's tap, later than RadioService's debounce after the one before. */
    private static void tap(View view) {
        AppTestSupport.idleFor(RadioService.LOCK_DELAY);
        view.performClick();
        AppTestSupport.deliverStartedServices();
    }

    private static void touch(View view, int x, int y) {
        // A lone ACTION_DOWN with zero down and event times. The dial is expected to act on the
        // down itself.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
    }

    private static void awaitListeners(String stream, int count) {
        AtomicInteger listeners = AppTestSupport.server().listeners.get(stream);
        // Zero means exactly no listeners; any other count means at least that many.
        AppTestSupport.idleUntil(() -> count == 0 ? listeners.get() == 0 : listeners.get() >= count);
    }

    /** The poll that playing started has answered: no late answer overwrites what follows. */
    private static void awaitNowPlaying() {
        // Once the title is filled in, the first poll has answered; later checks therefore cannot
        // be overwritten by its late result.
        AppTestSupport.idleUntil(() -> !text(AppTestSupport.notificationView(), R.id.customNotificationTitle).isEmpty());
    }

    private static boolean visible(int id) {
        return AppTestSupport.notificationView().findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static FirebaseAnalytics.Event lastEvent() {
        // The events recorded so far; the last one is the event under test.
        java.util.List<FirebaseAnalytics.Event> events = FirebaseAnalytics.getInstance(null).events;
        return events.get(events.size() - 1);
    }
}
