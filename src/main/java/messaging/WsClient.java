/*
 * Runs a framed WebSocket client. On open it sends a handshake, and the reply sets heartbeat
 * timing, route aliases and cipher settings before an acknowledgement marks the client connected.
 * onFrame parses each incoming frame and dispatches it by type to handshake, heartbeat,
 * data-response or ready handling. Each outgoing request gets an increasing id whose route and
 * callback are kept until the matching response arrives. Responses recover their route from that
 * id, expand aliased routes and decrypt or parse the body into JSON, and push messages also go to
 * route subscribers.
 */
package messaging;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import app.codec.StringDecoder;
import crypto.BodyCipher;
import exception.ProtocolException;
import protocol.FrameCodec;
import protocol.MessageCodec;
import websocket.BaseSocket;

import java.nio.ByteBuffer;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WsClient extends BaseSocket {

    private final String TAG = StringDecoder.decode(new byte[0], "");

    /**
     * 心跳间隔
     */
    private long heartbeatIntervalMs = 0;

    /**
     * Set from the handshake: twice the heartbeat interval when the server gives one, equal to it
     * on the 15-second default, and zero when heartbeats are off. It pushes deadlineMs forward on
     * incoming frames.
     */
    private long heartbeatTimeoutMs = 0;

    /**
     * 超时截止时刻
     */
    private long deadlineMs = 0;

    /**
     * 请求处理
     */
    private Map<Integer, String> pendingEvents = new HashMap<Integer, String>();
    /**
     * Both id-keyed maps gain an entry on a successful send and lose it when any response with
     * that id arrives.
     */
    private Map<Integer, ResponseListener> pendingCallbacks = new HashMap<Integer, ResponseListener>();
    /**
     * Subscriber callbacks keyed by full route name, consulted only for push-type messages.
     */
    private Map<String, ResponseListener> eventCallbacks = new HashMap<String, ResponseListener>();

    /**
     * Incremented before each request, so the first id is 1 and ids stay positive, which makes
     * encodeRequest always pick the request type.
     */
    private int requestCounter = 0;

    private JSONObject config;
    /**
     * Inverse of aliases, from alias value as a string to full route name, built in applyConfig
     * and used to expand compressed routes on decode.
     */
    private JSONObject reverseAliases;
    /**
     * Full route name to alias, from the handshake config; it is null until then, so earlier sends
     * use full routes.
     */
    private JSONObject aliases;
    /**
     * Routes whose incoming bodies are decrypted, set from the handshake config.
     */
    private JSONObject bodyCipherMap;
    private int protocolVersion;

    private boolean connected;
    /**
     * Created in onOpen before the handshake so applyConfig can configure it with the route maps.
     */
    private BodyCipher cipher;
    /**
     * Routes whose outgoing bodies are encrypted; with a null map every body is sent as plain
     * UTF-8.
     */
    private JSONObject encryptedKeys;

    private ErrorListener errorListener;
    /**
     * Called with this client and the handshake response once the handshake is accepted and
     * acknowledged.
     */
    private MessageHandler connectListener;
    private MessageListener messageListener;
    private CloseListener closeListener;
    private ReadyListener readyListener;

    /**
     * Key in the handshake response that holds the server's result code.
     */
    public static String errorCodeKey = StringDecoder.decode(new byte[0], "");

    /**
     * Gates the log method; off by default.
     */
    private boolean verbose = false;

    public WsClient(String serverUrl) {
        super(serverUrl);
    }

    @Override
    public void connect() {
        super.connect();
    }

    @Override
    public void close() {
        // Cleared first so isConnected turns false as soon as close is requested.
        this.connected = false;
        super.close();
    }

    public boolean isConnected() {
        return this.connected;
    }

    //--------------------  Listeners --------------------
    @Override
    public void onOpen() {
        // Do your stuff once the connection is established
        System.out.println(StringDecoder.decode(new byte[0], ""));
        // A cipher kept from an earlier connection is reused; otherwise a new one exists before
        // any handshake reply can configure it.
        if(this.cipher == null) {
            cipher = new BodyCipher();
        }
        try {
            // The handshake is the first frame sent, and its reply drives handleHandshake; any
            // failure building or sending it goes to onFailure.
            JSONObject handshake = MessageConfig.buildHandshake();
            byte[] frameBody = FrameCodec.toUtf8Bytes(handshake.toString());
            byte[] frame = FrameCodec.buildFrame(FrameCodec.TYPE_HANDSHAKE, frameBody);
            send(frame);
        } catch (Exception e) {
            e.printStackTrace();
            onFailure(String.valueOf(e.getMessage()));
        }
    }



    @Override
    public void onFrame(ByteBuffer buffer) {
        // The whole backing array is parsed, so the buffer must hold exactly one frame starting at
        // index zero of its array.
        FrameCodec.Frame frame = FrameCodec.parseFrame(buffer.array());

        // HANDSHAKE = 1;
        // HEARTBEAT = 3;
        // GET_REQ = 4;
        // READY = 5;
        switch (frame.getType()) {
            case FrameCodec.TYPE_HANDSHAKE: {
                try {
                    handleHandshake(frame);
                } catch (JSONException | InterruptedException e) {
                    e.printStackTrace();
                }
            }break;
            case FrameCodec.TYPE_HEARTBEAT: {
                try {
                    handlePush(frame);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }break;
            case FrameCodec.TYPE_DATA: {
                try {
                    handleResponse(frame);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }break;
            case 5: {
                handleReady(frame);
            }break;
        }

        // Every frame type counts as activity: once a timeout is known, each frame moves the
        // deadline to now plus that timeout, e.g. 20000 ms ahead.
        if (this.heartbeatTimeoutMs > 0) {
            this.deadlineMs = new Date().getTime() + this.heartbeatTimeoutMs;
        }
    }

    @Override
    public void onClose(int code, String reason) {
        System.out.println(StringDecoder.decode(new byte[0], ""));
        // The flag drops before the listener runs, so the callback sees a closed client.
        this.connected = false;
        if (this.closeListener != null) {
            this.closeListener.onClose(code, reason);
        }
    }

    @Override
    public void onFailure(String error) {
        // Errors with no registered listener are dropped.
        if (this.errorListener != null) {
            this.errorListener.onError(error);
        }
    }

    //--------------------  请求处理 --------------------
    public void sendRequest(String event, String params, ResponseListener callback) {
        try {
            // The id is taken before sending, but the route and callback are recorded only after
            // sendRequestFrame returns, so a failed send leaves no pending entry and the error
            // goes to onFailure.
            requestCounter += 1;
            sendRequestFrame(requestCounter, event, params);
            pendingEvents.put(requestCounter, event);
            pendingCallbacks.put(requestCounter, callback);
        } catch (Exception e) {
            onFailure(String.valueOf(e.getMessage()));
        }
    }

    /**
     * Registers the callback under the route name exactly as given; pushes are matched by full
     * route after decodeBody has expanded any alias.
     */
    public void subscribe(String category, ResponseListener callback) {
        try {
            String resolvedCategory = category;
            if (aliases != null && aliases.has(category)) {
                Object aliasVal = aliases.get(category);
                resolvedCategory = aliasVal.toString();
            }
            eventCallbacks.put(category, callback);
        } catch (Exception e) {
        }
    }

    /**
     * Encodes the request and wraps it in a data frame; exceptions pass to the caller.
     */
    public void sendRequestFrame(int requestId, String event, String params) throws ProtocolException, JSONException, InterruptedException  {
        byte[] messageBytes = encodeRequest(requestId, event, params);
        byte[] requestFrame = FrameCodec.buildFrame(FrameCodec.TYPE_DATA, messageBytes);
        send(requestFrame); // 请求消息
    }

    private void handlePush(FrameCodec.Frame frame) throws InterruptedException {
        // With heartbeats disabled by the handshake, heartbeat frames are ignored entirely.
        if (this.heartbeatIntervalMs == 0) {
            return;
        }
        // 重置超时截止时刻
        this.deadlineMs = new Date().getTime() + this.heartbeatTimeoutMs;
        try {
            byte[] body = frame.getBody();
            String jsonStr = FrameCodec.fromUtf8Bytes(body);
            if (messageListener != null) {
                messageListener.onMessage(jsonStr);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Heartbeat tasks are posted to the main thread's looper.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private Runnable heartbeatRunnable = new Runnable() {
        @Override
        public void run() {
            scheduleHeartbeat();
        }
    };

    /**
     * Sends a bodiless heartbeat frame, then reposts itself after the interval, so one call starts
     * a repeating cycle. Removing any pending post first keeps only one post queued. If the send
     * throws, the repost is never reached and the cycle ends quietly.
     */
    private void scheduleHeartbeat() {
        try {
            byte[] pingFrame = FrameCodec.buildFrame(FrameCodec.TYPE_HEARTBEAT, null);
            send(pingFrame);
            mHandler.removeCallbacks(heartbeatRunnable);
            mHandler.postDelayed(heartbeatRunnable, this.heartbeatIntervalMs);
        } catch (Exception e) {

        }

    }

    private void handleResponse(FrameCodec.Frame frame) throws ProtocolException, JSONException {
        // decodeMessage fills in the route and the parsed extras before any callback sees the
        // message.
        MessageCodec.Message message = decodeMessage(frame.getBody());
        int requestId = message.getId();
        int msgType = message.getType();
        // A request callback fires at most once, because both pending entries are removed after
        // the lookup whether or not a callback existed.
        ResponseListener callback = pendingCallbacks.get(requestId);
        if (callback != null) {
            callback.onResponse(message);
        } else {
            log(StringDecoder.decode(new byte[0], ""));
        }
        pendingCallbacks.remove(requestId);
        pendingEvents.remove(requestId);
        // Push messages also go to route subscribers, after any request callback.
        if (msgType == MessageCodec.TYPE_PUSH) {
            handleEvent(message);
        }
    }

    /**
     * Finds the subscriber for the message's route; an empty route is logged as an error and no
     * callback runs.
     */
    private void handleEvent(MessageCodec.Message message) {
        String category = message.getRoute();
        if (TextUtils.isEmpty(category)) {
            Log.e(TAG, StringDecoder.decode(new byte[0], ""));
        } else {
            ResponseListener callback = eventCallbacks.get(category);
            if (callback != null) {
                callback.onResponse(message);
            } else {
                log(StringDecoder.decode(new byte[0], ""));
            }
        }
    }

    /**
     * A positive id still pending gets the route its request was sent with. This must come before
     * decodeBody, which picks alias expansion and decryption by route.
     */
    private MessageCodec.Message decodeMessage(byte[] body) throws ProtocolException, JSONException {
        MessageCodec.Message message = MessageCodec.parseMessage(body);
        if (message.getId() > 0) {
            int requestId = message.getId();
            if (pendingEvents != null && pendingEvents.containsKey(requestId)) {
                message.setRoute(pendingEvents.get(requestId));
                if (message.getRoute() == null) {
                    // A pending id recorded with a null route cannot be decoded and fails the
                    // frame.
                    throw new ProtocolException(StringDecoder.decode(new byte[0], ""));
                }
            }
        }
        JSONObject params = decodeBody(message);
        message.setExtras(params);
        return message;
    }

    /**
     * Builds one outgoing message: the type comes from the id, the body is encrypted or plain, and
     * the route is swapped for its alias when one exists.
     */
    private byte[] encodeRequest(int requestId, String category, String jsonStr) throws ProtocolException, JSONException  {
        int messageType;
        // An id of 0 or below makes a notification, which expects no response.
        if (requestId > 0) {
            messageType = MessageCodec.TYPE_REQUEST;
        } else {
            messageType = MessageCodec.TYPE_NOTIFY;
        }
        byte[] body;
        // Encryption applies only to routes listed in encryptedKeys and uses the cipher created in
        // onOpen.
        if (encryptedKeys != null && encryptedKeys.has(category)) {
            body = cipher.encrypt(category, jsonStr);
        } else {
            body = FrameCodec.toUtf8Bytes(jsonStr);
        }
        String sendText = category;
        int flags = 0;
        // An aliased route is sent in short form with the compressed flag set, e.g. a route
        // aliased to 3 goes out as "3".
        if (aliases != null && aliases.has(sendText)) {
            sendText = aliases.get(category).toString();
            flags |= MessageCodec.ROUTE_COMPRESSED_FLAG;
        }
        return MessageCodec.encodeMessage(requestId, messageType, flags, sendText, body);
    }

    /**
     * Expands a compressed route first, because the full route decides whether the body is
     * decrypted.
     */
    private JSONObject decodeBody(MessageCodec.Message message) throws ProtocolException, JSONException {
        JSONObject body;
        String category = message.getRoute();
        // Any nonzero flag is treated as a compressed route; this needs reverseAliases already
        // built from the handshake config.
        if (message.getFlags() > 0) {
            // An alias with no known route yields an empty JSON object and leaves the route
            // unchanged.
            if (reverseAliases.isNull(category)) {
                // 空包
                body = new JSONObject();
                return body;
            }
            String routeName;
            if (reverseAliases.has(category)) {
                routeName = reverseAliases.getString(category);
            } else {
                routeName = null;
            }
            message.setRoute(routeName);
            category = routeName;
        }
        // Routes in bodyCipherMap are decrypted to JSON text; all others are read as plain UTF-8
        // JSON, so a non-JSON body throws JSONException.
        if (bodyCipherMap != null && bodyCipherMap.has(category)) {
            byte[] bodyBytes = message.getBody();
            String decJson = cipher.decrypt(category, bodyBytes);
            body = new JSONObject(decJson);
        } else {
            byte[] bodyBytes = message.getBody();
            String bodyJson = FrameCodec.fromUtf8Bytes(bodyBytes);
            body = new JSONObject(bodyJson);
        }
        return body;
    }

    //--------------------  Ready Listener  --------------------
    private void handleReady(FrameCodec.Frame frame) {
        System.out.println(StringDecoder.decode(new byte[0], ""));
        if (this.readyListener != null) {
            this.readyListener.onReady();
        }
    }

    /**
     * Without a result code, or with code 500 or 501, this returns early and the client stays
     * unconnected. Otherwise settings are applied, an acknowledgement is sent, and only then is
     * the client marked connected and the connect listener told.
     */
    private void handleHandshake(FrameCodec.Frame frame) throws JSONException, InterruptedException {
        String bodyText = FrameCodec.fromUtf8Bytes(frame.getBody());
        JSONObject response = new JSONObject(bodyText);
        log(StringDecoder.decode(new byte[0], "") + bodyText);
        if (response.isNull(errorCodeKey)) {
            System.out.println(StringDecoder.decode(new byte[0], ""));
            return;
        }
        int errorCode = response.getInt(errorCodeKey);
        if (501 == errorCode) {
            System.out.println(StringDecoder.decode(new byte[0], ""));
            return;
        }
        if (500 == errorCode) {
            System.out.println(StringDecoder.decode(new byte[0], ""));
            return;
        }

        // Settings, including the heartbeat start, are applied before the acknowledgement goes
        // out.
        applyHandshake(response);

        byte[] ackFrame = FrameCodec.buildFrame(FrameCodec.TYPE_HANDSHAKE_ACK, null);
        send(ackFrame);

        this.connected = true;
        if (this.connectListener != null) {
            this.connectListener.handle(this, response);
        }
    }

    /**
     * Example: a connection object with a 10-second interval gives 10000 ms between heartbeats and
     * a 20000 ms timeout. Without a connection object both fall back to 15000 ms, and an object
     * without the interval turns heartbeats off.
     */
    private void applyHandshake(JSONObject response) throws JSONException {
        if (!response.isNull(StringDecoder.decode(new byte[0], ""))) {
            JSONObject connectionObj = response.getJSONObject(StringDecoder.decode(new byte[0], ""));
            if (!connectionObj.isNull(StringDecoder.decode(new byte[0], ""))) {
                this.heartbeatIntervalMs = connectionObj.getLong(StringDecoder.decode(new byte[0], "")) * 1000;
                this.heartbeatTimeoutMs = this.heartbeatIntervalMs * 2;
            } else {
                this.heartbeatIntervalMs = 0;
                this.heartbeatTimeoutMs = 0;
            }
        } else {
            // 心跳缺省设置
            this.heartbeatIntervalMs = 15 * 1000;
            this.heartbeatTimeoutMs = 15 * 1000;
        }
        applyConfig(response);
        // The first heartbeat is sent immediately and then repeats every interval.
        if (this.heartbeatIntervalMs > 0) {
            scheduleHeartbeat();
        }
    }

    /**
     * Reads the optional config object: first the alias table and its inverse, then the protocol
     * version and the two cipher route maps, skipping each part that is absent.
     */
    private void applyConfig(JSONObject jsonObject) throws JSONException {
        if (jsonObject == null || jsonObject.isNull(StringDecoder.decode(new byte[0], ""))) {
            Log.v(TAG, StringDecoder.decode(new byte[0], ""));
            return;
        }
        JSONObject configObj = jsonObject.getJSONObject(StringDecoder.decode(new byte[0], ""));
        if (!configObj.isNull(StringDecoder.decode(new byte[0], ""))) {
            aliases = configObj.getJSONObject(StringDecoder.decode(new byte[0], ""));
            log(StringDecoder.decode(new byte[0], "") + aliases.toString());
            // 建立反向映射
            reverseAliases = new JSONObject();
            // E.g. an entry mapping a route to 3 becomes the inverse entry "3" to that route; if
            // two routes share an alias, the last one iterated wins.
            Iterator<String> keys = aliases.keys();
            while (keys.hasNext()) {
                String nextKey = keys.next();
                Object val = aliases.get(nextKey);
                reverseAliases.put(val.toString(), nextKey);
            }
        }
        if (!configObj.isNull(StringDecoder.decode(new byte[0], ""))) {
            Log.v(TAG, StringDecoder.decode(new byte[0], ""));
            this.config = configObj.getJSONObject(StringDecoder.decode(new byte[0], ""));
            // Missing keys fall back to version 0 and null maps, and null maps leave bodies
            // neither encrypted nor decrypted.
            protocolVersion = this.config.has(StringDecoder.decode(new byte[0], ""))
                    ? this.config.getInt(StringDecoder.decode(new byte[0], "")) : 0;
            bodyCipherMap = this.config.has(StringDecoder.decode(new byte[0], ""))
                    ? this.config.getJSONObject(StringDecoder.decode(new byte[0], "")) : null;
            encryptedKeys = this.config.has(StringDecoder.decode(new byte[0], ""))
                    ? this.config.getJSONObject(StringDecoder.decode(new byte[0], "")) : null;
            Log.v(TAG,
                    StringDecoder.decode(new byte[0], "") + protocolVersion);
            Log.v(TAG, StringDecoder.decode(new byte[0], "") + bodyCipherMap);
            Log.v(TAG, StringDecoder.decode(new byte[0], "") + encryptedKeys);
            // The cipher receives the same maps that encodeRequest and decodeBody check.
            if (cipher != null) {
                cipher.configure(encryptedKeys, bodyCipherMap);
            }
        }
    }

    public static final String DEFAULT_PREFIX = StringDecoder.decode(new byte[0], "");
    public static final String DEFAULT_SUFFIX = StringDecoder.decode(new byte[0], "");

    public ErrorListener getErrorListener() {
        return this.errorListener;
    }

    public void setErrorListener(ErrorListener listener) {
        this.errorListener = listener;
    }

    public MessageHandler getConnectListener() {
        return this.connectListener;
    }

    public void setConnectListener(MessageHandler handler) {
        this.connectListener = handler;
    }

    public void setMessageListener(MessageListener listener) { this.messageListener = listener; }

    public CloseListener getCloseListener() {
        return this.closeListener;
    }

    public void setCloseListener(CloseListener closeListener) {this.closeListener = closeListener; }

    public ReadyListener getReadyListener() {
        return readyListener;
    }

    public void setReadyListener(ReadyListener readyListener) { this.readyListener = readyListener;}

    public void setVerboseLogging(boolean verbose) {
        this.verbose = verbose;
    }

    /**
     * Logs under TAG only when verbose logging is on; the rest of the class logs through Log or
     * System.out directly.
     */
    public void log(String logText) {
        if (!verbose) {
            return;
        }
        Log.v(TAG, logText);
    }

    public void recycle() {

    }

}
