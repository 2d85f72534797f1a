/*
 * Runs one full cycle against Robolectric's system and prints the log: permission, key, start, one
 * statistics poll, a status query and a stop, then whether the service stopped itself. It asserts
 * nothing; the printed output is the result.
 */
package com.example.vpn_app;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.VpnService;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVpnService;

/**
 * The start example: one whole cycle of the Dart side's calls, printed reply by reply and event
 * by event. Run it with `mvn -q test -Dtest=Start`.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void run() throws Exception {
        Host host = new Host();
        // The VPN is not allowed yet: prepare opens the system's dialog, and the user allows it.
        ShadowVpnService.setPrepareResult(new Intent(VpnService.SERVICE_INTERFACE));
        host.call("prepare", null);
        // The grant must be in place before startTunnel, which refuses with not_prepared while
        // prepare still returns an intent.
        ShadowVpnService.setPrepareResult(null);
        host.answerPermission(true);
        // The key pair must exist before the service builds its config, which otherwise fails for
        // a missing private key.
        host.call("getPublicKey", null);
        host.call("hasKeyPair", null);
        Map<String, Object> iface = new HashMap<>();
        iface.put("address", "10.8.0.2/32");
        iface.put("dns", Arrays.asList("1.1.1.1"));
        iface.put("mtu", 1420);
        Map<String, Object> peer = new HashMap<>();
        peer.put("public_key", "HIgo9xNzJMWLKASShiTqIybxZ0U3wGLiUeJ1PKf8ykw=");
        peer.put("endpoint", "127.0.0.1:51820");
        Map<String, Object> config = new HashMap<>();
        config.put("interface", iface);
        config.put("peer", peer);
        Map<String, Object> args = new HashMap<>();
        args.put("config", config);
        host.call("startTunnel", args);
        // runServices delivers the START intent and waits for the service; awaitPoll then waits
        // past the first statistics event.
        host.runServices();
        host.awaitPoll();
        host.call("getStatus", null);
        host.call("stopTunnel", null);
        host.runServices();
        for (Object line : host.log) {
            System.out.println(line instanceof Map ? "event " + line : line);
        }
        System.out.println("service stopped: " + shadowOf(host.service.get()).isStoppedBySelf());
    }
}
