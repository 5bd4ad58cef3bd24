/*
 * Encodes and decodes messages laid out as a flag byte, then an optional id, an optional route and
 * the body. The flag byte holds the route-compressed bit in bit 0 and the message type in bits
 * 1-3. Requests and responses carry a base-128 varint id, and requests, notifies and pushes carry
 * a route. encodeMessage first sizes the whole buffer from varintSize and the route length, then
 * fills it in order with writeHeader, writeVarint, writeRoute and writeBytes, each taking and
 * returning the next write offset. parseMessage reads the same fields in the same order, and both
 * sides use hasIdField and hasRouteField to decide which fields exist.
 */
package protocol;

import java.nio.ByteBuffer;
import java.util.Arrays;

import app.codec.StringDecoder;
import org.json.JSONObject;
import exception.ProtocolException;

public class MessageCodec {


    /**
     * 消息类型：请求
     */
    public final static int KIND_REQUEST = 1;
    /**
     * 消息类型：响应
     */
    public final static int KIND_RESPONSE = 2;

    /**
     * 消息类型：（通知）推送
     */
    public final static int KIND_NOTIFY = 5;

    /**
     * Bit 0 of the flag byte; when set, the route is a two-byte number instead of a
     * length-prefixed string.
     */
    public final static int ROUTE_COMPRESSED_FLAG = 0x01;

    // 消息首字节：第0位为路由编号标记，第1-3位为消息类型

    public final static int MAX_SHORT_VALUE = 0xffff;
    public static final String DEFAULT_TEXT = StringDecoder.decode(new byte[]{}, "");
    public final static int PROTOCOL_VERSION = 1;

    /**
     * Type codes stored in bits 1-3 of the flag byte; writeHeader accepts only these four values.
     */
    public final static int TYPE_REQUEST = 0;
    public final static int TYPE_NOTIFY = 1;
    public final static int TYPE_RESPONSE = 2;
    public final static int TYPE_PUSH = 3;

    public final static int TYPE_MASK = 0x7;

    public static class Message {
        int id;
        int type;
        /**
         * parseMessage stores 0 or 1 here; the encoding methods treat any non-zero flags as set.
         */
        int flags;
        /**
         * Null for types without a route; for a compressed route, the decimal text of its two-byte
         * code.
         */
        String route;
        byte[] body;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public int getFlags() {
            return flags;
        }

        public void setFlags(int flags) {
            this.flags = flags;
        }

        public String getRoute() {
            return route;
        }

        public void setRoute(String route) {
            this.route = route;
        }

        public byte[] getBody() {
            return body;
        }

        public void setBody(byte[] body) {
            this.body = body;
        }

        public JSONObject getExtras() {
            return extras;
        }

        public void setExtras(JSONObject extras) {
            this.extras = extras;
        }

        /**
         * Not set by the constructor or by parseMessage, so it stays null unless setExtras is
         * called.
         */
        JSONObject extras;

        public Message(int id, int type, int flags, String route, byte[] body) {
            this.id = id;
            this.type = type;
            this.flags = flags;
            this.route = route;
            this.body = body;
        }

        @Override
        public String toString() {
            return StringDecoder.decode(new byte[]{}, "") + id + StringDecoder.decode(new byte[]{}, "") + type + StringDecoder.decode(new byte[]{}, "") + flags + StringDecoder.decode(new byte[]{}, "") + route + StringDecoder.decode(new byte[]{}, "") + Arrays.toString(body) + StringDecoder.decode(new byte[]{}, "") + (extras != null ? extras.toString() : "") + StringDecoder.decode(new byte[]{}, "");
        }

        public String summary() {
            return StringDecoder.decode(new byte[]{}, "") + flags + StringDecoder.decode(new byte[]{}, "") + route;
        }

        public String detailString() {
            return StringDecoder.decode(new byte[]{}, "") + flags + StringDecoder.decode(new byte[]{}, "") + route + StringDecoder.decode(new byte[]{}, "") + (extras != null ? extras.toString() : "");
        }
    }

