/*
 * Enum with a single value, CONFIG_REFRESH, which ConfigCache posts.
 */
package socket;

// 连接层通知给业务的事件
public enum SocketEventType {
    CONFIG_REFRESH
}
