/*
 * Runs on the main looper and passes event to whatever listener WireGuardVpnService.listener holds
 * at that moment. When none is set, the event is dropped.
 */
package app.rendavia;

import com.example.vpn_app.vpn.WireGuardVpnService;

import func.Action;

/**
 * Posted to the main looper: kind 2 hands a status event to WireGuardVpnService.listener, when
 * one is set.
 */
public final class EventPoster implements Runnable {
    public final int kind;
    public final Object event;

    public EventPoster(int kind, Object event) {
        this.kind = kind;
        this.event = event;
    }

    @Override
    public void run() {
        Action listener = WireGuardVpnService.listener;
        if (listener != null) {
            listener.apply(event);
        }
    }
}
