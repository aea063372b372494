/*
 * Runs once at process start to build two Retrofit REST clients, one for the song API and one for
 * the server API. It also obtains Firebase Analytics, calls FCMService.sendToken and, on Android 8
 * and later, registers two notification channels. The clients and the analytics instance sit in
 * static fields. Their static getters build them on demand while the fields are still null, so
 * code can reach them whether or not onCreate has filled them.
 */
package com.calteto.dr_psy.radio;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.calteto.dr_psy.radio.interfaces.APIServer;
import com.calteto.dr_psy.radio.interfaces.APISong;
import com.calteto.dr_psy.radio.services.FCMService;
import com.squareup.okhttp.OkHttpClient;

import retrofit.RestAdapter;
import retrofit.client.OkClient;

public class RadioApplication extends Application {

    private static final String PROPERTY_ID = "YOUR_PROPERTY_ID";
    private static APISong apiSong;
    private static APIServer apiServer;
    private static FirebaseAnalytics firebaseAnalytics;
    /**
     * Notifications must name one of these channel ids; onCreate registers the default one with
     * high importance and the system one with low importance.
     */
    public static final String NOTIFICATION_CHANNEL_DEFAULT = "RusRek-notification-channel-default";
    public static final String NOTIFICATION_CHANNEL_SYSTEM = "RusRek-notification-channel-system";

    public static final int PLATFORM_ANDROID = 2;
    public static final int LOCAL_DISPATCH_PERIOD_IN_MINUTES = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        initRestAdapter();
        initApiServer();
        // Called for its side effect of creating and storing the analytics instance; the return
        // value is dropped.
        getTracker(this);  //инициализация firebase analytics
        FCMService.sendToken();

        // NotificationChannel exists only from API 26, so older versions skip this block.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel defaultNotificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_DEFAULT, getString(R.string.notification_channel_default), NotificationManager.IMPORTANCE_HIGH);
            NotificationChannel systemNotificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_SYSTEM, getString(R.string.notification_channel_system), NotificationManager.IMPORTANCE_LOW);
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(defaultNotificationChannel);
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(systemNotificationChannel);

        }
    }

    /**
     * The song API and the server API use separate hosts and adapters; the system properties
     * radio.api.song and radio.api.server point them elsewhere, such as at a server on this
     * machine. FULL logging writes headers and bodies of every request.
     */
    private static void initRestAdapter() {
        OkHttpClient httpClient = new OkHttpClient();
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint(System.getProperty("radio.api.song", APISong.DOMAIN))
                .setLogLevel(RestAdapter.LogLevel.FULL)
                .setClient(new OkClient(httpClient))
                .build();

        // create returns an implementation of the APISong interface whose methods send their
        // requests to the chosen endpoint.
        apiSong = restAdapter.create(APISong.class);
    }

    private static void initApiServer() {
        OkHttpClient httpClient = new OkHttpClient();
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint(System.getProperty("radio.api.server", APIServer.DOMAIN))
                .setLogLevel(RestAdapter.LogLevel.FULL)
                .setClient(new OkClient(httpClient))
                .build();

        apiServer = restAdapter.create(APIServer.class);
    }

    /**
     * Returns the client built in onCreate, or builds one first if the field is still null.
     */
    public static APISong getApiSong() {
        if (apiSong == null) {
            initRestAdapter();
        }
        return apiSong;
    }

    public static APIServer getApiServer() {
        if (apiServer == null) {
            initApiServer();
        }
        return apiServer;
    }

    //получаем инстанс firebase analytics
    public static FirebaseAnalytics getTracker(Context context) {
        // Only the first call's context is used; later calls return the stored instance whatever
        // context they pass.
        if (firebaseAnalytics == null) {
            firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        }
        return firebaseAnalytics;
    }
}
