/*
 * A test helper that starts a MockWebServer whose first connection is upgraded to a WebSocket
 * handled by this listener. It points GameServers.urls at that server and clears
 * ConnectionManager's own urls. login connects through AppContext, waits for the device report,
 * then sends a message that should log the session in. next hands out the text messages the server
 * received, and close resets the session state and stops the server.
 */
package net.alvalix;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.appsflyer.GameServers;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.ByteString;

public class GameServer extends WebSocketListener {
    public final MockWebServer server = new MockWebServer();
    private final BlockingQueue<String> received = new LinkedBlockingQueue<>();
    /**
     * Set in onOpen on an OkHttp thread and read by login on the test thread, hence volatile.
     */
    private volatile WebSocket socket;

    public GameServer() throws Exception {
        // AppContext is a shared instance that outlives each test, so the session state is reset
        // before connecting.
        AppContext.getInstance().setState(AppContext.SessionState.DISCONNECTED);
        server.enqueue(new MockResponse().withWebSocketUpgrade(this));
        server.start();
        GameServers.urls = new String[]{"ws://" + server.getHostName() + ":" + server.getPort() + "/"};
        // ConnectionManager's own list is cleared together with the new GameServers.urls, so an
        // earlier server's list is not kept.
        ConnectionManager.getInstance().urls = null;
    }

    public void login() throws Exception {
        AppContext.getInstance().connect();
        // The first message from the client must be the device report. Without it, login fails at
        // once instead of waiting for a login that cannot happen.
        if (next() == null) {
            throw new AssertionError("no device report");
        }
        socket.send(ByteString.encodeUtf8("{\"type\":\"x\",\"payload\":{}}"));
        long deadline = System.currentTimeMillis() + 5000;
        // Waits up to 5 seconds for isLoggedIn but does not fail on timeout, so callers have to
        // check the login state themselves. Afterwards the main looper is idled so queued tasks
        // run.
        while (!AppContext.getInstance().isLoggedIn() && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    public String next() throws InterruptedException {
        return received.poll(5, TimeUnit.SECONDS);
    }

    @Override
    public void onOpen(WebSocket webSocket, Response response) {
        socket = webSocket;
    }

    @Override
    public void onMessage(WebSocket webSocket, String text) {
        received.add(text);
    }

    public void close() throws Exception {
        AppContext.getInstance().setState(AppContext.SessionState.DISCONNECTED);
        server.shutdown();
    }
}
