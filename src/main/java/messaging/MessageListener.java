/*
 * Callback receiving the text body of an incoming message as a string.
 */
package messaging;

public interface MessageListener {
    void onMessage(String data);
}
