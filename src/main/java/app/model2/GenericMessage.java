/*
 * Envelope pairing a message type string with a data payload of type T.
 */
package app.model2;

// 发往游戏服务器的消息：类型与数据
public class GenericMessage<T> {
    public String type;
    public T data;
}
