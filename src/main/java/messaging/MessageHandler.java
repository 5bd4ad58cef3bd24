/*
 * Callback receiving the client together with the server's handshake response JSON.
 */
package messaging;

import org.json.JSONObject;

// 握手成功后的回调
public interface MessageHandler {
    void handle(WsClient client, JSONObject response);
}
