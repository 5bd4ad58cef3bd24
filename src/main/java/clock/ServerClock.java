/*
 * Singleton that keeps a volatile offset between server and local time, so currentTimeMillis reads
 * server-aligned time without locking.
 */
package clock;

import com.google.gson.Gson;

import app.api.TimeResponse;

// 服务器时间：本地时间加上从服务器时间应答得到的偏移
public class ServerClock {

    private static final ServerClock INSTANCE = new ServerClock();

    private volatile long offsetMillis = 0;

    public static ServerClock getInstance() {
        return INSTANCE;
    }

    public long currentTimeMillis() {
        return System.currentTimeMillis() + offsetMillis;
    }

    /**
     * 读取服务器的时间应答（秒），记下与本地时间的偏移
     */
    public void update(String json) {
        TimeResponse response = new Gson().fromJson(json, TimeResponse.class);
        // Missing data or a non-positive time keeps the previous offset.
        if (response != null && response.data != null && response.data.time > 0) {
            // Example: a server time of 1000 s with a local time of 999500 ms gives an offset of
            // 500 ms, so reads run half a second ahead of the local clock.
            offsetMillis = response.data.time * 1000L - System.currentTimeMillis();
        }
    }
}
