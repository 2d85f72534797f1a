/*
 * Wires a RendaViaPlugin controller into the host activity as its method-call handler and status
 * sink, then routes the VPN permission result back to that controller. onCreate must run first.
 * onActivityResult clears the plugin's pending request before answering it, so each result answers
 * at most one request.
 */
package com.example.vpn_app;

import android.content.Intent;
import android.os.Bundle;

import app.rendavia.RendaViaPlugin;

import callbacks.PermissionRequest;

import channel.StatusCallback;

import host.BaseActivity;

import status.StatusEvents;

/**
 * 主 Activity。接收 VPN 权限请求（请求码 22241）的结果，
 * 交给 {@link RendaViaPlugin} 中等待的请求；被拒绝时再推送一个 error 状态事件。
 */
public final class MainActivity extends BaseActivity {
    public RendaViaPlugin controller;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        controller = new RendaViaPlugin(this);
        setMethodCallHandler(controller);
    }

    @Override
    public void onListen(StatusCallback events) {
        // The sink stored here is the one onActivityResult later uses for the denial event; until
        // onListen runs it stays null and no event is sent.
        controller.eventSink = events;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 22241 is consumed here even when nothing is pending; every other code falls
        // through to the base class.
        if (controller != null && requestCode == 22241) {
            PermissionRequest pending = controller.pendingResult;
            if (pending != null) {
                // Cleared before success is called, so a second result for the same code finds
                // null and does nothing.
                controller.pendingResult = null;
                boolean granted = (resultCode == RESULT_OK);
                pending.success(granted);
                if (!granted) {
                    StatusCallback sink = controller.eventSink;
                    if (sink != null) {
                        sink.send(StatusEvents.eventOfMasked("error", null, null, null, null, 54));
                    }
                }
            }
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
