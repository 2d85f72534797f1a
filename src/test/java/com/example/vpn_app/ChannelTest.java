/*
 * Drives MainActivity's channel handling through Host and compares Host.log, where replies are
 * text and events are maps, with the expected sequence. ShadowVpnService.setPrepareResult decides
 * whether permission is granted (null) or needs a dialog (an intent). No service runs here; tests
 * inspect only the intents that were sent and pendingConfig.
 */
package com.example.vpn_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.VpnService;

import com.example.vpn_app.vpn.WireGuardVpnService;
import com.wireguard.crypto.Key;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVpnService;

/** The channel's calls, through MainActivity and the host as the program joins them. */
@RunWith(RobolectricTestRunner.class)
public class ChannelTest {
    /**
     * JUnit makes a new instance for each test method, so every test gets its own Host with an
     * empty log and cleared statics.
     */
    private final Host host = new Host();

    /**
     * All six keys are put even when null, because map equality needs the same keys. Insertion
     * order matters where a map is logged as text, as in getStatus.
     */
    private static Map<String, Object> status(String status, String error) {
        Map<String, Object> event = new LinkedHashMap<>();
        event.put("status", status);
        event.put("rx_bytes", null);
        event.put("tx_bytes", null);
        event.put("error", error);
        event.put("handshake_recent", null);
        event.put("last_handshake", null);
        return event;
    }

    private Intent nextStartedService() {
        return shadowOf(host.activity.getApplication()).getNextStartedService();
    }

    @Test
    public void prepareIsGrantedAtOnceWhenAllowed() {
        // Permission is already granted, so the preparing event is followed at once by true and no
        // dialog is opened.
        host.call("prepare", null);
        assertEquals(Arrays.asList(status("preparing", null), "prepare -> true"), host.log);
        assertNull(shadowOf(host.activity).getNextStartedActivityForResult());
    }

    @Test
    public void prepareWaitsForTheDialogAndRefusesASecondRequest() {
        ShadowVpnService.setPrepareResult(new Intent(VpnService.SERVICE_INTERFACE));
        host.call("prepare", null);
        // The first request is still waiting on its dialog, so the second is refused with
        // prepare_busy, the entry at index 2.
        host.call("prepare", null);
        assertEquals("prepare -> error prepare_busy: VPN permission request already in progress", host.log.get(2));
        host.answerPermission(true);
        assertEquals("prepare -> true", host.log.get(3));

        // The prepare result still asks for a dialog, so a third call opens one again. Refusing it
        // gives false, then an error event with no error text.
        host.call("prepare", null);
        host.answerPermission(false);
        assertEquals(Arrays.asList("prepare -> false", status("error", null)), host.log.subList(5, 7));
    }

    @Test
    public void getPublicKeyMakesOneKeyPair() throws Exception {
        host.call("hasKeyPair", null);
        host.call("getPublicKey", null);
        host.call("getPublicKey", null);
        host.call("hasKeyPair", null);
        // Key.fromBase64 throws on a malformed key, so this checks that the reply is a valid
        // public key.
        String key = ((String) host.log.get(1)).substring("getPublicKey -> ".length());
        Key.fromBase64(key);
        // Both getPublicKey calls return the same key, so the pair is made once, and hasKeyPair
        // turns true only after it.
        assertEquals(Arrays.asList("hasKeyPair -> false", "getPublicKey -> " + key, "getPublicKey -> " + key,
                "hasKeyPair -> true"), host.log);
    }

    @Test
    public void startTunnelChecksPermissionAndArguments() {
        ShadowVpnService.setPrepareResult(new Intent(VpnService.SERVICE_INTERFACE));
        // Each call fails before anything is sent: the first for missing permission, the others
        // because config is absent or is not a map. None of them logs a status event.
        host.call("startTunnel", Collections.singletonMap("config", new HashMap<>()));
        ShadowVpnService.setPrepareResult(null);
        host.call("startTunnel", null);
        host.call("startTunnel", Collections.singletonMap("config", "not a map"));
        assertEquals(Arrays.asList(
                "startTunnel -> error not_prepared: VPN permission not granted; call prepare() and retry after user accepts",
                "startTunnel -> error bad_args: startTunnel requires {config: Map}",
                "startTunnel -> error bad_args: startTunnel requires {config: Map}"), host.log);
        assertNull(nextStartedService());
    }

    @Test
    public void startTunnelStartsTheServiceWithItsConfig() {
        Map<Object, Object> config = new HashMap<>();
        // The Integer key comes out as the string "1" in pendingConfig, so keys are turned into
        // text before the service is started.
        config.put(1, "one");
        host.call("startTunnel", Collections.singletonMap("config", config));
        assertEquals(Arrays.asList(status("connecting", null), "startTunnel -> null"), host.log);
        assertEquals(Collections.singletonMap("1", "one"), WireGuardVpnService.pendingConfig.get());
        Intent intent = nextStartedService();
        assertEquals("com.example.vpn_app.vpn.START", intent.getAction());
        assertEquals(WireGuardVpnService.class.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void stopTunnelSendsStop() {
        host.call("stopTunnel", null);
        assertEquals(Arrays.asList(status("disconnecting", null), "stopTunnel -> null"), host.log);
        assertEquals("com.example.vpn_app.vpn.STOP", nextStartedService().getAction());
    }

    @Test
    public void getStatusWithoutServiceIsDisconnected() {
        host.call("getStatus", null);
        assertEquals(Arrays.asList("getStatus -> " + status("disconnected", null)), host.log);
    }

    @Test
    public void unknownMethodIsNotImplemented() {
        host.call("reboot", null);
        assertEquals(Arrays.asList("reboot -> notImplemented"), host.log);
    }
}
