/*
 * Callback receiving error message text when a client operation fails.
 */
package messaging;

public interface ErrorListener {
    void onError(String error);
}