    /**
     * 解码二进制数据为Message实例
     *
     * @param bytes 编码后的消息数据
     * @return 解码出来的消息
     */
    public static Message parseMessage(byte[] bytes) {
        int index = 0;
        byte[] buffer = Arrays.copyOf(bytes, bytes.length);
        int bufferLength = buffer.length;
        // Example: flag byte 0x07 gives compressRoute 1 and type (7 >> 1) & 7 = 3, a push.
        int flag = buffer[index++] & 0xff;
        int compressRoute = flag & ROUTE_COMPRESSED_FLAG;
        int type = (flag >> 1) & TYPE_MASK;

        // parse id
        int id = 0;
        if (hasIdField(type)) {
            boolean more = false;
            id = 0;
            int i = 0;
            do {
                more = false;
                // Each byte carries seven bits, least significant group first; a byte of 128 or
                // more means another byte follows. Example: AC 02 gives 44 + 2 * 128 = 300.
                int varintByte = buffer[index++] & 0xff;
                more = varintByte >= 128;
                int varintBits = varintByte & 0x7f;
                id += varintBits * Math.pow(2, 7 * i);
                i++;
            } while (more);
        }
        // parse route
        String route = null;
        if (hasRouteField(type)) {
            route = "";
            if (compressRoute != 0) {
                // For a compressed route, two big-endian bytes become decimal text, so 01 02 gives
                // the route "258".
                int val = (buffer[index++] & 0xff) << 8 | (buffer[index++] & 0xff);
                route += val;
            } else {
                // A plain route is one length byte (0-255) followed by that many UTF-8 bytes; a
                // length of 0 leaves route as the empty string rather than null.
                int byteLength = buffer[index++] & 0xff;
                if (byteLength > 0) {
                    byte[] temp = new byte[byteLength];
                    copyBytes(temp, 0, buffer, index, byteLength);
                    route = FrameCodec.fromUtf8Bytes(temp);
                }
                index += byteLength;
            }
        }
        // parse body
        int bodyLength = bufferLength - index;
        // Whatever follows the header fields is the body, which may be empty.
        byte[] body = new byte[bodyLength];
        copyBytes(body, 0, buffer, index, bodyLength);
        // The compressed-route bit goes into flags, and encodeMessage accepts it back unchanged:
        // route "258" with flags 1 re-encodes as 01 02.
        return new Message(id, type, compressRoute, route, body);
    }

    /**
     * 编码消息正文
     * <p>
     * 结构：1字节标记（第0位为路由编号标记，第1-3位为消息类型）、变长ID（类型0、2）、路由（类型0、1、3）、正文
     *
     * @param id    消息ID
     * @param type  消息类型
     * @param flags 路由编号标记
     * @param route 路由，为数字或字符串
     * @param body  消息正文
     * @return encoded message
     */
    public static byte[] encodeMessage(int id, int type, int flags, String route, byte[] body) throws ProtocolException {
        int index = 0;
        // Sizes are summed before allocation, so each write below must add exactly the bytes
        // counted here. Example: type 0, id 300, flags 0, route "a.b" and a 2-byte body give 1 + 2
        // + 1 + 3 + 2 = 9.
        int idBytes = hasIdField(type) ? varintSize(id) : 0;
        int msgLength = 1 + idBytes;
        byte[] routeAsBytes = null;
        // check route
        if (hasRouteField(type)) {
            if (flags != 0) {
                try {
                    // A compressed route must parse as an int. It is kept as four big-endian bytes
                    // for writeRoute, which writes only the low two, so msgLength grows by 2.
                    routeAsBytes = ByteBuffer.allocate(4).putInt(Integer.parseInt(route)).array();
                    msgLength += 2;
                } catch (NumberFormatException e) {
                    throw new ProtocolException(StringDecoder.decode(new byte[]{}, ""), e);
                }
            } else {
                // One byte for the route length, written even when route is null.
                msgLength += 1;
                if (route != null) {
                    routeAsBytes = FrameCodec.toUtf8Bytes(route);
                    // The length must fit in the single length byte, so routes longer than 255
                    // UTF-8 bytes are rejected.
                    if (routeAsBytes.length > 0xff) {
                        throw new ProtocolException(StringDecoder.decode(new byte[]{}, ""));
                    } else {
                        msgLength += routeAsBytes.length;
                    }
                }

            }
        }
        msgLength += (body != null ? body.length : 0);
        byte[] buffer = new byte[msgLength];
        index = writeHeader(type, flags, buffer, index);
        if (hasIdField(type)) {
            index = writeVarint(id, buffer, index);
        }
        if (hasRouteField(type)) {
            index = writeRoute(flags, routeAsBytes, buffer, index);
        }
        if (body != null) {
            index = writeBytes(body, buffer, index);
        }
        return buffer;
    }

    /**
     * 写入消息header
     *
     * @param type   消息类型
     * @param flags  消息标记
     * @param buffer 需要写入的byte[]
     * @param offset 写入buffer的位置
     */
    public static int writeHeader(int type, int flags, byte[] buffer, int offset) throws ProtocolException {
        if (type != TYPE_REQUEST &&
                type != TYPE_NOTIFY &&
                type != TYPE_RESPONSE &&
                type != TYPE_PUSH) {
            throw new ProtocolException(StringDecoder.decode(new byte[]{}, "") + type);
        }
        // Example: push (3) with flags set gives (3 << 1) | 1 = 0x07.
        buffer[offset] = (byte) ((type << 1) | (flags != 0 ? 1 : 0));
        return offset + 1;
    }

