/*
 * Runs radio playback as a started foreground service driven by intent actions, which
 * onStartCommand dispatches. notifyPlay saves the playing flag in shared preferences and starts or
 * stops the Player with a stream URL read from Firebase Remote Config. It also takes or abandons
 * audio focus and tells RefreshingService to resume or pause. Play, pause, track and error paths
 * post a rebuilt custom notification whose buttons send actions back to this service. A 100 ms
 * lock drops notifyPlay calls that arrive too soon after the last accepted one, and focus changes
 * stop, mute or restart playback.
 */
package com.calteto.dr_psy.radio.playpause;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.view.View;
import android.widget.RemoteViews;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.calteto.dr_psy.radio.MainActivity;
import com.calteto.dr_psy.radio.R;
import com.calteto.dr_psy.radio.RadioApplication;
import com.calteto.dr_psy.radio.gson.GsonRadioInfo;
import com.calteto.dr_psy.radio.receivers.ConnectivityBroadcast;
import com.calteto.dr_psy.radio.services.RefreshingService;
import com.calteto.dr_psy.radio.utils.AnalyticsUtils;
import com.calteto.dr_psy.radio.utils.Player;

public class RadioService extends Service implements AudioManager.OnAudioFocusChangeListener {

    /**
     * These are the actions onStartCommand handles; the notification buttons and delete intent
     * send the play, pause and remove ones.
     */
    public static final String ACTION_NOTIFY_PLAY = "ACTION_NOTIFY_PLAY";
    public static final String ACTION_NOTIFY_PAUSE = "ACTION_NOTIFY_PAUSE";
    public static final String ACTION_REMOVE_NOTIFICATION = "ACTION_REMOVE_NOTIFICATION";
    public static final String ACTION_STREAM_CHANGED = "ACTION_STREAM_CHANGED";
    public static final String ACTION_NETWORK_GONE = "ACTION_NETWORK_GONE";

    /**
     * The playing flag lives in this preferences file so the static isPlaying can read it from any
     * Context without a service instance.
     */
    public static final String SHARED_PREFS_KEY_PLAYING = "SHARED_PREFS_KEY_PLAYING";
    public static final String SHARED_PREFS_KEY_RADIO_STREAM = "SHARED_PREFS_KEY_RADIO_STREAM";
    public static final String SHARED_PREFS_NAME_RADIO_STREAM = "SHARED_PREFS_NAME_RADIO_STREAM";

    /**
     * Holds the wall-clock time of the last start, which the next stop reads and removes for the
     * listening-time report.
     */
    private static final String SHARED_PREFS_KEY_START_PLAYING_TIME = "SHARED_PREFS_KEY_START_PLAYING_TIME";

    /**
     * These are Remote Config keys whose values are the stream URLs; the chosen key is stored
     * under SHARED_PREFS_KEY_RADIO_STREAM, and 128 is the default.
     */
    public static final String STREAM_40K = "stream_40"; // из Firebase

    public static final String STREAM_64K = "stream_64"; // из Firebase

    public static final String STREAM_128K = "stream_128"; // из Firebase

    public static final String TAG = "RadioService";

    public static final int NOTIFICATION_ID = 1000;

    /**
     * Wait before unmuting when focus returns without a restart.
     */
    private static final long RESTORE_VOLUME_DELAY = 1000L;

    private AudioManager audioManager;

    private SharedPreferences mSharedPrefs;

    /**
     * Set by notifyPlay and cleared LOCK_DELAY (100 ms) later; while it is set, further notifyPlay
     * calls are dropped, so a double tap on a button acts once.
     */
    private boolean lock;
    public static final long LOCK_DELAY = 100L;
    private Runnable mUnlockRunnable = new Runnable() {
        @Override
        public void run() {
            lock = false;
        }
    };

    private Player player = new Player();

