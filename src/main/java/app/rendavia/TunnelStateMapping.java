/*
 * Builds a table from each Tunnel.State ordinal to 1, 2 or 3 for UP, DOWN and TOGGLE; each entry
 * is set in its own try, so a constant missing from the library's enum leaves its slot at 0
 * instead of failing class initialization.
 */
package app.rendavia;

import com.wireguard.android.backend.Tunnel;

public abstract class TunnelStateMapping {
    public static final int[] $SwitchMap$com$wireguard$android$backend$Tunnel$State;

    static {
        int[] is = new int[Tunnel.State.values().length];
        try {
            is[Tunnel.State.UP.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            is[Tunnel.State.DOWN.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            is[Tunnel.State.TOGGLE.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        $SwitchMap$com$wireguard$android$backend$Tunnel$State = is;
    }
}
