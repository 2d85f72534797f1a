/*
 * Runs a WireGuard tunnel as a foreground service driven by START and STOP intents. A caller
 * stores a config map in the static pendingConfig and then sends START; onStartCommand takes the
 * map once, shows the notification and hands the map to a TunnelTask on the single-thread
 * executor, while STOP queues a ServiceTask there. buildConfig turns the map plus the stored
 * private key into a WireGuard Config, and getStatus reads GoBackend statistics into a status
 * event. State changes are posted as events on the main thread, and the static instance field
 * exposes the live service between onCreate and onDestroy.
 */
package com.example.vpn_app.vpn;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import status.StatusEvents;

import app.rendavia.EventPoster;
import app.rendavia.KeyManager;
import app.rendavia.ServiceTask;
import app.rendavia.TunnelStateListener;
import app.rendavia.TunnelTask;

import com.example.vpn_app.MainActivity;
import com.wireguard.android.backend.GoBackend;
import com.wireguard.android.backend.Statistics;
import com.wireguard.android.backend.Tunnel;
import com.wireguard.config.Config;
import com.wireguard.config.InetEndpoint;
import com.wireguard.config.InetNetwork;
import com.wireguard.config.Interface;
import com.wireguard.config.Peer;
import com.wireguard.crypto.Key;

import text.Strings;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.atomic.AtomicReference;

import core.HandshakeInfo;
import core.LazyValue;

import func.Action;

/**
 * WireGuard 隧道前台服务，通过 wireguard-android 的 {@link GoBackend} 启停隧道。
 */
public final class WireGuardVpnService extends Service {

    private static final String ACTION_START = "com.example.vpn_app.vpn.START";
    private static final String ACTION_STOP = "com.example.vpn_app.vpn.STOP";

    /**
     * A single worker thread, so start and stop tasks run in the order their intents arrived and
     * never overlap.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Event delivery goes through this handler so that listeners are reached on the main thread.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Stopped with shutdownNow in onDestroy, which interrupts running jobs, unlike executor, which
     * only stops taking new work.
     */
    public final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
    /**
     * The same Tunnel object is passed to every backend call in this class, so state and
     * statistics refer to this service's tunnel.
     */
    public final TunnelStateListener tunnel = new TunnelStateListener(this);

    // ACTION_START 时取出并应用的配置 map。
    public static final AtomicReference<Map<String, Object>> pendingConfig =
            new AtomicReference<>(null);

    // 状态事件监听器。
    public static volatile Action listener;

    public KeyManager keyStore;
    public GoBackend backend;
    /**
     * When set, it is cancelled with interruption at the start of onDestroy.
     */
    public ScheduledFuture<?> statsFuture;

