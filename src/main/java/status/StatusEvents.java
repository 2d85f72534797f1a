/*
 * Builds the six-key event maps in a fixed insertion order: status, rx_bytes, tx_bytes, error,
 * handshake_recent and last_handshake. Every key is present even when its value is null.
 * eventOfMasked turns a bit mask into nulls for the chosen arguments, then eventOf fills the map.
 */
package status;

import java.util.LinkedHashMap;

/**
 * Builds the status event maps that go to the Dart side.
 */
public abstract class StatusEvents {
    public static LinkedHashMap<String, Object> eventOf(String status, Long rxBytes, Long txBytes, String error,
            Boolean handshakeRecent, Long lastHandshake) {
        LinkedHashMap<String, Object> event = new LinkedHashMap<>();
        event.put("status", status);
        event.put("rx_bytes", rxBytes);
        event.put("tx_bytes", txBytes);
        event.put("error", error);
        event.put("handshake_recent", handshakeRecent);
        event.put("last_handshake", lastHandshake);
        return event;
    }

    /**
     * error is always null. Each set bit of mask (2 rxBytes, 4 txBytes, 16 handshakeRecent,
     * 32 lastHandshake) leaves that argument at its default, null.
     */
    public static LinkedHashMap<String, Object> eventOfMasked(String status, Long rxBytes, Long txBytes,
            Boolean handshakeRecent, Long lastHandshake, int mask) {
        // Example: mask 6 (2 | 4) nulls both byte counts and keeps the handshake fields, giving a
        // map whose rx_bytes and tx_bytes are null.
        return eventOf(status,
                (mask & 2) != 0 ? null : rxBytes,
                (mask & 4) != 0 ? null : txBytes,
                null,
                (mask & 16) != 0 ? null : handshakeRecent,
                (mask & 32) != 0 ? null : lastHandshake);
    }
}
