/*
 * Polls the song-info API while resumed and passes each answer to the radio service and to
 * broadcast listeners. RESUME sets the flag and posts a poll at once. Each answer schedules the
 * next poll after the server's refresh value, but never sooner than ten seconds; a failure waits
 * ten seconds. PAUSE clears the flag and removes the pending poll, so at most one request already
 * in flight can still finish.
 */
package com.calteto.dr_psy.radio.services;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.calteto.dr_psy.radio.RadioApplication;
import com.calteto.dr_psy.radio.gson.GsonRadioInfo;
import com.calteto.dr_psy.radio.playpause.RadioService;

import java.lang.ref.WeakReference;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class RefreshingService extends Service {

	public static final String ACTION_NOTIFY_ARTIST = "ACTION_NOTIFY_ARTIST";
	public static final String ACTION_RESUME = "ACTION_RESUME";
	public static final String ACTION_TOGGLE = "ACTION_TOGGLE";
	public static final String ACTION_PAUSE = "ACTION_PAUSE";
	private static final String TAG = RefreshingService.class.getSimpleName();
	/**
	 * Ten seconds in ms, the lower bound for every wait between polls.
	 */
	private static final long DEFAULT_DELAY = 10 * 1000;

	/**
	 * Created along with the service, so it is bound to that thread's looper and the poll runnable
	 * runs there.
	 */
	private HandlerRefreshArtist mHandlerRefreshArtist = new HandlerRefreshArtist();
	/**
	 * Between RESUME and PAUSE; an answer that arrives after PAUSE is dropped and posts nothing.
	 */
	private boolean mResumed;
	private static class HandlerRefreshArtist extends Handler {

		private final WeakReference<HandlerRefreshArtist> mHandler;

		public HandlerRefreshArtist() {
			this.mHandler = new WeakReference<>(this);
		}
	}

	private Runnable mRunnableRefreshArtist = new Runnable() {
		@Override
		public void run() {
			RadioApplication.getApiSong().getInfo(new Callback<GsonRadioInfo>() {
				@Override
				public void success(GsonRadioInfo gsonRadioInfo, Response response) {
					if (!mResumed) {
						return;
					}
					notifyAppComponents(gsonRadioInfo);

					// The refresh value is used as ms, like DEFAULT_DELAY. Example: a refresh of
					// 30000 waits 30 s, while 2000 or 0 waits 10 s.
					long nextDelay = Math.max(DEFAULT_DELAY, gsonRadioInfo.getRefresh());
					mHandlerRefreshArtist.postDelayed(mRunnableRefreshArtist, nextDelay);
				}

				@Override
				public void failure(RetrofitError error) {
					error.printStackTrace();
					if (!mResumed) {
						return;
					}
					mHandlerRefreshArtist.postDelayed(mRunnableRefreshArtist, DEFAULT_DELAY);
				}
			});
		}
	};

	private void notifyAppComponents(GsonRadioInfo gsonRadioInfo) {
		// The same info is delivered twice: as a start command to RadioService, and as a broadcast
		// with the same action and key for other receivers.
		final Intent updatePlayerInfo = new Intent(getApplicationContext(), RadioService.class);
		updatePlayerInfo.setAction(ACTION_NOTIFY_ARTIST);
		updatePlayerInfo.putExtra("KEY_GSON_RADIO_INFO", gsonRadioInfo);
		startService(updatePlayerInfo);

		final Intent broadcastIntent = new Intent(ACTION_NOTIFY_ARTIST);
		broadcastIntent.putExtra("KEY_GSON_RADIO_INFO", gsonRadioInfo);
		sendBroadcast(broadcastIntent);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && intent.getAction() != null) {
			String action = intent.getAction();
			switch (action) {
				case ACTION_RESUME:
					mResumed = true;
					// A second RESUME while already polling posts another runnable, and both loops
					// then keep polling side by side.
					mHandlerRefreshArtist.post(mRunnableRefreshArtist);
					break;
				case ACTION_PAUSE:
					// Removes the pending post; a request already in flight sees mResumed false in
					// its callback and posts nothing.
					mResumed = false;
					mHandlerRefreshArtist.removeCallbacks(mRunnableRefreshArtist);
					break;
			}
		}

		// If the process is killed, the system restarts the service with a null intent. The null
		// check skips it, so polling starts again only after a new RESUME.
		return START_STICKY;
	}
}
