/*
 * Runs WireGuardVpnService under Robolectric, fed by the intents that Host's channel calls send,
 * and reads status events from Host.log. Tests cover a failed start, a start with statistics
 * polling, and a stop that ends with both executors shut down. They also cover buildConfig's
 * checks and defaults, and how getHandshakeInfo picks the latest handshake. Each test has a fresh
 * Host and so fresh static state.
 */
package com.example.vpn_app.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;

import com.example.vpn_app.Host;
import com.wireguard.android.backend.Statistics;
import com.wireguard.config.Config;
import com.wireguard.config.InetNetwork;
import com.wireguard.config.Interface;
import com.wireguard.config.Peer;
import com.wireguard.crypto.Key;
import com.wireguard.crypto.KeyPair;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import core.HandshakeInfo;

/** The tunnel service, started with the intents that the plugin sends; events come from its sink. */
@RunWith(RobolectricTestRunner.class)
public class WireGuardVpnServiceTest {
    /**
     * A freshly made public key, valid for Key.fromBase64, used as the peer's key.
     */
    private static final String PEER_KEY = new KeyPair().getPublicKey().toBase64();

    private final Host host = new Host();

    private static Map<String, Object> config(Object iface, Object peer) {
        Map<String, Object> config = new HashMap<>();
        config.put("interface", iface);
        config.put("peer", peer);
        return config;
    }

