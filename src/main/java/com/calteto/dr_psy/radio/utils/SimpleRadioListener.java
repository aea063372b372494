/*
 * MultiPlayer callback that logs every event. Once stop() has been called, it answers every later
 * event by stopping the decoder it was built with. Only the start event is passed on, to an
 * OnPlayerStartedCallback such as Player.
 */
package com.calteto.dr_psy.radio.utils;

import android.media.AudioTrack;
import android.util.Log;

import com.spoledge.aacdecoder.MultiPlayer;
import com.spoledge.aacdecoder.PlayerCallback;

public class SimpleRadioListener implements PlayerCallback {

	private static final String TAG = SimpleRadioListener.class.getSimpleName();
	private final MultiPlayer multiPlayer;
	private final OnPlayerStartedCallback onPlayerStartedCallback;
	/**
	 * Set by stop() and never cleared, so one listener serves a single playback.
	 */
	private boolean stopped;

	public SimpleRadioListener(MultiPlayer multiPlayer, OnPlayerStartedCallback onPlayerStartedCallback) {
		this.multiPlayer = multiPlayer;
		this.onPlayerStartedCallback = onPlayerStartedCallback;
	}

	public void stop() {
		this.stopped = true;
	}


	@Override
	public void playerStarted() {
		stopIfNeeded();

		// Passed on even after stop(). Player then stops too, because its state is STOPPED.
		onPlayerStartedCallback.playerStarted();
		Log.w(TAG, "playerStarted");

	}

	@Override
	public void playerPCMFeedBuffer(boolean b, int i, int i1) {
		stopIfNeeded();

		Log.w(TAG, "playerPCMFeedBuffer");

	}

	@Override
	public void playerStopped(int i) {
		stopIfNeeded();

		Log.e(TAG, "playerStopped");
	}

	@Override
	public void playerException(Throwable throwable) {
		stopIfNeeded();

		Log.e(TAG, "playerException");
	}

	@Override
	public void playerMetadata(String s, String s1) {
		stopIfNeeded();

		Log.w(TAG, "playerMetadata");

	}

	@Override
	public void playerAudioTrackCreated(AudioTrack audioTrack) {
		stopIfNeeded();

		Log.w(TAG, "playerAudioTrackCreated");
	}


	/**
	 * Every event passes through here, so a decoder that keeps sending events after stop() is told
	 * to stop again each time.
	 */
	private boolean stopIfNeeded() {
		if (stopped) {
			multiPlayer.stop();
		}
		return stopped;
	}

	public interface OnPlayerStartedCallback {
		void playerStarted();
	}

}
