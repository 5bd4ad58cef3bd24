/*
 * Singleton holding one volatile session state, starting at DISCONNECTED. isLoggedIn and
 * needsReconnect read that state, and connect moves it forward before handing off to
 * ConnectionManager.
 */
package net.alvalix;

import app.events.EventBus;
import app.events.EventType;

// 游戏服务器会话状态；每次变化发出 SESSION_STATE_CHANGED
public class AppContext {

    public enum SessionState {
        DISCONNECTED,
        CONNECTING,
        AUTHENTICATING,
        CONNECTED
    }

    private static final AppContext INSTANCE = new AppContext();

    private volatile SessionState state = SessionState.DISCONNECTED;

    public static AppContext getInstance() {
        return INSTANCE;
    }

    public SessionState getState() {
        return state;
    }

    public void setState(SessionState newState) {
        // Setting the current state again is a no-op, so listeners never get repeated events for
        // the same state.
        if (state == newState) {
            return;
        }
        state = newState;
        EventBus.getInstance().post(EventType.SESSION_STATE_CHANGED, newState);
    }

    public boolean isLoggedIn() {
        return state == SessionState.CONNECTED;
    }

    public boolean needsReconnect() {
        return state == SessionState.DISCONNECTED;
    }

    public void connect() {
        // The state becomes CONNECTING before ConnectionManager.connect is called, so listeners
        // see it first.
        setState(SessionState.CONNECTING);
        ConnectionManager.getInstance().connect();
    }
}
