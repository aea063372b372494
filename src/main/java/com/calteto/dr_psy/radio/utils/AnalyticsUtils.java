/*
 * Logs two Firebase Analytics events: how long playback lasted and where a play began.
 */
package com.calteto.dr_psy.radio.utils;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.calteto.dr_psy.radio.RadioApplication;

public class AnalyticsUtils {

	public static void sendPlayTime(Context context, long startTime) {
		// Elapsed seconds as a float. Example: a start 90500 ms ago logs 90.5.
		float value = ((System.currentTimeMillis() - startTime) / 1000f);
		Bundle bundle = new Bundle();
		bundle.putFloat("value", value);
		FirebaseAnalytics firebaseAnalytics = RadioApplication.getTracker(context);
		firebaseAnalytics.logEvent("play_time", bundle);
	}

	/**
	 * The source goes under the value key and the stream URL under url.
	 */
	public static void sendPlayStart (Context context, String source, String url) {
		Bundle bundle = new Bundle();
		bundle.putString("value", source);
		bundle.putString("url", url);
		FirebaseAnalytics firebaseAnalytics = RadioApplication.getTracker(context);
		firebaseAnalytics.logEvent("play_start", bundle);

	}
}
