/*
 * Adapts an OkHttp WebSocket into a Session that is both the socket and its listener. open
 * registers this object with the client, and each callback is forwarded to the stored listener
 * with this Session in place of the raw socket. WebSocket calls go to the underlying socket: first
 * the one returned by newWebSocket, then the one handed to onOpen. setListener must run before
 * open, because every callback dereferences the listener.
 */
package app.request;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okio.ByteString;

// 一条到游戏服务器的 WebSocket 连接；回调以本对象为连接交给当前监听者
public class Session extends WebSocketListener implements WebSocket {

    private final String url;
    private volatile WebSocket socket;
    /**
     * Volatile so that a listener set on one thread is seen by callbacks on OkHttp's thread.
     */
    private volatile WebSocketListener listener;

    /**
     * Package-private, so only code in app.request can create sessions.
     */
    Session(String url) {
        this.url = url;
    }

    void open(OkHttpClient client) {
        socket = client.newWebSocket(new Request.Builder().url(url).build(), this);
    }

    public String getUrl() {
        return url;
    }

    public void setListener(WebSocketListener listener) {
        this.listener = listener;
    }

    /**
     * Same as send(ByteString); both need open to have run first, because socket is null until
     * then.
     */
    public boolean sendBytes(ByteString bytes) {
        return socket.send(bytes);
    }

    @Override
    public Request request() {
        return socket.request();
    }

    @Override
    public long queueSize() {
        return socket.queueSize();
    }

    @Override
    public boolean send(String text) {
        return socket.send(text);
    }

    @Override
    public boolean send(ByteString bytes) {
        return socket.send(bytes);
    }

    @Override
    public boolean close(int code, String reason) {
        return socket.close(code, reason);
    }

    @Override
    public void cancel() {
        socket.cancel();
    }

    @Override
    public void onOpen(WebSocket webSocket, Response response) {
        socket = webSocket;
        // Passing this instead of webSocket means listeners send and close through the Session's
        // delegation.
        listener.onOpen(this, response);
    }

    @Override
    public void onMessage(WebSocket webSocket, String text) {
        listener.onMessage(this, text);
    }

    @Override
    public void onMessage(WebSocket webSocket, ByteString bytes) {
        listener.onMessage(this, bytes);
    }

    @Override
    public void onClosing(WebSocket webSocket, int code, String reason) {
        // Echoing the peer's code and reason completes the closing handshake, so onClosed can
        // follow.
        webSocket.close(code, reason);
        listener.onClosing(this, code, reason);
    }

    @Override
    public void onClosed(WebSocket webSocket, int code, String reason) {
        listener.onClosed(this, code, reason);
    }

    @Override
    public void onFailure(WebSocket webSocket, Throwable t, Response response) {
        listener.onFailure(this, t, response);
    }
}
