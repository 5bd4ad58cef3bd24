/*
 * Runs one long session scenario for the connection stack under Robolectric. JsBridge.init starts
 * a connection whose first server address points at a port that was opened and then shut, so the
 * client must move on to the live MockWebServer. The test then checks the device report and that
 * sendEvent refuses an EmptyRequest while authenticating but takes an ErrorResponse. It also
 * checks that a welcome message sets CONNECTED and is published on the EventBus as a
 * ResponseMessage. Finally it checks that retry delays double from 1000 ms after each failed
 * reconnect until ReconnectScheduler.startDelay sets one of its own.
 */
package net.alvalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;

import com.appsflyer.GameServers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.ByteString;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.bridge.JsBridge;
import app.events.EventBus;
import app.events.EventListener;
import app.events.EventType;
import app.model.EmptyRequest;
import app.model.ErrorResponse;
import app.model2.ResponseMessage;

@RunWith(RobolectricTestRunner.class)
public class ConnectionManagerTest {

    /**
     * Robolectric's main looper runs queued tasks only when told to, so each 20 ms pass idles it
     * before checking again. The loop gives up with a timed out failure after 5 seconds.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Gives background work 100 ms and runs the ready main-looper tasks. It then returns how far
     * ahead of the looper's uptime clock the next scheduled task is, in ms, which the test reads
     * as the pending retry delay.
     */
    private static long nextRetryDelay() throws InterruptedException {
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis() - SystemClock.uptimeMillis();
    }

    @Test
    public void sessionConnectsReportsAuthenticatesAndRetriesWithBackoffAndDelay() throws Exception {
        // Starting and then shutting a server gives an address where nothing is listening, so the
        // first connection attempt fails.
        MockWebServer refusing = new MockWebServer();
        refusing.start();
        String refusedAddress = "ws://" + refusing.getHostName() + ":" + refusing.getPort() + "/";
        refusing.shutdown();
        final BlockingQueue<String> received = new LinkedBlockingQueue<>();
        final WebSocket[] serverSide = new WebSocket[1];
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                serverSide[0] = webSocket;
            }

            @Override
            public void onMessage(WebSocket webSocket, String text) {
                received.add(text);
            }
        }));
        server.start();
        // The refused address comes first, so a device report arriving here proves the client
        // moved on to the second entry.
        GameServers.urls = new String[]{refusedAddress, "ws://" + server.getHostName() + ":" + server.getPort() + "/"};
        final List<ResponseMessage> messages = new ArrayList<>();
        // Every RESPONSE_MESSAGE event is cast to ResponseMessage and kept for the assertions
        // below.
        EventBus.getInstance().register(new EventListener() {
            @Override
            public void onEvent(EventType eventType, Object data) {
                messages.add((ResponseMessage) data);
            }
        }, EventType.RESPONSE_MESSAGE);

        JsBridge.init("adjust-id");
        // Runs the main-looper tasks due within the next 20 ms of looper time, so tasks queued
        // during init can run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));

        // The first text message from the client must be the device report, with
        // data.deviceInfo.sdkVersion inside.
        JSONObject report = new JSONObject(received.poll(5, TimeUnit.SECONDS));
        assertEquals(35, report.getJSONObject("data").getJSONObject("deviceInfo").getInt("sdkVersion"));
        await(() -> AppContext.getInstance().getState() == AppContext.SessionState.AUTHENTICATING);
        // While AUTHENTICATING, sendEvent answers false for an EmptyRequest but true for an
        // ErrorResponse. The accepted one must reach the server as JSON with a data field.
        assertFalse(ConnectionManager.getInstance().sendEvent(new EmptyRequest()));
        assertTrue(ConnectionManager.getInstance().sendEvent(new ErrorResponse()));
        assertTrue(received.poll(5, TimeUnit.SECONDS).contains("\"data\""));

        // A text message of type welcome is expected to end authentication. The state becomes
        // CONNECTED and the payload object is handed on as a JSON string.
        serverSide[0].send(ByteString.encodeUtf8("{\"type\":\"welcome\",\"payload\":{\"motd\":\"hi\"}}"));
        await(() -> !messages.isEmpty());
        assertEquals(AppContext.SessionState.CONNECTED, AppContext.getInstance().getState());
        assertEquals("welcome", messages.get(0).type);
        assertEquals("hi", new JSONObject(messages.get(0).payload).getString("motd"));
        // Once CONNECTED, the same kind of EmptyRequest that was refused earlier is accepted.
        assertTrue(ConnectionManager.getInstance().sendEvent(new EmptyRequest()));

        serverSide[0].close(1000, "bye");
        await(() -> AppContext.getInstance().getState() == AppContext.SessionState.DISCONNECTED);
        // After a close from the server, the first retry is scheduled 1000 ms ahead.
        assertEquals(1000, nextRetryDelay());
        // From here on every reconnect fails, because the only live server is gone.
        server.shutdown();
        // Each pass lets the pending retry run and fail, then expects the next delay to have
        // doubled: 2000 ms, then 4000 ms. The loop ends once delay reaches 8000.
        for (long delay = 2000; delay <= 4000; delay *= 2) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(nextRetryDelay()));
            await(() -> AppContext.getInstance().getState() == AppContext.SessionState.DISCONNECTED);
            assertEquals(delay, nextRetryDelay());
        }

        // startDelay(3) is expected to put the pending retry 3000 ms ahead, so its argument acts
        // as seconds here.
        ReconnectScheduler.getInstance().startDelay(3);
        assertEquals(3000, nextRetryDelay());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        await(() -> AppContext.getInstance().getState() == AppContext.SessionState.DISCONNECTED);
        // After that delayed attempt fails, the backoff starts again at 1000 ms instead of
        // continuing the doubling.
        assertEquals(1000, nextRetryDelay());
    }
}
