package com.appsflyer;

// 游戏服务器地址，由启动时从 manifest 的 meta-data 填入
public class GameServers {

    /**
     * Starts as an empty array, not null, so callers can check length before startup fills it.
     */
    public static String[] urls = new String[0];
}
