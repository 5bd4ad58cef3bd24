/*
 * Process entry point that initializes the global context holders, loads the game server URLs and
 * starts tracking. The server list is read from the game_servers meta-data entry as
 * comma-separated URLs into GameServers.urls. Missing or empty meta-data leaves that field
 * untouched.
 */
package app.game;

import android.app.Application;
import android.text.TextUtils;

import com.appsflyer.GameServers;

import app.analytics.Tracker;
import app.common.AppGlobals;
import util.MainHandlerHolder;
import util.PrefsStore;

// 应用入口：全局 context、游戏服务器地址（manifest meta-data，逗号分隔）、统计
public class GameApplication extends Application {

    public static final String GAME_SERVERS_META = "game_servers";

    @Override
    public void onCreate() {
        super.onCreate();
        MainHandlerHolder.init(this);
        AppGlobals.init(this);
        String servers = PrefsStore.getMetaDataString(this, GAME_SERVERS_META);
        if (!TextUtils.isEmpty(servers)) {
            // split keeps surrounding spaces, so "a, b" yields "a" and " b".
            GameServers.urls = servers.split(",");
        }
        Tracker.init(this);
    }
}
