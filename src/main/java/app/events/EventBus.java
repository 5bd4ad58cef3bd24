/*
 * Singleton mapping each event type to a list of listeners. register adds a listener at most once
 * per type, and post notifies listeners only on the main thread. A post from another thread
 * re-posts itself through the main handler and returns at once, so delivery is asynchronous there
 * but synchronous on the main thread.
 */
package app.events;

import android.os.Looper;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import util.MainHandlerHolder;

// 事件总线：按类型登记监听者，事件在主线程上分发
public class EventBus {

    private static final EventBus INSTANCE = new EventBus();

    /**
     * Lists are created on the first register for a type and guarded by this object's lock.
     */
    private final Map<EventType, List<EventListener>> listeners = new EnumMap<>(EventType.class);

    public static EventBus getInstance() {
        return INSTANCE;
    }

    public synchronized void register(EventListener listener, EventType type) {
        List<EventListener> list = listeners.get(type);
        if (list == null) {
            list = new ArrayList<>();
            listeners.put(type, list);
        }
        // Registering the same listener twice for a type is ignored, so it is called once per
        // event.
        if (!list.contains(listener)) {
            list.add(listener);
        }
    }

    public void post(final EventType type, final Object data) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            MainHandlerHolder.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    post(type, data);
                }
            });
            return;
        }
        List<EventListener> targets;
        synchronized (this) {
            List<EventListener> list = listeners.get(type);
            // With no listener ever registered for this type, the event is dropped, not queued.
            if (list == null) {
                return;
            }
            // Copying under the lock lets listeners register others during dispatch without
            // changing this round's targets. A listener added mid-dispatch is first called on the
            // next post.
            targets = new ArrayList<>(list);
        }
        for (EventListener listener : targets) {
            listener.onEvent(type, data);
        }
    }
}
