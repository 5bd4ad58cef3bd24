/*
 * Runs one-time startup after the game has called init. It flushes held JavaScript callbacks,
 * initializes the connection manager and reconnect scheduler, registers a default-network
 * callback, and then asks AppContext to connect. Network gains and losses are posted to the
 * EventBus as NETWORK_CHANGED with true or false. Capability changes are posted as
 * CONNECTIVITY_CHANGED with null data.
 */
package app.bridge;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

import app.events.EventBus;
import app.events.EventType;
import net.alvalix.AppContext;
import net.alvalix.ConnectionManager;
import net.alvalix.ReconnectScheduler;
import util.MainHandlerHolder;

// 游戏调用 init 后启动：发出保存的 JS 回调，连接游戏服务器，监听网络变化
public class StartupManager {

    private static final StartupManager INSTANCE = new StartupManager();

    /**
     * Set on the first start so that repeated start calls return at once.
     */
    private boolean started = false;

    public static StartupManager getInstance() {
        return INSTANCE;
    }

    public void start() {
        if (started) {
            return;
        }
        started = true;
        // Held callbacks reach the game before the connection below is started.
        DeferredDispatcher.getInstance().flush();
        ConnectionManager.getInstance().init();
        ReconnectScheduler.getInstance().init();
        registerNetworkCallback();
        // connect comes last, after the managers and the network callback are in place.
        AppContext.getInstance().connect();
    }

    private void registerNetworkCallback() {
        ConnectivityManager cm = (ConnectivityManager) MainHandlerHolder.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Without a connectivity service, network changes are simply not observed; start still
        // goes on to connect.
        if (cm == null) {
            return;
        }
        cm.registerDefaultNetworkCallback(new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                // EventBus.post moves delivery onto the main thread, whatever thread this callback
                // runs on.
                EventBus.getInstance().post(EventType.NETWORK_CHANGED, true);
            }

            @Override
            public void onLost(Network network) {
                EventBus.getInstance().post(EventType.NETWORK_CHANGED, false);
            }

            @Override
            public void onCapabilitiesChanged(Network network, NetworkCapabilities capabilities) {
                EventBus.getInstance().post(EventType.CONNECTIVITY_CHANGED, null);
            }
        });
    }
}