    /**
     * 将数值写入buffer，以128为基的变长编码方式，次序为小端
     */
    public static int writeVarint(int value, byte[] buffer, int offset) {
        int len = 0;
        do {
            // Emits seven bits per byte, lowest group first, setting bit 7 while more remain; 300
            // becomes 0xAC (44 + 128) and then 0x02.
            int mod = value % 128;
            value = (int) Math.floor(value / 128);
            if (value != 0)
                mod += 128;
            buffer[offset + len] = (byte) mod;
            len++;
        } while (value != 0);
        return offset + len;
    }

    /**
     * 写入消息中的route，对应消息header中除flags、ID外的剩余部分
     */
    public static int writeRoute(int flags, byte[] route, byte[] buffer, int offset) throws ProtocolException {
        int newOffset = offset;
        if (flags != 0) {
            if (route.length != 4)
                throw new ProtocolException(StringDecoder.decode(new byte[]{}, ""));
            // Rebuilds the int that encodeMessage stored as four big-endian bytes; codes above
            // 0xffff do not fit in the two bytes written below.
            int routeCode = ByteBuffer.wrap(route).getInt();
            if (routeCode > MAX_SHORT_VALUE)
                throw new ProtocolException(StringDecoder.decode(new byte[]{}, ""));
            buffer[newOffset++] = (byte) (routeCode >> 8);
            buffer[newOffset++] = (byte) routeCode;
        } else {
            if (route != null) {
                buffer[newOffset++] = (byte) (route.length);
                copyBytes(buffer, newOffset, route, 0, route.length);
                newOffset += route.length;
            } else {
                // A null route is written as length 0, which parseMessage reads back as the empty
                // string.
                buffer[newOffset++] = 0;
            }
        }
        return newOffset;
    }


    /**
     * 将body写入buffer的offset处，返回写入后的位置
     */
    public static int writeBytes(byte[] body, byte[] buffer, int offset) {
        // body must be non-null here; encodeMessage calls this only when it has a body.
        copyBytes(buffer, offset, body, 0, body.length);
        return offset + body.length;
    }

    /**
     * 复制整型数组，实现将整型数组<code>source</code>从<code>sourceStart</code>起始位置开始<code>count</code>个元素拷贝至从<code>targetStart</code>开始的整型数组<code>target</code>
     *
     * @param target      目标整型数组
     * @param targetStart 复制的目标起始下标
     * @param source      用于复制的整型数组
     * @param sourceStart 用于复制的起始下标
     * @param count       需要复制的元素个数
     */
    public static void copyInts(int[] target, int targetStart, int[] source, int sourceStart, int count) {
        for (int i = 0; i < count; i++) {
            target[targetStart++] = source[sourceStart++];
        }
    }

    /**
     * 复制字节数组，原理同<code>copyInts</code>
     *
     * @param target      目标字节数组
     * @param targetStart 复制的目标起始下标
     * @param source      用于复制的字节数组
     * @param sourceStart 用于复制的起始下标
     * @param count       需要复制的元素个数
     */
    public static void copyBytes(byte[] target, int targetStart, byte[] source, int sourceStart, int count) {
        // Copies forward one element at a time; a range past the end of either array throws
        // ArrayIndexOutOfBoundsException after the earlier elements have been copied.
        for (int i = 0; i < count; i++) {
            target[targetStart++] = source[sourceStart++];
        }
    }

    /**
     * 返回对应消息类型是否拥有ID相关信息的标记
     *
     * @param type 消息类型
     * @return 是否拥有ID相关信息
     */
    public static boolean hasIdField(int type) {
        // Requests and responses carry an id; notifies and pushes do not.
        return type == TYPE_REQUEST || type == TYPE_RESPONSE;
    }

    /**
     * 返回对应消息类型是否拥有route相关信息的标记
     *
     * @param type 消息类型
     * @return 是否拥有route相关信息
     */
    public static boolean hasRouteField(int type) {
        // Responses carry no route; the other three types do.
        return type == TYPE_REQUEST || type == TYPE_NOTIFY || type == TYPE_PUSH;
    }

    /**
     * 计算变长编码数值所需的字节数
     */
    public static int varintSize(int id) {
        int byteLength = 0;
        do {
            // Counts seven-bit groups: 300 needs two bytes, since 300 >> 7 = 2 and 2 >> 7 = 0.
            // Zero still takes one byte, as in writeVarint.
            byteLength++;
            id >>= 7;

        } while (id > 0);
        return byteLength;
    }

}