    /**
     * Undoes the mute from a duckable focus loss, using the stream-volume API on Android 6.0 (M)
     * and newer and the older mute call before that.
     */
    private Runnable mRunnableRestoreVolume = new Runnable() {
        @Override
        public void run() {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_UNMUTE, 0);
            } else {
                audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
            }
        }
    };

    /**
     * Uses the looper of the creating thread, which is the main thread for a service, so the
     * delayed runnables run there.
     */
    private Handler mHandler = new Handler();

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Started-only; clients drive it through notify() and read state through the static
        // isPlaying.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Opened here so the preferences exist before any command arrives.
        mSharedPrefs = getSharedPreferences(SHARED_PREFS_NAME_RADIO_STREAM, Context.MODE_PRIVATE);
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The intent is null when the system restarts the sticky service after killing it, so
        // nothing runs then.
        if (intent != null) {
            final String action = intent.getAction();
            switch (action) {
                case ACTION_NOTIFY_PLAY:
                    notifyPlay(true);
                    break;
                case ACTION_NOTIFY_PAUSE:
                    notifyPlay(false);
                    break;
                case ACTION_REMOVE_NOTIFICATION:
                    // Stops playback first, then removes the notification; if the lock is held the
                    // stop is skipped, but the notification is still removed.
                    notifyPlay(false);
                    stopForeground(true);
                    break;
                case ACTION_STREAM_CHANGED:
                    restartPlayer();
                    break;
                case ACTION_NETWORK_GONE:
                    createErrorNotification();
                    break;
                case RefreshingService.ACTION_NOTIFY_ARTIST:
                    // A missing extra yields null, which notifyRefresh ignores.
                    notifyRefresh(intent.getParcelableExtra("KEY_GSON_RADIO_INFO"));
                    break;
            }
        }
        // Asks the system to recreate the service after it is killed.
        return START_STICKY;
    }

    /**
     * Shows the current artist and song; the play/pause button follows the stored flag. Without
     * them, as from notify(context, RefreshingService.ACTION_NOTIFY_ARTIST), the notification stays
     * as it is.
     */
    private void notifyRefresh(GsonRadioInfo gsonRadioInfo) {
        if (gsonRadioInfo == null) {
            return;
        }
        Notification notification = createNotification();
        notification.contentView.setTextViewText(R.id.customNotificationTitle, gsonRadioInfo.getArtist());
        notification.contentView.setTextViewText(R.id.customNotificationSubTitle, gsonRadioInfo.getSong());

        boolean playing = isPlaying();
        notification.contentView.setViewVisibility(R.id.btnPause, playing ? View.VISIBLE : View.GONE);
        notification.contentView.setViewVisibility(R.id.btnPlay, playing ? View.GONE : View.VISIBLE);
        // Android 13 and newer get the media-playback foreground type passed explicitly.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            startForeground(NOTIFICATION_ID, notification);
        } else {
            startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK);
        }
    }

    public boolean isPlaying() {
        return mSharedPrefs.getBoolean(SHARED_PREFS_KEY_PLAYING, false);
    }

    public static boolean isPlaying(Context context) {
        return context.getSharedPreferences(SHARED_PREFS_NAME_RADIO_STREAM, Context.MODE_PRIVATE).getBoolean(SHARED_PREFS_KEY_PLAYING, false);
    }

    /**
     * Stops now and plays again 100 ms later, so play picks up the currently stored stream. The
     * delayed task clears the lock itself, so the play is not dropped whichever of it and the
     * unlock runnable runs first.
     */
    private void restartPlayer() {
        notifyPlay(false);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                lock = false;
                notifyPlay(true);
            }
        }, LOCK_DELAY);
    }

    private void notifyPlay(boolean playing) {
        // A call within LOCK_DELAY of the previous accepted one does nothing, not even a
        // notification update.
        if (lock) {
            return;
        }

        lock = true;
        mHandler.postDelayed(mUnlockRunnable, LOCK_DELAY);

        // commit() writes synchronously and returns false on failure, and a failed request then
        // runs as a stop. For example, play with a failed commit shows the Play button and calls
        // player.stop().
        if (!mSharedPrefs.edit().putBoolean(SHARED_PREFS_KEY_PLAYING, playing).commit()) {
            playing = false;
        }
        Notification notification = createNotification();
        notification.contentView.setViewVisibility(R.id.btnPause, playing ? View.VISIBLE : View.GONE);
        notification.contentView.setViewVisibility(R.id.btnPlay, playing ? View.GONE : View.VISIBLE);
        startForeground(NOTIFICATION_ID, notification);

        if (playing) {
            // The stored value is a Remote Config key such as stream_128, and its config value is
            // the URL handed to the player.
            String prefStream = getStreamSet();
            String stream = getStreamUrl(prefStream);
            player.play(stream);

            // Start time kept so a later stop can report listening time; before any start, or
            // after a stop has reported it, the stop reports 0.
            mSharedPrefs.edit().putLong(SHARED_PREFS_KEY_START_PLAYING_TIME, System.currentTimeMillis()).apply();
            AnalyticsUtils.sendPlayStart(getApplicationContext(), prefStream, stream);
        } else {
            player.stop();

            // Read before the removal below, so each stored start is reported by one stop only.
            long startPlayingTime = mSharedPrefs.getLong(SHARED_PREFS_KEY_START_PLAYING_TIME, System.currentTimeMillis());
            AnalyticsUtils.sendPlayTime(getApplicationContext(), startPlayingTime);
            mSharedPrefs.edit().remove(SHARED_PREFS_KEY_START_PLAYING_TIME).apply();
        }

        if (playing) {
            // Focus is requested only after playback starts; on refusal the lock is released and
            // this method re-enters with false to stop again, which does the rest.
            int requestResult = audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
            if (requestResult != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                // Clearing the lock and its pending unlock lets the re-entrant stop run; that call
                // posts a fresh unlock, so one unlock fires, 100 ms after it.
                lock = false;
                mHandler.removeCallbacks(mUnlockRunnable);
                notifyPlay(false);
                return;
            }
            // ConnectivityBroadcast is enabled while playing and disabled in the stop branch,
            // without killing the app.
            setReceiverState(PackageManager.COMPONENT_ENABLED_STATE_ENABLED);
        } else {
            audioManager.abandonAudioFocus(this);
            setReceiverState(PackageManager.COMPONENT_ENABLED_STATE_DISABLED);
        }
        // The broadcast and the RefreshingService action both use playing after the commit check,
        // so they never announce a play that was turned into a stop.
        sendBroadcast(new Intent(RefreshingService.ACTION_TOGGLE));
        Intent i = new Intent(getApplicationContext(), RefreshingService.class);
        i.setAction(playing ? RefreshingService.ACTION_RESUME : RefreshingService.ACTION_PAUSE);
        startService(i);
    }

    /**
     * Shows the no-network text but leaves playback, focus and the stored flag untouched.
     */
    private void createErrorNotification() {
        Notification notification = createNotification();
        notification.contentView.setTextViewText(R.id.customNotificationTitle, getString(R.string.caution));
        notification.contentView.setTextViewText(R.id.customNotificationSubTitle, getString(R.string.no_network_connection));
        startForeground(NOTIFICATION_ID, notification);
    }

    private PendingIntent createPausePendingIntent() {
        Intent startServiceIntent = new Intent(getApplicationContext(), RadioService.class).setAction(ACTION_NOTIFY_PAUSE);
        return getPendingIntentService(startServiceIntent);
    }

    private PendingIntent createPlayPendingIntent() {
        Intent startServiceIntent = new Intent(getApplicationContext(), RadioService.class).setAction(ACTION_NOTIFY_PLAY);
        return getPendingIntentService(startServiceIntent);
    }

    private PendingIntent createClosePendingIntent() {
        Intent startServiceIntent = new Intent(getApplicationContext(), RadioService.class).setAction(ACTION_REMOVE_NOTIFICATION);
        return getPendingIntentService(startServiceIntent);
    }

    /**
     * PendingIntents for different actions stay distinct despite the shared request code 0,
     * because the action takes part in intent matching.
     */
    private PendingIntent getPendingIntentService(Intent startServiceIntent) {
        return PendingIntent.getService(getApplicationContext(), 0, startServiceIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private void setReceiverState(int state) {
        ComponentName componentName = new ComponentName(this, ConnectivityBroadcast.class);

        // DONT_KILL_APP keeps the process alive while the component state changes.
        getPackageManager().setComponentEnabledSetting(componentName, state, PackageManager.DONT_KILL_APP);
    }

    private String getStreamSet() {
        return mSharedPrefs.getString(SHARED_PREFS_KEY_RADIO_STREAM, STREAM_128K);
    }

    private String getStreamUrl(String prefStream) {
        return FirebaseRemoteConfig.getInstance().getString(prefStream);
    }

    /**
     * Builds a fresh ongoing notification on each call; callers set texts and button visibility on
     * its content view before posting it with startForeground.
     */
    private Notification createNotification() {
        RemoteViews customNotification = new RemoteViews(getApplicationContext().getPackageName(), R.layout.custom_notification);

        final Intent launchIntent = MainActivity.launcher(getApplicationContext());
        // SINGLE_TOP reuses the activity when it is already on top instead of stacking another.
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent activity = PendingIntent.getActivity(getApplicationContext(), 0, launchIntent, PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), RadioApplication.NOTIFICATION_CHANNEL_SYSTEM)
                .setDeleteIntent(getOnRemovePendingIntent())
                .setContentIntent(activity)
                .setOngoing(true)
                .setContent(customNotification)
                .setSmallIcon(R.drawable.notification_music_icon);
        Notification notification = builder.build();
        setListeners(customNotification);
        return notification;
    }

    private PendingIntent getOnRemovePendingIntent() {
        Intent deleteIntent = new Intent(this, RadioService.class);
        deleteIntent.setAction(ACTION_REMOVE_NOTIFICATION);
        return PendingIntent.getService(this, 0, deleteIntent, PendingIntent.FLAG_IMMUTABLE);
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        // A full loss stops everything, a transient loss stops only the player and keeps the
        // stored flag true, and a duckable loss mutes instead of lowering volume. For example, a
        // call arrives and the transient loss stops the player; on gain the player is stopped and
        // the flag is true, so the stream restarts.
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_LOSS:
                notifyPlay(false);
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                player.stop();
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_MUTE, 0);
                } else {
                    audioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
                }
                break;
            case AudioManager.AUDIOFOCUS_GAIN:
                if (player.isStopped() && isPlaying()){
                    player.play(getStreamUrl(getStreamSet()));
                }else {
                    // Any other gain, such as one after a duckable loss, unmutes after one second.
                    mHandler.postDelayed(mRunnableRestoreVolume, RESTORE_VOLUME_DELAY);
                }
                break;

        }
    }

    /**
     * Called for each new RemoteViews, since createNotification never reuses one.
     */
    private void setListeners(RemoteViews customNotification) {
        Intent intentPause = new Intent(getApplicationContext(), RadioService.class).setAction(ACTION_NOTIFY_PAUSE);
        Intent intentPlay = new Intent(getApplicationContext(), RadioService.class).setAction(ACTION_NOTIFY_PLAY);
        Intent intentClose = new Intent(getApplicationContext(), RadioService.class).setAction(ACTION_REMOVE_NOTIFICATION);

        PendingIntent piPause = PendingIntent.getService(getApplicationContext(), 0, intentPause, PendingIntent.FLAG_IMMUTABLE);
        customNotification.setOnClickPendingIntent(R.id.btnPause, piPause);

        PendingIntent piPlay = PendingIntent.getService(getApplicationContext(), 0, intentPlay, PendingIntent.FLAG_IMMUTABLE);
        customNotification.setOnClickPendingIntent(R.id.btnPlay, piPlay);

        PendingIntent piClose = PendingIntent.getService(getApplicationContext(), 0, intentClose, PendingIntent.FLAG_IMMUTABLE);
        customNotification.setOnClickPendingIntent(R.id.btnClose, piClose);
    }

    /**
     * Starts the service with the given action, one of the ACTION_* constants or
     * RefreshingService.ACTION_NOTIFY_ARTIST.
     */
    public static void notify(Context context, String action) {
        context.startService(new Intent(context, RadioService.class).setAction(action));
    }
}
