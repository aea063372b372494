/*
 * Plays a stream through MultiPlayer on a worker thread with a small state machine. STOPPED is
 * idle, STARTED means play() has launched the thread, and PLAYING means the decoder has reported a
 * start. A delayed runnable restarts a start that has not reached PLAYING within five seconds, up
 * to three times. A stop or error while PLAYING replays the last stream. stop() sets STOPPED first
 * and detaches this Player from the old decoder, so its late events cannot cause a restart.
 */
package com.calteto.dr_psy.radio.utils;

import android.media.AudioTrack;
import android.util.Log;

import com.spoledge.aacdecoder.IcyURLStreamHandler;
import com.spoledge.aacdecoder.MultiPlayer;
import com.spoledge.aacdecoder.PlayerCallback;

import java.net.URL;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;

public class Player implements SimpleRadioListener.OnPlayerStartedCallback, PlayerCallback {

	private static final String TAG = Player.class.getSimpleName();
	/**
	 * Serializes play(). stop() and the callbacks do not take it.
	 */
	private final Object lock = new Object();
	private MultiPlayer mRadioPlayer;
	private Thread playerThread;
	private String stream;
	private int mRetryCount;
	private static final int MAX_RETRY_COUNT = 3;
	private static final long RETRY_DELAY = 5000;
	/**
	 * Runs RETRY_DELAY after play(). If the state is still STARTED, no start was reported, so the
	 * player is rebuilt. Example: three failed starts bring the count to 1, 2 and 3; the fourth
	 * run finds 3, resets the count to 0 and posts nothing more.
	 */
	private Runnable mRetryRunnable = new Runnable() {
		@Override
		public void run() {
			if (state == State.STARTED && mRetryCount < MAX_RETRY_COUNT) {
				stop();
				play(stream);
				mRetryCount++;
			} else {
				mRetryCount = 0;
			}
		}
	};

	private WeakHandler<Player> mRetryHandler;
	private State state = State.STOPPED;

	public Player() {
		mRetryHandler = new WeakHandler<>(this);
	}

	    @Override
	    public void playerStarted() {
		mRetryHandler.removeCallbacks(mRetryRunnable);
		// STOPPED here means stop() ran while the decoder was still connecting, so the decoder is
		// shut down instead of being marked as playing.
		if (state == State.STOPPED) {
			stop();
		} else {
			state = State.PLAYING;
		}
	}

	@Override
	public void playerPCMFeedBuffer(boolean b, int i, int i1) {
	}

	@Override
	public void playerStopped(int i) {
		// Only a stop from PLAYING restarts. A stop while still STARTED is not restarted, and the
		// pending retry then finds STOPPED and only resets the count.
		boolean needRestart = this.state == State.PLAYING;
		this.state = State.STOPPED;
		if (needRestart) {
			play(stream);
		}
	}

	@Override
	public void playerException(Throwable throwable) {
		boolean needRestart = this.state == State.PLAYING;
		this.state = State.STOPPED;
		if (needRestart) {
			play(stream);
		}
	}

	@Override
	public void playerMetadata(String s, String s1) {
	}

	@Override
	public void playerAudioTrackCreated(AudioTrack audioTrack) {
	}

	public boolean isStopped() {
		return this.state == State.STOPPED;
	}

	public void play(String stream) {
		synchronized (lock) {
			this.stream = stream;
			// Already playing: only the remembered stream changes, and the next automatic restart
			// uses it.
			if (state == State.PLAYING) {
				return;
			}

			if (state == State.STARTED) {
				stop();
			}

			if (mRadioPlayer == null) {
				mRadioPlayer = new MultiPlayer(this, 800, 400);
			}

			// A new thread on each call; stop() interrupts the last one.
			playerThread = new Thread(playerRunnable);
			playerThread.start();
			state = State.STARTED;
			mRetryHandler.removeCallbacks(mRetryRunnable);
			// Any earlier retry is replaced, so one retry is pending per play().
			mRetryHandler.postDelayed(mRetryRunnable, RETRY_DELAY);
		}
	}

	private Runnable playerRunnable = new Runnable() {

		@Override
		public void run() {
			try {
				// Java allows this factory to be set only once per process. Later runs throw,
				// which is caught and logged, and the first icy handler stays in place.
				URL.setURLStreamHandlerFactory(new URLStreamHandlerFactory() {

					public URLStreamHandler createURLStreamHandler(String protocol) {
						Log.d("LOG", "Asking for stream handler for protocol: '" + protocol + "'");
						if ("icy".equals(protocol)) {
							return new IcyURLStreamHandler();
						}
						return null;
					}
				});
			} catch (Throwable t) {
				Log.w("LOG", "Cannot set the ICY URLStreamHandler - maybe already set ? - " + t);
			}

			try {
				// Runs on the worker thread. An exception thrown here is only printed and does not
				// change the state.
				mRadioPlayer.play(stream);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}};

	public void stop() {
		Log.e(TAG, "stop");
		state = State.STOPPED;
		final MultiPlayer multiPlayer = mRadioPlayer;
		if (multiPlayer != null) {
			// Swaps in a callback that stops the old decoder on any event, so late events no
			// longer reach this Player.
			multiPlayer.setPlayerCallback(new PlayerCallback() {
				@Override
				public void playerStarted() {
					multiPlayer.stop();
				}

				@Override
				public void playerPCMFeedBuffer(boolean b, int i, int i1) {
					multiPlayer.stop();
				}

				@Override
				public void playerStopped(int i) {
					multiPlayer.stop();
				}

				@Override
				public void playerException(Throwable throwable) {
					multiPlayer.stop();
				}

				@Override
				public void playerMetadata(String s, String s1) {
					multiPlayer.stop();
				}

				@Override
				public void playerAudioTrackCreated(AudioTrack audioTrack) {
					multiPlayer.stop();
				}});
			mRadioPlayer.stop();
			// Cleared so that the next play() builds a new MultiPlayer with this Player as its
			// callback.
			mRadioPlayer = null;
		}
		if (playerThread != null) {
			playerThread.interrupt();
		}
		mRetryHandler.removeCallbacks(mRetryRunnable);
	}

	public enum State {
		PLAYING,
		STOPPED,
		STARTED
	}

}
