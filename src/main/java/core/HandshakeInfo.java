/*
 * Pair returned by WireGuardVpnService.getHandshakeInfo; both fields are typed Object, so readers
 * cast recent to Boolean and epochSeconds to Long.
 */
package core;

/**
 * Whether any peer has completed a handshake (a Boolean), and the latest one in epoch seconds
 * (a Long).
 */
public final class HandshakeInfo {
    public final Object recent;
    public final Object epochSeconds;

    public HandshakeInfo(Object recent, Object epochSeconds) {
        this.recent = recent;
        this.epochSeconds = epochSeconds;
    }
}
