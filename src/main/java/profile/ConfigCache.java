/*
 * Singleton holding the latest ConfigResponse.ConfigResult in a volatile field.
 */
package profile;

import app.api.ConfigResponse;
import app.events.EventBus;
import app.events.EventType;
import socket.SocketEventType;

// 服务器下发的配置；填入后通知配置刷新
public class ConfigCache {

    private static final ConfigCache INSTANCE = new ConfigCache();

    private volatile ConfigResponse.ConfigResult configData;

    public static ConfigCache getInstance() {
        return INSTANCE;
    }

    public ConfigResponse.ConfigResult getConfigData() {
        return configData;
    }

    public void setConfigData(ConfigResponse.ConfigResult configData) {
        this.configData = configData;
        // Posted on every set, including null or unchanged data, with CONFIG_REFRESH as the
        // SOCKET_EVENT payload.
        EventBus.getInstance().post(EventType.SOCKET_EVENT, SocketEventType.CONFIG_REFRESH);
    }
}
