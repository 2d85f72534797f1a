/*
 * Sink that forwards each status event to the listening side.
 */
package channel;

/**
 * The status event sink that the host hands in while the Dart side listens.
 */
public interface StatusCallback {
    void send(Object event);
}
