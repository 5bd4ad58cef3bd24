/*
 * Builds the handshake object {"sys":{"type":"android","version":<version>}}, taking the version
 * from MessageCodec.PROTOCOL_VERSION; put throws JSONException, which callers must handle.
 */
package messaging;

import org.json.JSONException;
import org.json.JSONObject;

import protocol.MessageCodec;

// 握手消息：客户端类型与协议版本
public class MessageConfig {

    public static JSONObject buildHandshake() throws JSONException {
        JSONObject sys = new JSONObject();
        sys.put("type", "android");
        sys.put("version", MessageCodec.PROTOCOL_VERSION);
        JSONObject handshake = new JSONObject();
        handshake.put("sys", sys);
        return handshake;
    }
}
