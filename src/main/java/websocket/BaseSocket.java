/*
 * Abstract WebSocket wrapper over OkHttp that connects to a fixed URL and forwards open,
 * binary-frame, close and failure callbacks to subclass methods. All instances share one
 * OkHttpClient. connect must run before send or close have any effect.
 */
package websocket;

import java.nio.ByteBuffer;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okio.ByteString;

// WebSocket 连接（二进制帧），回调交给子类
public abstract class BaseSocket {

    private static final OkHttpClient CLIENT = new OkHttpClient();

    private final String url;
    private WebSocket socket;

    public BaseSocket(String url) {
        this.url = url;
    }

    public void connect() {
        // Each call replaces the stored socket with a new one.
        socket = CLIENT.newWebSocket(new Request.Builder().url(url).build(), new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                BaseSocket.this.onOpen();
            }

            @Override
            public void onMessage(WebSocket webSocket, ByteString bytes) {
                onFrame(ByteBuffer.wrap(bytes.toByteArray()));
            }

            @Override
            public void onClosing(WebSocket webSocket, int code, String reason) {
                // Answering the peer's close with the same code completes the closing handshake,
                // after which onClosed fires.
                webSocket.close(code, reason);
            }

            @Override
            public void onClosed(WebSocket webSocket, int code, String reason) {
                onClose(code, reason);
            }

            @Override
            public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                // String.valueOf turns a null message into the text "null" for subclasses.
                BaseSocket.this.onFailure(String.valueOf(t.getMessage()));
            }
        });
    }

    public void close() {
        if (socket != null) {
            // Code 1000 is a normal closure.
            socket.close(1000, null);
        }
    }

    public boolean send(byte[] data) {
        // Returns false before connect; otherwise OkHttp reports whether the frame was queued.
        return socket != null && socket.send(ByteString.of(data));
    }

    public abstract void onOpen();

    public abstract void onFrame(ByteBuffer buffer);

    public abstract void onClose(int code, String reason);

    public abstract void onFailure(String error);
}
