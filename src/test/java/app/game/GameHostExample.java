/*
 * Runs a scripted session against a local MockWebServer. "/ip" and "/time" get fixed JSON bodies,
 * and every other path is upgraded to a WebSocket that prints each text message and replies with a
 * welcome frame. After pointing GameServers.urls at that server and setting up GameActivity, it
 * calls init and lets the looper and real time advance together. It then fires a batch of bridge
 * calls and prints the session state and every JS callback and script they produced. It asserts
 * nothing.
 */
package app.game;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.appsflyer.GameServers;

import java.time.Duration;

import layaair.game.browser.ConchJNI;
import layaair.game.browser.ExportJavaFunction;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.ByteString;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.bridge.JsBridge;

/**
 * Plays the host's part: starts the app from its manifest, a loopback game server, and calls the
 * bridge as the game's JS would. Run with
 * mvn -B test -Dtest=GameHostExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class GameHostExample {

    /**
     * Advances the main looper and the wall clock together in 50 ms steps, so both posted tasks
     * and network threads get time to run; 1500 ms is 30 steps. An interrupt stops the wait early.
     */
    private static void play(long millis) {
        for (long t = 0; t < millis; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    @Test
    public void run() throws Exception {
        MockWebServer server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if ("/ip".equals(request.getPath())) {
                    // Fixed answers make the country, config and server time seen by the bridge
                    // predictable from run to run.
                    return new MockResponse().setBody("{\"data\":{\"country\":\"BR\",\"store\":\"promo\",\"config\":{\"scale\":50,\"interval\":30}}}");
                }
                if ("/time".equals(request.getPath())) {
                    return new MockResponse().setBody("{\"data\":{\"time\":1800000000}}");
                }
                return new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
                    @Override
                    public void onMessage(WebSocket webSocket, String text) {
                        System.out.println("game server got: " + text);
                        // Replies with a binary frame holding UTF-8 JSON, not a text frame.
                        webSocket.send(ByteString.encodeUtf8("{\"type\":\"welcome\",\"payload\":{}}"));
                    }
                });
            }
        });
        server.start();
        GameServers.urls = new String[]{"ws://" + server.getHostName() + ":" + server.getPort() + "/"};
        Robolectric.buildActivity(GameActivity.class).setup();

        JsBridge.init("adjust-id");
        // 1.5 s lets init's requests and the WebSocket handshake finish before the session state
        // is printed.
        play(1500);
        System.out.println("game-server session: " + net.alvalix.AppContext.getInstance().getState());
        // Each call gets the callback name "cb", so its answer is collected in
        // ExportJavaFunction.callbacks for printing below.
        JsBridge.sendCountryCode("cb");
        JsBridge.sendCountryLanguageCode("cb");
        JsBridge.sendIpCountryCode("cb");
        JsBridge.checkNetworkAvailable("cb");
        JsBridge.sendServerTimeMillis("cb");
        JsBridge.checkRewardedVideoAd("cb", "daily_bonus");
        JsBridge.showRewardedVideoAd("daily_bonus");
        JsBridge.logEvent("level_start");
        JsBridge.vibrateOneShot(100, 128);
        System.out.println("serverTimeMillisLong: " + JsBridge.serverTimeMillisLong());
        // Another 500 ms so posted work from the calls above, such as the vibration, runs before
        // printing.
        play(500);

        for (String callback : ExportJavaFunction.callbacks) {
            System.out.println("JS callback: " + callback);
        }
        for (String script : ConchJNI.scripts) {
            System.out.println("JS run: " + script);
        }
        server.shutdown();
    }
}
