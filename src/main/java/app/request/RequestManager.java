/*
 * Singleton that opens WebSocket sessions with one shared OkHttpClient, trying the given URLs in
 * order. Each failure moves on to the next index. The first onOpen reports the session and its
 * handshake response. Running past the end of the array reports onFailure.
 */
package app.request;

import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

// 依次尝试各个服务器地址，第一个连上的交给监听者；全部失败时通知失败
public class RequestManager {

    public interface Listener {
        void onSuccess(Session session, Response response);

        void onFailure();
    }

    private static final RequestManager INSTANCE = new RequestManager();

    private final OkHttpClient client = new OkHttpClient();

    public static RequestManager getInstance() {
        return INSTANCE;
    }

    public void start(String[] urls, Listener listener) {
        tryConnect(urls, 0, listener);
    }

    private void tryConnect(final String[] urls, final int index, final Listener listener) {
        // Example with two URLs: attempt 0 fails, attempt 1 fails, and index 2 reaches the end, so
        // onFailure fires. An empty array fails immediately.
        if (index >= urls.length) {
            listener.onFailure();
            return;
        }
        // Each attempt gets a fresh Session, so a failed one is never reused.
        final Session session = new Session(urls[index]);
        session.setListener(new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                listener.onSuccess(session, response);
            }

            @Override
            public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                // The next attempt starts from OkHttp's callback thread, so onSuccess and
                // onFailure can arrive off the caller's thread.
                tryConnect(urls, index + 1, listener);
            }
        });
        session.open(client);
    }
}
