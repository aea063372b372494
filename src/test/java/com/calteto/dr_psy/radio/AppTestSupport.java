package com.calteto.dr_psy.radio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.FrameLayout;

import com.calteto.dr_psy.radio.playpause.RadioService;

import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.IOException;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import radiostub.RadioServer;

/**
 * What Android and the radio's servers do around the app in these tests: the stub server, the
 * manifest's providers, the services that the app starts, the main looper that delivers callbacks.
 */
final class AppTestSupport {

    private static final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private static int startId;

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
     * What a device has before the app's first screen: the station's servers up, the manifest's
     * providers started, no service running yet, and a wall clock that shows the real time
     * (Robolectric's starts at the epoch).
     */
    static void startDevice() {
        server();
        Robolectric.setupContentProvider(PicassoProvider.class);
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        services.clear();
    }

    /** The running instance of a service that the app started, as Android created it. */
    @SuppressWarnings("unchecked")
    static <T extends Service> T service(Class<T> serviceClass) {
        return (T) services.get(serviceClass.getName()).get();
    }

    /** The running RadioService's foreground notification, as the status bar shows it. */
    static View notificationView() {
        Application app = RuntimeEnvironment.getApplication();
        Notification notification = shadowOf(service(RadioService.class)).getLastForegroundNotification();
        return notification.contentView.apply(app, new FrameLayout(app));
    }

    /**
     * Android's part of startService: the first intent creates the service, and each reaches its
     * onStartCommand.
     */
    @SuppressWarnings("unchecked")
    static void deliverStartedServices() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> controller = services.get(name);
            if (controller == null) {
                try {
                    controller = Robolectric.buildService((Class<? extends Service>) app.getClassLoader().loadClass(name), intent).create();
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
                services.put(name, controller);
            }
            controller.withIntent(intent).startCommand(0, ++startId);
        }
    }

    /** Lets the given time pass on the main looper, delivering what the app starts meanwhile. */
    static void idleFor(long millis) {
        deliverStartedServices();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        deliverStartedServices();
    }

    /**
     * Runs the main looper, its clock going on with the real one, until the condition holds;
     * fails after 10 s.
     */
    static void idleUntil(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10_000;
        while (true) {
            idleFor(20);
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
