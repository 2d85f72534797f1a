// Stand-in for WireGuard's GoBackend, which drives the kernel's tunnel through a native library
// that can't load on the JVM. It replaces the library's class and keeps its package, since
// Statistics' constructor and add are package-private. It keeps the tunnel's state and config, and
// its statistics list each peer of the config with zero counters: no packet moves.
package com.wireguard.android.backend;

import android.content.Context;

import com.wireguard.config.Config;
import com.wireguard.config.Peer;

public final class GoBackend {
    private Tunnel.State state = Tunnel.State.DOWN;
    private Config config;

    public GoBackend(Context context) {
    }

    /**
     * Every tunnel shares this one state and the argument is ignored, whereas the library reports
     * the state of the tunnel passed.
     */
    public Tunnel.State getState(Tunnel tunnel) {
        return state;
    }

    public Statistics getStatistics(Tunnel tunnel) {
        Statistics statistics = new Statistics();
        if (config != null) {
            for (Peer peer : config.getPeers()) {
                statistics.add(peer.getPublicKey(), 0, 0, 0);
            }
        }
        return statistics;
    }

    public Tunnel.State setState(Tunnel tunnel, Tunnel.State state, Config config) {
        if (state == Tunnel.State.TOGGLE) {
            state = this.state == Tunnel.State.UP ? Tunnel.State.DOWN : Tunnel.State.UP;
        }
        this.config = config;
        if (state != this.state) {
            this.state = state;
            tunnel.onStateChange(state);
        }
        return state;
    }
}
