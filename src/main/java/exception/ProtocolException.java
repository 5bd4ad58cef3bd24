/*
 * Checked exception for message encoding and decoding failures, with an optional underlying cause.
 */
package exception;

// 消息编解码时的协议错误
public class ProtocolException extends Exception {

    public ProtocolException(String message) {
        super(message);
    }

    public ProtocolException(String message, Throwable cause) {
        super(message, cause);
    }
}
