/*
 * Callback with no arguments, invoked when the server signals readiness.
 */
package messaging;

public interface ReadyListener {
    void onReady();
}
