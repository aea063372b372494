/*
 * Keeps a notification counter in its own private preference file named after the class, with
 * increment, read and reset. Unlike NotificationUtil, reads are not capped, and the file is
 * separate even though the key name is the same.
 */
package com.calteto.dr_psy.radio.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedUtils {

    private static final String KEY_NOTIFICATION_COUNT = "KEY_NOTIFICATION_COUNT";

    public static void updateNotificationCount(Context context) {
        SharedPreferences preferences = getSharedPreferences(context);
        // A missing key reads as 0, so the first call stores 1.
        int noticationCount = getNotificationCount(context);
        noticationCount++;
        preferences.edit().putInt(KEY_NOTIFICATION_COUNT, noticationCount).apply();
    }

    public static int getNotificationCount(Context context) {
        return getSharedPreferences(context).getInt(KEY_NOTIFICATION_COUNT, 0);
    }

    public static void clearNotificationCount(Context context) {
        getSharedPreferences(context).edit().putInt(KEY_NOTIFICATION_COUNT, 0).apply();
    }

    private static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences(SharedUtils.class.getSimpleName(), Context.MODE_PRIVATE);
    }
}
