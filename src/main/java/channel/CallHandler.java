/*
 * Entry point for channel calls, which arrive as a KeyManager and are answered through a
 * PermissionRequest.
 */
package channel;

import app.rendavia.KeyManager;

import callbacks.PermissionRequest;

/**
 * Handles the method channel's calls: call.target is the method name and call.value its
 * arguments.
 */
public interface CallHandler {
    void onCall(KeyManager call, PermissionRequest result);
}
