/*
 * Handles Firebase push messages and registration tokens. Each message becomes a news
 * notification, raises the stored unread count and is announced to the main activity by a
 * broadcast. Each token is posted to the app's API server tagged as Android, whether Firebase
 * pushes it or sendToken() fetches it on demand.
 */
package com.calteto.dr_psy.radio.services;

import android.content.Intent;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.calteto.dr_psy.radio.MainActivity;
import com.calteto.dr_psy.radio.RadioApplication;
import com.calteto.dr_psy.radio.gson.GsonStatus;
import com.calteto.dr_psy.radio.utils.NotificationUtil;

import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class FCMService extends FirebaseMessagingService {

	/**
	 * Fetches the current instance token asynchronously and sends it on. Only a success listener
	 * is attached, so a failed fetch sends nothing.
	 */
	public static void sendToken() {
		FirebaseInstanceId.getInstance().getInstanceId()
				.addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
					@Override
					public void onSuccess(InstanceIdResult instanceIdResult) {
						String newToken = instanceIdResult.getToken();
						sendToken(newToken);
					}
				});
	}

	@Override
	public void onMessageReceived(RemoteMessage remoteMessage) {
		super.onMessageReceived(remoteMessage);
		Map<String, String> data = remoteMessage.getData();
		String message = data.get("message");
		// The identifier becomes the news id that the notification opens. A missing or non-numeric
		// value throws NumberFormatException here, before any notification is shown.
		int identifier = Integer.valueOf(data.get("identifier"));
		long sentTime = remoteMessage.getSentTime();
		// The sent time becomes the notification id, so messages sent at different moments stack
		// instead of replacing each other.
		NotificationUtil.sendNotification(this, message, identifier, sentTime);
		NotificationUtil.incrementNotificationCount(this);

		Intent notificationIntent = new Intent();
		notificationIntent.setAction(MainActivity.ACTION_NEW_NOTIFICATION);
		sendBroadcast(notificationIntent);
	}

	@Override
	public void onNewToken(String newToken) {
		sendToken(newToken);
	}

	private static void sendToken(String newToken) {
		// Both outcomes are ignored, and a failed upload is not retried here.
		RadioApplication.getApiServer().sendToken(newToken, RadioApplication.PLATFORM_ANDROID, new Callback<GsonStatus>() {
			@Override
			public void success(GsonStatus gsonStatus, Response response) {

			}

			@Override
			public void failure(RetrofitError retrofitError) {

			}
		});
	}

}
