/*
 * Stands between the tests and MainActivity: call sends a channel method with a reply that writes
 * text into log, onListen sends status events into the same list, and the service is run by hand.
 * settle and awaitPoll need service to be set, so they throw NullPointerException until
 * runServices has started one.
 */
package com.example.vpn_app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import callbacks.PermissionRequest;

import com.example.vpn_app.vpn.WireGuardVpnService;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowVpnService;

/**
 * Plays the Dart side and the system around MainActivity: log holds every reply (as text) and
 * every status event (as its map), in order.
 */
public final class Host {
    public final List<Object> log = new ArrayList<>();
    public final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    public ServiceController<WireGuardVpnService> service;

    /** The system starts with the VPN allowed and no service; the Dart side listens for events. */
    public Host() {
        // These statics outlive a single Host, so each Host clears them before use.
        ShadowVpnService.setPrepareResult(null);
        WireGuardVpnService.instance = null;
        WireGuardVpnService.pendingConfig.set(null);
        activity.onListen(log::add);
    }

    /** The Dart side calls a method. */
    public void call(String method, Object arguments) {
        activity.invokeMethod(method, arguments, new PermissionRequest() {
            @Override
            public void success(Object result) {
                log.add(method + " -> " + result);
            }

            @Override
            public void error(String code, String message, Object details) {
                // details is dropped; only code and message reach the log.
                log.add(method + " -> error " + code + ": " + message);
            }

            @Override
            public void notImplemented() {
                log.add(method + " -> notImplemented");
            }
        });
    }

    /** The user answers the VPN permission dialog that the activity opened. */
    public void answerPermission(boolean granted) {
        // Throws NullPointerException unless an activity for result was started, so call this only
        // after prepare opened the dialog. The result data is null either way.
        Intent dialog = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(dialog, granted ? Activity.RESULT_OK : Activity.RESULT_CANCELED, null);
    }

    /** Starts WireGuardVpnService with each intent that the app sent, and waits for its work. */
    public void runServices() throws Exception {
        Intent intent;
        while ((intent = shadowOf(activity.getApplication()).getNextStartedService()) != null) {
            // The first intent builds and creates the service; later intents reuse the same
            // controller, so every command reaches one service instance.
            service = service == null
                    ? Robolectric.buildService(WireGuardVpnService.class, intent).create()
                    : service.withIntent(intent);
            service.startCommand(0, 1);
        }
        settle();
    }

    /** Waits for the service's queued work, then delivers the events that it posted. */
    public void settle() throws Exception {
        // Blocks on an empty task submitted behind the queued work, then idles the main looper so
        // that the posted events reach log.
        service.get().executor.submit(() -> { }).get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits past the first statistics poll, 2 s after the tunnel came up. */
    public void awaitPoll() throws Exception {
        // Blocks for about 2.1 s of real time, 100 ms past the 2 s poll, then settles.
        service.get().scheduler.schedule(() -> { }, 2100, TimeUnit.MILLISECONDS).get();
        settle();
    }
}