    public WireGuardVpnService() {}

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        backend = new GoBackend(getApplicationContext());
        keyStore = new KeyManager(getApplicationContext());
        createNotificationChannel();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky restart can deliver a null intent; that case and an unknown action both fall
        // through to the tunnel check below.
        String action = (intent != null) ? intent.getAction() : null;
        if (action != null) {
            switch (action) {
                case ACTION_START: {
                    // getAndSet(null) consumes the map, so each stored config starts at most one
                    // tunnel, and a repeated START without a new map reports missing_config.
                    Map<String, Object> cfg = pendingConfig.getAndSet(null);
                    if (cfg == null) {
                        broadcastState("error", null, null, "missing_config", null, null);
                        stopSelf();
                        return START_NOT_STICKY;
                    }
                    // Notification id 42 goes to the foreground before the work is queued, so the
                    // service is already in the foreground while the tunnel is built off the main
                    // thread.
                    startForeground(42, buildNotification("Connecting…"));
                    broadcastState("connecting");
                    executor.execute(new TunnelTask(1, this, cfg));
                    return START_STICKY;
                }
                case ACTION_STOP: {
                    broadcastState("disconnecting");
                    // Queued behind any pending start task on the same thread, so a stop sent
                    // right after a start takes effect after that start.
                    executor.execute(new ServiceTask(this, 0));
                    return START_STICKY;
                }
            }
        }
        // 没有可识别的 action：隧道未运行时结束服务。
        if (!isTunnelUp()) stopSelf();
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Stats polling is cancelled before the tunnel is taken down. Failures while stopping are
        // swallowed, so the threads are still released, instance is cleared and super.onDestroy
        // always runs.
        if (statsFuture != null) statsFuture.cancel(true);
        try {
            if (isTunnelUp()) {
                backend.setState(tunnel, Tunnel.State.DOWN, null);
            }
        } catch (Exception ignored) {}
        // shutdown lets an already queued start or stop task finish rather than dropping it.
        executor.shutdown();
        scheduler.shutdownNow();
        instance = null;
        super.onDestroy();
    }

    private void createNotificationChannel() {
        // Notification channels exist only from API 26 (O); older versions use the channel-less
        // builder in buildNotification.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return;
        NotificationManager nm = getSystemService(NotificationManager.class);
        if (nm == null) return;
        // The id vpn_tunnel must match the one buildNotification passes; IMPORTANCE_LOW shows the
        // ongoing notification without sound.
        NotificationChannel channel = new NotificationChannel("vpn_tunnel", "VPN", NotificationManager.IMPORTANCE_LOW);
        channel.setDescription("VPN tunnel is active");
        nm.createNotificationChannel(channel);
    }

    public Notification buildNotification(String text) {
        // Prefers the package's launch intent, so a tap opens the app as the launcher would, with
        // MainActivity as the fallback.
        Intent launch = getPackageManager().getLaunchIntentForPackage(getPackageName());
        if (launch == null) {
            launch = new Intent(this, MainActivity.class);
        }
        // FLAG_IMMUTABLE is required for PendingIntents from API 31; request code 0 with
        // FLAG_UPDATE_CURRENT makes each notification reuse and refresh one PendingIntent.
        PendingIntent pending = PendingIntent.getActivity(this, 0, launch,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // Caps the text at 5120 characters; a 6000-character message keeps only its first 5120.
        CharSequence content = text.length() > 5120 ? text.subSequence(0, 5120) : text;
        // 优先使用应用自己的启动图标
        int icon = android.R.drawable.ic_lock_lock;
        try {
            // getIdentifier returns 0 when no mipmap named ic_launcher exists, and the system lock
            // icon then stays.
            int launcherIcon = getResources().getIdentifier("ic_launcher", "mipmap", getPackageName());
            if (launcherIcon != 0) {
                icon = launcherIcon;
            }
        } catch (Exception ignored) {}
        Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? new Notification.Builder(this, "vpn_tunnel")
                : new Notification.Builder(this);
        builder.setWhen(System.currentTimeMillis())
                .setContentTitle("VPN")
                .setContentText(content)
                .setSmallIcon(icon)
                .setContentIntent(pending)
                .setOngoing(true)
                .setOnlyAlertOnce(true)
                .setShowWhen(true)
                .setCategory(Notification.CATEGORY_SERVICE)
                .setPriority(Notification.PRIORITY_DEFAULT)
                .setVisibility(Notification.VISIBILITY_PRIVATE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // 声音、灯光与振动交给通知渠道决定
            builder.setSound(null).setDefaults(0).setLights(0, 0, 0).setVibrate(null);
        }
        return builder.build();
    }

    /**
     * 由配置 map 构造 WireGuard Config。缺少必填字段时抛出
     * IllegalArgumentException，缺少本地私钥时抛出 IllegalStateException。
     */
    public Config buildConfig(Map<String, Object> config) {
        try {
            // Expected shape: interface holds address, an optional dns list and mtu; peer holds
            // public_key, endpoint, and optional allowed_ips and persistent_keepalive. A value of
            // the wrong type counts as absent.
            Map<String, Object> iface = asMap(config.get("interface"));
            if (iface == null) throw new IllegalArgumentException("config.interface required");
            Map<String, Object> peer = asMap(config.get("peer"));
            if (peer == null) throw new IllegalArgumentException("config.peer required");

            String address = asString(iface.get("address"));
            if (address == null) throw new IllegalArgumentException("interface.address required");
            // asStringList drops non-string items, so a list holding one string and one number
            // yields one DNS server.
            List<String> dns = asStringList(iface.get("dns"));
            if (dns == null) dns = Collections.emptyList();
            Integer mtu = asInt(iface.get("mtu"));

            String peerPublicKey = asString(peer.get("public_key"));
            if (peerPublicKey == null) throw new IllegalArgumentException("peer.public_key required");
            String endpoint = asString(peer.get("endpoint"));
            if (endpoint == null) throw new IllegalArgumentException("peer.endpoint required");
            List<String> allowedIps = asStringList(peer.get("allowed_ips"));
            // A missing allowed_ips routes all IPv4 and IPv6 traffic; an explicitly empty list
            // stays empty and adds no allowed IP.
            if (allowedIps == null) allowedIps = Arrays.asList("0.0.0.0/0", "::/0");
            // 未提供时默认 25 秒；字符串无法解析时不设置
            Object keepaliveRaw = peer.get("persistent_keepalive");
            // Trace: absent gives 25; 15 or "15" gives 15; "abc" gives null; a Boolean or other
            // type also gives 25. A value of 0 or below is kept here but skipped later, which
            // leaves keepalive off.
            Integer keepalive = (keepaliveRaw instanceof Number || keepaliveRaw instanceof String)
                    ? asInt(keepaliveRaw)
                    : Integer.valueOf(25);

            // The key is read under wg_private_key from the SharedPreferences that keyStore's lazy
            // value yields; buildConfig never creates one, so it must already be stored before
            // START.
            String privateKey = ((SharedPreferences) ((LazyValue) keyStore.value).get())
                    .getString("wg_private_key", null);
            if (privateKey == null) {
                throw new IllegalStateException("WireGuard private key missing; call getPublicKey first");
            }

            Interface.Builder ifaceBuilder = new Interface.Builder()
                    .parsePrivateKey(privateKey)
                    .addAddress(InetNetwork.parse(address));
            for (String d : dns) {
                // getByName also accepts host names, so a non-literal entry triggers a lookup here
                // and throws UnknownHostException if that lookup fails.
                ifaceBuilder.addDnsServer(InetAddress.getByName(d));
            }
            // An mtu that is 0, negative or unparseable leaves the interface at its default.
            if (mtu != null && mtu > 0) {
                ifaceBuilder.setMtu(mtu);
            }

            Peer.Builder peerBuilder = new Peer.Builder()
                    .parsePublicKey(peerPublicKey)
                    .setEndpoint(InetEndpoint.parse(endpoint));
            for (String a : allowedIps) {
                peerBuilder.addAllowedIp(InetNetwork.parse(a));
            }
            if (keepalive != null && keepalive > 0) {
                peerBuilder.setPersistentKeepalive(keepalive);
            }

            return new Config.Builder()
                    .setInterface(ifaceBuilder.build())
                    .addPeer(peerBuilder.build())
                    .build();
        } catch (Throwable t) {
            // 解析异常原样抛给调用方
            throw sneakyThrow(t);
        }
    }

    public boolean isTunnelUp() {
        try {
            // Any backend failure reads as down, so onStartCommand and onDestroy treat an
            // unreadable tunnel as not running.
            return backend.getState(tunnel) == Tunnel.State.UP;
        } catch (Exception ignored) {
            return false;
        }
    }

    /**
     * Each set bit of mask (2 rxBytes, 4 txBytes, 8 error, 16 handshakeRecent, 32 lastHandshake)
     * leaves that argument at its default, null.
     */
    public static void broadcastState(WireGuardVpnService service, String status, Long rxBytes, Long txBytes,
            String error, Boolean handshakeRecent, Long lastHandshake, int mask) {
        // Example: mask 6 nulls rxBytes and txBytes and keeps the rest; the bit worth 1 and any
        // bit above 32 have no effect.
        service.broadcastState(status,
                (mask & 2) != 0 ? null : rxBytes,
                (mask & 4) != 0 ? null : txBytes,
                (mask & 8) != 0 ? null : error,
                (mask & 16) != 0 ? null : handshakeRecent,
                (mask & 32) != 0 ? null : lastHandshake);
    }

    private void broadcastState(String status) {
        broadcastState(status, null, null, null, null, null);
    }

    private void broadcastState(
            String status,
            Long rxBytes,
            Long txBytes,
            String error,
            Boolean handshakeRecent,
            Long lastHandshake
    ) {
        // The event is built on the calling thread; only its delivery is posted to the main
        // looper.
        final LinkedHashMap<String, Object> event = StatusEvents.eventOf(
                status, rxBytes, txBytes, error, handshakeRecent, lastHandshake);
        mainHandler.post(new EventPoster(2, event));
    }

    /**
     * 收集隧道状态与流量统计，返回状态事件 map。
     */
    public LinkedHashMap<String, Object> getStatus() {
        boolean up = isTunnelUp();
        Long rx_bytes = null;
        Long tx_bytes = null;
        Boolean hs_recent = null;
        Long hs_epoch = null;
        // Statistics are read only while the tunnel is up. If getStatistics throws, all values
        // stay null; if a later step throws, rx and tx are kept.
        if (up) {
            try {
                Statistics stats = backend.getStatistics(tunnel);
                rx_bytes = stats.totalRx();
                tx_bytes = stats.totalTx();
                HandshakeInfo info = getHandshakeInfo(stats);
                hs_recent = (Boolean) info.recent;
                hs_epoch = (Long) info.epochSeconds;
            } catch (Exception ignored) {}
        }
        return StatusEvents.eventOfMasked(
                up ? "connected" : "disconnected",
                rx_bytes,
                tx_bytes,
                hs_recent,
                hs_epoch,
                8);
    }

    /** 取所有 peer 中最近一次握手的时间（秒），并标记是否发生过握手。 */
    public static HandshakeInfo getHandshakeInfo(Statistics statistics) {
        Key[] peers = statistics.peers();
        // Starting at 0 means a peer that never completed a handshake (0 millis) never wins; with
        // no peers, seconds stays 0 and recent is false.
        long latestMillis = 0L;
        for (Key key : peers) {
            Statistics.PeerStats stats = statistics.peer(key);
            if (stats != null && stats.latestHandshakeEpochMillis() > latestMillis) {
                latestMillis = stats.latestHandshakeEpochMillis();
            }
        }
        // Integer division floors: peers at 12,345 ms and 9,000 ms give 12 seconds, and recent is
        // true.
        long seconds = latestMillis > 0L ? latestMillis / 1000L : 0L;
        Boolean recent = seconds > 0L;
        Long epochSeconds = seconds;
        return new HandshakeInfo(recent, epochSeconds);
    }

    /**
     * 当前运行中的服务实例；onCreate 时设置，onDestroy 时清空。
     */
    public static volatile WireGuardVpnService instance;

    @SuppressWarnings("unchecked")
    private static Map<String, Object> asMap(Object o) {
        // The cast is unchecked, so keys are not verified to be strings.
        if (!(o instanceof Map)) return null;
        return (Map<String, Object>) o;
    }

    private static String asString(Object o) {
        return (o instanceof String) ? (String) o : null;
    }

    private static Integer asInt(Object o) {
        if (o instanceof Number) return ((Number) o).intValue();
        if (o instanceof String) return Strings.parseIntOrNull((String) o);
        return null;
    }

    private static List<String> asStringList(Object o) {
        // Returns null only for a non-list, which lets callers apply defaults; a list with no
        // strings gives an empty list, not null.
        if (!(o instanceof List)) return null;
        ArrayList<String> out = new ArrayList<String>();
        for (Object item : (List<?>) o) {
            if (item instanceof String) out.add((String) item);
        }
        return out;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T erases to Throwable, so the cast does nothing at run time and the original exception,
        // checked or not, is thrown unchanged.
        throw (T) thrown;
    }

}
