/*
 * Starts one background thread that fetches /ip and then /time from the first game server over
 * HTTP. Each non-null body goes to IpLocator or ServerClock, and the thread is returned so a
 * caller can join it.
 */
package utils;

import android.util.Log;

import com.appsflyer.GameServers;

import app.config.IpLocator;
import clock.ServerClock;
import hc.HttpUtil;

// 启动时只做一次的工作（后台线程）：从服务器刷新 IP 地区、广告节奏与服务器时间
public class InitTask {

    private static final String TAG = "InitTask";
    private static final InitTask INSTANCE = new InitTask();

    private boolean executed = false;

    public static InitTask getInstance() {
        return INSTANCE;
    }

    public synchronized Thread execute() {
        // When no server URL is known, executed stays false, so a later call made after urls is
        // filled can still run.
        if (executed || GameServers.urls.length == 0) {
            return null;
        }
        executed = true;
        final String base = GameServers.urls[0].replaceFirst("^ws", "http").replaceAll("/+$", "");
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String ip = HttpUtil.get(base + "/ip");
                    if (ip != null) {
                        IpLocator.getInstance().update(ip);
                    }
                    String time = HttpUtil.get(base + "/time");
                    if (time != null) {
                        ServerClock.getInstance().update(time);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "refresh failed", e);
                }
            }
        });
        thread.start();
        return thread;
    }
}
