/*
 * Single static helper that turns a byte array into a String through the standard UTF-8 charset.
 */
package app.codec;

import java.nio.charset.StandardCharsets;

// 字符串常量的读取入口：字节按 UTF-8 原样读出，不做解码，key 不使用
public class StringDecoder {

    public static String decode(byte[] data, String key) {
        return new String(data, StandardCharsets.UTF_8);
    }
}
