/*
 * Drives WsClient against a MockWebServer whose WebSocket listener decodes every binary message
 * with FrameCodec.parseFrame and queues it. Meanwhile the client's close, ready, message and error
 * callbacks push plain strings into a second queue. Each test is already connected by setUp. It
 * then reads what the server got, or sends frames back through the captured server socket, and
 * polls the client queue. Every wait has a 5-second timeout, so a missing frame fails the test
 * instead of hanging it.
 */
package messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.ByteString;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import protocol.FrameCodec;
import protocol.MessageCodec;

@RunWith(RobolectricTestRunner.class)
public class WsClientTest {

    private final BlockingQueue<FrameCodec.Frame> serverReceived = new LinkedBlockingQueue<>();
    private final BlockingQueue<Object> clientReceived = new LinkedBlockingQueue<>();
    /**
     * A one-element array lets the anonymous listener store the server-side socket. The socket is
     * set only when the first client message arrives, so serverSends works only after
     * nextServerFrame has returned a frame.
     */
    private final WebSocket[] serverSide = new WebSocket[1];
    private MockWebServer server;
    private WsClient client;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.enqueue(new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
            @Override
            public void onMessage(WebSocket webSocket, ByteString bytes) {
                serverSide[0] = webSocket;
                serverReceived.add(FrameCodec.parseFrame(bytes.toByteArray()));
            }
        }));
        server.start();
        client = new WsClient("ws://" + server.getHostName() + ":" + server.getPort() + "/");
        client.setCloseListener((code, reason) -> clientReceived.add("closed " + code));
        client.setReadyListener(() -> clientReceived.add("ready"));
        client.setMessageListener(data -> clientReceived.add("push " + data));
        client.connect();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * Gives null after five seconds instead of blocking, so a frame that never comes shows up as a
     * failed assertion or a null dereference.
     */
    private FrameCodec.Frame nextServerFrame() throws InterruptedException {
        return serverReceived.poll(5, TimeUnit.SECONDS);
    }

    private void serverSends(int frameType, byte[] body) {
        serverSide[0].send(ByteString.of(FrameCodec.buildFrame(frameType, body)));
    }

    @Test
    public void responsesAndEventsReachTheirCallbacks() throws Exception {
        // The first frame the client sends after connecting is the handshake, whose body is JSON
        // holding sys.version.
        JSONObject handshake = new JSONObject(FrameCodec.fromUtf8Bytes(nextServerFrame().getBody()));
        assertEquals(MessageCodec.PROTOCOL_VERSION, handshake.getJSONObject("sys").getInt("version"));

        client.subscribe("chat.push", message -> clientReceived.add("event " + message.getExtras().optString("text")));
        client.sendRequest("shop.buy", "{\"item\":7}", message -> clientReceived.add("response " + message.getExtras().optInt("gold")));
        FrameCodec.Frame request = nextServerFrame();
        MessageCodec.Message sent = MessageCodec.parseMessage(request.getBody());
        assertEquals(4, request.getType());
        assertEquals("shop.buy", sent.getRoute());
        assertEquals("{\"item\":7}", FrameCodec.fromUtf8Bytes(sent.getBody()));

        // Three raw bytes go out before the two real messages. The next queue entries must be
        // event hello and then response 90, so this stray frame may add no entry of its own and
        // must not stop later frames.
        serverSends(4, new byte[]{(byte) 0xff, 1, 2});
        // Message type 3 with route chat.push is expected at the subscribe callback and not at the
        // message listener, since the queue must next hold event hello.
        serverSends(4, MessageCodec.encodeMessage(3, 3, 0, "chat.push", FrameCodec.toUtf8Bytes("{\"text\":\"hello\"}")));
        // Type 2 with the request's own id and no route is expected to be matched back to the
        // sendRequest callback by that id.
        serverSends(4, MessageCodec.encodeMessage(sent.getId(), 2, 0, null, FrameCodec.toUtf8Bytes("{\"gold\":90}")));

        assertEquals("event hello", clientReceived.poll(5, TimeUnit.SECONDS));
        assertEquals("response 90", clientReceived.poll(5, TimeUnit.SECONDS));
    }

    @Test
    public void requestThatCannotBeEncodedReachesTheErrorListener() throws Exception {
        client.setErrorListener(error -> clientReceived.add("error"));
        // A 256-character route, which CodecTest shows encodeMessage refuses with
        // ProtocolException. The failure must arrive at the error listener instead of being thrown
        // from sendRequest, or the test would end with an exception.
        client.sendRequest("r".repeat(256), "{}", message -> clientReceived.add("response"));
        assertEquals("error", clientReceived.poll(5, TimeUnit.SECONDS));
    }

    @Test
    public void handshakeStopsAtTheHiddenErrorCodeKey() throws Exception {
        // errorCodeKey is hidden (""): a reply with it is an int for the error code and must be an object for applyHandshake
        nextServerFrame();
        serverSends(1, FrameCodec.toUtf8Bytes("{\"\":200,\"sys\":{\"heartbeat\":1}}"));
        serverSends(3, FrameCodec.toUtf8Bytes("{\"notice\":1}"));
        serverSends(5, null);

        // The expected outcome of the three frames above: ready is reported, the client ends up
        // not connected, and it sends nothing more within 200 ms.
        assertEquals("ready", clientReceived.poll(5, TimeUnit.SECONDS));
        assertFalse(client.isConnected());
        assertNull(serverReceived.poll(200, TimeUnit.MILLISECONDS));

        // A close started by the server with code 1000 must still reach the close listener after
        // all this.
        serverSide[0].close(1000, "bye");
        assertEquals("closed 1000", clientReceived.poll(5, TimeUnit.SECONDS));
    }
}