    /**
     * Takes alternating keys and values; an odd count throws ArrayIndexOutOfBoundsException, and a
     * non-String key throws ClassCastException.
     */
    private static Map<String, Object> map(Object... entries) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < entries.length; i += 2) {
            map.put((String) entries[i], entries[i + 1]);
        }
        return map;
    }

    /**
     * The smallest config the service accepts: an address, a peer key and an endpoint, with
     * everything else left to defaults.
     */
    private static Map<String, Object> goodConfig() {
        return config(map("address", "10.8.0.2/32"), map("public_key", PEER_KEY, "endpoint", "127.0.0.1:51820"));
    }

    private void startTunnel(Map<String, Object> config) throws Exception {
        host.call("startTunnel", Collections.singletonMap("config", config));
        host.runServices();
    }

    /**
     * Casts the newest log entry to a map, so call it only when the last entry is an event, not a
     * text reply.
     */
    private Map<?, ?> lastEvent() {
        return (Map<?, ?>) host.log.get(host.log.size() - 1);
    }

    @Test
    public void startReportsAMissingOrBadConfig() throws Exception {
        host.call("startTunnel", Collections.singletonMap("config", goodConfig()));
        // Clearing pendingConfig after the call but before the service runs makes the START
        // command find no config.
        WireGuardVpnService.pendingConfig.set(null);
        host.runServices();
        assertEquals("error", lastEvent().get("status"));
        assertEquals("missing_config", lastEvent().get("error"));
        assertTrue(shadowOf(host.service.get()).isStoppedBySelf());

        // Dropping the controller makes runServices build a fresh service instead of reusing the
        // stopped one.
        host.service = null;
        // A null peer makes the start fail; the buildConfig message is sent as the event's error,
        // and the service stops itself.
        startTunnel(config(map("address", "10.8.0.2/32"), null));
        assertEquals("config.peer required", lastEvent().get("error"));
        assertTrue(shadowOf(host.service.get()).isStoppedBySelf());
    }

    @Test
    public void startBringsTheTunnelUpAndPollsStatistics() throws Exception {
        startTunnel(goodConfig());
        WireGuardVpnService service = host.service.get();
        assertTrue(service.isTunnelUp());
        assertEquals("connected", lastEvent().get("status"));
        assertEquals(0L, lastEvent().get("rx_bytes"));
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("Connected", shadowOf(notification).getContentText());

        // After the first poll no handshake has happened, so recent is false and the time is 0;
        // getStatus returns the same map as that event.
        host.awaitPoll();
        assertEquals(false, lastEvent().get("handshake_recent"));
        assertEquals(0L, lastEvent().get("last_handshake"));
        assertEquals(lastEvent(), service.getStatus());
    }

    @Test
    public void stopTakesTheTunnelDown() throws Exception {
        startTunnel(goodConfig());
        host.call("stopTunnel", null);
        host.runServices();
        assertFalse(host.service.get().isTunnelUp());
        assertEquals("disconnected", lastEvent().get("status"));
        assertTrue(shadowOf(host.service.get()).isStoppedBySelf());

        WireGuardVpnService service = host.service.destroy().get();
        assertTrue(service.executor.isShutdown());
        assertTrue(service.scheduler.isShutdown());
    }

    private static void assertRejected(WireGuardVpnService service, Map<String, Object> config, String message) {
        try {
            // fail throws AssertionError, which is an Error and not an Exception, so the catch
            // below does not swallow it and an accepted config fails the test.
            service.buildConfig(config);
            fail(message);
        } catch (Exception e) {
            assertEquals(message, e.getMessage());
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void buildConfigRules() throws Exception {
        WireGuardVpnService service = Robolectric.buildService(WireGuardVpnService.class).create().get();
        // The key check comes first: even a good config is refused until a private key is stored.
        assertRejected(service, goodConfig(), "WireGuard private key missing; call getPublicKey first");
        service.keyStore.ensurePublicKey();
        assertRejected(service, config(null, map()), "config.interface required");
        assertRejected(service, config(map(), "peer"), "config.peer required");
        assertRejected(service, config(map(), map()), "interface.address required");
        assertRejected(service, config(map("address", "10.8.0.2/32"), map()), "peer.public_key required");
        assertRejected(service, config(map("address", "10.8.0.2/32"), map("public_key", PEER_KEY)),
                "peer.endpoint required");

        Config defaults = service.buildConfig(goodConfig());
        Interface iface = defaults.getInterface();
        Peer peer = defaults.getPeers().get(0);
        // Defaults: no DNS servers, no MTU, all IPv4 and IPv6 addresses allowed, and a keepalive
        // of 25 seconds.
        assertTrue(iface.getDnsServers().isEmpty());
        assertFalse(iface.getMtu().isPresent());
        assertEquals(new HashSet<>(Arrays.asList(InetNetwork.parse("0.0.0.0/0"), InetNetwork.parse("::/0"))),
                peer.getAllowedIps());
        assertEquals(Integer.valueOf(25), peer.getPersistentKeepalive().get());
        assertEquals(Key.fromBase64(PEER_KEY), peer.getPublicKey());

        // Fills every optional field. The asserts below show that the non-string 9 in the DNS list
        // is dropped and that the numeric strings for mtu and keepalive are parsed.
        Map<String, Object> config = goodConfig();
        ((Map<String, Object>) config.get("interface")).putAll(map("dns", Arrays.asList("1.1.1.1", 9), "mtu", "1280"));
        ((Map<String, Object>) config.get("peer")).putAll(map("allowed_ips", Arrays.asList("10.0.0.0/8"),
                "persistent_keepalive", "10"));
        Config set = service.buildConfig(config);
        assertEquals(Collections.singleton(InetAddress.getByName("1.1.1.1")), set.getInterface().getDnsServers());
        assertEquals(Integer.valueOf(1280), set.getInterface().getMtu().get());
        assertEquals(Collections.singleton(InetNetwork.parse("10.0.0.0/8")), set.getPeers().get(0).getAllowedIps());
        assertEquals(Integer.valueOf(10), set.getPeers().get(0).getPersistentKeepalive().get());

        ((Map<String, Object>) config.get("interface")).put("mtu", 0);
        ((Map<String, Object>) config.get("peer")).putAll(map("allowed_ips", Collections.emptyList(),
                "persistent_keepalive", "often"));
        // After the changes above, an MTU of 0, an empty allowed_ips list and an unparsable
        // keepalive each leave their value unset; the empty list stays empty and is not replaced
        // by the default.
        Config unset = service.buildConfig(config);
        assertFalse(unset.getInterface().getMtu().isPresent());
        assertTrue(unset.getPeers().get(0).getAllowedIps().isEmpty());
        assertFalse(unset.getPeers().get(0).getPersistentKeepalive().isPresent());
    }

    @Test
    public void handshakeIsTheLatestOfAllPeers() throws Exception {
        // Statistics has no public way to add peers, so its constructor and add method are opened
        // by reflection. The last long argument is the handshake time in milliseconds, as the
        // expected seconds below show.
        Method add = Statistics.class.getDeclaredMethod("add", Key.class, long.class, long.class, long.class);
        add.setAccessible(true);
        Constructor<Statistics> create = Statistics.class.getDeclaredConstructor();
        create.setAccessible(true);
        Statistics statistics = create.newInstance();
        // With no peers there is no handshake: recent is false and the time is 0.
        HandshakeInfo none = WireGuardVpnService.getHandshakeInfo(statistics);
        assertEquals(Arrays.asList(false, 0L), Arrays.asList(none.recent, none.epochSeconds));

        // Example: the largest time, 1700000000123 ms, becomes 1700000000 s after dividing by 1000
        // and dropping the remainder; the peer with 0 does not lower it.
        for (long millis : new long[] {1600000000000L, 1700000000123L, 0L}) {
            add.invoke(statistics, new KeyPair().getPublicKey(), 0L, 0L, millis);
        }
        HandshakeInfo latest = WireGuardVpnService.getHandshakeInfo(statistics);
        assertEquals(Arrays.asList(true, 1700000000L), Arrays.asList(latest.recent, latest.epochSeconds));
    }
}
