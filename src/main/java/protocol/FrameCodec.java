/*
 * Packs a type code and a body into a frame of one type byte, a three-byte big-endian body length
 * and the body bytes, and unpacks such frames again. For bodies up to 0xffffff bytes, buildFrame
 * and parseFrame reverse each other. toUtf8Bytes and fromUtf8Bytes convert between strings and
 * UTF-8 bytes one UTF-16 char at a time; MessageCodec uses them for route strings. Frame is a
 * plain holder that keeps the body array it is given.
 */
package protocol;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class FrameCodec {

    // 消息帧结构：第0个字节为帧类型；第1-3个字节表示主体长度（大端）；之后为主体内容
    /**
     * 握手消息
     */
    public final static int TYPE_HANDSHAKE = 1;
    /**
     * 握手应答消息
     */
    public final static int TYPE_HANDSHAKE_ACK = 2;
    /**
     * 业务消息
     */
    public final static int TYPE_DATA = 4;
    /**
     * 心跳消息
     */
    public final static int TYPE_HEARTBEAT = 3;
    /**
     * 关闭消息
     */
    public final static int TYPE_CLOSE = 5;
    /**
     * 负载消息
     */
    public final static int TYPE_PAYLOAD = 4;

    /**
     * 消息帧结构
     */
    public static class Frame {
        /**
         * Frame type as the int read from byte 0 by parseFrame, or as passed to the constructor.
         */
        int type;
        /**
         * The constructor and setter keep the given array itself, so later writes to that array
         * show through here.
         */
        byte[] body;

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public byte[] getBody() {
            return body;
        }

        public void setBody(byte[] body) {
            this.body = body;
        }

        public Frame(int type, byte[] body) {
            this.type = type;
            this.body = body;
        }

    }

    /**
     * 将<code>String</code>转<code>byte[]</code>，JavaScript的<code>charCodeAt</code>相当于java的<code>charAt</code>
     *
     * @param string 要转码的字符串
     * @return 转码后的字节数组，UTF8编码
     */
    public static byte[] toUtf8Bytes(String string) {
        // Each char needs at most three bytes, so length times three is always enough; the result
        // is trimmed to offset at the end.
        byte[] buffer = new byte[string.length() * 3];
        int offset = 0;
        for (int i = 0; i < string.length(); i++) {
            // Works per UTF-16 char, so each half of a surrogate pair is encoded on its own as
            // three bytes rather than as one four-byte sequence.
            int charCode = string.charAt(i);
            int[] codes;
            if (charCode <= 0x007F) {
                codes = new int[]{charCode};
            } else if (charCode <= 0x07ff) {
                // Example: 'é' (0xE9) gives 0xC0 | 0x03 = 0xC3 and then 0x80 | 0x29 = 0xA9.
                codes = new int[]{0xc0 | (charCode >> 6), 0x80 | (charCode & 0x3f)};
            } else {
                codes = new int[]{0xe0 | (charCode >> 12),
                        0x80 | ((charCode & 0x0fc0) >> 6),
                        0x80 | (charCode & 0x3f)};
            }
            for (int c : codes) {
                buffer[offset] = (byte) c;
                offset++;
            }
        }
        return Arrays.copyOfRange(buffer, 0, offset);
    }

    /**
     * 将<code>byte[]</code>转<code>String</code>，JavaScript的<code>fromCharCode</code>相当于java的<code>new String</code>
     *
     * @param utf8bytes UTF8编码的字节数组
     * @return 转码后的字符串
     */
    public static String fromUtf8Bytes(byte[] utf8bytes) {
        int pos = 0;
        int len = utf8bytes.length;
        List<Integer> chars = new LinkedList<>();
        int code = 0;
        while (pos < len) {
            // Masking turns the signed byte into 0-255 so that the lead-byte comparisons below
            // work.
            int code0 = utf8bytes[pos] & 0x000000ff;
            if (code0 < 0x80) {
                code = code0;
                pos += 1;
            } else if (code0 < 0xE0) {
                // Lead bytes from 0x80 to 0xDF are read as two-byte sequences; input that ends
                // mid-sequence indexes past the array and throws ArrayIndexOutOfBoundsException.
                int code1 = utf8bytes[pos + 1] & 0x000000ff;
                code = ((code0 & 0x3F) << 6) + (code1 & 0x3F);
                pos += 2;
            } else {
                // Every lead byte from 0xE0 up is taken as a three-byte sequence, so decoded
                // values never exceed 0xFFFF.
                int code1 = utf8bytes[pos + 1] & 0x000000ff;
                int code2 = utf8bytes[pos + 2] & 0x000000ff;
                code = ((code0 & 0x0F) << 12) + ((code1 & 0x3F) << 6) + (code2 & 0x3F);
                pos += 3;
            }
            chars.add(code);
        }
        int[] codes = new int[chars.size()];
        for (int i = 0; i < chars.size(); i++) {
            codes[i] = chars.get(i);
        }
        return new String(codes, 0, chars.size());
    }

    /**
     * 将帧信息编码为二进制
     *
     * @param type 消息帧类型
     * @param body 包正文
     * @return 消息帧字节数组
     */
    public static byte[] buildFrame(int type, byte[] body) {
        int length = body != null ? body.length : 0;
        // 如果为null则长度为0，只写入帧头
        byte[] buffer = new byte[length + 4];
        // Example: type 4 with a 5-byte body gives the header bytes 04 00 00 05, followed by the
        // body.
        buffer[0] = (byte) type;
        // length大于0xffffff时会被截断
        buffer[1] = (byte) (length >> 16);
        buffer[2] = (byte) (length >> 8);
        buffer[3] = (byte) length;

        if (body != null)
            for (int i = 0; i < body.length; i++)
                buffer[i + 4] = body[i];

        return buffer;
    }

    /**
     * 从字节数组解码Frame实例
     *
     * @param buffer 编码后的消息帧数据
     * @return 解码后的消息帧对象实例
     */
    public static Frame parseFrame(byte[] buffer) {
        if (buffer.length < 4)
            throw new IllegalArgumentException("frame header incomplete: " + buffer.length + " bytes");
        byte[] _buffer = Arrays.copyOf(buffer, buffer.length);
        // Read as a signed byte, so type bytes of 0x80 and above become negative ints.
        int type = _buffer[0];
        // Three bytes, big-endian; for example 00 01 02 gives 258.
        int length = ((_buffer[1] & 0xff) << 16 | (_buffer[2] & 0xff) << 8 | (_buffer[3] & 0xff) >>> 0) & 0xffffffff;
        // A buffer shorter than the declared length is rejected; bytes after the declared body are
        // ignored.
        if (length > _buffer.length - 4)
            throw new IllegalArgumentException("frame body length " + length + " exceeds available " + (_buffer.length - 4) + " bytes");
        byte[] body = length > 0 ? new byte[length] : new byte[0];
        for (int i = 0; i < body.length; i++)
            body[i] = _buffer[i + 4];

        return new Frame(type, body);
    }

    private static void ignoreFrame(byte[] bytes) {
    }
}
