/*
 * Runs one of three jobs chosen by kind, with target and arg cast to suit it: 0 forwards a status
 * map to the plugin's eventSink, 1 brings the WireGuard tunnel up from a config map, and any other
 * value hands a Typeface to a FontCallback. A successful kind 1 posts the foreground notification
 * and starts statistics polling through ServiceTask.
 */
package app.rendavia;

import android.app.Service;
import android.graphics.Typeface;
import android.util.Log;

import callbacks.FontCallback;

import channel.StatusCallback;

import checks.NullChecks;

import com.example.vpn_app.vpn.WireGuardVpnService;
import com.wireguard.android.backend.GoBackend;
import com.wireguard.android.backend.Tunnel;
import com.wireguard.config.Config;

import java.util.Map;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public final class TunnelTask implements Runnable {
    public final int kind;
    public final Object target;
    public final Object arg;

    public TunnelTask(int kind, Object target, Object arg) {
        this.kind = kind;
        this.target = target;
        this.arg = arg;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0: {
                Map map = (Map) arg;
                RendaViaPlugin plugin = (RendaViaPlugin) target;

                // Runs on the UI thread when MapHandler posts it; with no sink the map is dropped.
                StatusCallback cb = plugin.eventSink;
                if (cb != null) {
                    cb.send(map);
                }
                break;
            }
            case 1: {
                Map map = (Map) arg;
                WireGuardVpnService service = (WireGuardVpnService) target;
                // The first connected broadcast reports both traffic counters as zero.
                Long zero = 0L;
                try {
                    Config config = service.buildConfig(map);
                    GoBackend backend = service.backend;
                    // A missing backend throws, which the catch turns into an error broadcast and
                    // a service stop.
                    if (backend == null) {
                        NullChecks.throwUninitialized("backend");
                        throw null;
                    }

                    backend.setState(service.tunnel, Tunnel.State.UP, config);

                    // Show the persistent notification on the main thread
                    service.mainHandler.post(new ServiceTask(service, 1));

                    WireGuardVpnService.broadcastState(service, "connected", zero, zero, null, null, null, 56);

                    // Restart periodic statistics polling
                    Future statsFuture = service.statsFuture;
                    // Any earlier poller is cancelled so only one statistics task runs; the new
                    // one first fires after 2 seconds and then every 2 seconds.
                    if (statsFuture != null) {
                        statsFuture.cancel(true);
                    }
                    service.statsFuture = service.scheduler.scheduleAtFixedRate(new ServiceTask(service, 2), 2L, 2L, TimeUnit.SECONDS);
                } catch (Exception e) {
                    Log.e("WireGuardVpnService",
                            "startTunnel failed: " + e.getClass().getSimpleName() + ": " + String.valueOf(e.getMessage()));

                    // A null exception message is reported as start_failed, and the service is
                    // then taken out of the foreground and stopped.
                    String message = e.getMessage();
                    WireGuardVpnService.broadcastState(
                            service,
                            "error",
                            null,
                            null,
                            message == null ? "start_failed" : message,
                            null,
                            null,
                            54
                    );
                    service.stopForeground(Service.STOP_FOREGROUND_REMOVE);
                    service.stopSelf();
                }
                break;
            }
            default: {
                ((FontCallback) target).onTypeface((Typeface) arg);
                break;
            }
        }
    }
}
