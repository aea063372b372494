/*
 * Stand-in for Firebase Remote Config (not served by Maven Central): a key's value is the Java
 * system property "remoteconfig.<key>", such as remoteconfig.stream_128 for the 128k stream URL;
 * an unknown key gives "", as Firebase does.
 */
package com.google.firebase.remoteconfig;

public final class FirebaseRemoteConfig {

    private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();

    public static FirebaseRemoteConfig getInstance() {
        return INSTANCE;
    }

    public String getString(String key) {
        return System.getProperty("remoteconfig." + key, "");
    }
}
