/*
 * Serves as the Tunnel object given to the WireGuard backend, named vpn_v1, and turns each backend
 * state change into a status broadcast from the service: UP becomes connected, DOWN disconnected
 * and TOGGLE connecting.
 */
package app.rendavia;

import checks.NullChecks;

import com.example.vpn_app.vpn.WireGuardVpnService;
import com.wireguard.android.backend.Tunnel;

import errors.UnmatchedBranchException;

public final class TunnelStateListener implements Tunnel {
    public final WireGuardVpnService service;

    public TunnelStateListener(WireGuardVpnService wireGuardVpnService) {
        this.service = wireGuardVpnService;
    }

    @Override // com.wireguard.android.backend.Tunnel
    public final String getName() {
        return "vpn_v1";
    }

    @Override // com.wireguard.android.backend.Tunnel
    public final void onStateChange(Tunnel.State state) {
        NullChecks.checkParameter(state, "newState");
        String str;
        switch (state) {
            case UP:
                str = "connected";
                break;
            case DOWN:
                str = "disconnected";
                break;
            case TOGGLE:
                str = "connecting";
                break;
            // A state outside these three throws UnmatchedBranchException instead of broadcasting.
            default:
                throw new UnmatchedBranchException();
        }
        WireGuardVpnService.broadcastState(service, str, null, null, null, null, null, 62);
    }
}
