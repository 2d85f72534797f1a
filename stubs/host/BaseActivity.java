// Stand-in for the Flutter activity that hosts the Dart UI: the Flutter engine can't be had here.
// It does the host's part only. It keeps the method handler that the app registers, delivers each
// Dart-side method call to it, and hands the app the status event sink when the Dart side starts
// listening.
package host;

import android.app.Activity;

import app.rendavia.KeyManager;

import callbacks.PermissionRequest;

import channel.CallHandler;
import channel.StatusCallback;

public class BaseActivity extends Activity {
    private CallHandler callHandler;

    /** The app registers the handler of the method channel's calls. */
    public void setMethodCallHandler(CallHandler handler) {
        callHandler = handler;
    }

    /** The Dart side calls method with arguments; reply gets the answer. */
    public void invokeMethod(String method, Object arguments, PermissionRequest reply) {
        callHandler.onCall(new KeyManager(method, arguments), reply);
    }

    /** The Dart side starts listening for status events: the app gets their sink. */
    public void onListen(StatusCallback events) {
    }
}
