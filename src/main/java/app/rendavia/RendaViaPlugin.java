/*
 * Handles method-channel calls that control a WireGuard VPN: asking for VPN permission, starting
 * and stopping the tunnel service, reporting status, and checking or creating the stored key pair.
 * onCall reads the method name from call.target and arguments from call.value, and answers through
 * the result with success, error or notImplemented. Starts and stops reach WireGuardVpnService as
 * intents, and uiHandler is installed as the service's static listener before a start.
 */
package app.rendavia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.VpnService;
import android.os.Build;
import android.util.Log;

import callbacks.PermissionRequest;

import channel.CallHandler;
import channel.StatusCallback;

import checks.NullChecks;

import com.example.vpn_app.MainActivity;
import com.example.vpn_app.vpn.WireGuardVpnService;

import content.ContextHelper;

import core.LazyValue;

import iterables.IterableSize;

import maps.MapCapacity;

import status.StatusEvents;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public final class RendaViaPlugin implements CallHandler {
    public final Activity activity;
    /**
     * Assigned from outside; while it is null, sendStatus drops every update.
     */
    public StatusCallback eventSink;
    /**
     * Holds the result of a prepare call whose consent dialog was launched; while set, another
     * prepare is refused with prepare_busy.
     */
    public PermissionRequest pendingResult;
    public final KeyManager storage;
    public final MapHandler uiHandler;

    public RendaViaPlugin(MainActivity mainActivity) {
        this.activity = mainActivity;
        Context applicationContext = mainActivity.getApplicationContext();
        NullChecks.checkExpressionValue(applicationContext, "getApplicationContext(...)");
        this.storage = new KeyManager(applicationContext);
        this.uiHandler = new MapHandler(this);
    }

    /**
     * Wraps the status string in a status event map and sends it to eventSink, or does nothing
     * when no sink is set.
     */
    public final void sendStatus(String status) {
        StatusCallback statusCallback = this.eventSink;
        if (statusCallback != null) {
            statusCallback.send(StatusEvents.eventOfMasked(status, null, null, null, null, 62));
        }
    }

    @Override // channel.CallHandler
    public final void onCall(KeyManager call, PermissionRequest result) {
        NullChecks.checkParameter(call, "call");
        String method = (String) call.target;
        // Dispatches on the string hash and then confirms with equals, so a name that only shares
        // a hash falls through to notImplemented like any unknown method.
        switch (method.hashCode()) {
            case -1836716182:
                if (method.equals("startTunnel")) {
                    try {
                        // A non-null intent from VpnService.prepare means the user has not yet
                        // granted VPN permission, so the caller has to run prepare first.
                        if (VpnService.prepare(this.activity) != null) {
                            result.error("not_prepared", "VPN permission not granted; call prepare() and retry after user accepts", null);
                            return;
                        }
                        // Runs before the config is checked; an exception here is caught below and
                        // reported as start_error.
                        this.storage.ensurePublicKey();
                        Object args = call.value;
                        Object config;
                        // Arguments may be null, a Map or a JSONObject; null leads to bad_args
                        // below, and any other type throws ClassCastException, reported as
                        // start_error.
                        if (args == null) {
                            config = null;
                        } else if (args instanceof Map) {
                            config = ((Map) args).get("config");
                        } else {
                            if (!(args instanceof JSONObject)) {
                                throw new ClassCastException();
                            }
                            config = ((JSONObject) args).opt("config");
                        }
                        if (config instanceof Map) {
                            int capacity = MapCapacity.of(IterableSize.of(((Map) config).entrySet()));
                            // Copies the config with every key turned into a String, keeping entry
                            // order, into a map with an initial capacity of at least 16.
                            LinkedHashMap linkedHashMap = new LinkedHashMap(capacity < 16 ? 16 : capacity);
                            for (Map.Entry entry : (Set<Map.Entry>) ((Map) config).entrySet()) {
                                linkedHashMap.put(String.valueOf(entry.getKey()), entry.getValue());
                            }
                            WireGuardVpnService.listener = this.uiHandler;
                            sendStatus("connecting");
                            Context applicationContext = this.activity.getApplicationContext();
                            NullChecks.checkExpressionValue(applicationContext, "getApplicationContext(...)");
                            // The config reaches the service through the static pendingConfig
                            // holder, not the intent, and is stored before the start intent is
                            // sent.
                            WireGuardVpnService.pendingConfig.set(new HashMap(linkedHashMap));
                            Intent intent = new Intent(applicationContext, WireGuardVpnService.class);
                            intent.setAction("com.example.vpn_app.vpn.START");
                            // From Android O the start goes through startForegroundService, since
                            // plain background service starts are restricted there; older releases
                            // use startService.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                ContextHelper.startForegroundService(applicationContext, intent);
                            } else {
                                applicationContext.startService(intent);
                            }
                            // Success only means the start intent was sent, not that the tunnel is
                            // up.
                            result.success(null);
                            return;
                        }
                        result.error("bad_args", "startTunnel requires {config: Map}", null);
                        return;
                    } catch (Exception e) {
                        Log.e("RendaViaPlugin", "startTunnel: ".concat(e.getClass().getSimpleName()));
                        result.error("start_error", e.getMessage(), null);
                        return;
                    }
                }
                break;
            case -1319634166:
                if (method.equals("stopTunnel")) {
                    try {
                        sendStatus("disconnecting");
                        Context applicationContext2 = this.activity.getApplicationContext();
                        NullChecks.checkExpressionValue(applicationContext2, "getApplicationContext(...)");
                        Intent intent2 = new Intent(applicationContext2, WireGuardVpnService.class);
                        intent2.setAction("com.example.vpn_app.vpn.STOP");
                        // A failure to deliver the stop intent is swallowed, so stopTunnel still
                        // answers success.
                        try {
                            applicationContext2.startService(intent2);
                        } catch (Exception unused) {
                        }
                        result.success(null);
                        return;
                    } catch (Exception e2) {
                        result.error("stop_error", e2.getMessage(), null);
                        return;
                    }
                }
                break;
            case -318370553:
                if (method.equals("prepare")) {
                    sendStatus("preparing");
                    Intent prepare = VpnService.prepare(this.activity);
                    // A null intent means permission is already granted, so the answer is true and
                    // no dialog is shown.
                    if (prepare == null) {
                        result.success(Boolean.TRUE);
                        return;
                    }
                    if (this.pendingResult != null) {
                        result.error("prepare_busy", "VPN permission request already in progress", null);
                        return;
                    }
                    this.pendingResult = result;
                    try {
                        // Launches the system consent dialog with request code 22241; the stored
                        // result is not answered here.
                        this.activity.startActivityForResult(prepare, 22241);
                        return;
                    } catch (Exception e3) {
                        // Clearing the slot after a failed launch lets a later prepare try again
                        // instead of getting prepare_busy.
                        this.pendingResult = null;
                        result.error("prepare_error", e3.getMessage(), null);
                        return;
                    }
                }
                break;
            case 803533544:
                if (method.equals("getStatus")) {
                    WireGuardVpnService service = WireGuardVpnService.instance;
                    // With no running service instance the answer is a disconnected event built
                    // the same way sendStatus builds its events.
                    result.success(service != null ? service.getStatus() : StatusEvents.eventOfMasked("disconnected", null, null, null, null, 62));
                    return;
                }
                break;
            case 1216803295:
                if (method.equals("hasKeyPair")) {
                    KeyManager keyManager = this.storage;
                    String publicKey = ((SharedPreferences) ((LazyValue) keyManager.value).get()).getString("wg_public_key", null);
                    String privateKey = ((SharedPreferences) ((LazyValue) keyManager.value).get()).getString("wg_private_key", null);
                    // True only when both keys are stored and non-empty; a missing or empty value
                    // for either gives false.
                    result.success(Boolean.valueOf((publicKey == null || publicKey.length() == 0 || privateKey == null || privateKey.length() == 0) ? false : true));
                    return;
                }
                break;
            case 1437294720:
                if (method.equals("getPublicKey")) {
                    try {
                        result.success(this.storage.ensurePublicKey());
                        return;
                    } catch (Exception e4) {
                        result.error("key_error", e4.getMessage(), null);
                        return;
                    }
                }
                break;
        }
        result.notImplemented();
    }
}
