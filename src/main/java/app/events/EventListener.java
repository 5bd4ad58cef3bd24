/*
 * Receives each posted event of the types it was registered for, with its data.
 */
package app.events;

// 事件总线的监听者
public interface EventListener {
    void onEvent(EventType eventType, Object data);
}
