/*
 * Runs the radio's main screen. onCreate binds the views, wires the play/pause button, the badge,
 * the stream choice and the volume dial, then loads the news feed and schedules a reminder.
 * Between onStart and onStop a receiver listens for three local broadcasts: a new track, a
 * play-state toggle and a new push notification. It repaints the matching views for each one.
 * Playback, the chosen stream and the notification count live in RadioService, SharedPreferences
 * and NotificationUtil. The screen only reads them, and sends RadioService commands to change
 * them.
 */
package com.calteto.dr_psy.radio;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calteto.dr_psy.radio.gson.GsonRadioInfo;
import com.calteto.dr_psy.radio.gson.News;
import com.calteto.dr_psy.radio.playpause.RadioService;
import com.calteto.dr_psy.radio.services.RefreshingService;
import com.calteto.dr_psy.radio.utils.NotificationUtil;
import com.calteto.dr_psy.radio.utils.ScheduleUtils;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The main screen: now playing, play/pause, volume dial, stream quality, the news feed and the
 * badge of unread push news.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Broadcast action that makes a visible main screen re-read the unread count and redraw the
     * badge; while the screen is stopped nothing listens for it.
     */
    public static final String ACTION_NEW_NOTIFICATION = "ACTION_NEW_NOTIFICATION";

    private RecyclerView newsFeed;
    private TextView artistName, songName, badge;
    private ImageButton playPause;

    /**
     * Active only between onStart and onStop. Broadcasts sent while the screen is stopped are
     * lost, which is why onStart repaints the play button and the badge itself.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case RefreshingService.ACTION_NOTIFY_ARTIST:
                    // The sender must put a Parcelable GsonRadioInfo under exactly this key. It is
                    // rebuilt through GsonRadioInfo.CREATOR.
                    GsonRadioInfo gsonRadioInfo = intent.getParcelableExtra("KEY_GSON_RADIO_INFO");
                    artistName.setText(gsonRadioInfo.getArtist());
                    songName.setText(gsonRadioInfo.getSong());
                    break;
                case RefreshingService.ACTION_TOGGLE:
                    updatePlayPause();
                    break;
                case ACTION_NEW_NOTIFICATION:
                    updateBadge();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_v2);
        artistName = findViewById(R.id.artistName);
        songName = findViewById(R.id.songName);
        badge = findViewById(R.id.badge);
        playPause = findViewById(R.id.playPause);
        newsFeed = findViewById(R.id.news_feed);
        newsFeed.setLayoutManager(new LinearLayoutManager(this));

        playPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The command is chosen from RadioService's current state, not from the icon. The
                // icon changes only when updatePlayPause runs, on ACTION_TOGGLE or in onStart.
                boolean playing = RadioService.isPlaying(MainActivity.this);
                RadioService.notify(MainActivity.this, playing ? RadioService.ACTION_NOTIFY_PAUSE : RadioService.ACTION_NOTIFY_PLAY);
            }
        });
        badge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the badge marks pushed news as read. The badge is then hidden because
                // the count is zero, and the feed is fetched again so the pushed items appear.
                NotificationUtil.clearNotificationCount(MainActivity.this);
                updateBadge();
                loadNews();
            }
        });
        initStreamChoice();
        initVolume();
        loadNews();
        // Runs on every creation of the screen, including recreation after a configuration change.
        ScheduleUtils.scheduleReminderNotificationIn7Days(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        IntentFilter filter = new IntentFilter(RefreshingService.ACTION_NOTIFY_ARTIST);
        filter.addAction(RefreshingService.ACTION_TOGGLE);
        filter.addAction(ACTION_NEW_NOTIFICATION);
        // The flag argument of registerReceiver exists from API 33. RECEIVER_NOT_EXPORTED keeps
        // other apps' broadcasts out, so only the app's own three actions reach the receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
        // The state may have changed while the screen was stopped, so the views are refreshed from
        // the stored state and not from a missed broadcast.
        updatePlayPause();
        updateBadge();
    }

    @Override
    protected void onStop() {
        // Balances the registration in onStart. A second unregister without a register would throw
        // IllegalArgumentException.
        unregisterReceiver(receiver);
        super.onStop();
    }

    /**
     * Stores the chosen stream key where RadioService reads it; a playing stream restarts on it.
     */
    private void initStreamChoice() {
        final SharedPreferences preferences = getSharedPreferences(RadioService.SHARED_PREFS_NAME_RADIO_STREAM, Context.MODE_PRIVATE);
        // With nothing stored, 128k is assumed, and the 128 button is checked.
        String stream = preferences.getString(RadioService.SHARED_PREFS_KEY_RADIO_STREAM, RadioService.STREAM_128K);
        RadioGroup streamGroup = findViewById(R.id.stream_radio_group);
        // Any stored value other than STREAM_64K checks the 128 button.
        streamGroup.check(RadioService.STREAM_64K.equals(stream) ? R.id.stream_64_radio_button : R.id.stream_128_radio_button);
        streamGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                String stream = checkedId == R.id.stream_64_radio_button ? RadioService.STREAM_64K : RadioService.STREAM_128K;
                // The preference is written before RadioService is told. The service therefore
                // finds the new key when it handles ACTION_STREAM_CHANGED.
                preferences.edit().putString(RadioService.SHARED_PREFS_KEY_RADIO_STREAM, stream).apply();
                // When stopped, nothing is sent; the next play start picks up the stored stream.
                if (RadioService.isPlaying(MainActivity.this)) {
                    RadioService.notify(MainActivity.this, RadioService.ACTION_STREAM_CHANGED);
                }
            }
        });
    }

    /**
     * The dial's lower half runs from ±π (silent) to ±2π (loudest); the knob is drawn on it from
     * the negative angles that touches give.
     */
    private void initVolume() {
        final AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        final int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        VolumeView volumeView = findViewById(R.id.volumeView);
        // Example: volume 5 of a maximum of 15 gives -π·(1 + 5/15) = -4π/3, a third of the way
        // from the silent end to the loudest end.
        volumeView.setRadians(-Math.PI * (1 + (double) audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / maxVolume));
        volumeView.setOnRadiansChangeCallback(new VolumeView.OnRadiansChangeCallback() {
            @Override
            public void newRadians(double radians) {
                // Inverse of the mapping above. With max 15 and radians -4π/3: 15·(4π/3 − π)/π =
                // 5. Round gives the nearest step, and flag 0 shows no system volume UI.
                int volume = (int) Math.round(maxVolume * (Math.abs(radians) - Math.PI) / Math.PI);
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
            }
        });
    }

    /**
     * Asynchronous: Retrofit calls back on success or failure. Success replaces the whole adapter.
     * Failure only logs, so the feed keeps whatever adapter it had, or stays empty on the first
     * load.
     */
    private void loadNews() {
        RadioApplication.getApiServer().getNews(new Callback<News>() {
            @Override
            public void success(News news, Response response) {
                newsFeed.setAdapter(new NewsFeedAdapter(MainActivity.this, news.getNews()));
            }

            @Override
            public void failure(RetrofitError error) {
                error.printStackTrace();
            }
        });
    }

    private void updatePlayPause() {
        playPause.setImageResource(RadioService.isPlaying(this) ? R.drawable.pause : R.drawable.play);
    }

    private void updateBadge() {
        int count = NotificationUtil.getNotificationCount(this);
        badge.setText(String.valueOf(count));
        // A zero count hides the badge entirely (GONE), so it takes no layout space.
        badge.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
    }

    public static Intent launcher(Context context) {
        return new Intent(context, MainActivity.class);
    }

    public static PendingIntent createLauncherPendingIntent(Context context) {
        // Request code 0 with the same explicit intent makes every call return the same
        // PendingIntent. FLAG_IMMUTABLE means the holder cannot fill in extras.
        return PendingIntent.getActivity(context, 0, launcher(context), PendingIntent.FLAG_IMMUTABLE);
    }
}
