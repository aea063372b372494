package com.calteto.dr_psy.radio;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;

import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;

import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import radiostub.RadioServer;

/**
 * What Android and the radio's servers do around the app in these tests: the stub server, the
 * manifest's Picasso provider, the main looper that delivers callbacks.
 */
final class AppTestSupport {

    private AppTestSupport() {
    }

    static RadioServer server() {
        try {
            return RadioServer.shared();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * What a device has before the app's first screen: the manifest's providers started, and a
     * wall clock that shows the real time (Robolectric's starts at the epoch).
     */
    static void startDevice() {
        Robolectric.setupContentProvider(PicassoProvider.class);
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
    }

    /**
     * Runs the main looper, its clock going on with the real one, until the condition holds;
     * fails after 10 s.
     */
    static void idleUntil(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
