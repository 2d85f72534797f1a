/*
 * Reply sink for a single channel call: the handler answers through success, error or
 * notImplemented.
 */
package callbacks;

/**
 * The Dart side's reply to one method call, handed in by the host. Exactly one of its methods
 * answers the call.
 */
public interface PermissionRequest {
    void success(Object result);

    void error(String errorCode, String errorMessage, Object errorDetails);

    void notImplemented();
}
