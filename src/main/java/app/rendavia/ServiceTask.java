/*
 * Runs one of three jobs on a WireGuardVpnService, chosen by kind: 0 stops the tunnel and the
 * service, 1 moves the service to the foreground with a Connected notification, and any other
 * value reads traffic statistics and broadcasts them. TunnelTask posts kind 1 to the service's
 * main handler and schedules kind 2 every two seconds, and the stop job cancels that schedule.
 */
package app.rendavia;

import android.app.Notification;
import android.app.Service;
import android.util.Log;

import checks.NullChecks;

import com.example.vpn_app.vpn.WireGuardVpnService;
import com.wireguard.android.backend.GoBackend;
import com.wireguard.android.backend.Statistics;
import com.wireguard.android.backend.Tunnel;

import core.HandshakeInfo;

import java.util.concurrent.Future;

public final class ServiceTask implements Runnable {
    public final int kind;
    public final WireGuardVpnService service;

    public ServiceTask(WireGuardVpnService service, int kind) {
        this.kind = kind;
        this.service = service;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0: {
                try {
                    try {
                        // Polling is cancelled first so no statistics broadcast reports connected
                        // after the tunnel has gone down.
                        Future statsFuture = service.statsFuture;
                        if (statsFuture != null) {
                            statsFuture.cancel(true);
                        }
                        service.statsFuture = null;

                        GoBackend backend = service.backend;
                        if (backend == null) {
                            // An uninitialized backend throws here, and the catch below logs it
                            // like any other stop failure.
                            NullChecks.throwUninitialized("backend");
                            throw null;
                        }
                        backend.setState(service.tunnel, Tunnel.State.DOWN, null);
                    } catch (Exception e) {
                        Log.e("WireGuardVpnService", "stopTunnel failed: " + e.getClass().getSimpleName());
                    }
                } finally {
                    WireGuardVpnService.broadcastState(service, "disconnected", null, null, null, null, null, 62);
                    service.stopForeground(Service.STOP_FOREGROUND_REMOVE);
                    service.stopSelf();
                }
                break;
            }
            case 1: {
                Notification n = service.buildNotification("Connected");
                // The foreground notification uses id 42.
                service.startForeground(42, n);
                break;
            }
            default: {
                // Exceptions are caught inside the task because one escaping a task run by
                // scheduleAtFixedRate would cancel all its later runs.
                try {
                    GoBackend backend = service.backend;
                    if (backend == null) {
                        NullChecks.throwUninitialized("backend");
                        throw null;
                    }
                    Statistics stats = backend.getStatistics(service.tunnel);
                    NullChecks.checkNotNull(stats);
                    HandshakeInfo handshake = WireGuardVpnService.getHandshakeInfo(stats);
                    WireGuardVpnService.broadcastState(
                            service,
                            "connected",
                            stats.totalRx(),
                            stats.totalTx(),
                            null,
                            (Boolean) handshake.recent,
                            (Long) handshake.epochSeconds,
                            8
                    );
                } catch (Exception e) {
                    // statistics polling failures are ignored
                }
                break;
            }
        }
    }
}
